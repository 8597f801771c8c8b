/*
 * Holds one job's data and moves it between three forms: JSON through the Jackson annotations,
 * rows of the local SQLite database through read, readAll and getContentValues, and yes/no answers
 * from the can... methods, which check the job's state against a UserAuthorization. Dates are
 * stored as text produced by DateTimeHelper, and a missing date is written as the literal text
 * "NULL". Most flags are read back by comparing the column text with "1". State codes are single
 * letters, and "D" is always turned into the postponed code. With Jackson's NON_DEFAULT inclusion,
 * serialised JSON leaves out properties still equal to the values of a freshly constructed Job.
 * isKeywordMatched supports free-text search over the readable fields.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.managers.UserAuthorization;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Model class for Job table in database
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class Job extends DbModelBase implements Serializable, ISearchable
{
    @JsonProperty("JobID")
    private Long JobID;
    @JsonProperty("JobTypeName")
    private String JobTypeName;
    @JsonProperty("LocationID")
    private long LocationID;
    @JsonProperty("LocationName")
    private String LocationName;
    @JsonProperty("JobDescription")
    private String JobDescription;
    /**
     * HasAttach is a boxed Boolean, so it can be null after the constructor or JSON fills it.
     * setHasAttach only takes a primitive, and read always leaves it true or false.
     */
    @JsonProperty("HasAttach")
    private Boolean HasAttach;
    @JsonProperty("CreatedOn")
    private Date CreatedOn;
    @JsonProperty("DueOn")
    private Date DueOn;
    /**
     * Holds one of the JOB_STATE_ codes. Both its getter and its setter replace "D" with the
     * postponed code "P".
     */
    @JsonProperty("JobStateCode")
    private String JobStateCode;
    @JsonProperty("LocationStateCode")
    private String LocationStateCode;
    @JsonProperty("PropertyCode")
    private String PropertyCode;
    /**
     * Only getContentValues stores these local flags, as the text "1" or "0", and read turns any
     * value other than "1" into false.
     */
    @JsonProperty("synced")
    private boolean synced;
    @JsonProperty("locked")
    private boolean locked;
    @JsonProperty("jobTypeID")
    private long jobTypeID;
    /**
     * These boxed Long IDs are null when JSON omits them, but after read they hold 0 for a SQL
     * NULL, because SQLite cursors return 0 from getLong for a null column.
     */
    @JsonProperty("GuestProfileID")
    private Long guestProfileID;
    @JsonProperty("GuestName")
    private String GuestName;
    @JsonProperty("AgentName")
    private String AgentName;
    @JsonProperty("AgentID")
    private Long AgentID;
    @JsonProperty("ReasonID")
    private Long ReasonID;
    @JsonProperty("StateDate")
    private Date StateDate;
    @JsonProperty("IsOverDue")
    private boolean IsOverDue;
    @JsonProperty("HasReminder")
    private boolean HasReminder;
    /**
     * The costs are boxed Doubles. They stay null when the JSON has no value for them, while read
     * fills them through getDouble, which gives 0.0 for a SQL NULL.
     */
    @JsonProperty("CompensationCost")
    private Double CompensationCost;
    @JsonProperty("LaborCost")
    private Double LaborCost;
    @JsonProperty("SparePartsCost")
    private Double SparePartsCost;
    @JsonProperty("DepartmentCode")
    private String DepartmentCode;
    @JsonProperty("priorityCode")
    private String priorityCode;
    @JsonProperty("createdBy")
    private String createdBy;
    @JsonProperty("AllocatedTime")
    private int AllocatedTime;
    @JsonProperty("totalProcessTime")
    private int totalProcessTime;
    @JsonProperty("EfficiencyRatio")
    private String efficiencyRatio;
    /**
     * These three modification dates are stored in the columns LastModifiedUTC_Master,
     * LastModifiedUTC_Local and LastModifiedJobSateDateUTC. When a date is missing, the column
     * holds the text "NULL" rather than a SQL null.
     */
    @JsonProperty("lastModifiedDateUTC_Master")
    private Date lastModifiedDateUTC_Master;
    @JsonProperty("lastModifiedDateUTC_Local")
    private Date lastModifiedDateUTC_Local;
    @JsonProperty("lastModifiedJobSateDateUTC")
    private Date lastModifiedJobSateDateUTC;
    @JsonProperty("IsActive")
    private boolean isActive;
    @JsonProperty("TargetDepartmentCode")
    private String targetDepartmentCode;
    @JsonProperty("LocationCategoryCode")
    private String locationCategoryCode;
    private Long ID;


    /**
     * The can... methods compare state codes with equalsIgnoreCase, so "n" counts as new in the
     * same way as "N".
     */
    public static final String JOB_STATE_NEW            = "N";
    public static final String JOB_STATE_ASSIGNED       = "A";
    public static final String JOB_STATE_POSTPONED      = "P";
    public static final String JOB_STATE_FINISHED       = "F";
    public static final String JOB_STATE_CANCELED       = "X";
    /**
     * For a job in state K, every can... method returns false except canAddJobNote.
     */
    public static final String JOB_STATE_ACKNOWLEDGED   = "K";

    /**
     * Creates empty Job objects; the parcel content is not read
     */
    public static final Parcelable.Creator<Job> CREATOR = new Parcelable.Creator<Job>() {
        @Override
        public Job createFromParcel(Parcel in) {
            return new Job();
        }

        @Override
        public Job[] newArray(int size) {
            return new Job[size];
        }
    };


    /**
     * Gets the codes for property in which the job occurred
     */
    public String getPropertyCode() {
        return PropertyCode;
    }

    /**
     * Sets the codes for property in which the job occurred
     */
    public void setPropertyCode(String propertyCode) {
        PropertyCode = propertyCode;
    }


    /**
     * Default constructor
     */
    public Job() {
    }

    /**
     * This constructor sets all basic properties of Job class
     */
    public Job(String jobTypeName,
               String locationName,
               String jobStatusCode,
               String jobDescription,
               Long jobID,
               long locationID,
               Date dueOn,
               Date createdON,
               Boolean hasAttach, boolean _synced) {
        // The fields are assigned directly rather than through the setters. A "D" passed as
        // jobStatusCode therefore stays in the field until getJobStateCode rewrites it. Every
        // field not among the parameters keeps its default value.
        this();
        this.JobTypeName = jobTypeName;
        this.LocationName = locationName;
        this.JobStateCode = jobStatusCode;
        this.JobDescription = jobDescription;
        this.JobID = jobID;
        this.LocationID = locationID;
        this.CreatedOn = createdON;
        this.HasAttach = hasAttach;
        this.synced = _synced;
        DueOn = dueOn;
    }

    /**
     * Reads the next Job in the provided cursor
     */
    public static Job read(Cursor dbCursor)
    {
        // Each call uses up exactly one row through moveToNext, so the cursor must sit just before
        // the row wanted; if the cursor is already on a row, the next one is read. The method
        // returns null both for a null cursor and when no rows are left, and readAll relies on
        // this to stop.
        Log.v("Job.read", "Start");
        Job outObj = null;
        if (dbCursor == null)
        {
            Log.v("Job.read", "cursor is null");
            return null;
        }
        Log.v("Job.read", "isBeforeFirst=" + String.valueOf( dbCursor.isBeforeFirst()));
        if (dbCursor.moveToNext())
        {
            Log.v("Job.read", "moved to next successfully");
            outObj = new Job();
            // Columns are looked up by name for each row. The names must match those written by
            // getContentValues, except _ID, which getContentValues does not put.
            outObj.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
            outObj.setJobID(dbCursor.getLong(dbCursor.getColumnIndex("JobID")));
            outObj.setJobDescription(dbCursor.getString(dbCursor.getColumnIndex("JobDescription")));
            outObj.setLocationCategoryCode(dbCursor.getString(dbCursor.getColumnIndex("LocationCategoryCode")));
            outObj.setJobTypeID(dbCursor.getLong(dbCursor.getColumnIndex("JobTypeID")));
            outObj.setJobTypeName(dbCursor.getString(dbCursor.getColumnIndex("JobTypeName")));
            outObj.setLocationID(dbCursor.getLong(dbCursor.getColumnIndex("LocationID")));
            outObj.setLocationName(dbCursor.getString(dbCursor.getColumnIndex("LocationName")));
            outObj.setLocationStateCode(dbCursor.getString(dbCursor.getColumnIndex("LocationStateCode")));
            outObj.setJobStateCode(dbCursor.getString(dbCursor.getColumnIndex("JobStateCode")));
            outObj.setPropertyCode(dbCursor.getString(dbCursor.getColumnIndex("PropertyCode")));
            // DueOn is first read as a number only to test it for zero. SQLite turns the text
            // "NULL" into 0, so a missing due date stays null here, and any other value is read
            // again as text and parsed.
            Long dueOnInMilliSec = dbCursor.getLong(dbCursor.getColumnIndex("DueOn"));
            try {
                // CreatedOn has no zero check, so the stored text is always passed to
                // DateTimeHelper. If that throws ParseException, CreatedOn stays null, because a
                // new Job starts with every date unset.
                outObj.setCreatedOn(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("CreatedOn"))));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // StateDate and DueOn are parsed in separate try blocks, so a state date that fails
            // to parse does not stop DueOn from being set.
            try {
                outObj.setStateDate(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("JobStateDate"))));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                if (dueOnInMilliSec == 0) {
                    outObj.setDueOn(null);
                } else {
                    outObj.setDueOn(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("DueOn"))));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The flags count as true only when the column text is exactly "1". A Boolean put into
            // ContentValues is bound by Android's SQLite layer as 1 or 0 and reads back as "1" or
            // "0". A SQL NULL gives a null string, which Objects.equals treats as false without
            // throwing.
            outObj.setHasAttach(Objects.equals(dbCursor.getString(dbCursor.getColumnIndex("HasAttachment")), "1"));
            outObj.setSynced(Objects.equals(dbCursor.getString(dbCursor.getColumnIndex("IsSynced")), "1"));
            outObj.setLocked(Objects.equals(dbCursor.getString(dbCursor.getColumnIndex("IsLocked")), "1"));
            // With a SQLite cursor, a SQL NULL in GuestProfileID, AgentID or ReasonID reads as 0,
            // so these fields are never null after read.
            outObj.setGuestProfileID(dbCursor.getLong(dbCursor.getColumnIndex("GuestProfileID")));
            outObj.setGuestName(dbCursor.getString(dbCursor.getColumnIndex("GuestName")));
            outObj.setAgentName(dbCursor.getString(dbCursor.getColumnIndex("AgentName")));
            outObj.setAgentID(dbCursor.getLong(dbCursor.getColumnIndex("AgentID")));
            outObj.setReasonID(dbCursor.getLong(dbCursor.getColumnIndex("ReasonID")));
            outObj.setIsOverDue(Objects.equals(dbCursor.getString(dbCursor.getColumnIndex("IsOverDue")), "1"));
            outObj.setHasReminder(Objects.equals(dbCursor.getString(dbCursor.getColumnIndex("HasReminder")), "1"));
            outObj.setAllocatedTime(dbCursor.getInt(dbCursor.getColumnIndex("AllocatedTime")));
            outObj.setDepartmentCode(dbCursor.getString(dbCursor.getColumnIndex("DepartmentCode")));
            outObj.setTargetDepartmentCode(dbCursor.getString(dbCursor.getColumnIndex("TargetDepartmentCode")));
            outObj.setPriorityCode(dbCursor.getString(dbCursor.getColumnIndex("PriorityCode")));
            outObj.setCreatedBy(dbCursor.getString(dbCursor.getColumnIndex("CreatedBy")));
            outObj.setLaborCost(dbCursor.getDouble(dbCursor.getColumnIndex("LaborCost")));
            outObj.setCompensationCost(dbCursor.getDouble(dbCursor.getColumnIndex("CompensationCost")));
            outObj.setSparePartsCost(dbCursor.getDouble(dbCursor.getColumnIndex("SparePartsCost")));
            // JobTimeToFinish fills totalProcessTime, and the efficiency ratio is kept as text
            // instead of being parsed as a number.
            outObj.setTotalProcessTime(dbCursor.getInt(dbCursor.getColumnIndex("JobTimeToFinish")));
            outObj.setEfficiencyRatio(dbCursor.getString(dbCursor.getColumnIndex("JobEfficiencyRatio")));
            outObj.setIsActive(Objects.equals(dbCursor.getString(dbCursor.getColumnIndex("IsActive")), "1"));
            Long lastModifiedDateMaster = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Master"));
            Long lastModifiedDateUTC_Local = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Local"));
            Long lastModifiedDateUTC_JobSate = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedJobSateDateUTC"));

            // Each of these three dates has its own try block, so a parse failure leaves only
            // that date null. A zero reading through getLong means "no date". The literal
            // text "NULL" that getContentValues writes for a missing date reads as 0 in SQLite, so
            // it comes back as null here.
            try {
                if (lastModifiedDateMaster == 0) {
                    outObj.setLastModifiedDateUTC_Master(null);
                } else {
                    outObj.setLastModifiedDateUTC_Master(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Master"))));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                if (lastModifiedDateUTC_Local == 0) {
                    outObj.setLastModifiedDateUTC_Local(null);
                } else {
                    outObj.setLastModifiedDateUTC_Local(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Local"))));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                if (lastModifiedDateUTC_JobSate == 0) {
                    outObj.setLastModifiedJobSateDateUTC(null);
                } else {
                    outObj.setLastModifiedJobSateDateUTC(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedJobSateDateUTC"))));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Log.v("Job.read", "job filled");
        }
        Log.v("Job.read", "done!");
        return outObj;
    }

    public void setReasonID(Long reasonID) {
        ReasonID = reasonID;
    }

    public Long getReasonID() {
        return ReasonID;
    }

    /**
     * Gets Job unique identifier
     * This ID is different than SQLLite database ID
     */
    public Long getJobID() {
        return JobID;
    }

    /**
     * Sets Job unique identifier
     * This ID is different than SQLLite database ID
     */
    public void setJobID(Long jobID) {
        this.JobID = jobID;
    }

    /**
     * Gets Job Type name
     */
    public String getJobTypeName() {
        return JobTypeName;
    }

    /**
     * sets Job type name
     */
    public void setJobTypeName(String jobTypeName) {
        this.JobTypeName = jobTypeName;
    }

    /**
     * location ID for this job
     */
    public long getLocationID() {
        return LocationID;
    }

    /**
     * sets location ID for this job
     */
    public void setLocationID(long locationID) {
        this.LocationID = locationID;
    }

    /**
     * gets job state code; "D" is treated as postponed
     */
    public String getJobStateCode() {
        // The getter also writes the corrected code back to the field. A "D" that reached the
        // field without going through the setter, for example through the constructor, is
        // therefore replaced the first time it is read. A null code is returned unchanged.
        if("D".equals(JobStateCode))
            JobStateCode = JOB_STATE_POSTPONED;
        return JobStateCode;
    }

    /**
     * sets job state code; "D" is stored as postponed
     */
    public void setJobStateCode(String jobStateCode) {
        // Only an exact uppercase "D" is rewritten, so "D" becomes "P" while "d" and every other
        // code are stored as given.
        if("D".equals(jobStateCode))
            jobStateCode = JOB_STATE_POSTPONED;
        JobStateCode = jobStateCode;
    }

    /**
     * gets job type ID
     */
    public long getJobTypeID() {
        return jobTypeID;
    }

    /**
     * sets job type ID
     */
    public void setJobTypeID(long jobTypeID) {
        this.jobTypeID = jobTypeID;
    }

    /**
     * Gets Job creation date
     */
    public Date getCreatedOn() {
        return CreatedOn;
    }

    /**
     * sets job creation date
     */
    public void setCreatedOn(Date createdOn) {
        this.CreatedOn = createdOn;
    }

    /**
     * gets has attachment value
     */
    public Boolean getHasAttach() {
        return HasAttach;
    }

    /**
     * sets has attachment value
     */
    public void setHasAttach(boolean hasAttach) {
        // Because the parameter is primitive, this setter never makes HasAttach null.
        HasAttach = hasAttach;
    }

    /**
     * gets location name
     */
    public String getLocationName() {
        return LocationName;
    }

    /**
     * sets location name
     */
    public void setLocationName(String locationName) {
        this.LocationName = locationName;
    }

    /**
     * gets job description
     */
    public String getJobDescription() {
        return JobDescription;
    }

    /**
     * sets job description
     */
    public void setJobDescription(String jobDescription) {
        this.JobDescription = jobDescription;
    }

    /**
     * Gets whether this job is marked as synced
     */
    public boolean isSynced() {
        return synced;
    }

    /**
     * Sets whether this job is marked as synced
     */
    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setGuestName(String guestName) {
        GuestName = guestName;
    }

    public String getGuestName() {
        return GuestName;
    }

    public String getAgentName() {
        return AgentName;
    }

    public void setAgentName(String agentName) {
        AgentName = agentName;
    }

    public String getLocationStateCode() {
        return LocationStateCode;
    }

    public void setLocationStateCode(String locationStateCode) {
        LocationStateCode = locationStateCode;
    }

    public Long getAgentID() {
        return AgentID;
    }

    public void setAgentID(Long agentID) {
        AgentID = agentID;
    }

    public Date getDueOn() {
        return DueOn;
    }

    public void setDueOn(Date dueOn) {
        DueOn = dueOn;
    }

    public Long getGuestProfileID() {
        return guestProfileID;
    }

    public void setGuestProfileID(Long guestProfileID) {
        this.guestProfileID = guestProfileID;
    }

    public boolean isOverDue() {
        return IsOverDue;
    }

    public void setIsOverDue(boolean isOverDue) {
        IsOverDue = isOverDue;
    }

    public boolean isHasReminder() {
        return HasReminder;
    }

    public void setHasReminder(boolean hasReminder) {
        HasReminder = hasReminder;
    }

    public Double getCompensationCost() {
        return CompensationCost;
    }

    public void setCompensationCost(Double compensationCost) {
        CompensationCost = compensationCost;
    }

    public Double getLaborCost() {
        return LaborCost;
    }

    public void setLaborCost(Double laborCost) {
        LaborCost = laborCost;
    }

    public Double getSparePartsCost() {
        return SparePartsCost;
    }

    public void setSparePartsCost(Double sparePartsCost) {
        SparePartsCost = sparePartsCost;
    }

    public int getAllocatedTime() {
        return AllocatedTime;
    }

    public void setAllocatedTime(int allocatedTime) {
        AllocatedTime = allocatedTime;
    }

    public String getDepartmentCode() {
        return DepartmentCode;
    }

    public void setDepartmentCode(String departmentCode) {
        DepartmentCode = departmentCode;
    }

    public String getPriorityCode() {
        return priorityCode;
    }

    public void setPriorityCode(String priorityCode) {
        this.priorityCode = priorityCode;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getStateDate() {
        return StateDate;
    }

    public void setStateDate(Date stateDate) {
        StateDate = stateDate;
    }

    public int getTotalProcessTime() {
        return totalProcessTime;
    }

    public void setTotalProcessTime(int totalProcessTime) {
        this.totalProcessTime = totalProcessTime;
    }

    public String getEfficiencyRatio() {
        return efficiencyRatio;
    }

    public void setEfficiencyRatio(String efficiencyRatio) {
        this.efficiencyRatio = efficiencyRatio;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Returns the master modification date. getContentValues writes this date under the column
     * name LastModifiedUTC_Master.
     */
    public Date getMasterVersionUTC() {
        return lastModifiedDateUTC_Master;
    }

    public void setLastModifiedDateUTC_Master(Date lastModifiedDateUTC_Master) {
        this.lastModifiedDateUTC_Master = lastModifiedDateUTC_Master;
    }

    /**
     * Returns the local modification date, which getContentValues writes as LastModifiedUTC_Local.
     */
    public Date getLocalVersionUTC() {
        return lastModifiedDateUTC_Local;
    }
        
    @Override
    public void setLastModifiedDateUTC_Local(Date lastModifiedDateUTC_Local) {
        this.lastModifiedDateUTC_Local = lastModifiedDateUTC_Local;
    }

    /**
     * gets Content values for current Job object to be saved in local sqlite database
     */
    @Override
    public ContentValues getContentValues() {
        // The keys are the column names that read looks up. _ID is not put, so this map never sets
        // the row's _ID column.
        ContentValues values = new ContentValues();
        values.put("JobID", getJobID());
        // The encoded carriage return "&#xd;" is turned into a line feed before storing, so
        // descriptions are saved with plain newlines.
        values.put("JobDescription", !Objects.equals(getJobDescription(), null) ? getJobDescription().replace("&#xd;", "\n") : null);
        values.put("JobTypeID", getJobTypeID());
        values.put("JobTypeName", getJobTypeName());
        values.put("LocationID", getLocationID());
        values.put("LocationName", getLocationName());
        values.put("LocationStateCode", getLocationStateCode());
        values.put("PropertyCode", getPropertyCode());
        values.put("LocationCategoryCode", getLocationCategoryCode());
        // IsSynced and IsLocked are put as the strings "1" and "0", while the other flags further
        // down are put as Booleans. Both forms read back as "1" when the flag is true.
        if(isSynced())
            values.put("IsSynced", "1");
        else
            values.put("IsSynced", "0");
        if(isLocked())
            values.put("IsLocked", "1");
        else
            values.put("IsLocked", "0");
        // If HasAttach is null, the column gets a SQL null, and read turns that into false.
        values.put("HasAttachment", getHasAttach());
        // Going through the getter means a "D" is stored as "P".
        values.put("JobStateCode", getJobStateCode());
        // A missing date is written as the text "NULL". read maps that text back to null through
        // its zero check for DueOn and the three modification dates, but parses CreatedOn and
        // JobStateDate without such a check.
        if(getCreatedOn() != null)
            values.put("CreatedOn", DateTimeHelper.getSystemDateTimeString(getCreatedOn()));
        else
            values.put("CreatedOn", "NULL");
        values.put("JobStateDate", DateTimeHelper.getSystemDateTimeString(getStateDate()));
        if(getDueOn() != null)
            values.put("DueOn", DateTimeHelper.getSystemDateTimeString(getDueOn()));
        else
            values.put("DueOn", "NULL");
        if(getMasterVersionUTC() != null)
            values.put("LastModifiedUTC_Master", DateTimeHelper.getSystemDateTimeString(getMasterVersionUTC()));
        else
            values.put("LastModifiedUTC_Master", "NULL");
        if(getLocalVersionUTC() != null)
            values.put("LastModifiedUTC_Local", DateTimeHelper.getSystemDateTimeString(getLocalVersionUTC()));
        else
            values.put("LastModifiedUTC_Local", "NULL");
        if(getLastModifiedJobSateDateUTC() != null)
            values.put("LastModifiedJobSateDateUTC", DateTimeHelper.getSystemDateTimeString(getLastModifiedJobSateDateUTC()));
        else
            values.put("LastModifiedJobSateDateUTC", "NULL");
        // Boxed Long and Double values that are null become SQL nulls, and read turns them into 0.
        values.put("GuestProfileID", getGuestProfileID());
        values.put("GuestName", getGuestName());
        values.put("AgentName", getAgentName());
        values.put("AgentID", getAgentID());
        values.put("ReasonID", getReasonID());
        // These flags are put as Booleans, which Android's SQLite layer binds as 1 or 0, so read's
        // comparison with "1" finds them again.
        values.put("IsOverDue", isOverDue());
        values.put("IsActive", isActive());
        values.put("HasReminder", isHasReminder());
        values.put("AllocatedTime", getAllocatedTime());
        values.put("DepartmentCode", getDepartmentCode());
        values.put("TargetDepartmentCode", getTargetDepartmentCode());
        values.put("PriorityCode", getPriorityCode());
        values.put("CreatedBy", getCreatedBy());
        values.put("JobTimeToFinish", getTotalProcessTime());
        values.put("JobEfficiencyRatio", getEfficiencyRatio());
        values.put("LaborCost", getLaborCost());
        values.put("CompensationCost", getCompensationCost());
        values.put("SparePartsCost", getSparePartsCost());
        return values;
    }

    public Date getLastModifiedJobSateDateUTC() {
        return lastModifiedJobSateDateUTC;
    }

    public void setLastModifiedJobSateDateUTC(Date lastModifiedJobSateDateUTC) {
        this.lastModifiedJobSateDateUTC = lastModifiedJobSateDateUTC;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public String getTargetDepartmentCode() {
        return targetDepartmentCode;
    }

    public void setTargetDepartmentCode(String targetDepartmentCode) {
        this.targetDepartmentCode = targetDepartmentCode;
    }

    /**
     * Returns an empty list for a null cursor. Otherwise it calls read until read returns null, so
     * the list holds every row from the cursor's current position to the end, in cursor order. The
     * cursor is not closed here.
     */
    public static ArrayList<Job> readAll(Cursor dbCursor)
    {
        ArrayList<Job> colObj = new ArrayList<Job>();
        if (dbCursor == null)
        {
            return colObj;
        }
        Job objTemp = Job.read(dbCursor);
        while(objTemp != null)
        {
            colObj.add(objTemp);
            objTemp = Job.read(dbCursor);
        }
        return colObj;
    }

    public String getLocationCategoryCode() {
        return locationCategoryCode;
    }

    public void setLocationCategoryCode(String locationCategoryCode) {
        this.locationCategoryCode = locationCategoryCode;
    }


    @Override
    public boolean isKeywordMatched(String keyword) {
        // The search is a case-insensitive substring test on seven fields, and the || chain stops
        // at the first match. For example, "LOB" matches the location "Main Lobby", and "04"
        // matches JobID 1042 through its decimal text. A null keyword matches nothing.
        boolean isWordFound = false;
        if (keyword != null)
        {
            keyword = keyword.toLowerCase();
            isWordFound = isWordFound || (getJobTypeName() != null && getJobTypeName().toLowerCase().contains(keyword));
            isWordFound = isWordFound || (getAgentName() != null && getAgentName().toLowerCase().contains(keyword));
            isWordFound = isWordFound || (getLocationName() != null && getLocationName().toLowerCase().contains(keyword));
            isWordFound = isWordFound || (getDepartmentCode() != null && getDepartmentCode().toLowerCase().contains(keyword));
            // Going through getJobStateCode means a stored "D" is compared as "p". Because the
            // codes are one letter, a keyword such as "x" matches every canceled job.
            isWordFound = isWordFound || (getJobStateCode() != null && getJobStateCode().toLowerCase().contains(keyword));
            isWordFound = isWordFound || (getJobID() != null && getJobID().toString().toLowerCase().contains(keyword));
            isWordFound = isWordFound || (getGuestName() != null && getGuestName().toLowerCase().contains(keyword));
        }
        return isWordFound;
    }

    public boolean canAssignJob(UserAuthorization userAuthorization){
        // Only a new job can be assigned. The permission part reduces to canAssignJob() &&
        // (isDepartmentAuthorized(target) || canAssignOtherDepartmentJob()). For example, a user
        // with assign rights but no authority for the target department can still assign the job
        // if they may assign jobs of other departments. The state code must be non-null, because
        // equalsIgnoreCase is called on it.
        return getJobStateCode().equalsIgnoreCase(JOB_STATE_NEW) &&
                (userAuthorization.isDepartmentAuthorized(getTargetDepartmentCode()) && userAuthorization.canAssignJob() ||
                        !userAuthorization.isDepartmentAuthorized(getTargetDepartmentCode()) && userAuthorization.canAssignJob() && userAuthorization.canAssignOtherDepartmentJob());
    }

    public boolean canFinishJob(UserAuthorization userAuthorization){
        // A new or assigned job can be finished. Permission follows the same pattern as
        // canAssignJob, using the finish rights and the target department.
        return (getJobStateCode().equalsIgnoreCase(JOB_STATE_NEW) || getJobStateCode().equalsIgnoreCase(JOB_STATE_ASSIGNED)) &&
        (userAuthorization.isDepartmentAuthorized(getTargetDepartmentCode()) && userAuthorization.canFinishJob() ||
        !userAuthorization.isDepartmentAuthorized(getTargetDepartmentCode()) && userAuthorization.canFinishJob() && userAuthorization.canFinishOtherDepartmentJob());
    }

    public boolean canPostponeJob(UserAuthorization userAuthorization){
        // Only an assigned job can be postponed, with the same department rule applied to the
        // postpone rights.
        return getJobStateCode().equalsIgnoreCase(JOB_STATE_ASSIGNED) &&
        (userAuthorization.isDepartmentAuthorized(getTargetDepartmentCode()) && userAuthorization.canPostponeJob() ||
        !userAuthorization.isDepartmentAuthorized(getTargetDepartmentCode()) && userAuthorization.canPostponeJob() && userAuthorization.canPostponeOtherDepartmentJob());
    }

    public boolean canActiveJob(UserAuthorization userAuthorization){
        // Reactivation has three routes. A postponed job needs the same assign permissions as
        // canAssignJob. A canceled job needs only canActivateCancelledJob, and a finished job
        // needs only canActivateFinishedJob, with no department check for either. New, assigned
        // and acknowledged jobs always give false.
        return (getJobStateCode().equalsIgnoreCase(JOB_STATE_POSTPONED) &&
        (userAuthorization.isDepartmentAuthorized(getTargetDepartmentCode()) && userAuthorization.canAssignJob() ||
        !userAuthorization.isDepartmentAuthorized(getTargetDepartmentCode()) && userAuthorization.canAssignJob() && userAuthorization.canAssignOtherDepartmentJob())) ||
        (getJobStateCode().equalsIgnoreCase(JOB_STATE_CANCELED) && userAuthorization.canActivateCancelledJob()) ||
        (getJobStateCode().equalsIgnoreCase(JOB_STATE_FINISHED) && userAuthorization.canActivateFinishedJob());
    }

    public boolean canCancelJob(UserAuthorization userAuthorization){
        // Cancelling needs only the job to be new or assigned and a single permission. The
        // department is not checked here.
        return (getJobStateCode().equalsIgnoreCase(JOB_STATE_NEW) || getJobStateCode().equalsIgnoreCase(JOB_STATE_ASSIGNED)) &&
                userAuthorization.canCacnelJob();
    }

    public boolean canAttachDocuments(UserAuthorization userAuthorization){
        // The permission is tested first, so when it is false the state code is never read.
        // Attaching is allowed for new, assigned and postponed jobs, and not for finished,
        // canceled or acknowledged ones.
        return userAuthorization.canAttachDocuments() &&
               (getJobStateCode().equalsIgnoreCase(JOB_STATE_NEW) ||
                getJobStateCode().equalsIgnoreCase(JOB_STATE_ASSIGNED) ||
                getJobStateCode().equalsIgnoreCase(JOB_STATE_POSTPONED));
    }

    public boolean canAddJobNote(UserAuthorization userAuthorization){
        // Notes can be added in every state except canceled, including finished and acknowledged.
        return !getJobStateCode().equalsIgnoreCase(JOB_STATE_CANCELED) && userAuthorization.canAddNewJobNote();
    }

    public boolean canEditJob(UserAuthorization userAuthorization){
        // Unlike the other checks, this one compares the user with DepartmentCode rather than
        // TargetDepartmentCode, using isSameAsUserDepartment. A locked job is never editable, and
        // editing is limited to new jobs.
        return getJobStateCode().equalsIgnoreCase(JOB_STATE_NEW) && !isLocked()
                && userAuthorization.isSameAsUserDepartment(getDepartmentCode())
                && userAuthorization.canModifyJob();
    }

}
