/*
 * Base activity that each screen extends. onCreate locks phones to portrait, applies the app
 * locale, and lets the subclass pick its layout and status-bar flag in initializeActivityData
 * before anything is inflated. onResume then runs the IPreLoadValidator checks (login, then
 * authorization, then data validity) for activities that implement it, and ends the activity or
 * restarts the app on the first failure. A status bar can report the first sync or network problem
 * it finds, repeating every few seconds through a Handler that onDestroy clears. A click on the
 * bar tries to fix the reason recorded by the last refresh.
 */
package com.dravivio.horizonqms.qmsmobile.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.behaviors.IPreLoadValidator;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationController;
import com.dravivio.horizonqms.qmsmobile.managers.UserAuthentication;
import com.dravivio.horizonqms.qmsmobile.sync.SyncManager;

import java.text.ParseException;
import java.util.Date;

/**
 * App generic activity base.
 * Holds all app generic behaviors and abstractions.
 */
public abstract class ActivityBase extends AppCompatActivity {

    public static final int BUNDLE_FILTER_NONE  = 0;

    /**
     * Delay in milliseconds both before the first periodic refresh and between later ones, so the
     * first timed refresh comes 4 seconds after onCreate.
     */
    static final int SYSTEM_STATUS_BAR_RUNNABLE_SLEEP = 4000;

    private View systemStatusBarLayout;
    private TextView systemStatusBarMessageTextview;
    /**
     * Holds one OFFLINE_REASON_* value written by refreshSystemStatusBar and read by the click
     * listener to choose its action.
     */
    private int systemStatusBarMessageType;
    /**
     * Reason codes; when several conditions hold at once, the order of the checks in
     * refreshSystemStatusBar decides which code is stored.
     */
    static final int OFFLINE_REASON_NONE = 0;
    static final int OFFLINE_REASON_SYNC_OFF = 1;
    static final int OFFLINE_REASON_QMS_SYNC_OFF = 2;
    static final int OFFLINE_REASON_SYNC_ERROR = 3;
    static final int OFFLINE_REASON_NETWORK_OFF = 4;
    static final int OFFLINE_REASON_TIMEOUT = 5;

    /**
     * Starts at construction time and is reset only when a non-null saved state is restored;
     * isViewStateRestored compares against it.
     */
    private Date lastViewStateRestoreTime = new Date();

    /**
     * 0 means no layout: onCreate then skips setContentView, toolbar setup and status-bar setup.
     */
    private int activityLayoutID = 0;
    //whether the SystemNotificationBar should be posted or not
    private boolean systemStatusBarEnabled = false;

    private Toolbar toolbar;

    /**
     * Kept so onDestroy can cancel the self-reposting refresh runnable.
     */
    private Handler systemStatusBarHandler;


    protected int getActivityLayoutID() {
        return activityLayoutID;
    }
    protected void setActivityLayoutID(int activityLayoutID) {
        this.activityLayoutID = activityLayoutID;
    }

    protected boolean isSystemStatusBarEnabled() {
        return systemStatusBarEnabled;
    }
    protected void setSystemStatusBarEnabled(boolean value) {
        systemStatusBarEnabled = value;
    }

    protected Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * initialize all activity data
     */
    protected abstract void initializeActivityData();


	/*	
     * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 * Fragment activity create
	 */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The isTablet boolean resource decides orientation; when it is false the screen is forced
        // to portrait.
        if (!this.getResources().getBoolean(R.bool.isTablet))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ApplicationController.applyApplicationLocale(this.getBaseContext());

        // Must run before the layout check below, because subclasses set the layout ID and the
        // status-bar flag here; values set later are not seen by onCreate.
        initializeActivityData();

