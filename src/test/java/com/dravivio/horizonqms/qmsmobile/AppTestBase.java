package com.dravivio.horizonqms.qmsmobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.Manifest;
import android.accounts.Account;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.dravivio.horizonqms.qmsmobile.activities.StartupActivity;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationSingleton;
import com.dravivio.horizonqms.qmsmobile.sync.DocTransferManager;
import com.dravivio.horizonqms.qmsmobile.sync.DocTransferService;
import com.dravivio.horizonqms.qmsmobile.sync.SyncAdapter;
import com.dravivio.horizonqms.qmsmobile.sync.SyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the replacement server for each test and drives the app the way Android would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;

    public static final String JOBS_AUTHORITY = "com.dravivio.horizonqms.qmsmobile.data.providers.jobsprovider";
    public static final String DOCUMENTS_AUTHORITY = "com.dravivio.horizonqms.qmsmobile.data.providers.jobdocumentsprovider";

    @Before
    public void startServer() throws Exception {
        if (System.getProperty("app.log") != null)
            org.robolectric.shadows.ShadowLog.stream = System.out;
        server = StubServer.start(0, Paths.get("stubs/server/seed.txt"));
        // The sync services keep their adapters (and the transfer manager its registered-once
        // receiver) in static fields, as one process would; each test is a new process with a new
        // application, so what the previous one left there is dropped.
        ReflectionHelpers.setStaticField(SyncService.class, "sSyncAdapter", null);
        ReflectionHelpers.setStaticField(DocTransferService.class, "docTransferAdapter", null);
        ReflectionHelpers.setStaticField(DocTransferManager.class, "FIRST_TIME", 1);
        // The device as the phone would report it, with the permissions the user granted.
        TelephonyManager telephony = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(telephony).setDeviceId("356938035643999");
        Shadows.shadowOf(telephony).setSubscriberId("TEST-DEVICE");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        // A load or task still in the app's code or the database when the test ends would post
        // its result to the main looper that the next test runs on.
        waitUntil("the app's background work to end", () -> otherThreadsIn("com.dravivio.", "android.database.").isEmpty());
        server.stop();
    }

    /** The threads other than the test's own with a frame of a class whose name starts with a prefix. */
    protected static java.util.Set<Thread> otherThreadsIn(String... classPrefixes) {
        java.util.Set<Thread> out = new java.util.HashSet<>();
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement frame : thread.getValue())
                for (String prefix : classPrefixes)
                    if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith(prefix))
                        out.add(thread.getKey());
        return out;
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected String serverUrl() {
        return "http://127.0.0.1:" + server.port() + "/";
    }

    protected static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; background tasks run on their own threads. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static Account account() {
        return ApplicationSingleton.getInstance().syncAccount;
    }

    protected String accountData(String key) {
        return SyncAdapter.getSyncAccountManager(context()).getUserData(account(), key);
    }

    /** Starts the app as the launcher does and returns the screen it routes to. */
    protected static Activity launchApp() {
        Robolectric.buildActivity(StartupActivity.class).setup();
        return startNextActivity();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null)
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        view.performClick();
        idle();
    }

    /** Clicks, then waits for the background task behind the click to start the next screen. */
    protected static Activity clickAndWaitForNextActivity(Activity activity, int id) {
        // A screen started before the click is not the one it leads to, and would end the wait
        // before the task behind the click is done.
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
            continue;
        click(activity, id);
        waitUntil("the next screen", () -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return startNextActivity();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Registers this device from the welcome screen and returns the screen that follows. */
    protected Activity registerDevice(String adminUser, String adminPassword) {
        Activity registration = clickAndWaitForNextActivity(launchApp(), R.id.welcomeButton);
        type(registration, R.id.url_edit_text, serverUrl());
        type(registration, R.id.admin_user_name_edit_text, adminUser);
        type(registration, R.id.admin_password_edit_text, adminPassword);
        return clickAndWaitForNextActivity(registration, R.id.unregister_button);
    }

    /** Logs in from the login screen the app shows and returns the screen that follows. */
    protected Activity logIn(String user, String password) {
        Activity login = launchApp();
        type(login, R.id.userAccountTxt, user);
        type(login, R.id.passwordTxt, password);
        return clickAndWaitForNextActivity(login, R.id.loginBtn);
    }

    /** Registers the device, logs in and runs the first sync, as a user does on a new phone. */
    protected void registerLogInAndSync(String user, String password) {
        registerDevice("admin", "admin123");
        logIn(user, password);
        runSync(JOBS_AUTHORITY, new Bundle());
        // The screens that the first sync opened are not the test's to follow.
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
            idle();
    }

    /**
     * Plays Android's sync manager: binds the sync adapter service the manifest declares for the
     * authority and runs one sync through the adapter's binder, waiting for it to finish.
     */
    protected SyncResult runSync(String authority, Bundle extras) {
        IBinder binder = Robolectric.setupService(syncAdapterService(authority)).onBind(new Intent("android.content.SyncAdapter"));
        final CountDownLatch done = new CountDownLatch(1);
        final SyncResult[] result = new SyncResult[1];
        // Only the system may start a sync through the binder.
        org.robolectric.shadows.ShadowBinder.setCallingUid(android.os.Process.SYSTEM_UID);
        try {
            ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
                @Override
                public void sendHeartbeat() {
                }

                @Override
                public void onFinished(SyncResult syncResult) {
                    result[0] = syncResult;
                    done.countDown();
                }
            }, authority, account(), extras);
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        } finally {
            org.robolectric.shadows.ShadowBinder.reset();
        }
        waitUntil("the sync to finish", () -> done.getCount() == 0);
        idle();
        return result[0];
    }

    /** The service that the manifest declares as the sync adapter for the authority. */
    @SuppressWarnings("unchecked")
    private Class<? extends android.app.Service> syncAdapterService(String authority) {
        android.content.pm.PackageManager pm = context().getPackageManager();
        Intent intent = new Intent("android.content.SyncAdapter").setPackage(context().getPackageName());
        for (android.content.pm.ResolveInfo info : pm.queryIntentServices(intent, android.content.pm.PackageManager.GET_META_DATA)) {
            try (android.content.res.XmlResourceParser xml = info.serviceInfo.loadXmlMetaData(pm, "android.content.SyncAdapter")) {
                while (xml.next() != android.content.res.XmlResourceParser.START_TAG) {
                }
                if (authority.equals(xml.getAttributeValue("http://schemas.android.com/apk/res/android", "contentAuthority")))
                    return (Class<? extends android.app.Service>) Class.forName(info.serviceInfo.name);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no sync adapter for " + authority);
    }

    /** The sync extras of the last sync the app requested for the authority, or null. */
    protected static Bundle requestedSync(String authority) {
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account(), authority);
        return status == null || status.syncRequests == 0 ? null : status.syncExtras;
    }

    /** Starts, as Android would, the activity that the app asked for last. */
    protected static Activity startNextActivity() {
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null)
            throw new AssertionError("no activity was started");
        return startActivity(intent);
    }

    /** The fragment that an intent for FragmentLoaderActivity hands the screen. */
    protected static Object fragmentIn(Intent intent) {
        return intent.getExtras().getParcelableArray("PracelArray")[0];
    }

    @SuppressWarnings("unchecked")
    protected static Activity startActivity(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets posted and animation-frame work run, as time passing on the device does. */
    protected static void settle() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps the view the way a finger does: down and up at its centre, through the window. */
    protected static void tap(Activity activity, View view) {
        swipe(activity, view, 0);
    }

    /** Moves a finger across the view by dx (negative: to the left), or taps it when dx is 0. */
    protected static void swipe(Activity activity, View view, float dx) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View root = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5 && dx != 0; i++)
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y, 0));
        settle();
    }

    /** The texts a person sees on the activity's screen, in layout order. */
    protected static List<String> visibleTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0)
                out.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collect(group.getChildAt(i), out);
        }
    }
}
