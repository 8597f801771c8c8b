/*
 * Represents one location entry of a task sheet, with its task, guest, housekeeping and status
 * details, and converts it to and from local database rows. read maps the next cursor row into an
 * instance, and readAll repeats that until no row is left. getContentValues produces the matching
 * column map for writing, storing the sync and lock flags as the text "1" or "0". Several columns,
 * including the four per-status task counts, are read only when the query supplies them, and
 * isKeywordMatched supports case-insensitive search over the name fields.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public class TaskSheetLocation extends DbModelBase {
    /**
     * Unparceling ignores the Parcel and returns a default instance, so no field value survives a
     * trip through a Parcel.
     */
    public static final Parcelable.Creator<TaskSheetLocation> CREATOR = new Parcelable.Creator<TaskSheetLocation>() {
        public TaskSheetLocation createFromParcel(Parcel in) {
            return new TaskSheetLocation();
        }

        public TaskSheetLocation[] newArray(int size) {
            return new TaskSheetLocation[size];
        }
    };


    /**
     * Column names for the per-status task counts. read takes each one only if the cursor has that
     * column, while getContentValues always writes all four.
     */
    private static final String TASK_SHEET_LOCATION_NEW_COUNT = "newCount";
    private static final String TASK_SHEET_LOCATION_STARTED_COUNT = "startedCount";
    private static final String TASK_SHEET_LOCATION_FINISHED_COUNT = "finishCount";
    private static final String TASK_SHEET_LOCATION_CANCELED_COUNT = "canceledCount";


    private String GuestName;
    private String LocationName;
    private String guestServiceStatus;
    /**
     * Kept under the HousekeepingStatus column in both read and getContentValues.
     */
    private String HSKStatus;
    private String roomInstructions;
    private String taskStatus;
    private String taskInstructions;
    private String locationStatusCode;
    /**
     * Neither read from nor written to the database here; it is set only through its setter and is
     * searched by isKeywordMatched.
     */
    private String taskSheetTypes;
    private Date dateStarted;
    private Date dateCompleted;
    private Date dateCanceled;
    private long LocationID;
    private long credit;
    private long taskID;
    private long taskSheetTypeID;
    /**
     * Per-status task counts for this location; each stays 0 when the query that fed read did not
     * include its column.
     */
    private long newTasksCount;
    private long startedTasksCount;
    private long finsihedTasksCount;
    private long canceledTasksCount;
    private long taskSheetID;

    public String getPropertyCode() {
        return propertyCode;
    }

    public void setPropertyCode(String propertyCode) {
        this.propertyCode = propertyCode;
    }

    private String propertyCode;

    public long getTaskSheetID() {
        return taskSheetID;
    }

    public void setTaskSheetID(long taskSheetID) {
        this.taskSheetID = taskSheetID;
    }

    public boolean isTaskLocked() {
        return taskLocked;
    }

    public void setTaskLocked(boolean taskLocked) {
        this.taskLocked = taskLocked;
    }

    /**
     * Defaults to unlocked; read replaces it with the value of the IsLocked column.
     */
    private boolean taskLocked = false;

    public boolean isTaskSynced() {
        return taskSynced;
    }

    public void setTaskSynced(boolean taskSynced) {
        this.taskSynced = taskSynced;
    }

    /**
     * A new instance counts as synced until set otherwise, but read sets it from IsSynced. A row
     * holding null or any text other than "1" therefore reads as not synced.
     */
    private boolean taskSynced = true;


    public long getLocationID() {
        return LocationID;
    }

    public void setLocationID(long locationID) {
        LocationID = locationID;
    }

    public long getTaskID() {
        return taskID;
    }

    public void setTaskID(long taskID) {
        this.taskID = taskID;
    }

    public String getLocationName() {
        return LocationName;
    }

    public void setLocationName(String locationName) {
        LocationName = locationName;
    }

    public String getGuestName() {
        return GuestName;
    }

    public void setGuestName(String guestName) {
        GuestName = guestName;
    }

    public String getGuestServiceStatus() {
        return guestServiceStatus;
    }

    public void setGuestServiceStatus(String guestServiceStatus) {
        this.guestServiceStatus = guestServiceStatus;
    }

    public String getHSKStatus() {
        return HSKStatus;
    }

    public void setHSKStatus(String HSKStatus) {
        this.HSKStatus = HSKStatus;
    }

    public String getTaskSheetTypes() {
        return taskSheetTypes;
    }

    public void setTaskSheetTypes(String taskSheetTypes) {
        this.taskSheetTypes = taskSheetTypes;
    }

    public long getFinsihedTasksCount() {
        return finsihedTasksCount;
    }

    public void setFinsihedTasksCount(long finsihedTasksCount) {
        this.finsihedTasksCount = finsihedTasksCount;
    }

    public long getStartedTasksCount() {
        return startedTasksCount;
    }

    public void setStartedTasksCount(long startedTasksCount) {
        this.startedTasksCount = startedTasksCount;
    }

    public long getNewTasksCount() {
        return newTasksCount;
    }

    public void setNewTasksCount(long newTasksCount) {
        this.newTasksCount = newTasksCount;
    }

    public long getCanceledTasksCount() {
        return canceledTasksCount;
    }

    public void setCanceledTasksCount(long canceledTasksCount) {
        this.canceledTasksCount = canceledTasksCount;
    }

    public String getLocationStatusCode() {
        return locationStatusCode;
    }

    public void setLocationStatusCode(String locationStatusCode) {
        this.locationStatusCode = locationStatusCode;
    }

    public long getTaskSheetTypeID() {
        return taskSheetTypeID;
    }

    public void setTaskSheetTypeID(long taskSheetTypeID) {
        this.taskSheetTypeID = taskSheetTypeID;
    }

    public Date getDateCompleted() {
        return dateCompleted;
    }

    public void setDateCompleted(Date dateCompleted) {
        this.dateCompleted = dateCompleted;
    }

    public Date getDateStarted() {
        return dateStarted;
    }

    public void setDateStarted(Date dateStarted) {
        this.dateStarted = dateStarted;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public long getCredit() {
        return credit;
    }

    public void setCredit(long credit) {
        this.credit = credit;
    }

    public String getTaskInstructions() {
        return taskInstructions;
    }

    public void setTaskInstructions(String taskInstructions) {
        this.taskInstructions = taskInstructions;
    }

    public String getRoomInstructions() {
        return roomInstructions;
    }

    public void setRoomInstructions(String roomInstructions) {
        this.roomInstructions = roomInstructions;
    }

    public Date getDateCanceled() {
        return dateCanceled;
    }

    public void setDateCanceled(Date dateCanceled) {
        this.dateCanceled = dateCanceled;
    }

    /**
     * Moves the cursor forward one row and maps it. It returns null for a null cursor or when no
     * row remains, and readAll relies on that null to stop.
     */
    public static TaskSheetLocation read(Cursor dbCursor) {
        TaskSheetLocation taskSheetLocation = null;
        Log.v("TaskSheetLocation.read", "Start");
        if (dbCursor == null)
            return taskSheetLocation;
        if (dbCursor.moveToNext()) {
            taskSheetLocation = new TaskSheetLocation();

            taskSheetLocation.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
            taskSheetLocation.setTaskID(dbCursor.getLong(dbCursor.getColumnIndex("TaskID")));
            taskSheetLocation.setTaskSheetID(dbCursor.getLong(dbCursor.getColumnIndex("TaskSheetID")));
            taskSheetLocation.setLocationID(dbCursor.getLong(dbCursor.getColumnIndex("LocationID")));
            // TaskSheetTypeID is optional because getColumnIndex returns -1 when the query lacks
            // it. The field then keeps 0, which getContentValues writes back as 0.
            if (dbCursor.getColumnIndex("TaskSheetTypeID") != -1) {
                taskSheetLocation.setTaskSheetTypeID(dbCursor.getLong(dbCursor.getColumnIndex("TaskSheetTypeID")));
            }
            taskSheetLocation.setLocationName(dbCursor.getString(dbCursor.getColumnIndex("LocationName")));
            taskSheetLocation.setGuestName(dbCursor.getString(dbCursor.getColumnIndex("GuestName")));
            taskSheetLocation.setHSKStatus(dbCursor.getString(dbCursor.getColumnIndex("HousekeepingStatus")));
            taskSheetLocation.setGuestServiceStatus(dbCursor.getString(dbCursor.getColumnIndex("GuestServiceStatus")));
            taskSheetLocation.setLocationStatusCode(dbCursor.getString(dbCursor.getColumnIndex("LocationStatusCode")));
            taskSheetLocation.setPropertyCode(dbCursor.getString(dbCursor.getColumnIndex("PropertyCode")));
            taskSheetLocation.setTaskStatus(dbCursor.getString(dbCursor.getColumnIndex("TaskStatus")));
            taskSheetLocation.setCredit(dbCursor.getLong(dbCursor.getColumnIndex("Credit")));

            // The counts appear only in queries that compute them; for any other query they stay
            // at 0.
            if (dbCursor.getColumnIndex(TASK_SHEET_LOCATION_NEW_COUNT) != -1) {
                taskSheetLocation.setNewTasksCount(dbCursor.getLong(dbCursor.getColumnIndex(TASK_SHEET_LOCATION_NEW_COUNT)));
            }

            if (dbCursor.getColumnIndex(TASK_SHEET_LOCATION_STARTED_COUNT) != -1) {
                taskSheetLocation.setStartedTasksCount(dbCursor.getLong(dbCursor.getColumnIndex(TASK_SHEET_LOCATION_STARTED_COUNT)));
            }

            if (dbCursor.getColumnIndex(TASK_SHEET_LOCATION_FINISHED_COUNT) != -1) {
                taskSheetLocation.setFinsihedTasksCount(dbCursor.getLong(dbCursor.getColumnIndex(TASK_SHEET_LOCATION_FINISHED_COUNT)));
            }

            if (dbCursor.getColumnIndex(TASK_SHEET_LOCATION_CANCELED_COUNT) != -1) {
                taskSheetLocation.setCanceledTasksCount(dbCursor.getLong(dbCursor.getColumnIndex(TASK_SHEET_LOCATION_CANCELED_COUNT)));
            }

            //bool
            String isSync = dbCursor.getString(dbCursor.getColumnIndex("IsSynced"));
            String isLocked = dbCursor.getString(dbCursor.getColumnIndex("IsLocked"));
            // The flags are text columns, and only the exact value "1" gives true, so "0", null or
            // "true" all give false.
            taskSheetLocation.setTaskSynced(Objects.equals(isSync,"1"));
            taskSheetLocation.setTaskLocked(Objects.equals(isLocked,"1"));

            taskSheetLocation.setRoomInstructions(dbCursor.getString(dbCursor.getColumnIndex("RoomInstructions")));
            taskSheetLocation.setTaskInstructions(dbCursor.getString(dbCursor.getColumnIndex("TaskInstructions")));
            // All three dates sit in one try block, so a parse failure on DateStarted also leaves
            // DateCompleted and DateCanceled at null. The error is only logged and the object is
            // still returned.
            try {

                taskSheetLocation.setDateStarted(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("DateStarted"))));
                taskSheetLocation.setDateCompleted(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("DateCompleted"))));
                taskSheetLocation.setDateCanceled(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("DateCanceled"))));
            } catch (ParseException ex) {
                Log.v("TaskSheetTask.read", "Error: " + ex.getMessage());
            }
            Log.v("TaskSheetLocation.read", "done!");
        }
        Log.v("TaskSheetLocation.read", "done!");

        return taskSheetLocation;
    }

    /**
     * Builds the column map for an insert or update, leaving out _ID. The four counts and
     * TaskSheetTypeID are always included, even when read skipped them, so they are written as
     * their current values, 0 if never set.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("TaskSheetID", getTaskSheetID());
        contentValues.put("LocationID", getLocationID());
        contentValues.put("TaskID", getTaskID());
        contentValues.put("TaskSheetTypeID", getTaskSheetTypeID());
        contentValues.put("LocationName", getLocationName());
        contentValues.put("GuestName", getGuestName());
        contentValues.put("HousekeepingStatus", getHSKStatus());
        contentValues.put("GuestServiceStatus", getGuestServiceStatus());
        contentValues.put("LocationStatusCode", getLocationStatusCode());
        contentValues.put("PropertyCode", getPropertyCode());
        contentValues.put("TaskStatus", getTaskStatus());
        contentValues.put("Credit", getCredit());
        contentValues.put("TaskInstructions", getTaskInstructions());
        contentValues.put("RoomInstructions", getRoomInstructions());


        // Dates are turned into text by DateTimeHelper, and read parses that text back with its
        // getSystemDateTime.
        contentValues.put("DateStarted", DateTimeHelper.getSystemDateTimeString(getDateStarted()));
        contentValues.put("DateCompleted", DateTimeHelper.getSystemDateTimeString(getDateCompleted()));
        contentValues.put("DateCanceled", DateTimeHelper.getSystemDateTimeString(getDateCanceled()));
        contentValues.put(TASK_SHEET_LOCATION_NEW_COUNT, getNewTasksCount());
        contentValues.put(TASK_SHEET_LOCATION_STARTED_COUNT, getStartedTasksCount());
        contentValues.put(TASK_SHEET_LOCATION_FINISHED_COUNT, getFinsihedTasksCount());
        contentValues.put(TASK_SHEET_LOCATION_CANCELED_COUNT, getCanceledTasksCount());

        // Booleans become the text "1" or "0" to match the string comparison against "1" in read.
        if (isTaskSynced()) {
            contentValues.put("IsSynced", "1");
        } else {
            contentValues.put("IsSynced", "0");
        }

        if (isTaskLocked()) {
            contentValues.put("IsLocked", "1");
        } else {
            contentValues.put("IsLocked", "0");
        }

        return contentValues;
    }

    /**
     * Gathers every remaining row from the cursor's current position. A null or exhausted cursor
     * yields an empty list, and the cursor is neither closed nor rewound here.
     */
    public static ArrayList<TaskSheetLocation> readAll(Cursor dbCursor) {
        ArrayList<TaskSheetLocation> taskSheetLocationArray = new ArrayList<TaskSheetLocation>();
        TaskSheetLocation m = null;
        m = read(dbCursor);
        while (m != null) {
            taskSheetLocationArray.add(m);
            m = read(dbCursor);
        }
        return taskSheetLocationArray;
    }

    /**
     * Returns true when the lowercased filter is found in the location name, guest name or task
     * sheet types, each lowercased and skipped when null, or in either vacant-room label. A null
     * filter returns false. The labels are tested whatever the location holds, so a filter such as
     * "vacant" is a substring of "(vacant room)" and matches every location.
     */
    public boolean isKeywordMatched(final String filter) {

        if (filter == null)
            return false;

        // The filter is lowercased once here and each field at comparison, so case is ignored on
        // both sides: "SUITE" becomes "suite" and matches a location named "Suite A".
        String finalFilter = filter.toLowerCase();

        // the vacant-room label (Arabic and English) is matched as well
        if ((getLocationName() != null && getLocationName().toLowerCase().contains(finalFilter))
                || (getGuestName() != null && getGuestName().toLowerCase().contains(finalFilter))

                || (getTaskSheetTypes() != null && getTaskSheetTypes().toLowerCase().contains(finalFilter))
                || ("(الغرفة شاغرة)".toLowerCase().contains(finalFilter))
                ||
                ("(Vacant Room)".toLowerCase().contains(finalFilter))

                ) {
            return true;
        }

        return false;
    }

}
