/*
 * Builds a JobType from the cursor's current row, copying ids, names and codes, turning four text
 * flag columns into booleans and converting the two last-modified timestamps. A null cursor gives
 * a null result, and the cursor is never moved, so positioning it is up to the caller.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataParsers;

import android.database.Cursor;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.models.JobType;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;

import java.text.ParseException;
import java.util.Objects;

public class JobTypeCursorParser extends CursorParser<JobType>
{
    @Override
    public JobType read (Cursor dbCursor)
    {
        Log.v("JobType.read", "Start");

        JobType jobType = null;

        // Callers must handle a null return here rather than an exception.
        if (dbCursor != null)
        {
            jobType = new JobType();
            jobType.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
            jobType.setJobTypeID(dbCursor.getLong(dbCursor.getColumnIndex("JobTypeID")));
            jobType.setJobTypeName(dbCursor.getString(dbCursor.getColumnIndex("JobTypeName")));
            jobType.setDepartmentCode(dbCursor.getString(dbCursor.getColumnIndex("DepartmentCode")));
            // Flags are compared as strings, and only exactly "1" gives true. For example "1"
            // gives true, while "0", "true" or a null string all give false. Objects.equals keeps
            // a null value from throwing.
            jobType.setRequireAgent(Objects.equals(dbCursor.getString(dbCursor.getColumnIndex("RequireAgent")), "1") ? true : false);
            jobType.setActive(Objects.equals(dbCursor.getString(dbCursor.getColumnIndex("Active")), "1") ? true : false);
            jobType.setMandatoryJobDetails(Objects.equals(dbCursor.getString(dbCursor.getColumnIndex("MandatoryJobDetails")), "1") ? true : false);
            jobType.setAllowDuplicatePosting(Objects.equals(dbCursor.getString(dbCursor.getColumnIndex("AllowDuplicatePosting")), "1") ? true : false);
            // Duration is read as an int, so a stored value beyond int range will not round-trip.
            jobType.setDuration(dbCursor.getInt(dbCursor.getColumnIndex("Duration")));
            jobType.setPriorityCode(dbCursor.getString(dbCursor.getColumnIndex("PriorityCode")));

            // Zero here means no timestamp. The setter then receives null, and the column's text
            // is never handed to the parser.
            Long LastModifiedDateUTC_Master = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Master"));
            Long LastModifiedDateUTC_Local = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Local"));

            // Master and local dates share one try. A ParseException on the master date skips the
            // local one, leaving it unset, while the fields already copied are kept and the object
            // is returned.
            try
            {
                if(LastModifiedDateUTC_Master == 0)
                {
                    jobType.setLastModifiedDateUTC_Master(null);
                }
                else
                {
                    jobType.setLastModifiedDateUTC_Master(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Master"))));
                }

                if(LastModifiedDateUTC_Local == 0)
                {
                    jobType.setLastModifiedDateUTC_Local(null);
                }
                else
                {
                    jobType.setLastModifiedDateUTC_Local(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Local"))));
                }
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }

            Log.v("JobType.read", "done!");
            Log.v("JobType.read", "done!");
        }

        return jobType;
    }
}
