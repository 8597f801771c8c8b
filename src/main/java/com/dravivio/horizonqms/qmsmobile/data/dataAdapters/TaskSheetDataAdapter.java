/*
 * Keeps the local task sheet tables in step with user actions and sync data, through the inherited
 * content resolver. The task status methods follow one pattern: look the task up through the
 * reader, change its status and dates, set synced false, locked true and a fresh UTC modified
 * stamp, then write the whole row back by its local _ID. The append methods never touch the
 * database. They add insert, update or delete operations to a list the caller owns, and all of
 * them use the same yield rule based on the list size. The caller builds one list and appends to
 * it, then passes it to commitOperations.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataAdapters;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.data.providers.TaskSheetProviderContract.TaskSheetTasks;
import com.dravivio.horizonqms.qmsmobile.data.providers.TaskSheetProviderContract.TaskSheetTypes;
import com.dravivio.horizonqms.qmsmobile.data.providers.TaskSheetProviderContract.TaskSheets;
import com.dravivio.horizonqms.qmsmobile.models.TaskSheet;
import com.dravivio.horizonqms.qmsmobile.models.TaskSheetTask;
import com.dravivio.horizonqms.qmsmobile.models.TaskSheetType;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds no state besides the reader, so one instance can serve any number of batches.
 */
public class TaskSheetDataAdapter extends DataAdapter {

    // Constants
    private static final String TAG = "TaskSheetDataAdapter";

    // yielding is allowed at the start of a batch and when it reaches this many operations
    private static final int MAX_NUMBER_OF_BULK_ITEMS = 250;

    /**
     * Turns server IDs (task ID, sheet ID, type ID) into local rows, which carry the _ID used in
     * content URIs.
     */
    public TaskSheetDataReader reader;

    public TaskSheetDataAdapter(Context ctx) {
        super(ctx);
        this.reader = new TaskSheetDataReader(ctx);
    }

    /**
     * Returns 1 whenever the task row exists, whatever count the resolver reports, and 0 when the
     * task ID is unknown.
     */
    public int finishTask(long taskID) throws ParseException {
        int rowsUpdated = 0;

        // retrieve the task
        TaskSheetTask task = this.reader.getTaskSheetTaskByTaskID(taskID);
        // Read before the null check, so the clock is read even when no task is found.
        Date UTCDate = DateTimeHelper.getSystemUtcDateTime();

        if (task != null) {
            TaskSheet sheet =
                this.reader.getTaskSheetBySheetID(task.getTaskSheetID());

            // Sets the completion date to local time, while the modified stamp below uses UTC.
            task.setTaskStatus("F");
            task.setDateCompleted(DateTimeHelper.getSystemDateTime());

            // A task finished without ever being started gets its sheet's creation date as its
            // start date, so a completed task always has a start date.
            if (task.getDateStarted() == null)
                task.setDateStarted(sheet.getDateCreated());

            task.setSynced(false);
            task.setLocked(true);
            task.setLastModifiedDateUTC_Local(UTCDate);

            updateTaskSheetTask(task);
            rowsUpdated = 1;
        }

        return rowsUpdated;
    }


    /**
     * Reopens a task. If it has a start date it gets status "S", and otherwise "N"; the completion
     * date is cleared either way.
     */
    public int activateTask(long taskID) throws ParseException {
        int rowsUpdated = 0;

        // retrieve the task
        TaskSheetTask task = this.reader.getTaskSheetTaskByTaskID(taskID);
        Date UTCDate = DateTimeHelper.getSystemUtcDateTime();

        if (task != null) {

            if (task.getDateStarted() == null)
                task.setTaskStatus("N");
            else
                task.setTaskStatus("S");

            task.setDateCompleted(null);
            task.setSynced(false);
            task.setLocked(true);
            task.setLastModifiedDateUTC_Local(UTCDate);

            updateTaskSheetTask(task);
            rowsUpdated = 1;
        }

        return rowsUpdated;
    }


