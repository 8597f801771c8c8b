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
 * Read-only dialog that shows a task's room, guest and status details, and starts the task on
 * save. The checks in IPreLoadValidator run against the data loaded in
 * initializeDialogFragmentData.
 */
public class TaskSheetStartDialogFragment extends DialogFragmentBase implements ISavable, IPreLoadValidator {

    private static final String TAG = "TaskSheetStartDialogFragment";

    private TaskSheetTask task;
    private ConfigDataReader configDataReader;

    TaskSheetDataAdapter taskSheetDataAdapter;
    Location location;

    /**
     * The parcel contents are ignored and a fresh instance is returned. The task ID comes back
     * through the fragment arguments, not through the parcel.
     */
    public static final Parcelable.Creator<TaskSheetStartDialogFragment> CREATOR = new Parcelable.Creator<TaskSheetStartDialogFragment>() {
        /**
         * Instantiate a new TaskSheetStartDialogFragment.
         *
         * @param source Parcel to read object's data from.
         * @return Returns a new TaskSheetStartDialogFragment object
         */
        @Override
        public TaskSheetStartDialogFragment createFromParcel(Parcel source) {
            return new TaskSheetStartDialogFragment();
        }

        /**
         * Create a new array of TaskSheetStartDialogFragment.
         *
         * @param size Size of the array.
         * @return Returns an array of TaskSheetStartDialogFragment
         */
        @Override
        public TaskSheetStartDialogFragment[] newArray(int size) {
            return new TaskSheetStartDialogFragment[size];
        }
    };

    /**
     * Factory method used to create an instance of this dialog.
     *
     * @param taskID - the ID of the task to start.
     * @return taskSheetStartDialogFragment - the dialog to open.
     */
    public static TaskSheetStartDialogFragment newInstance (long taskID) {
        TaskSheetStartDialogFragment taskSheetStartDialogFragment = new TaskSheetStartDialogFragment();

        // The ID is stored in the arguments bundle under "taskID", the same key getTaskID reads,
        // so it survives re-creation of the fragment.
        Bundle args = new Bundle();
        args.putLong("taskID", taskID);
        taskSheetStartDialogFragment.setArguments(args);
        return taskSheetStartDialogFragment;
    }

    /**
     * Returns 0 when there are no arguments or no "taskID" entry, so the lookups then run with ID
     * 0.
     */
    private long getTaskID() {
        if (getArguments() != null) {
            return getArguments().getLong("taskID", 0);
        } else
            return 0;
    }

    /**
     * Inflate the fragment views and add them to the base class container.
     *
     * @param context - the context of the hosting activity to use for data access.
     */
    @Override
    public void initializeDialogFragmentData(Context context) {
        setFragmentLayoutID(R.layout.task_sheet_start_dialog);
        taskSheetDataAdapter = new TaskSheetDataAdapter(context);
        configDataReader = new ConfigDataReader(context);

        // Order matters here. The location is found through the task's location ID, so the task
        // must be loaded first.
        task = taskSheetDataAdapter.reader.getTaskSheetTaskByTaskID(getTaskID());
        location = task != null ? configDataReader.getLocationByLocationID(task.getLocationID()) : null;
    }

    private TextView HSKText;
    private TextView guestServiceText;

    /**
     * Bind fragment dynamic data.
     */
    @Override
    protected void bindFragmentData() {
        // Both lookups use IDs from the task loaded in initializeDialogFragmentData.
        TaskSheetType taskType = taskSheetDataAdapter.reader.getTaskSheetTypeByTypeID(task.getTaskSheetTypeID());
        TaskSheet taskSheet = taskSheetDataAdapter.reader.getTaskSheetBySheetID(task.getTaskSheetID());

        TextView roomDetailsText = dialogView.findViewById(R.id.room_text);
        TextView taskDetailsText = dialogView.findViewById(R.id.task_text);

        RelativeLayout HSKLayout = dialogView.findViewById(R.id.HSK_status_layout);
        RelativeLayout guestServiceLayout = dialogView.findViewById(R.id.guest_service_status_layout);
        ImageView hskArrowImageView = dialogView.findViewById(R.id.hsk_arrow);
        ImageView guestServiceArrowImageView = dialogView.findViewById(R.id.guest_service_arrow);
        HSKText = dialogView.findViewById(R.id.HSK_text);
        guestServiceText = dialogView.findViewById(R.id.guest_service_text);

        // The guest name is appended only when present, giving either the room name alone or the
        // room name followed by ", " and the guest name.
        if(location != null && (location.getGuestName() == null || location.getGuestName().isEmpty()))
            roomDetailsText.setText(location.getLocationName());
        else if(location != null)
            roomDetailsText.setText(location.getLocationName() + ", " + location.getGuestName());

        // Built as the type name, the R.string.coma text, a space, the R.string.sheet text, "#"
        // and the PMS sheet ID.
        taskDetailsText.setText(taskType.getTaskSheetTypeName() +
                getString(R.string.coma) + " " +
                getString(R.string.sheet) + "#" + taskSheet.getPMSTaskSheetID());

        // disable the layouts

        HSKLayout.setEnabled(false);
        // The status rows are for information only, so they are disabled and their arrows are
        // hidden.
        guestServiceLayout.setEnabled(false);
        hskArrowImageView.setVisibility(View.GONE);
        guestServiceArrowImageView.setVisibility(View.GONE);

        // These must run after HSKText and guestServiceText are assigned above, because the
        // helpers write into those fields.
        if (location != null) {
            setHSKStatusTextFromResources();
            setGuestServiceStatusTextFromResources();
        }
    }

