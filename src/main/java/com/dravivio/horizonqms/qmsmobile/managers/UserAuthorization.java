/*
 * Stores a user's permission flags and checks them later, using the sync account's user data in
 * the Android AccountManager as the store. saveUserPermessions writes each flag of a
 * UserPermission under a fixed string key, and each can… check reads one of those keys back and
 * parses it as a boolean. The department checks compare a stored "DepartmentCode" entry with a
 * given code; this class reads that entry but never writes it. Every method goes through the
 * static context and ApplicationSingleton's syncAccount, so the constructor must have run and the
 * account must be set before any call.
 */
package com.dravivio.horizonqms.qmsmobile.managers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.dravivio.horizonqms.qmsmobile.models.UserPermission;
import com.dravivio.horizonqms.qmsmobile.sync.SyncAdapter;

import java.util.Objects;

/**
 * Holds no per-instance state: all instances share the static context, and every read goes back to
 * the account store, so a check made after a save sees the saved value.
 */
public class UserAuthorization {

    /**
     * Static, so the most recent constructor call sets the context for every instance; it is null
     * until some instance has been built, and any method called before then throws a
     * NullPointerException.
     */
    public static Context context;

    /**
     * Overwrites the shared static context each time; only its application context is used later.
     */
    public UserAuthorization(Context mContext) {
        context = mContext;
    }


    /**
     * Writes 18 permission entries to the sync account, one setUserData call each. The key
     * strings, misspellings included ("CacnelJob", "AttachDocumentTojob",
     * "FetchTaskSheetsInQMSMpbileApp"), must match the keys that the check methods below read
     * exactly. Renaming a key on one side only makes that check return false.
     */
    public void saveUserPermessions(UserPermission userPermission) {


        // Each write fetches the account manager again through SyncAdapter for the application
        // context and targets the account held by ApplicationSingleton at the moment of the call.
        SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .setUserData(ApplicationSingleton.getInstance().syncAccount, "AddNewJob", userPermission.AddNewWorkRequest);

        SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .setUserData(ApplicationSingleton.getInstance().syncAccount, "AddNewNote", userPermission.AddNewRequestNote);

        SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .setUserData(ApplicationSingleton.getInstance().syncAccount, "AssignOtherDepartments", userPermission.AssignOtherDepartmentsRequest);

        SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .setUserData(ApplicationSingleton.getInstance().syncAccount, "AssignJob", userPermission.AssignWorkRequest);

        SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .setUserData(ApplicationSingleton.getInstance().syncAccount, "CacnelJob", userPermission.CacnelWorkRequest);

        SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .setUserData(ApplicationSingleton.getInstance().syncAccount, "FinishOtherDepartment", userPermission.FinishOtherDepartmentRequest);

        SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .setUserData(ApplicationSingleton.getInstance().syncAccount, "FinishJob", userPermission.FinishWorkRequest);

        SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .setUserData(ApplicationSingleton.getInstance().syncAccount, "ModifyJobAgents", userPermission.ModifyWorkRequestAgents);

        SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .setUserData(ApplicationSingleton.getInstance().syncAccount, "ModifyJob", userPermission.ModifyWorkRequest);

        SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .setUserData(ApplicationSingleton.getInstance().syncAccount, "PostponedOtherDepartment", userPermission.PostponedOtherDepartmentRequest);

        SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .setUserData(ApplicationSingleton.getInstance().syncAccount, "PostponedJob", userPermission.PostponedWorkRequest);

        SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .setUserData(ApplicationSingleton.getInstance().syncAccount, "ReactivateCancelJob", userPermission.ReactivateCancelWorkRequest);

        SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .setUserData(ApplicationSingleton.getInstance().syncAccount, "ReactivateFinishedJob", userPermission.ReactivateFinishedWorkRequests);

        SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .setUserData(ApplicationSingleton.getInstance().syncAccount, "AttachDocumentTojob", userPermission.AttachDocumentsToWorkRequest);

        SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .setUserData(ApplicationSingleton.getInstance().syncAccount, "AccessHousekeepingFeatures", userPermission.AccessHousekeepingFeatures);

        SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .setUserData(ApplicationSingleton.getInstance().syncAccount, "FetchTaskSheetsInQMSMpbileApp", userPermission.FetchTaskSheetsInQMSMpbileApp);

        SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .setUserData(ApplicationSingleton.getInstance().syncAccount, "ChangeHousekeepingStatus", userPermission.ChangeHousekeepingStatus);

        SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .setUserData(ApplicationSingleton.getInstance().syncAccount, "ChangeGuestServiceStatus", userPermission.ChangeGuestServiceStatus);

    }

    /**
     * Each check reads a stored string and passes it to Boolean.parseBoolean, which returns true
     * only for "true" in any letter case. An absent key (null), an empty string or any other text
     * gives false, so a permission counts as denied until a save has written "true" for it.
     */
    public boolean canChangeHousekeepingStatus() {
        return Boolean.parseBoolean(SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .getUserData(ApplicationSingleton.getInstance().syncAccount, "ChangeHousekeepingStatus"));
    }

    public boolean canChangeGuestServiceStatus() {
        return Boolean.parseBoolean(SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .getUserData(ApplicationSingleton.getInstance().syncAccount, "ChangeGuestServiceStatus"));
    }

