/*
 * Reads task sheets, task sheet types and their tasks through the inherited content resolver, and
 * turns the cursors into model objects with the models' read and readAll factories. Most public
 * methods build a SQL where clause from their arguments or from a TaskSheetLocationDataSelector.
 * They hand it to a private helper that fixes the content URI, projection and sort order, then
 * close the cursor in a finally block once the model has been built. The loader methods instead
 * return an unstarted CursorLoader, so the query runs later under the caller's loader and that
 * cursor belongs to the loader. getTaskSheetLocationTypes calls getTaskSheetTypeByTypeID once per
 * matching task, which means one extra provider query for each row.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataAdapters;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.dravivio.horizonqms.qmsmobile.data.providers.TaskSheetProviderContract.TaskSheetLocationsView;
import com.dravivio.horizonqms.qmsmobile.data.providers.TaskSheetProviderContract.TaskSheetTasks;
import com.dravivio.horizonqms.qmsmobile.data.providers.TaskSheetProviderContract.TaskSheetTypes;
import com.dravivio.horizonqms.qmsmobile.data.providers.TaskSheetProviderContract.TaskSheets;
import com.dravivio.horizonqms.qmsmobile.models.TaskSheet;
import com.dravivio.horizonqms.qmsmobile.models.TaskSheetTask;
import com.dravivio.horizonqms.qmsmobile.models.TaskSheetType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Query facade over the task sheet provider; every method goes through the resolver and context
 * held by DataReader.
 */
public  class TaskSheetDataReader extends DataReader {

    public TaskSheetDataReader(Context context) {
        super(context);
    }

