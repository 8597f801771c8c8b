/*
 * Shows the progress of the first data sync and sends the user on to the main screen once a sync
 * has finished. On resume it asks the platform for an expedited sync of the jobs provider and
 * picks one of three UI modes: in progress, error or disabled. It then listens for four broadcasts
 * (started, progress, finished, error) until pause. Progress broadcasts update the step label and
 * bar. Finished broadcasts, or any resume or error when the account already holds a last-sync
 * date, start MainActivity and finish the host activity. The current step, message and title are
 * kept in fields so they survive recreation through the saved-state bundle.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.activities.MainActivity;
import com.dravivio.horizonqms.qmsmobile.behaviors.IBackPressable;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationController;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationSingleton;
import com.dravivio.horizonqms.qmsmobile.sync.SyncAdapter;
import com.dravivio.horizonqms.qmsmobile.sync.SyncManager;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

import java.util.Objects;

/**
 * Fragment clas for sync Fragment
 */

public class SyncFragment extends FragmentBase implements IBackPressable {

    /**
     * Last step number received in a progress broadcast; written to the saved-state bundle and
     * used to redraw the step label after recreation.
     */
    private int syncStepNumber;

    private final String TAG = "SyncStatusFragment";
    /**
     * Text shown for the current step, either the broadcast's own message or one chosen by
     * getSyncMessageText; kept for the same save and restore cycle as the step number.
     */
    private String syncMessageText;

    /**
     * Keys for the three values written in onSaveInstanceState and read back in
     * onViewStateRestored; both methods must use the same keys or the restored values fall back to
     * defaults.
     */
    private static final String BUNDLE_SYNC_STEP_NUMBER = "syncStepNumber";
    private static final String BUNDLE_SYNC_STEP_MESSAGE = "syncStepMessage";
    private static final String BUNDLE_PROGRESS_TITLE = "progressTitle";

    /**
     * The filters are static, so every instance of the fragment shares them. The action strings
     * must match the ones the sync code broadcasts, or the receivers below never fire.
     */
    private static IntentFilter syncIntentStartedFilter = new IntentFilter("com.dravivio.horizonqms.qmsmobile.SYNC_INTENT_STARTED");
    private static IntentFilter syncIntentFinishedFilter = new IntentFilter("com.dravivio.horizonqms.qmsmobile.SYNC_INTENT_FINISHED");
    private static IntentFilter syncIntentErrorFilter = new IntentFilter("com.dravivio.horizonqms.qmsmobile.SYNC_INTENT_ERROR");
    private static IntentFilter syncIntentInProgressFilter = new IntentFilter("com.dravivio.horizonqms.qmsmobile.SYNC_INTENT_PROGRESS");
    /**
     * Rebuilds a fragment without reading anything from the parcel, so each result is a fresh
     * instance with default field values.
     */
    public static final Parcelable.Creator<SyncFragment> CREATOR = new Parcelable.Creator<SyncFragment>() {
        public SyncFragment createFromParcel(Parcel in) {
            return new SyncFragment();
        }

        @Override
        public SyncFragment[] newArray(int size) {
            return new SyncFragment[size];
        }
    };

    private int progressStatus = 0;
    ProgressBar progressBar;
    TextView progressTextView;
    TextView syncStepTextView;
    TextView syncTypeTextView;
    TextView message;
    TextView disabled;
    Button syncButton;
    private String progressTitle;

    @Override
    protected void initializeFragmentData(Context context) {
        // Only the layout id is recorded here. The view lookups happen later in loadFragmentData,
        // after fragmentView exists.
        setFragmentLayoutID(R.layout.sync_fragment);
        //Hide default toolbar as we'll be using big toolbar
        getToolbar().setVisibility(View.GONE);
    }

