/*
 * Maps a reason for a job state change between server JSON (root CancellationReason, with ID and
 * ReasonName), a local SQLite row and ContentValues for writing it back. read takes one cursor row
 * per call and readAll repeats it until read returns null. Dates follow the same pattern as notes:
 * a missing date is written as the text "NULL" and read back as null when the column's long value
 * is 0. Identity rests only on the reason name: equals, hashCode and compareTo all go through
 * toString, which returns that name. As a result, two reasons with different ids but the same name
 * count as equal.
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
import org.codehaus.jackson.map.annotate.JsonRootName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings(value = {"UnusedDeclaration"})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
@JsonRootName("CancellationReason")
public class JobStateChangeReason extends DbModelBase implements Comparable<JobStateChangeReason> {

	// Has no JsonProperty and is stored in the JobStateCode column.
	private String JobStateCode;

	@JsonProperty(value = "LastModifiedDateUTC")
	private Date lastModifiedDateUTC_Master;

	public static final Parcelable.Creator<JobStateChangeReason> CREATOR = new Parcelable.Creator<JobStateChangeReason>() {
		@Override
		public JobStateChangeReason createFromParcel(Parcel p) {
			return (new JobStateChangeReason());
		}

		@Override
		public JobStateChangeReason[] newArray(int size) {
			return new JobStateChangeReason[size];
		}
	};

	@JsonProperty(value = "ReasonName")
	private String ChangeReasonName;
	// Has no JsonProperty and is stored in the ReasonCode column.
	private String ReasonCode;
	@JsonProperty(value = "ID")
	private Long ReasonID;

	public JobStateChangeReason() {
	}

	// JobStateCode, ReasonCode and both dates stay null.
	public JobStateChangeReason(Long ReasonID, String ChangeReasonName) {
		this();
		this.ReasonID = ReasonID;
		this.ChangeReasonName = ChangeReasonName;
	}

	public String getReasonCode() {
		return ReasonCode;
	}

	public void setReasonCode(String reasonCode) {
		ReasonCode = reasonCode;
	}

	public Long getReasonID() {
		return ReasonID;
	}

	public void setReasonID(Long reasonID) {
		ReasonID = reasonID;
	}

	public String getChangeReasonName() {
		return ChangeReasonName;
	}

	public void setChangeReasonName(String changeReasonName) {
		ChangeReasonName = changeReasonName;
	}

	// The cursor must not be null, because moveToNext is called on it directly; null is returned
	// once no row is left.
	public static JobStateChangeReason read(Cursor dbCursor) {
		Log.v("JSChangeReason.read", "Start");
		JobStateChangeReason jobstatechangereason = null;
		if (dbCursor.moveToNext()) {
			jobstatechangereason = new JobStateChangeReason();
			jobstatechangereason.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
			jobstatechangereason.setJobStateCode(dbCursor.getString(dbCursor.getColumnIndex("JobStateCode")));
			// getLong gives 0 when the ReasonID column is null.
			jobstatechangereason.setReasonID(dbCursor.getLong(dbCursor.getColumnIndex("ReasonID")));
			jobstatechangereason.setReasonCode(dbCursor.getString(dbCursor.getColumnIndex("ReasonCode")));
			jobstatechangereason.setChangeReasonName(dbCursor.getString(dbCursor.getColumnIndex("ChangeReasonName")));

			Long LastModifiedDateUTC_Master = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Master"));
			Long LastModifiedDateUTC_Local = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Local"));

			// The local date accessors are inherited from DbModelBase; one try covers both dates,
			// so a failure on Master leaves Local unset.
			try {
				if (LastModifiedDateUTC_Master == 0)
					jobstatechangereason.setLastModifiedDateUTC_Master(null);
				else
					jobstatechangereason.setLastModifiedDateUTC_Master(DateTimeHelper.getSystemDateTime(dbCursor.getString(
							dbCursor.getColumnIndex("LastModifiedUTC_Master"))));

				if (LastModifiedDateUTC_Local == 0)
					jobstatechangereason.setLastModifiedDateUTC_Local(null);
				else
					jobstatechangereason.setLastModifiedDateUTC_Local(DateTimeHelper.getSystemDateTime(dbCursor.getString(
							dbCursor.getColumnIndex("LastModifiedUTC_Local"))));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Log.v("JSChangeReason.read", "done!");
		}

		Log.v("JSChangeReason.read", "done!");
		return jobstatechangereason;
	}

	@Override
	public int compareTo(JobStateChangeReason another) {
		// Compares names by String order, which is case-sensitive, so "Zone" sorts before "area"
		// because 'Z' (90) is below 'a' (97); a null name on either side throws
		// NullPointerException.
		return this.toString().compareTo(another.toString());
	}

	@Override
	public String toString() {
		return getChangeReasonName();
	}
	
	@Override
	public boolean equals(Object o) {
		//equal if reason names are equal
		if (!(o instanceof JobStateChangeReason))
			return false;
		// Throws NullPointerException when this reason's name is null, even though hashCode allows
		// a null name.
		String dbidString = this.toString();
		JobStateChangeReason replace = (JobStateChangeReason) o;
		String rString = replace.toString();
		return dbidString.equals(rString);
	}

	@Override
	public int hashCode() {
		// Hashes the same name that equals compares, so reasons that are equal always share a
		// hash; a null name hashes to 0.
		String name = this.toString();
		return name == null ? 0 : name.hashCode();
	}

	public Date getLastModifiedDateUTC_Master() {
		return lastModifiedDateUTC_Master;
	}

	public void setLastModifiedDateUTC_Master(Date lastModifiedDateUTC_Master) {
		this.lastModifiedDateUTC_Master = lastModifiedDateUTC_Master;
	}

	@Override
	public ContentValues getContentValues() {
		// No _ID is put, and both dates fall back to the text "NULL", which read turns back into
		// null.
		ContentValues values = new ContentValues();
		values.put("JobStateCode", getJobStateCode());
		values.put("ReasonCode", getReasonCode());
		values.put("ReasonID", getReasonID());
		values.put("ChangeReasonName", getChangeReasonName());

		if (getLastModifiedDateUTC_Master() != null)
			values.put("LastModifiedUTC_Master", DateTimeHelper.getSystemDateTimeString(getLastModifiedDateUTC_Master()));
		else {
			values.put("LastModifiedUTC_Master", "NULL");
		}

		if (getLastModifiedDateUTC_Local() != null)
			values.put("LastModifiedUTC_Local", DateTimeHelper.getSystemDateTimeString(getLastModifiedDateUTC_Local()));
		else {
			values.put("LastModifiedUTC_Local", "NULL");
		}

		return values;
	}

	public String getJobStateCode() {
		return JobStateCode;
	}

	public void setJobStateCode(String jobStateCode) {
		JobStateCode = jobStateCode;
	}

	// Unlike the note version, this has no null check, so a null cursor throws inside read; the
	// cursor is left past its last row and is not closed.
	public static ArrayList<JobStateChangeReason> readAll(Cursor dbCursor) {
		ArrayList<JobStateChangeReason> jobStateChangeReasons = new ArrayList<>();
		JobStateChangeReason jobStateChangeReason = JobStateChangeReason.read(dbCursor);
		while (jobStateChangeReason != null) {
			jobStateChangeReasons.add(jobStateChangeReason);
			jobStateChangeReason = JobStateChangeReason.read(dbCursor);
		}
		return jobStateChangeReasons;
	}
}
