/*
 * Holds the local database's table names and column definitions as constants, with one static
 * nested class per table. Each table class gives a TABLE_NAME, one String constant per column
 * name, and a COLUMNS array that pairs each name with a DbColumn kind: primary key, numeric, text,
 * boolean or timestamp. Every table class extends CommonSchema, so the shared key and
 * last-modified column names are inherited and used without qualification. Nothing runs here
 * except building the static COLUMNS arrays when each nested class is initialised, and all values
 * are constants.
 */
package com.dravivio.horizonqms.qmsmobile.data.db;

/**
 * DbSchema holds nothing but nested classes, so callers reach a table's names through it, as in
 * DbSchema.Jobs.TABLE_NAME or DbSchema.Jobs.COLUMNS.
 */
public final class DbSchema {

    /**
     * The column constants here are spelled PRPERTY, so any code that refers to them must use that
     * spelling.
     */
    public static class Properties extends CommonSchema {
        public static final String TABLE_NAME = "Properties";
        /**
         * The trailing numbers count the name constants from PropertyID as 0. In COLUMNS,
         * COLUMN_PK comes first, so PropertyID is at array index 1, not 0.
         */
        public static final String COLUMN_PRPERTY_ID = "PropertyID"; //0
        public static final String COLUMN_PRPERTY_CODE = "PropertyCode"; //1
        public static final String COLUMN_PRPERTY_NAME = "PropertyName"; // 2

        /**
         * Each COLUMNS array in this class starts with the inherited COLUMN_PK wrapped in
         * DbColumnPK. This table then carries only the master last-modified timestamp and no local
         * one. The array's element order is fixed here, so adding a column means adding both a
         * name constant and an entry in this array.
         */
        public static final DbColumn[] COLUMNS = new DbColumn[] {
                new DbColumnPK(COLUMN_PK),
                new DbColumnNumeric(COLUMN_PRPERTY_ID),
                new DbColumnText(COLUMN_PRPERTY_CODE),
                new DbColumnText(COLUMN_PRPERTY_NAME),
                new DbColumnTimestamp(COLUMN_LAST_MODIFIED_DATE_UTC_MASTER)
        };
    }

    /**
     * JobTypes shares the strings JobTypeID, JobTypeName, DepartmentCode and PriorityCode with
     * Jobs, so the same column name appears in both tables.
     */
    public static class JobTypes extends CommonSchema {
        public static final String TABLE_NAME = "JobTypes";
        public static final String COLUMN_JOB_TYPE_ID = "JobTypeID";
        public static final String COLUMN_JOB_TYPE_NAME = "JobTypeName";
        public static final String COLUMN_DEPARTMENT_CODE = "DepartmentCode";
        public static final String COLUMN_DURATION = "Duration";
        public static final String COLUMN_REQUIRE_AGENT = "RequireAgent";
        public static final String COLUMN_ALLOW_DUPLICATE_POSTING = "AllowDuplicatePosting";
        public static final String COLUMN_MANDATORY_JOB_DETAILS = "MandatoryJobDetails";
        public static final String COLUMN_ACTIVE = "Active";
        public static final String COLUMN_PRIORITY_CODE = "PriorityCode";

        /**
         * Duration is numeric, and the four flags are DbColumnBoolean entries. Unlike Properties,
         * this table keeps both the master and the local last-modified timestamps at the end.
         */
        public static final DbColumn[] COLUMNS = new DbColumn[] {
                new DbColumnPK(COLUMN_PK),
                new DbColumnNumeric(COLUMN_JOB_TYPE_ID),
                new DbColumnText(COLUMN_JOB_TYPE_NAME),
                new DbColumnText(COLUMN_DEPARTMENT_CODE),
                new DbColumnNumeric(COLUMN_DURATION),
                new DbColumnBoolean(COLUMN_REQUIRE_AGENT),
                new DbColumnBoolean(COLUMN_ALLOW_DUPLICATE_POSTING),
                new DbColumnBoolean(COLUMN_MANDATORY_JOB_DETAILS),
                new DbColumnBoolean(COLUMN_ACTIVE),
                new DbColumnText(COLUMN_PRIORITY_CODE),
                new DbColumnTimestamp(COLUMN_LAST_MODIFIED_DATE_UTC_MASTER),
                new DbColumnTimestamp(COLUMN_LAST_MODIFIED_DATE_UTC_LOCAL)
        };
    }


