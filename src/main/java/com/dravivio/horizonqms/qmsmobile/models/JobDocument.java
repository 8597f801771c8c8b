/*
 * Stores one job document's details in a database row and binds it to JSON through Jackson, where
 * WorkOrderID fills JobID. read turns one cursor row into an instance, and readAll repeats it
 * until the cursor runs out. getContentValues maps the fields back to the same column names.
 * Fields shared with other documents come from the Document base class through its setters and
 * getters.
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
import java.util.Objects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class JobDocument extends Document {
    /**
     * Parcel creator returning a fresh JobDocument with default fields; no data is read from the
     * parcel.
     */
    public static final Parcelable.Creator<JobDocument> CREATOR = new Parcelable.Creator<JobDocument>() {
        @Override
        public JobDocument createFromParcel(Parcel in) {
            return new JobDocument();
        }

        @Override
        public JobDocument[] newArray(int size) {
            return new JobDocument[size];
        }
    };
    /**
     * Two job keys are kept: JobID, filled from JSON WorkOrderID, and Job_ID, which has no JSON
     * mapping here; each is stored in its own column.
     */
    @JsonProperty("WorkOrderID")
    long JobID;
    long Job_ID;

    public long getJobID() {
        return JobID;
    }

    public void setJobID(long jobID) {
        JobID = jobID;
    }

    public long getJob_ID() {
        return Job_ID;
    }

    public void setJob_ID(long job_ID) {
        Job_ID = job_ID;
    }

    /**
     * Reads one row after advancing the cursor, or returns null for a null or exhausted cursor; a
     * CreatedOn parse failure only leaves createdOn unset, and the other columns are still read.
     */
    public static JobDocument read(Cursor dbCursor) {
        Log.v("Job.read", "Start");
        JobDocument jobDocument = null;
        if (dbCursor != null) {
            if (dbCursor.moveToNext()) {
                jobDocument = new JobDocument();
                jobDocument.setDocumentID(dbCursor.getLong(dbCursor.getColumnIndex("DocumentID")));
                jobDocument.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
                jobDocument.setJob_ID(dbCursor.getLong(dbCursor.getColumnIndex("Job_ID")));
                jobDocument.setJobID(dbCursor.getLong(dbCursor.getColumnIndex("JobID")));
                jobDocument.setDownloadRefID(dbCursor.getLong(dbCursor.getColumnIndex("DownloadRefID")));
                jobDocument.setDocumentName(dbCursor.getString(dbCursor.getColumnIndex("DocumentName")));
                jobDocument.setDocumentDescription(dbCursor.getString(dbCursor.getColumnIndex("DocumentDescription")));
                jobDocument.setDocumentUri(dbCursor.getString(dbCursor.getColumnIndex("DocumentUri")));
                jobDocument.setDocumentType(dbCursor.getString(dbCursor.getColumnIndex("DocumentType")));
                try {
                    jobDocument.setCreatedOn(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("CreatedOn"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // IsSynced is true only when the column text is exactly "1"; any other text,
                // including a null column, gives false.
                jobDocument.setIsSynced(Objects.equals(dbCursor.getString(dbCursor.getColumnIndex("IsSynced")), "1"));
                jobDocument.setSyncStatus(dbCursor.getString(dbCursor.getColumnIndex("SyncStatus")));
                jobDocument.setDownloadStatus(dbCursor.getString(dbCursor.getColumnIndex("DownloadStatus")));
                jobDocument.setDocumentSize(dbCursor.getString(dbCursor.getColumnIndex("DocumentSize")));

                Log.v("Job.read", "done!");
            }
            Log.v("Job.read", "done!");
        }

        return jobDocument;
    }

    /**
     * _ID is not written, so only data columns and both job keys go into the map; IsSynced goes in
     * as a boolean.
     */
    @Override
    public ContentValues getContentValues() {

        ContentValues cv = new ContentValues();

        cv.put("DocumentID", getDocumentID());
        cv.put("DocumentName", getDocumentName());
        cv.put("DocumentDescription", getDocumentDescription());
        cv.put("DocumentUri", getDocumentUri());
        cv.put("DocumentType", getDocumentType());
        cv.put("Job_ID", getJob_ID());
        cv.put("JobID", getJobID());
        cv.put("CreatedOn", DateTimeHelper.getSystemDateTimeString(getCreatedOn()));
        cv.put("IsSynced", getIsSynced());
        cv.put("SyncStatus", getSyncStatus());
        cv.put("DownloadStatus", getDownloadStatus());
        cv.put("DownloadRefID", getDownloadRefID());
        cv.put("DocumentSize", getDocumentSize());
        return cv;
    }

    /**
     * Calls read until it returns null, so collection starts at the cursor's current position and
     * a null or empty cursor yields an empty list; the cursor is not closed.
     */
    public static ArrayList<JobDocument> readAll(Cursor dbCursor) {
        ArrayList<JobDocument> jobDocuments = new ArrayList<>();
        JobDocument jobDocument = read(dbCursor);
        while (jobDocument != null) {
            jobDocuments.add(jobDocument);
            jobDocument = read(dbCursor);
        }
        return jobDocuments;
    }
}
