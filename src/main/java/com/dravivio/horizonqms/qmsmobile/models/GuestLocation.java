/*
 * Maps one guest-at-location record between a database row, a content-value map for writing, and a
 * keyword search. Each call to read consumes exactly one row by advancing the cursor, and readAll
 * calls it until it returns null, so both depend on where the cursor currently sits. Dates pass
 * through DateTimeHelper in both directions: column strings are parsed into Date on read and
 * formatted back to strings by getContentValues. isKeywordMatched searches the guest name, the
 * location name and the two stay dates.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class GuestLocation extends DbModelBase {

    /**
     * Guest state codes kept as class constants; the guestStateCode field itself holds whatever
     * string the row supplies.
     */
    public final static String GUEST_STATE_CODE_IN_HOUSE = "IN",
            GUEST_STATE_CODE_RESERVED = "R",
            GUEST_STATE_CODE_CHECKED_OUT = "OUT";
    /**
     * Parcel creator that returns a new GuestLocation with every field left at its default;
     * nothing is read from the parcel.
     */
    public static final Parcelable.Creator<GuestLocation> CREATOR = new Parcelable.Creator<GuestLocation>() {
        @Override
        public GuestLocation createFromParcel(Parcel in) {
            GuestLocation guestLocation = new GuestLocation();

            return guestLocation;
        }

        @Override
        public GuestLocation[] newArray(int size) {
            return new GuestLocation[size];
        }
    };
    /**
     * Boxed Longs, so each is null until a setter or read assigns it.
     */
    private Long guestID, locationID, PMSProfileCode, PMSReservationCode;

    private String guestName, locationName, vIPLevel, gender, guestStateCode, companyName, nationalityCode;
    /**
     * All three are set by read; departureDate and lastModifiedDateUTC_Master are null when their
     * column tests as zero.
     */
    private Date arrivalDate, departureDate, lastModifiedDateUTC_Master;

    /**
     * Advances the cursor by one row and builds a GuestLocation from it, returning null when the
     * cursor is null or has no further row; the caller keeps the cursor, which is not closed here.
     */
    public static GuestLocation read(Cursor dbCursor) {
        Log.v("TaskSheetLocation.read", "Start");
        GuestLocation guestOut = null;
        if (dbCursor != null) {
            if (dbCursor.moveToNext()) {
                guestOut = new GuestLocation();
                guestOut.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
                guestOut.setGuestID(dbCursor.getLong(dbCursor.getColumnIndex("GuestID")));
                guestOut.setGuestName(dbCursor.getString(dbCursor.getColumnIndex("GuestName")));
                guestOut.setLocationID(dbCursor.getLong(dbCursor.getColumnIndex("LocationID")));
                guestOut.setVIPLevel(dbCursor.getString(dbCursor.getColumnIndex("VIPLevel")));
                guestOut.setCompanyName(dbCursor.getString(dbCursor.getColumnIndex("CompanyName")));
                guestOut.setPMSProfileCode(dbCursor.getLong(dbCursor.getColumnIndex("PMSProfileCode")));
                guestOut.setPMSReservationCode(dbCursor.getLong(dbCursor.getColumnIndex("PMSReservationCode")));
                guestOut.setGender(dbCursor.getString(dbCursor.getColumnIndex("Gender")));
                guestOut.setNationalityCode(dbCursor.getString(dbCursor.getColumnIndex("NationalityCode")));
                guestOut.setGuestStateCode(dbCursor.getString(dbCursor.getColumnIndex("GuestStateCode")));
                guestOut.setLocationName(dbCursor.getString(dbCursor.getColumnIndex("LocationName")));

                // The departure column is first read as a number only to test for zero; a zero
                // value means no departure date, so the field is set to null instead of parsing
                // the string.
                Long DepartureDate = dbCursor.getLong(dbCursor.getColumnIndex("DepartureDate"));

                // Arrival and departure share one try, so if the arrival string fails to parse,
                // the departure date is never set and stays null, while the rest of the row is
                // still returned.
                try {
                    guestOut.setArrivalDate(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("ArrivalDate"))));
                    if (DepartureDate == 0)
                        guestOut.setDepartureDate(null);
                    else
                        guestOut.setDepartureDate(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("DepartureDate"))));

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The same zero test as the departure date, applied to both last-modified columns;
                // a parse failure on the master value also skips setting the local value, since
                // both sit in one try.
                Long LastModifiedDateUTC_Master = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Master"));
                Long LastModifiedDateUTC_Local = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Local"));
                try {

                    if (LastModifiedDateUTC_Master == 0)
                        guestOut.setLastModifiedDateUTC_Master(null);
                    else
                        guestOut.setLastModifiedDateUTC_Master(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Master"))));

                    if (LastModifiedDateUTC_Local == 0)
                        guestOut.setLastModifiedDateUTC_Local(null);
                    else
                        guestOut.setLastModifiedDateUTC_Local(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Local"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Log.v("Guest.read", "done!");
            }
            Log.v("Guest.read", "done!");
        }

        return guestOut;
    }

    /**
     * Builds the column map for writing this record; _ID is not included, so only data columns are
     * written.
     */
    @Override
    public ContentValues getContentValues() {

        ContentValues cv = new ContentValues();
        cv.put("GuestID", getGuestID());
        cv.put("GuestName", getGuestName());
        cv.put("LocationID", getLocationID());
        cv.put("VIPLevel", getVIPLevel());
        cv.put("CompanyName", getCompanyName());
        cv.put("Gender", getGender());
        cv.put("GuestStateCode", getGuestStateCode());
        cv.put("PMSProfileCode", getPMSProfileCode());
        cv.put("PMSReservationCode", getPMSReservationCode());
        cv.put("NationalityCode", getNationalityCode());

        cv.put("ArrivalDate", DateTimeHelper.getSystemDateTimeString(getArrivalDate()));
        cv.put("DepartureDate", DateTimeHelper.getSystemDateTimeString(getDepartureDate()));

        cv.put("LocationName", getLocationName());
        // A missing last-modified date is stored as the four-letter text NULL, not as a database
        // null, for both the master and local columns.
        if (getLastModifiedDateUTC_Master() != null)
            cv.put("LastModifiedUTC_Master", DateTimeHelper.getSystemDateTimeString(getLastModifiedDateUTC_Master()));
        else
            cv.put("LastModifiedUTC_Master", "NULL");
        if (getLastModifiedDateUTC_Local() != null)
            cv.put("LastModifiedUTC_Local", DateTimeHelper.getSystemDateTimeString(getLastModifiedDateUTC_Local()));
        else
            cv.put("LastModifiedUTC_Local", "NULL");
        return cv;
    }

    public Long getGuestID() {
        return guestID;
    }

    public void setGuestID(Long guestID) {
        this.guestID = guestID;
    }

    public Long getLocationID() {
        return locationID;
    }

    public void setLocationID(Long locationID) {
        this.locationID = locationID;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getGuestName() {
        return guestName;
    }

    public void setGuestName(String guestName) {
        this.guestName = guestName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGuestStateCode() {
        return guestStateCode;
    }

    public void setGuestStateCode(String guestStateCode) {
        this.guestStateCode = guestStateCode;
    }

    public String getVIPLevel() {
        return vIPLevel;
    }

    public void setVIPLevel(String vIPLevel) {
        this.vIPLevel = vIPLevel;
    }

    public Long getPMSProfileCode() {
        return PMSProfileCode;
    }

    public void setPMSProfileCode(Long PMSProfileCode) {
        this.PMSProfileCode = PMSProfileCode;
    }

    public Long getPMSReservationCode() {
        return PMSReservationCode;
    }

    public void setPMSReservationCode(Long PMSReservationCode) {
        this.PMSReservationCode = PMSReservationCode;
    }

    public Date getArrivalDate() {
        return arrivalDate;
    }

    public void setArrivalDate(Date arrivalDate) {
        this.arrivalDate = arrivalDate;
    }

    public Date getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(Date departureDate) {
        this.departureDate = departureDate;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getNationalityCode() {
        return nationalityCode;
    }

    public void setNationalityCode(String nationalityCode) {
        this.nationalityCode = nationalityCode;
    }

    public Date getLastModifiedDateUTC_Master() {
        return lastModifiedDateUTC_Master;
    }

    public void setLastModifiedDateUTC_Master(Date lastModifiedDateUTC_Master) {
        this.lastModifiedDateUTC_Master = lastModifiedDateUTC_Master;
    }

    /**
     * Collects records by calling read until it returns null; collection starts at the cursor's
     * current position, so earlier rows are skipped, and a null or exhausted cursor gives an empty
     * list.
     */
    public static ArrayList<GuestLocation> readAll(Cursor dbCursor) {
        ArrayList<GuestLocation> guestOutList = new ArrayList<>();
        GuestLocation guestOut = read(dbCursor);
        while (guestOut != null) {
            guestOutList.add(guestOut);
            guestOut = read(dbCursor);
        }
        return guestOutList;
    }

    /**
     * Matches names case-insensitively and dates by substring; each date is formatted as dd/MM/yy
     * with a trailing space, so a formatted value such as "05/03/24 " matches the keywords "03/24"
     * or "24 ".
     */
    @Override
    public boolean isKeywordMatched(String keyword) {
        // A null keyword skips lowercasing and reaches String.contains, which throws
        // NullPointerException as soon as any compared name or date string is non-null.
        if (keyword != null)
            keyword = keyword.toLowerCase();
        // Dates may be missing (e.g. no departure date yet)
        String departureDate = getDepartureDate() != null ? DateFormat.format("dd/MM/yy ", getDepartureDate()).toString() : null;
        String arrivalDate = getArrivalDate() != null ? DateFormat.format("dd/MM/yy ", getArrivalDate()).toString() : null;

        // Names are lowercased to match the lowercased keyword; the date strings hold only digits,
        // slashes and a space, so they are compared as they are.
        return (getGuestName() != null &&
                getGuestName().toLowerCase().contains(keyword))
                ||
                (getLocationName() != null &&
                        getLocationName().toLowerCase().contains(keyword))
                ||

                (departureDate != null &&
                        departureDate.contains(keyword))
                ||
                (arrivalDate != null &&
                        arrivalDate.contains(keyword));
    }
}
