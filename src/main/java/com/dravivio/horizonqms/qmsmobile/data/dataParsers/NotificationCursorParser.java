/*
 * Builds an AppNotification from the cursor's current row, copying ids, type, text, category,
 * status and reference id and parsing the Date column. A null cursor returns null, and the cursor
 * is not moved.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataParsers;

import android.database.Cursor;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.models.AppNotification;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;

import java.text.ParseException;

public class NotificationCursorParser extends CursorParser<AppNotification>
{
    @Override
    public AppNotification read (Cursor dbCursor)
    {
        Log.v("AppNotification.read", "Start");
        AppNotification notification = null;

        if (dbCursor != null)
        {
            notification = new AppNotification();
            notification.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
            notification.setNotificationID(dbCursor.getLong(dbCursor.getColumnIndex("NotificationID")));
            notification.setNotificationType(dbCursor.getString(dbCursor.getColumnIndex("NotificationType")));
            notification.setText(dbCursor.getString(dbCursor.getColumnIndex("Text")));
            notification.setCategory(dbCursor.getString(dbCursor.getColumnIndex("Category")));

            try
            {
                // Unlike the timestamps in the other parsers, Date has no zero guard and is always
                // handed to the parser. On a ParseException the trace is printed and the date
                // stays unset.
                notification.setDate_notification(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("Date"))));
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }

            // Status and referanceID are read after the catch, so they are filled even when the
            // date fails to parse.
            notification.setStatus(dbCursor.getString(dbCursor.getColumnIndex("Status")));
            notification.setReferanceID(dbCursor.getLong(dbCursor.getColumnIndex("referanceID")));
        }

        return notification;
    }
}
