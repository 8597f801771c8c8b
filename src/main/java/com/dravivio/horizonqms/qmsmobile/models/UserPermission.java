/*
 * Maps the server's permission JSON onto public string fields, one per permission, so Jackson can
 * fill and write them without accessors. Keys the class does not declare are skipped when reading.
 * When writing, fields still at their default of null are left out.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The user's permissions, each held as the text "true" or "false" and saved as is into the sync
 * account by UserAuthorization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class UserPermission {
    /**
     * Each field names its JSON key explicitly, so renaming a field in Java leaves the key it
     * reads and writes unchanged. A key missing from the input leaves the field null.
     */
    @JsonProperty("AddNewWorkRequest")
    public String AddNewWorkRequest;
    @JsonProperty("AddNewRequestNote")
    public String AddNewRequestNote;
    @JsonProperty("AssignOtherDepartmentsRequest")
    public String AssignOtherDepartmentsRequest;
    @JsonProperty("AssignWorkRequest")
    public String AssignWorkRequest;
    @JsonProperty("CacnelWorkRequest")
    public String CacnelWorkRequest;
    @JsonProperty("FinishOtherDepartmentRequest")
    public String FinishOtherDepartmentRequest;
    @JsonProperty("FinishWorkRequest")
    public String FinishWorkRequest;
    @JsonProperty("ModifyWorkRequestAgents")
    public String ModifyWorkRequestAgents;
    @JsonProperty("ModifyWorkRequest")
    public String ModifyWorkRequest;
    @JsonProperty("PostponedOtherDepartmentRequest")
    public String PostponedOtherDepartmentRequest;
    @JsonProperty("PostponedWorkRequest")
    public String PostponedWorkRequest;
    @JsonProperty("ReactivateCancelWorkRequest")
    public String ReactivateCancelWorkRequest;
    @JsonProperty("ReactivateFinishedWorkRequests")
    public String ReactivateFinishedWorkRequests;
    @JsonProperty("AttachDocumentsToWorkRequest")
    public String AttachDocumentsToWorkRequest;
    @JsonProperty("AccessHousekeepingFeatures")
    public String AccessHousekeepingFeatures;
    @JsonProperty("FetchTaskSheetsInQMSMpbileApp")
    public String FetchTaskSheetsInQMSMpbileApp;
    @JsonProperty("ChangeHousekeepingStatus")
    public String ChangeHousekeepingStatus;
    @JsonProperty("ChangeGuestServiceStatus")
    public String ChangeGuestServiceStatus;
}
