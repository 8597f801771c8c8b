/*
 * Builds a SQL-style WHERE clause for room locations from a set of three-state Boolean filters and
 * an optional property code. Setters only store values, and getSelection rebuilds the whole string
 * from them on each call, so the filters must be set before it is called. Each flag maps to one
 * value in one of three columns: housekeepingStatus, GuestServiceStatus or LocationStatusCode. A
 * true flag adds its value to that column's "in" list, a false flag adds it to the "not in" list,
 * and a null flag leaves it out.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataAdapters;

import android.text.TextUtils;

import java.util.Objects;

public class RoomsDataSelector extends DataSelector {

    /**
     * Every status flag starts as null, so a new selector filters only by location category until
     * a setter assigns true or false.
     */
    private Boolean isDirtyRoom = null;
    private Boolean isCleanRoom = null;
    private Boolean isInspectedRoom = null;
    private Boolean isPickupRoom = null;
    private Boolean isOutOfOrderRoom = null;
    private Boolean isOutOfServiceRoom = null;
    private Boolean isDnDRoom = null;
    private Boolean isMakeupRoom = null;
    private Boolean isNoneRoom = null;
    private Boolean isVacantRoom = null;
    private Boolean isOccupiedRoom = null;
    /**
     * While this is null, no property clause is added; otherwise it is compared as a quoted
     * literal.
     */
    private String PropertyCode = null;

    @Override
    public String getSelection() {
        // There is an include list and an exclude list for each of the three columns. Each entry
        // is appended as a quoted value plus a comma, such as "'Dirty','Clean',", and the trailing
        // comma is trimmed later.
        String housekeepingStatus = "";
        String NotInHousekeepingStatus = "";
        String guestServiceStatus = "";
        String NotInGuestServiceStatus = "";
        String roomStatus = "";
        String NotInRoomStatus = "";

        // The six housekeeping flags all feed the two housekeepingStatus lists.
        if (isDirtyRoom!=null){
            if (isDirtyRoom) {
                housekeepingStatus = housekeepingStatus + "'Dirty',";
            } else {
                NotInHousekeepingStatus = NotInHousekeepingStatus + "'Dirty',";
            }
        }

        if (isCleanRoom!=null){
            if (isCleanRoom) {
                housekeepingStatus = housekeepingStatus + "'Clean',";
            } else {
                NotInHousekeepingStatus = NotInHousekeepingStatus + "'Clean',";
            }
        }

        if (isInspectedRoom!=null){
            if (isInspectedRoom) {
                housekeepingStatus = housekeepingStatus + "'Inspected',";
            } else {
                NotInHousekeepingStatus = NotInHousekeepingStatus + "'Inspected',";
            }
        }

        if (isPickupRoom!=null){
            if (isPickupRoom) {
                housekeepingStatus = housekeepingStatus + "'Pickup',";
            } else {
                NotInHousekeepingStatus = NotInHousekeepingStatus + "'Pickup',";
            }
        }

        if (isOutOfOrderRoom!=null){
            if (isOutOfOrderRoom) {
                housekeepingStatus = housekeepingStatus + "'Out of Order',";
            } else {
                NotInHousekeepingStatus = NotInHousekeepingStatus + "'Out of Order',";
            }
        }

        if (isOutOfServiceRoom!=null){
            if (isOutOfServiceRoom) {
                housekeepingStatus = housekeepingStatus + "'Out of Service',";
            } else {
                NotInHousekeepingStatus = NotInHousekeepingStatus + "'Out of Service',";
            }
        }

        // The guest-service flags feed the GuestServiceStatus lists with the values
        // 'DoNotDisturb', 'MakeUpRoom' and 'None'.
        if (isDnDRoom!=null){
            if (isDnDRoom) {
                guestServiceStatus = guestServiceStatus + "'DoNotDisturb',";
            } else {
                NotInGuestServiceStatus = NotInGuestServiceStatus + "'DoNotDisturb',";
            }
        }

        if (isMakeupRoom!=null){
            if (isMakeupRoom) {
                guestServiceStatus = guestServiceStatus + "'MakeUpRoom',";
            } else {
                NotInGuestServiceStatus = NotInGuestServiceStatus + "'MakeUpRoom',";
            }
        }

        if (isNoneRoom!=null){
            if (isNoneRoom) {
                guestServiceStatus = guestServiceStatus + "'None',";
            } else {
                NotInGuestServiceStatus = NotInGuestServiceStatus + "'None',";
            }
        }

        // Vacant and occupied map to the short codes 'V' and 'O' in LocationStatusCode.
        if (isVacantRoom!=null){
            if (isVacantRoom) {
                roomStatus = roomStatus + "'V',";
            } else {
                NotInRoomStatus = NotInRoomStatus + "'V',";
            }
        }

        if (isOccupiedRoom!=null){
            if (isOccupiedRoom) {
                roomStatus = roomStatus + "'O',";
            } else {
                NotInRoomStatus = NotInRoomStatus + "'O',";
            }
        }

        // The category condition is always present, so the string is never empty. Every later
        // clause can safely be written with a trailing " and ", which is cut off at the end.
        String selection = " LocationCategoryCode = 'RM'" + " and ";

        if (PropertyCode!=null) {
            // escape quotes so the value stays inside the SQL literal
            selection = selection + " PropertyCode = '" + PropertyCode.replace("'", "''") + "' and ";
        }

        // A non-empty list loses its last comma and is wrapped in parentheses, so
        // "'Dirty','Clean'," becomes "('Dirty','Clean')". An empty list adds no clause at all. If
        // one column has both true and false flags, it gets both an "in" and a "not in" clause,
        // joined by "and".
        if(!Objects.equals(housekeepingStatus, "")){
            housekeepingStatus =  "(" + housekeepingStatus.substring(0, housekeepingStatus.length() - 1) + ")";
            selection = selection + " housekeepingStatus in " + housekeepingStatus + " and ";
        }

        if(!Objects.equals(NotInHousekeepingStatus, "")){
            NotInHousekeepingStatus =  "(" + NotInHousekeepingStatus.substring(0, NotInHousekeepingStatus.length() - 1) + ")";
            selection = selection + " housekeepingStatus not in " + NotInHousekeepingStatus + " and ";
        }

        if(!Objects.equals(guestServiceStatus, "")){
            guestServiceStatus =  "(" + guestServiceStatus.substring(0, guestServiceStatus.length() - 1) + ")";
            selection = selection + " GuestServiceStatus in " + guestServiceStatus + " and ";
        }

        if(!Objects.equals(NotInGuestServiceStatus, "")){
            NotInGuestServiceStatus =  "(" + NotInGuestServiceStatus.substring(0, NotInGuestServiceStatus.length() - 1) + ")";
            selection = selection + " GuestServiceStatus not in " + NotInGuestServiceStatus + " and ";
        }

        if(!Objects.equals(roomStatus, "")){
            roomStatus =  "(" + roomStatus.substring(0, roomStatus.length() - 1) + ")";
            selection = selection + " LocationStatusCode in " + roomStatus + " and ";
        }

        if(!Objects.equals(NotInRoomStatus, "")){
            NotInRoomStatus =  "(" + NotInRoomStatus.substring(0, NotInRoomStatus.length() - 1) + ")";
            selection = selection + " LocationStatusCode not in " + NotInRoomStatus + " and ";
        }


        // drop the trailing "and "
        if (!TextUtils.isEmpty(selection))
            selection = selection.substring(0, selection.length() - 4);

        // Suppose isDirtyRoom is true, isVacantRoom is false and there is no property code. Before
        // trimming, the string ends in "('V') and ". Cutting the last four characters gives "
        // LocationCategoryCode = 'RM' and  housekeepingStatus in ('Dirty') and  LocationStatusCode
        // not in ('V') ".
        return selection;
    }

    /**
     * The getters return the stored three-state value, where null means the filter is unset.
     */
    public Boolean getIsDirtyRoom() {
        return isDirtyRoom;
    }

    /**
     * Passing null removes this filter again, and the next getSelection call reflects that because
     * the string is built fresh every time.
     */
    public void setIsDirtyRoom(Boolean isDirtyRoom) {
        this.isDirtyRoom = isDirtyRoom;
    }

    public Boolean getIsCleanRoom() {
        return isCleanRoom;
    }

    public void setIsCleanRoom(Boolean isCleanRoom) {
        this.isCleanRoom = isCleanRoom;
    }

    public Boolean getIsInspectedRoom() {
        return isInspectedRoom;
    }

    public void setIsInspectedRoom(Boolean isInspectedRoom) {
        this.isInspectedRoom = isInspectedRoom;
    }

    public Boolean getPickupRoom() {
        return isPickupRoom;
    }

    public void setPickupRoom(Boolean pickupRoom) {
        isPickupRoom = pickupRoom;
    }

    public Boolean getOutOfOrderRoom() {
        return isOutOfOrderRoom;
    }

    public void setOutOfOrderRoom(Boolean outOfOrderRoom) {
        isOutOfOrderRoom = outOfOrderRoom;
    }

    public Boolean getOutOfServiceRoom() {
        return isOutOfServiceRoom;
    }

    public void setOutOfServiceRoom(Boolean outOfServiceRoom) {
        isOutOfServiceRoom = outOfServiceRoom;
    }

    public Boolean getIsDnDRoom() {
        return isDnDRoom;
    }

    public void setIsDnDRoom(Boolean isDnDRoom) {
        this.isDnDRoom = isDnDRoom;
    }

    public Boolean getIsMakeupRoom() {
        return isMakeupRoom;
    }

    public void setIsMakeupRoom(Boolean isMakeupRoom) {
        this.isMakeupRoom = isMakeupRoom;
    }

    public Boolean getIsVacantRoom() {
        return isVacantRoom;
    }

    public void setIsVacantRoom(Boolean isVacantRoom) {
        this.isVacantRoom = isVacantRoom;
    }

    public Boolean getIsOccupiedRoom() {
        return isOccupiedRoom;
    }

    public void setIsOccupiedRoom(Boolean isOccupiedRoom) {
        this.isOccupiedRoom = isOccupiedRoom;
    }

    public String getPropertyCode() {
        return PropertyCode;
    }

    /**
     * Store the raw code here, since getSelection doubles any single quotes when it builds the
     * clause. Setting null drops the PropertyCode condition.
     */
    public void setPropertyCode(String propertyCode) {
        PropertyCode = propertyCode;
    }

    public Boolean getIsNoneRoom() {
        return isNoneRoom;
    }

    /**
     * This controls the 'None' guest-service value. Both true and false produce a clause, and only
     * null omits it.
     */
    public void setIsNoneRoom(Boolean isNoneRoom) {
        this.isNoneRoom = isNoneRoom;
    }
}
