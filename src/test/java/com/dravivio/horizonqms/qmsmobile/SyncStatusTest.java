/*
 * Runs the app's jobs sync under Robolectric against a test server and checks what the user then
 * sees. Pending server notifications become local rows and system notifications whose buttons open
 * the matching job dialogs. The main screen's status bar reports sync that is off, stale, failed
 * or offline, and a tap on it turns sync on or requests one. A session or device the server
 * refuses clears the stored keys, and a Firebase token refresh drops the user key. Every test
 * starts with registerLogInAndSync, changes server or account state, runs the sync by hand through
 * runSync, then inspects account data, providers, toasts and screens.
 */
package com.dravivio.horizonqms.qmsmobile;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.activities.MainActivity;
import com.dravivio.horizonqms.qmsmobile.activities.StartupActivity;
import com.dravivio.horizonqms.qmsmobile.data.providers.AppNotificationProviderContract;
import com.dravivio.horizonqms.qmsmobile.data.providers.JobProviderContract;
import com.dravivio.horizonqms.qmsmobile.fragments.JobAssignDialogFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.JobFinishDialogFragment;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.sync.MyFirebaseInstanceIDService;
import com.dravivio.horizonqms.qmsmobile.sync.SyncAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job notifications, the sync status bar, a refused session and a Firebase token refresh. */
public class SyncStatusTest extends SyncTestBase {

    /** The status bar's text, or null when the bar is hidden. */
    private static String statusBar(Activity activity) {
        // Anything other than VISIBLE counts as hidden, so both INVISIBLE and GONE give null,
        // which is what the just-synced check expects.
        if (activity.findViewById(R.id.systemStatus).getVisibility() != View.VISIBLE)
            return null;
        return ((TextView) activity.findViewById(R.id.systemStatusTextView)).getText().toString();
    }

