/*
 * Shows a dialog that cancels one job after the user picks a cancellation reason and optionally
 * adds notes. The arguments carry two IDs: the local _ID, used to load and cancel the job, and the
 * JobID, shown in the dialog and in the success toast. isUserEntriesValid copies the chosen reason
 * from the autocomplete field's tag into selectedReason, and onSave reads that value, so
 * validation has to run before saving. A successful cancel requests a jobs sync, and the
 * jobs-changed broadcast is sent whether or not any row changed.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.behaviors.IPreLoadValidator;
import com.dravivio.horizonqms.qmsmobile.behaviors.ISavable;
import com.dravivio.horizonqms.qmsmobile.components.AutoCompleteText.AutoCompleteText;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.ConfigDataReader;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataAdapter;
import com.dravivio.horizonqms.qmsmobile.managers.UserAuthorization;
import com.dravivio.horizonqms.qmsmobile.models.Job;
import com.dravivio.horizonqms.qmsmobile.models.JobStateChangeReason;
import com.dravivio.horizonqms.qmsmobile.sync.SyncManager;
import com.dravivio.horizonqms.qmsmobile.utils.BroadcastHelper;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

import java.text.ParseException;
import java.util.ArrayList;

public class JobCancelDialogFragment extends DialogFragmentBase implements ISavable, IPreLoadValidator {

    private static final String TAG = "JobCancelDialogFragment";
    private static final String BUNDLE_JOBID = "JobID";
    /**
     * Same key name that the attachments fragment uses for the job's local _ID.
     */
    private static final String BUNDLE_JOB_ID = "_ID";

    /**
     * Action broadcast after every save attempt that does not throw ParseException.
     */
    public static final String SYNC_INTENT_JOBS_CHANGED = "com.dravivio.horizonqms.qmsmobile.SYNC_INTENT_JOBS_CHANGED";

    /**
     * Reads nothing from the parcel, so the new instance has no arguments and both ID getters
     * return 0.
     */
    public static final Parcelable.Creator<JobCancelDialogFragment> CREATOR
            = new Parcelable.Creator<JobCancelDialogFragment>() {
        public JobCancelDialogFragment createFromParcel(Parcel in) {
            return new JobCancelDialogFragment();
        }
        public JobCancelDialogFragment[] newArray(int size) {
            return new JobCancelDialogFragment[size];
        }
    };

    private Job job;
    private JobDataAdapter jobDataAdapter;

    private ConfigDataReader configDataReader;

    private AutoCompleteText cancellationReasonsAutoCompleteText;

    private EditText notesTextView;

    /**
     * Null until isUserEntriesValid runs; after that it holds whatever the field's tag held, which
     * may still be null.
     */
    private JobStateChangeReason selectedReason;

    /**
     * The displayed JobID, not the local key; returns 0 without arguments.
     */
    private long getJobID() {
        long job_id = 0;
        if (getArguments() != null) {
            job_id = getArguments().getLong(BUNDLE_JOBID);
        }

        return job_id;
    }

    /**
     * Local _ID used for the database lookup and for the cancellation; returns 0 without
     * arguments.
     */
    private long get_id() {
        long _id = 0;
        if (getArguments() != null) {
            _id = getArguments().getLong(BUNDLE_JOB_ID);
        }

        return _id;
    }

    public static JobCancelDialogFragment newInstance(long job_id, long _id) {

        JobCancelDialogFragment fragment = new JobCancelDialogFragment();
        Bundle args = new Bundle();
        args.putLong(BUNDLE_JOBID, job_id);
        args.putLong(BUNDLE_JOB_ID, _id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initializeDialogFragmentData(Context context) {

        setFragmentLayoutID(R.layout.job_cancel_dialog);
        setDefaultEmptyFragmentTextId(R.string.request_details_not_found);

        jobDataAdapter = new JobDataAdapter(context);
        configDataReader = new ConfigDataReader(context);

        // Loaded only when not already set, so a repeated initialisation keeps the first job.
        if (job == null) {
            job = jobDataAdapter.reader.getJob(get_id());
        }
    }

    @Override
    protected String getDialogTitle() {
        return getResources().getString(R.string.cancel_request);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // include the options menu
        setHasOptionsMenu(true);
        setToolbarMenuId(R.menu.menu_job_actions);
    }

    @Override
    protected void bindFragmentData() {

        ArrayList<JobStateChangeReason> cancellationReasonArrayList =
                configDataReader.getAllCancellationReason();

        notesTextView = (EditText) dialogView.findViewById(R.id.notesTextView);

        cancellationReasonsAutoCompleteText = (AutoCompleteText)
                dialogView.findViewById(R.id.CancellationReasonTextView);
        cancellationReasonsAutoCompleteText.setAutoDropdownPopup(true);

        // selectedReason is passed as the initial selection, and it stays null until validation
        // has run once.
        cancellationReasonsAutoCompleteText.bindAutoCompleteTextView(getActivity().getWindow(),
                cancellationReasonArrayList, selectedReason, false, notesTextView);

        cancellationReasonsAutoCompleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancellationReasonsAutoCompleteText.showDropDown();
            }
        });

        LayoutHelper.showKeyboard(getActivity().getWindow(), cancellationReasonsAutoCompleteText);

        // set the Work Request ID of this job
        TextView jobIdTextView = (TextView) dialogView.findViewById(R.id.job_id_text);
        // Shows JobID, not _ID; job must be non-null here, which is exactly the condition
        // isPreLoadDataValid reports.
        jobIdTextView.setText(String.valueOf(job.getJobID()));
    }

    @Override
    public void onSave() {
        try {
            // Passes the reason's ID together with the field's display text and the notes. A
            // result above 0 counts as success, so a result of 0 skips the sync request and the
            // toast but still broadcasts.
            int result = jobDataAdapter.cancelJob(
                    get_id(), selectedReason.getReasonID(),
                    cancellationReasonsAutoCompleteText.getText().toString(),
                    notesTextView.getText().toString()
            );
            if (result > 0) {
                SyncManager.sendSyncRequest(SyncManager.SYNC_STAGE_JOBS);
                Toast.makeText(getActivity(), getResources().getString(R.string.wr) + ": "
                        + getJobID() + " " + getResources().getString(R.string.wr_cancel_successfully), Toast.LENGTH_SHORT).show();
            }

            BroadcastHelper.sendBroadcast(getContext(), SYNC_INTENT_JOBS_CHANGED);
        } catch (ParseException e) {
            // cancellation failed, nothing is broadcast
        }
    }

    @Override
    public void onCancel() {}

    @Override
    public boolean isUserEntriesValid() {
        // get the TextInputLayout
        TextInputLayout inputLayoutAgent = (TextInputLayout) dialogView.findViewById(R.id.input_layout_CancellationReason);

        cancellationReasonsAutoCompleteText.performValidation();

        // get the tag holding the selected reason
        selectedReason = (JobStateChangeReason) cancellationReasonsAutoCompleteText.getTag();

        // selectedReason is valid only when it is set and
        // the autoCompleteText field is not empty
        if (selectedReason == null ||
                cancellationReasonsAutoCompleteText.getText() == null ||
                cancellationReasonsAutoCompleteText.getText().toString().trim().isEmpty()) {
            // Example: a null tag with the text "Duplicate" fails, and so does a set tag with
            // blank text; in either case the error shows, the keyboard reopens on the field, and
            // false is returned.
            inputLayoutAgent.setError(getString(R.string.cancellation_reason_required_validation_message));
            LayoutHelper.showKeyboard(getActivity().getWindow(), cancellationReasonsAutoCompleteText);
            return false;
        } else {
            // Clears any error left by an earlier failed attempt.
            inputLayoutAgent.setErrorEnabled(false);
        }

        return true;
    }

    @Override
    public boolean isUserLoginRequired() {
        return true;
    }

    @Override
    public boolean isUserAuthorized(Context context) {

        UserAuthorization userAuthorization = new UserAuthorization(context);

        // No job means not authorized; otherwise the job decides, using a new UserAuthorization
        // built for this context.
        boolean isUserAuthorized = false;
        if (job != null) {
            isUserAuthorized = job.canCancelJob(userAuthorization);
        }
        return isUserAuthorized;
    }

    @Override
    public boolean isPreLoadDataValid(Context context) {
        // the validation is satisfied if the job object is not null
        return job != null;
    }
}
