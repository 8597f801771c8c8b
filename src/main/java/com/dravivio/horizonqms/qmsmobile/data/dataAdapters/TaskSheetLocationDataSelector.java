/*
 * Builds the text of a SQL where-clause that selects room locations (alias L) by optional filters
 * on housekeeping status, guest service status, room status, property code and the tasks held for
 * them. Each nullable Boolean flag has three states: null leaves its value out, true puts the
 * value in an "in" list and false puts it in a "not in" list. The setters only store values, so
 * they can be called in any order, and getSelection reads every field afresh on each call.
 * Task-status flags and the task sheet type and ID do not filter L directly; they shape a subquery
 * on TaskSheetTasks that limits L.LocationID.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataAdapters;

import android.text.TextUtils;

import java.util.Objects;

/**
 * Supplies the selection string through the getSelection override; every other member is a plain
 * accessor for the filter fields that method reads.
 */
public class TaskSheetLocationDataSelector extends DataSelector {

    // Task Status
    private Boolean
            isNewTask = null,
            isStartedTask = null,
            isFinishedTask = null,
            isCanceledTask = null;

    // Housekeeping Status
    private Boolean
            isDirtyRoom = null,
            isCleanRoom = null,
            isInspectedRoom = null,
            isPickupRoom = null,
            isOutOfOrderRoom = null,
            isOutOfServiceRoom = null;

    // Guest Service Status
    private Boolean
            isDnDRoom = null,
            isMakeupRoom = null,
            isNoneRoom = null;

    // Room Status
    private Boolean
            isVacantRoom = null,
            isOccupiedRoom = null;

    // TaskTypeID, TaskSheetID
    private long
            taskSheetTypeID = 0,
            taskSheetID = 0;

    /**
     * Null means no property condition; any other value, including an empty string, adds an
     * equality test on L.PropertyCode.
     */
    private String PropertyCode = null;

