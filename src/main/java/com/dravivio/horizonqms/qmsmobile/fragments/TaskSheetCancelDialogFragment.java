/*
 * Shows a read-only confirmation dialog for cancelling one task-sheet task, identified by the
 * "taskID" fragment argument. initializeDialogFragmentData builds the task-sheet adapter and
 * config reader, then loads the task and its room location into fields. isPreLoadDataValid,
 * bindFragmentData and onSave all read those fields. bindFragmentData renders room, task and
 * status text through two helpers that map status strings to resources, and onSave cancels the
 * task locally, requests a task-sheet sync and confirms with a toast only when records changed.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.behaviors.IPreLoadValidator;
import com.dravivio.horizonqms.qmsmobile.behaviors.ISavable;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.ConfigDataReader;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.TaskSheetDataAdapter;
import com.dravivio.horizonqms.qmsmobile.models.Location;
import com.dravivio.horizonqms.qmsmobile.models.TaskSheet;
import com.dravivio.horizonqms.qmsmobile.models.TaskSheetTask;
import com.dravivio.horizonqms.qmsmobile.models.TaskSheetType;
import com.dravivio.horizonqms.qmsmobile.sync.SyncManager;

import java.text.ParseException;

/**
 * Dialog fragment class that shows details of {@link TaskSheetTask} to be canceled locally in the application
 * The Cancel dialog shows the read-only Guest Service status and HSK status of the {@link Location} (Room)
 */
