/*
 * Hosts the signed-in main screen, where a drawer menu and a bottom tab bar both swap fragments
 * into the R.id.frame container through FragmentLoader. onCreate fills the drawer header from
 * sync-account user data, attaches the drawer listener and toggle, then builds the bottom tabs.
 * While the activity is resumed, a receiver for a notifications-changed broadcast keeps the
 * notifications tab badge current. Several drawer items need a loaded web API version of at least
 * 5, and the room list and task sheet also need housekeeping permission. Log out runs an
 * asynchronous task behind a progress dialog and restarts the application when it finishes.
 */
package com.dravivio.horizonqms.qmsmobile.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.behaviors.IPreLoadValidator;
import com.dravivio.horizonqms.qmsmobile.components.ProgressDialog;
import com.dravivio.horizonqms.qmsmobile.components.bottombar.BottomBar;
import com.dravivio.horizonqms.qmsmobile.components.bottombar.BottomBarTab;
import com.dravivio.horizonqms.qmsmobile.components.bottombar.OnTabSelectedListener;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.NotificationDataReader;
import com.dravivio.horizonqms.qmsmobile.fragments.AboutFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.FragmentLoader;
import com.dravivio.horizonqms.qmsmobile.fragments.GuestsFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.HomePageFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.JobsFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.NewDashboardFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.NotificationsFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.RoomsFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.SettingsFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.TaskSheetLocationsFragment;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationController;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationSingleton;
import com.dravivio.horizonqms.qmsmobile.managers.UserAuthentication;
import com.dravivio.horizonqms.qmsmobile.managers.UserAuthorization;
import com.dravivio.horizonqms.qmsmobile.models.Answer;
import com.dravivio.horizonqms.qmsmobile.network.IAsyncTaskCallbackListener;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceException;
import com.dravivio.horizonqms.qmsmobile.sync.SyncAdapter;
import com.dravivio.horizonqms.qmsmobile.utils.DialogHelper;

