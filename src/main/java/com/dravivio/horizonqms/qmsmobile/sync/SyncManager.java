/*
 * Pulls master data from the QMS web service into the local content-provider tables and pushes
 * offline job, note and task changes back, with the work chosen by a stage number given to Sync.
 * Sync reads the registration key, user key and last sync date from the sync account's user data
 * and authenticates to get a SyncConfig whose flags decide which steps fetch anything. It then
 * calls the stage's steps in a fixed order, so rows that others refer to (types, locations, jobs)
 * are stored before the rows that depend on them. Each step fetches a list, queues
 * ContentProviderOperations through a data adapter and commits them, either wiping and bulk
 * inserting on a first sync or matching by master ID otherwise, and then reports the step to the
 * server. Progress and change notices go out as broadcasts, while FirstSync, SyncError, UserKey
 * and lastSyncDateUTC live in account user data that the static helpers read back.
 */
package com.dravivio.horizonqms.qmsmobile.sync;

import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.ConfigDataAdapter;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.GuestDataAdapter;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataAdapter;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.NotificationDataAdapter;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.TaskSheetDataAdapter;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationSingleton;
import com.dravivio.horizonqms.qmsmobile.models.Agent;
import com.dravivio.horizonqms.qmsmobile.models.AppNotification;
import com.dravivio.horizonqms.qmsmobile.models.AuthenticationAnswer;
import com.dravivio.horizonqms.qmsmobile.models.ChartDataPoint;
import com.dravivio.horizonqms.qmsmobile.models.DeletedItem;
import com.dravivio.horizonqms.qmsmobile.models.Guest;
import com.dravivio.horizonqms.qmsmobile.models.Job;
import com.dravivio.horizonqms.qmsmobile.models.JobDocument;
import com.dravivio.horizonqms.qmsmobile.models.JobNote;
import com.dravivio.horizonqms.qmsmobile.models.JobStateChangeReason;
import com.dravivio.horizonqms.qmsmobile.models.JobType;
import com.dravivio.horizonqms.qmsmobile.models.Location;
import com.dravivio.horizonqms.qmsmobile.models.MinibarItem;
import com.dravivio.horizonqms.qmsmobile.models.Property;
import com.dravivio.horizonqms.qmsmobile.models.SyncConfig;
import com.dravivio.horizonqms.qmsmobile.models.TaskSheet;
import com.dravivio.horizonqms.qmsmobile.models.TaskSheetTask;
import com.dravivio.horizonqms.qmsmobile.models.TaskSheetType;
import com.dravivio.horizonqms.qmsmobile.network.AuthenticationWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceException;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceReturnValues;
import com.dravivio.horizonqms.qmsmobile.network.SyncWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.notifications.JobNotification;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Objects;
import java.util.TimeZone;

/**
 * The step methods read the syncConfig and syncWebServiceClient fields that Sync sets at the start
 * of a run, so they only work when called from inside Sync after authentication; one instance
 * holds one set of data adapters for all of them.
 */
public class SyncManager {
    /**
     * Each adapter offers a reader for lookups by master ID and commitOperations to apply a queued
     * batch; the sync methods queue operations on a list and then commit that list through the
     * same adapter that built it.
     */
    private ConfigDataAdapter configDataAdapter;
    private GuestDataAdapter guestFactory;
    private JobDataAdapter jobFactory;
    private NotificationDataAdapter notificationDataAdapter;
    private TaskSheetDataAdapter taskSheetDataAdapter;
    private Context context;
    private static final String TAG = "SyncManager";
    /**
     * Starts as a default SyncConfig, is replaced by the authentication result, and on a first
     * sync is replaced again by a freshly built one; every step checks its own getSync flag on it
     * before fetching anything.
     */
    private SyncConfig syncConfig;
    /**
     * Built anew in each Sync run from the keys and last sync date read at that moment; it is null
     * until Sync reaches that point, so no step method can run before it.
     */
    private SyncWebServiceClient syncWebServiceClient;

    /**
     * Broadcast actions sent through context.sendBroadcast: STARTED once per run, PROGRESS with
     * STEP, MESSAGE and PROGRESS extras, the CHANGED actions after steps that altered rows, and
     * FINISHED or ERROR when the run ends.
     */
    public final static String SYNC_INTENT_STARTED = "com.dravivio.horizonqms.qmsmobile.SYNC_INTENT_STARTED";
    public final static String SYNC_INTENT_PROGRESS = "com.dravivio.horizonqms.qmsmobile.SYNC_INTENT_PROGRESS";
    public final static String SYNC_INTENT_ERROR = "com.dravivio.horizonqms.qmsmobile.SYNC_INTENT_ERROR";
    public static final String SYNC_INTENT_JOBS_CHANGED = "com.dravivio.horizonqms.qmsmobile.SYNC_INTENT_JOBS_CHANGED";
    public static final String SYNC_INTENT_DOCUMENTS_CHANGED = "com.dravivio.horizonqms.qmsmobile.SYNC_INTENT_DOCUMENTS_CHANGED";
    public static final String SYNC_INTENT_TASK_SHEET_TASKS_CHANGED = "com.dravivio.horizonqms.qmsmobile.SYNC_INTENT_TASK_CHANGED";
    public static final String SYNC_INTENT_NOTIFICATIONS_CHANGED = "com.dravivio.horizonqms.qmsmobile.SYNC_INTENT_NOTIFICATIONS_CHANGED";
    public static final String SYNC_INTENT_GUESTS_CHANGED = "com.dravivio.horizonqms.qmsmobile.SYNC_INTENT_GUESTS_CHANGED";
    public final static String SYNC_INTENT_FINISHED = "com.dravivio.horizonqms.qmsmobile.SYNC_INTENT_FINISHED";
    /**
     * Bundle key under which sendSyncRequest passes the stage number along with the sync request.
     */
    public static final String SYNC_EXTRA_SYNC_STAGE = "syncJobStage";


    /**
     * Stage values that Sync tests for; any other value makes Sync run every step in the full
     * order.
     */
    public static final int SYNC_STAGE_DELETE_ITEMS = 1;
    public static final int SYNC_STAGE_CONFIG = 2;
    public static final int SYNC_STAGE_GUESTS = 3;
    public static final int SYNC_STAGE_JOBS = 4;
    public static final int SYNC_STAGE_TASK_SHEETS = 5;


    /**
     * The PROGRESS floats sent by the steps carry these same numbers: 2 just before a fetch, 1
     * while items are processed, and 3 when the step ends or is skipped.
     */
    public static final int SYNC_STEP_START = 1;
    public static final int SYNC_STEP_RETRIEVING = 2;
    public static final int SYNC_STEP_FINISHED = 3;

    /**
     * Step identifiers sent in the STEP extra so a receiver can tell which part of the run a
     * progress broadcast belongs to; most are also passed to updateMasterAccountLastSyncDateUTC to
     * name the finished step on the server.
     */
    public static final int SYNC_STEP_INIT = 1;
    public static final int SYNC_STEP_AUTH = 2;
    public static final int SYNC_STEP_DELETE_ITEMS = 3;
    public static final int SYNC_STEP_CANCELLATION_REASONS = 4;
    public static final int SYNC_STEP_LOCATIONS = 5;
    public static final int SYNC_STEP_JOB_TYPES = 6;
    public static final int SYNC_STEP_AGENTS = 7;
    public static final int SYNC_STEP_GUESTS = 8;
    public static final int SYNC_STEP_JOBS = 9;
    public static final int SYNC_STEP_JOB_NOTES = 10;
    public static final int SYNC_STEP_JOB_NOTIFICATIONS = 11;
    public static final int SYNC_STEP_PROPERTIES = 12;
    public static final int SYNC_STEP_JOB_DOCUMENTS = 13;
    public static final int SYNC_STEP_TASK_SHEET_TYPES = 14;
    public static final int SYNC_STEP_TASK_SHEETS = 15;
    public static final int SYNC_STEP_TASK_SHEET_TASKS = 16;
    public static final int SYNC_STEP_MINIBAR_ITEMS = 17;


    /**
     * Only the exact string "1" counts as a first sync; a missing value or "0" gives false. The
     * flag is cleared by setFirstSync(false) at the end of a full run only, so it stays set after
     * any full run that throws before that point.
     */
    public static Boolean isFirstSync(Context context){
        AccountManager accountManager = SyncAdapter.getSyncAccountManager(context.getApplicationContext());
        String firstSyncString = accountManager.getUserData(ApplicationSingleton.getInstance().syncAccount, "FirstSync");
        if (Objects.equals(firstSyncString, "1"))
            return true;
        else
            return false;
    }

    /**
     * Writes "1" or "0" so that the exact match on "1" in isFirstSync reads it back as the same
     * boolean.
     */
    private void setFirstSync(boolean IsFirstSync){

        String First = "0";
        if (IsFirstSync)
            First = "1";

        AccountManager accountManager = SyncAdapter.getSyncAccountManager(context.getApplicationContext());
        accountManager.setUserData(ApplicationSingleton.getInstance().syncAccount, "FirstSync", First);
    }

    /**
     * Stored as "1" or "0" and read back by isSyncError; Sync writes it at the end of a run and in
     * its catch blocks, except for an interruption outside a first sync, which leaves the earlier
     * value in place.
     */
    private void setSyncError(boolean syncError){
        String err = "0";
        if(syncError)
            err="1";

        AccountManager accountManager = SyncAdapter.getSyncAccountManager(context.getApplicationContext());
        accountManager.setUserData(ApplicationSingleton.getInstance().syncAccount, "SyncError", err);
    }

    /**
     * With a null context the data adapters and context stay null, so only the static helpers are
     * usable on that instance; syncConfig is created either way so its getters have an object
     * until Sync replaces it.
     */
    public SyncManager(Context mContext){

        if(mContext != null) {
            context = mContext;
            configDataAdapter = new ConfigDataAdapter(context);
            notificationDataAdapter = new NotificationDataAdapter(context);
            guestFactory = new GuestDataAdapter(context);
            jobFactory = new JobDataAdapter(context);
            taskSheetDataAdapter = new TaskSheetDataAdapter(context);
        }

        syncConfig = new SyncConfig();
    }

    /**
     * Asks the platform to run this account's sync for the jobs provider with the stage in the
     * extras; the sync itself runs later, not inside this call.
     */
    public static void sendSyncRequest(int syncStage){
        Bundle settingsBundle = new Bundle();
        settingsBundle.putInt(SYNC_EXTRA_SYNC_STAGE,syncStage);
        ContentResolver.requestSync(ApplicationSingleton.getInstance().syncAccount, "com.dravivio.horizonqms.qmsmobile.data.providers.jobsprovider", settingsBundle);
    }
    /**
     * Same request with an empty extras bundle, so no stage value is passed with it.
     */
    public static void sendSyncRequest(){
        Bundle settingsBundle = new Bundle();
        ContentResolver.requestSync(ApplicationSingleton.getInstance().syncAccount, "com.dravivio.horizonqms.qmsmobile.data.providers.jobsprovider", settingsBundle);
    }


    /**
     * Runs one sync pass for the given stage. The order is fixed: the account is marked in
     * progress, the web API level is loaded, the web client is built, authentication replaces
     * syncConfig, and only then do the steps run. A null stage throws when it is unboxed for the
     * comparisons inside the try, so it ends as a sync error.
     */
    public void Sync(Integer syncStage) {
        Log.i(TAG,"Sync: started");
        try
        {
            AccountManager accountManager;
            accountManager  = SyncAdapter.getSyncAccountManager(context);
            // Marks the run as in progress and blanks syncResult before anything below can fail.
            accountManager.setUserData(ApplicationSingleton.getInstance().syncAccount, "syncInProgress", "1");
            accountManager.setUserData(ApplicationSingleton.getInstance().syncAccount, "syncResult", "");

            sendSyncBroadcast(SYNC_INTENT_STARTED);

            accountManager = SyncAdapter.getSyncAccountManager(context);
            // All three values may be null on a new account; a null key makes authenticateUser
            // throw "Missing device registration" before any web call.
            String accountLastSyncDateUTC = accountManager.getUserData(ApplicationSingleton.getInstance().syncAccount, "lastSyncDateUTC");
            String RegistrationKey = accountManager.getUserData(ApplicationSingleton.getInstance().syncAccount, "RegistrationID");
            String userKey = accountManager.getUserData(ApplicationSingleton.getInstance().syncAccount, "UserKey");
            Log.i(TAG,"Sync: last sync date: " + accountLastSyncDateUTC);

            // Keys are masked in the log; only whether each one is present is written.
            Log.i(TAG,"Sync: before authenticate User RegistrationKey; " + (RegistrationKey != null ? "***" : null));
            Log.i(TAG,"Sync: before authenticate User userKey " + (userKey != null ? "***" : null));


            // Loads the web API level ahead of building the client and ahead of every
            // getLoadedWebApi check in authenticateUser and the steps.
            QMSWebServiceClient.loadWebApi(context);

            syncWebServiceClient = new SyncWebServiceClient(context, RegistrationKey, userKey,accountLastSyncDateUTC);

            // authenticateUser throws for missing keys, rejected credentials and transport
            // failures; the null check covers an authentication call that returns null instead.
            syncConfig = authenticateUser(RegistrationKey, userKey);
            if (syncConfig == null) {
                throw new QMSWebServiceException("invalid user authentication", null);
            }

            accountManager = SyncAdapter.getSyncAccountManager(context);
            // Read again because authenticateUser has just overwritten UserKey with the key
            // returned by the server.
            userKey = accountManager.getUserData(ApplicationSingleton.getInstance().syncAccount, "UserKey");
            Log.i(TAG,"Sync: after authenticate User RegistrationKey; " + (RegistrationKey != null ? "***" : null));
            Log.i(TAG,"Sync: after authenticate User userKey " + (userKey != null ? "***" : null));

            Log.i(TAG, "Sync: stage= " + syncStage);

            // On a first sync the SyncConfig from authentication is dropped for a freshly
            // constructed one, and resetDeviceAccountSyncs is called on the server before any step
            // asks for data.
            if (isFirstSync(context)) {
                syncConfig = new SyncConfig();
                syncWebServiceClient.resetDeviceAccountSyncs();
            }

            // Single-stage runs do only that stage's steps; none of them clears the FirstSync
            // flag, and of them only the jobs stage advances lastSyncDateUTC.
            if (syncStage == SYNC_STAGE_DELETE_ITEMS) {
                SyncDeletedItems();
            } else if (syncStage == SYNC_STAGE_CONFIG) {
                // The config stage refreshes reference data only: reasons, locations, job types,
                // agents and properties.
                SyncCancellationReasons();
                SyncLocations();
                SyncJobTypes();
                SyncAgents();
                SyncProperties();
            } else if (syncStage == SYNC_STAGE_GUESTS) {
                // Guests are pulled first and then pruned by the two age-based deletes, so rows
                // just fetched can be removed again in the same run.
                SyncGuests();
                deleteOldCheckOutGuests();
                deleteOldDueINOutGuests();
            } else if (syncStage == SYNC_STAGE_JOBS) {
                // Jobs before notes, because master notes are only stored when their job already
                // exists locally.
                SyncJobs();
                SyncJobNotes();
                updateAccountLastSyncDateUTC();
            } else if(syncStage == SYNC_STAGE_TASK_SHEETS) {
                // Types go first because syncMasterTaskSheetTasks keeps a task only when its type
                // is stored locally; sheets then precede tasks.
                syncMasterTaskSheetTypes();
                syncMasterTaskSheets();
                syncTaskSheetTasks();
            }
            else { //default action is to sync everything following the appropriate order
                // The full run keeps a dependency order: server deletions first, then reference
                // data, guests and their pruning, then jobs and notes, then notifications which
                // look up local jobs, and finally properties, documents, task sheet data and
                // minibar items.
                SyncDeletedItems();
                SyncCancellationReasons();
                SyncLocations();
                SyncJobTypes();
                SyncAgents();
                SyncGuests();
                deleteOldCheckOutGuests();
                deleteOldDueINOutGuests();
                SyncJobs();
                SyncJobNotes();
                SyncNotifications();
                sendSyncBroadcast(SYNC_INTENT_NOTIFICATIONS_CHANGED);
                SyncProperties();
                syncMasterJobDocuments();
                syncMasterTaskSheetTypes();
                syncMasterTaskSheets();
                syncTaskSheetTasks();
                syncMasterMinibarItems();
                // isFirstSync is read here, before setFirstSync(false) below, so the chart step
                // still sees the first-sync state; accountLastSyncDateUTC is the value read at the
                // start, before updateAccountLastSyncDateUTC replaces it.
                syncWorkVolumeBreakDownChartData(accountLastSyncDateUTC,isFirstSync(context));
                updateAccountLastSyncDateUTC();
                // Reached only when every full-run step returned; an exception above jumps to a
                // catch and leaves the flag set, so the next full run takes the wipe-and-insert
                // path again.
                setFirstSync(false);
            }

            // FINISHED and a cleared SyncError follow any stage that completed, including
            // single-stage runs.
            sendSyncBroadcast(SYNC_INTENT_FINISHED);
            setSyncError(false);
        }
        catch (QMSWebServiceException ex) {
            // Web service failures, authentication rejections included, always mark the run as
            // failed and broadcast ERROR.
            Log.e(TAG, "Sync: QMSWebServiceException, " + ex.getMessage());
            sendSyncBroadcast(SYNC_INTENT_ERROR);
            setSyncError(true);
        }
        catch(InterruptedException ex){
            // An interruption counts as a sync error only during a first sync; otherwise neither
            // ERROR nor FINISHED is broadcast and SyncError keeps its previous value.
            Log.e(TAG, "Sync: InterruptedException, " + ex.getMessage());
            if(isFirstSync(context)) {
                sendSyncBroadcast(SYNC_INTENT_ERROR);
                setSyncError(true);
            }
        }catch (Exception ex) {
            // Any other exception, such as a null pointer from missing data in a step without its
            // own catch, also reports the run as failed.
            Log.e(TAG, "Sync: error " + ex.getMessage());
            sendSyncBroadcast(SYNC_INTENT_ERROR);
            setSyncError(true);
        }


        Log.i(TAG,"Sync: done.");
    }