    @Override
    protected void loadFragmentData(boolean restartLoader) {
        // The super call runs first because every lookup below reads from fragmentView.
        super.loadFragmentData(restartLoader);

        //Setup large custom toolbar
        LayoutHelper.setupCustomLargeToolbar(getContext(), fragmentView, getString(R.string.sync_data), getString(R.string.app_name_short), R.drawable.login_icon);

        progressTextView = (TextView) fragmentView.findViewById(R.id.main_text_view);
        syncStepTextView = (TextView) fragmentView.findViewById(R.id.syncStepTextView);
        syncTypeTextView = (TextView) fragmentView.findViewById(R.id.syncTypeTextView);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBar1);
        syncButton = (Button) fragmentView.findViewById(R.id.SyncNowButton);
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual retry is only requested when both the account-level and the global
                // auto-sync switches are on (see getAutoSyncFlag). Otherwise a toast explains that
                // the sync failed and no request is made.
                if (getAutoSyncFlag()) {
                    requestNewSync();
                } else {
                    Toast.makeText(getContext(), R.string.sync_failed_message, Toast.LENGTH_LONG).show();
                }
            }
        });
        message = (TextView) fragmentView.findViewById(R.id.message);
        disabled = (TextView) fragmentView.findViewById(R.id.Disabled);
        // Default title used until a saved-state bundle overrides it in onViewStateRestored.
        progressTitle = getContext().getResources().getString(R.string.sync_in_progress);
    }

    @Override
    public void onResume() {
        // The order matters: the sync request goes out first, then the UI mode is chosen from
        // SyncManager and account state, then the receivers are attached. A broadcast sent before
        // registration is not delivered to this fragment, which is why changeSyncMode reads the
        // current state directly instead of waiting for a broadcast.
        super.onResume();
        //Kick off sync on open
        requestNewSync();
        //Always change sync mode
        changeSyncMode();
        //Initiate broadcast receivers on start
        getActivity().registerReceiver(syncStartedBroadcastReceiver, syncIntentStartedFilter);
        // Each receiver registered here is unregistered in onPause. Keep the two lists paired,
        // because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        getActivity().registerReceiver(syncFinishedBroadcastReceiver, syncIntentFinishedFilter);
        getActivity().registerReceiver(syncErrorBroadcastReceiver, syncIntentErrorFilter);
        getActivity().registerReceiver(syncProgressBroadcastReceiver, syncIntentInProgressFilter);
        //Launch the app if sync already done but the app hasnt launched
        AccountManager mAccountManager = SyncAdapter.getSyncAccountManager(getContext());
        // A non-null last-sync date means an earlier sync finished, so the app goes straight to
        // MainActivity. The sync just requested still runs in the background. A null value means
        // no full sync has happened yet and the user stays here.
        String lastSyncDateUTC = mAccountManager.getUserData(ApplicationSingleton.getInstance().syncAccount, "lastSyncDateUTC");
        if (lastSyncDateUTC != null) {
            Intent intent1 = new Intent(getContext(), MainActivity.class);
            startActivity(intent1);
            getActivity().finish();
        }
    }

    @Override
    public void onPause() {
        // unregister sync BroadcastReceivers
        getActivity().unregisterReceiver(syncStartedBroadcastReceiver);
        // Receivers are detached before super.onPause so no broadcast reaches the fragment while
        // it is not in the foreground.
        getActivity().unregisterReceiver(syncFinishedBroadcastReceiver);
        getActivity().unregisterReceiver(syncErrorBroadcastReceiver);
        getActivity().unregisterReceiver(syncProgressBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A null bundle means a first creation; the fields keep their defaults and nothing is
        // redrawn.
        if (savedInstanceState != null) {
            //we're recreating the activity, so restore any information that was saved
            syncStepNumber = savedInstanceState.getInt(BUNDLE_SYNC_STEP_NUMBER);
            // For the step number a missing key gives 0. For the message a missing key keeps the
            // current field value. For the title a missing key gives null, replacing the value set
            // in loadFragmentData.
            syncMessageText = savedInstanceState.getString(BUNDLE_SYNC_STEP_MESSAGE, syncMessageText);
            progressTitle = savedInstanceState.getString(BUNDLE_PROGRESS_TITLE, null);
            // Redraws the step label, message and bar with the restored values, so a rotated
            // screen shows the same step it showed before.
            loadData(syncMessageText, syncStepNumber);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the three fields that onViewStateRestored reads back under the same keys.
        outState.putInt(BUNDLE_SYNC_STEP_NUMBER, syncStepNumber);
        outState.putString(BUNDLE_SYNC_STEP_MESSAGE, syncMessageText);
        outState.putString(BUNDLE_PROGRESS_TITLE, progressTitle);
    }

    /******************
     * Broadcast Receivers
     **************/
    private BroadcastReceiver syncStartedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "syncStartedBroadcastReceiver: started");
            // Re-evaluates the mode rather than forcing progress mode, so it also reflects an
            // error flag or the auto-sync settings.
            changeSyncMode();
        }
    };

    private BroadcastReceiver syncFinishedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "syncFinishedBroadcastReceiver: started");
            // A completed sync always leads to the main screen. The host activity is finished so
            // Back does not return to this screen.
            Intent intent1 = new Intent(getContext(), MainActivity.class);
            startActivity(intent1);
            getActivity().finish();
            Toast.makeText(getContext(), R.string.sync_completed_successfully_message, Toast.LENGTH_LONG).show();
        }
    };
    private BroadcastReceiver syncErrorBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AccountManager mAccountManager = SyncAdapter.getSyncAccountManager(getContext());
            // Same last-sync check as onResume: an error after at least one full sync still lets
            // the user into the app, while an error during the very first sync keeps them here
            // with a retry button.
            String lastSyncDateUTC = mAccountManager.getUserData(ApplicationSingleton.getInstance().syncAccount, "lastSyncDateUTC");
            if (lastSyncDateUTC != null) {
                //if sync completed and there is a minor sync issue start the app anyway
                Intent intent1 = new Intent(getContext(), MainActivity.class);
                startActivity(intent1);
                getActivity().finish();
            } else {
                //show error again and display 'sync disabled screen'
                applySyncErrorMode();
            }
        }
    };
    private BroadcastReceiver syncProgressBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //intent can contain anydata
            checkUserAuthentication();
            // Authentication is checked first, and may restart the app, before any UI change.
            // Progress mode is then applied on every progress broadcast, so a screen showing the
            // disabled or error layout switches back once steps arrive.
            applyAutoSyncMode();
            // The extras carry the sync phase under PROGRESS (a float compared against
            // SyncManager's phase constants), the step number under STEP and an optional text
            // under MESSAGE.
            float progress = intent.getExtras().getFloat("PROGRESS");
            syncStepNumber = intent.getExtras().getInt("STEP");
            String message = intent.getExtras().getString("MESSAGE");
            // The result is stored in the fields, not only shown, so onSaveInstanceState can
            // persist it.
            syncMessageText = getSyncMessageText(progress, syncStepNumber, message);
            loadData(syncMessageText, syncStepNumber);
            Log.i(TAG, "syncProgressBroadcastReceiver: step=" + syncStepNumber + ", message=" + message + ", progress=" + progress);
        }
    };


    /******************
     * Auto sync functions
     **************/
    private void changeSyncMode() {
        // Modes are chosen by priority: a running sync always shows progress. If no sync is
        // running, a stored error flag shows the error layout. Otherwise the auto-sync settings
        // choose between progress and disabled. Example: with no sync running, no error flag and
        // master sync off, the disabled layout is shown.
        if (SyncManager.isSyncing()) {
            applyAutoSyncMode();
        } else {
            if (isSyncError()) {
                applySyncErrorMode();
            } else {
                if (getAutoSyncFlag()) {
                    applyAutoSyncMode();
                } else {
                    applySyncDisabledMode();
                }
            }
        }
    }


    private boolean getAutoSyncFlag() {
        boolean syncFlag;
        ContentResolver contentResolver = getContext().getContentResolver();
        // Auto-sync for the sync account and the jobs provider authority; the authority must match
        // the one used in requestNewSync.
        boolean syncAccountContainers = ContentResolver.getSyncAutomatically(
                ApplicationSingleton.getInstance().syncAccount,
                "com.dravivio.horizonqms.qmsmobile.data.providers.jobsprovider");
        contentResolver = getContext().getContentResolver();
        boolean MasterSync = ContentResolver.getMasterSyncAutomatically();
        // Both switches must be on: per-account sync on with master sync off still yields false.
        syncFlag = syncAccountContainers && MasterSync;
        return syncFlag;
    }

    private void applyAutoSyncMode() {
        // Hides the retry button and the disabled notices, and shows the bar plus the step and
        // type labels that loadData fills in.
        progressTextView.setText(getString(R.string.sync_in_progress));
        syncButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        message.setVisibility(View.INVISIBLE);
        disabled.setVisibility(View.INVISIBLE);
        syncStepTextView.setVisibility(View.VISIBLE);
        syncTypeTextView.setVisibility(View.VISIBLE);

    }

    private void applySyncDisabledMode() {
        // Shows the retry button and the disabled notices, and hides the progress widgets. The
        // message text is left as it is.
        syncButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        message.setVisibility(View.VISIBLE);
        disabled.setVisibility(View.VISIBLE);
        syncStepTextView.setVisibility(View.INVISIBLE);
        syncTypeTextView.setVisibility(View.INVISIBLE);
    }

    private void applySyncErrorMode() {
        syncButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // Replaces both the message and the main text with the error strings, so a later switch
        // back to progress mode has to reset progressTextView, which applyAutoSyncMode does.
        message.setText(R.string.sync_interrupted);
        message.setVisibility(View.VISIBLE);
        progressTextView.setText(R.string.first_time_sync_error);
        syncStepTextView.setVisibility(View.INVISIBLE);
        syncTypeTextView.setVisibility(View.INVISIBLE);
    }

    private void requestNewSync() {
        Bundle settingsBundle = new Bundle();
        // An expedited request asks the platform to run the sync as soon as possible instead of
        // batching it. The account comes from ApplicationSingleton and must be set before this
        // runs.
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(ApplicationSingleton.getInstance().syncAccount, "com.dravivio.horizonqms.qmsmobile.data.providers.jobsprovider", settingsBundle);
    }

    private double getCompletedProgress(int Step) {
        double progress;
        //TODO develop a calc to return a progress % based values
        progress = Step / 10.00 * 10.00;
        return progress;
    }

    private Boolean isSyncError() {
        AccountManager mAccountManager = SyncAdapter.getSyncAccountManager(getContext());
        String syncError = mAccountManager.getUserData(ApplicationSingleton.getInstance().syncAccount, "SyncError");
        // Objects.equals treats a missing value (null) as no error. Only the exact string "1"
        // counts as an error, so "0", "" or null all return false.
        if (Objects.equals(syncError, "1")) {
            return true;
        } else {
            return false;
        }
    }

    private void checkUserAuthentication() {
        AccountManager mAccountManager = SyncAdapter.getSyncAccountManager(getContext());
        String userKey = mAccountManager.getUserData(ApplicationSingleton.getInstance().syncAccount, "UserKey");
        AccountManager mAccountManager2 = SyncAdapter.getSyncAccountManager(getContext());
        String registrationKey = mAccountManager2.getUserData(ApplicationSingleton.getInstance().syncAccount, "RegistrationID");
        // A missing registration id restarts the app at once. A registration id without a user key
        // shows the maintenance toast first and then restarts. When both values are present
        // nothing happens and the progress update continues.
        if (registrationKey == null) {
            //App can't start
            ApplicationController.restartApplication(getContext());
        } else if (registrationKey != null && userKey == null) {
            //App started from launcher to starting maintenance so return to that message
            Toast.makeText(getContext(), R.string.system_under_maintenance_error, Toast.LENGTH_LONG).show();
            ApplicationController.restartApplication(getContext());
        }
    }

    @Override
    public void onBackPressed(Activity loaderActivity) {
        // Sends the whole task to the background instead of finishing, so the sync screen and its
        // receivers are still there when the user comes back.
        loaderActivity.moveTaskToBack(true);
    }

    private String getSyncMessageText(float progress, int step, String message) {
        // A message supplied in the broadcast always wins. The tables below only run when MESSAGE
        // was absent.
        String messageText = message;
        if (message == null) {
            //if  progress 1,2,3
            //default messagetext
            if (progress == SyncManager.SYNC_STEP_START) {
                switch (step) {
                    case SyncManager.SYNC_STEP_AUTH:
                        messageText = getContext().getString(R.string.authenticate_user_started);
                        break;
                    case SyncManager.SYNC_STEP_DELETE_ITEMS:
                        messageText = getContext().getString(R.string.syncing_deleted_items);
                        break;
                    case SyncManager.SYNC_STEP_CANCELLATION_REASONS:
                        messageText = getContext().getString(R.string.syncing_cancellation_reasons);
                        break;
                    case SyncManager.SYNC_STEP_LOCATIONS:
                        messageText = getContext().getString(R.string.syncing_locations);
                        break;
                    case SyncManager.SYNC_STEP_JOB_TYPES:
                        messageText = getContext().getString(R.string.syncing_request_types);
                        break;
                    case SyncManager.SYNC_STEP_AGENTS:
                        messageText = getContext().getString(R.string.syncing_agents);
                        break;
                    case SyncManager.SYNC_STEP_GUESTS:
                        messageText = getContext().getString(R.string.syncing_guests);
                        break;
                    case SyncManager.SYNC_STEP_JOBS:
                        messageText = getContext().getString(R.string.syncing_requests);
                        break;
                    case SyncManager.SYNC_STEP_JOB_NOTES:
                        messageText = getContext().getString(R.string.request_notes_synced_successfully);
                        break;
                    case SyncManager.SYNC_STEP_PROPERTIES:
                        messageText = getContext().getString(R.string.syncing_properties);
                        break;
                    case SyncManager.SYNC_STEP_JOB_DOCUMENTS:
                        messageText = getContext().getString(R.string.syncing_request_documents);
                        break;
                    case SyncManager.SYNC_STEP_TASK_SHEET_TYPES:
                        messageText = getContext().getString(R.string.syncing_task_sheet_types);
                        break;
                    case SyncManager.SYNC_STEP_TASK_SHEETS:
                        messageText = getContext().getString(R.string.syncing_task_sheets);
                        break;
                    case SyncManager.SYNC_STEP_TASK_SHEET_TASKS:
                        messageText = getContext().getString(R.string.syncing_task_sheet_tasks);
                        break;
                    case SyncManager.SYNC_STEP_MINIBAR_ITEMS:
                        messageText = getContext().getString(R.string.syncing_minibar_items);
                        break;
                }
            } else if (progress == SyncManager.SYNC_STEP_RETRIEVING) {
                switch (step) {
                    case SyncManager.SYNC_STEP_AUTH:
                        // These retrieving cases return an empty string rather than null, so the
                        // type label is cleared for them.
                        messageText = "";
                        break;
                    case SyncManager.SYNC_STEP_DELETE_ITEMS:
                        messageText = getContext().getString(R.string.retrieving_deleted_items);
                        break;
                    case SyncManager.SYNC_STEP_CANCELLATION_REASONS:
                        messageText = getContext().getString(R.string.Retrieving_cancellation_reasons);
                        break;
                    case SyncManager.SYNC_STEP_LOCATIONS:
                        messageText = getContext().getString(R.string.Retrieving_locations);
                        break;
                    case SyncManager.SYNC_STEP_JOB_TYPES:
                        messageText = getContext().getString(R.string.Retrieving_request_types);
                        break;
                    case SyncManager.SYNC_STEP_AGENTS:
                        messageText = getContext().getString(R.string.Retrieving_agents);
                        break;
                    case SyncManager.SYNC_STEP_GUESTS:
                        messageText = getContext().getString(R.string.Retrieving_guests);
                        break;
                    case SyncManager.SYNC_STEP_JOBS:
                        messageText = getContext().getString(R.string.Retrieving_requests);
                        break;
                    case SyncManager.SYNC_STEP_JOB_NOTES:
                        messageText = getContext().getString(R.string.Retrieving_request_notes);
                        break;
                    case SyncManager.SYNC_STEP_PROPERTIES:
                        messageText = "";
                        break;
                    case SyncManager.SYNC_STEP_JOB_DOCUMENTS:
                        messageText = getContext().getString(R.string.Retrieving_request_Documents);
                        break;
                    case SyncManager.SYNC_STEP_TASK_SHEET_TYPES:
                        messageText = getContext().getString(R.string.retrieving_task_sheet_types);
                        break;
                    case SyncManager.SYNC_STEP_TASK_SHEETS:
                        messageText = getContext().getString(R.string.retrieving_task_sheets);
                        break;
                    case SyncManager.SYNC_STEP_TASK_SHEET_TASKS:
                        messageText = getContext().getString(R.string.retrieving_task_sheet_tasks);
                        break;
                    case SyncManager.SYNC_STEP_MINIBAR_ITEMS:
                        messageText = getContext().getString(R.string.retrieving_minibar_items);
                        break;
                }

            } else if (progress == SyncManager.SYNC_STEP_FINISHED) {
                switch (step) {
                    case SyncManager.SYNC_STEP_AUTH:
                        messageText = getContext().getString(R.string.authenticate_user_started_sucessfuly);
                        break;
                    case SyncManager.SYNC_STEP_DELETE_ITEMS:
                        messageText = getContext().getString(R.string.syncing_deleted_items_sucessfuly);
                        break;
                    case SyncManager.SYNC_STEP_CANCELLATION_REASONS:
                        messageText = getContext().getString(R.string.syncing_cancellation_reasons_sucessfuly);
                        break;
                    case SyncManager.SYNC_STEP_LOCATIONS:
                        messageText = getContext().getString(R.string.locations_synced_successfully);
                        break;
                    case SyncManager.SYNC_STEP_JOB_TYPES:
                        messageText = getContext().getString(R.string.request_types_synced_successfully);
                        break;
                    case SyncManager.SYNC_STEP_AGENTS:
                        messageText = getContext().getString(R.string.agents_synced_successfully);
                        break;
                    case SyncManager.SYNC_STEP_GUESTS:
                        messageText = getContext().getString(R.string.guests_synced_successfully);
                        break;
                    case SyncManager.SYNC_STEP_JOBS:
                        messageText = getContext().getString(R.string.requests_synced_successfully);
                        break;
                    case SyncManager.SYNC_STEP_JOB_NOTES:
                        messageText = getContext().getString(R.string.request_notes_synced_successfully);
                        break;
                    case SyncManager.SYNC_STEP_PROPERTIES:
                        messageText = getContext().getString(R.string.properties_synced_successfully);
                        break;
                    case SyncManager.SYNC_STEP_JOB_DOCUMENTS:
                        messageText = getContext().getString(R.string.Request_Documents_synced_successfully);
                        break;
                    case SyncManager.SYNC_STEP_TASK_SHEET_TYPES:
                        messageText = getContext().getString(R.string.task_sheet_types_synced_successfully);
                        break;
                    case SyncManager.SYNC_STEP_TASK_SHEETS:
                        messageText = getContext().getString(R.string.task_sheets_synced_successfully);
                        break;
                    case SyncManager.SYNC_STEP_TASK_SHEET_TASKS:
                        messageText = getContext().getString(R.string.task_sheet_tasks_synced_successfully);
                        break;
                    case SyncManager.SYNC_STEP_MINIBAR_ITEMS:
                        messageText = getContext().getString(R.string.minibar_items_synced_successfully);
                        break;
                }

            }
        }
        // Result may be null, empty or a resource string; loadData passes it straight to setText.
        return messageText;
    }

    private void loadData(String message, int step) {
        double progress = getCompletedProgress(step);
        // Builds the step label from the resource prefix, the step number and a fixed total of 17.
        // Step 3 shows the prefix followed by " 3/17".
        syncStepTextView.setText(getContext().getString(R.string.step) + " " + String.valueOf(step) + "/17");
        syncTypeTextView.setText(message);
        // The value from getCompletedProgress is cut to an int before being set on the bar, so
        // step 3 sets the bar to 3.
        progressBar.setProgress((int) progress);
    }
}
