/*
 * Defines string key constants for registration, user, sync state, device, chart data and user
 * permission values, together with a private static helper that casts the ACCOUNT_SERVICE system
 * service to AccountManager. The constants are instance fields, and the only constructor is
 * private, so the class holds no other state or logic.
 */
package com.dravivio.horizonqms.qmsmobile.managers;

import android.accounts.AccountManager;
import android.content.Context;

public class AccountWrapper {

    // Prevent any instantiating of this class except internal
    private AccountWrapper() {}

    /**
     * Takes a Context only to reach the system service; the cast holds because ACCOUNT_SERVICE
     * returns an AccountManager.
     */
    private static AccountManager getAccountManager(Context context)
    {
        return (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
    }

    /**
     * The string values are the keys themselves, and several differ from their constant names,
     * such as ACCOUNT_TARGET_DEPARTMENT_NAME holding "TargetDepartmentCode". Always compare by
     * value, not by name.
     */
    public final String ACCOUNT_REGISTRATION_KEY = "RegistrationID";

    public final String ACCOUNT_USER_KEY = "UserKey";

    public final String ACCOUNT_LAST_SYNCH_DATE_UTC = "lastSyncDateUTC";

    public final String ACCOUNT_SYNC_INPROGRESS = "syncInProgress";

    public final String ACCOUNT_SYNC_RESULT = "syncResult";

    public final String ACCOUNT_AUTHENTICATION_FEEDBACK = "Authentication_Feedback";

    public final String ACCOUNT_USER_ACCOUNT = "UserAccount";

    public final String ACCOUNT_DEVICE_NAME = "DeviceName";

    public final String ACCOUNT_WEB_API = "WebApi";

    public final String ACCOUNT_WORK_VOLUME_CHART_DATA = "workVolumeBreakdownChartData";

    public final String ACCOUNT_REGISTRATION_URL = "RegistrationURL";

    // User permissions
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

    /**
     * From here on the keys cover the first-sync flag, sync errors, and user, agent and department
     * details.
     */
    public final String ACCOUNT_FIRST_SYNC = "FirstSync";

    public final String ACCOUNT_SYNC_ERROR = "SyncError";

    public final String ACCOUNT_USER_CODE = "UserCode";

    public final String ACCOUNT_DEPARTMENT_CODE = "DepartmentCode";

    public final String ACCOUNT_AGENT_ID = "AgentID";

    public final String ACCOUNT_AGENT_CODE = "AgentCode";

    public final String ACCOUNT_AGENT_NAME = "AgentName";

    public final String ACCOUNT_DEPARTMENT_NAME = "DepartmentName";

    public final String ACCOUNT_TARGET_DEPARTMENT_NAME = "TargetDepartmentCode";

    public final String ACCOUNT_LOGIN_NAME = "LoginName";

    public final String ACCOUNT_USER_NAME = "UserName";

}
