/*
 * Holds the authority, content URIs, MIME types, column projections and default sort orders that
 * TaskSheetProvider and its callers share for task sheets, task-sheet tasks, task-sheet types and
 * the task-sheet locations join. Each nested class appends its path to the root CONTENT_URI and
 * builds its MIME types from its own lowercase subtype. The provider registers these paths in its
 * matcher and returns these types from getType.
 */
package com.dravivio.horizonqms.qmsmobile.data.providers;

import android.net.Uri;

import com.dravivio.horizonqms.qmsmobile.data.db.DbHelper;
import com.dravivio.horizonqms.qmsmobile.data.db.DbSchema;

/**
 * Contract class for TaskSheetMobile database content provider.
 */
public final class TaskSheetProviderContract {

    //region Constants

    /**
     * Security authority for access to content provider from the external classes.
     */
    public static final String AUTHORITY = "com.dravivio.horizonqms.qmsmobile.data."
            + "providers.tasksheetprovider";

    /**
     * Built from AUTHORITY, unlike the nested classes, whose subtypes spell the authority out in
     * full.
     */
    public static final String MIMI_SUB_TYPE = "/vnd." + AUTHORITY;

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Takes one placeholder, so the caller must pass exactly one selection argument holding the
     * row ID.
     */
    public static final String SELECTION_BY_ID = "_id = ? ";

    //endregion

    //region Data Tables Contracts

    public static final class TaskSheetTasks {

        //region Constants

        public static final String MIMI_SUB_TYPE = "/vnd.com.dravivio.horizonqms.qmsmobile.data.providers.tasksheetprovider."
                + "TaskSheetTasks".toLowerCase();

        /**
         * Example:
         * vnd.android.cursor.dir/vnd.com.dravivio.horizonqms.qmsmobile.data.providers.tasksheetprovider.tasksheettasks.
         * The authority inside the nested MIMI_SUB_TYPE is written out rather than taken from
         * AUTHORITY.
         */
        public static final String CONTENT_TYPE_TASK_SHEET_TASKS =
                "vnd.android.cursor.dir" + MIMI_SUB_TYPE;

        /**
         * Example:
         * vnd.android.cursor.item/vnd.com.dravivio.horizonqms.qmsmobile.data.providers.tasksheetprovider.tasksheettasks.
         * getType returns this for the four filtered TaskSheetTasks codes.
         */
        public static final String CONTENT_TYPE_TASK_SHEET_TASK = "vnd.android.cursor.item" + MIMI_SUB_TYPE;

        /**
         * Split on commas, so each comma in the string returned by DbHelper starts a new entry in
         * the column array.
         */
        public static final String[] PROJECTION_ALL =
                DbHelper.getColumnNames(DbSchema.TaskSheetTasks.COLUMNS).split(",");

        public static final Uri CONTENT_URI = Uri.withAppendedPath(TaskSheetProviderContract.CONTENT_URI,
                "TaskSheetTasks");

        /**
         * The provider appends "/#" to these paths; for example, .../TaskSheetTasks/ByTaskID/12
         * selects rows with TaskID = 12.
         */
        public static final Uri CONTENT_URI_BY_TASK_ID = Uri.withAppendedPath(CONTENT_URI, "ByTaskID");
        public static final Uri CONTENT_URI_BY_LOCATION_ID = Uri.withAppendedPath(CONTENT_URI, "ByLocationID");
        public static final Uri CONTENT_URI_BY_TYPE_ID = Uri.withAppendedPath(CONTENT_URI, "ByTaskSheetTypeID");
        /**
         * Same path as TaskSheetLocationsView.CONTENT_URI_BY_SHEET_ID. The provider registers only
         * that constant, so a URI built from this one is routed to the grouped locations join.
         */
        public static final Uri CONTENT_URI_BY_SHEET_ID = Uri.withAppendedPath(CONTENT_URI, "ByTaskSheetID");

        /**
         * Raw ORDER BY text, valid only where the TaskID column can be resolved.
         */
        public static final String SORT_ORDER_DEFAULT = "TaskID ASC";

        //endregion

    }

    public static final class TaskSheets {

        //region Constants

        public static final String MIMI_SUB_TYPE = "/vnd.com.dravivio.horizonqms.qmsmobile.data.providers.tasksheetprovider."
                + "TaskSheets".toLowerCase();