    public boolean canAccessHousekeepingFeatures() {
        return Boolean.parseBoolean(SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .getUserData(ApplicationSingleton.getInstance().syncAccount, "AccessHousekeepingFeatures"));
    }

    /**
     * Reads the key "FetchTaskSheetsInQMSMpbileApp", the same spelling that saveUserPermessions
     * writes.
     */
    public boolean canFetchTaskSheets() {
        return Boolean.parseBoolean(SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .getUserData(ApplicationSingleton.getInstance().syncAccount, "FetchTaskSheetsInQMSMpbileApp"));
    }

    public boolean canAssignOtherDepartmentJob() {
        return Boolean.parseBoolean(SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .getUserData(ApplicationSingleton.getInstance().syncAccount, "AssignOtherDepartments"));
    }

    public boolean canAddNewJobNote() {
        return Boolean.parseBoolean(SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .getUserData(ApplicationSingleton.getInstance().syncAccount, "AddNewNote"));
    }

    public boolean canAddNewJob() {
        return Boolean.parseBoolean(SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .getUserData(ApplicationSingleton.getInstance().syncAccount, "AddNewJob"));
    }

    public boolean canAssignJob() {
        return Boolean.parseBoolean(SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .getUserData(ApplicationSingleton.getInstance().syncAccount, "AssignJob"));
    }

    /**
     * Reads "CacnelJob", the spelling used when saving; correcting it here alone would make this
     * check always return false.
     */
    public boolean canCacnelJob() {
        return Boolean.parseBoolean(SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .getUserData(ApplicationSingleton.getInstance().syncAccount, "CacnelJob"));
    }

    public boolean canFinishJob() {
        return Boolean.parseBoolean(SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .getUserData(ApplicationSingleton.getInstance().syncAccount, "FinishJob"));
    }

    public boolean canModifyJob() {
        return Boolean.parseBoolean(SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .getUserData(ApplicationSingleton.getInstance().syncAccount, "ModifyJob"));
    }

    public boolean canModifyJobAgents() {
        return Boolean.parseBoolean(SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .getUserData(ApplicationSingleton.getInstance().syncAccount, "ModifyJobAgents"));
    }

    public boolean canPostponeOtherDepartmentJob() {
        return Boolean.parseBoolean(SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .getUserData(ApplicationSingleton.getInstance().syncAccount, "PostponedOtherDepartment"));
    }

    public boolean canPostponeJob() {
        return Boolean.parseBoolean(SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .getUserData(ApplicationSingleton.getInstance().syncAccount, "PostponedJob"));
    }

    /**
     * Reads "ReactivateCancelJob", the key that saveUserPermessions fills from
     * ReactivateCancelWorkRequest.
     */
    public boolean canActivateCancelledJob() {
        return Boolean.parseBoolean(SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .getUserData(ApplicationSingleton.getInstance().syncAccount, "ReactivateCancelJob"));
    }

    public boolean canActivateFinishedJob() {
        return Boolean.parseBoolean(SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .getUserData(ApplicationSingleton.getInstance().syncAccount, "ReactivateFinishedJob"));
    }

    public boolean canFinishOtherDepartmentJob() {
        return Boolean.parseBoolean(SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .getUserData(ApplicationSingleton.getInstance().syncAccount, "FinishOtherDepartment"));
    }

    /**
     * Returns true only when the given code and the stored "DepartmentCode" are both non-null and
     * equal after upper-casing both. For example, "hk" against a stored "HK" gives true. A null
     * argument returns false without touching the account store.
     */
    public boolean isDepartmentAuthorized(String DeptCode) {
        boolean ret = false;
        // This guard comes before the lookup, so a null DeptCode never reaches toUpperCase.
        if (DeptCode != null) {
            String userDept = SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                    .getUserData(ApplicationSingleton.getInstance().syncAccount, "DepartmentCode");
            // A missing "DepartmentCode" entry reads as null and leaves ret false, so no
            // department matches until that entry has been written.
            if (userDept != null) {
                // toUpperCase uses the default locale, so the comparison ignores case in the way
                // the device locale upper-cases letters.
                ret = Objects.equals(userDept.toUpperCase(), DeptCode.toUpperCase());
            }
        }
        return ret;
    }

    /**
     * Reads "AttachDocumentTojob", which is filled from AttachDocumentsToWorkRequest when saving.
     */
    public boolean canAttachDocuments() {
        return Boolean.parseBoolean(SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .getUserData(ApplicationSingleton.getInstance().syncAccount, "AttachDocumentTojob"));
    }

    /**
     * Gives the same result as isDepartmentAuthorized for every input, but it always reads the
     * stored code first, even when DeptCode is null.
     */
    public boolean isSameAsUserDepartment(String DeptCode) {
        String userDept = SyncAdapter.getSyncAccountManager(context.getApplicationContext())
                .getUserData(ApplicationSingleton.getInstance().syncAccount, "DepartmentCode");
        // The && operators short-circuit, so toUpperCase runs only after both values are known to
        // be non-null; a null on either side returns false.
        return userDept != null && DeptCode != null
                && Objects.equals(userDept.toUpperCase(), DeptCode.toUpperCase());
    }
}
