/*
 * Builds a JobStateChangeReason from the row the cursor currently points at, copying the id, job
 * state code, reason id, reason code and name columns by name and converting the two last-modified
 * timestamps. The cursor is only read and never moved, so the caller must position it on a row
 * before read and advance it afterwards. No null check is made, so the cursor must not be null.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataParsers;

import android.database.Cursor;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.models.JobStateChangeReason;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;

import java.text.ParseException;

public class JobStateChangeReasonCursorParser extends CursorParser<JobStateChangeReason>
{
    @Override
    public JobStateChangeReason read (Cursor dbCursor)
    {
        Log.v("JSChangeReason.read", "Start");
        JobStateChangeReason jobstatechangereason = new JobStateChangeReason();
        // Each index is looked up by name on every call and passed straight to the getter without
        // a -1 test, so every column named here must be in the query's projection.
        jobstatechangereason.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
        jobstatechangereason.setJobStateCode(dbCursor.getString(dbCursor.getColumnIndex("JobStateCode")));
        jobstatechangereason.setReasonID(dbCursor.getLong(dbCursor.getColumnIndex("ReasonID")));
        jobstatechangereason.setReasonCode(dbCursor.getString(dbCursor.getColumnIndex("ReasonCode")));
        jobstatechangereason.setChangeReasonName(dbCursor.getString(dbCursor.getColumnIndex("ChangeReasonName")));

        // The timestamps are read as numbers only to test for zero; the value actually stored is
        // re-read as a string and parsed.
        Long LastModifiedDateUTC_Master = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Master"));
        Long LastModifiedDateUTC_Local = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Local"));

        // Both dates share one try, so a ParseException on the master date skips the local one,
        // which is then never set; the trace is printed and the partly filled object is still
        // returned.
        try
        {
            if(LastModifiedDateUTC_Master == 0)
            {
                jobstatechangereason.setLastModifiedDateUTC_Master(null);
            }
            else
            {
                jobstatechangereason.setLastModifiedDateUTC_Master(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Master"))));
            }

            if(LastModifiedDateUTC_Local == 0)
            {
                jobstatechangereason.setLastModifiedDateUTC_Local(null);
            }
            else
            {
                jobstatechangereason.setLastModifiedDateUTC_Local(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Local"))));
            }
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        Log.v("JSChangeReason.read", "done!");
        Log.v("JSChangeReason.read", "done!");
        return jobstatechangereason;
    }
}
