/*
 * Builds a TaskSheetLocation from the cursor's current row. One parser serves queries of different
 * shapes: the type id and four task-count columns are read only if the cursor has them, while
 * every other column is read unconditionally. The started, completed and canceled dates are then
 * parsed. A null cursor returns null, and the cursor position is not changed.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataParsers;

import android.database.Cursor;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.models.TaskSheetLocation;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;

import java.text.ParseException;

public class TaskSheetLocationCursorParser extends CursorParser<TaskSheetLocation>
{
    /**
     * These names are looked up on the cursor at run time, so a query supplies a count only by
     * naming its column exactly this way.
     */
    private static final String TASK_SHEET_LOCATION_NEW_COUNT = "newCount";
    private static final String TASK_SHEET_LOCATION_STARTED_COUNT = "startedCount";
    private static final String TASK_SHEET_LOCATION_FINISHED_COUNT = "finishCount";
    private static final String TASK_SHEET_LOCATION_CANCELED_COUNT = "canceledCount";

    @Override
    public TaskSheetLocation read (Cursor dbCursor)
    {
        TaskSheetLocation taskSheetLocation = null;

        Log.v("TaskSheetLocation.read", "Start");

        if (dbCursor != null)
        {
            taskSheetLocation = new TaskSheetLocation();
            taskSheetLocation.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
            taskSheetLocation.setTaskID(dbCursor.getLong(dbCursor.getColumnIndex("TaskID")));
            taskSheetLocation.setTaskSheetID(dbCursor.getLong(dbCursor.getColumnIndex("TaskSheetID")));
            taskSheetLocation.setLocationID(dbCursor.getLong(dbCursor.getColumnIndex("LocationID")));

            // Optional column, only present in some queries
            if (dbCursor.getColumnIndex("TaskSheetTypeID") != -1)
            {
                // When the column is absent the setter is not called, and the type id keeps the
                // value the new object starts with.
                taskSheetLocation.setTaskSheetTypeID(dbCursor.getLong(dbCursor.getColumnIndex("TaskSheetTypeID")));
            }

            // These columns have no -1 check, so every query feeding this parser must select them.
            taskSheetLocation.setLocationName(dbCursor.getString(dbCursor.getColumnIndex("LocationName")));
            taskSheetLocation.setGuestName(dbCursor.getString(dbCursor.getColumnIndex("GuestName")));
            taskSheetLocation.setHSKStatus(dbCursor.getString(dbCursor.getColumnIndex("HousekeepingStatus")));
            taskSheetLocation.setGuestServiceStatus(dbCursor.getString(dbCursor.getColumnIndex("GuestServiceStatus")));
            taskSheetLocation.setLocationStatusCode(dbCursor.getString(dbCursor.getColumnIndex("LocationStatusCode")));
            taskSheetLocation.setPropertyCode(dbCursor.getString(dbCursor.getColumnIndex("PropertyCode")));
            taskSheetLocation.setTaskStatus(dbCursor.getString(dbCursor.getColumnIndex("TaskStatus")));
            taskSheetLocation.setCredit(dbCursor.getLong(dbCursor.getColumnIndex("Credit")));

            // getColumnIndex returns -1 when the cursor has no such column, so each count is set
            // independently. For example, a projection with newCount but not canceledCount sets
            // the new count and leaves the canceled count untouched.
            if (dbCursor.getColumnIndex(TASK_SHEET_LOCATION_NEW_COUNT) != -1)
            {
                taskSheetLocation.setNewTasksCount(dbCursor.getLong(dbCursor.getColumnIndex(TASK_SHEET_LOCATION_NEW_COUNT)));
            }

            if (dbCursor.getColumnIndex(TASK_SHEET_LOCATION_STARTED_COUNT) != -1)
            {
                taskSheetLocation.setStartedTasksCount(dbCursor.getLong(dbCursor.getColumnIndex(TASK_SHEET_LOCATION_STARTED_COUNT)));
            }

            if (dbCursor.getColumnIndex(TASK_SHEET_LOCATION_FINISHED_COUNT) != -1)
            {
                // The finished count comes from the column named "finishCount", not
                // "finishedCount".
                taskSheetLocation.setFinsihedTasksCount(dbCursor.getLong(dbCursor.getColumnIndex(TASK_SHEET_LOCATION_FINISHED_COUNT)));
            }

            if (dbCursor.getColumnIndex(TASK_SHEET_LOCATION_CANCELED_COUNT) != -1)
            {
                taskSheetLocation.setCanceledTasksCount(dbCursor.getLong(dbCursor.getColumnIndex(TASK_SHEET_LOCATION_CANCELED_COUNT)));
            }

            // Instructions are read before the try, so a date failure does not affect them.
            taskSheetLocation.setTaskInstructions(dbCursor.getString(dbCursor.getColumnIndex("TaskInstructions")));

            // The three dates have no zero guard and share one try. A ParseException on
            // DateStarted skips DateCompleted and DateCanceled, and one on DateCompleted skips
            // DateCanceled. Only the message is logged, and the object is still returned.
            try
            {
                taskSheetLocation.setDateStarted(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("DateStarted"))));
                taskSheetLocation.setDateCompleted(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("DateCompleted"))));
                taskSheetLocation.setDateCanceled(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("DateCanceled"))));
            }
            catch (ParseException ex)
            {
                Log.v("TaskSheetTask.read", "Error: " + ex.getMessage());
            }

            Log.v("TaskSheetLocation.read", "done!");
            Log.v("TaskSheetLocation.read", "done!");
        }

        return taskSheetLocation;
    }
}
