/*
 * Moves one task sheet task to a different task sheet. newInstance stores the task and sheet ids
 * as fragment arguments. initializeDialogFragmentData loads the task and its location, and
 * isPreLoadDataValid reports whether the task was found. bindFragmentData fills the header text
 * and builds the list of other sheets to choose from. The picker's dismiss listener records the
 * choice in keyValuePair, which isUserEntriesValid requires and onSave uses as the destination
 * sheet.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.behaviors.IPreLoadValidator;
import com.dravivio.horizonqms.qmsmobile.behaviors.ISavable;
import com.dravivio.horizonqms.qmsmobile.components.RadioButtonSelectionDialog;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.ConfigDataReader;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.TaskSheetDataAdapter;
import com.dravivio.horizonqms.qmsmobile.models.KeyValuePair;
import com.dravivio.horizonqms.qmsmobile.models.Location;
import com.dravivio.horizonqms.qmsmobile.models.TaskSheet;
import com.dravivio.horizonqms.qmsmobile.models.TaskSheetTask;
import com.dravivio.horizonqms.qmsmobile.models.TaskSheetType;
import com.dravivio.horizonqms.qmsmobile.sync.SyncManager;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Task Sheet Move Dialog Fragment That shows move task to sheet
 */
public class TaskSheetMoveDialogFragment extends DialogFragmentBase implements IPreLoadValidator, ISavable {
    private static final String TAG = "TaskSheetMoveDialogFragment";
    /**
     * Holds the chosen destination sheet and is null until the user picks one. Its key is the
     * sheet id as text, which onSave parses to a long.
     */
    KeyValuePair keyValuePair;
    /**
     * The two lists are parallel: the label at index i and the id at index i in taskSheetIDsList
     * describe the same sheet, and both are handed to the picker together.
     */
    ArrayList<String> taskSheetPMSIDsList = new ArrayList<>();
    ArrayList<Long> taskSheetIDsList = new ArrayList<>();
    TaskSheetDataAdapter taskSheetDataAdapter;
    private ConfigDataReader configDataReader;
    Location location;
    private RadioButtonSelectionDialog dialog;
    private TextView taskSheetText;

    private TaskSheetTask task;

    /**
     * The ids go into the arguments Bundle so the getters below can read them back after Android
     * re-creates the fragment.
     */
    public static TaskSheetMoveDialogFragment newInstance(long taskID, long taskSheetID) {
        TaskSheetMoveDialogFragment taskSheetMoveDialogFragment = new TaskSheetMoveDialogFragment();

        Bundle args = new Bundle();
        args.putLong("taskID", taskID);
        args.putLong("taskSheetID", taskSheetID);
        taskSheetMoveDialogFragment.setArguments(args);

        return taskSheetMoveDialogFragment;
    }

    private long getTaskID(){
        // Returns 0 both when no arguments were set and when the key is absent.
        return getArguments() != null ? getArguments().getLong("taskID", 0) : 0;
    }

    private long getTaskSheetID(){
        return getArguments() != null ? getArguments().getLong("taskSheetID", 0) : 0;
    }



    @Override
    public void initializeDialogFragmentData(Context context) {
        setFragmentLayoutID(R.layout.task_sheet_move_dialog);
        taskSheetDataAdapter = new TaskSheetDataAdapter(context);
        configDataReader = new ConfigDataReader(context);
        // The task is null if no task matches the id. The location then stays null as well, and
        // isPreLoadDataValid reports false.
        task = taskSheetDataAdapter.reader.getTaskSheetTaskByTaskID(getTaskID());
        location = task != null ? configDataReader.getLocationByLocationID(task.getLocationID()) : null;
    }

