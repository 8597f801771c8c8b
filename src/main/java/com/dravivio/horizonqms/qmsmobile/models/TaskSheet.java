/*
 * Holds one task sheet header and moves it between three forms: JSON through the Jackson
 * annotations on its fields, local database rows through read and readAll, and a ContentValues map
 * through getContentValues for writing. JSON names and column names differ for several fields, so
 * each field may go by three names. read consumes one cursor row per call, and readAll repeats it
 * until read returns null. A cursor is therefore walked forward from wherever it stands.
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

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Unknown JSON properties are skipped instead of failing deserialization, and on serialization any
 * property holding its default value is left out.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include= JsonSerialize.Inclusion.NON_DEFAULT)
public class TaskSheet extends DbModelBase {
    /**
     * Rebuilding from a Parcel reads nothing from it: createFromParcel returns a fresh instance
     * with every field at its default.
     */
    public static final Parcelable.Creator<TaskSheet> CREATOR = new Parcelable.Creator<TaskSheet>() {
        public TaskSheet createFromParcel(Parcel in) {
            return new TaskSheet();
        }

        public TaskSheet[] newArray(int size) {
            return new TaskSheet[size];
        }
    };

    /**
     * JSON TaskSheetID fills this field and the TaskSheetID column; it is separate from the local
     * _ID that read sets through set_ID.
     */
    @JsonProperty("TaskSheetID")
    private long taskSheetID;

    @JsonProperty("TaskDate")
    private Date taskDate;

    @JsonProperty("TaskSheetCode")
    private String taskSheetCode;

    /**
     * JSON TotalCreditsInSheet lands here and is stored in the TotalCredit column;
     * TotalRoomsInSheet likewise maps to the TotalRooms column.
     */
    @JsonProperty("TotalCreditsInSheet")
    private long totalCredit;

    @JsonProperty("TotalRoomsInSheet")
    private long totalRooms;

    @JsonProperty("DateCreated")
    private Date dateCreated;

    @JsonProperty("AgentName")
    private String agentName;

    @JsonProperty("PMSTaskSheetID")
    private String PMSTaskSheetID;

    public String getPropertyCode() {
        return propertyCode;
    }

    public void setPropertyCode(String propertyCode) {
        this.propertyCode = propertyCode;
    }

    @JsonProperty("PropertyCode")
    private String propertyCode;

    /**
     * Filled from JSON lastModifiedDateUTC and stored in the LastModifiedUTC_Master column; null
     * stands for no value in both read and getContentValues.
     */
    @JsonProperty("lastModifiedDateUTC")
    private Date lastModifiedDateUTC_Master;


    /**
     * JSON AgentCode fills agentID, which read and getContentValues keep under the AgentID column.
     */
    @JsonProperty("AgentCode")
    private String agentID;

    @JsonProperty("Attendance")
    private String attendance;

    @JsonProperty("TaskInstructions")
    private String taskInstructions;

    public long getTaskSheetID() {
        return taskSheetID;
    }

    public void setTaskSheetID(long taskSheetID) {
        this.taskSheetID = taskSheetID;
    }

    public Date getTaskDate() {
        return taskDate;
    }

    public void setTaskDate(Date taskDate) {
        this.taskDate = taskDate;
    }

    public String getTaskSheetCode() {
        return taskSheetCode;
    }

    public void setTaskSheetCode(String taskSheetCode) {
        this.taskSheetCode = taskSheetCode;
    }

    public long getTotalCredit() {
        return totalCredit;
    }

    public void setTotalCredit(long totalCredit) {
        this.totalCredit = totalCredit;
    }

    public long getTotalRooms() {
        return totalRooms;
    }

    public void setTotalRooms(long totalRooms) {
        this.totalRooms = totalRooms;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getAgentID() {
        return agentID;
    }

    public void setAgentID(String agentID) {
        this.agentID = agentID;
    }

    public String getAttendance() {
        return attendance;
    }

    public void setAttendance(String attendance) {
        this.attendance = attendance;
    }

    public String getTaskInstructions() {
        return taskInstructions;
    }

    public void setTaskInstructions(String taskInstructions) {
        this.taskInstructions = taskInstructions;
    }

    public String getPMSTaskSheetID() {
        return PMSTaskSheetID;
    }

    public void setPMSTaskSheetID(String PMSTaskSheetID) {
        this.PMSTaskSheetID = PMSTaskSheetID;
    }

    public Date getLastModifiedDateUTC_Master()
    {
        return this.lastModifiedDateUTC_Master;
    }
    public void setLastModifiedDateUTC_Master(Date lastModifiedDateUTC_Master)
    {
        this.lastModifiedDateUTC_Master = lastModifiedDateUTC_Master;
    }

    /**
     * Advances the cursor with moveToNext and maps that row to a new TaskSheet. It returns null
     * for a null cursor or when no row is left, and each call consumes exactly one row.
     */
    public static TaskSheet read(Cursor dbCursor) {
        TaskSheet taskSheet = null;
        Log.v("TaskSheet.read", "Start");
        if (dbCursor != null) {
            if (dbCursor.moveToNext()) {
                taskSheet = new TaskSheet();
                taskSheet.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
                taskSheet.setTaskSheetID(dbCursor.getLong(dbCursor.getColumnIndex("TaskSheetID")));
                taskSheet.setPMSTaskSheetID(dbCursor.getString(dbCursor.getColumnIndex("PMSTaskSheetID")));
                taskSheet.setTaskSheetCode(dbCursor.getString(dbCursor.getColumnIndex("TaskSheetCode")));
                taskSheet.setAgentID(dbCursor.getString(dbCursor.getColumnIndex("AgentID")));
                taskSheet.setAgentName(dbCursor.getString(dbCursor.getColumnIndex("AgentName")));
                taskSheet.setTotalCredit(dbCursor.getLong((dbCursor.getColumnIndex("TotalCredit"))));
                taskSheet.setTotalRooms(dbCursor.getLong(dbCursor.getColumnIndex("TotalRooms")));
                taskSheet.setTaskInstructions(dbCursor.getString(dbCursor.getColumnIndex("TaskInstructions")));
                taskSheet.setAttendance(dbCursor.getString(dbCursor.getColumnIndex("Attendance")));
                taskSheet.setPropertyCode(dbCursor.getString(dbCursor.getColumnIndex("PropertyCode")));
                // The three dates share one try block, so a ParseException on TaskDate also leaves
                // DateCreated and the last-modified date unset; the error is only logged and the
                // partly filled object is still returned.
                try {
                    taskSheet.setTaskDate(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("TaskDate"))));
                    taskSheet.setDateCreated(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("DateCreated"))));
                    // A zero reading is treated as no date. Under SQLite's conversion, text that
                    // does not start with a number reads as 0, including the "NULL" text that
                    // getContentValues writes, so that round trip yields null.
                    Long LastModifiedDateUTC_Master = (dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Master")));
                    if (LastModifiedDateUTC_Master == 0) {
                        taskSheet.setLastModifiedDateUTC_Master(null);
                    } else {
                        // A non-zero reading means the column holds a date, so the same column is
                        // read again as text and parsed into a Date.
                        taskSheet.setLastModifiedDateUTC_Master(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Master"))));
                    }
                } catch (ParseException ex) {
                    Log.v("TaskSheet.read", "Error: " + ex.getMessage());
                }
                Log.v("TaskSheet.read", "done!");
            }
            Log.v("TaskSheet.read", "done!");
        }
        return taskSheet;
    }


    /**
     * Builds the column map mirroring read, with dates turned into text by DateTimeHelper; _ID is
     * not included.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("TaskSheetID", getTaskSheetID());
        contentValues.put("PMSTaskSheetID", getPMSTaskSheetID());
        contentValues.put("TaskSheetCode", getTaskSheetCode());
        contentValues.put("AgentID", getAgentID());
        contentValues.put("AgentName", getAgentName());
        contentValues.put("TotalCredit", getTotalCredit());
        contentValues.put("TotalRooms", getTotalRooms());
        contentValues.put("TaskDate", DateTimeHelper.getSystemDateTimeString(getTaskDate()));
        contentValues.put("DateCreated", DateTimeHelper.getSystemDateTimeString(getDateCreated()));
        contentValues.put("TaskInstructions", getTaskInstructions());
        contentValues.put("Attendance", getAttendance());
        contentValues.put("PropertyCode", getPropertyCode());
        // A missing last-modified date is written as the four-character text "NULL", not as SQL
        // NULL; read turns it back into null through its zero check.
        if (getLastModifiedDateUTC_Master() != null) {
            contentValues.put("LastModifiedUTC_Master", DateTimeHelper.getSystemDateTimeString(getLastModifiedDateUTC_Master()));
        } else {
            contentValues.put("LastModifiedUTC_Master", "NULL");
        }
        return contentValues;
    }

    /**
     * Collects rows until read returns null. A null or already exhausted cursor gives an empty
     * list, and the cursor is left after its last row without being closed here.
     */
    public static ArrayList<TaskSheet> readAll(Cursor dbCursor) {
        ArrayList<TaskSheet> taskSheetArray = new ArrayList<TaskSheet>();
        TaskSheet m = null;
        m = read(dbCursor);
        while (m != null) {
            taskSheetArray.add(m);
            m = read(dbCursor);
        }
        return taskSheetArray;
    }
}