    /**
     * Collects quoted literals per column into in and not-in accumulators, then turns each
     * non-empty accumulator into a condition, joining every condition with " and " and trimming
     * the last joiner at the end.
     */
    @Override
    public String getSelection(){

        // Each accumulator holds quoted literals each followed by a comma, e.g.
        // "'Dirty','Clean',", and stays empty when no flag of its group is set that way.
        String
                StatusFilter = "",
                NotInStatusFilter = "",
                housekeepingStatus = "",
                NotInHousekeepingStatus = "",
                guestServiceStatus = "",
                NotInGuestServiceStatus = "",
                roomStatus = "",
                NotInRoomStatus = ""
                ;

        // Housekeeping Status
        if (isDirtyRoom != null) {
            // With isDirtyRoom true and isCleanRoom false, housekeepingStatus becomes "'Dirty',"
            // and NotInHousekeepingStatus becomes "'Clean',", so both an in and a not-in test on
            // the same column can appear.
            if(isDirtyRoom)
                housekeepingStatus += "'Dirty',";
            else
                NotInHousekeepingStatus += "'Dirty',";
        }

        if (isCleanRoom != null) {
            if(isCleanRoom)
                housekeepingStatus += "'Clean',";
            else
                NotInHousekeepingStatus += "'Clean',";
        }

        if (isInspectedRoom != null) {
            if(isInspectedRoom)
                housekeepingStatus += "'Inspected',";
            else
                NotInHousekeepingStatus += "'Inspected',";
        }

        if (isPickupRoom != null) {
            if (isPickupRoom)
                housekeepingStatus += "'Pickup',";
            else
                NotInHousekeepingStatus += "'Pickup',";
        }

        if (isOutOfOrderRoom != null) {
            if (isOutOfOrderRoom)
                housekeepingStatus += "'Out of Order',";
            else
                NotInHousekeepingStatus += "'Out of Order',";
        }

        if (isOutOfServiceRoom != null) {
            if(isOutOfServiceRoom)
                housekeepingStatus += "'Out of Service',";
            else
                NotInHousekeepingStatus += "'Out of Service',";
        }

        // Guest Service Status
        if (isDnDRoom != null) {
            // Guest service flags feed L.GuestServiceStatus with the literals 'DoNotDisturb',
            // 'MakeUpRoom' and 'None'.
            if(isDnDRoom)
                guestServiceStatus += "'DoNotDisturb',";
            else
                NotInGuestServiceStatus += "'DoNotDisturb',";
        }

        if (isMakeupRoom != null) {
            if(isMakeupRoom)
                guestServiceStatus += "'MakeUpRoom',";
            else
                NotInGuestServiceStatus += "'MakeUpRoom',";
        }

        if (isNoneRoom != null) {
            if (isNoneRoom)
                guestServiceStatus += "'None',";
            else
                NotInGuestServiceStatus += "'None',";
        }

        // Room Status
        if (isVacantRoom != null) {
            // Room status flags feed L.LocationStatusCode with the codes 'V' and 'O'.
            if(isVacantRoom)
                roomStatus += "'V',";
            else
                NotInRoomStatus += "'V',";
        }

        if (isOccupiedRoom != null) {
            if(isOccupiedRoom)
                roomStatus += "'O',";
            else
                NotInRoomStatus += "'O',";
        }

        // Task status codes N, S, F and X go into their own accumulators, which are used only
        // inside the TaskSheetTasks subquery and never as direct conditions on L.
        if (isNewTask != null) {
            if(isNewTask)
                StatusFilter  += "'N',";
            else
                NotInStatusFilter += "'N',";
        }

        if(isStartedTask != null) {
            if(isStartedTask)
                StatusFilter += "'S',";
            else
                NotInStatusFilter += "'S',";
        }

        if(isFinishedTask != null) {
            if(isFinishedTask)
                StatusFilter  += "'F',";
            else
                NotInStatusFilter += "'F',";
        }

        if(isCanceledTask != null) {
            if(isCanceledTask)
                StatusFilter += "'X',";
            else
                NotInStatusFilter += "'X',";
        }


        // The selection always starts with this room-category test, so the result is never empty
        // and every later piece can end with " and ".
        String selection = " L.LocationCategoryCode = 'RM' and ";

        // Quotes are doubled so the property code stays a single SQL literal
        if(PropertyCode != null)
            selection += " L.PropertyCode = '" + PropertyCode.replace("'", "''") + "' and ";

        // Drops the trailing comma and wraps the list, e.g. "'Dirty','Clean'," becomes
        // "('Dirty','Clean')", giving a valid SQL in-list.
        if(!Objects.equals(housekeepingStatus, "")) {
            housekeepingStatus = housekeepingStatus.substring(0, housekeepingStatus.length() - 1);
            housekeepingStatus = "(" + housekeepingStatus + ")";
            selection += " L.housekeepingStatus in " + housekeepingStatus + " and ";
        }

        if(!Objects.equals(NotInHousekeepingStatus, "")) {
            NotInHousekeepingStatus = NotInHousekeepingStatus.substring(0, NotInHousekeepingStatus.length() - 1);
            NotInHousekeepingStatus = "(" + NotInHousekeepingStatus + ")";
            selection += " L.housekeepingStatus not in " + NotInHousekeepingStatus + " and ";
        }

        if(!Objects.equals(guestServiceStatus, "")) {
            guestServiceStatus = guestServiceStatus.substring(0, guestServiceStatus.length() - 1);
            guestServiceStatus = "(" + guestServiceStatus + ")";
            selection += " L.GuestServiceStatus in " + guestServiceStatus + " and ";
        }

        if(!Objects.equals(NotInGuestServiceStatus, "")) {
            NotInGuestServiceStatus = NotInGuestServiceStatus.substring(0, NotInGuestServiceStatus.length() - 1);
            NotInGuestServiceStatus = "(" + NotInGuestServiceStatus + ")";
            selection += " L.GuestServiceStatus not in " + NotInGuestServiceStatus + " and ";
        }

        // The task-status condition is only built here, not appended to selection. It opens the
        // where clause of the TaskSheetTasks subquery below; with no in-list it matches any status.
        if(!Objects.equals(StatusFilter, "")) {
            StatusFilter = StatusFilter.substring(0, StatusFilter.length() - 1);
            StatusFilter = "TaskStatus in (" + StatusFilter + ")";
        } else {
            // The constant true condition gives the subquery's where clause a first term, so the
            // not-in part, which starts with " and ", can always be appended after it.
            StatusFilter = "1=1";
        }
        if(NotInStatusFilter.equals("")) {
            NotInStatusFilter = "";
        } else {
            // The leading " and " lets this part follow either the in-list or "1=1"; with N false
            // and X false it becomes " and TaskStatus not in ('N','X')".
            NotInStatusFilter = NotInStatusFilter.substring(0, NotInStatusFilter.length() - 1);
            NotInStatusFilter = " and TaskStatus not in (" + NotInStatusFilter + ")";
        }

        if(!Objects.equals(roomStatus, "")) {
            roomStatus = roomStatus.substring(0, roomStatus.length() - 1);
            roomStatus = "(" + roomStatus + ")";
            selection += " L.LocationStatusCode in " + roomStatus + " and ";
        }

        if(!Objects.equals(NotInRoomStatus, "")) {
            NotInRoomStatus = NotInRoomStatus.substring(0, NotInRoomStatus.length() - 1);
            NotInRoomStatus = "(" + NotInRoomStatus + ")";
            selection += " L.LocationStatusCode not in " + NotInRoomStatus + " and ";
        }

        // A non-zero taskSheetID adds this direct test on T.TaskSheetID as well as the TaskSheetID
        // test inside the subquery below.
        if(taskSheetID != 0) {
            selection += "T.TaskSheetID= " + taskSheetID + " and ";
        }

        // A LocationID subquery is always added; the branches differ only in which task sheet
        // filters it carries, chosen by which of the two IDs are non-zero.
        if(taskSheetTypeID == 0 && taskSheetID == 0) {
            selection += " L.LocationID in (select LocationID from TaskSheetTasks where " +
                    StatusFilter + NotInStatusFilter + ") and ";
        }
        else if( (taskSheetTypeID == 0 || taskSheetID == 0) && (taskSheetTypeID != 0 || taskSheetID != 0)) {
            // Here exactly one ID is non-zero, so a zero type ID means only taskSheetID filters;
            // e.g. taskSheetID 7 gives "where 1=1 and TaskSheetID =7".
            if(taskSheetTypeID == 0){
                selection += " L.LocationID in (select LocationID from TaskSheetTasks where " +
                    StatusFilter + NotInStatusFilter + " and TaskSheetID =" + taskSheetID + ") and ";
            }
            else{
                // With taskSheetTypeID 3 and no status flags this gives " L.LocationID in (select
                // LocationID from TaskSheetTasks where 1=1 and TaskSheetTypeID =3) and ".
                selection += " L.LocationID in (select LocationID from TaskSheetTasks where " +
                        StatusFilter + NotInStatusFilter + " and TaskSheetTypeID =" + taskSheetTypeID + ") and ";
            }
        }
        else {
            // Both IDs are non-zero, so the subquery requires both the type and the sheet to
            // match.
            selection += " L.LocationID in (select LocationID from TaskSheetTasks where " +
                    StatusFilter + NotInStatusFilter + " and TaskSheetTypeID=" + taskSheetTypeID + " and " +
                    "TaskSheetID =" + taskSheetID + ") and ";
        }

        // Because the selection always holds the room-category test, this trim always runs; it
        // removes the final "and " and leaves a trailing space, so with no filters set the result
        // ends "where 1=1) ".
        if (!TextUtils.isEmpty(selection))
            selection = selection.substring(0, selection.length() - 4);
        return selection;
    }