        if (getActivityLayoutID() != 0) {

            setContentView(getActivityLayoutID());

            // The toolbar is optional; if the layout has no R.id.toolbar the field stays null and
            // no action bar or navigation handler is set.
            this.toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (this.toolbar != null) {
                this.setSupportActionBar(this.toolbar);
            }

            if (this.getToolbar() != null) {
                // The navigation icon ends this activity rather than starting a parent screen.
                this.getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }

            // The bar views are looked up only when the flag is already on at this point; the
            // periodic refresh also starts only here.
            if (isSystemStatusBarEnabled()) {
                systemStatusBarMessageTextview = (TextView) findViewById(R.id.systemStatusTextView);
                systemStatusBarLayout = findViewById(R.id.systemStatus);
                if (systemStatusBarLayout != null)
                    systemStatusBarLayout.setVisibility(View.VISIBLE);
                startSystemStatusBarCheckupRunnable();
            }
        }

    }

    /**
     * Called when activity is resumed. This occurs when returning from other activity or intent.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Only activities implementing IPreLoadValidator are checked. Each failed check returns
        // early, so the status-bar setup below is skipped for that resume.
        if(this instanceof IPreLoadValidator) {
            IPreLoadValidator loadValidator = (IPreLoadValidator)this;

            UserAuthentication userAuthentication = new UserAuthentication(this);
            if(loadValidator.isUserLoginRequired()) {
                if(!userAuthentication.IsLoggedIn()) {
                    // The app is restarted rather than this activity finished; the message falls
                    // back to the access-denied string when SyncManager gives null or an empty
                    // string.
                    ApplicationController.restartApplication(this);
                    String message = SyncManager.getSyncAuthenticationFeedbackMessage(this);
                    if (message == null || message.isEmpty())
                        message = this.getBaseContext().getString(R.string.access_denied_error);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            if(!loadValidator.isUserAuthorized(this)) {
                finish();
                Toast.makeText(this, R.string.access_denied_error, Toast.LENGTH_LONG).show();
                return;
            }

            if(!loadValidator.isPreLoadDataValid(this)) {
                finish();
                Toast.makeText(this, R.string.invalid_data_or_argument_error, Toast.LENGTH_LONG).show();
                return;
            }
        }

        // The views are looked up again on every resume, so a flag turned on after onCreate still
        // shows the bar. In that case no periodic refresh runs, only this one refresh per resume.
        if(isSystemStatusBarEnabled()) {
            this.systemStatusBarMessageTextview = (TextView) findViewById(R.id.systemStatusTextView);
            systemStatusBarLayout = findViewById(R.id.systemStatus);
            if (systemStatusBarLayout != null)
                systemStatusBarLayout.setVisibility(View.VISIBLE);
            refreshSystemStatusBar();
            setSystemStatusBarOnClickListener();
        }

    }


    /**
     * Gets called on activity state restores.
     *
     * @param savedState
     *            Save state container
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        if (savedState != null)
            lastViewStateRestoreTime = new Date();
    }

    /**
     * Show/hide the offline bar and display corresponding message based on synchronization/network state
     */
    protected void refreshSystemStatusBar() {

        // Does nothing until both bar views have been found, for example when the bar is disabled
        // or the layout lacks them.
        if(this.getBaseContext() != null && systemStatusBarLayout != null && systemStatusBarMessageTextview != null) {
            try {
                // The checks run in a fixed order and the first failing one wins. For example,
                // with auto-sync off and no network, the device-sync message and
                // OFFLINE_REASON_SYNC_OFF are shown, not the network reason.
                if (!SyncManager.isAutoSyncOn(this.getBaseContext())) {
                    systemStatusBarLayout.setVisibility(View.VISIBLE);
                    systemStatusBarMessageTextview.setText(R.string.device_sync_turned_off_error);
                    systemStatusBarMessageType = OFFLINE_REASON_SYNC_OFF;
                } else if (!SyncManager.isQMSSyncOn()) {
                    systemStatusBarLayout.setVisibility(View.VISIBLE);
                    systemStatusBarMessageTextview.setText(R.string.qms_sync_turned_off_error);
                    systemStatusBarMessageType = OFFLINE_REASON_QMS_SYNC_OFF;
                } else if (!SyncManager.isNetworkConnected(this.getBaseContext())) {
                    systemStatusBarLayout.setVisibility(View.VISIBLE);
                    systemStatusBarMessageTextview.setText(R.string.offline_error_message);
                    systemStatusBarMessageType = OFFLINE_REASON_NETWORK_OFF;
                } else if (SyncManager.isSyncError(this.getBaseContext())) {
                    systemStatusBarLayout.setVisibility(View.VISIBLE);
                    systemStatusBarMessageTextview.setText(R.string.sync_error_message);
                    systemStatusBarMessageType = OFFLINE_REASON_SYNC_ERROR;
                } else if (!SyncManager.isSyncedInTheLast3Minutes(this.getBaseContext())) {
                    systemStatusBarLayout.setVisibility(View.VISIBLE);
                    systemStatusBarMessageTextview.setText(R.string.offline_error_message);
                    systemStatusBarMessageType = OFFLINE_REASON_TIMEOUT;
                } else {
                    systemStatusBarMessageType = OFFLINE_REASON_NONE;
                    systemStatusBarLayout.setVisibility(View.GONE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens runnable for status bar checkups
     */
    private void startSystemStatusBarCheckupRunnable(){
        // A no-argument Handler binds to the current thread's looper. Called from onCreate, that
        // is the main thread, so the runnable may update views.
        final Handler handler = new Handler();
        final Runnable appStatus = new Runnable() {
            public void run(){
                refreshSystemStatusBar();
                // The runnable reposts itself, so refreshes repeat every 4000 ms until the
                // handler's callbacks are removed.
                handler.postDelayed(this,SYSTEM_STATUS_BAR_RUNNABLE_SLEEP);
            }
        };
        handler.postDelayed(appStatus,SYSTEM_STATUS_BAR_RUNNABLE_SLEEP);
        systemStatusBarHandler = handler;
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback; without this, the runnable would keep
        // refreshing and hold a reference to the destroyed activity.
        if (systemStatusBarHandler != null)
            systemStatusBarHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * On status bar click, tries to resolve the last issue (turn sync on or request a sync) and shows a message.
     */
    private void setSystemStatusBarOnClickListener(){
        systemStatusBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes first so the action matches the current state rather than the last
                // timed tick; with reason NONE no branch runs and nothing is shown.
                refreshSystemStatusBar();
                if( systemStatusBarMessageType == OFFLINE_REASON_SYNC_OFF)
                {
                    SyncManager.TurnAutoSyncOn();
                    Toast.makeText(getBaseContext(), R.string.sync_turned_on_successfully, Toast.LENGTH_LONG).show();
                }
                else if(systemStatusBarMessageType == OFFLINE_REASON_QMS_SYNC_OFF) {
                    SyncManager.TurnQMSSyncOn();
                    Toast.makeText(getBaseContext(), R.string.sync_turned_on_successfully, Toast.LENGTH_LONG).show();
                }
                else if(systemStatusBarMessageType == OFFLINE_REASON_SYNC_ERROR) {
                    // For sync error, network off and timeout, the action is the same sync
                    // request; only the toast text differs.
                    SyncManager.sendSyncRequest();
                    Toast.makeText(getBaseContext(), R.string.sync_interrupted_abnormally_error, Toast.LENGTH_LONG).show();
                }
                else if( systemStatusBarMessageType == OFFLINE_REASON_NETWORK_OFF) {
                    SyncManager.sendSyncRequest();
                    Toast.makeText(getBaseContext(), R.string.network_off_error, Toast.LENGTH_LONG).show();
                }
                else if (systemStatusBarMessageType == OFFLINE_REASON_TIMEOUT) {
                    SyncManager.sendSyncRequest();
                    Toast.makeText(getBaseContext(), R.string.sync_timeout_error, Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * True only when the last restore is strictly later than pinpointTime. For example, restore at
     * 1000 ms and pinpoint at 900 ms gives 100 > 0, so true; equal times give false.
     */
    protected boolean isViewStateRestored(Date pinpointTime) {
        return lastViewStateRestoreTime.getTime() - pinpointTime.getTime() > 0;
    }
}
