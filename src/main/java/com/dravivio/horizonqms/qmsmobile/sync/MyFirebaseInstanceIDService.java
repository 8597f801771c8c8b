/*
 * Handles a Firebase instance-ID token refresh by logging the new token, clearing the sync
 * account's "UserKey" user data and requesting a sync through SyncManager. The sync account comes
 * from ApplicationSingleton, so it must be set before a refresh arrives.
 */
package com.dravivio.horizonqms.qmsmobile.sync;

import android.accounts.AccountManager;
import android.util.Log;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationSingleton;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "InstanceIDService";
    private DatabaseReference mDatabase;

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        // Instantiate Database
        mDatabase = FirebaseDatabase.getInstance().getReference();

        // Reset the stored user key of the sync account
        AccountManager accountManager = SyncAdapter.getSyncAccountManager(getApplicationContext()
                .getApplicationContext());
        accountManager.setUserData(ApplicationSingleton.getInstance().syncAccount,
                "UserKey", null);

        // Create sync request
        SyncManager.sendSyncRequest();
    }

    private void sendRegistrationToServer(String token) {
        DatabaseReference ref = FirebaseDatabase.getInstance()
                .getReference("server/saving-data/Devices");

        // push() creates a child with a generated unique key, so each token is added as a new
        // entry rather than overwriting an earlier one.
        ref.push().setValue(token);
    }
}