    /**
     * PropertyCode here has the same string as Properties.COLUMN_PRPERTY_CODE, so rows in the two
     * tables can be matched on that column name.
     */
    public static class Locations extends CommonSchema {
        public static final String TABLE_NAME = "Locations";
        public static final String COLUMN_LOCATION_ID = "LocationID";
        public static final String COLUMN_LOCATION_NAME = "LocationName";
        public static final String COLUMN_LOCATION_CATEGORY_CODE = "LocationCategoryCode";
        public static final String COLUMN_LOCATION_STATUS_CODE = "LocationStatusCode";
        public static final String COLUMN_GUEST_NAME = "GuestName";
        public static final String COLUMN_HSK_STATUS = "HousekeepingStatus";
        public static final String COLUMN_GUEST_SERVICE_STATUS = "GuestServiceStatus";
        public static final String COLUMN_PROPERTY_CODE = "PropertyCode";

        /**
         * The array order differs from the constant order. PropertyCode comes right after the key,
         * and the two status columns come after the timestamps, so column positions must be read
         * from this array and not from the declarations above.
         */
        public static final DbColumn[] COLUMNS = new DbColumn[] {
                new DbColumnPK(COLUMN_PK),
                new DbColumnText(COLUMN_PROPERTY_CODE),
                new DbColumnNumeric(COLUMN_LOCATION_ID),
                new DbColumnText(COLUMN_LOCATION_NAME),
                new DbColumnText(COLUMN_LOCATION_CATEGORY_CODE),
                new DbColumnText(COLUMN_LOCATION_STATUS_CODE),
                new DbColumnText(COLUMN_GUEST_NAME),
                new DbColumnTimestamp(COLUMN_LAST_MODIFIED_DATE_UTC_MASTER),
                new DbColumnTimestamp(COLUMN_LAST_MODIFIED_DATE_UTC_LOCAL),
                new DbColumnText(COLUMN_HSK_STATUS),
                new DbColumnText(COLUMN_GUEST_SERVICE_STATUS)
        };
    }

    /**
     * Agents keeps AgentID as a numeric column, the same kind that Jobs uses for its AgentID.
     */
    public static class Agents extends CommonSchema {
        public static final String TABLE_NAME = "Agents";
        public static final String COLUMN_AGENT_ID = "AgentID";
        public static final String COLUMN_AGENT_NAME = "AgentName";
        public static final String COLUMN_GENDER = "Gender";
        public static final String COLUMN_DEPARTMENT_CODE = "DepartmentCode";
        /**
         * This constant keeps the mixed-case name COLUMN_IsActive, unlike the COLUMN_IS_ACTIVE
         * spelling in Jobs and TaskSheetTypes, though the column string is IsActive in all of
         * them.
         */
        public static final String COLUMN_IsActive = "IsActive";

        /**
         * IsActive is declared as a DbColumnBoolean and placed before the two last-modified
         * timestamps, which close the array.
         */
        public static final DbColumn[] COLUMNS = new DbColumn[] {
                new DbColumnPK(COLUMN_PK),
                new DbColumnNumeric(COLUMN_AGENT_ID),
                new DbColumnText(COLUMN_AGENT_NAME),
                new DbColumnText(COLUMN_GENDER),
                new DbColumnText(COLUMN_DEPARTMENT_CODE),
                new DbColumnBoolean(COLUMN_IsActive),
                new DbColumnTimestamp(COLUMN_LAST_MODIFIED_DATE_UTC_MASTER),
                new DbColumnTimestamp(COLUMN_LAST_MODIFIED_DATE_UTC_LOCAL)
        };
    }

