/*
 * Builds one Agent from the row the cursor currently sits on, copying the id, name, department and
 * active columns as read and turning the two last-modified columns into dates. A column that reads
 * as 0 as a long leaves that date null; SQL NULL also reads as 0 on a SQLite cursor. Any other
 * value is re-read as a string and handed to DateTimeHelper.getSystemDateTime. The inherited
 * readNext, read(cursor, position) and readAll move the cursor before this method runs.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataParsers;

import android.database.Cursor;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.models.Agent;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;

import java.text.ParseException;
import java.util.Objects;

public class AgentCursorParser extends CursorParser<Agent> {

    @Override
    public Agent read(Cursor dbCursor) {
        Log.v("Agent.read", "Start");
        Agent agent = null;

            if (dbCursor != null) {
                agent = new Agent();
                agent.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
                agent.setAgentID(dbCursor.getLong(dbCursor.getColumnIndex("AgentID")));
                agent.setAgentName(dbCursor.getString(dbCursor.getColumnIndex("AgentName")));
                // Only the exact text "1" counts as active; NULL, "0" or any other text gives
                // false.
                agent.setisActive(Objects.equals(dbCursor.getString(dbCursor.getColumnIndex("IsActive")), "1"));
                agent.setDepartmentCode(dbCursor.getString(dbCursor.getColumnIndex("DepartmentCode")));

                Long LastModifiedDateUTC_Master = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Master"));
                Long LastModifiedDateUTC_Local = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Local"));

                // Both dates share one try block, so a ParseException on the master date skips the
                // local date, leaving it at whatever the new Agent holds.
                try {

                    if (LastModifiedDateUTC_Master == 0) {
                        agent.setLastModifiedDateUTC_Master(null);
                    } else {
                        agent.setLastModifiedDateUTC_Master(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Master"))));
                    }

                    if (LastModifiedDateUTC_Local == 0) {
                        agent.setLastModifiedDateUTC_Local(null);
                    } else {
                        agent.setLastModifiedDateUTC_Local(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Local"))));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Log.v("Agent.read", "done!");
                Log.v("Agent.read", "done!");
            }

        return agent;
    }
}
