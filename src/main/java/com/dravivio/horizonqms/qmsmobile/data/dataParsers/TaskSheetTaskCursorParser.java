/*
 * Builds a TaskSheetTask from the row the given cursor currently points at, reading each column by
 * name, and returns null only when the cursor itself is null. Flags stored as text become booleans
 * by comparing them with "1", and date columns are parsed through
 * DateTimeHelper.getSystemDateTime. A parse failure is logged rather than thrown, so the caller
 * still gets an object, but the date fields after the failing one are never set.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataParsers;

import android.database.Cursor;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.models.TaskSheetTask;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;

import java.text.ParseException;
import java.util.Objects;

public class TaskSheetTaskCursorParser extends CursorParser<TaskSheetTask>{

    @Override
    public TaskSheetTask read(Cursor dbCursor) {
        Log.v("TaskSheetTask.read", "Start");
        TaskSheetTask rc = null;
        if (dbCursor != null) {
            rc = new TaskSheetTask();

            rc.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
            rc.setTaskID(dbCursor.getLong(dbCursor.getColumnIndex("TaskID")));
            rc.setTaskSheetID(dbCursor.getLong(dbCursor.getColumnIndex("TaskSheetID")));
            rc.setTaskSheetTypeID(dbCursor.getLong(dbCursor.getColumnIndex("TaskSheetTypeID")));
            rc.setLocationID(dbCursor.getLong(dbCursor.getColumnIndex("LocationID")));
            rc.setLocationName(dbCursor.getString(dbCursor.getColumnIndex("LocationName")));
            rc.setTaskStatus(dbCursor.getString(dbCursor.getColumnIndex("TaskStatus")));
            rc.setCredit(dbCursor.getLong(dbCursor.getColumnIndex("Credit")));
            rc.setHSKStatus(dbCursor.getString(dbCursor.getColumnIndex("housekeepingStatus")));
            rc.setGuestServiceStatus(dbCursor.getString(dbCursor.getColumnIndex("GuestServiceStatus")));
            // True only when the column text is exactly "1"; a null column or any other value
            // gives false, and Objects.equals keeps the null case from throwing.
            rc.setSynced(Objects.equals(dbCursor.getString(dbCursor.getColumnIndex("IsSynced")), "1"));
            rc.setLocked(Objects.equals(dbCursor.getString(dbCursor.getColumnIndex("IsLocked")), "1"));
            rc.setRoomInstructions(dbCursor.getString(dbCursor.getColumnIndex("RoomInstructions")));
            rc.setTaskInstructions(dbCursor.getString(dbCursor.getColumnIndex("TaskInstructions")));
            // All three dates share one try block, so if DateStarted fails to parse, DateCompleted
            // and DateCanceled are skipped and left unset.
            try {
                rc.setDateStarted(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("DateStarted"))));
                rc.setDateCompleted(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("DateCompleted"))));
                rc.setDateCanceled(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("DateCanceled"))));
            } catch (ParseException e) {
                Log.v("TaskSheetTask.read", "Error: "+e.getMessage());
            }
            // These numeric reads only test for 0, which the code takes to mean no date; a
            // non-zero column is read again as a string and parsed.
            Long LastModifiedDateUTC_Master = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Master"));
            Long LastModifiedDateUTC_Local = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Local"));

            try {
                // last modified date
                if (LastModifiedDateUTC_Master == 0) {
                    rc.setLastModifiedDateUTC_Master(null);
                } else {
                    rc.setLastModifiedDateUTC_Master(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Master"))));
                }
                if (LastModifiedDateUTC_Local == 0) {
                    rc.setLastModifiedDateUTC_Local(null);
                } else {
                    rc.setLastModifiedDateUTC_Local(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Local"))));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Log.v("TaskSheetTask.read", "done!");
            Log.v("TaskSheetTask.read", "done!");
        }
        // The cursor must already be positioned on a row, because this method never moves it.
        return rc;
    }
}