    /**
     * Get the title to be displayed in the dialog fragment toolbar.
     *
     * @return getResources().getString(R.string.start_task) - title resource in String format.
     */
    @Override
    protected String getDialogTitle() {
        return getResources().getString(R.string.start_task);
    }

    /**
     * Check if the login action is required to facilitate the action.
     *
     * @return true - always true, login is always required.
     */
    @Override
    public boolean isUserLoginRequired() {
        return true;
    }

    /**
     * Check if the logged user is authorized to perform the action.
     *
     * @param context - the context of the hosting activity used for authorization.
     * @return boolean - always true as no role specified.
     */
    @Override
    public boolean isUserAuthorized(Context context) {
        return true;
    }

    /**
     * Check if all the required data exists before to allow the action.
     *
     * @param context - the context of the hosting activity to use for data access.
     * @return boolean - true if the task exists, false otherwise.
     */
    @Override
    public boolean isPreLoadDataValid(Context context) {
        // This depends on initializeDialogFragmentData having already queried the task. It is null
        // when no task matched the ID.
        return (task != null);
    }

    /**
     * Check if all the user entered data is valid before allowing save.
     *
     * @return boolean - true if all the entered data is valid, false otherwise.
     */
    @Override
    public boolean isUserEntriesValid() {
        return true; //start task dialog doesn't require any user input
    }

    /**
     * Creates the fragment instance.
     *
     * @param savedInstanceState - a reference to the saved instance state object.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        setToolbarMenuId(R.menu.menu_job_actions);
    }

    /**
     * Maps the stored housekeeping status to a localized label. Null or empty shows the dirty
     * label. Matching is exact and case-sensitive, and an unrecognised value leaves the layout's
     * existing text.
     */
    private void setHSKStatusTextFromResources() {
        if(location.getHSKStatus() == null || location.getHSKStatus().isEmpty()) {
            HSKText.setText(getString(R.string.dirty_room_status));
        }
        else {
             switch (location.getHSKStatus()) {
                    case "Dirty":
                        HSKText.setText(getString(R.string.dirty_room_status));
                        break;
                    case "Clean":
                        HSKText.setText(getString((R.string.clean_room_status)));
                        break;
                    case "Inspected":
                        HSKText.setText(getString((R.string.inspected_room_status)));
                        break;
                    case "Pickup":
                        HSKText.setText(getString((R.string.pickup_room_status)));
                        break;
                    case "Out of Order":
                        HSKText.setText(getString((R.string.out_of_order_room_status)));
                        break;
                    case "Out of Service":
                        HSKText.setText(getString((R.string.out_of_service_room_status)));
                        break;
                    default:
                        break;
                }
        }
    }

    /**
     * Null, empty and "None" all show R.string.none. An unrecognised value leaves the existing
     * text unchanged.
     */
    private void setGuestServiceStatusTextFromResources() {
        if(location.getGuestServiceStatus() == null || location.getGuestServiceStatus().isEmpty()) {
            guestServiceText.setText(getString(R.string.none));
        }
        else {
            switch (location.getGuestServiceStatus()) {
                case "DoNotDisturb":
                    guestServiceText.setText(getString(R.string.dnd_room_status));
                    break;
                case "MakeUpRoom":
                    guestServiceText.setText(getString(R.string.makeup_room_status));
                    break;
                case "None":
                    guestServiceText.setText(getString(R.string.none));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Perform the save action - update the server and on success change the task status.
     */
    @Override
    public void onSave() {
        // Stays 0 if startTask throws, so no success toast is shown.
        int rowsAffected = 0;
        try {
            rowsAffected = taskSheetDataAdapter.startTask(getTaskID());
            // The sync request is sent only after startTask returns without throwing.
            SyncManager.sendSyncRequest(SyncManager.SYNC_STAGE_TASK_SHEETS);
        } catch (ParseException e) {
        }

        // The toast is shown only when at least one row was updated.
        if(rowsAffected > 0)
            Toast.makeText(getActivity(), getResources().getString(R.string.start_task_successfully), Toast.LENGTH_SHORT).show();
    }

    /**
     * Do nothing when the dialog is cancelled.
     */
    @Override
    public void onCancel() {

    }
}
