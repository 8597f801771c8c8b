/*
 * Represents one hotel guest as delivered by the server in JSON and as stored in a local database
 * table, and converts between the two forms. read() builds a Guest from the next row of a Cursor,
 * and readAll() calls it repeatedly until it returns null. getContentValues() flattens a Guest
 * back into column values, turning dates into strings through DateTimeHelper. The column names in
 * read() and getContentValues() must stay the same for a row to survive the round trip.
 * isKeywordMatched() lets guests be filtered by a search keyword across name, location and dates.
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

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Unknown JSON fields are ignored. On output Jackson drops properties that equal a freshly
 * constructed Guest's values, which for the object-typed fields here means nulls are omitted.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_DEFAULT)
public class Guest extends DbModelBase implements ISearchable {

    @JsonProperty("GuestID")
    private Long guestID;
    @JsonProperty("LocationID")
    private Long locationID; // LocationID of the hotel the guest is located in
    @JsonProperty("GuestName")
    private String guestName;
    private String gender;
    @JsonProperty("Status")
    private String guestStateCode;
    @JsonProperty("VIPCode")
    private String VIPLevel;
    /**
     * The JSON keys GuestProfileID and ResNo map to fields whose accessors use the PMSProfileCode
     * and PMSReservationCode names, which are also the database column names.
     */
    @JsonProperty("GuestProfileID")
    private Long PMSProfileCode;
    @JsonProperty("ResNo")
    private Long PMSReservationCode;
    @JsonProperty("ArrivalDate")
    private Date arrivalDate;
    @JsonProperty("DepartureDate")
    private Date departureDate;
    @JsonProperty("Company")
    private String companyName;
    @JsonProperty("Nationality")
    private String nationalityCode;
    /**
     * This field is set from JSON and from the LastModifiedUTC_Master column. The matching local
     * timestamp has no field here and is reached only through the inherited
     * getLastModifiedDateUTC_Local and setLastModifiedDateUTC_Local.
     */
    @JsonProperty("LastModifiedDateUTC")
    private Date lastModifiedDateUTC_Master;
    @JsonProperty("LocationName")
    private String locationName;
    public static final String GUEST_STATE_CODE_RESERVED = "R";
    public static final String GUEST_STATE_CODE_IN_HOUSE = "IN";
    public static final String GUEST_STATE_CODE_CHECKED_OUT  = "OUT";

    public static final Parcelable.Creator<Guest> CREATOR = new Parcelable.Creator<Guest>() {
        @Override
        public Guest createFromParcel(Parcel in) {
            return new Guest();
        }

        @Override
        public Guest[] newArray(int size) {
            return new Guest[size];
        }
    };

    public Guest () {
        super();
    }

    /**
     * Each argument is passed through its setter. The primitive guestID and locationID are boxed
     * into the Long fields, so this constructor never leaves them null.
     */
    public Guest (long guestID, long locationID, String guestName, String gender, String guestStateCode, String VIPLevel, Long PMSProfileCode, Long PMSReservationCode, Date arrivalDate, Date departureDate, String companyName, String nationalityCode, String locationName) {
        this();
        this.setGuestID(guestID);
        this.setLocationID(locationID);
        this.setGuestName(guestName);
        this.setGender(gender);
        this.setGuestStateCode(guestStateCode);
        this.setVIPLevel(VIPLevel);
        this.setPMSProfileCode(PMSProfileCode);
        this.setPMSReservationCode(PMSReservationCode);
        this.setArrivalDate(arrivalDate);
        this.setDepartureDate(departureDate);
        this.setCompanyName(companyName);
        this.setNationalityCode(nationalityCode);
        this.setLocationName(locationName);
    }

    /**
     * Advances the cursor with moveToNext and maps the row it lands on into a new Guest, so each
     * call consumes one row. It returns null when the cursor is null or already past its last row,
     * which is how readAll knows to stop. The caller must position the cursor just before the row
     * it wants read.
     */
    public static Guest read(Cursor dbCursor) {
        Guest guest = null;

        // Used for fetching a Guest from the database
        Log.v("Guest.read", "Start");
        if(dbCursor != null) {
            if (dbCursor.moveToNext()) {
                guest = new Guest();
                // Each column index is looked up by name, so the query feeding this cursor must
                // select every column named here, _ID included.
                guest.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
                guest.setGuestID(dbCursor.getLong(dbCursor.getColumnIndex("GuestID")));
                guest.setGuestName(dbCursor.getString(dbCursor.getColumnIndex("GuestName")));
                guest.setLocationID(dbCursor.getLong(dbCursor.getColumnIndex("LocationID")));
                guest.setVIPLevel(dbCursor.getString(dbCursor.getColumnIndex("VIPLevel")));
                guest.setCompanyName(dbCursor.getString(dbCursor.getColumnIndex("CompanyName")));
                guest.setPMSProfileCode(dbCursor.getLong(dbCursor.getColumnIndex("PMSProfileCode")));
                guest.setPMSReservationCode(dbCursor.getLong(dbCursor.getColumnIndex("PMSReservationCode")));
                guest.setGender(dbCursor.getString(dbCursor.getColumnIndex("Gender")));
                guest.setNationalityCode(dbCursor.getString(dbCursor.getColumnIndex("NationalityCode")));
                guest.setGuestStateCode(dbCursor.getString(dbCursor.getColumnIndex("GuestStateCode")));
                guest.setLocationName(dbCursor.getString(dbCursor.getColumnIndex("LocationName")));
                // Handle Date
                Long DepartureDate;
                // The departure column is first read as a long only to test for 0, which is
                // treated as no departure date and leaves the field null. Any other value is read
                // again as a string and parsed.
                DepartureDate = dbCursor.getLong(dbCursor.getColumnIndex("DepartureDate"));
                // Arrival and departure share one try block, so if parsing the arrival string
                // throws ParseException the departure date is never set and stays null. The
                // exception is only printed, and the Guest is still returned.
                try {
                    guest.setArrivalDate(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("ArrivalDate"))));
                    if(DepartureDate == 0) {
                        guest.setDepartureDate(null);
                    } else {
                        guest.setDepartureDate(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("DepartureDate"))));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Long LastModifiedDateUTC_Master;
                Long LastModifiedDateUTC_Local;
                // The two last-modified columns follow the same rule as the departure date: a long
                // value of 0 gives null, and anything else is parsed from the column's string
                // form.
                LastModifiedDateUTC_Master = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Master"));
                LastModifiedDateUTC_Local = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Local"));
                // If the master timestamp fails to parse, the local timestamp is not set at all.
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

            }
            Log.v("Guest.read", "done!");

        }
        return guest;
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
        return VIPLevel;
    }

    public void setVIPLevel(String VIPLevel) {
        this.VIPLevel = VIPLevel;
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
     * Builds the column map that read() expects back, using the same column names. ArrivalDate and
     * DepartureDate are passed to DateTimeHelper.getSystemDateTimeString whatever their value, and
     * _ID is not included.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("GuestID",  getGuestID());
        values.put("GuestName",  getGuestName());
        values.put("LocationID",  getLocationID());
        values.put("VIPLevel",  getVIPLevel());
        values.put("CompanyName",  getCompanyName());
        values.put("Gender",  getGender());
        values.put("GuestStateCode",  getGuestStateCode());
        values.put("PMSProfileCode",  getPMSProfileCode());
        values.put("PMSReservationCode",  getPMSReservationCode());
        values.put("NationalityCode",  getNationalityCode());
        values.put("ArrivalDate",  DateTimeHelper.getSystemDateTimeString(getArrivalDate()));
        values.put("DepartureDate",  DateTimeHelper.getSystemDateTimeString(getDepartureDate()));
        values.put("LocationName",  getLocationName());
        // A missing last-modified date is stored as the text NULL instead of leaving the key out,
        // and the local timestamp below follows the same rule.
        if (this.getLastModifiedDateUTC_Master() != null) {
            values.put("LastModifiedUTC_Master",  DateTimeHelper.getSystemDateTimeString(getLastModifiedDateUTC_Master()));
        }
        else {
            values.put("LastModifiedUTC_Master", "NULL");
        }
        if (this.getLastModifiedDateUTC_Local() != null) {
            values.put("LastModifiedUTC_Local",  DateTimeHelper.getSystemDateTimeString(getLastModifiedDateUTC_Local()));
        }
        else {
            values.put("LastModifiedUTC_Local", "NULL");
        }
        return values;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    /**
     * Reads rows from the cursor's current position to its end by calling read until it returns
     * null. A null or already exhausted cursor therefore yields an empty list, never null, and the
     * cursor is left past its last row.
     */
    public static ArrayList<Guest> readAll(Cursor dbCursor) {
        Guest guest = null;
        ArrayList<Guest> guests = new ArrayList<Guest>();

        // Used for fetching all Guests from the database
        if(dbCursor != null) {
            guest = read(dbCursor);
            while (guest != null) {
                guests.add(guest);
                guest = read(dbCursor);
            }
        }
        return guests;
    }

    /**
     * Lowercases the keyword and returns true when it appears inside the lowercased guest name or
     * location name. It also returns true when the keyword appears inside either date formatted as
     * dd/MM/yy followed by a space. Matching is by substring, so the keyword 03/ matches any date
     * whose day or month is 03.
     */
    @Override
    public boolean isKeywordMatched(String keyword) {
        if(keyword != null) keyword = keyword.toLowerCase();
        // Null dates become null strings and are then excluded by the null checks below, so a
        // guest without a departure date can still match on other fields.
        String departureDate = this.getDepartureDate() != null ? String.valueOf(DateFormat.format("dd/MM/yy ", this.getDepartureDate())) : null;
        String arrivalDate = this.getArrivalDate() != null ? String.valueOf(DateFormat.format("dd/MM/yy ", this.getArrivalDate())) : null;

        Boolean isGuestNameContainKeyword = (this.getGuestName() != null && this.getGuestName().toLowerCase().contains(keyword));
        Boolean isLocationNameContainKeyword = (this.getLocationName() != null && this.getLocationName().toLowerCase().contains(keyword));
        Boolean isDepartureDatePartiallyMatching = (departureDate != null && departureDate.contains(keyword));
        Boolean isArrivalDatePartiallyMatching = (arrivalDate != null && arrivalDate.contains(keyword));

        // All four checks are computed before they are combined, so every field is examined even
        // when an earlier one already matched.
        return isGuestNameContainKeyword || isLocationNameContainKeyword
                || isDepartureDatePartiallyMatching || isArrivalDatePartiallyMatching;
    }

}