    /**
     * Jobs is the widest table here, with 39 named columns plus the inherited key and two
     * last-modified timestamps. It repeats the names of job types, locations, agents and guests
     * alongside their IDs, so a row can be shown without reading those tables.
     */
    public static class Jobs extends CommonSchema {
        public static final String TABLE_NAME = "Jobs";
        /**
         * The numbered comments run from JobID as 0 up to IsLocked as 34. In COLUMNS, COLUMN_PK
         * comes first, so JobID is at array index 1 and every number here is one below its array
         * index. The last four constants carry no number.
         */
        public static final String COLUMN_JOB_ID = "JobID"; //0
        public static final String COLUMN_JOB_TYPE_ID= "JobTypeID"; //1
        public static final String COLUMN_JOB_TYPE_NAME= "JobTypeName"; //2
        public static final String COLUMN_DEPARTMENT_CODE = "DepartmentCode"; //3
        public static final String COLUMN_TARGET_DEPARTMENT_CODE= "TargetDepartmentCode"; //4
        public static final String COLUMN_LOCATION_ID= "LocationID"; //5
        public static final String COLUMN_LOCATION_NAME= "LocationName"; //6
        public static final String COLUMN_JOB_DESCRIPTION= "JobDescription";//7
        public static final String COLUMN_AGENT_ID = "AgentID"; //8
        public static final String COLUMN_AGENT_NAME = "AgentName"; //9
        public static final String COLUMN_LOCATION_STATE_CODE = "LocationStateCode"; //10
        public static final String COLUMN_GUEST_Profile_ID = "GuestProfileID";//11
        public static final String COLUMN_GUEST_NAME = "GuestName";//12
        public static final String COLUMN_JOB_STATE_CODE = "JobStateCode";//13
        public static final String COLUMN_JOB_STATE_DATE = "JobStateDate";//14
        public static final String COLUMN_JOB_TOTAL_EFFORT = "JobTotalEffort"; //15
        public static final String COLUMN_JOB_TIME_TO_START = "JobTimeToStart"; // 16
        public static final String COLUMN_JOB_TIME_TO_FINISH = "JobTimeToFinish"; //17
        public static final String COLUMN_JOB_EFFICIENCY_RATIO = "JobEfficiencyRatio";//18
        public static final String COLUMN_JOB_CLOSING_FEEDBACK = "JobClosingFeedback";//19
        public static final String COLUMN_HAS_ATTACHMENT = "HasAttachment";//20
        public static final String COLUMN_ORIGINAL_ESTIMATE = "OriginalEstimate";//21
        public static final String COLUMN_PRIORITY_CODE = "PriorityCode";//22
        /**
         * CreatedOn is added to COLUMNS as a DbColumnText here, while JobNotes and JobDocuments
         * declare their CreatedOn columns as DbColumnTimestamp.
         */
        public static final String COLUMN_CREATED_ON = "CreatedOn";//23
        public static final String COLUMN_CREATED_BY = "CreatedBy";//24
        public static final String COLUMN_SYNCED = "IsSynced";//25
        public static final String COLUMN_DUE_ON = "DueOn";//26
        public static final String COLUMN_REASON_ID = "ReasonID";//27
        public static final String COLUMN_HAS_REMINDER = "HasReminder";//28
        public static final String COLUMN_IS_OVERDUE = "IsOverDue";//29
        public static final String COLUMN_LABOR_COST = "LaborCost";//30
        public static final String COLUMN_SPARE_PARTS_COST = "SparePartsCost";//31
        public static final String COLUMN_COMPENSATION_COST = "CompensationCost";//32
        public static final String COLUMN_JOB_ALLOCATED_TIME = "AllocatedTime";//33
        public static final String COLUMN_LOCKED = "IsLocked";//34
        /**
         * The column string is spelled LastModifiedJobSateDateUTC, and any query that names the
         * column directly must use that exact text.
         */
        public static final String COLUMN_LAST_MODIFIED_JOB_STATE_DATE_UTC = "LastModifiedJobSateDateUTC";
        public static final String COLUMN_IS_ACTIVE = "IsActive";
        public static final String COLUMN_LOCATION_CATEGORY_CODE = "LocationCategoryCode";
        public static final String COLUMN_PROPERTY_CODE = "PropertyCode";