public class MainActivity extends ActivityBase implements IPreLoadValidator, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static, so it outlives this instance; onCreate and the settings drawer case assign it, and
     * the logout callback reads it as MainActivity.bottomBar.
     */
    public static BottomBar bottomBar;
    private static final String TAG = "MainActivity";
    /**
     * Key that onSaveInstanceState writes the current tab id under and loadBottomBarItems reads
     * back.
     */
    private static final String BUNDLE_SELECTED_TAB_ID = "selectedTabID";

    /**
     * Created in loadBottomBarItems; onBackPressed checks whether it is visible to decide between
     * backgrounding the task and relaunching this activity.
     */
    private HomePageFragment homeFragment;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Base context captured in onCreate and reused for authorization, fragment loading, the
     * notification reader and the logout callback toasts.
     */
    private Context context;
    UserAuthorization userAuthorization;

    /**
     * Action matched by the receiver registered in onResume;
     * syncNotificationsChangedBroadcastReceiver refreshes the badge whenever it arrives.
     */
    private static IntentFilter syncIntentNotificationsChangedFilter = new IntentFilter("com.dravivio.horizonqms.qmsmobile.SYNC_INTENT_NOTIFICATIONS_CHANGED");

    /* Bundle helpers */
    private int getSelectedTabID(Bundle bundle) {
        // Bundle.getInt returns 0 when the key is absent.
        return bundle.getInt(BUNDLE_SELECTED_TAB_ID);
    }

    private void setSelectedTabID(Bundle bundle, int id) {
        bundle.putInt(BUNDLE_SELECTED_TAB_ID, id);
    }

    /* Activity overrides */
    @Override
    protected void initializeActivityData() {
        setSystemStatusBarEnabled(true);
        // The navigation_view, bottomBar and drawer ids looked up in onCreate must exist in this
        // layout.
        setActivityLayoutID(R.layout.main_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getBaseContext();
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        bottomBar = (BottomBar) findViewById(R.id.bottomBar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        // Backs the housekeeping checks made for the room list and task sheet drawer items.
        userAuthorization = new UserAuthorization(context);
        // load nav menu header data
        loadNavigationBarHeader();

        // initializing navigation menu
        navigationView.setNavigationItemSelectedListener(this);

        // Drawer syncState
        if (getToolbar() != null) {
            // Links the toolbar's drawer indicator to the drawer; the overrides only call super,
            // and syncState aligns the indicator with the drawer's current open or closed state.
            // Skipped when no toolbar exists.
            ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, getToolbar(), R.string.open_drawer, R.string.close_drawer) {
                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                }
            };
            drawerLayout.setDrawerListener(actionBarDrawerToggle);
            actionBarDrawerToggle.syncState();
        }
        // Runs after the views above are found, since it uses bottomBar and restores the saved tab
        // from savedInstanceState.
        loadBottomBarItems(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Register broadcast listener to update the notification badge when notifications change
        registerReceiver(syncNotificationsChangedBroadcastReceiver, syncIntentNotificationsChangedFilter);

        // Refresh notification tab badge
        refreshNotificationsCount();
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so the receiver is only live while the activity
        // is in the foreground.
        unregisterReceiver(syncNotificationsChangedBroadcastReceiver);
        super.onPause();
    }

    /**
     * NavigationView Click listener.
     * calls drawer fragments
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Toggle the checked state of the item; log out is never checked
        if (menuItem.getItemId() == R.id.drawer_log_out) {
            menuItem.setChecked(false);
        } else if (menuItem.isChecked()) {
            menuItem.setChecked(false);
        } else {
            menuItem.setChecked(true);
        }

        // Closing the drawer first means whichever fragment or activity the item opens is shown
        // unobstructed.
        drawerLayout.closeDrawers(); // close drawer when item is tapped
        drawerLayout.clearFocus(); // clear current focus

        // Read once per tap; room list, task sheet and dashboard need version 5 or higher, so with
        // version 4 they only show the api_less_than_5_error toast and load nothing.
        int version = QMSWebServiceClient.getLoadedWebApi(context);

        // Every handled case ends with the item unchecked and non-checkable (log out is unchecked
        // above), so the toggle above only persists for ids that reach default.
        switch (menuItem.getItemId())   // Handle navigation view item clicks
        {
            case R.id.drawer_room_list:
                if (version < 5){
                    Toast.makeText(getApplicationContext(), R.string.api_less_than_5_error, Toast.LENGTH_SHORT).show();
                }
                else if (userAuthorization.canAccessHousekeepingFeatures()) {
                    // Local variable shadowing the static field; it is looked up again and
                    // null-checked, then all tabs are deselected so no tab looks active while a
                    // drawer fragment fills the frame.
                    BottomBar bottomBar = (BottomBar) (findViewById(R.id.bottomBar));
                    if (bottomBar != null) {
                        bottomBar.deSelectAllTabs();
                    }
                    RoomsFragment room_fragment = new RoomsFragment();
                    new FragmentLoader(getSupportFragmentManager()).loadFragment(this.context, room_fragment, R.id.frame, false, true);
                }
                else {
                    Toast.makeText(getApplicationContext(), R.string.access_hsk_permession, Toast.LENGTH_SHORT).show();
                }
                menuItem.setChecked(false);
                menuItem.setCheckable(false);
                break;
            case R.id.drawer_task_sheet:
                if (version < 5){
                    Toast.makeText(getApplicationContext(), R.string.api_less_than_5_error, Toast.LENGTH_SHORT).show();
                }
                else if (userAuthorization.canAccessHousekeepingFeatures()) {
                    BottomBar bottomBar = (BottomBar) (findViewById(R.id.bottomBar));
                    if (bottomBar != null) {
                        bottomBar.deSelectAllTabs();
                    }
                    TaskSheetLocationsFragment task_fragment = new TaskSheetLocationsFragment();
                    new FragmentLoader(getSupportFragmentManager()).loadFragment(this.context, task_fragment, R.id.frame, false, true);
                }
                else {
                    Toast.makeText(getApplicationContext(), R.string.access_hsk_permession, Toast.LENGTH_SHORT).show();
                }

                menuItem.setChecked(false);
                menuItem.setCheckable(false);
                break;

            case R.id.drawer_dashboard:

                if (version < 5){
                    Toast.makeText(getApplicationContext(), R.string.api_less_than_5_error, Toast.LENGTH_SHORT).show();
                    menuItem.setChecked(false);
                    menuItem.setCheckable(false);
                }
                else {
                    NewDashboardFragment homepage_fragment = new NewDashboardFragment();
                    new FragmentLoader(getSupportFragmentManager()).loadFragment(this.context, homepage_fragment, R.id.frame, false, true);
                    // Uses the static field directly, without the lookup and null check the other
                    // cases do.
                    bottomBar.deSelectAllTabs();
                    menuItem.setChecked(false);
                    menuItem.setCheckable(false);
                }
                break;
            case R.id.settings:
                // Assigns the static field itself rather than a local, unlike the room list and
                // task sheet cases.
                bottomBar = (BottomBar) (findViewById(R.id.bottomBar));
                if (bottomBar != null) {
                    bottomBar.deSelectAllTabs();
                }

                SettingsFragment settings_fragment = new SettingsFragment();
                new FragmentLoader(getSupportFragmentManager()).loadFragment(this.context, settings_fragment, R.id.frame, false, true);

                menuItem.setChecked(false);
                menuItem.setCheckable(false);
                break;
            case R.id.about_app:
                AboutFragment aboutFragment = new AboutFragment();
                // About opens in a separate FragmentLoaderActivity instead of the frame, so the
                // bottom bar selection is left alone.
                Intent intent = FragmentLoaderActivity.getIntent(this.context, FragmentLoaderActivity.class, aboutFragment);
                startActivity(intent);

                menuItem.setChecked(false);
                menuItem.setCheckable(false);
                break;
            case R.id.drawer_log_out:
                UserAuthentication userAuthentication = new UserAuthentication(this.context);
                // The registration id and user key stored on the sync account are what the logout
                // task sends; either may be null if the account lacks that data.
                String RegistrationKey = SyncAdapter.getSyncAccountManager(this.context).getUserData(ApplicationSingleton.getInstance().syncAccount, "RegistrationID");
                String userKey = SyncAdapter.getSyncAccountManager(this.context).getUserData(ApplicationSingleton.getInstance().syncAccount, "UserKey");

                // Built with the activity as owner; both callbacks below dismiss it before doing
                // anything else.
                final ProgressDialog progressDialog = DialogHelper.getProgressBarDialog(this, this.context.getString(R.string.logging_out));
                // response callback
                IAsyncTaskCallbackListener callback = new IAsyncTaskCallbackListener() {
                    @Override
                    public void onFinish(Object answer) {
                        progressDialog.dismiss();
                        MainActivity.bottomBar.clearFocus();
                        // On success the app restarts, which routes the user back through the
                        // startup checks now that the session is ended.
                        ApplicationController.restartApplication(context);
                    }

                    @Override
                    public void onError(Throwable error) {
                        progressDialog.dismiss();
                        // A QMSWebServiceException with a cause is treated as a network failure;
                        // one without a cause carries a server Answer, and a toast appears only
                        // when that answer is null or its return value is null or at most 0. Other
                        // error types only dismiss the dialog.
                        if (QMSWebServiceException.class.isInstance(error)) {
                            QMSWebServiceException exception = (QMSWebServiceException) error;
                            if (exception.getCause() != null) {
                                Log.e(TAG, "LogoutUser: QMSWebServiceException!");
                                Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
                            } else {
                                Log.i(TAG, "LogoutUser: negative return value!");
                                Answer answer = (Answer) exception.getAnswer();
                                if (answer == null) {
                                    Log.i(TAG, "LoginUser: invalid operation with null answer!");
                                    Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
                                } else if (answer.getReturnvalue() == null || Integer.valueOf(answer.getReturnvalue()) <= 0) {
                                    Log.i(TAG, "LoginUser: invalid operation with negative answer!");
                                    answer.getReturnvalue();
                                    Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                };
                // get AsyncTask
                UserAuthentication.LogoutAsyncTask Task = userAuthentication.getLogoutAsyncTask(RegistrationKey, userKey, callback);
                // run the task
                progressDialog.show();
                // The dialog is shown before execute so it is visible for the whole task run.
                Task.execute();
                break;
            default:
                Toast.makeText(getApplicationContext(), R.string.operation_failed_error_message, Toast.LENGTH_SHORT).show();
                break;
        }
        // Returning true marks the tap as handled for every id, including unknown ones.
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            // Any exception here is logged and swallowed, so saving the tab id can never stop the
            // activity from saving its state.
            setSelectedTabID(outState, bottomBar.getCurrentTabId());
        } catch (Exception e) {
            Log.e(TAG, "onSaveInstanceState:" + e.getMessage());
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // From a visible home page, back moves the whole task to the background; elsewhere it
        // starts MainActivity again. Both paths then fall through to the default back handling.
        if (homeFragment != null && homeFragment.isVisible()) {
            moveTaskToBack(true);
        } else {
            Intent intent = new Intent(this.context, MainActivity.class);
            startActivity(intent);
        }

        super.onBackPressed();
    }

    private void loadNavigationBarHeader() {
        // Header view 0 is the drawer header; its username label shows the account's DeviceName
        // value and its department label the DepartmentCode value.
        View headerView = navigationView.getHeaderView(0);
        TextView txtUserName = (TextView) headerView.findViewById(R.id.username);
        TextView txtDepartmentCode = (TextView) headerView.findViewById(R.id.department);
        String username = SyncAdapter.getSyncAccountManager(getApplicationContext()).getUserData(ApplicationSingleton.getInstance().syncAccount, "DeviceName");
        String department = SyncAdapter.getSyncAccountManager(getApplicationContext()).getUserData(ApplicationSingleton.getInstance().syncAccount, "DepartmentCode");
        txtUserName.setText(username);
        txtDepartmentCode.setText(department);
    }

    private void loadBottomBarItems(Bundle savedInstanceState) {
        // Each tab fragment is created once here and reused every time its tab is selected.
        final JobsFragment jobTab = new JobsFragment();
        final GuestsFragment guestTab = new GuestsFragment();
        final NotificationsFragment notificationTab = new NotificationsFragment();
        homeFragment = new HomePageFragment();

        if (savedInstanceState != null) {
            // Restores the tab saved by onSaveInstanceState; this runs before the selection
            // listener below is attached.
            bottomBar.selectTabWithId(getSelectedTabID(savedInstanceState));
        }

        bottomBar.setOnTabSelectListener(new OnTabSelectedListener() {
            @Override
            public void onItemSelected(int itemId) {
                if (itemId == R.id.tab_home) {
                    // The fourth argument is true only when the tapped tab differs from
                    // bottomBar's current tab id; ids other than these four tabs load nothing.
                    new FragmentLoader(getSupportFragmentManager()).loadFragment(getApplicationContext(), homeFragment, R.id.frame, bottomBar.getCurrentTabId() != itemId, true);
                } else if (itemId == R.id.tab_requests) {
                    new FragmentLoader(getSupportFragmentManager()).loadFragment(getApplicationContext(), jobTab, R.id.frame, bottomBar.getCurrentTabId() != itemId, true);
                } else if (itemId == R.id.tab_guests) {
                    new FragmentLoader(getSupportFragmentManager()).loadFragment(getApplicationContext(), guestTab, R.id.frame, bottomBar.getCurrentTabId() != itemId, true);
                } else if (itemId == R.id.tab_Notification) {
                    new FragmentLoader(getSupportFragmentManager()).loadFragment(getApplicationContext(), notificationTab, R.id.frame, bottomBar.getCurrentTabId() != itemId, true);
                }
            }
        });
        // Sets the initial badge once the tabs exist; onResume and the broadcast receiver refresh
        // it later.
        refreshNotificationsCount();
    }

    @Override
    public boolean isUserLoginRequired() {
        // Requires a logged-in user, while isUserAuthorized and isPreLoadDataValid below always
        // return true.
        return true;
    }

    @Override
    public boolean isUserAuthorized(Context context) {
        return true;
    }

    @Override
    public boolean isPreLoadDataValid(Context context) {
        return true;
    }

    /* Broadcast Listener for notifications changes */
    private BroadcastReceiver syncNotificationsChangedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "syncNotificationsChangedBroadcastReceiver: started");
            // Re-reads the count so the badge follows each notifications-changed broadcast
            // received while resumed.
            refreshNotificationsCount();
        }
    };

    /**
     * Shows the count of new notifications as the notifications tab badge, or removes the badge
     */
    private void refreshNotificationsCount() {
        final BottomBarTab notificationsCountBadge = bottomBar.getTabWithId(R.id.tab_Notification);
        NotificationDataReader notificationDataReader = new NotificationDataReader(context);
        // The null argument is passed through as given. For example, a count of 3 shows a badge of
        // 3, while 0 or a negative count removes the badge.
        int notificationCount = notificationDataReader.getNewNotificationsCount(null);
        if (notificationCount > 0) {
            notificationsCountBadge.setBadgeCount(notificationCount);
        } else {
            notificationsCountBadge.removeBadge();
        }
    }
}
