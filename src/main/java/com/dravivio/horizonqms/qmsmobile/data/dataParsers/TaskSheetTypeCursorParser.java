/*
 * Builds a TaskSheetType from the cursor's current row, or returns null when the cursor is null.
 * IsActive becomes true only for the exact text "1". The master modification time is parsed by
 * DateTimeHelper unless its column reads as 0, in which case it stays null.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataParsers;

import android.database.Cursor;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.models.TaskSheetType;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;

import java.text.ParseException;
import java.util.Objects;

public class TaskSheetTypeCursorParser extends CursorParser<TaskSheetType>{

    @Override
    public TaskSheetType read(Cursor dbCursor) {
        Log.v("TaskSheetType.read", "Start");
        TaskSheetType rc = null;
        if (dbCursor != null) {
            rc = new TaskSheetType();

            rc.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
            rc.setTaskSheetTypeID(dbCursor.getLong(dbCursor.getColumnIndex("TaskSheetTypeID")));
            rc.setTaskSheetTypeName(dbCursor.getString(dbCursor.getColumnIndex("TaskSheetTypeName")));
            rc.setPMSCode(dbCursor.getString(dbCursor.getColumnIndex("PMSCode")));
            rc.setIsActive(Objects.equals(dbCursor.getString(dbCursor.getColumnIndex("IsActive")), "1"));

            // A numeric 0 here stands for no timestamp; otherwise the same column is read again as
            // text for parsing, and a parse failure only prints a stack trace and leaves the field
            // unset.
            Long LastModifiedDateUTC_Master = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Master"));

            try {
                // last modified date
                if (LastModifiedDateUTC_Master == 0) {
                    rc.setLastModifiedDateUTC_Master(null);
                } else {
                    rc.setLastModifiedDateUTC_Master(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Master"))));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Log.v("TaskSheetType.read", "done!");
            Log.v("TaskSheetType.read", "done!");
        }
        return rc;
    }
}