        /**
         * Entries follow the numbered constants in order, from JobID to IsLocked. After them come
         * the two inherited last-modified timestamps, then the job-state timestamp, IsActive,
         * LocationCategoryCode and PropertyCode. The comma after the last element is allowed in a
         * Java array initializer and adds no element.
         */
        public static final DbColumn[] COLUMNS = new DbColumn[] {
                new DbColumnPK(COLUMN_PK),
                new DbColumnNumeric(COLUMN_JOB_ID),
                new DbColumnNumeric(COLUMN_JOB_TYPE_ID),
                new DbColumnText(COLUMN_JOB_TYPE_NAME),
                new DbColumnText(COLUMN_DEPARTMENT_CODE),
                new DbColumnText(COLUMN_TARGET_DEPARTMENT_CODE),
                new DbColumnNumeric(COLUMN_LOCATION_ID),
                new DbColumnText(COLUMN_LOCATION_NAME),
                new DbColumnText(COLUMN_JOB_DESCRIPTION),
                new DbColumnNumeric(COLUMN_AGENT_ID),
                new DbColumnText(COLUMN_AGENT_NAME),
                new DbColumnText(COLUMN_LOCATION_STATE_CODE),
                new DbColumnNumeric(COLUMN_GUEST_Profile_ID),
                new DbColumnText(COLUMN_GUEST_NAME),
                new DbColumnText(COLUMN_JOB_STATE_CODE),
                new DbColumnTimestamp(COLUMN_JOB_STATE_DATE),
                new DbColumnNumeric(COLUMN_JOB_TOTAL_EFFORT),
                new DbColumnNumeric(COLUMN_JOB_TIME_TO_START),
                new DbColumnNumeric(COLUMN_JOB_TIME_TO_FINISH),
                new DbColumnNumeric(COLUMN_JOB_EFFICIENCY_RATIO),
                new DbColumnText(COLUMN_JOB_CLOSING_FEEDBACK),
                new DbColumnBoolean(COLUMN_HAS_ATTACHMENT),
                new DbColumnNumeric(COLUMN_ORIGINAL_ESTIMATE),
                new DbColumnText(COLUMN_PRIORITY_CODE),
                new DbColumnText(COLUMN_CREATED_ON),
                new DbColumnText(COLUMN_CREATED_BY),
                new DbColumnBoolean(COLUMN_SYNCED),
                new DbColumnTimestamp(COLUMN_DUE_ON),
                new DbColumnNumeric(COLUMN_REASON_ID),
                new DbColumnBoolean(COLUMN_HAS_REMINDER),
                new DbColumnBoolean(COLUMN_IS_OVERDUE),
                new DbColumnNumeric(COLUMN_LABOR_COST),
                new DbColumnNumeric(COLUMN_SPARE_PARTS_COST),
                new DbColumnNumeric(COLUMN_COMPENSATION_COST),
                new DbColumnNumeric(COLUMN_JOB_ALLOCATED_TIME),
                new DbColumnBoolean(COLUMN_LOCKED),
                new DbColumnTimestamp(COLUMN_LAST_MODIFIED_DATE_UTC_MASTER),
                new DbColumnTimestamp(COLUMN_LAST_MODIFIED_DATE_UTC_LOCAL),
                new DbColumnTimestamp(COLUMN_LAST_MODIFIED_JOB_STATE_DATE_UTC),
                new DbColumnBoolean(COLUMN_IS_ACTIVE),
                new DbColumnText(COLUMN_LOCATION_CATEGORY_CODE),
                new DbColumnText(COLUMN_PROPERTY_CODE),
        };
    }


    /**
     * TaskSheets is linked to TaskSheetTasks by the shared TaskSheetID column name.
     */
    public static class TaskSheets extends CommonSchema {
        public static final String TABLE_NAME = "TaskSheets";
        public static final String COLUMN_TASK_SHEET_ID = "TaskSheetID";
        public static final String COLUMN_TASK_SHEET_CODE ="TaskSheetCode";
        public static final String COLUMN_PMS_TASK_SHEET_ID ="PMSTaskSheetID";
        public static final String COLUMN_AGENT_ID = "AgentID";
        public static final String COLUMN_AGENT_NAME = "AgentName";
        public static final String COLUMN_TOTAL_ROOMS = "TotalRooms";
        public static final String COLUMN_TOTAL_CREDIT = "TotalCredit";
        public static final String COLUMN_TASK_DATE = "TaskDate";
        public static final String COLUMN_DATE_CREATED = "DateCreated";
        public static final String COLUMN_TASK_INSTRUCTIONS ="TaskInstructions";
        public static final String COLUMN_ATTENDANCE ="Attendance";
        public static final String COLUMN_PROPERTY_CODE ="PropertyCode";

        /**
         * The array order is different from the declaration order. TaskDate comes second, and the
         * PMS sheet ID, instructions, attendance and property code come after the master
         * timestamp. AgentID is added as DbColumnText here, while Agents and Jobs declare AgentID
         * as DbColumnNumeric. The same holds for the PMS sheet ID, which is text even though its
         * name ends in ID.
         */
        public static final DbColumn[] COLUMNS = new DbColumn[] {
                new DbColumnPK(COLUMN_PK),
                new DbColumnNumeric(COLUMN_TASK_SHEET_ID),
                new DbColumnTimestamp(COLUMN_TASK_DATE),
                new DbColumnText(COLUMN_AGENT_ID),
                new DbColumnText(COLUMN_AGENT_NAME),
                new DbColumnText(COLUMN_TASK_SHEET_CODE),
                new DbColumnNumeric(COLUMN_TOTAL_CREDIT),
                new DbColumnNumeric(COLUMN_TOTAL_ROOMS),
                new DbColumnTimestamp(COLUMN_DATE_CREATED),
                new DbColumnTimestamp(COLUMN_LAST_MODIFIED_DATE_UTC_MASTER),
                new DbColumnText(COLUMN_PMS_TASK_SHEET_ID),
                new DbColumnText(COLUMN_TASK_INSTRUCTIONS),
                new DbColumnText(COLUMN_ATTENDANCE),
                new DbColumnText(COLUMN_PROPERTY_CODE)
        };
    }

