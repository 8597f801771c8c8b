/*
 * Maps the current cursor row to a Guest, copying the id, code and text columns as read and
 * converting the date columns through DateTimeHelper.getSystemDateTime. Date columns that may be
 * absent are first read as longs and set to null when that is 0; SQL NULL reads as 0 on a SQLite
 * cursor. Parse failures are printed and swallowed, so the method still returns a Guest, possibly
 * with some dates unset. A null cursor yields null.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataParsers;

import android.database.Cursor;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.models.Guest;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;

import java.text.ParseException;

public class GuestCursorParser extends CursorParser<Guest> {

    @Override
    public Guest read(Cursor dbCursor) {
        Log.v("Guest.read", "Start");
        Guest guest = null;

            if (dbCursor != null) {

                guest = new Guest();
                guest.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
                guest.setGuestID(dbCursor.getLong(dbCursor.getColumnIndex("GuestID")));
                guest.setGuestName(dbCursor.getString(dbCursor.getColumnIndex("GuestName")));
                guest.setLocationID(dbCursor.getLong(dbCursor.getColumnIndex("LocationID")));
                guest.setVIPLevel(dbCursor.getString(dbCursor.getColumnIndex("VIPLevel")));
                guest.setCompanyName(dbCursor.getString(dbCursor.getColumnIndex("CompanyName")));
                // Both PMS codes are read as longs, so a NULL column comes back as 0.
                guest.setPMSProfileCode(dbCursor.getLong(dbCursor.getColumnIndex("PMSProfileCode")));
                guest.setPMSReservationCode(dbCursor.getLong(dbCursor.getColumnIndex("PMSReservationCode")));
                guest.setGender(dbCursor.getString(dbCursor.getColumnIndex("Gender")));
                guest.setNationalityCode(dbCursor.getString(dbCursor.getColumnIndex("NationalityCode")));
                guest.setGuestStateCode(dbCursor.getString(dbCursor.getColumnIndex("GuestStateCode")));
                guest.setLocationName(dbCursor.getString(dbCursor.getColumnIndex("LocationName")));

                // DepartureDate is read as a long only to test for 0; the value set on the guest
                // comes from re-reading the same column as a string.
                Long DepartureDate = dbCursor.getLong(dbCursor.getColumnIndex("DepartureDate"));

                // ArrivalDate is parsed with no zero check, and it shares this try block with
                // DepartureDate, so a bad arrival value also leaves the departure date unset.
                try {

                    guest.setArrivalDate(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("ArrivalDate"))));

                    if (DepartureDate == 0) {
                        guest.setDepartureDate(null);
                    } else {
                        guest.setDepartureDate(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("DepartureDate"))));

                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Long LastModifiedDateUTC_Master = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Master"));
                Long LastModifiedDateUTC_Local = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Local"));

                // A separate try block, so a failure in the stay dates above does not stop the
                // last-modified dates from being filled; a failure on the master date here does
                // skip the local one.
                try {
                    if (LastModifiedDateUTC_Master == 0) {
                        guest.setLastModifiedDateUTC_Master(null);
                    } else {
                        guest.setLastModifiedDateUTC_Master(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Master"))));
                    }

                    if (LastModifiedDateUTC_Local == 0) {
                        guest.setLastModifiedDateUTC_Local(null);
                    } else {
                        guest.setLastModifiedDateUTC_Local(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Local"))));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Log.v("Guest.read", "done!");
                Log.v("Guest.read", "done!");
            }
        return guest;
    }
}
