/*
 * Entry point that either handles files shared into the app or routes a normal launch, and every
 * path through onResume finishes this activity. A share intent collects its stream URIs and must
 * pass, in order, registration, login, API version 5 or higher, no first sync, attach permission,
 * at most 10 files and storage permission. The first check that fails closes the screen with a
 * toast, and passing all of them opens a job add/edit fragment holding the URIs. A normal launch
 * goes to welcome, login or the main screen depending on which sync-account values are present.
 */
package com.dravivio.horizonqms.qmsmobile.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.Toast;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.fragments.JobAddEditDialogFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.LoginFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.WelcomeFragment;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationSingleton;
import com.dravivio.horizonqms.qmsmobile.managers.UserAuthorization;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.sync.SyncAdapter;
import com.dravivio.horizonqms.qmsmobile.sync.SyncManager;
import com.dravivio.horizonqms.qmsmobile.utils.DialogHelper;
import com.dravivio.horizonqms.qmsmobile.utils.TelephonyHelper;

import java.util.ArrayList;

public class StartupActivity extends ActivityBase {
    /**
     * Only WELCOME_REGISTER_BEFORE is used here, passed to WelcomeFragment when no registration id
     * exists.
     */
    public static final String WELCOME_MODE = "MODE";
    public static final String WELCOME_REGISTER_AFTER = "AFTER";
    public static final String WELCOME_REGISTER_BEFORE = "BEFORE";
    /**
     * These equal the values of Intent.ACTION_SEND and Intent.ACTION_SEND_MULTIPLE.
     */
    public static final String SINGLE_SHARE = "android.intent.action.SEND";
    public static final String MULTI_SHARE = "android.intent.action.SEND_MULTIPLE";

    @Override
    protected void initializeActivityData() {
        setSystemStatusBarEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resizes the window for the soft keyboard so input fields stay visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if( getIntent()!= null && getIntent().getAction() != null &&
           (getIntent().getAction().equals(SINGLE_SHARE) || getIntent().getAction().equals(MULTI_SHARE ) )){
            UserAuthorization userAuthorization = new UserAuthorization(this.getBaseContext());
            Intent intent = getIntent();
            ArrayList<Uri> uri = new ArrayList();
            // A multi-file share carries a list in EXTRA_STREAM; otherwise the single Uri extra is
            // put at index 0, and if that extra is absent too, the list holds one null entry.
            if ((ArrayList) intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM) != null) {
                uri = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            } else {
                uri.add(0, (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
            }

             // Check Register and Login information
            String registartionID = SyncAdapter.getSyncAccountManager(this.getBaseContext()).getUserData(ApplicationSingleton.getInstance().syncAccount, "RegistrationID");
            // The checks run in order and the first failing one wins; the toast still appears
            // after finish because it is not tied to this activity's window.
            if (registartionID == null) {
                finish();
                Toast.makeText(this, R.string.login_first_required_to_share_attachment_message, Toast.LENGTH_LONG).show();
            } else if (SyncAdapter.getSyncAccountManager(this.getBaseContext()).getUserData(ApplicationSingleton.getInstance().syncAccount, "UserKey") == null) {
                finish();
                Toast.makeText(this, R.string.login_first_required_to_share_attachment_message, Toast.LENGTH_LONG).show();
            } else if ( QMSWebServiceClient.getLoadedWebApi(this.getBaseContext()) < 5) {
                finish();
                Toast.makeText(this.getBaseContext(), R.string.api_less_than_5_error, Toast.LENGTH_LONG).show();
            } else if (SyncManager.isFirstSync(this)) {
                finish();
                Toast.makeText(this, R.string.share_during_sync_error, Toast.LENGTH_LONG).show();
            } else if (!userAuthorization.canAttachDocuments()) {
                finish();
                Toast.makeText(this.getBaseContext(), R.string.access_denied_error, Toast.LENGTH_LONG).show();
            }  else if (uri.size() > 10 ) {
                finish();
                Toast.makeText(this.getBaseContext(), R.string.maximum_share_files_exceeded_error, Toast.LENGTH_LONG).show();
            }else if (uri != null && !TelephonyHelper.hasStoragePermission(this)) {
                // The permission dialog is shown and the activity finishes, so the share has to be
                // started again after permission is granted.
                DialogHelper.ShowPermissionDialog(this, R.string.storage_permission_request_message);
                finish();
            } else {
                // Both id arguments are 0L, and the shared URIs are handed to the job fragment
                // hosted in FragmentLoaderActivity.
                JobAddEditDialogFragment jobFragment = JobAddEditDialogFragment.newInstance(0L, 0L, uri);
                Intent callIntent = FragmentLoaderActivity.getIntent(this.getBaseContext(), FragmentLoaderActivity.class, jobFragment);
                startActivityForResult(callIntent, 1);
                finish();
            }
        }
        else {
            // Check Register and Login information
            if (SyncAdapter.getSyncAccountManager(this.getBaseContext()).getUserData(ApplicationSingleton.getInstance().syncAccount, "RegistrationID") == null) {
                // No registration id sends the user to the welcome flow, a registration id without
                // a user key opens login (kept out of recents), and having both opens
                // MainActivity.
                WelcomeFragment welcomeFragment = WelcomeFragment.newInstance(WELCOME_REGISTER_BEFORE);
                Intent callIntent = FragmentLoaderActivity.getIntent(this.getBaseContext(), FragmentLoaderActivity.class, welcomeFragment);
                startActivity(callIntent);
                finish();
            } else if (SyncAdapter.getSyncAccountManager(this.getBaseContext()).getUserData(ApplicationSingleton.getInstance().syncAccount, "UserKey") == null) {
                LoginFragment loginFragment = new LoginFragment();
                Intent callIntent = FragmentLoaderActivity.getIntent(this.getBaseContext(), FragmentLoaderActivity.class, loginFragment);
                callIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(callIntent);
                finish();
            } else {
                // Login and register completed.
                Intent intent = new Intent(this.getBaseContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }
}
