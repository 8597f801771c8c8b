/*
 * Maps content URIs under the task-sheet authority to SQLite reads, deletes and updates on the
 * TaskSheetTasks, TaskSheets and TaskSheetTypes tables, and on a join of TaskSheetTasks with
 * Locations. The static block registers each URI path from TaskSheetProviderContract with the
 * inherited uriMatcher under an integer code. Every override then switches on that code: getType
 * picks a MIME type, getTableName picks the table or join, OnQuery, OnDeleting and OnUpdating
 * build a row filter from the numeric last path segment, and getGroupByClauseForUri groups the
 * join. Adding a URI means registering a code and listing it in each switch, because all but the
 * group-by switch throw IllegalArgumentException on an unlisted code.
 */
package com.dravivio.horizonqms.qmsmobile.data.providers;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.dravivio.horizonqms.qmsmobile.data.providers.TaskSheetProviderContract.TaskSheetLocationsView;
import com.dravivio.horizonqms.qmsmobile.data.providers.TaskSheetProviderContract.TaskSheetTasks;
import com.dravivio.horizonqms.qmsmobile.data.providers.TaskSheetProviderContract.TaskSheetTypes;
import com.dravivio.horizonqms.qmsmobile.data.providers.TaskSheetProviderContract.TaskSheets;

/**
 * TaskSheet mobile DB content provider
 */
public class TaskSheetProvider extends DbContentProvider {

    //region Constants

    // the TaskSheetTasks table - All Rows
    private static final int URI_CODE_TASK_SHEET_TASKS = 1900;

    // single task detail fetch
    private static final int URI_CODE_TASK_SHEET_TASK_BY_ID = 1901;

    // single row by Task ID
    private static final int URI_CODE_TASK_SHEET_TASK_BY_TASK_ID = 1902;

    // single row by Location ID
    private static final int URI_CODE_TASK_SHEET_TASK_BY_LOCATION_ID = 1903;

    // single row by Task Sheet Type ID
    private static final int URI_CODE_TASK_SHEET_TASK_BY_TYPE_ID = 1904;

    // TaskSheets table - All Rows
    private static final int URI_CODE_TASK_SHEETS = 2000;

    // Task Sheet fetch
    private static final int URI_CODE_TASK_SHEET_BY_ID = 2001;

    // single row by Task Sheet ID
    private static final int URI_CODE_TASK_SHEET_BY_TASK_SHEET_ID = 2002;

    // single row by PMS Task Sheet ID
    private static final int URI_CODE_TASK_SHEET_BY_PMS_TASK_SHEET_ID = 2003;

    // the TaskSheetTypes table - All Rows
    private static final int URI_CODE_TASK_SHEET_TYPES = 2100;

    // Task Sheet Type fetch
    private static final int URI_CODE_TASK_SHEET_TYPE_BY_ID = 2101;

    // single row by Task Sheet Type ID
    private static final int URI_CODE_TASK_SHEET_TYPE_BY_TYPE_ID = 2102;

    // TaskSheetTasks + Locations view
    private static final int URI_CODE_TASK_SHEET_LOCATIONS = 2301;

    // Locations Details
    private static final int URI_CODE_TASK_SHEET_LOCATION_DETAILS = 2302;

    // locations by Task Sheet ID
    private static final int URI_CODE_TASK_SHEET_LOCATION_BY_SHEET_ID = 2303;

    //endregion

    //region OVERRIDE

