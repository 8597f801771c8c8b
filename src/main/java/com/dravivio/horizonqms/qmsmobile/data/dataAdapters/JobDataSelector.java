/*
 * Builds a SQL WHERE clause for job queries from optional filter settings. Each status flag and
 * the overdue and synced flags is a tri-state Boolean: null leaves that condition out, true adds
 * it and false adds its negation. Callers set filters through the setters and then call
 * getSelection. It joins the conditions with "and", puts any location condition first and returns
 * an empty string when nothing is set.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataAdapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Objects;

public class JobDataSelector extends DataSelector {
    private static final String TAG = "JobSelector";
    Context context;
    /**
     * Each Boolean filter starts as null, so its condition is left out of the selection until a
     * setter gives it true or false.
     */
    private Boolean isOverDue = null;
    private Boolean isSynced = null;
    private Boolean isNewJob = null;
    private Boolean isAssignedJob = null;
    private Boolean isFinishedJob = null;
    private Boolean isCanceledJob = null;
    private Boolean isPostponedJob = null;
    private String PropertyCode = null;
    /**
     * -1 means no location filter; 0 to 4 pick one of the source-view constants below, and any
     * other value adds nothing.
     */
    private int preferencesFilterSourceView = -1;

    private static final int SOURCE_VIEW_ANY_LOCATION = 0;
    private static final int SOURCE_VIEW_OCCUPIED_ROOMS = 1;
    private static final int SOURCE_VIEW_VACANT_ROOMS = 2;
    private static final int SOURCE_VIEW_OUTLET_LOCATION = 3;
    private static final int SOURCE_VIEW_OTHERS_LOCATION = 4;

    @Override
    public String getSelection() {
        // Every condition appended to selection ends in " and ", which the final trim removes.
        String selection = "";
        String StatusFilter = "";
        String NotInStatusFilter = "";

        // Status flags set to true collect their codes into an IN list, and flags set to false
        // into a NOT IN list; e.g. new=true, assigned=true, finished=false yields "'N','A'," and
        // "'F',".
        if (isNewJob != null) {
            if (isNewJob) {
                StatusFilter += "'N',";
            } else {
                NotInStatusFilter += "'N',";
            }
        }
        if (isAssignedJob != null) {
            if (isAssignedJob) {
                StatusFilter += "'A',";
            } else {
                NotInStatusFilter += "'A',";
            }
        }
        if (isFinishedJob != null) {
            if (isFinishedJob) {
                StatusFilter += "'F',";
            } else {
                NotInStatusFilter += "'F',";
            }
        }
        if (isCanceledJob != null) {
            if (isCanceledJob) {
                StatusFilter += "'X',";
            } else {
                NotInStatusFilter += "'X',";
            }
        }
        if (isPostponedJob != null) {
            if (isPostponedJob) {
                StatusFilter += "'P',";
            } else {
                NotInStatusFilter += "'P',";
            }
        }

        // Drops the trailing comma and wraps the codes in parentheses, e.g. "'N','A'," becomes
        // "('N','A')".
        if (!Objects.equals(StatusFilter, "")) {
            StatusFilter = "(" + StatusFilter.substring(0, StatusFilter.length() - 1) + ")";
            selection += " JobStateCode in " + StatusFilter + " and ";
        }
        if (!Objects.equals(NotInStatusFilter, "")) {
            NotInStatusFilter = "(" + NotInStatusFilter.substring(0, NotInStatusFilter.length() - 1) + ")";
            selection += " JobStateCode not in " + NotInStatusFilter + " and ";
        }
        // A finished job is overdue when the minutes from CreatedOn to JobStateDate exceed
        // AllocatedTime, e.g. 10:00 to 11:30 is 90 > 60. A job that is neither finished nor
        // canceled is overdue when the minutes from CreatedOn to the current local time exceed it.
        // Canceled jobs never match the true branch, and false wraps the same test in not.
        if (isOverDue != null) {
            if (isOverDue) {
                selection += " ((JobStateCode='F' and ((strftime('%s',JobStateDate) - strftime('%s',CreatedOn)) / 60) > AllocatedTime) or" +
                        " (JobStateCode<>'F' and JobStateCode<>'X' and ((strftime('%s','now','localtime') - strftime('%s',CreatedOn)) / 60) > AllocatedTime) ) and ";
            } else {
                selection += " not ((JobStateCode='F' and ((strftime('%s',JobStateDate) - strftime('%s',CreatedOn)) / 60) > AllocatedTime) or" +
                        " (JobStateCode<>'F' and JobStateCode<>'X' and ((strftime('%s','now','localtime') - strftime('%s',CreatedOn)) / 60) > AllocatedTime) ) and ";
            }
        }
        if (isSynced != null) {
            if (isSynced) {
                selection += " IsSynced = 1 and ";
            } else {
                selection += " IsSynced = 0 and ";
            }
        }


        // Location conditions are prepended rather than appended, so they lead the clause;
        // SOURCE_VIEW_ANY_LOCATION adds nothing.
        if (getPreferencesFilterSourceView() != -1) {
            switch (getPreferencesFilterSourceView()) {
                case SOURCE_VIEW_ANY_LOCATION: {
                    break;
                }
                case SOURCE_VIEW_OCCUPIED_ROOMS: {
                    // Occupied means 'RM' locations with a non-null, non-empty GuestName; the
                    // vacant case below takes 'RM' locations whose GuestName is null or empty.
                    selection = " LocationCategoryCode= 'RM' and GuestName is not null and GuestName <> '' and " + selection;
                    break;
                }
                case SOURCE_VIEW_VACANT_ROOMS: {
                    selection = " LocationCategoryCode= 'RM' and (GuestName is null or GuestName = '') and " + selection;
                    break;
                }
                case SOURCE_VIEW_OUTLET_LOCATION: {
                    selection = " LocationCategoryCode= 'OU' and " + selection;
                    break;
                }
                case SOURCE_VIEW_OTHERS_LOCATION: {
                    selection = " LocationCategoryCode= 'AR' and " + selection;
                    break;
                }
            }
        }


        // Appended last, after any location prefix; a null code adds no condition.
        if (PropertyCode != null) {
            // escape quotes so the value stays a single SQL string literal
            selection += " PropertyCode = '" + PropertyCode.replace("'", "''") + "' and ";
        }

        if (!TextUtils.isEmpty(selection)) {
            // Strips the last four characters, the "and " of the final " and ", e.g. " IsSynced =
            // 1 and " becomes " IsSynced = 1 " with a trailing space.
            selection = selection.substring(0, selection.length() - 4);
        }
        Log.d(TAG, "getSelection: " + selection);

        return selection;
    }

    public Boolean isOverDue() {
        return isOverDue;
    }

    public void setIsOverDue(Boolean isOverDue) {
        this.isOverDue = isOverDue;
    }

    public Boolean isSynced() {
        return isSynced;
    }

    public void setIsSynced(Boolean isSynced) {
        this.isSynced = isSynced;
    }

    public Boolean isNewJob() {
        return isNewJob;
    }

    public void setIsNewJob(Boolean isNewJob) {
        this.isNewJob = isNewJob;
    }

    public Boolean isAssignedJob() {
        return isAssignedJob;
    }

    public void setIsAssignedJob(Boolean isAssignedJob) {
        this.isAssignedJob = isAssignedJob;
    }

    public Boolean isFinishedJob() {
        return isFinishedJob;
    }

    public void setIsFinishedJob(Boolean isFinishedJob) {
        this.isFinishedJob = isFinishedJob;
    }

    public Boolean isCanceledJob() {
        return isCanceledJob;
    }

    public void setIsCanceledJob(Boolean isCanceledJob) {
        this.isCanceledJob = isCanceledJob;
    }

    public Boolean isPostponedJob() {
        return isPostponedJob;
    }

    public void setIsPostponedJob(Boolean isPostponedJob) {
        this.isPostponedJob = isPostponedJob;
    }

    public String getPropertyCode() {
        return PropertyCode;
    }

    public void setPropertyCode(String propertyCode) {
        PropertyCode = propertyCode;
    }

    public int getPreferencesFilterSourceView() {
        return preferencesFilterSourceView;
    }

    public void setPreferencesFilterSourceView(int preferencesFilterSourceView) {
        this.preferencesFilterSourceView = preferencesFilterSourceView;
    }
}
