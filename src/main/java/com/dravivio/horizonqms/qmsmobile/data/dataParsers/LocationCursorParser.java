/*
 * Builds a Location from the cursor's current row: ids, name, status, guest, property and category
 * codes, then the two last-modified timestamps and two status columns. A null cursor yields null,
 * and the cursor position is left unchanged.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataParsers;

import android.database.Cursor;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.models.Location;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;

import java.text.ParseException;

public class LocationCursorParser extends CursorParser<Location>
{
    @Override
    public Location read (Cursor dbCursor)
    {
        Log.v("Location.read", "Start");
        Location location = null;

        // With no cursor there is nothing to read, so null is returned and callers must check for
        // it.
        if (dbCursor != null)
        {
            location = new Location();
            location.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
            location.setLocationID(dbCursor.getLong(dbCursor.getColumnIndex("LocationID")));
            location.setLocationName(dbCursor.getString(dbCursor.getColumnIndex("LocationName")));
            location.setLocationStatusCode(dbCursor.getString(dbCursor.getColumnIndex("LocationStatusCode")));
            location.setGuestName(dbCursor.getString(dbCursor.getColumnIndex("GuestName")));
            location.setPropertyCode(dbCursor.getString(dbCursor.getColumnIndex("PropertyCode")));
            location.setLocationCategoryCode(dbCursor.getString(dbCursor.getColumnIndex("LocationCategoryCode")));

            // These numeric reads serve only as a zero test. When a reading is 0 the matching date
            // is set to null. Otherwise the same column is re-read as text and parsed.
            Long LastModifiedDateUTC_Master = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Master"));
            Long LastModifiedDateUTC_Local = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Local"));

            // One try covers both dates, so a ParseException on the master date leaves the local
            // date unset; the trace is printed and reading continues below.
            try
            {
                if(LastModifiedDateUTC_Master == 0)
                {
                    location.setLastModifiedDateUTC_Master(null);
                }
                else
                {
                    location.setLastModifiedDateUTC_Master(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Master"))));
                }

                if(LastModifiedDateUTC_Local == 0)
                {
                    location.setLastModifiedDateUTC_Local(null);
                }
                else
                {
                    location.setLastModifiedDateUTC_Local(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Local"))));
                }
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }

            // The housekeeping and guest service statuses are read after the catch, so they are
            // filled even when a timestamp fails to parse.
            location.setHSKStatus(dbCursor.getString(dbCursor.getColumnIndex("HousekeepingStatus")));
            location.setGuestServiceStatus(dbCursor.getString(dbCursor.getColumnIndex("GuestServiceStatus")));
            Log.v("Location.read", "done!");
            Log.v("Location.read", "done!");
        }

        return location;
    }
}