    @Override
    @Nullable
    public String getType(Uri uri) {
        // The result is the code registered in the static block for the matching pattern; a URI
        // that fits no pattern, or any code left out of the switch, reaches the default branch and
        // throws.
        final int code = uriMatcher.match(uri);

        switch (code) {

            // Whole-table codes report the directory type; codes that filter by an ID report the
            // single-item type of the same table.
            case URI_CODE_TASK_SHEET_TASKS:
                return TaskSheetTasks.CONTENT_TYPE_TASK_SHEET_TASKS;
            case URI_CODE_TASK_SHEET_TASK_BY_ID:
            case URI_CODE_TASK_SHEET_TASK_BY_TASK_ID:
            case URI_CODE_TASK_SHEET_TASK_BY_LOCATION_ID:
            case URI_CODE_TASK_SHEET_TASK_BY_TYPE_ID:
                return TaskSheetTasks.CONTENT_TYPE_TASK_SHEET_TASK;
            case URI_CODE_TASK_SHEETS:
                return TaskSheets.CONTENT_TYPE_TASK_SHEETS;
            case URI_CODE_TASK_SHEET_BY_ID:
            case URI_CODE_TASK_SHEET_BY_TASK_SHEET_ID:
            case URI_CODE_TASK_SHEET_BY_PMS_TASK_SHEET_ID:

                return TaskSheets.CONTENT_TYPE_TASK_SHEET;
            case URI_CODE_TASK_SHEET_TYPES:
                return TaskSheetTypes.CONTENT_TYPE_TASK_SHEET_TYPES;
            case URI_CODE_TASK_SHEET_TYPE_BY_ID:
            case URI_CODE_TASK_SHEET_TYPE_BY_TYPE_ID:
                return TaskSheetTypes.CONTENT_TYPE_TASK_SHEET_TYPE;

            // The by-sheet code returns the item type of the locations view, while the whole-view
            // and details codes return its directory type.
            case URI_CODE_TASK_SHEET_LOCATION_BY_SHEET_ID:
                return TaskSheetLocationsView.CONTENT_TYPE_TASK_SHEET_LOCATION;
            case URI_CODE_TASK_SHEET_LOCATIONS:
            case URI_CODE_TASK_SHEET_LOCATION_DETAILS:
                return TaskSheetLocationsView.CONTENT_TYPE_TASK_SHEET_LOCATIONS;
            // An unregistered URI is rejected here, before any table is resolved.
            default:
                throw new IllegalArgumentException("Invalid URI: " + uri);
        }
    }

    @Override
    protected String getTableName(Uri uri) {
        // The locations, details and by-sheet codes read a join with aliases T and L. The
        // L-prefixed group-by columns and the view's default sort order depend on those aliases,
        // so renaming them breaks those clauses.
        int code = uriMatcher.match(uri);
        switch (code) {

            case URI_CODE_TASK_SHEET_LOCATIONS:
            case URI_CODE_TASK_SHEET_LOCATION_DETAILS:
            case URI_CODE_TASK_SHEET_LOCATION_BY_SHEET_ID:
                // Locations and Details both read this join, and OnQuery adds no filter to either.
                // The only difference this file makes between them is that getGroupByClauseForUri
                // groups Locations and returns null for Details.
                return "TaskSheetTasks T inner join Locations L on T.LocationID=L.LocationID";

            case URI_CODE_TASK_SHEETS:
            case URI_CODE_TASK_SHEET_BY_ID:
            case URI_CODE_TASK_SHEET_BY_TASK_SHEET_ID:
            case URI_CODE_TASK_SHEET_BY_PMS_TASK_SHEET_ID:
                // The lookups by row ID, by TaskSheetID and by PMSTaskSheetID all read the plain
                // table; OnQuery chooses the column.
                return "TaskSheets";

            case URI_CODE_TASK_SHEET_TASKS:
            case URI_CODE_TASK_SHEET_TASK_BY_ID:
            case URI_CODE_TASK_SHEET_TASK_BY_TASK_ID:
            case URI_CODE_TASK_SHEET_TASK_BY_LOCATION_ID:
            case URI_CODE_TASK_SHEET_TASK_BY_TYPE_ID:
                return "TaskSheetTasks";

            case URI_CODE_TASK_SHEET_TYPES:
            case URI_CODE_TASK_SHEET_TYPE_BY_ID:
            case URI_CODE_TASK_SHEET_TYPE_BY_TYPE_ID:
                return "TaskSheetTypes";

            default:
                throw new IllegalArgumentException("Invalid URI: " + uri);

        }
    }

