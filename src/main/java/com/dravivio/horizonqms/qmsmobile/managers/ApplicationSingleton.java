/*
 * Keeps one process-wide ApplicationSingleton object that carries the key names for stored account
 * values and permission names, the sync Account, and currency display settings. Callers must call
 * initInstance before getInstance, which otherwise returns null. The key strings are instance
 * fields rather than static ones, so even the constants can only be reached through that instance.
 */
package com.dravivio.horizonqms.qmsmobile.managers;

import android.accounts.Account;

public class ApplicationSingleton {

    /**
     * These key names are instance constants, so each read goes through getInstance(), as in
     * getInstance().ACCOUNT_USER_KEY, and yields the same literal every time.
     */
    public final String ACCOUNT_REGISTRATION_KEY = "RegistrationID";

    public final String ACCOUNT_USER_KEY = "UserKey";

    public final String ACCOUNT_LAST_SYNCH_DATE_UTC = "lastSyncDateUTC";
    public final String ACCOUNT_SYNC_INPROGRESS = "syncInProgress";
    public final String ACCOUNT_SYNC_RESULT = "syncResult";
    public final String ACCOUNT_SYNC_AUTHENTICATION_FEEDBACK = "Authentication_Feedback";
    public final String ACCOUNT_USER_ACCOUNT = "UserAccount";
    public final String ACCOUNT_DEVICE_NAME = "DeviceName";
    public final String ACCOUNT_WEB_API = "WebApi";
    public final String ACCOUNT_WORK_VOLUME_CHART_DATA = "workVolumeBreakdownChartData";
    public final String ACCOUNT_REGISTRATION_URL = "RegistrationURL";

    /** Permissions strings
     */

    public final String ACCOUNT_PERMESSION_ADD_NEW_JOB = "AddNewJob";
    public final String ACCOUNT_PERMESSION_ADD_NEW_NOTE = "AddNewNote";
    public final String ACCOUNT_PERMESSION_ASSIGN_OTHER_DEPARTMENT = "AssignOtherDepartments";
    public final String ACCOUNT_PERMESSION_ASSIGN_JOB = "AssignJob";
    public final String ACCOUNT_PERMESSION_CANCEL_JOB = "CacnelJob";
    public final String ACCOUNT_PERMESSION_FINISH_OTHER_DEPARTMENT = "FinishOtherDepartment";
    public final String ACCOUNT_PERMESSION_FINISH_JOB = "FinishJob";
    public final String ACCOUNT_PERMESSION_MODIFY_JOB_AGENTS = "ModifyJobAgents";
    public final String ACCOUNT_PERMESSION_MODIFY_JOB = "ModifyJob";
    public final String ACCOUNT_PERMESSION_POSTPONED_OTHER_DEPARTMENT = "PostponedOtherDepartment";
    public final String ACCOUNT_PERMESSION_POSTPONED_JOB = "PostponedJob";
    public final String ACCOUNT_PERMESSION_REACTIVATE_CANCEL_JOB = "ReactivateCancelJob";
    public final String ACCOUNT_PERMESSION_REACTIVATE_FINISH_JOB = "ReactivateFinishedJob";
    public final String ACCOUNT_PERMESSION_ATTACH_DOCUMENT_TO_JOB = "AttachDocumentTojob";

    public final String ACCOUNT_PERMESSION_ACCESS_HOUSEKEEPING_FEATURES = "AccessHousekeepingFeatures";
    public final String ACCOUNT_PERMESSION_FETCH_TASK_SHEETS = "FetchTaskSheetsInQMSMpbileApp";
    public final String ACCOUNT_PERMESSION_CHANGE_HOUSEKEEPING_STATUS = "ChangeHousekeepingStatus";
    public final String ACCOUNT_PERMESSION_CHANGE_GUEST_SERRVICE_STATUS = "ChangeGuestServiceStatus";

    public final String ACCOUNT_FIRST_SYNC = "FirstSync";
    public final String ACCOUNT_SYNC_ERROR = "SyncError";
    public final String ACCOUNT_USER_CODE = "UserCode";
    public final String ACCOUNT_DEPARTMENT_CODE = "DepartmentCode";
    public final String ACCOUNT_AGENT_ID = "AgentID";
    public final String ACCOUNT_AGENT_CODE = "AgentCode";
    public final String ACCOUNT_AGENT_NAME = "AgentName";
    public final String ACCOUNT_DEPARTMENT_NAME = "DepartmentName";
    /**
     * The literal stored here is "TargetDepartmentCode" although the constant name ends in NAME;
     * any lookup made with this constant uses that literal.
     */
    public final String ACCOUNT_TARGET_DEPARTMENT_NAME = "TargetDepartmentCode";

    public final String ACCOUNT_LOGIN_NAME = "LoginName";
    public final String ACCOUNT_USER_NAME = "UserName";
    public final String ACCOUNT_LANGUAGE = "Language";

    /**
     * Stays null until initInstance runs, and nothing sets it back, so once created the same
     * object lives for the rest of the process.
     */
    private static ApplicationSingleton instance = null;

    /**
     * Neither the constructor nor initInstance sets this, so it stays null until some caller
     * assigns it.
     */
    public Account syncAccount;

    /**
     * Every initInstance call sets these to "$" and "#0.00", so a later call undoes any value
     * assigned in between.
     */
    public String currencySymbol;
    public String currencyFormat;

    public void customSingletonMethod() {
        // custom code for instance
    }

    /**
     * Private so that initInstance is the only way to create the object.
     */
    private ApplicationSingleton() {

        /* Disallow direct instantiation of this class */

    }

    /**
     * Creates the object only on the first call but resets both currency fields on every call. For
     * example, if currencySymbol is changed to "€", calling initInstance again restores "$".
     */
    public static void initInstance() {
        if (instance == null) {
            instance = new ApplicationSingleton();
        }
        getInstance().currencySymbol = "$";
        getInstance().currencyFormat = "#0.00";
    }

    /**
     * Does no lazy creation and returns null if initInstance has not run, so dereferencing the
     * result first would throw NullPointerException.
     */
    public static ApplicationSingleton getInstance() {
        /* Return the instance */
        return instance;
    }
}
