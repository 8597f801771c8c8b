/*
 * Maps one job type between three forms: server JSON through the Jackson annotations, a SQLite row
 * through read() and getContentValues(), and in-memory objects that are sorted and compared by
 * their display text. read() consumes one cursor row per call, and readAll() calls it until it
 * returns null, so the cursor must be positioned before the first row wanted. getContentValues()
 * writes the column names read() looks up, except _ID, which read() takes but this class never
 * writes. Sorting, equality and hashing rest on the name and the department code, not on any ID.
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
import org.codehaus.jackson.map.annotate.JsonRootName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Unknown JSON keys are skipped on reading. With NON_DEFAULT inclusion, fields still at their
 * default values (false, 0 or null) are left out when serializing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("MobileRequest")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class JobType extends DbModelBase implements Comparable<JobType> {

    /**
     * JSON keys differ from the field names and from the database column names. For example,
     * RequestDescription fills JobTypeName, AllowMultiplePosting fills allowDuplicatePosting and
     * EstimatedTime fills duration, so renaming a field does not change its JSON key.
     */
    @JsonProperty("ID")
    private long JobTypeID;
    @JsonProperty("RequestDescription")
    private String JobTypeName;
    @JsonProperty("RequireAgent")
    private boolean requireAgent;
    @JsonProperty("DepartmentCode")
    private String departmentCode;
    @JsonProperty("AllowMultiplePosting")
    private boolean allowDuplicatePosting;
    @JsonProperty("MandatoryDetails")
    private boolean mandatoryJobDetails;
    @JsonProperty("IsActive")
    private boolean active;
    @JsonProperty("EstimatedTime")
    private int duration;
    @JsonProperty("PriorityCode")
    private String priorityCode;

    /**
     * Filled from the JSON key LastModifiedDateUTC but stored in the column
     * LastModifiedUTC_Master. The local date used alongside it is reached through inherited
     * accessors.
     */
    @JsonProperty("LastModifiedDateUTC")
    private Date lastModifiedDateUTC_Master;


    public JobType() {}

    /**
     * Sets every field except priorityCode and the master date, which stay null until they are set
     * separately.
     */
    public JobType (long jobTypeID, String name, boolean requireAgent,
                    String departmentCode, boolean allowDuplicatePosting,
                    boolean mandatoryJobDetails,  boolean active, int duration) {
        this();
        setDuration(duration);
        setAllowDuplicatePosting(allowDuplicatePosting);
        setActive(active);
        setMandatoryJobDetails(mandatoryJobDetails);
        setDepartmentCode(departmentCode);
        setRequireAgent(requireAgent);
        setJobTypeName(name);
        setJobTypeID(jobTypeID);
    }

    public void setJobTypeID(long jobTypeID) {
        this.JobTypeID = jobTypeID;
    }
    public long getJobTypeID() {
        return JobTypeID;
    }

    public void setJobTypeName(String jobTypeName) {
        this.JobTypeName = jobTypeName;
    }
    public String getJobTypeName() {
        return JobTypeName;
    }

    /**
     * Advances the cursor by one row with moveToNext() and builds a JobType from that row. It
     * returns null when the cursor is null or has no further row, which is the signal readAll()
     * uses to stop. Columns are looked up by name on each call, so the query must select every
     * name used below.
     */
    public static JobType read(Cursor dbCursor) {
        Log.v("JobType.read", "Start");
        JobType jobType = null;
        if (dbCursor != null){
            if (dbCursor.moveToNext()){
                jobType = new JobType();
                jobType.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
                jobType.setJobTypeID(dbCursor.getLong(dbCursor.getColumnIndex("JobTypeID")));
                jobType.setJobTypeName(dbCursor.getString(dbCursor.getColumnIndex("JobTypeName")));
                jobType.setDepartmentCode(dbCursor.getString(dbCursor.getColumnIndex("DepartmentCode")));
                // A flag counts as true only when the column text is exactly "1"; null or any
                // other text gives false.
                jobType.setRequireAgent(Objects.equals(dbCursor.getString(dbCursor.getColumnIndex("RequireAgent")), "1"));
                jobType.setActive(Objects.equals(dbCursor.getString(dbCursor.getColumnIndex("Active")), "1"));
                jobType.setMandatoryJobDetails(Objects.equals(dbCursor.getString(dbCursor.getColumnIndex("MandatoryJobDetails")), "1"));
                jobType.setAllowDuplicatePosting(Objects.equals(dbCursor.getString(dbCursor.getColumnIndex("AllowDuplicatePosting")), "1"));
                jobType.setDuration(dbCursor.getInt(dbCursor.getColumnIndex("Duration")));
                jobType.setPriorityCode(dbCursor.getString(dbCursor.getColumnIndex("PriorityCode")));

                // A stored value of 0 means the date is not set
                Long LastModifiedDateUTC_Master = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Master"));
                Long LastModifiedDateUTC_Local = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Local"));
                try {
                    // The master date is parsed before the local one, so a ParseException on the
                    // master leaves the local date unset. The exception is only printed, and the
                    // partly filled JobType is still returned.
                    if (LastModifiedDateUTC_Master == 0) {
                        jobType.setLastModifiedDateUTC_Master(null);
                    } else {
                        jobType.setLastModifiedDateUTC_Master(DateTimeHelper.getSystemDateTime(
                                dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Master"))));
                    }
                    if (LastModifiedDateUTC_Local == 0) {
                        jobType.setLastModifiedDateUTC_Local(null);
                    } else {
                        jobType.setLastModifiedDateUTC_Local(DateTimeHelper.getSystemDateTime(
                                dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Local"))));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Log.v("JobType.read", "done!");
            }
            Log.v("JobType.read", "done!");
        }
        return jobType;
    }


    /**
     * Joins the name and the department code with a comma, e.g. "Extra Towels, HSK". A null part
     * prints as "null", so the result itself is never null.
     */
    @Override
    public String toString() {
        return getJobTypeName() + ", " + getDepartmentCode();
    }

    /**
     * Compares the whole toString() text with String.compareTo, so ordering is case-sensitive and
     * uppercase names sort before lowercase ones.
     */
    @Override
    public int compareTo(JobType another) {
        return toString().compareTo(another.toString());
    }

    /**
     * Two job types are equal when their name and department code match, even if their JobTypeID
     * values differ. hashCode() hashes the same text, so equal objects hash alike.
     */
    @Override
    public boolean equals(Object another) {
        return another != null && (another instanceof JobType) ? toString().equals(((JobType)another).toString()) : false;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /**
     * createFromParcel returns a new JobType without reading the parcel, so each field comes back
     * at its default value.
     */
    public static final Parcelable.Creator<JobType> CREATOR = new Parcelable.Creator<JobType>() {
        public JobType createFromParcel(Parcel in) {return new JobType();}
        public JobType[] newArray(int size) {return new JobType[size];}
    };

    public boolean isRequireAgent() {
        return requireAgent;
    }
    public void setRequireAgent(boolean requireAgent) {
        this.requireAgent = requireAgent;
    }
    public String getDepartmentCode() {
        return departmentCode;
    }
    public void setDepartmentCode(String departmentCode) {
        this.departmentCode = departmentCode;
    }
    public boolean isAllowDuplicatePosting() {
        return allowDuplicatePosting;
    }
    public void setAllowDuplicatePosting(boolean allowDuplicatePosting) {
        this.allowDuplicatePosting = allowDuplicatePosting;
    }
    public boolean isMandatoryJobDetails() {
        return mandatoryJobDetails;
    }
    public void setMandatoryJobDetails(boolean mandatoryJobDetails) {
        this.mandatoryJobDetails = mandatoryJobDetails;
    }
    public boolean isActive() {
        return active;
    }
    public void setActive(boolean active) {
        this.active = active;
    }
    public int getDuration() {
        return duration;
    }
    public void setDuration(int duration) {
        this.duration = duration;
    }
    public String getPriorityCode() {
        return priorityCode;
    }
    public void setPriorityCode(String priorityCode) {
        this.priorityCode = priorityCode;
    }
    public Date getLastModifiedDateUTC_Master() {
        return lastModifiedDateUTC_Master;
    }
    public void setLastModifiedDateUTC_Master(Date lastModifiedDateUTC_Master) {
        this.lastModifiedDateUTC_Master = lastModifiedDateUTC_Master;
    }

    /**
     * Builds the row for an insert or update under the column names read() looks up; _ID is not
     * included. Booleans are put as Boolean values, and read() accepts them back only as the text
     * "1".
     */
    @Override
    public ContentValues getContentValues () {
        ContentValues values = new ContentValues();
        values.put("JobTypeID", getJobTypeID());
        values.put("JobTypeName", getJobTypeName());
        values.put("Active", isActive());
        values.put("AllowDuplicatePosting", isAllowDuplicatePosting());
        values.put("MandatoryJobDetails", isMandatoryJobDetails());
        values.put("RequireAgent", isRequireAgent());
        values.put("DepartmentCode", getDepartmentCode());
        values.put("Duration", getDuration());
        values.put("PriorityCode", getPriorityCode());
        // A date is stored as the string from getSystemDateTimeString, and read() parses that
        // column's string with getSystemDateTime. A null date is stored as the text NULL instead
        // of being left out.
        if (getLastModifiedDateUTC_Master() != null) {
            values.put("LastModifiedUTC_Master",
                    DateTimeHelper.getSystemDateTimeString(getLastModifiedDateUTC_Master()));
        } else values.put("LastModifiedUTC_Master", "NULL");
        if (getLastModifiedDateUTC_Local() != null) {
            values.put("LastModifiedUTC_Local",
                    DateTimeHelper.getSystemDateTimeString(getLastModifiedDateUTC_Local()));
        } else values.put("LastModifiedUTC_Local", "NULL");

        return values;
    }


    /**
     * Collects rows from the cursor's current position to its end. A null or empty cursor gives an
     * empty list, never null. The cursor is left past its last row and is not closed here.
     */
    public static ArrayList<JobType> readAll(Cursor dbCursor) {
        ArrayList<JobType> byConditionArrayList = new ArrayList<>();
        JobType temp = read(dbCursor);
        while (temp != null) {
            byConditionArrayList.add(temp);
            temp = read(dbCursor);
        }
        return byConditionArrayList;
    }

}