    /**
     * TaskSheetTypeID is the column that TaskSheetTasks.COLUMN_TASK_SHEET_TYPE_ID also names, so a
     * task can be matched to its type by that string.
     */
    public static class TaskSheetTypes extends CommonSchema {
        public static final String TABLE_NAME = "TaskSheetTypes";
        public static final String COLUMN_TASK_SHEET_TYPE_ID = "TaskSheetTypeID";
        public static final String COLUMN_TASK_SHEET_TYPE_NAME ="TaskSheetTypeName";
        public static final String COLUMN_PMS_CODE ="PMSCode";
        public static final String COLUMN_IS_ACTIVE ="IsActive";


        /**
         * As in Properties and MinibarItems, this table ends with the master timestamp alone and
         * has no local last-modified column.
         */
        public static final DbColumn[] COLUMNS = new DbColumn[] {
                new DbColumnPK(COLUMN_PK),
                new DbColumnNumeric(COLUMN_TASK_SHEET_TYPE_ID),
                new DbColumnText(COLUMN_TASK_SHEET_TYPE_NAME),
                new DbColumnText(COLUMN_PMS_CODE),
                new DbColumnBoolean(COLUMN_IS_ACTIVE),
                new DbColumnTimestamp(COLUMN_LAST_MODIFIED_DATE_UTC_MASTER)
        };
    }

    /**
     * This table lists, for each JobStateCode, the reasons that can be chosen. The pairing is kept
     * only by storing the state code in each row.
     */
    public static class JobStateChangeReasons extends CommonSchema {
        public static final String TABLE_NAME = "JobStateChangeReasons";
        public static final String COLUMN_JOB_STATE_CODE = "JobStateCode";
        /**
         * The constant name is long, but the column string is simply ReasonID, the same as
         * Jobs.COLUMN_REASON_ID.
         */
        public static final String COLUMN_JOB_STATE_CHANGE_REASON_ID = "ReasonID";
        public static final String COLUMN_JOB_STATE_CHANGE_REASON_CODE = "ReasonCode";
        public static final String COLUMN_JOB_STATE_CHANGE_REASON_NAME ="ChangeReasonName";


        /**
         * Rows pair a text JobStateCode with a numeric ReasonID, then add text code and name
         * columns and both last-modified timestamps.
         */
        public static final DbColumn[] COLUMNS = new DbColumn[] {
                new DbColumnPK(COLUMN_PK),
                new DbColumnText(COLUMN_JOB_STATE_CODE),
                new DbColumnNumeric(COLUMN_JOB_STATE_CHANGE_REASON_ID),
                new DbColumnText(COLUMN_JOB_STATE_CHANGE_REASON_CODE),
                new DbColumnText(COLUMN_JOB_STATE_CHANGE_REASON_NAME),
                new DbColumnTimestamp(COLUMN_LAST_MODIFIED_DATE_UTC_MASTER),
                new DbColumnTimestamp(COLUMN_LAST_MODIFIED_DATE_UTC_LOCAL)
        };
    }

    /**
     * Each task row belongs to a task sheet through TaskSheetID. NewTaskSheetID is a second
     * numeric sheet reference stored on the same row.
     */
    public static class TaskSheetTasks extends CommonSchema {
        public static final String TABLE_NAME = "TaskSheetTasks";
        public static final String COLUMN_TASK_ID = "TaskID";
        public static final String COLUMN_TASK_SHEET_ID = "TaskSheetID";
        public static final String COLUMN_TASK_SHEET_TYPE_ID ="TaskSheetTypeID";
        public static final String COLUMN_LOCATION_ID = "LocationID";
        public static final String COLUMN_LOCATION_NAME = "LocationName";
        public static final String COLUMN_TASK_STATUS = "TaskStatus";
        public static final String COLUMN_CREDIT = "Credit";
        /**
         * The column string begins with a lower-case h here, while Locations.COLUMN_HSK_STATUS
         * uses HousekeepingStatus. Queries that name the column directly must match the spelling
         * of the table they target.
         */
        public static final String COLUMN_HSK_STATUS ="housekeepingStatus";
        public static final String COLUMN_GUEST_SERVICE_STATUS ="GuestServiceStatus";
        public static final String COLUMN_DATE_COMPLETED ="DateCompleted";
        public static final String COLUMN_DATE_STARTED ="DateStarted";
        public static final String COLUMN_DATE_CANCELED ="DateCanceled";
        public static final String COLUMN_SYNCED ="IsSynced";
        public static final String COLUMN_LOCKED ="IsLocked";