    /**
     * Sets status "X" and a local-time cancel date. The start and completion dates stay as they
     * were.
     */
    public int cancelTask(long taskID) throws ParseException {
        int rowsUpdated = 0;

        // retrieve the task
        TaskSheetTask task = this.reader.getTaskSheetTaskByTaskID(taskID);
        Date UTCDate = DateTimeHelper.getSystemUtcDateTime();

        if (task != null) {

            task.setTaskStatus("X");

            task.setDateCanceled(DateTimeHelper.getSystemDateTime());
            task.setSynced(false);
            task.setLocked(true);
            task.setLastModifiedDateUTC_Local(UTCDate);

            updateTaskSheetTask(task);
            rowsUpdated = 1;
        }

        return rowsUpdated;
    }

    /**
     * Sets status "S" each time, but fills the start date only on the first call, so calling again
     * keeps the earliest start time.
     */
    public int startTask(long taskID) throws ParseException {
        int rowsUpdated = 0;

        // retrieve the task
        TaskSheetTask task = this.reader.getTaskSheetTaskByTaskID(taskID);
        Date UTCDate = DateTimeHelper.getSystemUtcDateTime();

        if (task != null) {
            task.setTaskStatus("S");

            if (task.getDateStarted() == null)
                task.setDateStarted(DateTimeHelper.getSystemDateTime());

            task.setSynced(false);
            task.setLocked(true);
            task.setLastModifiedDateUTC_Local(UTCDate);

            updateTaskSheetTask(task);
            rowsUpdated = 1;
        }

        return rowsUpdated;
    }

    /**
     * Stores the target sheet in the new-sheet field and leaves the current sheet ID as it is.
     * Returns 1 if the task exists, whether or not sheetID names a real sheet.
     */
    public int moveTask(long taskID, long sheetID) throws ParseException {
        int rowsUpdated = 0;

        // retrieve the task
        TaskSheetTask task = this.reader.getTaskSheetTaskByTaskID(taskID);
        Date UTCDate = DateTimeHelper.getSystemUtcDateTime();

        if (task != null) {
            task.setNewTaskSheetID(sheetID);
            task.setSynced(false);
            task.setLocked(true);
            task.setLastModifiedDateUTC_Local(UTCDate);

            updateTaskSheetTask(task);
            rowsUpdated = 1;
        }

        return rowsUpdated;
    }

    /**
     * Builds a single-row URI from the table URI plus the _ID, for example CONTENT_URI/42, and
     * writes every column from getContentValues with no selection. The result is the resolver's
     * row count, which the status methods above ignore.
     */
    private int updateTaskSheetTask(TaskSheetTask task) {
        ContentValues cv = task.getContentValues();
        Uri uri =
            Uri.withAppendedPath(TaskSheetTasks.CONTENT_URI, task.get_ID().toString());

        return resolver.update(uri, cv,  null, null);
    }
    
    /**
     * Appends an update for one task. A null list or task adds nothing.
     */
    public void appendTaskSheetTaskUpdateOperation(
        ArrayList<ContentProviderOperation> ops, TaskSheetTask taskSheetTask) {

        if (ops != null && taskSheetTask != null) {
            // Worked example: the first operation in an empty list and the 251st (list size 250)
            // are yield-allowed, while the 2nd and the 501st (list size 500) are not.
            boolean withYieldAllowed =
                ops.size() == MAX_NUMBER_OF_BULK_ITEMS || ops.size() == 0;

            Log.v(TAG, "appendTaskSheetTaskUpdateOperation: appending with withYieldAllowed=" + withYieldAllowed);
            ops.add(getUpdateItemOperation(TaskSheetTasks.CONTENT_URI,
                taskSheetTask, withYieldAllowed));

            Log.v(TAG,
                "appendTaskSheetTaskUpdateOperation: appended, total items in operations=" + ops.size());
        }
    }

    /**
     * Same pattern as the task update, against the task sheets table.
     */
    public void appendTaskSheetUpdateOperation(
        ArrayList<ContentProviderOperation> ops, TaskSheet taskSheet) {

        if (ops != null && taskSheet != null) {
            boolean withYieldAllowed =
                ops.size() == MAX_NUMBER_OF_BULK_ITEMS || ops.size() == 0;

            Log.v(TAG, "appendTaskSheetUpdateOperation: appending with withYieldAllowed=" + withYieldAllowed);
            ops.add(getUpdateItemOperation(TaskSheets.CONTENT_URI,
                taskSheet, withYieldAllowed));

            Log.v(TAG,
                "appendTaskSheetUpdateOperation: appended, total items in operations=" + ops.size());
        }
    }

