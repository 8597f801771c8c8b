/*
 * Models a location that moves between server JSON, a SQLite row and on-screen lists. read() takes
 * one cursor row per call, and readAll() repeats it until it returns null. getContentValues()
 * writes the columns read() expects, with the housekeeping status stored under the column
 * HousekeepingStatus. The constants give fixed string values for the location status, the
 * housekeeping status and the guest service status. Display text from toString() drives sorting,
 * equality and hashing, and isKeywordMatched() filters locations by a search word.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class Location extends DbModelBase implements  Comparable<Location> {

    public static final String LOCATION_STATUS_CODE_VACANT = "V";
    public static final String LOCATION_STATUS_CODE_OCCUPIED = "O";

    /**
     * Housekeeping values are full words that may contain spaces, e.g. "Out of Service", so any
     * comparison must match case and spacing exactly.
     */
    public static final String HSK_STATUS_CLEAN = "Clean";
    public static final String HSK_STATUS_DIRTY = "Dirty";
    public static final String HSK_STATUS_INSPECTED = "Inspected";
    public static final String HSK_STATUS_OUT_OF_SERVICE = "Out of Service";
    public static final String HSK_STATUS_OUT_OF_ORDER = "Out of Order";
    public static final String HSK_STATUS_PICKUP = "Pickup";

    /**
     * Guest service values are single words with no spaces, unlike the housekeeping values above.
     */
    public static final String GUEST_SERVICE_STATUS_NONE = "None";
    public static final String GUEST_SERVICE_STATUS_DND = "DoNotDisturb";
    public static final String GUEST_SERVICE_STATUS_MAKEUP = "MakeUpRoom";


    @JsonProperty("LocationID")
    private long LocationID;
    @JsonProperty("LocationName")
    private String LocationName;
    @JsonProperty("LocationStatusCode")
    private String LocationStatusCode;
    @JsonProperty("GuestName")
    private String guestName;
    @JsonProperty("PropertyCode")
    private String propertyCode;
    @JsonProperty("LocationCategoryCode")
    private String locationCategoryCode;
    /**
     * Filled from the JSON key LastModifiedDateUTC but stored in the column
     * LastModifiedUTC_Master.
     */
    @JsonProperty("LastModifiedDateUTC")
    private Date lastModifiedDateUTC_Master;

    /**
     * Comes from the JSON key HSKStatus but is read from and written to the column
     * HousekeepingStatus.
     */
    @JsonProperty("HSKStatus")
    private String HSKStatus;
    @JsonProperty("GuestServiceStatus")
    private String guestServiceStatus;
    /**
     * locked and synced come only from JSON. read() and getContentValues() skip them, so a
     * Location loaded from the database always has both set to false.
     */
    @JsonProperty("IsLocked")
    private boolean locked;
    @JsonProperty("IsSynced")
    private boolean synced;


    public Location() {}

    /**
     * Leaves HSKStatus, guestServiceStatus, both dates and the locked and synced flags at their
     * defaults.
     */
    public Location (long LocationID, String LocationName, String locationStatusCode,
                     String guestName, String propertyCode, String locationCategoryCode) {
        this();
        setPropertyCode(propertyCode);
        setLocationCategoryCode(locationCategoryCode);
        setGuestName(guestName);
        setLocationStatusCode(locationStatusCode);
        setLocationName(LocationName);
        setLocationID(LocationID);
    }

    public void setLocationName(String locationName) {
        this.LocationName = locationName;
    }
    public void setLocationID(long locationID) {
        this.LocationID = locationID;
    }
    /**
     * Returns the primitive field boxed as a Long, so comparing two results with == compares
     * objects rather than values.
     */
    public Long getLocationID() {
        return LocationID;
    }
    public String getLocationName() {
        return LocationName;
    }
    public String getLocationStatusCode() {
        return LocationStatusCode;
    }
    public void setLocationStatusCode(String locationStatus) {
        this.LocationStatusCode = locationStatus;
    }

    /**
     * Advances the cursor by one row and builds a Location from it. It returns null when the
     * cursor is null or exhausted, which is how readAll() knows to stop. Every column name used
     * below must be present in the query.
     */
    public static Location read(Cursor dbCursor) {
        Log.v("Location.read", "Start");
        Location location = null;
        if (dbCursor != null){
            if (dbCursor.moveToNext()){
                location = new Location();
                location.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
                location.setLocationID(dbCursor.getLong(dbCursor.getColumnIndex("LocationID")));
                location.setLocationName(dbCursor.getString(dbCursor.getColumnIndex("LocationName")));
                location.setLocationStatusCode(dbCursor.getString(dbCursor.getColumnIndex("LocationStatusCode")));
                location.setGuestName(dbCursor.getString(dbCursor.getColumnIndex("GuestName")));
                location.setPropertyCode(dbCursor.getString(dbCursor.getColumnIndex("PropertyCode")));
                location.setLocationCategoryCode(dbCursor.getString(dbCursor.getColumnIndex("LocationCategoryCode")));

                // A stored value of 0 means the date is not set
                Long LastModifiedDateUTC_Master = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Master"));
                Long LastModifiedDateUTC_Local = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Local"));
                try {
                    // The master date is parsed first, so a ParseException there skips the local
                    // date. The exception is only printed. The housekeeping and guest service
                    // columns are read after the try block, so they are set either way.
                    if (LastModifiedDateUTC_Master == 0) {
                        location.setLastModifiedDateUTC_Master(null);
                    } else {
                        location.setLastModifiedDateUTC_Master(DateTimeHelper.getSystemDateTime(
                                dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Master"))));
                    }
                    if (LastModifiedDateUTC_Local == 0) {
                        location.setLastModifiedDateUTC_Local(null);
                    } else {
                        location.setLastModifiedDateUTC_Local(DateTimeHelper.getSystemDateTime(
                                dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Local"))));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                location.setHSKStatus(dbCursor.getString(dbCursor.getColumnIndex("HousekeepingStatus")));
                location.setGuestServiceStatus(dbCursor.getString(dbCursor.getColumnIndex("GuestServiceStatus")));


                Log.v("Location.read", "done!");
            }
            Log.v("Location.read", "done!");
        }
        return location;
    }

    /**
     * Shows the guest after the location name when a guest name is present, e.g. name "204" with
     * guest "Guest A" gives "204, Guest A"; otherwise it shows the name alone. With a null name
     * and no guest, it returns null.
     */
    @Override
    public String toString() {
        if (getGuestName() != null && !getGuestName().isEmpty())
            return getLocationName() + ", " + getGuestName();
        return getLocationName();
    }

    /**
     * Sorts by the full display text, case-sensitive, so a location with a guest sorts right after
     * the same name without one.
     */
    @Override
    public int compareTo(Location another) {
        return toString().compareTo(another.toString());
    }
    /**
     * Equality uses the display text only, so two rows with the same name and guest are equal
     * whatever their IDs or statuses.
     */
    @Override
    public boolean equals(Object another) {
        return another != null && (another instanceof Location) ?
                toString().equals(((Location)another).toString()) : false;
    }

    /**
     * Returns 0 when toString() is null, so a location without a name and without a guest can
     * still be hashed.
     */
    @Override
    public int hashCode() {
        String s = toString();
        return s == null ? 0 : s.hashCode();
    }

    /**
     * createFromParcel reads nothing from the parcel and returns an empty Location with default
     * field values.
     */
    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        public Location createFromParcel(Parcel in) {return new Location();}
        public Location[] newArray(int size) {return new Location[size];}
    };

    public String getGuestName() {
        return guestName;
    }
    public void setGuestName(String guestName) {
        this.guestName = guestName;
    }
    public String getPropertyCode() {
        return propertyCode;
    }
    public void setPropertyCode(String propertyCode) {
        this.propertyCode = propertyCode;
    }
    public String getLocationCategoryCode() {
        return locationCategoryCode;
    }
    public void setLocationCategoryCode(String locationCategoryCode) {
        this.locationCategoryCode = locationCategoryCode;
    }
    public Date getLastModifiedDateUTC_Master() {
        return lastModifiedDateUTC_Master;
    }
    public void setLastModifiedDateUTC_Master(Date lastModifiedDateUTC_Master) {
        this.lastModifiedDateUTC_Master = lastModifiedDateUTC_Master;
    }
    public String getHSKStatus() {
        return HSKStatus;
    }
    public void setHSKStatus(String HSKStatus) {
        this.HSKStatus = HSKStatus;
    }
    public String getGuestServiceStatus() {
        return guestServiceStatus;
    }
    public void setGuestServiceStatus(String guestServiceStatus) {
        this.guestServiceStatus = guestServiceStatus;
    }
    public boolean isLocked() {
        return locked;
    }
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
    public boolean isSynced() {
        return synced;
    }
    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    /**
     * Builds the row for an insert or update. _ID, locked and synced are not written, and a null
     * date is stored as the text NULL instead of being left out.
     */
    @Override
    public ContentValues getContentValues () {
        ContentValues values = new ContentValues();
        values.put("LocationID", getLocationID());
        values.put("LocationName", getLocationName());
        values.put("LocationStatusCode", getLocationStatusCode());
        values.put("GuestName", getGuestName());
        values.put("PropertyCode", getPropertyCode());
        values.put("LocationCategoryCode", getLocationCategoryCode());
        if (getLastModifiedDateUTC_Master() != null) {
            values.put("LastModifiedUTC_Master",
                    DateTimeHelper.getSystemDateTimeString(getLastModifiedDateUTC_Master()));
        } else values.put("LastModifiedUTC_Master", "NULL");
        if (getLastModifiedDateUTC_Local() != null) {
            values.put("LastModifiedUTC_Local",
                    DateTimeHelper.getSystemDateTimeString(getLastModifiedDateUTC_Local()));
        } else values.put("LastModifiedUTC_Local", "NULL");

        values.put("HousekeepingStatus", getHSKStatus());
        values.put("GuestServiceStatus", getGuestServiceStatus());
        return values;
    }

    /**
     * Collects rows from the cursor's current position to its end. A null or empty cursor yields
     * an empty list, never null. The cursor is not closed here.
     */
    public static ArrayList<Location> readAll(Cursor dbCursor) {
        ArrayList<Location> byConditionArrayList = new ArrayList<>();
        Location temp = read(dbCursor);
        while (temp != null) {
            byConditionArrayList.add(temp);
            temp = read(dbCursor);
        }
        return byConditionArrayList;
    }

    /**
     * Case-insensitive substring search on the location name and the guest name; a null keyword
     * matches nothing. The check against the two fixed labels runs the other way: the label must
     * contain the keyword. So "vac" or "room" matches every location, occupied or vacant, because
     * "(vacant room)" contains both.
     */
    @Override
    public boolean isKeywordMatched(String searchKeyword) {
        boolean result = false;
        if (searchKeyword != null) {
            searchKeyword = searchKeyword.toLowerCase();
            if ((getLocationName() != null &&
                    getLocationName().toLowerCase().contains(searchKeyword))
                    || (getGuestName()!= null &&
                    getGuestName().toLowerCase().contains(searchKeyword))
                    || ("(الغرفة شاغرة)").toLowerCase().contains(searchKeyword)
                    || ("(Vacant Room)").toLowerCase().contains(searchKeyword))
                 result = true;
        }
        return result;
    }

}
