/*
 * Drives the account screens end to end against the server that AppTestBase starts, acting through
 * views, the drawer menu and the settings rows. Each test checks three things: the toast or screen
 * the app shows, the values kept on the sync account (read with accountData), and how the server
 * answers direct AuthenticationWebServiceClient calls. The private helpers at the end wrap the
 * recurring steps. followRestart expects the app to relaunch, so it starts the first screen the
 * app asks for and then the screen that one asks for.
 */
package com.dravivio.horizonqms.qmsmobile;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.activities.MainActivity;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.NotificationDataReader;
import com.dravivio.horizonqms.qmsmobile.filters.JobsFilter;
import com.dravivio.horizonqms.qmsmobile.fragments.ChangePasswordFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.SyncFragment;
import com.dravivio.horizonqms.qmsmobile.managers.UserAuthorization;
import com.dravivio.horizonqms.qmsmobile.models.Answer;
import com.dravivio.horizonqms.qmsmobile.network.AuthenticationWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceException;
import com.dravivio.horizonqms.qmsmobile.sync.MyFirebaseInstanceIDService;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Register, log in, log out, change password, unregister, language and about, from the app's screens. */
public class AccountTest extends AppTestBase {

    /**
     * Read when the test instance is created, so restoreLocale can put the JVM default back
     * whatever a test did to it.
     */
    private final Locale startLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // Runs after every test, so a language switch in one test cannot leak into later tests in
        // the same JVM.
        Locale.setDefault(startLocale);
    }

    @Test
    public void registeringStoresTheRegistrationAndLeadsToLogin() {
        Activity thanks = registerDevice("admin", "admin123");
        assertTrue(visibleTexts(thanks).contains(thanks.getString(R.string.registration_successful)));
        // The URL typed on the registration screen is kept on the sync account as RegistrationURL.
        assertEquals(serverUrl(), accountData("RegistrationURL"));
        // The registration records WebApi "6"; the direct server calls made later in this class
        // use the _api6 client methods.
        assertEquals("6", accountData("WebApi"));
        // WebAPI 6 registers through the call that hands the server the device's FCM token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.deviceField(accountData("RegistrationID"), "FCMToken"));
        // On the thanks screen the welcomeButton id leads on to a screen with the login button.
        assertNotNull(clickAndWaitForNextActivity(thanks, R.id.welcomeButton).findViewById(R.id.loginBtn));
    }

    @Test
    public void registrationRefusesAnEmptyFieldAndAWrongAdminPassword() {
        // With nothing registered, the launch shows the welcome screen, whose button opens the
        // registration screen.
        Activity registration = clickAndWaitForNextActivity(launchApp(), R.id.welcomeButton);
        type(registration, R.id.url_edit_text, serverUrl());
        type(registration, R.id.admin_user_name_edit_text, "admin");
        // The admin password field is left empty, so the refusal comes at once; lastToast can be
        // read directly because click idles the main looper.
        click(registration, R.id.unregister_button);
        assertEquals(registration.getString(R.string.all_fields_required), lastToast());

        type(registration, R.id.admin_password_edit_text, "wrong");
        // A wrong admin password is refused only later, so the toast has to be polled instead of
        // read right after the click.
        click(registration, R.id.unregister_button);
        String refused = registration.getString(R.string.N2);
        waitUntil("the refusal", () -> refused.equals(lastToast()));
        // A refused registration must leave no RegistrationID on the sync account.
        assertNull(accountData("RegistrationID"));
    }

    @Test
    public void loggingInStoresTheUserAndRightsThenOpensTheFirstSync() {
        registerDevice("admin", "admin123");
        Activity next = logIn("jdoe", "secret1");
        assertTrue(fragmentOf(next) instanceof SyncFragment);
        // UserKey is checked only for presence, since its value is not fixed.
        assertNotNull(accountData("UserKey"));
        assertEquals("JD", accountData("UserCode"));
        assertEquals("ENG", accountData("DepartmentCode"));
        assertEquals("6", accountData("AgentID"));
        assertEquals("John Doe", accountData("UserName"));
        assertEquals("TEST-DEVICE", accountData("DeviceName"));
        // A new UserAuthorization built from the context alone still reports jdoe's rights, so
        // they outlive the login screen.
        UserAuthorization rights = new UserAuthorization(context());
        assertTrue(rights.canAssignJob());
        assertFalse(rights.canAccessHousekeepingFeatures());
    }

    @Test
    public void loggingInRefusesAWrongPasswordAndSendsExpiredAndUnknownDevicesOn() {
        registerDevice("admin", "admin123");
        Activity login = launchApp();
        type(login, R.id.userAccountTxt, "jdoe");
        type(login, R.id.passwordTxt, "wrong");
        // A refused login starts no screen, so clickAndWaitForNextActivity would time out; a plain
        // click followed by polling for the toast is used instead.
        click(login, R.id.loginBtn);
        waitUntil("the refusal", () -> login.getString(R.string.N2).equals(lastToast()));
        assertNull(accountData("UserKey"));

        // The seeded user expired is sent to ChangePasswordFragment with the N5 toast instead of
        // to the sync screen.
        Activity changePassword = logIn("expired", "secret3");
        assertTrue(fragmentOf(changePassword) instanceof ChangePasswordFragment);
        assertEquals(login.getString(R.string.N5), lastToast());

        // An administrator removes this device on the server.
        unregisterOnServer(accountData("RegistrationID"));
        // With the registration gone on the server, even a valid login routes back to the welcome
        // screen offering to register again.
        Activity welcome = logIn("jdoe", "secret1");
        assertTrue(visibleTexts(welcome).contains(welcome.getString(R.string.register_now)));
    }

    @Test
    public void anExpiredPasswordIsChangedThenTheNewOneLogsIn() {
        registerDevice("admin", "admin123");
        Activity changePassword = logIn("expired", "secret3");
        // The change screen shows the account it was opened for.
        assertTrue(visibleTexts(changePassword).contains("expired"));
        changePassword(changePassword, "secret3", "renewed3");
        waitUntil("the change", () -> changePassword.getString(R.string.change_password_success_message).equals(lastToast()));
        // After the change the app restarts at the login screen instead of logging the user in.
        assertNotNull(followRestart().findViewById(R.id.loginBtn));
        // Only the new password now works; it reaches SyncFragment, the same place a first login
        // reaches.
        assertTrue(fragmentOf(logIn("expired", "renewed3")) instanceof SyncFragment);
    }

    @Test
    public void aNewLogInClearsTheFiltersThePreviousUserSaved() {
        registerDevice("admin", "admin123");
        logIn("jdoe", "secret1");
        // Writes the filter flag straight into the JobsFilter preferences; commit is synchronous,
        // and the next assert shows JobsFilter reads this entry back.
        context().getSharedPreferences("JobsFilter", 0).edit().putBoolean("overdue_only", true).commit();
        assertTrue(JobsFilter.getPreferencesFilterStateOverdueOnly(context()));
        // A new instance token ends the session without a log-out; the next user logs in.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        logIn("ann", "secret2");
        // The second login must have cleared the flag even though no log-out ran.
        assertFalse(JobsFilter.getPreferencesFilterStateOverdueOnly(context()));
    }

    @Test
    public void loggingOutEndsTheSessionKeepsTheRegistrationAndRestartsAtLogin() {
        Activity main = loggedIn();
        // Both values are kept before logging out so the old session can be tried against the
        // server afterwards.
        String registration = accountData("RegistrationID");
        String userKey = accountData("UserKey");
        drawer(main, R.id.drawer_log_out);
        Activity login = followRestart();
        assertNotNull(login.findViewById(R.id.loginBtn));
        assertNull(accountData("UserKey"));
        assertNull(accountData("UserCode"));
        assertEquals(registration, accountData("RegistrationID"));
        // The old user key is refused with return value -7, while the unregistering test expects
        // -6 for the same call, so the two cases stay apart.
        assertRefused(-7, () -> new AuthenticationWebServiceClient(context()).authenticateDeviceUserForMobileApp_api6(registration, userKey));
    }

    @Test
    public void changingThePasswordFromSettings() throws Exception {
        Activity changePassword = openFromSettings(loggedIn(), R.id.change_password_layout);
        // TEST-DEVICE is the subscriber ID that AppTestBase gives the telephony shadow.
        assertTrue(visibleTexts(changePassword).contains("TEST-DEVICE"));
        changePassword(changePassword, "secret1", "newpass1");
        waitUntil("the change", () -> changePassword.getString(R.string.change_password_success_message).equals(lastToast()));
        // Unlike the expired-password path, which restarts the app, a change made from settings
        // closes the screen.
        assertTrue(changePassword.isFinishing());
        // Checked on the server: the login call with the new password must return instead of
        // throwing.
        assertNotNull(new AuthenticationWebServiceClient(context()).loginUserAccount_api6(accountData("RegistrationID"), "jdoe", "newpass1"));
    }

    @Test
    public void changingThePasswordRefusesAWrongOldAndATooShortNewPassword() {
        Activity changePassword = openFromSettings(loggedIn(), R.id.change_password_layout);
        changePassword(changePassword, "wrong1", "newpass1");
        // The refusal arrives later, so the toast is polled.
        waitUntil("the refusal", () -> changePassword.getString(R.string.N25).equals(lastToast()));
        changePassword(changePassword, "secret1", "abc");
        // "abc" has 3 characters, fewer than the 6 that min_length_message is formatted with.
        String tooShort = changePassword.getString(R.string.min_length_message, "6");
        waitUntil("the refusal", () -> tooShort.equals(lastToast()));
        // Neither refusal closes the screen.
        assertFalse(changePassword.isFinishing());
    }

    @Test
    public void unregisteringClearsTheDeviceAndRestartsAtWelcome() {
        // The sync fills the local database, notifications included, so the test can check
        // afterwards that unregistering wiped them.
        registerLogInAndSync("jdoe", "secret1");
        assertFalse(new NotificationDataReader(context()).getNewNotifications(null).isEmpty());
        String registration = accountData("RegistrationID");
        String userKey = accountData("UserKey");
        // A launch after login opens the main screen, whose settings hold the register row used to
        // unregister.
        Activity unregister = openFromSettings(launchApp(), R.id.register_layout);
        assertTrue(visibleTexts(unregister).contains(serverUrl()));
        type(unregister, R.id.admin_user_name_edit_text, "admin");
        type(unregister, R.id.admin_password_edit_text, "admin123");
        // The same unregister_button id as on the registration screen; here it sends the admin
        // credentials to unregister.
        click(unregister, R.id.unregister_button);
        Activity welcome = followRestart();
        assertTrue(visibleTexts(welcome).contains(welcome.getString(R.string.register_now)));
        assertNull(accountData("RegistrationID"));
        assertNull(accountData("UserKey"));
        assertTrue(new NotificationDataReader(context()).getNewNotifications(null).isEmpty());
        // The old session is refused with return value -6 once the device is unregistered.
        assertRefused(-6, () -> new AuthenticationWebServiceClient(context()).authenticateDeviceUserForMobileApp_api6(registration, userKey));
    }

    @Test
    public void theLanguageChosenInSettingsShowsAfterTheRestartAndEnglishBringsEnglishBack() {
        // The language is picked by the label of its radio button in the dialog.
        Activity arabic = chooseLanguage(loggedIn(), "العربية");
        assertEquals("ar", accountData("Language"));
        // The restart after a language change still lands on MainActivity, since the user stays
        // logged in.
        assertEquals(MainActivity.class, arabic.getClass());
        // Arabic switches the window's layout direction to right-to-left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getWindow().getDecorView().getLayoutDirection());
        // The label checked in English at the end of this test, and the drawer's settings title,
        // now come from the Arabic resources.
        assertTrue(visibleTexts(arabic).contains("طلباتك"));
        assertEquals("الإعدادات", ((NavigationView) arabic.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.settings).getTitle());

        // Switching back starts from the Arabic screen, whose settings row ids are unchanged.
        Activity english = chooseLanguage(arabic, "English");
        assertEquals("en", accountData("Language"));
        assertTrue(visibleTexts(english).contains("Your requests"));
    }

    @Test
    public void aboutShowsTheVersionWebApiAndRegistrationUrl() {
        drawer(loggedIn(), R.id.about_app);
        Activity about = startNextActivity();
        // The version and the WebAPI level show as separate texts that begin with a space, so the
        // exact strings include it.
        assertTrue(visibleTexts(about).contains(" 1.0"));
        assertTrue(visibleTexts(about).contains(" 6"));
        assertTrue(visibleTexts(about).contains(serverUrl()));
    }

    /** Registers, logs jdoe in and returns the main screen the app then starts at. */
    private Activity loggedIn() {
        // The login itself opens the sync screen; only a relaunch afterwards gives the main screen
        // that the drawer and settings helpers need.
        registerDevice("admin", "admin123");
        logIn("jdoe", "secret1");
        return launchApp();
    }

    private static void drawer(Activity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Opens the settings from the drawer, taps one of its rows and returns the screen it starts. */
    private static Activity openFromSettings(Activity main, int rowId) {
        drawer(main, R.id.settings);
        // The settings open in the same activity, so the row is looked up on main.
        click(main, rowId);
        return startNextActivity();
    }

    /** Picks a language in the settings screen and returns the screen after the app's restart. */
    private static Activity chooseLanguage(Activity main, String language) {
        drawer(main, R.id.settings);
        click(main, R.id.language_layout);
        // The language choice opens as a dialog, which Robolectric keeps as the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup choices = dialog.findViewById(R.id.radio_group);
        // Clicks each radio child whose label equals the requested language; if none matches,
        // nothing is clicked before save.
        for (int i = 0; i < choices.getChildCount(); i++) {
            if (language.equals(((TextView) choices.getChildAt(i)).getText().toString()))
                choices.getChildAt(i).performClick();
        }
        dialog.findViewById(R.id.save_dialog).performClick();
        idle();
        return followRestart();
    }

    /**
     * The new password is typed into both the new and the confirm fields, so the two always match.
     */
    private static void changePassword(Activity screen, String current, String newPassword) {
        type(screen, R.id.current_password_edit_text, current);
        type(screen, R.id.new_password_edit_text, newPassword);
        type(screen, R.id.confirm_password_edit_text, newPassword);
        click(screen, R.id.change_password_button);
    }

    /** Waits for the app's restart and returns the screen StartupActivity routes to. */
    private static Activity followRestart() {
        // Waits until the app asks for a new activity, which happens once the change has been
        // handled.
        waitUntil("the restart", () -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The first activity started is the relaunch itself; only the screen it routes to is
        // returned.
        startNextActivity();
        return startNextActivity();
    }

    private static Fragment fragmentOf(Activity screen) {
        // The content fragment sits in fragment_container_layout; the cast fails for an activity
        // that is not a FragmentActivity.
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_container_layout);
    }

    private void unregisterOnServer(String registration) {
        try {
            // Unregisters straight through the web client with the admin credentials, as an
            // administrator would on the server.
            new AuthenticationWebServiceClient(context()).UnregisterMobileAppDevice(registration, "admin", "admin123");
        } catch (QMSWebServiceException e) {
            // A refusal here breaks the test's setup, so it is rethrown as an unchecked
            // AssertionError.
            throw new AssertionError(e);
        }
    }

    /**
     * Lets assertRefused take lambdas that throw the checked QMSWebServiceException.
     */
    private interface ServerCall {
        Object run() throws QMSWebServiceException;
    }

    /**
     * Passes only when the call throws QMSWebServiceException and its Answer carries the expected
     * return value as a string, e.g. -7 compared with "-7"; fail sits inside the try but throws
     * AssertionError, so the catch does not swallow it.
     */
    private static void assertRefused(int returnValue, ServerCall call) {
        try {
            call.run();
            fail("the server accepted the call");
        } catch (QMSWebServiceException e) {
            assertEquals(String.valueOf(returnValue), ((Answer) e.getAnswer()).getReturnvalue());
        }
    }
}