    /**
     * Same pattern again, for the task sheet types table.
     */
    public void appendTaskSheetTypeUpdateOperation(
        ArrayList<ContentProviderOperation> ops, TaskSheetType taskSheetType) {

        if (ops != null && taskSheetType != null) {
            boolean withYieldAllowed =
                ops.size() == MAX_NUMBER_OF_BULK_ITEMS || ops.size() == 0;

            Log.v(TAG, "appendTaskSheetTypeUpdateOperation: appending with withYieldAllowed=" + withYieldAllowed);
            ops.add(getUpdateItemOperation(TaskSheetTypes.CONTENT_URI,
                taskSheetType, withYieldAllowed));

            Log.v(TAG,
                "appendTaskSheetTypeUpdateOperation: appended, total items in operations=" + ops.size());
        }
    }

    /**
     * Each item passes through the single append below, so the yield rule is applied to the list
     * size before each item. A null list adds nothing.
     */
    public void appendTaskSheetTypeAddOperations(
        ArrayList<ContentProviderOperation> ops, ArrayList<TaskSheetType> taskSheetTypes) {

        if(ops != null && taskSheetTypes != null) {
            for(TaskSheetType taskSheetType : taskSheetTypes) {
                appendTaskSheetTypeAddOperation(ops, taskSheetType);
            }
        }
    }

    /**
     * Appends one insert per sheet in list order. A null list of sheets or ops adds nothing.
     */
    public void appendTaskSheetAddOperations(
        ArrayList<ContentProviderOperation> ops, ArrayList<TaskSheet> taskSheets) {

        if(ops != null && taskSheets != null) {
            for(TaskSheet taskSheet : taskSheets) {
                appendTaskSheetAddOperation(ops, taskSheet);
            }
        }
    }

    /**
     * Appends one insert per task in list order, so inserts run in the order the caller supplied.
     */
    public void appendTaskSheetTaskAddOperations(
        ArrayList<ContentProviderOperation> ops, ArrayList<TaskSheetTask> taskSheetTasks) {

        if(ops != null && taskSheetTasks != null) {
            for(TaskSheetTask taskSheetTask : taskSheetTasks) {
                appendTaskSheetTaskAddOperation(ops, taskSheetTask);
            }
        }
    }

    /**
     * Appends an insert for one type row built by the base class's getAddItemOperation.
     */
    public void appendTaskSheetTypeAddOperation(
        ArrayList<ContentProviderOperation> ops, TaskSheetType taskSheetType) {

        if (ops != null && taskSheetType != null) {
            boolean withYieldAllowed =
                ops.size() == MAX_NUMBER_OF_BULK_ITEMS || ops.size() == 0;

            Log.v(TAG, "appendTaskSheetTypeAddOperation: appending with withYieldAllowed=" + withYieldAllowed);
            ops.add(getAddItemOperation(TaskSheetTypes.CONTENT_URI,
                taskSheetType, withYieldAllowed));

            Log.v(TAG,
                "appendTaskSheetTypeAddOperation: appended, total items in operations=" + ops.size());
        }
    }

    /**
     * Appends an insert for one task sheet row.
     */
    public void appendTaskSheetAddOperation(
        ArrayList<ContentProviderOperation> ops, TaskSheet taskSheet) {

        if (ops != null && taskSheet != null) {
            boolean withYieldAllowed =
                ops.size() == MAX_NUMBER_OF_BULK_ITEMS || ops.size() == 0;

            Log.v(TAG, "appendTaskSheetAddOperation: appending with withYieldAllowed=" + withYieldAllowed);
            ops.add(getAddItemOperation(TaskSheets.CONTENT_URI,
                taskSheet, withYieldAllowed));

            Log.v(TAG,
                "appendTaskSheetAddOperation: appended, total items in operations=" + ops.size());
        }
    }

    /**
     * Appends an insert for one task row.
     */
    public void appendTaskSheetTaskAddOperation(
        ArrayList<ContentProviderOperation> ops, TaskSheetTask taskSheetTask) {

        if (ops != null && taskSheetTask != null) {
            boolean withYieldAllowed =
                ops.size() == MAX_NUMBER_OF_BULK_ITEMS || ops.size() == 0;

            Log.v(TAG, "appendTaskSheetTaskAddOperation: appending with withYieldAllowed=" + withYieldAllowed);
            ops.add(getAddItemOperation(TaskSheetTasks.CONTENT_URI,
                taskSheetTask, withYieldAllowed));

            Log.v(TAG,
                "appendTaskSheetTaskAddOperation: appended, total items in operations=" + ops.size());
        }
    }