    public Boolean getIsNewTask() {
        return isNewTask;
    }

    public void setIsNewTask(Boolean isNewTask) {
        this.isNewTask = isNewTask;
    }

    public Boolean getIsStartedTask() {
        return isStartedTask;
    }

    public void setIsStartedTask(Boolean isStartedTask) {
        this.isStartedTask = isStartedTask;
    }

    public Boolean getIsFinishedTask() {
        return isFinishedTask;
    }

    public void setIsFinishedTask(Boolean isFinishedTask) {
        this.isFinishedTask = isFinishedTask;
    }

    public Boolean getIsCanceledTask() {
        return isCanceledTask;
    }

    public void setIsCanceledTask(Boolean isCanceledTask) {
        this.isCanceledTask = isCanceledTask;
    }

    public Boolean getIsDirtyRoom() {
        return isDirtyRoom;
    }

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

    /**
     * Null removes the 'Pickup' condition; false adds 'Pickup' to the not-in list for housekeeping
     * status.
     */
    public void setPickupRoom(Boolean pickupRoom) {
        isPickupRoom = pickupRoom;
    }

    public Boolean getOutOfOrderRoom() {
        return isOutOfOrderRoom;
    }

    /**
     * Controls the 'Out of Order' housekeeping literal with the same three-state rule.
     */
    public void setOutOfOrderRoom(Boolean outOfOrderRoom) {
        isOutOfOrderRoom = outOfOrderRoom;
    }

    public Boolean getOutOfServiceRoom() {
        return isOutOfServiceRoom;
    }

    /**
     * Controls the 'Out of Service' housekeeping literal with the same three-state rule.
     */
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

    public long getTaskSheetTypeID() {
        return taskSheetTypeID;
    }

    /**
     * Zero means no task sheet type filter inside the subquery.
     */
    public void setTaskSheetTypeID(long taskSheetTypeID) {
        this.taskSheetTypeID = taskSheetTypeID;
    }

    public long getTaskSheetID() {
        return taskSheetID;
    }

    /**
     * Zero means no task sheet filter; a non-zero value filters both T.TaskSheetID and the
     * subquery.
     */
    public void setTaskSheetID(long taskSheetID) {
        this.taskSheetID = taskSheetID;
    }

    public String getPropertyCode() {
        return PropertyCode;
    }

    /**
     * Stored as given; single quotes are doubled only when getSelection builds the condition.
     */
    public void setPropertyCode(String propertyCode) {
        PropertyCode = propertyCode;
    }

    public Boolean getIsNoneRoom() {
        return isNoneRoom;
    }

    /**
     * Null leaves 'None' out; true puts it in the guest service in-list and false in the not-in
     * list.
     */
    public void setIsNoneRoom(Boolean isNoneRoom) {
        this.isNoneRoom = isNoneRoom;
    }
}