        public static final String COLUMN_TASK_INSTRUCTIONS ="TaskInstructions";
        public static final String COLUMN_ROOM_INSTRUCTIONS ="RoomInstructions";
        public static final String COLUMN_NEW_TASK_SHEET_ID ="NewTaskSheetID";

        /**
         * The date columns for completed, started and canceled tasks are timestamps, and the
         * synced and locked flags are booleans. The two instruction columns and NewTaskSheetID
         * come after the last-modified timestamps, not beside the other task fields. LocationName
         * is declared here as DbColumnNumeric, unlike the DbColumnText used for LocationName in
         * Locations and Jobs.
         */
        public static final DbColumn[] COLUMNS = new DbColumn[] {
                new DbColumnPK(COLUMN_PK),
                new DbColumnNumeric(COLUMN_TASK_ID),
                new DbColumnNumeric(COLUMN_TASK_SHEET_ID),
                new DbColumnNumeric(COLUMN_TASK_SHEET_TYPE_ID),
                new DbColumnNumeric(COLUMN_LOCATION_ID),
                new DbColumnNumeric(COLUMN_LOCATION_NAME),
                new DbColumnText(COLUMN_TASK_STATUS),
                new DbColumnNumeric(COLUMN_CREDIT),
                new DbColumnText(COLUMN_HSK_STATUS),
                new DbColumnText(COLUMN_GUEST_SERVICE_STATUS),
                new DbColumnTimestamp(COLUMN_DATE_COMPLETED),
                new DbColumnTimestamp(COLUMN_DATE_STARTED),
                new DbColumnTimestamp(COLUMN_DATE_CANCELED),
                new DbColumnBoolean(COLUMN_SYNCED),
                new DbColumnBoolean(COLUMN_LOCKED),
                new DbColumnTimestamp(COLUMN_LAST_MODIFIED_DATE_UTC_MASTER),
                new DbColumnTimestamp(COLUMN_LAST_MODIFIED_DATE_UTC_LOCAL),
                new DbColumnText(COLUMN_TASK_INSTRUCTIONS),
                new DbColumnText(COLUMN_ROOM_INSTRUCTIONS),
                new DbColumnNumeric(COLUMN_NEW_TASK_SHEET_ID)
        };
    }

    /**
     * A guest row ties the guest to a room through LocationID and LocationName, and stores the PMS
     * profile and reservation codes as text.
     */
    public static class Guests extends CommonSchema {
        public static final String TABLE_NAME = "Guests";
        public static final String COLUMN_GUEST_ID = "GuestID";
        public static final String COLUMN_GUEST_NAME = "GuestName";
        public static final String COLUMN_GUEST_STATE_CODE = "GuestStateCode";
        public static final String COLUMN_VIP_LEVEL = "VIPLevel";
        public static final String COLUMN_PMS_PROFILE_CODE = "PMSProfileCode";
        public static final String COLUMN_PMS_RESERVATION_CODE = "PMSReservationCode";
        public static final String COLUMN_ARRIVAL_DATE = "ArrivalDate";
        public static final String COLUMN_DEPARTURE_DATE ="DepartureDate";
        public static final String COLUMN_COMPANY_NAME ="CompanyName";
        public static final String COLUMN_NATIONALITY_CODE ="NationalityCode";
        public static final String COLUMN_GENDER ="Gender";
        public static final String COLUMN_LOCATION_ID ="LocationID";
        /**
         * This constant keeps the mixed-case name COLUMN_LOCATION_Name, and its string is
         * LocationName, as in the other tables.
         */
        public static final String COLUMN_LOCATION_Name ="LocationName";


        /**
         * Arrival and departure dates are timestamps. LocationName is the last entry, placed after
         * both last-modified timestamps, while LocationID sits before them.
         */
        public static final DbColumn[] COLUMNS = new DbColumn[] {
                new DbColumnPK(COLUMN_PK),
                new DbColumnNumeric(COLUMN_GUEST_ID),
                new DbColumnText(COLUMN_GUEST_NAME),
                new DbColumnText(COLUMN_GUEST_STATE_CODE),
                new DbColumnText(COLUMN_VIP_LEVEL),
                new DbColumnText(COLUMN_PMS_PROFILE_CODE),
                new DbColumnText(COLUMN_PMS_RESERVATION_CODE),
                new DbColumnTimestamp(COLUMN_ARRIVAL_DATE),
                new DbColumnTimestamp(COLUMN_DEPARTURE_DATE),
                new DbColumnText(COLUMN_COMPANY_NAME),
                new DbColumnText(COLUMN_NATIONALITY_CODE),
                new DbColumnText(COLUMN_GENDER),
                new DbColumnNumeric(COLUMN_LOCATION_ID),
                new DbColumnTimestamp(COLUMN_LAST_MODIFIED_DATE_UTC_MASTER),
                new DbColumnTimestamp(COLUMN_LAST_MODIFIED_DATE_UTC_LOCAL),
                new DbColumnText(COLUMN_LOCATION_Name)
        };
    }

