/*
 * Builds a TaskSheet from the cursor's current row. It copies ids, codes, agent fields, credit and
 * room totals, instructions and attendance, then parses the task date, creation date and master
 * timestamp. A null cursor returns null, and the cursor is never moved.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataParsers;

import android.database.Cursor;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.models.TaskSheet;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;

import java.text.ParseException;

public class TaskSheetCursorParser extends CursorParser<TaskSheet>
{
    @Override
    public TaskSheet read (Cursor dbCursor)
    {
        TaskSheet taskSheet = null;

        Log.v("TaskSheet.read", "Start");

        if (dbCursor != null)
        {
            taskSheet = new TaskSheet();
            taskSheet.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
            taskSheet.setTaskSheetID(dbCursor.getLong(dbCursor.getColumnIndex("TaskSheetID")));
            taskSheet.setPMSTaskSheetID(dbCursor.getString(dbCursor.getColumnIndex("PMSTaskSheetID")));
            taskSheet.setTaskSheetCode(dbCursor.getString(dbCursor.getColumnIndex("TaskSheetCode")));
            taskSheet.setAgentID(dbCursor.getString(dbCursor.getColumnIndex("AgentID")));
            taskSheet.setAgentName(dbCursor.getString(dbCursor.getColumnIndex("AgentName")));
            // TotalCredit and TotalRooms are read as longs.
            taskSheet.setTotalCredit(dbCursor.getLong(dbCursor.getColumnIndex("TotalCredit")));
            taskSheet.setTotalRooms(dbCursor.getLong(dbCursor.getColumnIndex("TotalRooms")));
            taskSheet.setTaskInstructions(dbCursor.getString(dbCursor.getColumnIndex("TaskInstructions")));
            taskSheet.setAttendance(dbCursor.getString(dbCursor.getColumnIndex("Attendance")));

            // All three dates share one try. If TaskDate fails to parse, DateCreated and the
            // timestamp are skipped and left unset. Only the exception message is logged.
            try
            {
                // TaskDate and DateCreated have no zero guard and are always handed to the parser.
                taskSheet.setTaskDate(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("TaskDate"))));
                taskSheet.setDateCreated(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("DateCreated"))));

                // Read inside the try, so it is reached only when both earlier dates parsed. A
                // zero value leaves the timestamp null.
                Long LastModifiedDateUTC_Master = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Master"));

                if(LastModifiedDateUTC_Master == 0)
                {
                    taskSheet.setLastModifiedDateUTC_Master(null);
                }
                else
                {
                    taskSheet.setLastModifiedDateUTC_Master(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Master"))));
                }
            }
            catch (ParseException ex)
            {
                Log.v("TaskSheet.read", "Error: " + ex.getMessage());
            }

            Log.v("TaskSheet.read", "done!");
            Log.v("TaskSheet.read", "done!");
        }

        return taskSheet;
    }
}