    /**
     * Picks the authentication call by web API level: 6 and above, exactly 5, 2 to 4, else the
     * oldest call, which returns only a user key that is set on a default SyncConfig. Level 4, for
     * example, fails the first two tests and passes the test for 2 and above. On success the
     * returned key is stored as both UserKey and Authentication_Feedback; on a server rejection
     * stored keys are cleared as below and the exception is rethrown.
     */
    private SyncConfig authenticateUser(String RegistrationKey, String userKey) throws QMSWebServiceException, InterruptedException {
        Log.i(TAG,"authenticateUser: started");
        AuthenticationWebServiceClient qmsWebServiceClient = new AuthenticationWebServiceClient(context);
        SyncConfig syncConfig = new SyncConfig();

        // The auth step opens with progress 1 and ends with 3 on success or on a rejection that
        // has a server answer.
        sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_AUTH, null,1);
        if (RegistrationKey != null && userKey != null) {
            try {
                if (syncWebServiceClient.getLoadedWebApi() >= 6) {
                    Log.d(TAG, "authenticateUser: api version (6) or a compatible version detected.");
                    syncConfig = qmsWebServiceClient.authenticateDeviceUserForMobileApp_api6(RegistrationKey, userKey);
                } else if (syncWebServiceClient.getLoadedWebApi() == 5) {
                    Log.d(TAG, "authenticateUser: api version (5) or a compatible version detected.");
                    syncConfig = qmsWebServiceClient.authenticateDeviceUserForMobileApp_api5(RegistrationKey, userKey);
                } else if (syncWebServiceClient.getLoadedWebApi() >= 2) {
                    Log.d(TAG, "authenticateUser: api version (2) or a compatible version detected.");
                    syncConfig = qmsWebServiceClient.authenticateDeviceUserForMobileApp_api2(RegistrationKey, userKey);
                } else {
                    Log.d(TAG, "authenticateUser: api version (1) or a compatible version detected.");
                    syncConfig.UserKey = qmsWebServiceClient.authenticateDeviceUserForMobileApp(RegistrationKey, userKey);
                }
                Log.d(TAG, "authenticateUser: valid user, returned key=" + (syncConfig.UserKey != null ? "***" : null));
            } catch (QMSWebServiceException ex) {
                // An exception with a cause is a failure without a server answer, so the stored
                // keys are left untouched and the exception goes straight up.
                if (ex.getCause() != null) {
                    Log.e(TAG, "authenticateUser: QMSWebServiceException!");
                    throw ex;
                } else {//no exception, so we have negative return value
                    Log.i(TAG, "authenticateUser: negative return value!");
                    // Without a cause the exception carries the server's answer; its return value
                    // string is parsed as an int below, so a non-numeric value throws
                    // NumberFormatException out of this method.
                    AuthenticationAnswer answer = (AuthenticationAnswer) ex.getAnswer();
                    //check if we have the answer
                    if (answer == null) {
                        Log.i(TAG, "authenticateUser: invalid operation with null answer!");
                        throw ex;
                    }
                    else {
                        // An invalid registration key wipes both RegistrationID and UserKey and
                        // stores the code as feedback, so the next run stops at the null-key check
                        // without calling the server.
                        if(Integer.parseInt(answer.getReturnvalue()) == QMSWebServiceReturnValues.INVALID_REGISTRATION_KEY) {
                            Log.i(TAG, "authenticateUser: invalid registration key!");
                            //forget the registration key
                            AccountManager am = SyncAdapter.getSyncAccountManager(context);
                            am.setUserData(ApplicationSingleton.getInstance().syncAccount, "RegistrationID", null);
                            //forget the user key
                            am = SyncAdapter.getSyncAccountManager(context);
                            am.setUserData(ApplicationSingleton.getInstance().syncAccount, "UserKey", null);
                            //store authentication feedback
                            am = SyncAdapter.getSyncAccountManager(context);
                            am.setUserData(ApplicationSingleton.getInstance().syncAccount, "Authentication_Feedback", answer.getReturnvalue());
                            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_AUTH, "Invalid registration key", 3.0f);
                            throw ex;
                        }
                        else {
                            // Other rejections turn into a user-facing message when
                            // getReturnedMessage knows the code, and the message rides in the
                            // progress broadcast; otherwise a fixed text is sent.
                            String feedbackMessage = QMSWebServiceClient.getReturnedMessage(context,Integer.parseInt(answer.getReturnvalue()));
                            if (feedbackMessage != null) {
                                Log.i(TAG, "authenticateUser: " + feedbackMessage);
                                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_AUTH, feedbackMessage, 3.0f);
                            } else {
                                Log.i(TAG, "authenticateUser: invalid User key!");
                                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_AUTH, "invalid User key!", 3.0f);
                            }
                            //invalid user key, forget it, next sync will fail with 'not authenticated' error!
                            AccountManager am = SyncAdapter.getSyncAccountManager(context);
                            // The user key is always cleared on these rejections, while the
                            // registration is kept unless the code matches below.
                            am.setUserData(ApplicationSingleton.getInstance().syncAccount, "UserKey", null);

                            am = SyncAdapter.getSyncAccountManager(context);
                            am.setUserData(ApplicationSingleton.getInstance().syncAccount, "Authentication_Feedback", answer.getReturnvalue());

                            // Registration is also forgotten for one code per API family: "-8"
                            // from level 5 up and "-6" below it; below level 5,
                            // getSyncAuthenticationFeedbackMessage maps "-6" to the inactive
                            // device string.
                            if(QMSWebServiceClient.getLoadedWebApi(context) >= 5){
                                if(answer.getReturnvalue() != null &&  answer.getReturnvalue().equals("-8")){
                                    am = SyncAdapter.getSyncAccountManager(context);
                                    am.setUserData(ApplicationSingleton.getInstance().syncAccount, "RegistrationID", null);
                                }
                            } else{
                                if(answer.getReturnvalue() != null && answer.getReturnvalue().equals("-6")){
                                    am = SyncAdapter.getSyncAccountManager(context);
                                    am.setUserData(ApplicationSingleton.getInstance().syncAccount, "RegistrationID", null);
                                }
                            }
                            throw ex;
                        }
                    }
                }
            }

            // Success path: the returned key replaces the stored one and is also written to
            // Authentication_Feedback, overwriting any earlier error code kept there.
            AccountManager am = SyncAdapter.getSyncAccountManager(context);
            am.setUserData(ApplicationSingleton.getInstance().syncAccount, "UserKey", syncConfig.UserKey);

            am = SyncAdapter.getSyncAccountManager(context);
            am.setUserData(ApplicationSingleton.getInstance().syncAccount, "Authentication_Feedback", syncConfig.UserKey);

            //notify user interface
            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_AUTH, null, 3.0f);
        }
        else {
            // Either key is missing, whether never registered or cleared after an earlier
            // rejection above; no web call is made and the run ends with a web service exception.
            Log.i(TAG, "authenticateUser: nullable registration or user key!");
            Log.i(TAG, "authenticateUser: user key=" + (userKey != null ? "***" : null));
            Log.i(TAG, "authenticateUser: registration key=" + (RegistrationKey != null ? "***" : null));

            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_AUTH, "Missing device registration", 3.0f);
            throw new QMSWebServiceException("Missing device registration",null);
        }

        Log.i(TAG,"authenticateUser: done.");
        return syncConfig;
    }

    /**
     * Reconciles local job types with the master list. Skipped when the config flag is off; a null
     * list means nothing to sync and the server step date is not updated. On a first sync the
     * local table is emptied and every master row inserted as returned; otherwise each row is
     * matched by job type ID: missing and active is added, present and active is updated, present
     * and inactive is deleted, missing and inactive is ignored. Returns the committed row count.
     */
    private int SyncJobTypes() throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "SyncJobTypes: started");
        int affectedRows = 0;
        if (!syncConfig.getSyncJobTypes()){
            Log.i(TAG, "SyncJobTypes: skip, zero items synced.");
            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_JOB_TYPES, null,3.0f);
        }
        else {

            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_JOB_TYPES, null,2.0f);
            ArrayList<JobType> masterJobTypes = syncWebServiceClient.getMasterJobTypes();
            if (masterJobTypes == null) {
                Log.i(TAG, "SyncJobTypes: done, zero items synced.");
                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_JOB_TYPES, null,3.0f);
            } else {

                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_JOB_TYPES, null,1.0f);
                ArrayList<ContentProviderOperation> localOperations = new ArrayList<ContentProviderOperation>();
                float index = 0;
                // on first sync the local data is replaced with a fresh copy of the master data
                if (isFirstSync(context)) {
                    Log.d(TAG, "SyncJobTypes: first sync = true => reset existing job types and use bulk insert");

                    Log.d(TAG, "SyncJobTypes: deleting all previous data ... ");
                    // The delete-all is committed by itself before the add operations are appended
                    // to the same list, so the wipe is applied before the insert.
                    configDataAdapter.appendJobTypeDeleteAllOperation(localOperations);

                    int deleteAffectedRows = configDataAdapter.commitOperations(localOperations);

                    Log.d(TAG, "SyncJobTypes: previous data deleted, affected rows=" + deleteAffectedRows);

                    Log.d(TAG, "SyncJobTypes: adding master job types ... ");
                    configDataAdapter.appendJobTypeAddOperations(localOperations,masterJobTypes);
                    affectedRows = configDataAdapter.commitOperations(localOperations);
                    Log.d(TAG, "SyncJobTypes: master job types added, affected rows= " + affectedRows);

                }
                else {
                    Log.d(TAG, "SyncJobTypes: first sync = false");
                    Log.d(TAG, "SyncJobTypes: loop over " + masterJobTypes.size() + " master job types and update local database");
                    for (JobType jobType : masterJobTypes) {
                        index++;
                        Log.v(TAG, "SyncJobTypes: syncing item with id= " + jobType.getJobTypeID());
                        try {
                            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_JOB_TYPES, null,1.0f);

                            // The lookup by master job type ID decides between the three cases
                            // below.
                            JobType localJobType = configDataAdapter.reader.getJobTypeByJobTypeID(jobType.getJobTypeID());
                            if (localJobType == null && jobType.isActive()) {
                                Log.v(TAG, "SyncJobTypes: Adding master Job Type with id= " + jobType.getJobTypeID() + " to local array for addition");
                                configDataAdapter.appendJobTypeAddOperation(localOperations, jobType);
                            } else if (localJobType != null && jobType.isActive()) {
                                Log.v(TAG, "SyncJobTypes: updating existing Job Type (job type id= " + jobType.getJobTypeID() + ") with latest details from master database");
                                // Copies the local primary key onto the master object so the
                                // update operation targets the existing row instead of a new one.
                                jobType.set_ID(localJobType.get_ID());
                                configDataAdapter.appendJobTypeUpdateOperation(localOperations, jobType);
                            } else if (localJobType != null && !jobType.isActive()) {
                                Log.v(TAG, "SyncJobTypes: deleting Job Type with id= " + jobType.getJobTypeID());
                                configDataAdapter.appendJobTypeDeleteOperation(localOperations, localJobType.get_ID());
                            }
                        } catch (Exception ex) {
                            Log.e(TAG, "SyncJobTypes: error " + ex.getMessage());
                        }
                    }

                    try {
                        // All queued operations go in one commit; if it throws, affectedRows stays
                        // 0 and the error is only logged.
                        affectedRows = configDataAdapter.commitOperations(localOperations);
                    }
                    catch (Exception ex){
                        Log.e(TAG, "SyncJobTypes: Error while try to Bulk commit " + localOperations.size() + " items " +
                                "error " + ex.getMessage());
                    }
                }

                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_JOB_TYPES, null,3.0f);
                Log.i(TAG, "SyncJobTypes: done, " + affectedRows + " items synced.");

                // Reports this step as done for the device on the server; it runs only on the path
                // where a master list was received.
                syncWebServiceClient.updateMasterAccountLastSyncDateUTC(SYNC_STEP_JOB_TYPES);

            }

        }

        return affectedRows;
    }

    /**
     * Same flow as SyncJobTypes but with no active flag: locations are only added or updated here,
     * and local removals come only from SyncDeletedItems. Before any insert or update, a null or
     * empty HSK status becomes "Dirty" and a null or empty guest service status becomes "None", so
     * stored rows always carry both values.
     */
    private int SyncLocations() throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "SyncLocations: Start");
        int affectedRows = 0;
        if (!syncConfig.getSyncLocations()) {
            Log.i(TAG, "SyncLocations: skip, zero items synced.");
            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_LOCATIONS, null, 3.0f);
        } else {
            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_LOCATIONS, null,2.0f);
            ArrayList<Location> masterLocations = syncWebServiceClient.getMasterLocations();
            if (masterLocations == null) {
                Log.i(TAG, "SyncLocations: done, zero items synced.");
                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_LOCATIONS, null,3.0f);
            } else {
                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_LOCATIONS, null,1.0f);
            ArrayList<ContentProviderOperation> localOperations = new ArrayList<ContentProviderOperation>();
            float index = 0;

            Log.i(TAG, "SyncLocations: Checking first sync");
            if (isFirstSync(context)) {
                Log.d(TAG, "SyncLocations: first sync = true => reset existing locations and use bulk insert");

                Log.d(TAG, "SyncLocations: deleting all previous data ... ");
                configDataAdapter.appendLocationDeleteAllOperation(localOperations);

                int deleteAffectedRows = configDataAdapter.commitOperations(localOperations);

                Log.d(TAG, "SyncLocations: previous data deleted, affected rows=" + deleteAffectedRows);

                Log.d(TAG, "SyncLocations: adding master locations ... ");

                // Defaults are filled in on the fetched objects before the add operations are
                // built from them, so the inserted rows carry them.
                for (Location location : masterLocations) {
                    if (location.getHSKStatus() == null || location.getHSKStatus().isEmpty())
                    {
                        location.setHSKStatus("Dirty");
                    }

                    if (location.getGuestServiceStatus() == null || location.getGuestServiceStatus().isEmpty())
                    {
                        location.setGuestServiceStatus("None");
                    }
                }

                configDataAdapter.appendLocationAddOperations(localOperations, masterLocations);

                affectedRows = configDataAdapter.commitOperations(localOperations);

                Log.d(TAG, "SyncLocations: master locations added, affected rows= " + affectedRows);

            } else {
                Log.d(TAG, "SyncLocations: first sync = false");
                Log.d(TAG, "SyncLocations: loop over " + masterLocations.size() + " master locations and update local database");
                // Each master location is added, or updated in place when a local row with the
                // same location ID exists.
                for (Location location : masterLocations) {
                        // Applies the same blank-status defaults as the first-sync path before the
                        // location is queued.
                        for (Location loc : masterLocations) {
                            if(loc.getHSKStatus() == null || loc.getHSKStatus().isEmpty())
                                loc.setHSKStatus("Dirty");
                            if(loc.getGuestServiceStatus() == null || loc.getGuestServiceStatus().isEmpty()) {
                                loc.setGuestServiceStatus("None");
                            }
                        }

                    index++;
                    try {
                        Log.v(TAG, "SyncJobTypes: syncing item with id= " + location.getLocationID());
                        sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_LOCATIONS, null, 1.0f);

                        Location localLocation = configDataAdapter.reader.getLocationByLocationID(location.getLocationID());
                        if (localLocation == null) {
                            Log.v(TAG, "SyncLocations: Adding master location with id= " + location.getLocationID() + " to local array for addition");
                            configDataAdapter.appendLocationAddOperation(localOperations, location);

                        } else {
                            Log.v(TAG, "SyncLocations: updating existing location (location id= " + location.getLocationID() + ") with latest details from master database");
                            // The local _ID is copied over so the update replaces the matched row.
                            location.set_ID(localLocation.get_ID());
                            configDataAdapter.appendLocationUpdateOperation(localOperations, location);
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "SyncLocations: error " + ex.getMessage());
                    }
                }
                try {
                    // One commit for the whole batch; a failure is logged and leaves affectedRows
                    // at 0.
                    affectedRows = configDataAdapter.commitOperations(localOperations);
                }
                catch (Exception ex){
                    Log.e(TAG, "SyncLocations: Error while try to Bulk commit " + localOperations.size() + " items " +
                            "error " + ex.getMessage());
                }

            }

                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_LOCATIONS, null, 3.0f);
                Log.i(TAG, "SyncLocations: done, " + affectedRows + " items synced.");

                syncWebServiceClient.updateMasterAccountLastSyncDateUTC(SYNC_STEP_LOCATIONS);
                }
        }

        return affectedRows;
    }

    /**
     * Mirrors SyncLocations for guests: wipe and bulk insert on a first sync, otherwise add or
     * update by guest ID with no active check. Old guests are removed afterwards by the two
     * deleteOld methods that Sync calls right after this one.
     */
    private int SyncGuests() throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "SyncGuests: Started");
        int affectedRows = 0;
        if (!syncConfig.getSyncGuest()){
            Log.i(TAG, "SyncGuests: skip, zero items synced.");
            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_GUESTS, null,3.0f);
        }
        else {
            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_GUESTS, null,2.0f);
            ArrayList<Guest> masterGuests = syncWebServiceClient.getMasterGuests();

            if (masterGuests == null) {
                Log.i(TAG, "SyncGuests: done, zero items synced.");
                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_GUESTS, null,3.0f);
            } else {
                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_GUESTS, null,1.0f);
                ArrayList<ContentProviderOperation> localOperations = new ArrayList<ContentProviderOperation>();
                float index = 0;

                Log.i(TAG, "SyncGuests: Checking first sync");
                if (isFirstSync(context)) {
                    Log.d(TAG, "SyncGuests: first sync = true => reset existing guests and use bulk insert");

                    Log.d(TAG, "SyncGuests: deleting all previous data ... ");
                    guestFactory.appendGuestDeleteAllOperation(localOperations);

                    int deleteAffectedRows = guestFactory.commitOperations(localOperations);

                    Log.d(TAG, "SyncGuests: previous data deleted, affected rows=" + deleteAffectedRows);

                    Log.d(TAG, "SyncGuests: adding master guests ... ");
                    guestFactory.appendGuestAddOperations(localOperations, masterGuests);
                    affectedRows = guestFactory.commitOperations(localOperations);
                    Log.d(TAG, "SyncGuests: master guests added, affected rows= " + affectedRows);

                } else {
                    Log.d(TAG, "SyncGuests: first sync = false");
                    Log.d(TAG, "SyncGuests: loop over " + masterGuests.size() + " master guests and update local database");
                    for (Guest guest : masterGuests) {
                        index++;
                        try {
                            Log.v(TAG, "SyncGuests: syncing item with id= " + guest.getGuestID());
                            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_GUESTS, null,1.0f);

                            // Match by master guest ID; a hit gets its local _ID copied so the
                            // update targets that row.
                            Guest localguest = guestFactory.reader.getGuestByGuestID(guest.getGuestID());
                            if (localguest == null) {
                                Log.v(TAG, "SyncGuests: Adding master guest with id= " + guest.getGuestID() + " to local array for addition");
                                guestFactory.appendGuestAddOperation(localOperations,guest);
                            } else {
                                Log.v(TAG, "SyncGuests: updating existing Guest (Guest id= " + guest.getGuestID() + ") with latest details from master database");
                                guest.set_ID(localguest.get_ID());
                                guestFactory.appendGuestUpdateOperation(localOperations,guest);
                            }
                        } catch (Exception ex) {
                            Log.e(TAG, "SyncGuests: error " + ex.getMessage());
                        }
                    }
                    try {
                        // A failed commit is logged and reported as 0 rows.
                        affectedRows = guestFactory.commitOperations(localOperations);
                    }
                    catch (Exception ex){
                        Log.e(TAG, "SyncGuests: Error while try to Bulk commit " + localOperations.size() + " guests " +
                                "error " + ex.getMessage());
                    }
                }
                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_GUESTS, null,3.0f);
                Log.i(TAG, "SyncGuests: done, " + affectedRows + " items synced.");

                syncWebServiceClient.updateMasterAccountLastSyncDateUTC(SYNC_STEP_GUESTS);
            }
        }

        return affectedRows;

    }

    /**
     * Same add, update or delete-when-inactive rules as SyncJobTypes, using getisActive; the
     * first-sync path inserts the full list as returned, inactive agents included.
     */
    private int SyncAgents() throws QMSWebServiceException, InterruptedException {
        Log.i(TAG,"SyncAgents: Started");
        int affectedRows = 0;
        if (!syncConfig.getSyncAgents()){
            Log.i(TAG, "SyncAgents: skip, zero items synced.");
            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_AGENTS, null,3.0f);
        }
        else {
            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_AGENTS, null,2.0f);
            ArrayList<Agent> masterAgents = syncWebServiceClient.getMasterAgents();
            if (masterAgents == null) {
                Log.i(TAG, "SyncAgents: done, zero items synced.");
                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_AGENTS, null,3.0f);
            } else {
                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_AGENTS, null,1.0f);
                ArrayList<ContentProviderOperation> localOperations = new ArrayList<ContentProviderOperation>();
                float index = 0;

                Log.i(TAG, "SyncAgents: Checking first sync");
                if (isFirstSync(context)) {
                    Log.d(TAG, "SyncAgents: first sync = true => reset existing agents and use bulk insert");

                    Log.d(TAG, "SyncAgents: deleting all previous data ... ");
                    configDataAdapter.appendAgentDeleteAllOperation(localOperations);

                    int deleteAffectedRows = configDataAdapter.commitOperations(localOperations);

                    Log.d(TAG, "SyncAgents: previous data deleted, affected rows=" + deleteAffectedRows);

                    Log.d(TAG, "SyncAgents: adding master agents ... ");
                    configDataAdapter.appendAgentAddOperations(localOperations,masterAgents);
                    affectedRows = configDataAdapter.commitOperations(localOperations);

                    Log.d(TAG, "SyncAgents: master agents added, affected rows= " + affectedRows);

                } else {
                    Log.d(TAG, "SyncAgents: first sync = false");
                    Log.d(TAG, "SyncAgents: loop over " + masterAgents.size() + " master agents and update local database");
                    for (Agent agent : masterAgents) {
                        index++;
                        try {
                            Log.v(TAG, "SyncAgents: syncing item with id= " + agent.getAgentID());
                            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_AGENTS, null, 1.0f);

                            Agent localAgent = configDataAdapter.reader.getAgentByAgentID(agent.getAgentID());
                            // Missing and inactive agents fall through all three tests and are not
                            // stored.
                            if (localAgent == null && agent.getisActive()) {
                                Log.v(TAG, "SyncAgents: Adding master agent with id= " + agent.getAgentID() + " to local array for addition");
                                configDataAdapter.appendAgentAddOperation(localOperations,agent);
                            } else if (localAgent != null && agent.getisActive()) {
                                Log.v(TAG, "SyncAgents: updating existing agent (agent id= " + agent.getAgentID() + ") with latest details from master database");
                                agent.set_ID(localAgent.get_ID());
                                configDataAdapter.appendAgentUpdateOperation(localOperations,agent);
                            } else if (localAgent != null && !agent.getisActive()) {
                                Log.v(TAG, "SyncAgents: deleting agent with id= " + agent.getAgentID());
                                configDataAdapter.appendAgentDeleteOperation(localOperations,localAgent.get_ID());
                            }
                        } catch (Exception ex) {
                            Log.e(TAG, "SyncAgents: error " + ex.getMessage());
                        }
                    }
                    try {
                        affectedRows = configDataAdapter.commitOperations(localOperations);
                    }
                    catch (Exception ex){
                        Log.e(TAG, "SyncAgents: Error while try to Bulk commit " + localOperations.size() + " items " +
                                "error " + ex.getMessage());
                    }
                }
                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_AGENTS, null,3.0f);
                Log.i(TAG, "SyncAgents: done, " + affectedRows + " items synced.");

                syncWebServiceClient.updateMasterAccountLastSyncDateUTC(SYNC_STEP_AGENTS);

            }
        }

        return affectedRows;

    }

    /**
     * Add-or-update reconciliation keyed by reason ID, with the wipe-and-insert path on a first
     * sync; reasons are never deleted here, since removals come from SyncDeletedItems.
     */
    private int SyncCancellationReasons() throws QMSWebServiceException, InterruptedException {
        Log.i(TAG,"SyncCancellationReasons, Started");
        int affectedRows = 0;
        if (!syncConfig.getSyncCancellationReasons()){
            Log.i(TAG, "SyncCancellationReasons: skip, zero items synced.");
            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_CANCELLATION_REASONS, null, 3.0f);
        }
        else {
            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_CANCELLATION_REASONS, null,2.0f);
            ArrayList<JobStateChangeReason> masterReasons = syncWebServiceClient.getMasterJobStateChangeReasons();
            if (masterReasons == null) {
                Log.i(TAG, "SyncCancellationReasons: done, zero items synced.");
                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_CANCELLATION_REASONS, null,3.0f);
            } else {
                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_CANCELLATION_REASONS, null,1.0f);
                ArrayList<ContentProviderOperation> localOperations = new ArrayList<ContentProviderOperation>();
                float index = 0;

                Log.i(TAG, "SyncCancellationReasons: Checking first sync");
                if (isFirstSync(context)) {
                    Log.d(TAG, "SyncCancellationReasons: first sync = true => reset existing reasons and use bulk insert");

                    Log.d(TAG, "SyncCancellationReasons: deleting all previous data ... ");
                    configDataAdapter.appendCancellationReasonDeleteAllOperation(localOperations);

                    int deleteAffectedRows = configDataAdapter.commitOperations(localOperations);

                    Log.d(TAG, "SyncCancellationReasons: previous data deleted, affected rows=" + deleteAffectedRows);

                    Log.d(TAG, "SyncCancellationReasons: adding master reasons ... ");

                    configDataAdapter.appendCancellationReasonAddOperations(localOperations,masterReasons);
                    affectedRows = configDataAdapter.commitOperations(localOperations);

                    Log.d(TAG, "SyncCancellationReasons: master reasons added, affected rows= " + affectedRows);

                } else {
                    Log.d(TAG, "SyncCancellationReasons: first sync = false");
                    Log.d(TAG, "SyncCancellationReasons: loop over " + masterReasons.size() + " master reasons and update local database");
                    for (JobStateChangeReason reason : masterReasons) {
                        index++;
                        try {
                            Log.v(TAG, "SyncCancellationReasons: syncing item with id= " + reason.getReasonID());

                            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_CANCELLATION_REASONS, null, 1.0f);

                            //fix missing or wrong job state code.
                            reason.setJobStateCode("x");

                            // Match by master reason ID; a hit gets its local _ID so the update
                            // replaces that row.
                            JobStateChangeReason localReason = configDataAdapter.reader.getCancellationReasonByReasonID(reason.getReasonID());
                            if (localReason == null) {
                                Log.v(TAG, "SyncCancellationReasons: Adding master reason with id= " + reason.getReasonID() + " to local array for addition");
                                configDataAdapter.appendCancellationReasonAddOperation(localOperations,reason);
                            } else {
                                Log.v(TAG, "SyncCancellationReasons: updating existing reason (reason id= " + reason.getReasonID() + ") with latest details from master database");
                                reason.set_ID(localReason.get_ID());
                                configDataAdapter.appendCancellationReasonUpdateOperation(localOperations,reason);
                            }
                        } catch (Exception ex) {
                            Log.e(TAG, "SyncCancellationReasons: error " + ex.getMessage());
                        }
                    }
                    try {
                        affectedRows = configDataAdapter.commitOperations(localOperations);
                    }
                    catch (Exception ex){
                        Log.e(TAG, "SyncCancellationReasons: Error while try to Bulk commit " + localOperations.size() + " items " +
                                "error " + ex.getMessage());
                    }
                }

                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_CANCELLATION_REASONS, null, 3.0f);
                Log.i(TAG, "SyncCancellationReasons: done, " + affectedRows + " items synced.");

                syncWebServiceClient.updateMasterAccountLastSyncDateUTC(SYNC_STEP_CANCELLATION_REASONS);
            }
        }

        return affectedRows;
    }

    /**
     * Applies the server's list of deleted records: each item's table name chooses the adapter and
     * the delete keyed by master ID, and the operations are gathered into one list per adapter.
     * Unknown table names are logged and skipped; a null table name makes the switch throw, which
     * the per-item catch logs.
     */
    private int SyncDeletedItems() throws QMSWebServiceException, InterruptedException {
        Log.i(TAG,"SyncDeletedItems: Start");
        int affectedRows = 0;
        if (!syncConfig.getSyncDeletedItems()){
            Log.i(TAG, "SyncDeletedItems: skip, zero items synced.");
            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_DELETE_ITEMS, null,3.0f);
        }
        else {
            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_DELETE_ITEMS, null,2.0f);
            ArrayList<DeletedItem> masterDeletedItems = syncWebServiceClient.getMasterDeletedItems();
            if (masterDeletedItems == null) {
                Log.i(TAG, "SyncDeletedItems: done, zero items synced.");
                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_DELETE_ITEMS, null,3.0f);
            } else {
                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_DELETE_ITEMS, null,1.0f);
                Log.d(TAG, "SyncDeletedItems: loop over " + masterDeletedItems.size() + " master deleted items and remove them from local database");

                // Separate lists because each adapter commits only what it queued; job notes and
                // job documents both go through jobFactory but are kept in two lists and committed
                // one after the other.
                ArrayList<ContentProviderOperation> configOperations = new ArrayList<ContentProviderOperation>(),
                                   guestOperations = new ArrayList<ContentProviderOperation>(),
                                   notificationOperations = new ArrayList<ContentProviderOperation>(),
                                   jobOperations = new ArrayList<ContentProviderOperation>(),
                                   jobDocumentOperations =new ArrayList<ContentProviderOperation>(),
                                   taskSheetTask = new ArrayList<ContentProviderOperation>();


                float index = 0;

                for (DeletedItem deletedItem : masterDeletedItems) {
                    index++;
                    try {
                        sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_DELETE_ITEMS, null,1.0f);

                        switch (deletedItem.getTableName()) {
                            case "AppNotification":
                                Log.v(TAG, "SyncDeletedItems: deleting notification (with notification id=" + deletedItem.getitemID() + ") from local database");
                                notificationDataAdapter.appendNotificationDeleteOperationByAppNotificationID(notificationOperations,deletedItem.getitemID());
                                break;

                            // Areas, rooms and outlets all map to the local location table, so
                            // they share one delete by location ID.
                            case "Areas":
                            case "Rooms":
                            case "Outlets":
                                Log.v(TAG, "SyncDeletedItems: deleting location (with location id=" + deletedItem.getitemID() + ") from local database");
                                configDataAdapter.appendLocationDeleteOperationByLocationID(configOperations,deletedItem.getitemID());
                                
                                break;

                            case "Guests":
                                Log.v(TAG, "SyncDeletedItems: deleting guest (with guest id=" + deletedItem.getitemID() + ") from local database");
                                guestFactory.appendGuestDeleteOperationByGuestID(guestOperations,deletedItem.getitemID());
                                
                                break;

                            case "CancellationReasons":
                                Log.v(TAG, "SyncDeletedItems: deleting cancellation reason (with reason id=" + deletedItem.getitemID() + ") from local database");
                                configDataAdapter.appendCancellationReasonDeleteOperationByReasonID(configOperations,deletedItem.getitemID());
                                
                                break;

                            // Employees remove local agents and Requests remove local job types,
                            // each by the master ID.
                            case "Employees":
                                Log.v(TAG, "SyncDeletedItems: deleting agent (with agent id=" + deletedItem.getitemID() + ") from local database");
                                configDataAdapter.appendAgentDeleteOperationByAgentID(configOperations,deletedItem.getitemID());
                                
                                break;

                            case "Requests":
                                Log.v(TAG, "SyncDeletedItems: deleting job type (with job type id=" + deletedItem.getitemID() + ") from local database");
                                configDataAdapter.appendJobTypeDeleteOperationByJobTypeID(configOperations,deletedItem.getitemID());
                                
                                break;

                            case "WorkOrdersDocuments":
                                Log.v(TAG, "SyncDeletedItems: deleting job document (with id=" + deletedItem.getitemID() + ") from local database");
                                jobFactory.appendJobDocumentDeleteOperationByDocumentID(jobDocumentOperations,deletedItem.getitemID());
                                break;
                            // WorkOrdersLog items remove local job notes by note ID.
                            case "WorkOrdersLog":
                                Log.v(TAG, "SyncDeletedItems: deleting job log (with log id=" + deletedItem.getitemID() + ") from local database");
                                jobFactory.appendJobNoteDeleteOperationByNoteID(jobOperations,deletedItem.getitemID());
                                
                                break;
                            // Sheets, sheet types and tasks all go into one list committed through
                            // the task sheet adapter.
                            case "TaskSheets":
                                Log.v(TAG, "SyncDeletedItems: deleting Sheet (with id=" + deletedItem.getitemID() + ") from local database");
                                taskSheetDataAdapter.appendTaskSheetDeleteOperationByTaskSheetID(taskSheetTask,deletedItem.getitemID());
                                break;
                            case "TaskSheetTypes":
                                Log.v(TAG, "SyncDeletedItems: deleting Type (with id=" + deletedItem.getitemID() + ") from local database");
                                taskSheetDataAdapter.appendTaskSheetTypeDeleteOperationByTaskSheetTypeID(taskSheetTask,deletedItem.getitemID());
                                break;
                            case "TaskSheetTasks":
                                Log.v(TAG, "SyncDeletedItems: deleting Task (with id=" + deletedItem.getitemID() + ") from local database");
                                taskSheetDataAdapter.appendTaskSheetTaskDeleteOperationByTaskID(taskSheetTask,deletedItem.getitemID());
                                break;
                            case "MinibarItems":
                                Log.v(TAG, "SyncDeletedItems: deleting minibarItem (with id=" + deletedItem.getitemID() + ") from local database");
                                configDataAdapter.appendMinibarItemDeleteOperationByItemID(configOperations,deletedItem.getitemID());

                                break;
                        default:
                                Log.v(TAG, "SyncDeletedItems: delete item skipped, table not recognized");
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "SyncDeletedItems: error " + ex.getMessage());
                    }
                }
                //commit the collected operations adapter by adapter
                try {
                    // The commits run in a fixed order inside one try: if one throws, the later
                    // ones are not attempted and affectedRows keeps the sum reached so far. For
                    // example, if the config commit returns 4 and the guest commit throws, the
                    // method returns 4 and the notification, job and task sheet deletes are not
                    // committed in this run.
                    affectedRows = configDataAdapter.commitOperations(configOperations);
                    affectedRows += guestFactory.commitOperations(guestOperations);
                    affectedRows += notificationDataAdapter.commitOperations(notificationOperations);
                    affectedRows += jobFactory.commitOperations(jobOperations);
                    affectedRows += jobFactory.commitOperations(jobDocumentOperations);
                    affectedRows += taskSheetDataAdapter.commitOperations(taskSheetTask);

                }
                catch (Exception ex){
                    Log.e(TAG, "SyncDeletedItems: Error while try to Bulk commit operations, " +
                             "error: " + ex.getMessage());
                }

                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_DELETE_ITEMS, null,3.0f);
                Log.i(TAG, "SyncDeletedItems: done, " + affectedRows + " items synced.");

                syncWebServiceClient.updateMasterAccountLastSyncDateUTC(SYNC_STEP_DELETE_ITEMS);

            }
        }

        return affectedRows;
    }

    /**
     * Stores and shows the job notifications the server still lists as pending; other categories
     * and statuses are not stored. Each handled notification adds 2 to the count, one for the
     * local insert and one for the system notification, so three pending job notifications return
     * 6. No progress broadcasts come from here; Sync broadcasts NOTIFICATIONS_CHANGED after this
     * call whatever the count.
     */
    private int SyncNotifications() throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "SyncNotifications: Start");
        int affectedRows = 0;
        JobNotification jobNotification;
        if (!syncConfig.getSyncNotifications()){
            Log.i(TAG, "SyncNotifications: skip, zero items synced.");
        }
        else {
            ArrayList<AppNotification> masterNotifications = syncWebServiceClient.getMasterNotifications();
            if (masterNotifications == null) {
                Log.d(TAG, "SyncNotifications: done, zero items synced.");
            } else {
                Log.d(TAG, "SyncNotifications: loop over " + masterNotifications.size() + " notifications, save then send app notifications");

                for (AppNotification notification : masterNotifications) {

                    // Category and server status compare case-insensitively; a null in either
                    // throws out of this method, as there is no per-item catch, and Sync then
                    // reports the run as failed.
                    if (notification.getCategory().equalsIgnoreCase("Job") && notification.getServerStatus().equalsIgnoreCase("pending")) {
                        Log.v(TAG, "SyncNotifications: adding new job notification (notification id=" + notification.getNotificationID() + ", job id=" + notification.getreferanceID() + ")");
                        // The stored copy is normalised to status NEW and the upper-case category
                        // JOB before it is inserted.
                        notification.setStatus("NEW");
                        notification.setCategory("JOB");
                        jobNotification = new JobNotification(context);
                        long appNotificationID = notificationDataAdapter.addNotification(notification);
                        affectedRows++;

                        // The notification is linked to the local job only when that job exists
                        // and has a job ID; otherwise 0 is passed for both IDs.
                        Job job = jobFactory.reader.getJobByJobID(notification.getreferanceID());
                        if (job != null)
                        {
                            if (job.getJobID() != null){
                                Log.v(TAG, "SyncNotifications: local job found, sending app notification (notification id=" + notification.getNotificationID() + ", job id=" + notification.getreferanceID() + ")");
                                jobNotification.sendJobNotification(notification.getNotificationType(), appNotificationID, job.get_ID(), job.getJobID(), notification.getText());
                                affectedRows++;
                            }
                            else{
                                Log.v(TAG, "SyncNotifications: local job found without _id, sending app notification (notification id=" + notification.getNotificationID() + ", job id=" + notification.getreferanceID() + ")");
                                jobNotification.sendJobNotification(notification.getNotificationType(), appNotificationID, 0L, 0L, notification.getText());
                                affectedRows++;

                            }
                        }
                        else{
                            Log.v(TAG, "SyncNotifications: local job not found, sending app notification (notification id=" + notification.getNotificationID() + ", job id=" + notification.getreferanceID() + ")");
                            jobNotification.sendJobNotification(notification.getNotificationType(), appNotificationID, 0L, 0L, notification.getText());
                            affectedRows++;
                        }

                        //change master notification server status to delivered so we don't synced again
                        syncWebServiceClient.changeMasterNotificationStatusToDelivered(notification.getNotificationID());

                    } else if (notification.getCategory().equalsIgnoreCase("Guest")) {
                    }
                }
                Log.i(TAG, "SyncNotifications: done,"  + affectedRows + " items synced.");

                syncWebServiceClient.updateMasterAccountLastSyncDateUTC(SYNC_STEP_JOB_NOTIFICATIONS);
            }
        }

        return affectedRows;
    }

    /**
     * Pulls master jobs before pushing local changes, and sends JOBS_CHANGED only when either side
     * changed at least one row; the returned total is the sum of both counts.
     */
    private int SyncJobs() throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "SyncJobs: started");
        sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_JOBS, null,2.0f);
        int masterSyncCount = SyncMasterJobs();
        int localSyncCount = SyncLocalJobs();
        if (masterSyncCount > 0 || localSyncCount > 0){
            sendSyncBroadcast(SYNC_INTENT_JOBS_CHANGED);
        }

        sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_JOBS, null,3.0f);
        Log.i(TAG, "SyncJobs: done, " + masterSyncCount + " master items synced, and " + localSyncCount + " local items synced.");
        return masterSyncCount + localSyncCount;
    }


    /**
     * Brings master jobs into the local table. On a first sync the table is wiped and the list
     * inserted as returned. Otherwise inactive master jobs are deleted locally by job ID, new
     * active ones are added, and existing ones are overwritten directly when the local row is
     * synced or, when it holds offline edits, settled by comparing timestamps as below.
     */
    private int SyncMasterJobs() throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "SyncMasterJobs: started");
        int affectedRows = 0;
        if (!syncConfig.getSyncJobs()){
            Log.i(TAG, "SyncJobs: skip, zero items synced.");
            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_JOBS, "",3.0f);
        }
        else {
            // No progress 2 is sent here because SyncJobs has already sent it for this step.
            ArrayList<Job> masterJobs = syncWebServiceClient.getMasterJobs();
            if (masterJobs == null) {
                Log.d(TAG, "SyncMasterJobs: done, zero items synced.");
                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_JOBS, "",3.0f);
            }
            else {
                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_JOBS, null,1.0f);
                ArrayList<ContentProviderOperation> localOperations = new ArrayList<ContentProviderOperation>();

                if (isFirstSync(context)) {
                    Log.d(TAG, "SyncMasterJobs: first sync detected");

                    // Delete previous Data
                    jobFactory.appendJobDeleteAllOperation(localOperations);
                    // The wipe is committed on its own before the add operations join the same
                    // list.
                    int deleteAffectedRows = jobFactory.commitOperations(localOperations);
                    Log.d(TAG, "SyncMasterJobs: previous data deleted, affected rows= " + deleteAffectedRows);

                    // Add the new data
                    jobFactory.appendJobAddOperations(localOperations, masterJobs);
                    affectedRows = jobFactory.commitOperations(localOperations);
                    Log.d(TAG, "SyncMasterJobs: master jobs added, affected rows= " + affectedRows);

                    sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_JOBS, null,1.0f);
                    Log.d(TAG, "SyncMasterJobs: returning");

                } else {
                    Log.d(TAG, "SyncMasterJobs: first sync = false");
                    float index = 0;
                    for (Job job : masterJobs) {
                        index++;
                        try {
                            Log.v(TAG, "SyncMasterJobs: syncing item with id= " + job.getJobID());
                            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_JOBS, null,1.0f);
                            // index is a float, so index / size keeps the fraction; with 3 of 4
                            // jobs done the log shows 75.0.
                            Log.v(TAG, "SyncMasterJobs: item id : " + job.getJobID() +
                                    " completion %" + index / masterJobs.size() *100);
                            if (job.isActive()) {
                                //Get Master Job from Local DB to decide (    add or update   )
                                Log.v(TAG, "SyncMasterJobs: Get Master Job from Local DB to decide (    add or update   )");
                                Job localJob = jobFactory.reader.getJobByJobID(job.getJobID());
                                // No local copy: the active master job is queued as a new row.
                                if (localJob == null ) {
                                    // add Request
                                    Log.v(TAG, "SyncMasterJobs: add to local");
                                    jobFactory.appendJobAddOperation(localOperations, job);
                                }
                                else{
                                    Log.v("SyncMasterJobs","update local copy");
                                    // A synced local row has no pending edits, so the master copy
                                    // simply overwrites it.
                                    if (localJob.isSynced()) {
                                        Log.v(TAG, "SyncMasterJobs: local isSync=true, no changes from mobile side : take master side changes ");
                                        job.set_ID(localJob.get_ID());
                                        jobFactory.appendJobUpdateOperation(localOperations, job);
                                    }
                                    else  { // have conflict     take the latest  changes
                                        Log.v(TAG, "SyncMasterJobs: local isSync=true, there are changes from mobile side and master Side ");
                                        // A side counts as having changed the state only if its
                                        // state-change date exists and is after
                                        // localJob.getMasterVersionUTC(). Example with a master
                                        // version of 10:00: a local state change at 10:05 counts
                                        // as a mobile change, while a null server date counts as
                                        // no server change.
                                        boolean NOStatusChangesOnMobile =  (Objects.equals(localJob.getLastModifiedJobSateDateUTC(), null))? true:!localJob.getLastModifiedJobSateDateUTC().after(localJob.getMasterVersionUTC());
                                        boolean NOStatusChangesOnServer =  (Objects.equals(job.getLastModifiedJobSateDateUTC(), null) )? true:!job.getLastModifiedJobSateDateUTC().after(localJob.getMasterVersionUTC());
                                        //NO change on the stateCode on both Master & Local
                                        if (NOStatusChangesOnMobile && NOStatusChangesOnServer){ //NO change on the stateCode, isSync=false so we have to check for offline changes like jobDescription
                                            Log.v(TAG, "SyncMasterJobs: no changes on state code on Both ; Master and Local ");
                                            // With no state change on either side the newer
                                            // version wins: if the master version is before the
                                            // local version, the local description is pushed and
                                            // the server's returned job is stored; otherwise the
                                            // master copy overwrites the row.
                                            if(job.getMasterVersionUTC().before(localJob.getLocalVersionUTC())){
                                                Log.v(TAG, "SyncMasterJobs: changes on Local side become after Changes on master side ;  (  Local WIN  ) ");
                                                job = syncWebServiceClient.updateMasterJobDescription(localJob.getJobID(), localJob.getJobDescription());
                                                job.set_ID(localJob.get_ID());
                                                jobFactory.appendJobUpdateOperation(localOperations, job);
                                            }
                                            else {
                                                Log.v(TAG, "SyncMasterJobs: changes on master side become after Changes on Local side ;  (  Master WIN  ) ");
                                                job.set_ID(localJob.get_ID());
                                                jobFactory.appendJobUpdateOperation(localOperations, job);
                                            }
                                        }
                                        else {//There are changes for one or BOTH parties on the stateCode
                                            // When a state did change, the server wins if the
                                            // local row has no state-change date or its date is
                                            // before the server's. Example: local 10:05 and server
                                            // 10:03 give false, so the local description and state
                                            // are pushed to the server.
                                            boolean ChangesOnServerWin = Objects.equals(localJob.getLastModifiedJobSateDateUTC(),null) || localJob.getLastModifiedJobSateDateUTC().before(job.getLastModifiedJobSateDateUTC()) ;
                                            if (ChangesOnServerWin) {
                                                Log.v(TAG, "SyncMasterJobs: one or both changed the stateCode and master object is the latest (  Master WIN  ) ");
                                                job.set_ID(localJob.get_ID());
                                                jobFactory.appendJobUpdateOperation(localOperations,job);
                                            }
                                            else { //Changes on LocalStatus are the latest (Local WIN, push the local changes to the master)
                                                Log.v(TAG, "SyncMasterJobs: one or both changed the stateCode and Local object is the latest (  Local WIN  )");

                                                //update the jobDescription field on the master
                                                syncWebServiceClient.updateMasterJobDescription(localJob.getJobID(), localJob.getJobDescription());

                                                //update the stateCode on the master
                                                Job masterJob = updateMasterJobState(localJob);

                                                // updateMasterJobState returns null for a state code
                                                // other than A, F, X or P; this call then throws,
                                                // the per-item catch logs it, and the job is left
                                                // out of the batch.
                                                masterJob.set_ID(localJob.get_ID());
                                                //update locally with what came from Master
                                                jobFactory.appendJobUpdateOperation(localOperations, masterJob) ;

                                            }
                                        }
                                    }
                                }
                            }
                            else{
                                Log.v(TAG, "SyncMasterJobs: deleting inactive job (job id=" + job.getJobID() + ")");
                                // Inactive master jobs are removed locally even when the local row
                                // still has offline edits.
                                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_JOBS, "Finished jobs",1.0f);
                                jobFactory.appendJobDeleteOperationByJobID(localOperations,job.getJobID());
                                Log.v(TAG,"SyncMasterJobs: inactive job deleted");
                            }
                        }
                        catch (Exception ex){
                            Log.e(TAG, "SyncMasterJobs: error " + ex.getMessage());
                        }

                    }


                    // The commit is skipped for an empty batch, leaving affectedRows at 0.
                    if (localOperations.size() > 0){
                        Log.d(TAG, "SyncMasterJobs: Try to bulk commit " + localOperations.size() + " jobs");
                        Log.d(TAG, "commitOperations/SyncMasterJobs: Try to bulk commit " + localOperations.size() + " jobs");
                        try {
                            affectedRows = jobFactory.commitOperations(localOperations);
                            Log.d(TAG, "SyncMasterJobs: " + affectedRows + " items committed successfully");
                            Log.d(TAG, "commitOperations/SyncMasterJobs: " + affectedRows + " items committed successfully");
                        }
                        catch (Exception ex){
                            Log.e(TAG, "SyncMasterJobs: Error while try to Bulk commit " + localOperations.size() + " jobs " +
                                    "error " + ex.getMessage());
                        }
                    }
                }

                // Runs whenever a master list was received, on both the first-sync and the
                // matching path.
                syncWebServiceClient.updateMasterAccountLastSyncDateUTC(SYNC_STEP_JOBS);

            }
        }

        return affectedRows;
    }

    /**
     * Pushes the rows the reader reports as having offline changes. A job with no master ID is
     * created on the server and its local row replaced by the returned copy, or deleted if
     * creation fails. For a known job, a state change newer than the master version is pushed
     * through updateMasterJobState; finished or cancelled jobs without one are only marked synced;
     * anything else pushes the description. Failures are logged per job and the cursor is always
     * closed.
     */
    private int SyncLocalJobs() {
        Log.i(TAG, "SyncLocalJobs: started");
        int affectedRows = 0;
        Cursor cursor = null;
        ArrayList<ContentProviderOperation> localOperations = new ArrayList<ContentProviderOperation>();

        try {
            Log.d(TAG, "SyncLocalJobs: retrieving jobs with offline changes from local database");
            cursor = jobFactory.reader.getJobsWithOfflineChanges(null);

            if (cursor != null) {
                Log.d(TAG, "SyncLocalJobs: looping over " + cursor.getCount() + " jobs with offline changes from local database");
            }

            // Job.read gives the next row and null ends the loop; the next read sits after the
            // per-job try, so a failing job still moves the cursor on.
            Job localJob = Job.read(cursor);
            while (localJob != null) {
                try {
                    // A job ID of null or 0 marks a job created on the device that the server has
                    // not received yet.
                    if (localJob.getJobID() == null || Objects.equals(localJob.getJobID().toString(), "0")) {
                        // Add Job
                        Log.v(TAG, "SyncLocalJobs: new job detected .. try to add it");
                        Job masterjob  = syncWebServiceClient.addMasterJob(localJob.getJobTypeID(), localJob.getLocationID(), localJob.getJobDescription());
                        if (masterjob != null)
                        {
                            Log.v(TAG, "SyncLocalJobs: new job added to master database successfully");
                            Log.v(TAG, "SyncLocalJobs: updating local job with latest details from the returned master copy");
                            // The returned master copy keeps the local _ID, so the update rewrites
                            // the same row with the server's job ID and details.
                            masterjob.set_ID(localJob.get_ID());
                            jobFactory.appendJobUpdateOperation(localOperations,masterjob);
                            Log.v(TAG, "SyncLocalJobs: local copy updated successfully with latest details from master copy");

                        }
                        else //add failed
                        {
                            Log.v(TAG, "SyncLocalJobs: failed to add the new job to master database!");
                            Log.v(TAG, "SyncLocalJobs: deleting the failed local copy...");
                            // A job the server did not create is dropped locally.
                            jobFactory.appendJobDeleteOperation(localOperations, localJob.get_ID()) ;
                            Log.v(TAG, "SyncLocalJobs: local copy deleted successfully");

                        }
                    } else {
                        // Same mobile-change test as in SyncMasterJobs: the state-change date must
                        // exist and be after the master version.
                        if (localJob.getLastModifiedJobSateDateUTC() != null && localJob.getLastModifiedJobSateDateUTC().after(localJob.getMasterVersionUTC())) {
                            // have offline change on Job State
                            Log.v(TAG, "SyncLocalJobs: changing Job State Code in master database");
                            // A null result leaves the local row as it is, still carrying its
                            // offline change.
                            Job masterjob = updateMasterJobState(localJob);

                            if (masterjob != null)
                            {
                                Log.v(TAG, "SyncLocalJobs: job status in master database updated successfully");
                                Log.v(TAG, "SyncLocalJobs: updating local job with latest details from the returned master copy");
                                masterjob.set_ID(localJob.get_ID());
                                jobFactory.appendJobUpdateOperation(localOperations,masterjob);
                                Log.v(TAG, "SyncLocalJobs: local copy updated successfully with latest details from master copy");
                            }
                            else //update failed
                            {
                                Log.v(TAG, "SyncLocalJobs: failed to update job status to master database!");

                            }
                        } else if (localJob.getJobStateCode().equals("F") || localJob.getJobStateCode().equals("X"))
                        {
                            Log.v(TAG, "SyncLocalJobs: no changes detected! mark the job on local database as synced");
                            // Marked synced straight away rather than through the batch, so this
                            // takes effect even if the later commit fails.
                            jobFactory.markJobAsSynced(localJob.get_ID());
                            affectedRows++;
                        }
                        else
                        {
                            Log.v(TAG, "SyncLocalJobs: updating job description in master database");
                            // The default case pushes only the description; the server's returned
                            // copy replaces the local row when one comes back.
                            Job job = syncWebServiceClient.updateMasterJobDescription(localJob.getJobID(), localJob.getJobDescription());

                            if (job != null)
                            {
                                Log.v(TAG, "SyncLocalJobs: job description in master database updated successfully");
                                Log.v(TAG, "SyncLocalJobs: updating local job with latest details from the returned master copy");
                                job.set_ID(localJob.get_ID());
                                jobFactory.appendJobUpdateOperation(localOperations,job);
                                Log.v(TAG, "SyncLocalJobs: local copy updated successfully with latest details from master copy");

                            }
                            else //update failed
                            {
                                Log.v(TAG, "SyncLocalJobs: failed to update job description to master database!");
                            }
                        }
                    }
                }
                catch (Exception ex) {
                    Log.e(TAG, "SyncLocalJobs: error1 " + ex.getMessage());
                }
                localJob = Job.read(cursor);
            }
        }
        catch (Exception ex){
            Log.e(TAG, "SyncLocalJobs: error2 " + ex.getMessage());
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (localOperations.size() > 0){
            Log.d(TAG, "SyncLocalJobs: Try to bulk commit " + localOperations.size() + " jobs");
            Log.d(TAG, "commitOperations/SyncLocalJobs: Try to bulk commit " + localOperations.size() + " jobs");
            try {
                // One commit for all the queued updates and deletes; a failure is logged only.
                affectedRows = jobFactory.commitOperations(localOperations);
                Log.d(TAG, "SyncLocalJobs: " + affectedRows + " items committed successfully");
                Log.d(TAG, "commitOperations/SyncLocalJobs: " + affectedRows + " items committed successfully");
            }
            catch (Exception ex){
                Log.e(TAG, "SyncLocalJobs: Error while try to Bulk commit " + localOperations.size() + " jobs " +
                        "; error " + ex.getMessage());
            }
        }

        Log.i(TAG,"SyncLocalJobs: done, " + affectedRows  + " items synced.");
        return affectedRows;
    }

    /**
     * Pushes local notes before pulling master notes and passes the push count on, so the master
     * pull still runs after an upload even when the note and job flags are both off. JOBS_CHANGED
     * goes out if either side changed rows.
     */
    private int SyncJobNotes() throws QMSWebServiceException, InterruptedException {
        Log.i(TAG,"SyncJobNotes: started");
        sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_JOB_NOTES, null,2.0f);
        int localSyncCount = syncLocalJobNotes();
        int masterSyncCount = syncMasterJobNotes(localSyncCount);
        if (localSyncCount > 0 || masterSyncCount > 0){
            sendSyncBroadcast(SYNC_INTENT_JOBS_CHANGED);
        }
        sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_JOB_NOTES, null,3.0f);
        Log.i(TAG, "SyncJobNotes: done, " + masterSyncCount + " master items synced, and " + localSyncCount + " local items synced.");

        return localSyncCount + masterSyncCount;

    }

    private int syncMasterJobNotes(int localSyncCount) throws QMSWebServiceException, InterruptedException {
        Log.i(TAG,"syncMasterJobNotes: started");
        int affectedRows = 0;
        // Skipped only when note sync, job sync and the local push count are all off or zero; for
        // example a run that uploaded 2 notes still fetches with both flags false.
        if (!syncConfig.getSyncJobNotes() && !syncConfig.getSyncJobs() && localSyncCount ==0){
            Log.i(TAG, "SyncJobNotes: skip, zero items synced.");
            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_JOB_NOTES, "",3.0f);
        }
        else {
            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_JOB_NOTES, null,2.0f);
            ArrayList<JobNote> masterJobNotes = syncWebServiceClient.getMasterJobNotes();

            if (masterJobNotes == null) {
                Log.d(TAG, "syncMasterJobNotes: done, zero items synced.");
                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_JOB_NOTES, "",3.0f);
            } else {
                ArrayList<ContentProviderOperation> localOperations = new ArrayList<ContentProviderOperation>();

                Log.i(TAG, "syncMasterJobNotes: Checking first sync");
                // On a first sync the notes table is wiped and the master list inserted as
                // returned, with no check for a matching local job.
                if (isFirstSync(context)) {
                    Log.d(TAG, "syncMasterJobNotes: first sync = true => reset existing job notes and use bulk insert");

                    Log.d(TAG, "syncMasterJobNotes: deleting all previous data ... ");
                    jobFactory.appendJobNoteDeleteAllOperation(localOperations);

                    int deleteAffectedRows = jobFactory.commitOperations(localOperations);

                    Log.d(TAG, "syncMasterJobNotes: previous data deleted, affected rows=" + deleteAffectedRows);

                    Log.d(TAG, "syncMasterJobNotes: adding master job notes ... ");

                    jobFactory.appendJobNoteAddOperations(localOperations, masterJobNotes);

                    affectedRows = jobFactory.commitOperations(localOperations);

                    Log.d(TAG, "syncMasterJobNotes: master job notes added, affected rows= " + affectedRows);

                } else {
                    Log.d(TAG, "syncMasterJobNotes: first sync = false");
                    Log.d(TAG, "syncMasterJobNotes: loop over " + masterJobNotes.size() + " master job notes and update local database");
                    for (JobNote jobNote : masterJobNotes) {
                        Log.v(TAG, "syncMasterJobNotes: syncing item with note id= " + jobNote.getNoteID() + ", and job id=" + jobNote.getJobID());

                        //first we get the local job based on the job id of the job note.
                        Job localJob = jobFactory.reader.getJobByJobID(jobNote.getJobID());
                        // Outside a first sync each master note is tied to the local job with the
                        // same job ID through that job's local _ID, so jobs must be synced before
                        // notes.
                        if (localJob != null) {

                            Log.v(TAG, "syncMasterJobNotes: Adding master job note with note id= " + jobNote.getNoteID() + ", and job id=" + jobNote.getJobID() + " to local array for addition");
                                //add locally to job with local _ID
                                jobNote.setJob_ID(localJob.get_ID());
                                // Every matched note is queued as an add; there is no lookup of an
                                // existing local note on this path.
                                jobFactory.appendJobNoteAddOperation(localOperations, jobNote);

                        }
                        //notes without a local job are skipped

                    }
                    try {
                        affectedRows = jobFactory.commitOperations(localOperations);
                    }
                    catch (Exception ex){
                        Log.e(TAG, "syncMasterJobNotes: Error while try to Bulk commit " + localOperations.size() + " items " +
                                "error " + ex.getMessage());
                    }
                }

                Log.i(TAG, "syncMasterJobNotes: done, " + affectedRows + " items synced.");

                syncWebServiceClient.updateMasterAccountLastSyncDateUTC(SYNC_STEP_JOB_NOTES);
            }
        }

        return affectedRows;
    }

    /**
     * Uploads the notes the reader reports as not synced. For each note the parent job is read by
     * its local _ID; when the server returns a note ID the job is unlocked and rewritten and the
     * local note deleted. A null note ID leaves both rows as they are. Any exception ends the loop
     * before the commit, so nothing is committed and 0 is returned.
     */
    private int syncLocalJobNotes() throws QMSWebServiceException, InterruptedException {
        Log.i(TAG,"syncLocalJobNotes started");


        Cursor cursor = null;
        ArrayList<ContentProviderOperation> localOperations = new ArrayList<ContentProviderOperation>();
        int affectedRows = 0;

        try{
            cursor = jobFactory.reader.getJobNotesNotSynced();
            if (cursor == null) {
                Log.d(TAG, "syncLocalJobNotes: no local notes found");
                // A null cursor returns 0 straight away; the finally block still runs and sees the
                // null cursor.
                return 0;
            }
            Log.d(TAG, "syncLocalJobNotes: loop over " + cursor.getCount() + " local job notes and update master database");

            JobNote jobNote = JobNote.read(cursor);

            while (jobNote != null) {
                // getJob takes the local _ID stored on the note, not the master job ID.
                Job job = jobFactory.reader.getJob(jobNote.getJob_ID());
                if (job!= null)
                {
                    String jobNoteID = syncWebServiceClient.addMasterJobNote(job.getJobID(), jobNote.getNoteTypeCode(), jobNote.getNoteText());

                    if (jobNoteID != null)
                    {
                        // Unlocking and rewriting the job is queued in the same batch as the note
                        // delete, so both are committed together.
                        job.setLocked(false);
                        jobFactory.appendJobUpdateOperation(localOperations,job);
                        jobFactory.appendJobNoteDeleteOperation(localOperations, jobNote.get_ID());
                    }
                }
                jobNote = JobNote.read(cursor);
            }

            affectedRows = jobFactory.commitOperations(localOperations);
        }
        catch (Exception ex){
            Log.e(TAG, "syncLocalJobNotes: error " + ex.getMessage());
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG,"syncLocalJobNotes: done," + affectedRows + " items synced.");
        return affectedRows;
    }

    /**
     * Server first, then local: if the server call throws, the stored lastSyncDateUTC keeps its
     * old value and the exception goes on to Sync.
     */
    private void updateAccountLastSyncDateUTC() throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "updateAccountLastSyncDateUTC: started");
        syncWebServiceClient.updateMasterDeviceLastSyncDateUTC();

        AccountManager am = SyncAdapter.getSyncAccountManager(context);
        // The stored string is what isSyncedInTheLast3Minutes and the next run's
        // SyncWebServiceClient read back.
        am.setUserData(ApplicationSingleton.getInstance().syncAccount, "lastSyncDateUTC", DateTimeHelper.getSystemUtcDateTimeString());
        Log.i(TAG, "updateAccountLastSyncDateUTC: done.");
    }

    /**
     * Needs web API level 3 or above. Unlike the other reference steps it writes through direct
     * adapter calls rather than operation lists: on a first sync all rows are deleted and
     * re-added, otherwise known properties are updated one by one and the missing ones are
     * gathered and inserted by one addProperties call at the end. The count adds the update
     * results and the insert count.
     */
    private int SyncProperties() throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "SyncProperties, Started");
        int affectedRows = 0;
        // Progress 0 marks the step as begun before the API check.
        sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_PROPERTIES,  null,0.0f);

        if (syncWebServiceClient.getLoadedWebApi() < 3)
        {
            Log.i(TAG, "SyncProperties, Web api less than 3 ,sync properties skipped");
            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_PROPERTIES,  null,3.0f);
        }
        else {

            ArrayList<Property> masterProperties = syncWebServiceClient.getMasterProperties();

            Log.i(TAG, " SyncProperties: masterProperties size " + (masterProperties != null ? masterProperties.size() : 0));

            if (masterProperties == null) {
                Log.i(TAG, "SyncProperties: done, zero items synced.");
                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_PROPERTIES,  null,3.0f);
            } else {
                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_PROPERTIES, null,1.0f);

                float index = 0;

                Log.i(TAG, "SyncProperties: Checking first sync");
                if (isFirstSync(context)) {
                    Log.d(TAG, "SyncProperties: first sync = true => reset existing Properties and use bulk insert");

                    Log.d(TAG, "SyncProperties: deleting all previous data ... ");
                    int deleteAffectedRows = configDataAdapter.deleteAllProperties();

                    Log.d(TAG, "SyncProperties: previous data deleted, affected rows=" + deleteAffectedRows);

                    Log.d(TAG, "SyncProperties: adding master Properties ... ");
                    affectedRows = configDataAdapter.addProperties(masterProperties);
                    Log.d(TAG, "SyncProperties: master Properties added, affected rows= " + affectedRows);

                } else {
                    Log.d(TAG, "SyncProperties: first sync = false");
                    ArrayList<Property> InsertedProperties = new ArrayList<Property>();
                    Log.d(TAG, "SyncProperties: loop over " + masterProperties.size() + " master Properties and update local database");
                    for (Property property : masterProperties) {
                        index++;
                        try {
                            Log.v(TAG, "SyncProperties: syncing item with id= " + property.getPropertyID());
                            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_PROPERTIES, null, 1.0f);

                            // Lookup by master property ID; a miss defers the property to the bulk
                            // insert below, a hit updates the row with that local _ID at once.
                            Property localProperty = configDataAdapter.reader.getPropertyByPeroertyID(property.getPropertyID());
                            if (localProperty == null) {
                                Log.v(TAG, "SyncProperties: Adding master property with id= " + property.getPropertyID() + " to local array for addition");
                                InsertedProperties.add(property);


                            } else {
                                Log.v(TAG, "SyncProperties: updating existing property (property id= " + property.getPropertyID() + ") with latest details from master database");
                                affectedRows += configDataAdapter.updateProperty(property, localProperty.get_ID());
                            }

                        } catch (Exception ex) {
                            Log.e(TAG, "SyncProperties: error " + ex.getMessage());
                        }
                    }
                    // The bulk insert runs only when at least one property was missing locally.
                    if (InsertedProperties.size() != 0) // not empty
                    {
                        Log.d(TAG, "SyncProperties: Try to bulk insert " + InsertedProperties.size() + " property");
                        try
                        {
                            Log.d(TAG, "SyncProperties: Inserted Properties " + String.valueOf(InsertedProperties.get(0)));
                            int insertedCount = configDataAdapter.addProperties(InsertedProperties);
                            affectedRows += insertedCount;
                            Log.d(TAG, "SyncProperties: " + insertedCount + " items inserted successfully");

                        }
                        catch (Exception ex){
                            Log.e(TAG, "SyncProperties: try to Bulk Insert " + InsertedProperties.size() + " reasons " +
                                    "error " + ex.getMessage());
                        }

                    }
                }


                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_PROPERTIES, null,3.0f);
                Log.i(TAG, "SyncProperties: done, " + affectedRows + " items synced.");

                syncWebServiceClient.updateMasterAccountLastSyncDateUTC(SYNC_STEP_PROPERTIES);
            }
        }

        return affectedRows;
    }

    /**
     * Needs web API level 5 and the task sheet flag; wipe and insert on a first sync, otherwise
     * add or update by sheet ID in one commit. Sheets are never deleted here: removals come from
     * SyncDeletedItems, and deleteOldTaskSheetTasks removes only tasks.
     */
    private int syncMasterTaskSheets() throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "syncMasterTaskSheets: started");
        int affectedRows = 0;
        if (syncWebServiceClient.getLoadedWebApi() < 5) {
            Log.i(TAG, "syncMasterTaskSheets, Web api less than 5 ,sync MasterTaskSheets skipped");
            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_TASK_SHEETS, "", 3.0f);
        } else {
            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_TASK_SHEETS, null, 2.0f);
            if (!syncConfig.getSyncTaskSheets()) {
                Log.i(TAG, "syncMasterTaskSheets: skip, zero items synced.");
                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_TASK_SHEETS, "", 3.0f);
            } else {
                ArrayList<TaskSheet> masterSheets = syncWebServiceClient.getMasterTaskSheets();
                if (masterSheets == null) {
                    Log.d(TAG, "syncMasterTaskSheets: done, zero items synced.");
                    sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_TASK_SHEETS, "", 3.0f);
                } else {
                    sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_TASK_SHEETS, null, 1.0f);
                    ArrayList<ContentProviderOperation> localOperations = new ArrayList<>();

                    if (isFirstSync(context)) {
                        Log.d(TAG, "syncMasterTaskSheets: first sync detected");

                        taskSheetDataAdapter.appendTaskSheetDeleteAllOperation(localOperations);
                        // The wipe is committed before the add operations are appended to the same
                        // list.
                        int deleteAffectedRows = taskSheetDataAdapter.commitOperations(localOperations);

                        Log.d(TAG, "syncMasterTaskSheets: previous data deleted, affected rows= " + deleteAffectedRows);

                        taskSheetDataAdapter.appendTaskSheetAddOperations(localOperations, masterSheets);
                        affectedRows = taskSheetDataAdapter.commitOperations(localOperations);
                        Log.d(TAG, "syncMasterTaskSheets: master types added, affected rows= " + affectedRows);
                        sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_TASK_SHEETS, null, 3.0f);

                    } else {
                        Log.d(TAG, "syncMasterTaskSheets: first sync = false");
                        Log.d(TAG, "syncMasterTaskSheets: loop over " + masterSheets.size() + " master Task sheets and update local database");
                        float index = 0;
                        for (TaskSheet taskSheet : masterSheets) {

                            index++;

                            try {
                                Log.v(TAG, "syncMasterTaskSheets: syncing item with id= " + taskSheet.getTaskSheetID());
                                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_TASK_SHEETS, null, 1.0f);

                                // Match by master sheet ID; a hit gets its local _ID so the update
                                // replaces that row.
                                TaskSheet localTaskSheet = taskSheetDataAdapter.reader.getTaskSheetBySheetID(taskSheet.getTaskSheetID());

                                if (localTaskSheet == null) {
                                    Log.v(TAG, "syncMasterTaskSheets: Adding master sheet with id= " + taskSheet.getTaskSheetID() + " to local array for addition");
                                    taskSheetDataAdapter.appendTaskSheetAddOperation(localOperations, taskSheet);
                                } else {
                                    Log.v(TAG, "syncMasterTaskSheets: updating existing Sheet (Sheet id= " + taskSheet.getTaskSheetID() + ") with latest details from master database");
                                    taskSheet.set_ID(localTaskSheet.get_ID());
                                    taskSheetDataAdapter.appendTaskSheetUpdateOperation(localOperations, taskSheet);
                                }

                            } catch (Exception ex) {
                                Log.e(TAG, "syncMasterTaskSheets: error " + ex.getMessage());
                            }

                        }
                        try {
                            affectedRows = taskSheetDataAdapter.commitOperations(localOperations);
                        } catch (Exception ex) {
                            Log.e(TAG, "syncMasterTaskSheets: Error while try to Bulk commit " + localOperations.size() + " items " +
                                    "error " + ex.getMessage());
                        }
                    }

                    Log.d(TAG, "syncMasterTaskSheets: returning");
                    syncWebServiceClient.updateMasterAccountLastSyncDateUTC(SYNC_STEP_TASK_SHEETS);

                }
            }
        }
        return affectedRows;
    }

    /**
     * Needs web API level 5 and the type flag. On a first sync inactive types are removed from the
     * fetched list before the insert, so only active types are stored. Otherwise a new type is
     * added only when active, an inactive type with a local copy is deleted together with its
     * local tasks, and an active known type is updated.
     */
    private int syncMasterTaskSheetTypes() throws QMSWebServiceException, InterruptedException {

        Log.i(TAG, "syncMasterTaskSheetTypes: started");
        int affectedRows = 0;

        if (syncWebServiceClient.getLoadedWebApi() < 5) {
            Log.i(TAG, "syncMasterTaskSheetTypes, Web api less than 5 ,sync MasterTaskSheetTypes skipped");
            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_TASK_SHEET_TYPES, "", 3.0f);
        } else {
            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_TASK_SHEET_TYPES, null, 2.0f);

            if (!syncConfig.getSyncTaskSheetTypes()) {
                Log.i(TAG, "syncMasterTaskSheetTypes: skip, zero items synced.");
                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_TASK_SHEET_TYPES, "", 3.0f);
            } else {
                ArrayList<TaskSheetType> masterTypes = syncWebServiceClient.getMasterTaskSheetTypes();
                if (masterTypes == null) {
                    Log.d(TAG, "syncMasterTaskSheetTypes: done, zero items synced.");
                    sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_TASK_SHEET_TYPES, "", 3.0f);
                } else {

                    sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_TASK_SHEET_TYPES, null, 1.0f);
                    ArrayList<ContentProviderOperation> localOperations = new ArrayList<>();

                    if (isFirstSync(context)) {
                        Log.d(TAG, "syncMasterTaskSheetTypes: first sync detected");

                        //Delete all previous task sheets types
                        taskSheetDataAdapter.appendTaskSheetTypeDeleteAllOperation(localOperations);
                        int deleteAffectedRows = taskSheetDataAdapter.commitOperations(localOperations);

                        Log.d(TAG, "syncMasterTaskSheetTypes: previous data deleted, affected rows= " + deleteAffectedRows);

                        Iterator<TaskSheetType> taskTypeIterator = masterTypes.iterator();

                        while (taskTypeIterator.hasNext()) {

                            TaskSheetType taskSheetType = taskTypeIterator.next();

                            // Iterator.remove drops inactive types while walking the list without
                            // a ConcurrentModificationException.
                            if (!taskSheetType.isActive()) {
                                Log.d(TAG, "syncMasterTaskSheetTypes: removing type " + taskSheetType.getTaskSheetTypeID());
                                taskTypeIterator.remove();
                            }

                        }

                        taskSheetDataAdapter.appendTaskSheetTypeAddOperations(localOperations, masterTypes);
                        affectedRows = taskSheetDataAdapter.commitOperations(localOperations);
                        Log.d(TAG, "syncMasterTaskSheetTypes: master types added, affected rows= " + affectedRows);
                        sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_TASK_SHEET_TYPES, null, 3.0f);

                    } else {
                        Log.d(TAG, "syncMasterTaskSheetTypes: first sync = false");
                        Log.d(TAG, "syncMasterTaskSheetTypes: loop over " + masterTypes.size() + " master Task sheet types and update local database");
                        float index = 0;
                        for (TaskSheetType taskSheetType : masterTypes) {

                            index++;

                            try {

                                Log.v(TAG, "syncMasterTaskSheetTypes: type = " + taskSheetType.getTaskSheetTypeName());
                                Log.v(TAG, "syncMasterTaskSheetTypes: syncing item with id= " + taskSheetType.getTaskSheetTypeID());
                                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_TASK_SHEET_TYPES, null, 1.0f);

                                TaskSheetType localTaskSheetType = taskSheetDataAdapter.reader.getTaskSheetTypeByTypeID(taskSheetType.getTaskSheetTypeID());

                                if (localTaskSheetType == null) {
                                    if (taskSheetType.isActive()) {
                                        Log.v(TAG, "syncMasterTaskSheetTypes: Adding master type with id= " + taskSheetType.getTaskSheetTypeID() + " to local array for addition");
                                        taskSheetDataAdapter.appendTaskSheetTypeAddOperation(localOperations, taskSheetType);
                                    }
                                } else if (!taskSheetType.isActive()) {
                                    // The inactive type's local tasks are queued and committed
                                    // here, inside the loop, before the type's own delete is
                                    // queued, so the tasks are removed before the type.
                                    ArrayList<TaskSheetTask> tasks = taskSheetDataAdapter.reader.getTaskSheetTasksByTaskTypeID(taskSheetType.getTaskSheetTypeID());

                                    Log.d(TAG, "syncMasterTaskSheetTypes: tasks count " + tasks.size());

                                    for (TaskSheetTask task : tasks) {
                                        taskSheetDataAdapter.appendTaskSheetTaskDeleteOperationByTaskID(localOperations, task.getTaskID());

                                    }

                                    affectedRows = taskSheetDataAdapter.commitOperations(localOperations);
                                    Log.d(TAG, "syncMasterTaskSheetTypes: tasks deleted " + affectedRows);

                                    // The type delete waits in the list for the commit after the
                                    // loop, together with the other adds and updates.
                                    taskSheetDataAdapter.appendTaskSheetTypeDeleteOperationByTaskSheetTypeID(localOperations, localTaskSheetType.getTaskSheetTypeID());

                                } else {
                                    Log.v(TAG, "syncMasterTaskSheetTypes: updating existing Type (Type id= " + taskSheetType.getTaskSheetTypeID() + ") with latest details from master database");
                                    taskSheetType.set_ID(localTaskSheetType.get_ID());
                                    taskSheetDataAdapter.appendTaskSheetTypeUpdateOperation(localOperations, taskSheetType);
                                }

                            } catch (Exception ex) {
                                Log.e(TAG, "syncMasterTaskSheetTypes: error " + ex.getMessage());
                            }

                        }
                        try {

                            Log.v(TAG, "syncMasterTaskSheetTypes: committing changes");
                            // affectedRows is set again from this final commit, so the returned
                            // value is this commit's count.
                            affectedRows = taskSheetDataAdapter.commitOperations(localOperations);
                            Log.d(TAG, "syncMasterTaskSheetTypes: " + affectedRows + " items committed successfully");
                            Log.d(TAG, "commitOperations/syncMasterTaskSheetTypes: " + affectedRows + " items committed successfully");

                            Log.v(TAG, "syncMasterTaskSheetTypes: committed successfully");

                        } catch (Exception ex) {
                            Log.e(TAG, "syncMasterTaskSheetTypes: Error while try to Bulk commit " + localOperations.size() + " items " +
                                    "error " + ex.getMessage());
                        }
                    }

                    Log.d(TAG, "syncMasterTaskSheetTypes: returning");
                    //update the last sync date after all changes has been committed.
                    syncWebServiceClient.updateMasterAccountLastSyncDateUTC(SYNC_STEP_TASK_SHEET_TYPES);

                }
            }
        }

        return affectedRows;
    }

    /**
     * Runs three parts in order: pull master tasks, prune old synced tasks, then push local task
     * changes. Pruning comes after the pull and removes only synced tasks, so tasks with pending
     * local edits are still there for the push. TASK_CHANGED is broadcast when either side changed
     * rows.
     */
    private int syncTaskSheetTasks() throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "syncTaskSheetTasks: started");
        int affectedRows = 0;

        if (syncWebServiceClient.getLoadedWebApi() < 5) {
            Log.i(TAG, "syncTaskSheetTasks, Web api less than 5 ,sync TaskSheetTasks skipped");
            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_TASK_SHEET_TASKS, "", 3.0f);
        }
        else {

            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_TASK_SHEET_TASKS, null, 2.0f);
            int masterSyncCount = syncMasterTaskSheetTasks();
            deleteOldTaskSheetTasks();
            int localSyncCount = syncLocalTaskSheetTask();

            if (masterSyncCount > 0 || localSyncCount > 0) {
                sendSyncBroadcast(SYNC_INTENT_TASK_SHEET_TASKS_CHANGED);
            }

            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_TASK_SHEET_TASKS, null, 3.0f);
            Log.i(TAG, "syncTaskSheetTasks: done, " + masterSyncCount + " master items synced, and " + localSyncCount + " local items synced.");
            affectedRows = masterSyncCount + localSyncCount;
        }

        return affectedRows;

    }
    //push local task changes to the master
    private int syncLocalTaskSheetTask() {
        Log.i(TAG,"syncLocalTaskSheetTask: started");
        int affectedRows = 0;
        if (syncWebServiceClient.getLoadedWebApi()<5){
            Log.i(TAG, "syncLocalTaskSheetTask, Web api less than 5 ,sync LocalTaskSheetTask skipped");
            return affectedRows;
        }
        else {

            Cursor cursor = null;
            ArrayList<ContentProviderOperation> localOperations = new ArrayList<ContentProviderOperation>();

            try {
                Log.d(TAG, "syncLocalTaskSheetTask: retrieving tasks with changes from local database");
                cursor = taskSheetDataAdapter.reader.getTasksWithOfflineChanges(null);

                if (cursor != null) {
                    Log.d(TAG, "syncLocalTaskSheetTask: looping over " + cursor.getCount() + " jobs with offline changes from local database");
                }

                TaskSheetTask localtask = TaskSheetTask.read(cursor);
                while (localtask != null) {
                    try {

                        // A null date on either side throws here; the per-task catch logs it and
                        // the loop goes on to the next row.
                        if (localtask.getLastModifiedDateUTC_Local().after(localtask.getLastModifiedDateUTC_Master())) {
                            Log.v(TAG, "syncLocalTaskSheetTask: changing task State Code in master database");
                            int returnValue = updateMasterTaskState(localtask);
                            if (returnValue >0) {
                                Log.v(TAG, "syncLocalTaskSheetTask: task status in master database updated successfully");
                                Log.v(TAG, "syncLocalTaskSheetTask: updating local task with latest details from the returned master copy");
                                localtask.set_ID(localtask.get_ID());
                                if (localtask.getNewTaskSheetID() != 0 )
                                {
                                    localtask.setTaskSheetID(localtask.getNewTaskSheetID());
                                    localtask.setNewTaskSheetID(0L);
                                }
                                localtask.setSynced(true);
                                localtask.setLocked(false);

                                taskSheetDataAdapter.appendTaskSheetTaskUpdateOperation(localOperations, localtask);
                                Log.v(TAG, "syncLocalTaskSheetTask: local copy updated successfully with latest details from master copy");
                            } else //update failed
                            {
                                Log.v(TAG, "syncLocalTaskSheetTask: failed to update task status to master database!");

                            }
                        }
                    }
                    catch (Exception ex) {
                        Log.e(TAG, "syncLocalTaskSheetTask: error while updating " + ex.getMessage());
                    }
                    localtask = TaskSheetTask.read(cursor);

                }
                // One commit for all successful pushes; if an exception escapes the loop, the
                // commit is skipped and 0 is returned.
                affectedRows = taskSheetDataAdapter.commitOperations(localOperations);
            } catch (Exception ex) {
                Log.e(TAG, "syncLocalTaskSheetTask: error " + ex.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return affectedRows;
        }
    }

    //  get and save tasks from master to local
    private int syncMasterTaskSheetTasks() throws QMSWebServiceException, InterruptedException {

        Log.i(TAG, "syncMasterTaskSheetTasks: started");
        if (syncWebServiceClient.getLoadedWebApi() < 5) {
            Log.i(TAG, "syncMasterTaskSheetTasks, Web api less than 5 ,sync MasterTaskSheetTasks skipped");
            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_TASK_SHEET_TASKS, "", 3.0f);
            return 0;
        }
        int affectedRows = 0;
        // The API check comes before this flag, so a skip for a low API level returns 0 without
        // reading the config.
        if (!syncConfig.getSyncTaskSheetTasks()) {
            Log.i(TAG, "syncMasterTaskSheetTasks: skip, zero items synced.");
            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_TASK_SHEET_TASKS, null, 3.0f);
        } else {
            ArrayList<TaskSheetTask> masterTasks = syncWebServiceClient.getMasterTaskSheetTasks();
            if (masterTasks == null) {
                Log.d(TAG, "syncMasterTaskSheetTasks: done, zero items synced.");
                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_TASK_SHEET_TASKS, null, 3.0f);

            } else {

                Log.d(TAG, "syncMasterTaskSheetTasks: masterTasks list length =" + masterTasks.size());

                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_TASK_SHEET_TASKS, null, 1.0f);
                ArrayList<ContentProviderOperation> localOperations = new ArrayList<>();
                ArrayList<ContentProviderOperation> configOperations = new ArrayList<>();

                if (isFirstSync(context)) {
                    Log.d(TAG, "syncMasterTaskSheetTasks: first sync detected");

                    //Delete all previous task sheet tasks
                    taskSheetDataAdapter.appendTaskSheetTaskDeleteAllOperation(localOperations);
                    int deleteAffectedRows = taskSheetDataAdapter.commitOperations(localOperations);

                    Log.d(TAG, "syncMasterTaskSheetTasks: previous data deleted, affected rows= " + deleteAffectedRows);

                    Iterator<TaskSheetTask> taskIterator = masterTasks.iterator();

                    while (taskIterator.hasNext()) {

                        TaskSheetTask masterTask = taskIterator.next();

                        // This per-task type lookup is why syncMasterTaskSheetTypes runs before
                        // this step.
                        TaskSheetType taskSheetType = taskSheetDataAdapter.reader.getTaskSheetTypeByTypeID(masterTask.getTaskSheetTypeID());
                        if (masterTask.getTaskStatus().equals("M") || taskSheetType == null) {
                            Log.d(TAG, "syncMasterTaskSheetTasks: removing task " + masterTask.getTaskID());
                            taskIterator.remove();
                        }
                    }
                    taskSheetDataAdapter.appendTaskSheetTaskAddOperations(localOperations, masterTasks);
                    affectedRows = taskSheetDataAdapter.commitOperations(localOperations);
                    Log.d(TAG, "syncMasterTaskSheetTasks: master tasks added, affected rows= " + affectedRows);

                    sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_TASK_SHEET_TASKS, null, 3.0f);

                    Log.d(TAG, "syncMasterTaskSheetTasks: returning");

                } else {
                    Log.d(TAG, "syncMasterTaskSheetTasks: first sync = false");
                    Log.d(TAG, "syncMasterTaskSheetTasks: loop over " + masterTasks.size() + " master Task sheets and update local database");
                    float index = 0;
                    for (TaskSheetTask masterTask : masterTasks) {
                        index++;
                        try {
                            Log.v(TAG, "syncMasterTaskSheetTasks: syncing item with id= " + masterTask.getTaskID());
                            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_TASK_SHEET_TASKS, null, 1.0f);

                            Log.v(TAG, "syncMasterTaskSheetTasks: item id : " + masterTask.getTaskID() +
                                    " completion %" + index / masterTasks.size() * 100);

                            Log.v(TAG, "syncMasterTaskSheetTasks: Get Master Task from Local DB to decide (    add or update   )");

                            TaskSheetTask localTask = taskSheetDataAdapter.reader.getTaskSheetTaskByTaskID(masterTask.getTaskID());
                            TaskSheetType taskSheetType = taskSheetDataAdapter.reader.getTaskSheetTypeByTypeID(masterTask.getTaskSheetTypeID());

                            if (localTask == null) {
                                // A new master task is added only when it passes the same status
                                // and type test as on a first sync.
                                if ( !masterTask.getTaskStatus().equals("M") && taskSheetType != null) {
                                    // add Request
                                    Log.v(TAG, "syncMasterTaskSheetTasks: add to local");
                                    taskSheetDataAdapter.appendTaskSheetTaskAddOperation(localOperations, masterTask);
                                }

                            } else {
                                if ( !masterTask.getTaskStatus().equals("M") && taskSheetType != null) {
                                    Log.v(TAG, "syncMasterTaskSheetTasks: update local copy");
                                    if (localTask.isSynced()) {
                                        Log.v(TAG, "syncMasterTaskSheetTasks: local isSync=true, no changes from mobile side : take master side changes ");
                                        masterTask.set_ID(localTask.get_ID());
                                        taskSheetDataAdapter.appendTaskSheetTaskUpdateOperation(localOperations, masterTask);

                                    } else { // have conflict     take the latest  changes
                                        Log.v(TAG, "syncMasterTaskSheetTasks: local isSync=true, there are changes from mobile side and master Side ");
                                        // Each side is judged on its own record: the local row
                                        // counts as changed if its local date is after its master
                                        // date, and the master row likewise.
                                        boolean NOStatusChangesOnMobile = (Objects.equals(localTask.getLastModifiedDateUTC_Local(), null)) ? true : !localTask.getLastModifiedDateUTC_Local().after(localTask.getLastModifiedDateUTC_Master());
                                        boolean NOStatusChangesOnServer = (Objects.equals(masterTask.getLastModifiedDateUTC_Local(), null)) ? true : !masterTask.getLastModifiedDateUTC_Local().after(masterTask.getLastModifiedDateUTC_Master());
                                        //NO change on the stateCode on both Master & Local
                                        if (NOStatusChangesOnMobile && NOStatusChangesOnServer) {
                                            Log.v(TAG, "syncMasterTaskSheetTasks: no changes on state code on Both ; Master and Local ");
                                            // Example: master row master date 09:00 and local row
                                            // local date 09:30 make before true, so local wins and
                                            // nothing is queued; with a local date of 08:30 the
                                            // master copy overwrites the row.
                                            if (masterTask.getLastModifiedDateUTC_Master().before(localTask.getLastModifiedDateUTC_Local())) {
                                                Log.v(TAG, "syncMasterTaskSheetTasks: changes on Local side become after Changes on master side ;  (  Local WIN  ) ");
                                            } else {
                                                Log.v(TAG, "syncMasterTaskSheetTasks: changes on master side become after Changes on Local side ;  (  Master WIN  ) ");
                                                masterTask.set_ID(localTask.get_ID());
                                                taskSheetDataAdapter.appendTaskSheetTaskUpdateOperation(localOperations, masterTask);
                                            }

                                        } else {//There are changes for one or BOTH parties on the stateCode
                                            // The master wins when the local row has no local date
                                            // or its local date is before the master row's local
                                            // date.
                                            boolean ChangesOnServerWin = Objects.equals(localTask.getLastModifiedDateUTC_Local(), null) || localTask.getLastModifiedDateUTC_Local().before(masterTask.getLastModifiedDateUTC_Local());
                                            if (ChangesOnServerWin) {
                                                Log.v(TAG, "syncMasterTaskSheetTasks: one or both changed the stateCode and master object is the latest (  Master WIN  ) ");
                                                masterTask.set_ID(localTask.get_ID());
                                                taskSheetDataAdapter.appendTaskSheetTaskUpdateOperation(localOperations, masterTask);
                                            } else {
                                                Log.v(TAG, "syncMasterTaskSheetTasks: one or both changed the stateCode and Local object is the latest (  Local WIN  )");
                                            }
                                        }
                                    }

                                    Log.d(TAG, "syncMasterTaskSheetTasks: update location info loop");

                                } else {
                                    // A local copy whose master task now has status "M" or an
                                    // unknown type is deleted by task ID.
                                    taskSheetDataAdapter.appendTaskSheetTaskDeleteOperationByTaskID(localOperations, localTask.getTaskID());
                                }
                            }

                        } catch (Exception ex) {
                            Log.e(TAG, "syncMasterTaskSheetTasks: error " + ex.getMessage());
                        }

                    }
                    if (localOperations.size() > 0) {
                        Log.d(TAG, "syncMasterTaskSheetTasks: Try to bulk commit " + localOperations.size() + " tasks");
                        Log.d(TAG, "commitOperations/syncMasterTaskSheetTasks: Try to bulk commit " + localOperations.size() + " tasks");
                        try {
                            affectedRows = taskSheetDataAdapter.commitOperations(localOperations);
                            configDataAdapter.commitOperations(configOperations);

                            Log.d(TAG, "syncMasterTaskSheetTasks: " + affectedRows + " items committed successfully");
                            Log.d(TAG, "commitOperations/syncMasterTaskSheetTasks: " + affectedRows + " items committed successfully");
                        } catch (Exception ex) {
                            Log.e(TAG, "syncMasterTaskSheetTasks: Error while try to Bulk commit " + localOperations.size() + " tasks " +
                                    "error " + ex.getMessage());
                        }
                    }
                }

                syncWebServiceClient.updateMasterAccountLastSyncDateUTC(SYNC_STEP_TASK_SHEET_TASKS);

            }
        }

        return affectedRows;
    }

    /**
     * Needs web API level 5 and the minibar flag; wipe and insert on a first sync, otherwise add
     * or update by minibar item ID with one commit. Removals come from SyncDeletedItems.
     */
    private int syncMasterMinibarItems() throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "syncMasterMinibarItems: started");
        int affectedRows = 0;
        if (syncWebServiceClient.getLoadedWebApi() < 5) {
            Log.i(TAG, "syncMasterMinibarItems, Web api less than 5 ,sync MasterMinibarItems skipped");
            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_MINIBAR_ITEMS, "", 3.0f);
        } else {
            sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_MINIBAR_ITEMS, null, 2.0f);
            Log.i(TAG, "syncMasterMinibarItems: sync config" + syncConfig.getSyncMinibarItems());
            if (!syncConfig.getSyncMinibarItems()) {
                Log.i(TAG, "syncMasterMinibarItems: skip, zero items synced.");
                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_MINIBAR_ITEMS, "", 3.0f);
            } else {
                ArrayList<MinibarItem> masterMinibarItems = syncWebServiceClient.getMasterMinibarItems();
                if (masterMinibarItems == null) {
                    Log.d(TAG, "syncMasterMinibarItems: done, zero items synced.");
                    sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_MINIBAR_ITEMS, "", 3.0f);
                } else {
                    sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_MINIBAR_ITEMS, null, 1.0f);
                    ArrayList<ContentProviderOperation> localOperations = new ArrayList<>();

                    if (isFirstSync(context)) {
                        Log.d(TAG, "syncMasterMinibarItems: first sync detected");

                        configDataAdapter.appendMinibarItemDeleteAllOperation(localOperations);
                        int deleteAffectedRows = configDataAdapter.commitOperations(localOperations);

                        Log.d(TAG, "syncMasterMinibarItems: previous data deleted, affected rows= " + deleteAffectedRows);

                        configDataAdapter.appendMinibarItemAddOperations(localOperations, masterMinibarItems);
                        affectedRows = configDataAdapter.commitOperations(localOperations);
                        Log.d(TAG, "syncMasterMinibarItems: master types added, affected rows= " + affectedRows);
                        sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_MINIBAR_ITEMS, null, 3.0f);

                    } else {
                        Log.d(TAG, "syncMasterMinibarItems: first sync = false");
                        Log.d(TAG, "syncMasterMinibarItems: loop over " + masterMinibarItems.size() + " master Minibar items and update local database");
                        float index = 0;
                        for (MinibarItem minibarItem : masterMinibarItems) {

                            index++;

                            try {
                                Log.v(TAG, "syncMasterMinibarItems: syncing item with id= " + minibarItem.getMinibarItemID());
                                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_MINIBAR_ITEMS, null, 1.0f);

                                // Match by master item ID; a hit gets its local _ID copied so the
                                // update replaces that row.
                                MinibarItem localMinibarItem = configDataAdapter.reader.getMinibarItemByItemID(minibarItem.getMinibarItemID());

                                if (localMinibarItem == null) {
                                    Log.v(TAG, "syncMasterMinibarItems: Adding master minibarItem with id= " + minibarItem.getMinibarItemID() + " to local array for addition");
                                    configDataAdapter.appendMinibarItemAddOperation(localOperations, minibarItem);
                                } else {
                                    Log.v(TAG, "syncMasterMinibarItems: updating existing minibar item (Item id= " + minibarItem.getMinibarItemID() + ") with latest details from master database");
                                    minibarItem.set_ID(localMinibarItem.get_ID());
                                    configDataAdapter.appendMinibarItemUpdateOperation(localOperations, minibarItem);
                                }

                            } catch (Exception ex) {
                                Log.e(TAG, "syncMasterMinibarItems: error " + ex.getMessage());
                            }

                        }
                        try {
                            affectedRows = configDataAdapter.commitOperations(localOperations);
                        } catch (Exception ex) {
                            Log.e(TAG, "syncMasterMinibarItems: Error while try to Bulk commit " + localOperations.size() + " items " +
                                    "error " + ex.getMessage());
                        }
                    }

                    Log.d(TAG, "syncMasterMinibarItems: returning");
                    syncWebServiceClient.updateMasterAccountLastSyncDateUTC(SYNC_STEP_MINIBAR_ITEMS);

                }
            }
        }
        return affectedRows;
    }

    /**
     * Returns the server's affected count for one task change. A pending move takes priority over
     * the status, so a moved task sends only the move; otherwise N, S, F and X each call their own
     * endpoint. Any other status leaves the result at 0, and a null status throws from the switch,
     * outside the caught exception type.
     */
    private int updateMasterTaskState(TaskSheetTask taskSheetTask) throws QMSWebServiceException, InterruptedException {
        int affectedRows = 0;
        Log.i(TAG, "updateMasterTaskState: started.");
        try {

                if (taskSheetTask.getNewTaskSheetID() != 0 )
                {
                    Log.i(TAG, "updateMasterTaskState: Move detected.");
                    affectedRows = syncWebServiceClient.moveMasterTaskSheet(taskSheetTask.getTaskID(),taskSheetTask.getNewTaskSheetID());
                }
                else {
                    switch (taskSheetTask.getTaskStatus()) {
                        case "N":
                            Log.i(TAG, "updateMasterTaskState: New detected.");
                            affectedRows = syncWebServiceClient.activateMasterTaskSheet(taskSheetTask.getTaskID());
                            break;

                        case "S":
                            Log.i(TAG, "updateMasterTaskState: Start detected.");
                            affectedRows = syncWebServiceClient.startMasterTaskSheet(taskSheetTask.getTaskID());
                            break;

                        case "F":
                            Log.i(TAG, "updateMasterTaskState: Finish detected.");
                            affectedRows = syncWebServiceClient.finishMasterTaskSheet(taskSheetTask.getTaskID());
                            break;

                        case "X":
                            Log.i(TAG, "updateMasterTaskState: cancel detected.");
                            affectedRows = syncWebServiceClient.cancelMasterTaskSheet(taskSheetTask.getTaskID());
                            break;
                    }
                }

        } catch (QMSWebServiceException ex) {
            // a failed master update is reported as zero affected rows
        }

        return affectedRows;
    }
    /**
     * Sends the local state code to the server with an empty description and returns the job the
     * server sends back: A assigns to the job's agent, F finishes, X cancels with the job's reason
     * ID, and P postpones. Any other code returns null, which every caller has to handle.
     */
    private Job updateMasterJobState(Job job) throws QMSWebServiceException, InterruptedException {

        Log.i(TAG,"updateMasterJobState: started.");
            Job updatedJob=null;
            String description = "";

            switch (job.getJobStateCode()){

                case "A": //Assign
                    Log.i(TAG, "updateMasterJobState: Assign detected.");
                    updatedJob = syncWebServiceClient.assignMasterJob(job.getJobID(), job.getAgentID(), description);

                    break;

                case "F":
                    Log.i(TAG, "updateMasterJobState: Finish detected.");
                    updatedJob = syncWebServiceClient.finishMasterJob(job.getJobID(), job.getAgentID(), description);

                    break;

                case "X":
                    Log.i(TAG, "updateMasterJobState: cancel detected.");
                    updatedJob = syncWebServiceClient.cancelMasterJob(job.getJobID(), job.getReasonID(), description);

                    break;

                case "P":
                    Log.i(TAG, "updateMasterJobState: Postponed detected.");
                    updatedJob = syncWebServiceClient.postponeMasterJob(job.getJobID(), description);

                    break;
            }

        return updatedJob;
    }

    /**
     * Receivers read the extras under the keys STEP, MESSAGE and PROGRESS; MESSAGE is null or
     * empty except for authentication feedback and the inactive-jobs text in SyncMasterJobs.
     */
    private void sendSyncInProgressBroadcast(String syncIntent, int syncStep, String message, float progress){
        Log.i(TAG, "sendSyncInProgressBroadcast: Sending in-progress broadcast (" + syncIntent + "," + progress + ")");
        Intent syncJobsIntent = new Intent(syncIntent);
        syncJobsIntent.putExtra("STEP", syncStep);
        syncJobsIntent.putExtra("MESSAGE", message);
        syncJobsIntent.putExtra("PROGRESS", progress);
        context.sendBroadcast(syncJobsIntent);
    }
    /**
     * Sends a bare action with no extras, used for the STARTED, CHANGED, FINISHED and ERROR
     * notices.
     */
    public void sendSyncBroadcast(String syncIntent){
        Log.i(TAG, "sendSyncBroadcast: Sending sync broadcast (" + syncIntent + ")");
        Intent syncJobsIntent = new Intent(syncIntent);
        context.sendBroadcast(syncJobsIntent);
    }

    /**
     * True while the platform is running a sync for this account and the jobs provider.
     */
    public static boolean isSyncing(){
        return ContentResolver.isSyncActive(ApplicationSingleton.getInstance().syncAccount,"com.dravivio.horizonqms.qmsmobile.data.providers.jobsprovider");
    }

    /**
     * Returns the device-wide automatic sync switch, not the per-account setting that isQMSSyncOn
     * reads.
     */
    public static boolean isAutoSyncOn(Context context){
        ContentResolver resolver =  context.getContentResolver();
      return  ContentResolver.getMasterSyncAutomatically();
    }
    public static boolean isQMSSyncOn(){
        return  ContentResolver.getSyncAutomatically(ApplicationSingleton.getInstance().syncAccount,"com.dravivio.horizonqms.qmsmobile.data.providers.jobsprovider");
    }

    /**
     * Connected means either the Wi-Fi or the mobile network reports connected; any other network
     * type gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileData = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);


        return ((mWifi != null && mWifi.isConnected()) || (mobileData != null && mobileData.isConnected()));
    }

    /**
     * The gap is counted in whole minutes by integer division: 239000 ms gives 3 and counts as
     * synced, while 240000 ms gives 4 and does not. No stored date returns false, and a stored
     * date in the future gives a negative gap, which counts as synced.
     */
    public static boolean isSyncedInTheLast3Minutes(Context context) throws ParseException {
        boolean isSynced = false;

        AccountManager accountManager = SyncAdapter.getSyncAccountManager(context);
        String LastSyncStringUTC = accountManager.getUserData(ApplicationSingleton.getInstance().syncAccount, "lastSyncDateUTC");

        if (LastSyncStringUTC != null) {
            Date LastSyncDateUTC = DateTimeHelper.getSystemUtcDateTime(LastSyncStringUTC);
            Date DateNowUTC = DateTimeHelper.getSystemUtcDateTime();

            long DateDiffMinutes = (DateNowUTC.getTime() - LastSyncDateUTC.getTime()) / 60000;
            if (DateDiffMinutes <= 3) {
                isSynced = true;
            }
        }

        return isSynced;
    }

    /**
     * Only the exact string "1" written by setSyncError(true) counts; no stored value means no
     * error.
     */
    public static Boolean isSyncError(Context context){
        AccountManager accountManager = SyncAdapter.getSyncAccountManager(context.getApplicationContext());
        String error = accountManager.getUserData(ApplicationSingleton.getInstance().syncAccount, "SyncError");
        boolean value = false;
        if (Objects.equals(error, "1"))
        {
            value = true;
        }
        else
        {
            value = false;
        }

        return value;
    }

    /**
     * Turns on the device-wide automatic sync switch, affecting every account and provider.
     */
    public static void TurnAutoSyncOn(){
        ContentResolver.setMasterSyncAutomatically(true);
    }
    /**
     * Turns on automatic sync for this account and the jobs provider only.
     */
    public static void TurnQMSSyncOn(){
       ContentResolver.setSyncAutomatically(ApplicationSingleton.getInstance().syncAccount,"com.dravivio.horizonqms.qmsmobile.data.providers.jobsprovider",true);
    }

    /**
     * Refreshes the work volume chart data stored in account user data, and needs web API level 4
     * or above. A first sync always fetches; otherwise it fetches only when the current UTC hour
     * differs from the hour of the last sync date, so a last sync at 09:40 skips the fetch in a
     * run at 09:55 but not in one at 10:05. Every exception is caught and logged, so this step
     * never fails the sync.
     */
    public void syncWorkVolumeBreakDownChartData(String lastSyncDateUTC, boolean isFirstSync) {

        try {
            Log.i(TAG, "syncWorkVolumeBreakDownChartData: started.");
            if (syncWebServiceClient.getLoadedWebApi() < 4) {
                Log.i(TAG, "syncWorkVolumeBreakDownChartData, Web api less than 4 ,syncWorkVolumeBreakDownChartData skipped");
                return;
            }

            if (isFirstSync) {
                Log.i(TAG, "syncWorkVolumeBreakDownChartData: FirstSync .");
                Log.i(TAG, "syncWorkVolumeBreakDownChartData: get Work Volume BreakDown Chart Data Points start.");
                ArrayList<ChartDataPoint> WorkVolumeBreakDownChartDataPoints = syncWebServiceClient.getWorkVolumeBreakdownChartDataPoints();
                Log.i(TAG, "syncWorkVolumeBreakDownChartData: get Work Volume BreakDown Chart Data Points end.");
                Log.i(TAG, "syncWorkVolumeBreakDownChartData: update Work Volume BreakDown Chart Data Points start.");
                updateAccountWorkVolumeBreakdownChartData(WorkVolumeBreakDownChartDataPoints);
                Log.i(TAG, "syncWorkVolumeBreakDownChartData: update Work Volume BreakDown Chart Data Points end.");
            } else {

                // Hour of day in UTC for the current time.
                TimeZone mTimeZone = TimeZone.getTimeZone("UTC");
                Calendar mCalendar = Calendar.getInstance(mTimeZone);
                mCalendar.setTime(new Date());
                int UTCNowHours = mCalendar.get(Calendar.HOUR_OF_DAY);
                Log.i(TAG, "syncWorkVolumeBreakDownChartData: get Now UTC Hours = " + UTCNowHours);

                // lastSyncDateUTC is the value Sync read before this run updated it.
                Date lastSyncDateUTCAsDate = DateTimeHelper.getSystemDateTime(lastSyncDateUTC);
                Calendar lastSynCalendar = Calendar.getInstance();
                lastSynCalendar.setTime(lastSyncDateUTCAsDate);
                int lastSyncDateUTCHours = lastSynCalendar.get(Calendar.HOUR_OF_DAY);
                Log.i(TAG, "syncWorkVolumeBreakDownChartData: get last Sync Date UTC Hours = " + lastSyncDateUTCHours);

                // Only the hour fields are compared, with no date part.
                if (UTCNowHours == lastSyncDateUTCHours) {
                    //no need for update ChartData yet.
                    return;
                }

                Log.i(TAG, "syncWorkVolumeBreakDownChartData: get Work Volume BreakDown Chart Data Points start.");
                ArrayList<ChartDataPoint> WorkVolumeBreakDownChartDataPoints = syncWebServiceClient.getWorkVolumeBreakdownChartDataPoints();
                Log.i(TAG, "syncWorkVolumeBreakDownChartData: get Work Volume BreakDown Chart Data Points end .");
                Log.i(TAG, "syncWorkVolumeBreakDownChartData: update Work Volume BreakDown Chart Data Points start.");
                updateAccountWorkVolumeBreakdownChartData(WorkVolumeBreakDownChartDataPoints);
                Log.i(TAG, "syncWorkVolumeBreakDownChartData: update Work Volume BreakDown Chart Data Points end.");
            }

        } catch (ParseException ex) {
            ex.printStackTrace();
            Log.i(TAG, "syncWorkVolumeBreakDownChartData: error: " + ex.getMessage());
        } catch (QMSWebServiceException ex) {
            ex.printStackTrace();
            Log.i(TAG, "syncWorkVolumeBreakDownChartData: error: " + ex.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i(TAG, "syncWorkVolumeBreakDownChartData: error: " + ex.getMessage());
        }

        Log.i(TAG, "syncWorkVolumeBreakDownChartData: end.");
    }

    /**
     * Flattens the points into one string of label,value| entries; points labelled A and B whose
     * values print as 3.0 and 5.5 become A,3.0|B,5.5|. The format relies on labels holding neither
     * a comma nor a bar.
     */
    public void updateAccountWorkVolumeBreakdownChartData(ArrayList<ChartDataPoint> ChartDataList) {
        Log.i(TAG, "updateAccountWorkVolumeBreakdownChartData: started.");
        String ChartData = "";
        for (ChartDataPoint c : ChartDataList) {
            ChartData += c.getLabel_Description() + "," + c.getValue() + "|";
        }
        Log.i(TAG, "updateAccountWorkVolumeBreakdownChartData: Chart Data = " + ChartData);
        AccountManager accountManager = SyncAdapter.getSyncAccountManager(context);
        accountManager.setUserData(ApplicationSingleton.getInstance().syncAccount, "workVolumeBreakdownChartData", ChartData);
        Log.i(TAG, "updateAccountWorkVolumeBreakdownChartData: end.");
    }

    /**
     * Reverses updateAccountWorkVolumeBreakdownChartData and returns an empty list when nothing is
     * stored.
     */
    public ArrayList<ChartDataPoint> getWorkVolumeBreakdownChartData() {
        Log.i(TAG, "getWorkVolumeBreakdownChartData: started.");
        ArrayList<ChartDataPoint> ChartDateList = new ArrayList<ChartDataPoint>();
        AccountManager accountManager = SyncAdapter.getSyncAccountManager(context.getApplicationContext());
        String ChartData = accountManager.getUserData(ApplicationSingleton.getInstance().syncAccount, "workVolumeBreakdownChartData");
        if (ChartData != null && !ChartData.isEmpty()) {

            // String.split drops the trailing empty piece, so A,3.0|B,5.5| yields two entries, not
            // three.
            String[] ChartDataArray = ChartData.split("\\|");

            for (int i = 0; i < ChartDataArray.length; i++) {
                // Each entry splits on the comma into a label and a float value, for example A and
                // 3.0.
                String[] ChartPoint = ChartDataArray[i].split(",");
                ChartDateList.add(new ChartDataPoint(ChartPoint[0], Float.parseFloat(ChartPoint[1])));
                Log.i(TAG, "getWorkVolumeBreakdownChartData: Chart data point Descrption = " + ChartPoint[0] + " value = " + Float.parseFloat(ChartPoint[1]));
            }

            Log.i(TAG, "getWorkVolumeBreakdownChartData: end.");
        } else {
            Log.i(TAG, "getWorkVolumeBreakdownChartData: no data to return.");
        }
        return ChartDateList;
    }

    /**
     * Documents are fetched only on a first sync, where the local table is wiped and refilled;
     * later runs skip the step without a progress broadcast, and later removals come through
     * SyncDeletedItems.
     */
    private int syncMasterJobDocuments() throws QMSWebServiceException, InterruptedException {
        int affectedRows = 0;
        Log.i(TAG, "syncMasterJobDocuments: started");
        if (!isFirstSync(context))
        {
            Log.i(TAG, "syncMasterJobDocuments: not first sync .. skip with zero items synced");
        }
        else {
            Log.i(TAG, "syncMasterJobDocuments: first sync detected");
            if (syncWebServiceClient.getLoadedWebApi() < 5) {
                Log.i(TAG, "syncMasterJobDocuments: skip, API less than 5.");
                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_JOB_DOCUMENTS, "", 3.0f);
            } else if (!syncConfig.getSyncDocuments()) {
                Log.i(TAG, "syncMasterJobDocuments: skip, zero items synced.");

                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_JOB_DOCUMENTS, null, 3.0f);
            } else {
                sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_JOB_DOCUMENTS, null, 2.0f);

                ArrayList<JobDocument> masterJobDocuments = syncWebServiceClient.getMasterJobDocuments();
                if (masterJobDocuments == null) {
                    Log.i(TAG, "syncMasterJobDocuments: done, zero items synced.");
                    sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_JOB_DOCUMENTS, null, 3.0f);
                } else {
                    sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_JOB_DOCUMENTS, null, 1.0f);

                    ArrayList<ContentProviderOperation> localOperations = new ArrayList<ContentProviderOperation>();

                    // Delete old data
                    jobFactory.appendJobDocumentDeleteAllOperation(localOperations);
                    // The wipe is committed before the add operations are appended to the same
                    // list.
                    int deleteAffectedRows = jobFactory.commitOperations(localOperations);
                    Log.i(TAG, "syncMasterJobDocuments: previous data deleted, affected rows= " + deleteAffectedRows);

                    // add the master documents
                    jobFactory.appendJobDocumentAddOperations(localOperations, masterJobDocuments);
                    affectedRows = jobFactory.commitOperations(localOperations);

                    Log.i(TAG, "syncMasterJobDocuments: master job documents added, affected rows= " + affectedRows);

                    sendSyncInProgressBroadcast(SYNC_INTENT_PROGRESS, SYNC_STEP_JOB_DOCUMENTS, null, 3.0f);
                    Log.i(TAG, "syncMasterJobDocuments: returning");

                    syncWebServiceClient.updateMasterAccountLastSyncDateUTC(SYNC_STEP_JOB_DOCUMENTS);

                }
            }
        }
        return affectedRows ;
    }


    /**
     * Deletes, by local _ID and in one commit, every guest that the reader's checked-out query
     * returns; an empty result commits an empty batch.
     */
    private void deleteOldCheckOutGuests() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<Guest> checkOutGuests = guestFactory.reader.getCheckedOutGuestsOlderThanThreeDays();
        for (Guest g : checkOutGuests) {
            guestFactory.appendGuestDeleteOperation(operations, g.get_ID());
        }
        guestFactory.commitOperations(operations);
    }

    /**
     * Same pruning for the guests returned by the reader's due-in query, again in one commit by
     * local _ID.
     */
    private void deleteOldDueINOutGuests() {
        Log.i(TAG,"SyncGuests: deleteOldDueINOutGuests, started");
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<Guest> dueInGuests = guestFactory.reader.getDueINGuestsOlderThanTwoDays();
        for (Guest g : dueInGuests) {
            guestFactory.appendGuestDeleteOperation(operations, g.get_ID());
        }
        guestFactory.commitOperations(operations);
    }

    /**
     * Walks the sheets the reader returns as old and queues deletes for their synced tasks, all in
     * one commit at the end; the sheets themselves stay in place.
     */
    private void deleteOldTaskSheetTasks() {
        Log.i(TAG, "deleteOldTaskSheetTasks: started");

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        Log.i(TAG, "deleteOldTaskSheetTasks: getting old sheets");
        ArrayList<TaskSheet> oldTaskSheets = taskSheetDataAdapter.reader.getTaskSheetsOlderThanThreeDays();

        Log.i(TAG, "deleteOldTaskSheetTasks: old sheets: " + oldTaskSheets.size());

        for (TaskSheet sheet : oldTaskSheets) {
            Log.i(TAG, "deleteOldTaskSheetTasks: getting tasks for sheet: " + sheet.getTaskSheetID());
            ArrayList<TaskSheetTask> oldTasks = taskSheetDataAdapter.reader.getTaskSheetTasksForOldSheets(sheet.getTaskSheetID());

            Log.i(TAG, "deleteOldTaskSheetTasks: old tasks: " + oldTasks.size());

            for (TaskSheetTask task : oldTasks) {
                Log.i(TAG, "deleteOldTaskSheetTasks: mark task for delete " + task.getTaskID());

                //only synced tasks are removed
                if (task.isSynced()) {
                    taskSheetDataAdapter.appendTaskSheetTaskDeleteOperation(operations, task.get_ID());
                }
            }


        }
        Log.i(TAG, "deleteOldTaskSheetTasks: committing");
        taskSheetDataAdapter.commitOperations(operations);

        Log.i(TAG, "deleteOldTaskSheetTasks: Done");
    }

    /**
     * Builds the message shown for the last authentication outcome from Authentication_Feedback.
     * From web API level 5 a numeric value is looked up with getReturnedMessage, and anything
     * else, a missing value included, falls back to the logged-out text. Below level 5 a missing
     * value returns null, codes -1 to -7 map to fixed strings, and any other value gives the
     * invalid registration text when no RegistrationID is stored, otherwise the logged-out text.
     */
    public static String getSyncAuthenticationFeedbackMessage(Context context){
        AccountManager am = SyncAdapter.getSyncAccountManager(context);
        String registrationKey = am.getUserData(ApplicationSingleton.getInstance().syncAccount, "RegistrationID");

        am = SyncAdapter.getSyncAccountManager(context);
        String feedbackString = am.getUserData(ApplicationSingleton.getInstance().syncAccount, "Authentication_Feedback");

        String feedbackMessage = null;
        if(QMSWebServiceClient.getLoadedWebApi(context) >= 5)
        {
            if(feedbackString != null) {
                // The two patterns accept values such as "12" and "-8" but not "+8" or a lone "-".
                if(feedbackString.matches("[0-9]+") ||
                        feedbackString.matches("-[0-9]+")){
                    // A code that getReturnedMessage does not know leaves the message null, so the
                    // logged-out text below is used.
                    feedbackMessage = QMSWebServiceClient.getReturnedMessage(context, Integer.parseInt(feedbackString));
                }
            }
            if (feedbackMessage == null)
                feedbackMessage = context.getResources().getString(R.string.you_are_logged_out_message);
        }
        else
        {
            if(feedbackString == null) {
                feedbackMessage = null;
            }
            else
            {
                switch (feedbackString){
                    case "-1":
                        feedbackMessage = context.getResources().getString(R.string.invalid_web_service_args_error_message);
                        break;

                    case "-2":
                        feedbackMessage = context.getResources().getString(R.string.invalid_user_password_error);
                        break;

                    case "-3":
                        feedbackMessage = context.getResources().getString(R.string.inactive_user_error);
                        break;

                    case "-4":
                        feedbackMessage = context.getResources().getString(R.string.blocked_user_error);
                        break;

                    case "-5":
                        feedbackMessage = context.getResources().getString(R.string.expired_password_error);
                        break;

                    case "-6":
                        feedbackMessage = context.getResources().getString(R.string.inactive_device_error);
                        break;

                    case "-7":
                        feedbackMessage = context.getResources().getString(R.string.invalid_user_key_error);
                        break;

                    default:
                        if(registrationKey == null)
                        {
                            feedbackMessage = context.getResources().getString(R.string.invalid_device_registration_error);
                        }
                        else
                        {
                            feedbackMessage = context.getResources().getString(R.string.you_are_logged_out_message);
                        }
                }
            }
        }

        return feedbackMessage;
    }
}
