/*
 * Maps the current cursor row to a Job, the widest model among these parsers. Text and code
 * columns are read with getString, ids with getLong, allocated time and time-to-finish with getInt
 * and the three costs with getDouble. Yes/no flags are set by comparing the text with "1". Dates
 * go through DateTimeHelper.getSystemDateTime, and those that may be absent (due date and the
 * three last-modified values) are first read as longs and left null when that is 0. read is
 * synchronized on the parser, the same lock readNext and read(cursor, position) hold while
 * positioning.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataParsers;

import android.database.Cursor;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.models.Job;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;

import java.text.ParseException;
import java.util.Objects;

public class JobCursorParser extends CursorParser<Job> {

    @Override
    public synchronized Job read(Cursor dbCursor) {
        Log.v("Job.read", "Start");
        Job job = null;

            // A null cursor is logged and yields null.
            if (dbCursor == null) {
                Log.v("Job.read", "cursor is null");

            } else {
                // The cursor is never moved here; it must already sit on a row, as readNext or
                // read(cursor, position) leave it.
                Log.v("Job.read", "isBeforeFirst=" + dbCursor.isBeforeFirst());
                Log.v("Job.read", "moved to next successfully");

                job = new Job();
                job.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
                job.setJobID(dbCursor.getLong(dbCursor.getColumnIndex("JobID")));
                job.setJobDescription(dbCursor.getString(dbCursor.getColumnIndex("JobDescription")));
                job.setLocationCategoryCode(dbCursor.getString(dbCursor.getColumnIndex("LocationCategoryCode")));
                job.setJobTypeID(dbCursor.getLong(dbCursor.getColumnIndex("JobTypeID")));
                job.setJobTypeName(dbCursor.getString(dbCursor.getColumnIndex("JobTypeName")));
                job.setLocationID(dbCursor.getLong(dbCursor.getColumnIndex("LocationID")));
                job.setLocationName(dbCursor.getString(dbCursor.getColumnIndex("LocationName")));
                job.setLocationStateCode(dbCursor.getString(dbCursor.getColumnIndex("LocationStateCode")));
                job.setJobStateCode(dbCursor.getString(dbCursor.getColumnIndex("JobStateCode")));
                job.setPropertyCode(dbCursor.getString(dbCursor.getColumnIndex("PropertyCode")));
                // DueOn is read as a long only to test for 0 (SQL NULL reads as 0 on a SQLite
                // cursor); the date itself comes from re-reading the column as a string further
                // down.
                Long DueOnDate = dbCursor.getLong(dbCursor.getColumnIndex("DueOn"));
                // CreatedOn and JobStateDate are parsed without any zero check.
                try {
                    job.setCreatedOn(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("CreatedOn"))));

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // JobStateDate and DueOn are parsed in separate try blocks, so a state date that
                // fails to parse does not stop DueOn from being set.
                try {
                    job.setStateDate(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("JobStateDate"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {

                    // For example, a NULL DueOn gives a job whose due date is null, while a
                    // nonzero value is parsed; if that parse throws, the due date stays as the new
                    // Job holds it.
                    if (DueOnDate == 0) {
                        job.setDueOn(null);
                    } else {
                        job.setDueOn(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("DueOn"))));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Each flag is true only for the exact text "1"; NULL or any other text gives
                // false.
                job.setHasAttach(Objects.equals(dbCursor.getString(dbCursor.getColumnIndex("HasAttachment")), "1"));
                job.setSynced(Objects.equals(dbCursor.getString(dbCursor.getColumnIndex("IsSynced")), "1"));
                job.setLocked(Objects.equals(dbCursor.getString(dbCursor.getColumnIndex("IsLocked")), "1"));
                // These ids are read as longs, so a NULL column comes back as 0.
                job.setGuestProfileID(dbCursor.getLong(dbCursor.getColumnIndex("GuestProfileID")));
                job.setGuestName(dbCursor.getString(dbCursor.getColumnIndex("GuestName")));
                job.setAgentName(dbCursor.getString(dbCursor.getColumnIndex("AgentName")));
                job.setAgentID(dbCursor.getLong(dbCursor.getColumnIndex("AgentID")));
                job.setReasonID(dbCursor.getLong(dbCursor.getColumnIndex("ReasonID")));
                job.setIsOverDue(Objects.equals(dbCursor.getString(dbCursor.getColumnIndex("IsOverDue")), "1"));
                job.setHasReminder(Objects.equals(dbCursor.getString(dbCursor.getColumnIndex("HasReminder")), "1"));
                // AllocatedTime is read as an int, while the three cost columns below are read as
                // doubles.
                job.setAllocatedTime(dbCursor.getInt(dbCursor.getColumnIndex("AllocatedTime")));
                job.setDepartmentCode(dbCursor.getString(dbCursor.getColumnIndex("DepartmentCode")));
                job.setTargetDepartmentCode(dbCursor.getString(dbCursor.getColumnIndex("TargetDepartmentCode")));
                job.setPriorityCode(dbCursor.getString(dbCursor.getColumnIndex("PriorityCode")));
                job.setCreatedBy(dbCursor.getString(dbCursor.getColumnIndex("CreatedBy")));
                job.setLaborCost(dbCursor.getDouble(dbCursor.getColumnIndex("LaborCost")));
                job.setCompensationCost(dbCursor.getDouble(dbCursor.getColumnIndex("CompensationCost")));
                job.setSparePartsCost(dbCursor.getDouble(dbCursor.getColumnIndex("SparePartsCost")));
                // TotalProcessTime is filled from the JobTimeToFinish column and EfficiencyRatio
                // from JobEfficiencyRatio, which stays text, so column names differ from setter
                // names here.
                job.setTotalProcessTime(dbCursor.getInt(dbCursor.getColumnIndex("JobTimeToFinish")));
                job.setEfficiencyRatio(dbCursor.getString(dbCursor.getColumnIndex("JobEfficiencyRatio")));
                job.setIsActive(Objects.equals(dbCursor.getString(dbCursor.getColumnIndex("IsActive")), "1"));

                // Each of the three values is read as a long only for the zero test; the dates
                // come from re-reading the same columns as strings.
                Long LastModifiedDateUTC_Master = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Master"));
                Long LastModifiedDateUTC_Local = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Local"));
                Long LastModifiedJobSateDateUTC = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedJobSateDateUTC"));

                // Each of the three dates has its own try block, so a bad value leaves only that
                // date unset.
                try {
                    if (LastModifiedDateUTC_Master == 0) {
                        job.setLastModifiedDateUTC_Master(null);
                    } else {
                        job.setLastModifiedDateUTC_Master(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Master"))));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {

                    if (LastModifiedDateUTC_Local == 0) {
                        job.setLastModifiedDateUTC_Local(null);
                    } else {
                        job.setLastModifiedDateUTC_Local(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Local"))));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {

                    if (LastModifiedJobSateDateUTC == 0) {
                        job.setLastModifiedJobSateDateUTC(null);
                    } else {
                        job.setLastModifiedJobSateDateUTC(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedJobSateDateUTC"))));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Log.v("Job.read", "job filled");
                Log.v("Job.read", "done!");
            }
        return job;
    }
}