    /**
     * Resolves a server task ID to the local _ID before deleting. If the reader finds no task,
     * nothing is appended and the call is silent apart from the log line.
     */
    public void appendTaskSheetTaskDeleteOperationByTaskID(
        ArrayList<ContentProviderOperation> ops, Long taskID) {

        if (ops != null && taskID != null) {
            Log.v(TAG, "appendTaskSheetTaskDeleteOperationByTaskID: getting task for task ID=" + taskID);
            // The lookup happens now, while the list is being built. A task inserted earlier in
            // the same list, not yet committed, cannot be found here.
            TaskSheetTask sheetTask = this.reader.getTaskSheetTaskByTaskID(taskID);

            if (sheetTask != null) {
                Log.v(TAG, "appendTaskSheetTaskDeleteOperationByTaskID: _ID=" + sheetTask.get_ID());
                appendTaskSheetTaskDeleteOperation(ops, sheetTask.get_ID());
            }
        }
    }

    /**
     * Same lookup-then-delete pattern for a sheet, keyed by its sheet ID.
     */
    public void appendTaskSheetDeleteOperationByTaskSheetID(
        ArrayList<ContentProviderOperation> ops, Long sheetID) {

        if (ops != null && sheetID != null) {
            Log.v(TAG, "appendTaskSheetDeleteOperationByTaskSheetID: getting sheet for sheet ID=" + sheetID);
            TaskSheet taskSheet = this.reader.getTaskSheetBySheetID(sheetID);

            if (taskSheet != null) {
                Log.v(TAG, "appendTaskSheetDeleteOperationByTaskSheetID: _ID=" + taskSheet.get_ID());
                appendTaskSheetDeleteOperation(ops, taskSheet.get_ID());
            }
        }
    }

    /**
     * Same lookup-then-delete pattern for a type, keyed by its type ID.
     */
    public void appendTaskSheetTypeDeleteOperationByTaskSheetTypeID(
        ArrayList<ContentProviderOperation> ops, Long typeID) {

        if (ops != null && typeID != null) {
            Log.v(TAG, "appendTaskSheetTypeDeleteOperationByTaskSheetTypeID: getting taskSheetType for type ID=" + typeID);
            TaskSheetType taskSheetType = this.reader.getTaskSheetTypeByTypeID(typeID);

            if (taskSheetType != null) {
                Log.v(TAG, "appendTaskSheetTypeDeleteOperationByTaskSheetTypeID: _ID=" + taskSheetType.get_ID());
                appendTaskSheetTypeDeleteOperation(ops, taskSheetType.get_ID());
            }
        }
    }

    /**
     * Deletes by local _ID, with no lookup; a null list adds nothing.
     */
    public void appendTaskSheetTaskDeleteOperation(ArrayList<ContentProviderOperation> ops, long _ID) {
        if (ops != null) {
            boolean withYieldAllowed =
                ops.size() == MAX_NUMBER_OF_BULK_ITEMS || ops.size() == 0;

            Log.v(TAG, "appendTaskSheetTaskDeleteOperation: appending with withYieldAllowed=" + withYieldAllowed);
            ops.add(getDeleteItemOperation(TaskSheetTasks.CONTENT_URI, _ID, withYieldAllowed));
            Log.v(TAG,
                "appendTaskSheetTaskDeleteOperation: appended, total items in operations=" + ops.size());
        }
    }

    /**
     * Uses each task's local _ID directly, so the tasks need not be read again. Appends one delete
     * per list element.
     */
    public void appendTaskSheetTaskDeleteOperations(
        ArrayList<ContentProviderOperation> ops, ArrayList<TaskSheetTask> tasksToDelete) {

        if (ops != null && tasksToDelete != null) {
            for (TaskSheetTask taskToDelete : tasksToDelete) {
                appendTaskSheetTaskDeleteOperation(ops, taskToDelete.get_ID());
            }
        }
    }

