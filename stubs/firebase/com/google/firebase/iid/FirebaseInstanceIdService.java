// Stand-in for Firebase (com.google.firebase): only the members this app calls, because the old
// artifacts it needs are not served by the registries here. No network; nothing leaves the process.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when the token changes; nothing calls it in the stand-in. Subclasses override it. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