    /**
     * Notes attach to jobs through the numeric job ID columns. Delivered is a boolean that comes
     * after the timestamps in COLUMNS.
     */
    public static class JobNotes extends CommonSchema {
        public static final String TABLE_NAME = "JobNotes";
        public static final String COLUMN_NOTE_ID = "NoteID";
        public static final String COLUMN_NOTE_TYPE_CODE ="NoteTypeCode";
        public static final String COLUMN_NOTE_GROUP_CODE ="NoteGroupCode";
        public static final String COLUMN_NOTE_TEXT ="NoteText";
        /**
         * In this table COLUMN_JOB_ID holds the string JobID and COLUMN_JOBID holds JobJobID.
         * JobDocuments uses the two constant names the other way around, so check the string
         * before reusing a constant across the two tables.
         */
        public static final String COLUMN_JOB_ID ="JobID";
        public static final String COLUMN_JOBID ="JobJobID";
        /**
         * These two constants end in _CODE, but their strings are the plain names CreatedBy and
         * CreatedOn. CreatedOn is a timestamp here.
         */
        public static final String COLUMN_CREATED_BY_CODE ="CreatedBy";
        public static final String COLUMN_CREATED_ON_CODE ="CreatedOn";
        public static final String COLUMN_DELIVERED ="Delivered";


        /**
         * Both job ID columns are numeric. CreatedOn is a DbColumnTimestamp, and the Delivered
         * flag closes the array after the two last-modified timestamps.
         */
        public static final DbColumn[] COLUMNS = new DbColumn[] {
                new DbColumnPK(COLUMN_PK),
                new DbColumnNumeric(COLUMN_NOTE_ID),
                new DbColumnText(COLUMN_NOTE_TYPE_CODE),
                new DbColumnText(COLUMN_NOTE_GROUP_CODE),
                new DbColumnText(COLUMN_NOTE_TEXT),
                new DbColumnNumeric(COLUMN_JOB_ID),
                new DbColumnNumeric(COLUMN_JOBID),
                new DbColumnText(COLUMN_CREATED_BY_CODE),
                new DbColumnTimestamp(COLUMN_CREATED_ON_CODE),
                new DbColumnTimestamp(COLUMN_LAST_MODIFIED_DATE_UTC_MASTER),
                new DbColumnTimestamp(COLUMN_LAST_MODIFIED_DATE_UTC_LOCAL),
                new DbColumnBoolean(COLUMN_DELIVERED)
        };
    }

    /**
     * AppNotification is one of two tables here with no last-modified columns at all, so it has no
     * timestamp to compare during a sync.
     */
    public static class AppNotification extends CommonSchema {
        public static final String TABLE_NAME = "AppNotification";
        public static final String COLUMN_Notification_ID = "NotificationID";
        public static final String COLUMN_Type ="NotificationType";
        public static final String COLUMN_Text ="Text";
        public static final String COLUMN_Category ="Category";
        /**
         * The Date column is declared as DbColumnText in COLUMNS, not as a timestamp, so values
         * are stored and compared as strings.
         */
        public static final String COLUMN_Date ="Date";
        public static final String COLUMN_Status ="Status";
        /**
         * The constant name and its string both use the spelling referanceID, and any code that
         * names the column must use it exactly.
         */
        public static final String COLUMN_referanceID ="referanceID";

        /**
         * Every column except the key and the two numeric IDs is text, including Date and Status.
         */
        public static final DbColumn[] COLUMNS = new DbColumn[] {
                new DbColumnPK(COLUMN_PK),
                new DbColumnNumeric(COLUMN_Notification_ID),
                new DbColumnText(COLUMN_Type),
                new DbColumnText(COLUMN_Text),
                new DbColumnText(COLUMN_Category),
                new DbColumnText(COLUMN_Date),
                new DbColumnText(COLUMN_Status),
                new DbColumnNumeric(COLUMN_referanceID)
        };
    }