    /**
     * Deletes one task sheet row by local _ID.
     */
    public void appendTaskSheetDeleteOperation(ArrayList<ContentProviderOperation> ops, long _ID) {
        if (ops != null) {
            boolean withYieldAllowed =
                ops.size() == MAX_NUMBER_OF_BULK_ITEMS || ops.size() == 0;

            Log.v(TAG, "appendTaskSheetDeleteOperation: appending with withYieldAllowed=" + withYieldAllowed);
            ops.add(getDeleteItemOperation(TaskSheets.CONTENT_URI, _ID, withYieldAllowed));

            Log.v(TAG,
                "appendTaskSheetDeleteOperation: appended, total items in operations=" + ops.size());
        }
    }

    /**
     * Deletes one type row by local _ID. Its log lines use a shorter method name than the method
     * itself.
     */
    public void appendTaskSheetTypeDeleteOperation(ArrayList<ContentProviderOperation> ops, long _ID) {
        if (ops != null) {
            boolean withYieldAllowed =
                ops.size() == MAX_NUMBER_OF_BULK_ITEMS || ops.size() == 0;

            Log.v(TAG, "appendTaskTypeDeleteOperation: appending with withYieldAllowed=" + withYieldAllowed);
            ops.add(getDeleteItemOperation(TaskSheetTypes.CONTENT_URI, _ID, withYieldAllowed));
            Log.v(TAG,
                "appendTaskTypeDeleteOperation: appended, total items in operations=" + ops.size());
        }
    }

    /**
     * Appends a single operation covering the whole types table, built by
     * getDeleteAllItemsOperation. Operations the caller appended earlier in the list still run
     * before it.
     */
    public void appendTaskSheetTypeDeleteAllOperation(ArrayList<ContentProviderOperation> ops) {
        if (ops != null) {
            boolean withYieldAllowed =
                ops.size() == MAX_NUMBER_OF_BULK_ITEMS || ops.size() == 0;
            Log.v(TAG, "appendTaskSheetTypeDeleteAllOperation: appending with withYieldAllowed=" + withYieldAllowed);
            ops.add(getDeleteAllItemsOperation(TaskSheetTypes.CONTENT_URI, withYieldAllowed));
            Log.v(TAG,
                "appendTaskSheetTypeDeleteAllOperation: appended, total items in operations=" + ops.size());
        }
    }

    /**
     * Clears the task sheets table as one operation. Order against task deletes is up to the
     * caller, who sets it by the order of the append calls.
     */
    public void appendTaskSheetDeleteAllOperation(ArrayList<ContentProviderOperation> ops) {
        if (ops != null) {
            boolean withYieldAllowed =
                ops.size() == MAX_NUMBER_OF_BULK_ITEMS || ops.size() == 0;

            Log.v(TAG, "appendTaskSheetDeleteAllOperation: appending with withYieldAllowed=" + withYieldAllowed);
            ops.add(getDeleteAllItemsOperation(TaskSheets.CONTENT_URI, withYieldAllowed));

            Log.v(TAG,
                "appendTaskSheetDeleteAllOperation: appended, total items in operations=" + ops.size());
        }
    }

    /**
     * Clears the tasks table as one operation in the caller's list.
     */
    public void appendTaskSheetTaskDeleteAllOperation(ArrayList<ContentProviderOperation> ops) {
        if (ops != null) {
            boolean withYieldAllowed =
                ops.size() == MAX_NUMBER_OF_BULK_ITEMS || ops.size() == 0;

            Log.v(TAG, "appendTasksheetTaskDeleteAllOperation: appending with withYieldAllowed=" + withYieldAllowed);
            ops.add(getDeleteAllItemsOperation(TaskSheetTasks.CONTENT_URI, withYieldAllowed));
            Log.v(TAG,
                "appendTasksheetTaskDeleteAllOperation: appended, total items in operations=" + ops.size());
        }
    }

    /**
     * Hands the whole list to the base class with this provider's authority. Operations built
     * against the three content URIs here go to that provider.
     */
    @Override
    public int commitOperations(ArrayList<ContentProviderOperation> ops) {

        // The chunk size passed to the base class, equal to MAX_NUMBER_OF_BULK_ITEMS, so the yield
        // points line up with the 250-item chunk boundaries.
        final int NUMBER_OF_ACTIONS_PER_COMMIT = 250;
        // commit all operations
        return commitOperations(
            "com.dravivio.horizonqms.qmsmobile.data.providers.tasksheetprovider", ops, NUMBER_OF_ACTIONS_PER_COMMIT);
    }
}
