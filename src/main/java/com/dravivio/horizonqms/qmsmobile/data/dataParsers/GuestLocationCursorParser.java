/*
 * Maps the current cursor row to a GuestLocation with exactly the same columns and steps as
 * GuestCursorParser, so both expect a cursor carrying the same guest and location columns. Plain
 * columns are copied as read and date columns converted through DateTimeHelper.getSystemDateTime.
 * A date column reading 0 as a long, which includes SQL NULL on a SQLite cursor, means no date.
 * Parse errors are printed and swallowed, so a partly filled object is still returned. Its log
 * lines use the Guest.read tag.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataParsers;

import android.database.Cursor;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.models.GuestLocation;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;

import java.text.ParseException;

public class GuestLocationCursorParser extends CursorParser<GuestLocation> {

    @Override
    public GuestLocation read(Cursor dbCursor) {
        Log.v("Guest.read", "Start");
        GuestLocation guestLocation = null;

            // A null cursor yields null rather than an exception.
            if (dbCursor != null) {

                guestLocation = new GuestLocation();
                guestLocation.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
                guestLocation.setGuestID(dbCursor.getLong(dbCursor.getColumnIndex("GuestID")));
                guestLocation.setGuestName(dbCursor.getString(dbCursor.getColumnIndex("GuestName")));
                guestLocation.setLocationID(dbCursor.getLong(dbCursor.getColumnIndex("LocationID")));
                guestLocation.setVIPLevel(dbCursor.getString(dbCursor.getColumnIndex("VIPLevel")));
                guestLocation.setCompanyName(dbCursor.getString(dbCursor.getColumnIndex("CompanyName")));
                guestLocation.setPMSProfileCode(dbCursor.getLong(dbCursor.getColumnIndex("PMSProfileCode")));
                guestLocation.setPMSReservationCode(dbCursor.getLong(dbCursor.getColumnIndex("PMSReservationCode")));
                guestLocation.setGender(dbCursor.getString(dbCursor.getColumnIndex("Gender")));
                guestLocation.setNationalityCode(dbCursor.getString(dbCursor.getColumnIndex("NationalityCode")));
                guestLocation.setGuestStateCode(dbCursor.getString(dbCursor.getColumnIndex("GuestStateCode")));
                guestLocation.setLocationName(dbCursor.getString(dbCursor.getColumnIndex("LocationName")));

                // DepartureDate is read as a long only to test for 0; the date actually set comes
                // from re-reading the column as a string.
                Long DepartureDate = dbCursor.getLong(dbCursor.getColumnIndex("DepartureDate"));

                // ArrivalDate is parsed without a zero check, and because it shares this try block
                // with DepartureDate, a bad arrival value leaves the departure date unset too.
                try {

                    guestLocation.setArrivalDate(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("ArrivalDate"))));

                    if (DepartureDate == 0) {
                        guestLocation.setDepartureDate(null);
                    } else {
                        guestLocation.setDepartureDate(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("DepartureDate"))));

                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Long LastModifiedDateUTC_Master = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Master"));
                Long LastModifiedDateUTC_Local = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Local"));

                // Kept apart from the stay dates so their failure does not block these; within
                // this block a failed master date skips the local one.
                try {
                    if (LastModifiedDateUTC_Master == 0) {
                        guestLocation.setLastModifiedDateUTC_Master(null);
                    } else {
                        guestLocation.setLastModifiedDateUTC_Master(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Master"))));
                    }

                    if (LastModifiedDateUTC_Local == 0) {
                        guestLocation.setLastModifiedDateUTC_Local(null);
                    } else {
                        guestLocation.setLastModifiedDateUTC_Local(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Local"))));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Log.v("Guest.read", "done!");
                Log.v("Guest.read", "done!");
            }
        return guestLocation;
    }
}