    @Override
    protected void bindFragmentData() {
        // The task type and current sheet are looked up from the task's own ids to build the task
        // description line.
        TaskSheetType taskType = taskSheetDataAdapter.reader.getTaskSheetTypeByTypeID(task.getTaskSheetTypeID());
        TaskSheet taskSheet = taskSheetDataAdapter.reader.getTaskSheetBySheetID(task.getTaskSheetID());

        final TextView roomDetailsText = (TextView) dialogView.findViewById(R.id.room_text);
        TextView taskDetailsText = (TextView) dialogView.findViewById(R.id.task_text);
        RelativeLayout taskSheetListLayout = (RelativeLayout)dialogView.findViewById(R.id.task_sheet_list_layout);
        taskSheetText = (TextView) dialogView.findViewById(R.id.task_sheet_text);
        // The room line has three cases: empty when there is no location, the location name alone
        // when the guest name is null or empty, and otherwise "name, guest".
        if (location == null) {
            roomDetailsText.setText("");
        } else if (location.getGuestName() == null || location.getGuestName().isEmpty()) {
            roomDetailsText.setText(location.getLocationName());
        } else {
            roomDetailsText.setText(location.getLocationName() + ", " + location.getGuestName());
        }
        // Builds the type name, the comma string, the sheet label, then "#" and the PMS sheet id
        // of the task's current sheet.
        taskDetailsText.setText(taskType.getTaskSheetTypeName() + getString(R.string.coma) + " " + getString(R.string.sheet) + "#" + taskSheet.getPMSTaskSheetID());
        taskSheetText.setText(R.string.select_sheet);

        // The picker lists are filled here, before the click listener below can open the picker.
        fillTaskSheetsLists();

        taskSheetListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new picker from the two lists and passes the current label
                // text along with them.
                dialog = new RadioButtonSelectionDialog(getContext(), R.string.sheets, taskSheetIDsList, taskSheetPMSIDsList, taskSheetText.getText(), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Reads the field, which already holds this picker because the assignment
                        // happens before show. keyValuePair is replaced only when the selection is
                        // a KeyValuePair, so closing the picker without choosing keeps the earlier
                        // choice.
                        RadioButtonSelectionDialog radioDialog = dialog;
                        if (radioDialog.getSelectedItem() instanceof KeyValuePair){
                            keyValuePair = (KeyValuePair)radioDialog.getSelectedItem();
                        }

                        if (keyValuePair != null) {
                            taskSheetText.setText(String.valueOf(keyValuePair.getValue()));
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    protected String getDialogTitle() {
        return getResources().getString(R.string.move_task);
    }

    @Override
    public boolean isUserLoginRequired() {
        return true;
    }

    @Override
    public boolean isUserAuthorized(Context context) {
        return true;
    }

    @Override
    public boolean isPreLoadDataValid(Context context) {
        return task != null;
    }

    @Override
    public boolean isUserEntriesValid() {
        // With no sheet chosen, a failure toast is shown and false is returned.
        if ( keyValuePair == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.move_task_failed), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Add the Menu for this dialog fragment
        setHasOptionsMenu(true);
        setToolbarMenuId(R.menu.menu_job_actions);
    }

    private void fillTaskSheetsLists() {
        // Without a location there is no property code, so both lists stay empty and the picker
        // has no options.
        if (location == null) {
            return;
        }
        // Only the property code filters the query; the other two filters are passed as null.
        ArrayList<TaskSheet> taskSheets = taskSheetDataAdapter.reader.getAllTaskSheets(location.getPropertyCode(), null, null);

        for (TaskSheet taskSheet : taskSheets) {
            // Leaves out the sheet the task is already on, so it cannot be moved onto itself.
            if (taskSheet.getTaskSheetID() != task.getTaskSheetID()) {
                taskSheetPMSIDsList.add(getString(R.string.sheet) + " " + taskSheet.getPMSTaskSheetID());
                taskSheetIDsList.add(taskSheet.getTaskSheetID());
            }
        }
    }

    @Override
    public void onSave() {
        try{
            // moveTask returns the number of affected rows. The sync request is sent whatever that
            // count is, but the success toast appears only when at least one row changed.
            int affectedRows = taskSheetDataAdapter.moveTask(getTaskID(), Long.valueOf(keyValuePair.getKey()));

            SyncManager.sendSyncRequest(SyncManager.SYNC_STAGE_TASK_SHEETS);

            if (affectedRows > 0){
                Toast.makeText(getActivity(), getResources().getString(R.string.move_task_successfully), Toast.LENGTH_SHORT).show();
            }
        }catch (ParseException e){

        }
    }

    @Override
    public void onCancel() {
        // Do nothing
    }

    public static final Parcelable.Creator<TaskSheetMoveDialogFragment> CREATOR = new Parcelable.Creator<TaskSheetMoveDialogFragment>() {
        @Override
        public TaskSheetMoveDialogFragment createFromParcel(Parcel in) {
            return new TaskSheetMoveDialogFragment();
        }

        @Override
        public TaskSheetMoveDialogFragment[] newArray(int size) {
            return new TaskSheetMoveDialogFragment[size];
        }
    };
}