public class TaskSheetCancelDialogFragment extends DialogFragmentBase
        implements ISavable, IPreLoadValidator {
    private static final String TAG = TaskSheetCancelDialogFragment.class.getSimpleName();

    /**
     * Data Adapter needed for read & write operations associated with a {@link TaskSheet} records
     */
    TaskSheetDataAdapter taskSheetDataAdapter;

    /**
     * Data Reader that provides tools for read operations on configuration records
     */
    private ConfigDataReader configDataReader;

    /**
     * {@link Location} (Room) of the task
     */
    Location location;

    /**
     * {@link TaskSheetTask} to be canceled
     */
    private TaskSheetTask task;

    /**
     * Text views for HSK & Guest Service status
     */
    private TextView HSKText, guestServiceText;

    /**
     * Login is always required, and any logged-in user is authorized regardless of the context
     * passed.
     */
    @Override
    public boolean isUserLoginRequired() {
        return true;
    }

    @Override
    public boolean isUserAuthorized(Context context) {
        return true;
    }

    /**
     * Creates new TaskSheetCancelDialogFragment instance
     *
     * @param taskID ID of the {@link TaskSheetTask} to be canceled
     * @return {@link TaskSheetCancelDialogFragment} instance
     */
    public static TaskSheetCancelDialogFragment newInstance(long taskID) {
        TaskSheetCancelDialogFragment taskSheetCancelDialogFragment = new TaskSheetCancelDialogFragment();

        Bundle args = new Bundle();
        // Uses the "taskID" key that getTaskID reads back, so the ID lives in the arguments Bundle
        // and not in a field.
        args.putLong("taskID", taskID);
        taskSheetCancelDialogFragment.setArguments(args);

        return taskSheetCancelDialogFragment;
    }

    /**
     * Falls back to 0 when there are no arguments or no "taskID" entry, so lookups then run
     * against ID 0.
     */
    private long getTaskID() {
        return this.getArguments() != null ? getArguments().getLong("taskID", 0) : 0;
    }

    /**
     * Creator to support Parcelables
     **/
    public static final Parcelable.Creator<TaskSheetCancelDialogFragment> CREATOR = new Parcelable.Creator<TaskSheetCancelDialogFragment>() {
        // Ignores the parcel contents and returns an instance without arguments, whose getTaskID
        // therefore returns 0.
        @Override
        public TaskSheetCancelDialogFragment createFromParcel(Parcel in) {
            //DO NOT SERIALIZE ANY OBJECTS

            //Create new class instance to deserialize parcel object
            return new TaskSheetCancelDialogFragment();
        }

        @Override
        public TaskSheetCancelDialogFragment[] newArray(int size) {
            return new TaskSheetCancelDialogFragment[size];
        }
    };

    @Override
    public void initializeDialogFragmentData(Context context) {
        // The layout must provide the room_text, task_text and status views that bindFragmentData
        // finds by ID.
        setFragmentLayoutID(R.layout.task_sheet_cancel_dialog);

        taskSheetDataAdapter = new TaskSheetDataAdapter(context);
        // Kept as a field although only the location lookup below uses it.
        configDataReader = new ConfigDataReader(context);

        // A missing task leaves task null, skips the location lookup and makes isPreLoadDataValid
        // return false.
        task = taskSheetDataAdapter.reader.getTaskSheetTaskByTaskID(getTaskID());
        // A task whose location ID has no match leaves location null, and bindFragmentData then
        // sets no room text and no status text.
        location = task != null ? configDataReader.getLocationByLocationID(task.getLocationID()) : null;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void bindFragmentData() {
        // task, taskType and taskSheet are used without null checks, so this relies on a loaded
        // task whose type and sheet IDs both resolve.
        TaskSheetType taskType = taskSheetDataAdapter.reader.getTaskSheetTypeByTypeID(task.getTaskSheetTypeID());
        TaskSheet taskSheet = taskSheetDataAdapter.reader.getTaskSheetBySheetID(task.getTaskSheetID());

        TextView roomDetailsText = (TextView) dialogView.findViewById(R.id.room_text);
        TextView taskDetailsText = (TextView) dialogView.findViewById(R.id.task_text);
        RelativeLayout HSKLayout = (RelativeLayout) dialogView.findViewById(R.id.HSK_status_layout);
        RelativeLayout guestServiceLayout = (RelativeLayout) dialogView.findViewById(R.id.guest_service_status_layout);
        ImageView HSKArrowImageView = (ImageView) dialogView.findViewById(R.id.hsk_arrow);
        ImageView guestServiceArrowImageView = (ImageView) dialogView.findViewById(R.id.guest_service_arrow);
        // These two views are stored in fields for the status helpers, so they have to be assigned
        // before the helper calls below.
        HSKText = (TextView) dialogView.findViewById(R.id.HSK_text);
        guestServiceText = (TextView) dialogView.findViewById(R.id.guest_service_text);

        // With location "205" and guest "Y" the room line reads "205, Y". A null or empty guest
        // gives just "205", and a missing location leaves the view untouched.
        if(location != null && (location.getGuestName() == null || location.getGuestName().isEmpty()))
            roomDetailsText.setText(location.getLocationName());
        else if(location != null)
            roomDetailsText.setText(location.getLocationName() + ", " + location.getGuestName());

        // The task line is the type name, the coma resource, a space, the sheet resource, "#" and
        // the PMS sheet ID. For example, resources "," and "Sheet" with type "Deep clean" and PMS
        // ID 7 give "Deep clean, Sheet#7".
        taskDetailsText.setText(taskType.getTaskSheetTypeName() + getString(R.string.coma) + " "
                + getString(R.string.sheet) + "#" + taskSheet.getPMSTaskSheetID());
        // Both status rows are disabled and their arrows hidden, so the statuses here can be
        // viewed but not changed.
        HSKLayout.setEnabled(false);
        guestServiceLayout.setEnabled(false);

        HSKArrowImageView.setVisibility(View.GONE);
        guestServiceArrowImageView.setVisibility(View.GONE);

        // The helpers read location directly, so they are only called once a location has been
        // found.
        if (location != null) {
            setHSKStatusTextFromResources();
            setGuestServiceStatusTextFromResources();
        }
    }

    @Override
    protected String getDialogTitle() {
        return this.getResources().getString(R.string.cancel_task);
    }

    @Override
    public boolean isPreLoadDataValid(Context context) {
        // False when no task was loaded, which includes the ID 0 used when arguments are absent.
        return task != null;
    }

    @Override
    public boolean isUserEntriesValid() {
        // Nothing in this dialog is editable, so there are no entries to validate.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setToolbarMenuId(R.menu.menu_job_actions);
    }

    /**
     * The switch compares exact, case-sensitive strings. Null or empty falls back to the dirty
     * text, while an unlisted value such as "Vacant" leaves HSKText as it was.
     */
    private void setHSKStatusTextFromResources() {
        if (location.getHSKStatus() != null && !location.getHSKStatus().isEmpty()) {
            //Assign room HSK status text value
            switch (location.getHSKStatus()) {
                case "Dirty":
                    HSKText.setText(getString(R.string.dirty_room_status));
                    break;
                case "Clean":
                    HSKText.setText(getString(R.string.clean_room_status));
                    break;
                case "Inspected":
                    HSKText.setText(getString(R.string.inspected_room_status));
                    break;
                case "Pickup":
                    HSKText.setText(getString(R.string.pickup_room_status));
                    break;
                case "Out of Order":
                    HSKText.setText(getString(R.string.out_of_order_room_status));
                    break;

                case "Out of Service":
                    HSKText.setText(getString(R.string.out_of_service_room_status));
                    break;
            }

        } else
            HSKText.setText(getString(R.string.dirty_room_status));
    }

    /**
     * Null, empty and "None" all show the none text. Other unlisted values, such as "DND", set
     * nothing.
     */
    private void setGuestServiceStatusTextFromResources() {
        if (location.getGuestServiceStatus() != null && !location.getGuestServiceStatus().isEmpty()) {
            //Assign room guest service status text value
            switch (location.getGuestServiceStatus()) {
                case "MakeUpRoom":
                    guestServiceText.setText(getString(R.string.makeup_room_status));
                    break;
                case "DoNotDisturb":
                    guestServiceText.setText(getString(R.string.dnd_room_status));
                    break;

                case "None":
                    guestServiceText.setText(getString(R.string.none));
                    break;
            }
        } else
            guestServiceText.setText(getString(R.string.none));
    }

    /**
     * Cancels the task in the local repository, sends a sync request and
     * shows a confirmation when any record was changed
     *
     * @see TaskSheetDataAdapter#cancelTask(long)
     * @see SyncManager#sendSyncRequest(int)
     */
    @Override
    public void onSave() {
        try {
            // cancelTask reports how many records changed. If it throws ParseException, neither
            // the sync nor the toast happens.
            int results = taskSheetDataAdapter.cancelTask(getTaskID());
            //Send sync request using the Sync Service
            SyncManager.sendSyncRequest(SyncManager.SYNC_STAGE_TASK_SHEETS);
            // The sync is requested before this test, so it is sent even for zero changes.
            // Example: results 0 means sync only; results 2 means sync and toast.
            if(results <= 0)
                return;

        } catch (ParseException e) {
            return;
        }

        // Shown only after a positive change count with no exception.
        Toast.makeText(getActivity(), getResources().getString(R.string.cancel_task_successfully), Toast.LENGTH_SHORT).show();
    }

    /**
     * No cleanup is needed on close, because setup only reads and onSave is the only writer.
     */
    @Override
    public void onCancel() {
    }
}
