/*
 * Model for one task on a task sheet: Jackson fills it from JSON, and it is copied to and from a
 * local database table. read turns the cursor's next row into an instance and returns null once no
 * row is left, and readAll calls read until that null. getContentValues builds the column map for
 * writes and uses the same column names that read looks up, except _ID, which only read touches.
 * Flags are stored as the text 1 or 0. Dates go through DateTimeHelper as strings. The server's
 * last-modified time and the local one are kept in separate fields and columns.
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

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Unknown JSON properties are skipped when deserializing. With NON_DEFAULT inclusion, properties
 * still at their default value, such as 0, false or null, are left out when serializing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class TaskSheetTask extends DbModelBase implements ISearchable {
    @JsonProperty("TaskID")
    private long taskID;
    @JsonProperty("TaskSheetID")
    private long taskSheetID;
    /**
     * The JSON name is TaskTypeID, but the field and the database column both use TaskSheetTypeID.
     */
    @JsonProperty("TaskTypeID")
    private long taskSheetTypeID;
    @JsonProperty("LocationID")
    private long locationID;
    @JsonProperty("LocationName")
    private String locationName;
    @JsonProperty("TaskStatus")
    private String taskStatus;
    @JsonProperty("Credit")
    private long credit;
    /**
     * The JSON name is HSKStatus, but read and getContentValues both use the column
     * housekeepingStatus, so renaming that column means changing both methods.
     */
    @JsonProperty("HSKStatus")
    private String HSKStatus;
    @JsonProperty("GuestServiceStatus")
    private String guestServiceStatus;
    @JsonProperty("DateStarted")
    private Date dateStarted;
    @JsonProperty("DateCompleted")
    private Date dateCompleted;
    @JsonProperty("DateCanceled")
    private Date dateCanceled;
    /**
     * These flags are persisted as the text 1 or 0 rather than as booleans; read treats only the
     * exact string 1 as true.
     */
    @JsonProperty("IsSynced")
    private boolean synced;
    @JsonProperty("IsLocked")
    private boolean locked;
    @JsonProperty("RoomInstructions")
    private String roomInstructions;
    @JsonProperty("TaskInstructions")
    private String taskInstructions;

    /**
     * This field has no JSON name annotation; it is stored in and read from the NewTaskSheetID
     * column.
     */
    private long newTaskSheetID;

    /**
     * The master time is bound from the JSON property lastModifiedDateUTC, while the local time
     * has no JSON name. They persist to LastModifiedUTC_Master and LastModifiedUTC_Local
     * respectively.
     */
    @JsonProperty("lastModifiedDateUTC")
    private Date lastModifiedDateUTC_Master;
    private Date lastModifiedDateUTC_Local;

    /**
     * Single-letter codes for task states. taskStatus is a plain string, and nothing in this class
     * checks it against these values.
     */
    public final static String TASK_SHEET_STATE_FINISHED = "F";
    public final static String TASK_SHEET_STATE_MISSED = "M";
    public final static String TASK_SHEET_STATE_STARTED = "S";
    public final static String TASK_SHEET_STATE_CANCELD = "X";
    public final static String TASK_SHEET_STATE_NEW = "N";

    public long getTaskID() {
        return taskID;
    }

    public void setTaskID(long task_id) {
        this.taskID = task_id;
    }

    public long getTaskSheetID() {
        return taskSheetID;
    }

    public void setTaskSheetID(long taskSheetID) {
        this.taskSheetID = taskSheetID;
    }

    public long getTaskSheetTypeID() {
        return taskSheetTypeID;
    }

    public void setTaskSheetTypeID(long taskSheetTypeID) {
        this.taskSheetTypeID = taskSheetTypeID;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String name) {
        this.locationName = name;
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

    public Date getDateCompleted() {
        return dateCompleted;
    }

    public void setDateCompleted(Date dateCompleted) {
        this.dateCompleted = dateCompleted;
    }

    public Date getDateCanceled() {
        return dateCanceled;
    }

    public void setDateCanceled(Date dateCanceled) {
        this.dateCanceled = dateCanceled;
    }

    public String getHSKStatus() {
        return HSKStatus;
    }

    public void setHSKStatus(String HSKStatus) {
        this.HSKStatus = HSKStatus;
    }

    public String getGuestServiceStatus() {
        return guestServiceStatus;
    }

    public void setGuestServiceStatus(String guestServiceStatus) {
        this.guestServiceStatus = guestServiceStatus;
    }

    public Date getDateStarted() {
        return dateStarted;
    }

    public void setDateStarted(Date dateStarted) {
        this.dateStarted = dateStarted;
    }

    public long getLocationID() {
        return locationID;
    }

    public void setLocationID(long locationID) {
        this.locationID = locationID;
    }
    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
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

    public long getNewTaskSheetID() {
        return newTaskSheetID;
    }

    public void setNewTaskSheetID(long newTaskSheetID) {
        this.newTaskSheetID = newTaskSheetID;
    }

    public Date getLastModifiedDateUTC_Master() {
        return lastModifiedDateUTC_Master;
    }

    public void setLastModifiedDateUTC_Master(Date lastModifiedDateUTC_Master) {
        this.lastModifiedDateUTC_Master = lastModifiedDateUTC_Master;
    }

    /**
     * The local last-modified accessors override a supertype declaration, so code typed against
     * that supertype reaches this field.
     */
    @Override
    public Date getLastModifiedDateUTC_Local() {
        return lastModifiedDateUTC_Local;
    }

    @Override
    public void setLastModifiedDateUTC_Local(Date lastModifiedDateUTC_Local) {
        this.lastModifiedDateUTC_Local = lastModifiedDateUTC_Local;
    }

    /**
     * Reads exactly one row by advancing the cursor with moveToNext, so the caller must not move
     * the cursor onto the row first. If it does, that row is skipped. Returns null when the cursor
     * is null or no row is left, which is how readAll knows to stop.
     */
    public static TaskSheetTask read(Cursor dbCursor) {

        TaskSheetTask task = null;
        Log.v("TaskSheetTask.read", "Start");
        if (dbCursor != null) {
            if (dbCursor.moveToNext()) {
                task = new TaskSheetTask();

                // Columns are looked up by name on every call, so the query must select columns
                // with exactly these names.
                task.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
                task.setTaskID(dbCursor.getLong(dbCursor.getColumnIndex("TaskID")));
                task.setTaskSheetID(dbCursor.getLong(dbCursor.getColumnIndex("TaskSheetID")));
                task.setNewTaskSheetID(dbCursor.getLong(dbCursor.getColumnIndex("NewTaskSheetID")));
                task.setTaskSheetTypeID(dbCursor.getLong(dbCursor.getColumnIndex("TaskSheetTypeID")));
                task.setLocationID(dbCursor.getLong(dbCursor.getColumnIndex("LocationID")));
                task.setLocationName(dbCursor.getString(dbCursor.getColumnIndex("LocationName")));
                task.setTaskStatus(dbCursor.getString(dbCursor.getColumnIndex("TaskStatus")));
                task.setCredit(dbCursor.getLong(dbCursor.getColumnIndex("Credit")));
                task.setHSKStatus(dbCursor.getString(dbCursor.getColumnIndex("housekeepingStatus")));
                task.setGuestServiceStatus(dbCursor.getString(dbCursor.getColumnIndex("GuestServiceStatus")));
                // Only the exact text 1 gives true; 0, null or any other value gives false.
                task.setSynced(Objects.equals(dbCursor.getString(dbCursor.getColumnIndex("IsSynced")), "1"));
                task.setLocked(Objects.equals(dbCursor.getString(dbCursor.getColumnIndex("IsLocked")), "1"));
                task.setRoomInstructions(dbCursor.getString(dbCursor.getColumnIndex("RoomInstructions")));
                task.setTaskInstructions(dbCursor.getString(dbCursor.getColumnIndex("TaskInstructions")));

                // The three dates share one try block. If one fails to parse, the dates after it
                // stay null, the error is only logged, and the row is still returned.
                try {
                    task.setDateStarted(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("DateStarted"))));
                    task.setDateCompleted(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("DateCompleted"))));
                    task.setDateCanceled(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("DateCanceled"))));
                } catch (ParseException e) {
                    Log.v("TaskSheetTask.read", "Error: " + e.getMessage());
                }
                // Each last-modified column is read as a long only to test for 0. A 0 leaves the
                // date null. Any other value makes the code re-read the same column as a string
                // and parse it, so that string must be in a format
                // DateTimeHelper.getSystemDateTime accepts.
                Long LastModifiedDateUTC_Master = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Master"));
                Long LastModifiedDateUTC_Local = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Local"));

                // If the master time fails to parse, the local time is not attempted and stays
                // null. The stack trace is printed and the task is still returned.
                try {
                    if (LastModifiedDateUTC_Master == 0) {
                        task.setLastModifiedDateUTC_Master(null);
                    } else {
                        task.setLastModifiedDateUTC_Master(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Master"))));
                    }
                    if (LastModifiedDateUTC_Local == 0) {
                        task.setLastModifiedDateUTC_Local(null);
                    } else {
                        task.setLastModifiedDateUTC_Local(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Local"))));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Log.v("TaskSheetTask.read", "done!");
            }
            Log.v("TaskSheetTask.read", "done!");
        }
        return task;
    }

    /**
     * Builds the values for an insert or update. The keys mirror the column names read expects,
     * and _ID is not included, so the row identity is left to the caller.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues cv =  new ContentValues();

        cv.put("TaskID", getTaskID());
        cv.put("TaskSheetID", getTaskSheetID());
        cv.put("NewTaskSheetID", getNewTaskSheetID());
        cv.put("TaskSheetTypeID", getTaskSheetTypeID());
        cv.put("LocationID", getLocationID());
        cv.put("LocationName", getLocationName());
        cv.put("TaskStatus", getTaskStatus());
        cv.put("Credit", getCredit());
        cv.put("housekeepingStatus", getHSKStatus());
        cv.put("GuestServiceStatus", getGuestServiceStatus());
        // Dates are written as strings from DateTimeHelper.getSystemDateTimeString, the
        // counterpart of the parser read uses.
        cv.put("DateStarted", DateTimeHelper.getSystemDateTimeString(getDateStarted()));
        cv.put("DateCompleted", DateTimeHelper.getSystemDateTimeString(getDateCompleted()));
        cv.put("DateCanceled", DateTimeHelper.getSystemDateTimeString(getDateCanceled()));
        cv.put("RoomInstructions", getRoomInstructions());
        cv.put("TaskInstructions", getTaskInstructions());

        // Written as the text 1 or 0 to match read's string comparison.
        if (isSynced()) {
            cv.put("IsSynced", "1");
        } else {
            cv.put("IsSynced", "0");
        }
        if (isLocked()) {
            cv.put("IsLocked", "1");
        } else {
            cv.put("IsLocked", "0");
        }

        // A null time is written as the four-letter text NULL, not as an SQL null, so the column
        // always holds a string.
        if (getLastModifiedDateUTC_Master() != null) {
            cv.put("LastModifiedUTC_Master", DateTimeHelper.getSystemDateTimeString(getLastModifiedDateUTC_Master()));
        } else {
            cv.put("LastModifiedUTC_Master", "NULL");
        }

        if (getLastModifiedDateUTC_Local() != null) {
            cv.put("LastModifiedUTC_Local", DateTimeHelper.getSystemDateTimeString(getLastModifiedDateUTC_Local()));
        } else {
            cv.put("LastModifiedUTC_Local", "NULL");
        }
        return cv;
    }

    /**
     * Collects rows by calling read repeatedly until it returns null. A null or empty cursor
     * yields an empty list, never null. The cursor ends past its last row.
     */
    public static ArrayList<TaskSheetTask> readAll(Cursor dbCursor) {
        ArrayList<TaskSheetTask> tasks = new ArrayList<TaskSheetTask>();
        TaskSheetTask t = TaskSheetTask.read(dbCursor);
        while (t != null) {
            tasks.add(t);
            t = TaskSheetTask.read(dbCursor);
        }
        return tasks;
    }

    public static final Parcelable.Creator<TaskSheetTask> CREATOR = new Parcelable.Creator<TaskSheetTask>() {
        public TaskSheetTask createFromParcel(Parcel in) {
            return new TaskSheetTask();
        }

        public TaskSheetTask[] newArray(int size) {
            return new TaskSheetTask[size];
        }
    };
}
