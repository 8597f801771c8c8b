/*
 * Model for a task sheet type: Jackson fills it from JSON, and it is copied to and from a local
 * database table. read maps the cursor's next row to an instance and returns null when rows run
 * out, readAll loops over read, and getContentValues produces the matching column map for writes.
 * Only the server's last-modified time is kept, in LastModifiedUTC_Master.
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
 * Unknown JSON fields are ignored, and properties at default values are omitted on output.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class TaskSheetType extends DbModelBase {
    @JsonProperty("TaskSheetTypeID")
    private long taskSheetTypeID;
    @JsonProperty("TaskSheetTypeName")
    private String taskSheetTypeName;
    @JsonProperty("PMSCode")
    private String PMSCode;
    /**
     * Persisted in the IsActive column. read treats only the string form 1 as true.
     */
    @JsonProperty("IsActive")
    private boolean isActive;
    /**
     * Bound from the JSON property lastModifiedDateUTC; null means no time is known.
     */
    @JsonProperty("lastModifiedDateUTC")
    private Date lastModifiedDateUTC_Master;

    public long getTaskSheetTypeID() {
        return taskSheetTypeID;
    }

    public void setTaskSheetTypeID(long taskSheetTypeID) {
        this.taskSheetTypeID = taskSheetTypeID;
    }

    public String getTaskSheetTypeName() {
        return taskSheetTypeName;
    }

    public void setTaskSheetTypeName(String name) {
        this.taskSheetTypeName = name;
    }

    public String getPMSCode() {
        return PMSCode;
    }

    public void setPMSCode(String PMSCode) {
        this.PMSCode = PMSCode;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public Date getLastModifiedDateUTC_Master() {
        return lastModifiedDateUTC_Master;
    }

    public void setLastModifiedDateUTC_Master(Date lastModifiedDateUTC_Master) {
        this.lastModifiedDateUTC_Master = lastModifiedDateUTC_Master;
    }

    /**
     * Advances the cursor by one row itself and returns null for a null or exhausted cursor.
     * readAll relies on that null to stop.
     */
    public static TaskSheetType read(Cursor dbCursor) {

        TaskSheetType taskSheetType = null;
        Log.v("TaskSheetType.read", "Start");
        if (dbCursor != null) {
            if (dbCursor.moveToNext()) {
                taskSheetType = new TaskSheetType();

                taskSheetType.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
                taskSheetType.setTaskSheetTypeID(dbCursor.getLong(dbCursor.getColumnIndex("TaskSheetTypeID")));
                taskSheetType.setTaskSheetTypeName(dbCursor.getString(dbCursor.getColumnIndex("TaskSheetTypeName")));
                taskSheetType.setPMSCode(dbCursor.getString(dbCursor.getColumnIndex("PMSCode")));
                taskSheetType.setIsActive(Objects.equals(dbCursor.getString(dbCursor.getColumnIndex("IsActive")), "1"));
                // A 0 read as a long leaves the date null; otherwise the column is re-read as a
                // string and parsed. A parse failure prints the stack trace and still returns the
                // object.
                Long LastModifiedDateUTC_Master = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Master"));

                try {
                    if (LastModifiedDateUTC_Master == 0) {
                        taskSheetType.setLastModifiedDateUTC_Master(null);
                    } else {
                        taskSheetType.setLastModifiedDateUTC_Master(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Master"))));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Log.v("TaskSheetType.read", "done!");


            }
            Log.v("TaskSheetType.read", "done!");
        }
        return taskSheetType;
    }

    /**
     * Column map for writes, with keys matching the names read looks up. _ID is not included.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues cv =  new ContentValues();

        cv.put("TaskSheetTypeID", getTaskSheetTypeID());
        cv.put("TaskSheetTypeName", getTaskSheetTypeName());
        cv.put("PMSCode", getPMSCode());
        // Put as a boolean rather than the text that TaskSheetTask uses for its flags. read
        // recovers it by comparing the column's string form with 1.
        cv.put("IsActive", isActive());

        // A missing time is stored as the literal text NULL.
        if (getLastModifiedDateUTC_Master() != null) {
            cv.put("LastModifiedUTC_Master", DateTimeHelper.getSystemDateTimeString(getLastModifiedDateUTC_Master()));
        } else {
            cv.put("LastModifiedUTC_Master", "NULL");
        }

        return cv;
    }

    /**
     * Calls read until it returns null, so a null or empty cursor gives an empty list.
     */
    public static ArrayList<TaskSheetType> readAll(Cursor dbCursor) {
        ArrayList<TaskSheetType> taskSheetTypes = new ArrayList<TaskSheetType>();
        TaskSheetType t = TaskSheetType.read(dbCursor);
        while (t != null) {
            taskSheetTypes.add(t);
            t = TaskSheetType.read(dbCursor);
        }
        return taskSheetTypes;
    }

    public static final Parcelable.Creator<TaskSheetType> CREATOR = new Parcelable.Creator<TaskSheetType>() {
        public TaskSheetType createFromParcel(Parcel in) {
            return new TaskSheetType();
        }

        public TaskSheetType[] newArray(int size) {
            return new TaskSheetType[size];
        }
    };

}