        public static final String CONTENT_TYPE_TASK_SHEETS =
                "vnd.android.cursor.dir" + MIMI_SUB_TYPE;

        public static final String CONTENT_TYPE_TASK_SHEET = "vnd.android.cursor.item" + MIMI_SUB_TYPE;

        public static final String[] PROJECTION_ALL =
                DbHelper.getColumnNames(DbSchema.TaskSheets.COLUMNS).split(",");

        public static final Uri CONTENT_URI = Uri.withAppendedPath(TaskSheetProviderContract.CONTENT_URI,
                "TaskSheets");

        public static final Uri CONTENT_URI_BY_TASK_SHEET_ID = Uri.withAppendedPath(CONTENT_URI, "ByTaskSheetID");
        public static final Uri CONTENT_URI_BY_PMS_TASK_SHEET_ID = Uri.withAppendedPath(CONTENT_URI, "ByPMSTaskSheetID");

        public static final String SORT_ORDER_DEFAULT = "TaskSheetID ASC";

        /**
         * Alternative ordering by PMSTaskSheetID, in the same raw ORDER BY form as the default.
         */
        public static final String SORT_ORDER_PMS_TASK_SHEET_ID = "PMSTaskSheetID ASC";

        //endregion

    }

    public static final class TaskSheetTypes {

        //region Constants

        public static final String MIMI_SUB_TYPE = "/vnd.com.dravivio.horizonqms.qmsmobile.data.providers.tasksheetprovider."
                + "TaskSheetTypes".toLowerCase();

        public static final String CONTENT_TYPE_TASK_SHEET_TYPES =
                "vnd.android.cursor.dir" + MIMI_SUB_TYPE;

        public static final String CONTENT_TYPE_TASK_SHEET_TYPE = "vnd.android.cursor.item" + MIMI_SUB_TYPE;

        public static final String[] PROJECTION_ALL =
                DbHelper.getColumnNames(DbSchema.TaskSheetTypes.COLUMNS).split(",");

        public static final Uri CONTENT_URI = Uri.withAppendedPath(TaskSheetProviderContract.CONTENT_URI,
                "TaskSheetTypes");

        /**
         * With "/#" appended, this selects a type by TaskSheetTypeID rather than by row _ID.
         */
        public static final Uri CONTENT_URI_BY_TASK_SHEET_TYPE_ID = Uri.withAppendedPath(CONTENT_URI, "ByTaskSheetTypeID");

        public static final String SORT_ORDER_DEFAULT = "TaskSheetTypeID ASC";

        //endregion

    }

    //endregion

    //region View Contracts

    public static final class TaskSheetLocationsView {

        //region Constants

        public static final String MIMI_SUB_TYPE = "/vnd.com.dravivio.horizonqms.qmsmobile.data.providers.tasksheetprovider."
                + "TaskSheetLocationsView".toLowerCase();

        public static final String CONTENT_TYPE_TASK_SHEET_LOCATIONS =
                "vnd.android.cursor.dir" + MIMI_SUB_TYPE;

        public static final String CONTENT_TYPE_TASK_SHEET_LOCATION = "vnd.android.cursor.item" + MIMI_SUB_TYPE;

        /**
         * Nested under the TaskSheetTasks path. "Locations" and "Details" are not numeric, so they
         * never match the TaskSheetTasks "/#" pattern.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(TaskSheetProviderContract.CONTENT_URI,
                "TaskSheetTasks/Locations");

        public static final Uri CONTENT_URI_DETAILS = Uri.withAppendedPath(TaskSheetProviderContract.CONTENT_URI,
                "TaskSheetTasks/Details");

        public static final Uri CONTENT_URI_BY_SHEET_ID = Uri.withAppendedPath(TaskSheetTasks.CONTENT_URI, "ByTaskSheetID");

        /**
         * Uses the TaskSheetTasks column names without a T or L prefix, even though this view
         * reads the join.
         */
        public static final String[] PROJECTION_ALL =
                DbHelper.getColumnNames(DbSchema.TaskSheetTasks.COLUMNS).split(",");

        /**
         * Uses the L alias from the provider's join, so it works only on the locations, details
         * and by-sheet URIs.
         */
        public static final String SORT_ORDER_DEFAULT = "L.LocationID ASC";

        //endregion

    }

    //endregion

}