    @Override
    protected SQLiteQueryBuilder OnQuery(Uri uri, SQLiteQueryBuilder qb) {
        // Filtered codes add a WHERE fragment built from the last path segment. For example,
        // .../TaskSheetTasks/ByLocationID/42 gives "LocationID = 42". The patterns end in "#", so
        // the segment is always digits and is inserted as a numeric literal. SQLiteQueryBuilder
        // ANDs appended WHERE text with the caller's selection.
        int code = uriMatcher.match(uri);
        switch (code) {
            // Whole-table and view codes return the builder unchanged, so only the caller's
            // selection limits the rows.
            case URI_CODE_TASK_SHEET_TASKS:
            case URI_CODE_TASK_SHEETS:
            case URI_CODE_TASK_SHEET_TYPES:
            case URI_CODE_TASK_SHEET_LOCATIONS:
            case URI_CODE_TASK_SHEET_LOCATION_DETAILS:
                break;
            case URI_CODE_TASK_SHEET_TASK_BY_ID:
                // _ID here is the TaskSheetTasks row ID; the same text at the TaskSheets and
                // TaskSheetTypes codes refers to each of those tables' own _ID.
                qb.appendWhere("_ID = " + uri.getLastPathSegment());
                break;
            case URI_CODE_TASK_SHEET_BY_TASK_SHEET_ID:
                qb.appendWhere("TaskSheetID = " + uri.getLastPathSegment());
                break;
            case URI_CODE_TASK_SHEET_TASK_BY_LOCATION_ID:
                qb.appendWhere("LocationID = " + uri.getLastPathSegment());
                break;
            case URI_CODE_TASK_SHEET_TASK_BY_TASK_ID:
                qb.appendWhere("TaskID = " + uri.getLastPathSegment());
                break;
            case URI_CODE_TASK_SHEET_TASK_BY_TYPE_ID:
                qb.appendWhere("TaskSheetTypeID = " + uri.getLastPathSegment());
                break;
            case URI_CODE_TASK_SHEET_BY_PMS_TASK_SHEET_ID:
                qb.appendWhere("PMSTaskSheetID = " + uri.getLastPathSegment());
                break;
            case URI_CODE_TASK_SHEET_BY_ID:
                qb.appendWhere("_ID = " + uri.getLastPathSegment());
                break;
            case URI_CODE_TASK_SHEET_TYPE_BY_ID:
                qb.appendWhere("_ID = " + uri.getLastPathSegment());
                break;
            case URI_CODE_TASK_SHEET_TYPE_BY_TYPE_ID:
                qb.appendWhere("TaskSheetTypeID = " + uri.getLastPathSegment());
                break;
            case URI_CODE_TASK_SHEET_LOCATION_BY_SHEET_ID:
                // The column is qualified with the T alias from getTableName so it resolves
                // against TaskSheetTasks inside the join.
                qb.appendWhere("T.TaskSheetID = " + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Invalid URI: " + uri);
        }
        return qb;
    }

    @Override
    protected String getGroupByClauseForUri(Uri uri) {
        // Returns null, meaning no grouping, for every code except the two location codes below.
        int code = uriMatcher.match(uri);
        String groupByClause = null;
        switch (code) {
            // Grouping on every Locations column collapses the one joined row per task into a
            // single row per location. For example, a location holding three task rows comes back
            // once instead of three times.
            case URI_CODE_TASK_SHEET_LOCATIONS:
                // group by statement to remove duplicate rows.
                // includes all columns
                groupByClause = "L._ID,"
                        + "L.PropertyCode,"
                        + "L.LocationID,"
                        + "L.LocationName,"
                        + "L.GuestName,"
                        + "L.HousekeepingStatus,"
                        + "L.GuestServiceStatus,"
                        + "L.LocationStatusCode";
                break;
            // The same grouping for the by-sheet lookup, except that L._ID is not among the
            // grouped columns.
            case URI_CODE_TASK_SHEET_LOCATION_BY_SHEET_ID:
                // group by statement to remove duplicate rows.
                // includes all columns
                groupByClause = "L.PropertyCode,"
                        + "L.LocationID,"
                        + "L.LocationName,"
                        + "L.GuestName,"
                        + "L.HousekeepingStatus,"
                        + "L.GuestServiceStatus,"
                        + "L.LocationStatusCode";
                break;
        }


        return groupByClause;
    }

    /**
     * No URI alters the values, so inserts proceed with the caller's ContentValues unchanged.
     */
    @Override
    protected void OnInserting(Uri uri, ContentValues values) {

    }

    @Override
    protected String OnDeleting(Uri uri, String selection) {
        // Returns the WHERE text for the delete. For collection codes it returns null and drops
        // the caller's selection. The by-sheet locations code is not listed, so it falls to the
        // default and throws.
        final int code = uriMatcher.match(uri);
        switch (code) {

            //region Select All URIS

            case URI_CODE_TASK_SHEET_TASKS:
            case URI_CODE_TASK_SHEET_LOCATIONS:
            case URI_CODE_TASK_SHEET_LOCATION_DETAILS:
            case URI_CODE_TASK_SHEETS:
            case URI_CODE_TASK_SHEET_TYPES:
                return null;

            //endregion

            //region Select by URI

            case URI_CODE_TASK_SHEET_TASK_BY_ID:
                // concatenateWhere ANDs the ID filter with the caller's selection. For example,
                // .../TaskSheetTasks/7 with "Status = 1" gives "(_ID = 7) AND (Status = 1)". A
                // null or empty selection leaves just "_ID = 7".
                return DatabaseUtils.concatenateWhere(
                        "_ID = " + uri.getLastPathSegment(), selection);
            case URI_CODE_TASK_SHEET_BY_ID:
                return DatabaseUtils.concatenateWhere(
                        "_ID = " + uri.getLastPathSegment(), selection);
            case URI_CODE_TASK_SHEET_TASK_BY_LOCATION_ID:
                return DatabaseUtils.concatenateWhere(
                        "LocationID = " + uri.getLastPathSegment(), selection);
            case URI_CODE_TASK_SHEET_TASK_BY_TASK_ID:
                return DatabaseUtils.concatenateWhere(
                        "TaskID = " + uri.getLastPathSegment(), selection);
            case URI_CODE_TASK_SHEET_TASK_BY_TYPE_ID:
                return DatabaseUtils.concatenateWhere(
                        "TaskSheetTypeID = " + uri.getLastPathSegment(), selection);

            case URI_CODE_TASK_SHEET_BY_PMS_TASK_SHEET_ID:
                return DatabaseUtils.concatenateWhere(
                        "PMSTaskSheetID = " + uri.getLastPathSegment(), selection);
            case URI_CODE_TASK_SHEET_BY_TASK_SHEET_ID:
                return DatabaseUtils.concatenateWhere(
                        "TaskSheetID = " + uri.getLastPathSegment(), selection);

            case URI_CODE_TASK_SHEET_TYPE_BY_ID:
                return DatabaseUtils.concatenateWhere(
                        "_ID = " + uri.getLastPathSegment(), selection);
            case URI_CODE_TASK_SHEET_TYPE_BY_TYPE_ID:
                return DatabaseUtils.concatenateWhere(
                        "TaskSheetTypeID = " + uri.getLastPathSegment(), selection);

            default:
                throw new IllegalArgumentException("Invalid URI: " + uri);

        }
    }

    @Override
    protected String OnUpdating(Uri uri, ContentValues values, String selection) {
        // Mirrors OnDeleting code for code and ignores the values argument. Collection codes
        // return null, ID codes return their ID filter ANDed with the selection, and the by-sheet
        // locations code throws.
        final int code = uriMatcher.match(uri);
        switch (code) {

            //region Select All URIs

            case URI_CODE_TASK_SHEET_TASKS:
            case URI_CODE_TASK_SHEET_LOCATIONS:
            case URI_CODE_TASK_SHEET_LOCATION_DETAILS:
            case URI_CODE_TASK_SHEETS:
            case URI_CODE_TASK_SHEET_TYPES:
                return null;

            //endregion

            //region Select by URI

            case URI_CODE_TASK_SHEET_TASK_BY_ID:
                // Same filter as the matching OnQuery case, so an update by URI touches the rows a
                // query by that URI would read.
                return DatabaseUtils.concatenateWhere(
                        "_ID = " + uri.getLastPathSegment(), selection);
            case URI_CODE_TASK_SHEET_BY_ID:
                return DatabaseUtils.concatenateWhere(
                        "_ID = " + uri.getLastPathSegment(), selection);
            case URI_CODE_TASK_SHEET_TASK_BY_LOCATION_ID:
                return DatabaseUtils.concatenateWhere(
                        "LocationID = " + uri.getLastPathSegment(), selection);
            case URI_CODE_TASK_SHEET_TASK_BY_TASK_ID:
                return DatabaseUtils.concatenateWhere(
                        "TaskID = " + uri.getLastPathSegment(), selection);
            case URI_CODE_TASK_SHEET_TASK_BY_TYPE_ID:
                return DatabaseUtils.concatenateWhere(
                        "TaskSheetTypeID = " + uri.getLastPathSegment(), selection);

            case URI_CODE_TASK_SHEET_BY_PMS_TASK_SHEET_ID:
                return DatabaseUtils.concatenateWhere(
                        "PMSTaskSheetID = " + uri.getLastPathSegment(), selection);
            case URI_CODE_TASK_SHEET_BY_TASK_SHEET_ID:
                return DatabaseUtils.concatenateWhere(
                        "TaskSheetID = " + uri.getLastPathSegment(), selection);

            case URI_CODE_TASK_SHEET_TYPE_BY_ID:
                return DatabaseUtils.concatenateWhere(
                        "_ID = " + uri.getLastPathSegment(), selection);
            case URI_CODE_TASK_SHEET_TYPE_BY_TYPE_ID:
                return DatabaseUtils.concatenateWhere(
                        "TaskSheetTypeID = " + uri.getLastPathSegment(), selection);

            default:
                throw new IllegalArgumentException("Invalid URI: " + uri);

        }
    }

    //endregion

    //region UriMatcher

    static {

        // com.dravivio.horizonqms.qmsmobile.data.providers.tasksheetprovider/TaskSheetTasks
        uriMatcher.addURI(TaskSheetProviderContract.AUTHORITY, TaskSheetTasks.CONTENT_URI.getPath(), URI_CODE_TASK_SHEET_TASKS);

        // com.dravivio.horizonqms.qmsmobile.data.providers.tasksheetprovider/TaskSheetTasks/#
        uriMatcher.addURI(TaskSheetProviderContract.AUTHORITY, TaskSheetTasks.CONTENT_URI.getPath() + "/#", URI_CODE_TASK_SHEET_TASK_BY_ID);

        // com.dravivio.horizonqms.qmsmobile.data.providers.tasksheetprovider/TaskSheetTasks/ByTaskID/#
        uriMatcher.addURI(TaskSheetProviderContract.AUTHORITY, TaskSheetTasks.CONTENT_URI_BY_TASK_ID.getPath() + "/#", URI_CODE_TASK_SHEET_TASK_BY_TASK_ID);

        // com.dravivio.horizonqms.qmsmobile.data.providers.tasksheetprovider/TaskSheetTasks/ByLocationID/#
        uriMatcher.addURI(TaskSheetProviderContract.AUTHORITY, TaskSheetTasks.CONTENT_URI_BY_LOCATION_ID.getPath() + "/#", URI_CODE_TASK_SHEET_TASK_BY_LOCATION_ID);

        // com.dravivio.horizonqms.qmsmobile.data.providers.tasksheetprovider/TaskSheetTasks/ByTaskSheetTypeID/#
        uriMatcher.addURI(TaskSheetProviderContract.AUTHORITY, TaskSheetTasks.CONTENT_URI_BY_TYPE_ID.getPath() + "/#", URI_CODE_TASK_SHEET_TASK_BY_TYPE_ID);

        // com.dravivio.horizonqms.qmsmobile.data.providers.tasksheetprovider/TaskSheets
        uriMatcher.addURI(TaskSheetProviderContract.AUTHORITY, TaskSheets.CONTENT_URI.getPath(), URI_CODE_TASK_SHEETS);

        // com.dravivio.horizonqms.qmsmobile.data.providers.tasksheetprovider/TaskSheets/#
        uriMatcher.addURI(TaskSheetProviderContract.AUTHORITY, TaskSheets.CONTENT_URI.getPath() + "/#", URI_CODE_TASK_SHEET_BY_ID);

        // com.dravivio.horizonqms.qmsmobile.data.providers.tasksheetprovider/TaskSheets/ByTaskSheetID/#
        uriMatcher.addURI(TaskSheetProviderContract.AUTHORITY, TaskSheets.CONTENT_URI_BY_TASK_SHEET_ID.getPath() + "/#", URI_CODE_TASK_SHEET_BY_TASK_SHEET_ID);

        // com.dravivio.horizonqms.qmsmobile.data.providers.tasksheetprovider/TaskSheets/ByPMSTaskSheetID/#
        uriMatcher.addURI(TaskSheetProviderContract.AUTHORITY, TaskSheets.CONTENT_URI_BY_PMS_TASK_SHEET_ID.getPath() + "/#", URI_CODE_TASK_SHEET_BY_PMS_TASK_SHEET_ID);

        // com.dravivio.horizonqms.qmsmobile.data.providers.tasksheetprovider/TaskSheetTypes
        uriMatcher.addURI(TaskSheetProviderContract.AUTHORITY, TaskSheetTypes.CONTENT_URI.getPath(), URI_CODE_TASK_SHEET_TYPES);

        // com.dravivio.horizonqms.qmsmobile.data.providers.tasksheetprovider/TaskSheetTypes/#
        uriMatcher.addURI(TaskSheetProviderContract.AUTHORITY, TaskSheetTypes.CONTENT_URI.getPath() + "/#", URI_CODE_TASK_SHEET_TYPE_BY_ID);

        // com.dravivio.horizonqms.qmsmobile.data.providers.tasksheetprovider/TaskSheetTypes/ByTaskSheetTypeID/#
        uriMatcher.addURI(TaskSheetProviderContract.AUTHORITY, TaskSheetTypes.CONTENT_URI_BY_TASK_SHEET_TYPE_ID.getPath() + "/#", URI_CODE_TASK_SHEET_TYPE_BY_TYPE_ID);

        // com.dravivio.horizonqms.qmsmobile.data.providers.tasksheetprovider/TaskSheetTasks/Locations
        uriMatcher.addURI(TaskSheetProviderContract.AUTHORITY, TaskSheetLocationsView.CONTENT_URI.getPath(), URI_CODE_TASK_SHEET_LOCATIONS);

        // com.dravivio.horizonqms.qmsmobile.data.providers.tasksheetprovider/TaskSheetTasks/Details
        uriMatcher.addURI(TaskSheetProviderContract.AUTHORITY, TaskSheetLocationsView.CONTENT_URI_DETAILS.getPath(), URI_CODE_TASK_SHEET_LOCATION_DETAILS);

        // com.dravivio.horizonqms.qmsmobile.data.providers.tasksheetprovider/TaskSheetTasks/ByTaskSheetID/#
        uriMatcher.addURI(TaskSheetProviderContract.AUTHORITY, TaskSheetLocationsView.CONTENT_URI_BY_SHEET_ID.getPath() + "/#", URI_CODE_TASK_SHEET_LOCATION_BY_SHEET_ID);

    }

    //endregion

}
