/*
 * Holds one agent record, which Jackson fills from the server's JSON keys and which is copied to
 * and from a local database row. read turns the cursor's next row into a new Agent. readAll calls
 * read again and again on the same cursor until it returns null. getContentValues builds the
 * column map for writing the row back, with the active flag as "1"/"0" text and dates as
 * DateTimeHelper strings. Ordering, equality and hashing all go through toString, which returns
 * the agent name, so two agents with the same name are equal whatever their IDs.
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

import org.codehaus.jackson.annotate.JsonProperty;

public class Agent extends DbModelBase implements Comparable<Agent> {

    @JsonProperty("AgentID")
    private long AgentID;

    @JsonProperty("AgentName")
    private String AgentName;

    /**
     * The JSON key is "Active"; in the database the flag is kept as the text "1" or "0" in the
     * IsActive column.
     */
    @JsonProperty("Active")
    private boolean IsActive;

    @JsonProperty("LastModifiedDateUTC")
    private Date lastModifiedDateUTC_Master;

    @JsonProperty("DepartmentCode")
    private String DepartmentCode;


    public boolean getisActive() {
        return IsActive;
    }

    public void setisActive(boolean isActive) {
        this.IsActive = isActive;
    }


    public long getAgentID() {
        return AgentID;
    }

    public String getAgentName() {
        return AgentName;
    }

    public void setAgentID(long agentID) {
        AgentID = agentID;
    }

    public void setAgentName(String agentName) {
        AgentName = agentName;
    }

    /**
     * Advances the cursor by one row and fills an Agent from its columns, looked up by name.
     * Returns null when the cursor is null or has no further row, which is the signal readAll uses
     * to stop.
     */
    public static Agent read(Cursor dbCursor){
        Agent readItem = null;

        Log.v("Agent.read", "Start");

        if (dbCursor != null) {
            if (dbCursor.moveToNext()){
                readItem = new Agent();

                readItem.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
                readItem.setAgentID(dbCursor.getLong(dbCursor.getColumnIndex("AgentID")));
                readItem.setAgentName(dbCursor.getString(dbCursor.getColumnIndex("AgentName")));
                // Only the exact text "1" gives true; null, "0" or any other text gives false.
                readItem.setisActive(Objects.equals(dbCursor.getString(dbCursor.getColumnIndex("IsActive")), "1"));
                readItem.setDepartmentCode(dbCursor.getString(dbCursor.getColumnIndex("DepartmentCode")));

                // Each timestamp column is first read as a number. A reading of 0 leaves the date
                // null; otherwise the same column is read again as text and parsed.
                Long LastModifiedDateUTC_Master = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Master"));
                Long LastModifiedDateUTC_Local = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Local"));
                try {
                    if (LastModifiedDateUTC_Master == 0){
                        readItem.setLastModifiedDateUTC_Master(null);
                    }
                    else{
                        readItem.setLastModifiedDateUTC_Master(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Master"))));
                    }
                    if (LastModifiedDateUTC_Local == 0){
                        readItem.setLastModifiedDateUTC_Local(null);
                    }
                    else{
                        readItem.setLastModifiedDateUTC_Local(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Local"))));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Log.v("Agent.read", "done!");
            }

            Log.v("Agent.read", "done!");
        }

        return readItem;
    }

    @Override
    public String toString() {
       return this.getAgentName();
    }

    @Override
    public int compareTo(Agent item) {
        // This is a case-sensitive String comparison of names, so "Zed" sorts before "adam"
        // because upper-case letters have lower code points.
        return this.toString().compareTo(item.toString());
    }

    @Override
    public boolean equals(Object obj) {
        // Objects.equals treats two null names as equal.
        return obj instanceof Agent && Objects.equals(this.toString(), ((Agent) obj).toString());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.toString());
    }

    public Date getLastModifiedDateUTC_Master() {
        return lastModifiedDateUTC_Master;
    }

    public void setLastModifiedDateUTC_Master(Date lastModifiedDateUTC_Master) {
        this.lastModifiedDateUTC_Master = lastModifiedDateUTC_Master;
    }

    /**
     * Writes the same columns that read reads, except _ID.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValuesItem = new ContentValues();

        contentValuesItem.put("AgentID", getAgentID());
        contentValuesItem.put("AgentName", getAgentName());

        if (getisActive()) {
            contentValuesItem.put("IsActive", "1");
        } else {
            contentValuesItem.put("IsActive", "0");
        }

        if (getLastModifiedDateUTC_Master() != null){
            contentValuesItem.put("LastModifiedUTC_Master", DateTimeHelper.getSystemDateTimeString(getLastModifiedDateUTC_Master()));
        }
        else{
            // A missing date is stored as the four-letter text "NULL", not as SQL NULL.
            contentValuesItem.put("LastModifiedUTC_Master", "NULL");
        }

        if (getLastModifiedDateUTC_Local() != null){
            contentValuesItem.put("LastModifiedUTC_Local", DateTimeHelper.getSystemDateTimeString(getLastModifiedDateUTC_Local()));
        }
        else{
            contentValuesItem.put("LastModifiedUTC_Local", "NULL");
        }
        contentValuesItem.put("DepartmentCode", getDepartmentCode());

        return contentValuesItem;
    }

    public String getDepartmentCode() {
        return DepartmentCode;
    }

    public void setDepartmentCode(String departmentCode) {
        DepartmentCode = departmentCode;
    }

    /**
     * Starts from the cursor's current position. Returns an empty list for a null cursor or one
     * with no rows left.
     */
    public static ArrayList<Agent> readAll(Cursor dbCursor){
        ArrayList<Agent> allItems = new ArrayList<>();
        Agent readItem = read(dbCursor);

        while (readItem!=null){
            allItems.add(readItem);
            readItem = read(dbCursor);
        }

        return allItems;
    }


    /**
     * This is the Parcelable factory. createFromParcel reads nothing from the parcel and returns
     * an Agent with default field values, which matches the base writeToParcel writing nothing.
     */
    public static final Creator<Agent> CREATOR = new Creator<Agent>() {
        @Override
        public Agent createFromParcel(Parcel in) {
            return new Agent();

        }

        @Override
        public Agent[] newArray(int size) {
            return new Agent[size];
        }
    };
}
