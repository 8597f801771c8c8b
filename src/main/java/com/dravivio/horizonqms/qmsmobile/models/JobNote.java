/*
 * Maps a job note between three forms: JSON from the server through Jackson annotations, a row
 * read from a local SQLite Cursor, and ContentValues for writing that row back. Each call to read
 * consumes one cursor row by advancing with moveToNext, and readAll repeats read until it returns
 * null, so the cursor must sit just before the first wanted row. getContentValues derives the
 * NoteGroupCode column from the type code rather than storing a field, and writes a missing
 * modification date as the text "NULL", which read later treats as no date. Two job ids are kept
 * side by side: Job_ID, held in the JobID column, and JobID, the server's WorkOrderID, held in the
 * JobJobID column.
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

@SuppressWarnings(value = {"UnusedDeclaration"})
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class JobNote extends Note {
    public static final String NOTE_TYPE_SMS = "SMS";
    public static final String NOTE_TYPE_EMAIL = "EMAIL";
    public static final String NOTE_TYPE_MOBILE_APP = "MOBILE APP";
    public static final String NOTE_TYPE_NOTES = "NOTES";

    public static final String NOTE_GROUP_LOG = "LOG";
    public static final String NOTE_GROUP_NOTES = "NOTES";
    public static final String NOTE_GROUP_NOTIFICATION = "NOTIFICATION";

    public static final Parcelable.Creator<JobNote> CREATOR = new Parcelable.Creator<JobNote>() {
        @Override
        public JobNote createFromParcel(Parcel p) {
            return (new JobNote());
        }

        @Override
        public JobNote[] newArray(int size) {
            return new JobNote[size];
        }
    };
    // Filled from the server's UserCode value and stored in the CreatedBy column.
    @JsonProperty(value = "UserCode")
    private String CreatedBy;

    // Nullable; read sets it true only when the Delivered column reads back as the string "1", so
    // a 0 or a null column gives false.
    @JsonProperty(value = "Delivered")
    private Boolean Delivered;

    // Comes from the server's LastModifiedDateUTC; when null, getContentValues writes "NULL" to
    // the LastModifiedUTC_Master column.
    @JsonProperty(value = "LastModifiedDateUTC")
    private Date lastModifiedDateUTC_Master;
    // Has no JsonProperty mapping; read fills it from the LastModifiedUTC_Local column.
    private Date lastModifiedDateUTC_Local;
    // Comes from the server's ActionGroup value; getNoteGroupCode calls equalsIgnoreCase on it, so
    // it must be non-null before that call or before getContentValues.
    @JsonProperty(value = "ActionGroup")
    private String NoteTypeCode;
    // The server's WorkOrderID, stored in the JobJobID column, not in the column named JobID.
    @JsonProperty(value = "WorkOrderID")
    private Long JobID;
    // Has no JSON mapping and is stored in the JobID column.
    private Long Job_ID;

    public JobNote() {
    }

    // JobID, Delivered and both modification dates stay null.
    public JobNote(Long job_ID,
                   String noteType,
                   String noteText,
                   String createdBy,
                   Date createdOn) {
        this();
        setNoteText(noteText);
        setCreatedOn(createdOn);
        setCreatedBy(createdBy);
        setJob_ID(job_ID);
        setNoteTypeCode(noteType);
    }

    // Returns null when the cursor is null or has no next row, which is how readAll knows to stop.
    public static JobNote read(Cursor dbCursor) {
        Log.v("JobNote.read", "Start");
        JobNote jobNote = null;

        if (dbCursor != null) {
            if (dbCursor.moveToNext()) {
                jobNote = new JobNote();
                jobNote.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
                jobNote.setNoteID(dbCursor.getLong(dbCursor.getColumnIndex("NoteID")));
                jobNote.setNoteText(dbCursor.getString(dbCursor.getColumnIndex("NoteText")));
                jobNote.setCreatedBy(dbCursor.getString(dbCursor.getColumnIndex("CreatedBy")));
                jobNote.setDelivered(Objects.equals(dbCursor.getString(dbCursor
                        .getColumnIndex("Delivered")), "1"));
                // If CreatedOn cannot be parsed, the trace is printed and the note keeps whatever
                // creation date Note starts with, while reading carries on.
                try {
                    jobNote.setCreatedOn(
                            DateTimeHelper.getSystemDateTime(dbCursor.getString(
                                    dbCursor.getColumnIndex("CreatedOn"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // getLong turns a SQL null into 0 here.
                jobNote.setJob_ID(dbCursor.getLong(dbCursor.getColumnIndex("JobID")));
                // The isNull check is needed because getLong would give 0 for a null column, so
                // JobID stays null rather than becoming a false id of 0.
                jobNote.JobID = dbCursor.isNull(dbCursor.getColumnIndex("JobJobID")) ? null
                        : dbCursor.getLong(dbCursor.getColumnIndex("JobJobID"));
                jobNote.setNoteTypeCode(dbCursor.getString(dbCursor.getColumnIndex("NoteTypeCode")));

                // Read as longs only to test for zero: getLong gives 0 for SQL null and for text
                // that does not start with a number, such as the "NULL" that getContentValues
                // writes.
                Long LastModifiedDateUTC_Master = dbCursor.getLong(dbCursor
                        .getColumnIndex("LastModifiedUTC_Master"));
                Long LastModifiedDateUTC_Local = dbCursor.getLong(dbCursor
                        .getColumnIndex("LastModifiedUTC_Local"));

                // Both dates share one try, so a parse failure on the Master date skips the Local
                // date, which then stays null.
                try {
                    // a stored value of 0 means no date
                    if (LastModifiedDateUTC_Master == 0L) {
                        jobNote.setLastModifiedDateUTC_Master(null);
                    } else {
                        jobNote.setLastModifiedDateUTC_Master(DateTimeHelper.getSystemDateTime(
                                dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Master"
                                ))));
                    }
                    if (LastModifiedDateUTC_Local == 0L) {
                        jobNote.setLastModifiedDateUTC_Local(null);
                    } else {
                        jobNote.setLastModifiedDateUTC_Local(DateTimeHelper.getSystemDateTime(
                                dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Local"))));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Log.v("JobNote.read", "done!");
            }
            Log.v("JobNote.read", "done!");
        }

        return jobNote;
    }

    /**
     * Builds the database column values for this note.
     *
     * @return ContentValues
     */
    @Override
    public ContentValues getContentValues() {

        // No _ID is put, so the row id is not written from this method.
        ContentValues values = new ContentValues();
        values.put("NoteID", getNoteID());
        // &#xd; is the XML escape for a carriage return, and each one becomes a newline before
        // storage. Null text stays null.
        values.put("NoteText", !Objects.equals(getNoteText(), null) ?
                getNoteText().replace("&#xd;", "\n") : null);
        // Job_ID goes to the JobID column and the server id JobID goes to JobJobID, mirroring
        // read.
        values.put("JobID", getJob_ID());
        values.put("JobJobID", getJobID());
        values.put("NoteTypeCode", getNoteTypeCode());
        // Derived on each call from the type code; a null type code throws NullPointerException
        // here.
        values.put("NoteGroupCode", getNoteGroupCode());
        values.put("CreatedBy", getCreatedBy());
        values.put("CreatedOn", DateTimeHelper.getSystemDateTimeString(
                getCreatedOn()));

        if (getLastModifiedDateUTC_Master() != null) {
            values.put("LastModifiedUTC_Master", DateTimeHelper.getSystemDateTimeString(
                    getLastModifiedDateUTC_Master()));
        } else {
            // This is the text "NULL", not SQL null; read gets 0 from it through getLong and so
            // sets the date back to null.
            values.put("LastModifiedUTC_Master", "NULL");
        }

        if (getLastModifiedDateUTC_Local() != null) {
            values.put("LastModifiedUTC_Local", DateTimeHelper.getSystemDateTimeString(
                    getLastModifiedDateUTC_Local()));
        } else {
            values.put("LastModifiedUTC_Local", "NULL");
        }

        // A null Delivered is put as null, which read later turns into false.
        values.put("Delivered", getDelivered());

        return values;
    }

    @Override
    public void setNoteText(String noteText) {
        super.setNoteText(noteText);
    }

    public void setJob_ID(Long job_ID) {
        Job_ID = job_ID;
    }

    @Override
    public void setNoteID(Long id) {
        super.setNoteID(id);
    }

    public Long getJobID() {
        return (JobID);
    }

    public Long getJob_ID() {
        return Job_ID;
    }

    public void setNoteTypeCode(String noteTypeCode) {
        NoteTypeCode = noteTypeCode;
    }

    /**
     * read only:
     *
     * @return noteGroupCode
     */
    public String getNoteGroupCode() {

        // Matching ignores case, so "sms" or "Email" give NOTIFICATION, "notes" gives NOTES, and
        // any other code falls through to LOG.
        if (getNoteTypeCode().equalsIgnoreCase(NOTE_TYPE_SMS) ||
                getNoteTypeCode().equalsIgnoreCase(NOTE_TYPE_EMAIL) ||
                getNoteTypeCode().equalsIgnoreCase(NOTE_TYPE_MOBILE_APP))
            return NOTE_GROUP_NOTIFICATION;

        if (getNoteTypeCode().equalsIgnoreCase(NOTE_TYPE_NOTES))
            return NOTE_GROUP_NOTES;

        return NOTE_GROUP_LOG;
    }

    public String getNoteTypeCode() {
        return NoteTypeCode;
    }

    public String getCreatedBy() {
        return CreatedBy;
    }

    public void setCreatedBy(String createdBy) {
        CreatedBy = createdBy;
    }

    @Override
    public void setCreatedOn(Date createdOn) {
        super.setCreatedOn(createdOn);
    }

    @Override
    public Date getCreatedOn() {
        return super.getCreatedOn();
    }

    @Override
    public String getNoteText() {
        return super.getNoteText();
    }

    public Date getLastModifiedDateUTC_Master() {
        return lastModifiedDateUTC_Master;
    }

    public void setLastModifiedDateUTC_Master(Date lastModifiedDateUTC_Master) {
        this.lastModifiedDateUTC_Master = lastModifiedDateUTC_Master;
    }

    @Override
    public Date getLastModifiedDateUTC_Local() {
        return lastModifiedDateUTC_Local;
    }

    @Override
    public void setLastModifiedDateUTC_Local(Date lastModifiedDateUTC_Local) {
        this.lastModifiedDateUTC_Local = lastModifiedDateUTC_Local;
    }

    public Boolean getDelivered() {
        return Delivered;
    }

    public void setDelivered(Boolean delivered) {
        Delivered = delivered;
    }

    // Reads from the cursor's current position to its end and leaves the cursor open; a null
    // cursor or one with no rows left gives an empty list.
    public static ArrayList<JobNote> readAll(Cursor dbCursor) {
        Log.v("JobNote", "readAll: start");
        ArrayList<JobNote> notes = new ArrayList<>();
        if (dbCursor != null) {
            JobNote jobNote = JobNote.read(dbCursor);
            Log.v("JobNote", "readAll: loop over cursor items");
            while (jobNote != null) {
                Log.v("JobNote", "readAll: adding item to collection");
                notes.add(jobNote);
                jobNote = JobNote.read(dbCursor);
            }
            Log.v("JobNote", "readAll: done");
        }
        return notes;
    }
}