    /**
     * Each non-null argument adds one equality test, and the tests are ANDed together. Values are
     * quoted by sqlEscapeString, so each becomes a SQL string literal. date must match TaskDate
     * formatted as two-digit day, two-digit month and four-digit year separated by slashes. When
     * all three arguments are null, the empty selection returns every sheet. Results are ordered
     * by PMSTaskSheetID rather than TaskSheetID.
     */
    public ArrayList<TaskSheet> getAllTaskSheets(String selectedPropertyCode,String selectedAgentID, String date) {
        Cursor cursor = null;
        String selection="";
        if(selectedAgentID!=null){
            selection=selection+" AgentID = "+DatabaseUtils.sqlEscapeString(selectedAgentID)+" and ";
        }
        if(date!=null){
            selection=selection+" strftime('%d/%m/%Y',TaskDate) = "+DatabaseUtils.sqlEscapeString(date)+" and ";
        }
        if(selectedPropertyCode!=null){
            selection=selection+" PropertyCode = "+DatabaseUtils.sqlEscapeString(selectedPropertyCode)+" and ";
        }
        // Example: only selectedAgentID "A1" gives " AgentID = 'A1' and ", which is cut back to "
        // AgentID = 'A1' ", leaving a harmless space before the cut.
        if(!TextUtils.isEmpty(selection))
        {
            // drop the trailing "and "
            selection=selection.substring(0 , selection.length() - 4);
        }
        // readAll finishes building the list before the finally block closes the cursor, so the
        // returned objects do not depend on the open cursor.
        try {
            cursor = getTaskSheetsSortedByPMSTaskSheetID(selection);
            return TaskSheet.readAll(cursor);

        }
        finally {
            if(cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Every type, unfiltered, in TaskSheetTypeID order.
     */
    public ArrayList<TaskSheetType> getAllTaskSheetTypes()
    {
        Cursor cursor = null;

        try {
            cursor = getTaskSheetTypes(null);
            return TaskSheetType.readAll(cursor);
        }
        finally {
            if(cursor != null)
            {
                cursor.close();
            }
        }
    }
    /**
     * Unlike the filtered overload, this returns every sheet ordered by TaskSheetID.
     */
    public ArrayList<TaskSheet> getAllTaskSheets()
    {
        Cursor cursor = null;

        try {
            cursor = getTaskSheets(null);
            return TaskSheet.readAll(cursor);
        }
        finally {
            if(cursor != null)
            {
                cursor.close();
            }
        }
    }
    /**
     * The selector's four status flags are tri-state. true puts that status code in an IN list,
     * false puts it in a NOT IN list, and null leaves it unconstrained. A taskSheetID or type ID
     * of 0 means no filter on that column, but the location is always filtered. Example: new=true,
     * started=true, canceled=false, finished=null gives "TaskStatus in ('N','S') and TaskStatus
     * not in ('X')".
     */
    public CursorLoader getTaskSheetTaskLoader(long LocationID,long taskSheetID,TaskSheetLocationDataSelector searchSelector)
    {
        // Columns prefixed T come from the task side and L from the location side of the details
        // view; unlike the summary loader, this projection also includes RoomInstructions.
        String[] x = new String[]{"T.TaskID","T.TaskSheetID","T.TaskSheetTypeID","T.TaskStatus","T.Credit","T.TaskInstructions","T.RoomInstructions","T.DateCanceled","T.DateStarted","T.DateCompleted","T.IsSynced","T.IsLocked",
                "L._ID", "L.LocationID"
                ,"L.PropertyCode","L.LocationName","L.GuestName","L.HousekeepingStatus","L.GuestServiceStatus","L.LocationStatusCode" };
        String StatusFilter="";
        String NotInStatusFilter="";
        if(searchSelector.getIsNewTask()!=null)
        {
            if(searchSelector.getIsNewTask())
            {
                StatusFilter+="'N',";
            }
            else
            {
                NotInStatusFilter+="'N',";
            }
        }
        if(searchSelector.getIsStartedTask()!=null)
        {
            if(searchSelector.getIsStartedTask())
            {
                StatusFilter+="'S',";
            }
            else
            {
                NotInStatusFilter+="'S',";
            }
        }
        if(searchSelector.getIsFinishedTask()!=null)
        {
            if(searchSelector.getIsFinishedTask())
            {
                StatusFilter+="'F',";
            }
            else
            {
                NotInStatusFilter+="'F',";
            }
        }
        if(searchSelector.getIsCanceledTask()!=null)
        {
            if(searchSelector.getIsCanceledTask())
            {
                StatusFilter+="'X',";
            }
            else
            {
                NotInStatusFilter+="'X',";
            }
        }
        // IDs are concatenated as numbers, so no selection arguments are needed.
        String selection =" L.LocationID ="+ LocationID;
        if(taskSheetID!=0)
        {
            selection +=" and TaskSheetID ="+ taskSheetID;
        }
        if(searchSelector.getTaskSheetTypeID()!=0)
        {
            selection +=" and TaskSheetTypeID ="+ searchSelector.getTaskSheetTypeID();
        }
        // Only runs when at least one flag was true. It drops the trailing comma and wraps the
        // list, so "'N','S'," becomes "('N','S')".
        if(!Objects.equals(StatusFilter, ""))
        {
            StatusFilter = "("+StatusFilter.substring(0 , StatusFilter.length() - 1)+")";
            selection+=" and TaskStatus in " + StatusFilter;
        }
        if(!Objects.equals(NotInStatusFilter, ""))
        {
            NotInStatusFilter = "("+NotInStatusFilter.substring(0 , NotInStatusFilter.length() - 1)+")";
            selection+=" and TaskStatus not in " + NotInStatusFilter;
        }

        // The loader is not started here; the caller must hand it to a LoaderManager, which opens
        // and closes the cursor.
        return new CursorLoader(this.context, TaskSheetLocationsView.CONTENT_URI_DETAILS,x,selection,null, "L.LocationID ASC");
    }


    /**
     * The ID is appended as a path segment of the general task URI, with no selection, so the
     * provider resolves the row. A primitive long cannot be null, so this overload always queries.
     */
    public TaskSheetTask getTaskSheetTask(long taskID)
    {
        Cursor cursor = null;
        try{
            Uri requestUri = Uri.withAppendedPath(TaskSheetTasks.CONTENT_URI,
                    String.valueOf(taskID));
            cursor = resolver.query(
                    requestUri,
                    TaskSheetTasks.PROJECTION_ALL,
                    null,
                    null,
                    null
            );
            return TaskSheetTask.read(cursor);
        }
        finally {
            if(cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * A null ID skips the query and returns null. Otherwise the result is whatever
     * TaskSheetType.read produces from the cursor.
     */
    public TaskSheetType getTaskSheetTypeByTypeID(Long TaskSheetTypeID)
    {
        TaskSheetType taskSheetType = null;

        // Building URI with the taskSheetTypeID and fetching the record by taskSheetTypeID
        if(TaskSheetTypeID != null)
        {

            Cursor cursor = null;

            try {

                Uri requestUri = Uri.withAppendedPath(TaskSheetTypes.CONTENT_URI_BY_TASK_SHEET_TYPE_ID,
                        TaskSheetTypeID.toString());

                cursor = resolver.query(requestUri,
                        TaskSheetTypes.PROJECTION_ALL,
                        null,
                        null,
                        null);

                taskSheetType = TaskSheetType.read(cursor);
            }
            finally {
                if(cursor != null)
                {
                    cursor.close();
                }
            }

        }
        return taskSheetType;
    }
    /**
     * Looks up by the local TaskSheetID through its own URI; compare getTaskSheetByPMSSheetID,
     * which keys on PMSTaskSheetID. A null ID returns null without a query.
     */
    public TaskSheet getTaskSheetBySheetID(Long TaskSheetID)
    {
        TaskSheet taskSheet = null;

        // Building URI with the taskSheetID and fetching the record by taskSheetID
        if(TaskSheetID != null)
        {

            Cursor cursor = null;

            try {

                Uri requestUri = Uri.withAppendedPath(TaskSheets.CONTENT_URI_BY_TASK_SHEET_ID,
                        TaskSheetID.toString());

                cursor = resolver.query(requestUri,
                        TaskSheets.PROJECTION_ALL,
                        null,
                        null,
                        null);

                taskSheet = TaskSheet.read(cursor);
            }
            finally {
                if(cursor != null)
                {
                    cursor.close();
                }
            }

        }
        return taskSheet;
    }

    /**
     * Same shape as getTaskSheetBySheetID but routed through the PMS-ID URI, so the two IDs are
     * never mixed up by the provider.
     */
    public TaskSheet getTaskSheetByPMSSheetID(Long PMSTaskSheetID)
    {
        TaskSheet taskSheet = null;

        // Building URI with the PMSTaskSheetID and fetching the record by PMSTaskSheetID
        if(PMSTaskSheetID != null)
        {

            Cursor cursor = null;

            try {

                Uri requestUri = Uri.withAppendedPath(TaskSheets.CONTENT_URI_BY_PMS_TASK_SHEET_ID,
                        PMSTaskSheetID.toString());

                cursor = resolver.query(requestUri,
                        TaskSheets.PROJECTION_ALL,
                        null,
                        null,
                        null);

                taskSheet = TaskSheet.read(cursor);
            }
            finally {
                if(cursor != null)
                {
                    cursor.close();
                }
            }

        }
        return taskSheet;
    }

    /**
     * Unlike getTaskSheetTask, this takes a boxed ID, short-circuits to null on null, and uses the
     * by-task-ID URI.
     */
    public TaskSheetTask getTaskSheetTaskByTaskID(Long TaskID)
    {
        TaskSheetTask taskSheetTask = null;

        // Building URI with the taskID and fetching the record by taskID
        if(TaskID != null)
        {

            Cursor cursor = null;

            try {

                Uri requestUri = Uri.withAppendedPath(TaskSheetTasks.CONTENT_URI_BY_TASK_ID,
                        TaskID.toString());

                cursor = resolver.query(requestUri,
                        TaskSheetTasks.PROJECTION_ALL,
                        null,
                        null,
                        null);

                taskSheetTask = TaskSheetTask.read(cursor);
            }
            finally {
                if(cursor != null)
                {
                    cursor.close();
                }
            }

        }
        return taskSheetTask;
    }

    /**
     * Returns null, not an empty list, when taskTypeID is null, so callers must check for both.
     */
    public ArrayList<TaskSheetTask> getTaskSheetTasksByTaskTypeID(Long taskTypeID)
    {
        ArrayList<TaskSheetTask> taskSheetTaskList = null;

        // Building URI with the taskTypeID and fetching the records by taskTypeID
        if(taskTypeID != null)
        {

            Cursor cursor = null;

            try {

                Uri requestUri = Uri.withAppendedPath(TaskSheetTasks.CONTENT_URI_BY_TYPE_ID,
                        taskTypeID.toString());

                cursor = resolver.query(requestUri,
                        TaskSheetTasks.PROJECTION_ALL,
                        null,
                        null,
                        null);

                taskSheetTaskList = TaskSheetTask.readAll(cursor);
            }
            finally {
                if(cursor != null)
                {
                    cursor.close();
                }
            }

        }
        return taskSheetTaskList;
    }

    /**
     * As with the type lookup, a null locationID yields null rather than an empty list.
     */
    public ArrayList<TaskSheetTask> getTaskSheetTasksByLocationID(Long locationID)
    {
        ArrayList<TaskSheetTask> taskSheetTaskList = null;

        // Building URI with the locationID and fetching the records by locationID
        if(locationID != null)
        {

            Cursor cursor = null;

            try {

                Uri requestUri = Uri.withAppendedPath(TaskSheetTasks.CONTENT_URI_BY_LOCATION_ID,
                        locationID.toString());

                cursor = resolver.query(requestUri,
                        TaskSheetTasks.PROJECTION_ALL,
                        null,
                        null,
                        null);

                taskSheetTaskList = TaskSheetTask.readAll(cursor);
            }
            finally {
                if(cursor != null)
                {
                    cursor.close();
                }
            }

        }
        return taskSheetTaskList;
    }


    /**
     * The private cursor helpers return open cursors; each caller owns the cursor and closes it.
     */
    private Cursor getTaskSheetTypes(String selection) {

        Cursor cr = resolver.query(TaskSheetTypes.CONTENT_URI, TaskSheetTypes.PROJECTION_ALL, selection,null, "TaskSheetTypeID ASC");

        return cr;
    }
    private Cursor getTaskSheets(String selection) {

        Cursor cr = resolver.query(TaskSheets.CONTENT_URI, TaskSheets.PROJECTION_ALL, selection,null, "TaskSheetID ASC");

        return cr;
    }

    private Cursor getTaskSheetsSortedByPMSTaskSheetID(String selection){
        Cursor cr = resolver.query(TaskSheets.CONTENT_URI, TaskSheets.PROJECTION_ALL, selection, null, "PMSTaskSheetID ASC");

        return cr;
    }

    private Cursor getTaskSheetTasks(String selection)
    {
        Cursor cr = resolver.query(TaskSheetTasks.CONTENT_URI, TaskSheetTasks.PROJECTION_ALL, selection,null, "TaskID ASC");

        return cr;
    }

    /**
     * Queries the task table with task projection and TaskID order, so its rows are task rows and
     * are read with TaskSheetTask.readAll.
     */
    private Cursor getTaskSheetLocations(String selection)
    {
        Cursor cr = resolver.query(TaskSheetTasks.CONTENT_URI, TaskSheetTasks.PROJECTION_ALL, selection,null, "TaskID ASC");

        return cr;
    }
    /**
     * Passes through to the private builder, so it returns null when the selector is null.
     */
    public CursorLoader getTaskSheetLocationsLoader(TaskSheetLocationDataSelector selection)
    {
        CursorLoader loader = getTaskSheetLocationLoader(selection);

        return loader;
    }
    /**
     * Returns null when the selector is null. The selector supplies its own where clause, and its
     * status flags are read here, with a null flag treated as off.
     */
    private  CursorLoader getTaskSheetLocationLoader(TaskSheetLocationDataSelector selection)
    {

        CursorLoader loader = null;


            if(selection != null)
            {
                String selectionValue = selection.getSelection();

                // Each count column depends on its flag. When the flag is TRUE, the column sums a
                // CASE over that status, narrowed to the selector's type when the type ID is
                // nonzero. When the flag is false or null, the column is a plain literal 0 with no
                // alias. Example: isNewTask TRUE with type 3 gives "SUM(Case WHEN T.TaskStatus
                // ='N' and T.TaskSheetTypeID= 3 then 1 else 0 END)as newCount".
                String[] x = new String[]{"T.TaskID","T.TaskSheetID","T.TaskSheetTypeID","T.TaskStatus","T.Credit","T.TaskInstructions","T.DateCanceled","T.DateStarted","T.DateCompleted","T.IsSynced","T.IsLocked",
                        "L._ID", "L.LocationID"
                        ,"L.PropertyCode","L.LocationName","L.GuestName","L.HousekeepingStatus","L.GuestServiceStatus","L.LocationStatusCode",
                        (Boolean.TRUE.equals(selection.getIsNewTask())? (selection.getTaskSheetTypeID()!=0?"SUM(Case WHEN T.TaskStatus ='N' and T.TaskSheetTypeID= " + selection.getTaskSheetTypeID()+ " then 1 else 0 END)as newCount":"SUM(Case WHEN T.TaskStatus ='N' then 1 else 0 END)as newCount")  :"0"),
                        (Boolean.TRUE.equals(selection.getIsStartedTask())? (selection.getTaskSheetTypeID()!=0?"SUM(Case WHEN T.TaskStatus ='S' and T.TaskSheetTypeID= " + selection.getTaskSheetTypeID()+ " then 1 else 0 END)as startedCount":"SUM(Case WHEN T.TaskStatus ='S' then 1 else 0 END)as startedCount"  ):"0"),
                        (Boolean.TRUE.equals(selection.getIsFinishedTask())? (selection.getTaskSheetTypeID()!=0?"SUM(Case WHEN T.TaskStatus ='F' and T.TaskSheetTypeID= " + selection.getTaskSheetTypeID()+ " then 1 else 0 END)as finishCount":"SUM(Case WHEN T.TaskStatus ='F' then 1 else 0 END)as finishCount"  ):"0"),
                        (Boolean.TRUE.equals(selection.getIsCanceledTask())? (selection.getTaskSheetTypeID()!=0?"SUM(Case WHEN T.TaskStatus ='X' and T.TaskSheetTypeID= " + selection.getTaskSheetTypeID()+ " then 1 else 0 END)as canceledCount":"SUM(Case WHEN T.TaskStatus ='X' then 1 else 0 END)as canceledCount"):"0")};

                        loader = new CursorLoader(this.context, TaskSheetLocationsView.CONTENT_URI, x, selectionValue, null, "L.LocationID ASC");

            }

        return loader;
    }

    /**
     * Per-location summary for one sheet. The sheet ID travels in the URI path, and all four
     * status counts are always computed. With null selection and sort, row order is left to the
     * provider.
     */
    public CursorLoader getTaskSheetLocationsLoaderByTaskSheetID (long taskSheetID)
    {

        String[] x = new String[]{
                "L.LocationID","L.LocationName","L.GuestName","L.HousekeepingStatus","L.GuestServiceStatus","L.LocationStatusCode",
                "SUM(Case T.TaskStatus WHEN 'N' then 1 else 0 END) as newCount",
                "SUM(Case T.TaskStatus WHEN 'S' then 1 else 0 END) as startedCount",
                "SUM(Case T.TaskStatus WHEN 'F' then 1 else 0 END)as finishCount",
                "SUM(Case T.TaskStatus WHEN 'X' then 1 else 0 END)as canceledCount"};

        Uri requestUri = Uri.withAppendedPath(TaskSheetLocationsView.CONTENT_URI_BY_SHEET_ID,
                               String.valueOf(taskSheetID));
        return new CursorLoader(this.context, requestUri,x, null, null ,null);


    }
    /**
     * Builds the same tri-state status filter as the details loader, but with unprefixed column
     * names because it queries the task table directly. Returns the matching tasks' distinct type
     * names joined by commas, or null when no task matches or no type is found.
     */
    public String getTaskSheetLocationTypes (long locationID,long taskSheetID,TaskSheetLocationDataSelector selection)
    {
        String StatusFilter="";
        String NotInStatusFilter="";
        if(selection.getIsNewTask()!=null)
        {
            if(selection.getIsNewTask())
            {
                StatusFilter+="'N',";
            }
            else
            {
                NotInStatusFilter+="'N',";
            }
        }
        if(selection.getIsStartedTask()!=null)
        {
            if(selection.getIsStartedTask())
            {
                StatusFilter+="'S',";
            }
            else
            {
                NotInStatusFilter+="'S',";
            }
        }
        if(selection.getIsFinishedTask()!=null)
        {
            if(selection.getIsFinishedTask())
            {
                StatusFilter+="'F',";
            }
            else
            {
                NotInStatusFilter+="'F',";
            }
        }
        if(selection.getIsCanceledTask()!=null)
        {
            if(selection.getIsCanceledTask())
            {
                StatusFilter+="'X',";
            }
            else
            {
                NotInStatusFilter+="'X',";
            }
        }
        // Always filtered by location; a zero taskSheetID or type ID adds no clause.
        String seletion =" LocationID ="+ locationID;
        if(taskSheetID!=0)
        {
            seletion +=" and TaskSheetID ="+ taskSheetID;
        }
        if(selection.getTaskSheetTypeID()!=0)
        {
            seletion +=" and TaskSheetTypeID ="+ selection.getTaskSheetTypeID();
        }
        if(!Objects.equals(StatusFilter, ""))
        {
            StatusFilter = "("+StatusFilter.substring(0 , StatusFilter.length() - 1)+")";
            seletion+=" and TaskStatus in " + StatusFilter;
        }
        if(!Objects.equals(NotInStatusFilter, ""))
        {
            NotInStatusFilter = "("+NotInStatusFilter.substring(0 , NotInStatusFilter.length() - 1)+")";
            seletion+=" and TaskStatus not in " + NotInStatusFilter;
        }
        Cursor cursor = null;
        String taskTypes =null;
        ArrayList<String> stringArrayList = new ArrayList<>();
        // The HashSet removes repeated names but does not keep insertion order. For example, names
        // Clean, Clean, Turndown come back as "Clean,Turndown" or "Turndown,Clean".
        Set<String> hashSet = new HashSet<>();
        try{
            cursor = getTaskSheetLocations(seletion);
            ArrayList<TaskSheetTask> taskList = TaskSheetTask.readAll(cursor);
                for (TaskSheetTask taskSheetTask:taskList)
                {
                    // One provider query per task. Tasks whose type lookup returns null add
                    // nothing to the list.
                    TaskSheetType tasksheetType = getTaskSheetTypeByTypeID(taskSheetTask.getTaskSheetTypeID());
                    if(tasksheetType!=null)
                    {
                        stringArrayList.add(tasksheetType.getTaskSheetTypeName());
                    }

                }
                // remove duplicate type names
                hashSet.addAll(stringArrayList);
                stringArrayList.clear();
                stringArrayList.addAll(hashSet);
                for (String typeName:stringArrayList) {
                    if(taskTypes==null)
                    {
                        taskTypes = typeName+",";
                    }
                    else
                    {
                        taskTypes= taskTypes.concat(typeName+",");
                    }

                }
                // Removes the final comma. TextUtils.isEmpty also covers the null left when no
                // names were collected.
                if(!TextUtils.isEmpty(taskTypes))
                {
                    taskTypes = taskTypes.substring(0 , taskTypes.length() - 1);
                }
                return  taskTypes;
        }
        finally {
            if(cursor != null)
            {
                cursor.close();
            }
        }

    }
    /**
     * Returns the selector's where clause, or an empty string when the selector is null.
     */
    private String getTaskSheetLocationSelection(TaskSheetLocationDataSelector Selector)
    {
        String selection ="";

        if(Selector!=null)
        {
            selection = Selector.getSelection();
        }

        return  selection;
    }

    /**
     * A task counts as unsynced when IsSynced is 0 or NULL, since ifnull turns NULL into 0. The
     * selector's clause, if any, is appended after an AND. The returned cursor is open and must be
     * closed by the caller.
     */
    public Cursor getTasksWithOfflineChanges(TaskSheetLocationDataSelector selectionData)
    {

        String selection = "";
        if(selectionData != null)
        {
            selection = selectionData.getSelection();
        }

        if(TextUtils.isEmpty(selection))
        {
            selection = " ifnull(IsSynced,0) = 0 ";
        }
        else
        {
            selection = " ifnull(IsSynced,0) = 0 and " + selection;
        }

        return getTaskSheetTasks(selection);
    }

    /**
     * '%J' gives fractional Julian days. Now is taken in local time, and DateCreated is used as
     * stored. A sheet created 3.5 days ago gives 3.5 > 3 and is returned; one created exactly 3
     * days ago is not.
     */
    public ArrayList<TaskSheet> getTaskSheetsOlderThanThreeDays()
    {
        Cursor cursor = null;

        try {
            cursor = getTaskSheets("strftime('%J','now','localtime') - strftime('%J',DateCreated) > 3  ");
            return TaskSheet.readAll(cursor);
        }
        finally {
            if(cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Keeps tasks of the sheet whose status is neither 'N' nor 'S'. A NULL TaskStatus makes NOT IN
     * evaluate to NULL, so such rows are excluded too.
     */
    public ArrayList<TaskSheetTask> getTaskSheetTasksForOldSheets(long taskSheetID)
    {
        Cursor cursor = null;
        String selection = "TaskStatus not in('N','S') and TaskSheetID="+taskSheetID;
        try {
            cursor = getTaskSheetTasks(selection);
            return TaskSheetTask.readAll(cursor);
        }
        finally {
            if(cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Every task of the sheet regardless of status, in TaskID order.
     */
    public ArrayList<TaskSheetTask> getTaskSheetTasksForSpecificSheet(long taskSheetID)
    {
        Cursor cursor = null;
        String selection = " TaskSheetID="+taskSheetID;
        try {
            cursor = getTaskSheetTasks(selection);
            return TaskSheetTask.readAll(cursor);
        }
        finally {
            if(cursor != null)
            {
                cursor.close();
            }
        }
    }
}