    private static int syncRequests() {
        // Robolectric keeps sync requests per account and authority, and there is no status object
        // until the first request, so that case counts as 0; tests compare before and after
        // values, not absolute counts.
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account(), JOBS_AUTHORITY);
        return status == null ? 0 : status.syncRequests;
    }

    private void setAccountData(String key, String value) {
        // Writes straight into the sync account's user data to fake account state, such as the
        // last sync time or the server URL, without going through the app.
        SyncAdapter.getSyncAccountManager(context()).setUserData(account(), key, value);
    }

    @Test
    public void pendingNotificationsBecomeRowsAndSystemNotificationsWithAllowedActions() throws Exception {
        registerLogInAndSync("jdoe", "secret1");
        // Taken before the back-office calls, so the check below expects exactly two new rows
        // whatever the first sync left.
        int rows = count(AppNotificationProviderContract.AppNotification.CONTENT_URI);
        // Two changes made through the separate admin session: one posts a new request at location
        // 103, the other assigns work order 1005 to agent 6. The sync is expected to bring one
        // notification for each.
        backOffice("AddNewWorkOrderForMobileApp", "RequestID=7&LocationID=103&Description=Drain%20blocked");
        backOffice("AssignWorkOrderForMobileApp", "WorkOrderID=1005&AgentID=6&Description=");

        runSync(JOBS_AUTHORITY, new Bundle());

        // The first sync leaves 7 jobs, as the first-sync test asserts, so 8 means the posted
        // request arrived as exactly one new job.
        assertEquals(8, count(JobProviderContract.Jobs.CONTENT_URI));
        assertEquals(rows + 2, count(AppNotificationProviderContract.AppNotification.CONTENT_URI));
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = Shadows.shadowOf(manager).getAllNotifications();
        assertEquals(2, shown.size());
        Notification posted = null;
        Notification assigned = null;
        // Matched by title rather than by position in the manager's list; if neither title
        // matched, posted or assigned stays null and the checks below fail with a
        // NullPointerException.
        for (Notification n : shown) {
            String title = n.extras.getString(Notification.EXTRA_TITLE);
            if (context().getString(R.string.new_request).equals(title))
                posted = n;
            if (context().getString(R.string.request_assigned).equals(title))
                assigned = n;
        }
        // A new job of the user's department: Finish and Assign both act.
        assertEquals(2, posted.actions.length);
        assertEquals(context().getString(R.string.finish), posted.actions[0].title.toString());
        assertNotNull(posted.actions[0].actionIntent);
        assertEquals(context().getString(R.string.assign), posted.actions[1].title.toString());
        // Each button opens its own dialog for that job.
        android.support.v4.app.Fragment finish = opened(posted.actions[0].actionIntent);
        android.support.v4.app.Fragment assign = opened(posted.actions[1].actionIntent);
        assertEquals(JobFinishDialogFragment.class, finish.getClass());
        assertEquals(JobAssignDialogFragment.class, assign.getClass());
        // The Assign dialog receives the job as a long JobID argument, so the button is bound to
        // the notified job.
        assertEquals(1008L, assign.getArguments().getLong("JobID"));
        // Another department's job, which this user may not finish: the button does nothing.
        assertEquals(1, assigned.actions.length);
        assertNull(assigned.actions[0].actionIntent);

        // The server marked them delivered: the next sync brings them no more.
        runSync(JOBS_AUTHORITY, new Bundle());
        assertEquals(rows + 2, count(AppNotificationProviderContract.AppNotification.CONTENT_URI));
        assertEquals(2, Shadows.shadowOf(manager).getAllNotifications().size());
    }

    /** Sends a notification's PendingIntent as a tap does; returns the fragment of the screen it starts. */
    private static android.support.v4.app.Fragment opened(PendingIntent tap) throws Exception {
        // Robolectric records the activity a sent PendingIntent starts instead of launching it.
        // getNextStartedActivity removes that record, so two calls in a row each get their own
        // intent.
        tap.send();
        return (android.support.v4.app.Fragment) fragmentIn(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void statusBarShowsSyncTurnedOffAndATapTurnsItOn() {
        registerLogInAndSync("jdoe", "secret1");
        // Master sync off is the first state checked; the tap must switch it back on and show the
        // success toast.
        ContentResolver.setMasterSyncAutomatically(false);
        Activity main = launchApp();
        assertEquals(main.getString(R.string.device_sync_turned_off_error), statusBar(main));
        click(main, R.id.systemStatus);
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertEquals(main.getString(R.string.sync_turned_on_successfully), lastToast());

        // With master sync back on, only this account's jobs authority is switched off. The bar
        // read after the tap still shows the jobs-sync message, while getSyncAutomatically is
        // already true: the tap turns sync on but does not clear the text.
        ContentResolver.setSyncAutomatically(account(), JOBS_AUTHORITY, false);
        click(main, R.id.systemStatus);
        assertEquals(main.getString(R.string.qms_sync_turned_off_error), statusBar(main));
        assertTrue(ContentResolver.getSyncAutomatically(account(), JOBS_AUTHORITY));
        assertEquals(main.getString(R.string.sync_turned_on_successfully), lastToast());
    }

    @Test
    public void statusBarShowsStaleSyncSyncErrorAndOfflineAndATapRequestsASync() {
        registerLogInAndSync("jdoe", "secret1");
        // Master sync is on, so the bar's state below depends only on the sync time, the error
        // outcome and the network.
        ContentResolver.setMasterSyncAutomatically(true);
        Activity main = launchApp();
        assertNull("just synced", statusBar(main));

        // Synced an hour ago: the same minute of the hour as now.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The stored text is UTC to match the key's name. 3600000 ms is 60 minutes, so at 14:25:00
        // UTC this stores 13:25:00.
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        setAccountData("lastSyncDateUTC", utc.format(new Date(System.currentTimeMillis() - 3600000L)));
        // Counted after setup, so each of the three taps below must add exactly one request: +1,
        // +2, +3.
        int requests = syncRequests();
        click(main, R.id.systemStatus);
        // An hour-old sync shows the offline message on the bar but the timeout message in the
        // toast, so the bar text and the toast follow separate rules.
        assertEquals(main.getString(R.string.offline_error_message), statusBar(main));
        assertEquals(main.getString(R.string.sync_timeout_error), lastToast());
        assertEquals(requests + 1, syncRequests());

        // A sync that cannot reach the server.
        setAccountData("RegistrationURL", "http://127.0.0.1:9/");
        // The account now points at a local address, so this sync fails, and the next tap reports
        // it as an interrupted sync.
        runSync(JOBS_AUTHORITY, new Bundle());
        click(main, R.id.systemStatus);
        assertEquals(main.getString(R.string.sync_error_message), statusBar(main));
        assertEquals(main.getString(R.string.sync_interrupted_abnormally_error), lastToast());
        assertEquals(requests + 2, syncRequests());

        ConnectivityManager network = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's connectivity shadow is given disconnected Wi-Fi and mobile networks. The
        // offline state then replaces the earlier sync error on the bar, and the tap still
        // requests a sync.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
            Shadows.shadowOf(network).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        click(main, R.id.systemStatus);
        assertEquals(main.getString(R.string.offline_error_message), statusBar(main));
        assertEquals(main.getString(R.string.network_off_error), lastToast());
        assertEquals(requests + 3, syncRequests());
    }

    @Test
    public void refusedUserKeyOrDeviceClearsTheKeysAndTheAppAsksForLogin() {
        registerLogInAndSync("jdoe", "secret1");
        String registration = accountData("RegistrationID");
        // As with the location removed in the delta-sync test, a null column and value removes the
        // matching row, here jdoe's session, so the server refuses the next sync.
        server.edit("session", "LoginName", "jdoe", null, null);

        runSync(JOBS_AUTHORITY, new Bundle());

        // Only the user key goes. The registration ID must stay, so the device remains registered
        // and needs only a new login.
        assertNull(accountData("UserKey"));
        assertEquals(registration, accountData("RegistrationID"));
        startActivity(new Intent(context(), MainActivity.class));
        // The expected toast comes from the app's own message lookup for code -7, not from a fixed
        // string.
        assertEquals(QMSWebServiceClient.getReturnedMessage(context(), -7), lastToast());
        // MainActivity hands off to StartupActivity, which starts the login screen;
        // startNextActivity is called twice to follow both hops.
        assertEquals(StartupActivity.class, startNextActivity().getClass());
        assertNotNull(startNextActivity().findViewById(R.id.loginBtn));

        // The device itself switched off on the server: both keys go, and the app starts over.
        logIn("jdoe", "secret1");
        // Sets Active to false on the device row found by its registration key.
        server.edit("device", "RegistrationKey", registration, "Active", "false");
        runSync(JOBS_AUTHORITY, new Bundle());
        assertNull(accountData("UserKey"));
        assertNull(accountData("RegistrationID"));
        // With no registration ID left, a fresh launch shows the welcome screen, as for a new
        // device.
        assertNotNull(launchApp().findViewById(R.id.welcomeButton));
    }

    @Test
    public void tokenRefreshClearsTheUserKeyAndRequestsASync() {
        registerLogInAndSync("jdoe", "secret1");
        int requests = syncRequests();

        // Robolectric builds the service, and the test calls onTokenRefresh directly, as Firebase
        // would after issuing a new token.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();

        assertNull(accountData("UserKey"));
        assertEquals(requests + 1, syncRequests());
        // Runs the sync the refresh asked for. Without a user key, the next launch stops at login.
        runSync(JOBS_AUTHORITY, requestedSync(JOBS_AUTHORITY));
        assertNotNull(launchApp().findViewById(R.id.loginBtn));
    }
}