    /**
     * Like AppNotification, JobDocuments has no last-modified columns. It tracks syncing and
     * downloading through its own IsSynced flag and the text SyncStatus and DownloadStatus
     * columns.
     */
    public static class JobDocuments extends CommonSchema {
        public static final String TABLE_NAME = "JobDocuments";
        public static final String COLUMN_DOCUMENT_ID = "DocumentID";
        public static final String COLUMN_DOWNLOAD_REF_ID ="DownloadRefID";
        public static final String COLUMN_DOCUMENT_NAME ="DocumentName";
        public static final String COLUMN_DOCUMENT_DESCRIPTION ="DocumentDescription";
        public static final String COLUMN_DOCUMENT_URI ="DocumentUri";
        public static final String COLUMN_DOCUMENT_TYPE ="DocumentType";
        public static final String COLUMN_CREATED_ON_CODE ="CreatedOn";
        public static final String COLUMN_ISSYNCED ="IsSynced";
        public static final String COLUMN_SYNC_STATUS ="SyncStatus";
        public static final String COLUMN_DOWNLOAD_STATUS ="DownloadStatus";
        public static final String COLUMN_DOCUMENT_SIZE ="DocumentSize";
        /**
         * Here COLUMN_JOBID holds JobID and COLUMN_JOB_ID holds Job_ID, the reverse of the
         * constant names in JobNotes.
         */
        public static final String COLUMN_JOBID ="JobID";
        public static final String COLUMN_JOB_ID ="Job_ID";


        /**
         * Both job ID columns are numeric, and Job_ID comes before JobID in this array.
         * DocumentSize is declared as text, and CreatedOn as a timestamp.
         */
        public static final DbColumn[] COLUMNS = new DbColumn[] {
                new DbColumnPK(COLUMN_PK),
                new DbColumnNumeric(COLUMN_DOCUMENT_ID),
                new DbColumnNumeric(COLUMN_JOB_ID),
                new DbColumnNumeric(COLUMN_JOBID),
                new DbColumnNumeric(COLUMN_DOWNLOAD_REF_ID),
                new DbColumnText(COLUMN_DOCUMENT_NAME),
                new DbColumnText(COLUMN_DOCUMENT_DESCRIPTION),
                new DbColumnText(COLUMN_DOCUMENT_URI),
                new DbColumnText(COLUMN_DOCUMENT_TYPE),
                new DbColumnTimestamp(COLUMN_CREATED_ON_CODE),
                new DbColumnBoolean(COLUMN_ISSYNCED),
                new DbColumnText(COLUMN_SYNC_STATUS),
                new DbColumnText(COLUMN_DOWNLOAD_STATUS),
                new DbColumnText(COLUMN_DOCUMENT_SIZE)
        };
    }

    /**
     * MinibarItems stores a numeric item ID, the item name and a standard quantity, with only the
     * master last-modified timestamp.
     */
    public static class MinibarItems extends CommonSchema {
        public static final String TABLE_NAME = "MinibarItems";
        public static final String COLUMN_ITEM_ID = "ItemID";
        public static final String COLUMN_ITEM_NAME ="ItemName";
        /**
         * The constant is named STANDARD_QUANTITY, but the column string is ItemQuantity.
         */
        public static final String COLUMN_ITEM_STANDARD_QUANTITY ="ItemQuantity";


        /**
         * As in Properties and TaskSheetTypes, the master timestamp is the last entry and no local
         * last-modified column is declared.
         */
        public static final DbColumn[] COLUMNS = new DbColumn[] {
                new DbColumnPK(COLUMN_PK),
                new DbColumnNumeric(COLUMN_ITEM_ID),
                new DbColumnText(COLUMN_ITEM_NAME),
                new DbColumnNumeric(COLUMN_ITEM_STANDARD_QUANTITY),
                new DbColumnTimestamp(COLUMN_LAST_MODIFIED_DATE_UTC_MASTER)
        };
    }

    /**
     * Every table class extends CommonSchema, so these static constants are inherited and can be
     * used unqualified inside each table class. Renaming one here changes that column name in
     * every table that lists it in COLUMNS.
     */
    public static class CommonSchema {
        /**
         * Each of the 14 COLUMNS arrays above starts with this name wrapped in DbColumnPK.
         */
        public static final String COLUMN_PK = "_ID";

        /**
         * The Master and Local suffixes name two separate timestamp columns. Tables declare either
         * both, only Master, or neither, as their COLUMNS arrays show.
         */
        public static final String COLUMN_LAST_MODIFIED_DATE_UTC_MASTER = "LastModifiedUTC_Master";
        public static final String COLUMN_LAST_MODIFIED_DATE_UTC_LOCAL = "LastModifiedUTC_Local";
    }
}
