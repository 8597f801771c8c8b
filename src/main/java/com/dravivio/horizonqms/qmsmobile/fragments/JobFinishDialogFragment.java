/*
 * Dialog that finishes a job by recording an agent and notes. initializeDialogFragmentData finds
 * the job by its local row id, falls back to its job number, and marks the given notification
 * read. bindFragmentData fills the agent auto-complete from the job's target department and locks
 * it when the job already has an agent. isUserEntriesValid takes the chosen agent from the view's
 * tag into selectedAgent, and onSave then passes that agent to finishJob. After a successful
 * finish, onSave requests a jobs sync and shows a toast, then broadcasts a jobs-changed intent.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.behaviors.IPreLoadValidator;
import com.dravivio.horizonqms.qmsmobile.behaviors.ISavable;
import com.dravivio.horizonqms.qmsmobile.components.AutoCompleteText.AutoCompleteText;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.ConfigDataReader;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataAdapter;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.NotificationDataAdapter;
import com.dravivio.horizonqms.qmsmobile.managers.UserAuthorization;
import com.dravivio.horizonqms.qmsmobile.models.Agent;
import com.dravivio.horizonqms.qmsmobile.models.Job;
import com.dravivio.horizonqms.qmsmobile.sync.SyncManager;
import com.dravivio.horizonqms.qmsmobile.utils.BroadcastHelper;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

import java.text.ParseException;
import java.util.ArrayList;

public class JobFinishDialogFragment extends DialogFragmentBase
        implements ISavable, IPreLoadValidator {
    /**
     * Reads nothing from the parcel and returns a new instance with no arguments.
     */
    public static final Parcelable.Creator<JobFinishDialogFragment> CREATOR =
            new Parcelable.Creator<JobFinishDialogFragment>() {
        @Override
        public JobFinishDialogFragment createFromParcel(Parcel in) {
            return new JobFinishDialogFragment();
        }

        @Override
        public JobFinishDialogFragment[] newArray(int size) {
            return new JobFinishDialogFragment[size];
        }
    };
    private final static String TAG = "JobFinishDialogFragment";
    /**
     * Key for the job number, used by getJobByJobID and shown in the success toast.
     */
    private final static String BUNDLE_JOBID = "JobID";
    /**
     * Key for the local row id, which is tried first when looking up the job.
     */
    private final static String BUNDLE_JOB_ID = "_ID";
    private final static String BUNDLE_NOTIFICATION_ID = "NotificationID";
    /**
     * Action broadcast by onSave whenever finishJob returns without a parse error, whether or not
     * a row changed.
     */
    public final static String SYNC_INTENT_JOBS_CHANGED = "com.dravivio.horizonqms.qmsmobile.SYNC_INTENT_JOBS_CHANGED";

    private Job job;
    private ConfigDataReader configDataReader;
    private JobDataAdapter jobDataAdapter;
    private EditText notesTextView;
    private AutoCompleteText agentsAutoCompleteTextView;
    /**
     * Set in bindFragmentData when the job already has an agent, and otherwise in
     * isUserEntriesValid. onSave reads it, so validation has to succeed before saving.
     */
    private Agent selectedAgent = null;

    /**
     * The row id and the job number are both stored because initializeDialogFragmentData falls
     * back from one to the other.
     */
    public static JobFinishDialogFragment newInstance(long jobID
            , long id, long notification_ID) {

        final JobFinishDialogFragment jobFinishDialogFragment = new JobFinishDialogFragment();
        final Bundle args = new Bundle();
        args.putLong(BUNDLE_JOBID, jobID);
        args.putLong(BUNDLE_JOB_ID, id);
        args.putLong(BUNDLE_NOTIFICATION_ID, notification_ID);
        jobFinishDialogFragment.setArguments(args);
        return jobFinishDialogFragment;
    }

    private long getJobID() {
        if (getArguments() != null) {
            return getArguments().getLong(BUNDLE_JOBID, 0);
        }
        return 0;
    }

    private long get_id() {
        if (getArguments() != null) {
            return getArguments().getLong(BUNDLE_JOB_ID, 0);
        }
        return 0;
    }

    private long getNotification_id() {
        if (getArguments() != null) {
            return getArguments().getLong(BUNDLE_NOTIFICATION_ID, 0);
        }
        return 0;
    }

    @Override
    public void initializeDialogFragmentData(Context context) {
        Log.d(TAG, "initializeDialogFragmentData: start context null="
                    + (context == null));
        setFragmentLayoutID(R.layout.job_finish_dialog);
        setDefaultEmptyFragmentTextId(R.string.request_details_not_found);
        configDataReader = new ConfigDataReader(context);
        jobDataAdapter = new JobDataAdapter(context);
        // Skips the lookup when isPreLoadDataValid or an earlier call has already set the job.
        if (job == null) {
            job = jobDataAdapter.reader.getJob(get_id());
            // Falls back to the job-number lookup when the row id is 0 or matches no row.
            if (job == null) {
                job = jobDataAdapter.reader.getJobByJobID(getJobID());
            }
        }
        final NotificationDataAdapter notificationDataAdapter = new NotificationDataAdapter(context);
        // Called even when no notification was given, in which case 0 is passed.
        notificationDataAdapter.ChangeNotificationStatusToRead(getNotification_id());
    }

    @Override
    protected String getDialogTitle() {
        return getResources().getString(R.string.finish_request);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setToolbarMenuId(R.menu.menu_job_actions);
    }

    @Override
    protected void bindFragmentData() {
        // Dereferences job without a null check, so it relies on isPreLoadDataValid having found
        // one. Only agents of the job's target department are offered.
        ArrayList<Agent> agents =
                configDataReader.getAllAgentsByDepartmentCode(job.getTargetDepartmentCode());
        agentsAutoCompleteTextView = dialogView.findViewById(R.id.agentTextView);
        notesTextView = dialogView.findViewById(R.id.notesTextView);
        // An agent id above 0 means one is already assigned. That agent is preselected and the
        // field is disabled so it cannot be changed here.
        if (job.getAgentID() > 0) {
            selectedAgent = configDataReader.getAgentByAgentID(job.getAgentID());
            agentsAutoCompleteTextView.setEnabled(false);
        }
        agentsAutoCompleteTextView.bindAutoCompleteTextView(getActivity().getWindow(),
                agents, selectedAgent, true, notesTextView);
        // The keyboard opens on the agent field when an agent still has to be chosen, and on the
        // notes field otherwise.
        if (selectedAgent == null) {
            LayoutHelper.showKeyboard(getActivity().getWindow(), agentsAutoCompleteTextView);
        } else {
            LayoutHelper.showKeyboard(getActivity().getWindow(), notesTextView);
        }
        TextView jobIdTextView = dialogView.findViewById(R.id.job_id_text);
        jobIdTextView.setText(String.valueOf(job.getJobID()));
    }

    @Override
    public void onSave() {
        int finishJob;
        try {
            finishJob =
                    jobDataAdapter.finishJob(job.get_ID(), selectedAgent.getAgentID(),
                                            selectedAgent.getAgentName(),
                                            notesTextView.getText().toString());
        } catch (ParseException e) {
            return;
        }
        if (finishJob > 0) {
            SyncManager.sendSyncRequest(SyncManager.SYNC_STAGE_JOBS);
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.wr) + ": " + getJobID() + " "
                            + getResources().getString(R.string.wr_finish_successfully), Toast.LENGTH_SHORT).show();
        }
    BroadcastHelper.sendBroadcast(getContext(), SYNC_INTENT_JOBS_CHANGED);}
    @Override
    public void onCancel() {

    }

    @Override
    public boolean isUserEntriesValid() {
        final TextInputLayout inputLayoutAgent = dialogView.findViewById(R.id.input_layout_agent);
        // Runs the view's validation before its tag is read as the selected agent.
        agentsAutoCompleteTextView.performValidation();
        selectedAgent = (Agent) agentsAutoCompleteTextView.getTag();
        // Both an agent tag and non-blank text are required. Text typed without picking a
        // suggestion leaves the field invalid when the tag is null.
        final boolean isAgentValid = selectedAgent != null
                    && agentsAutoCompleteTextView.getText() != null
                && !agentsAutoCompleteTextView.getText().toString().trim().isEmpty();
        if (isAgentValid) {
            inputLayoutAgent.setErrorEnabled(false);
        } else {
            inputLayoutAgent.setError(getString(R.string.agent_required_validation_message));
            LayoutHelper.showKeyboard(getActivity().getWindow(), agentsAutoCompleteTextView);
        }
        return isAgentValid;
    }

    @Override
    public boolean isUserLoginRequired() {
        return true;
    }

    @Override
    public boolean isUserAuthorized(Context context) {
        // Delegates the decision to job.canFinishJob, and returns false when no job was found.
        final UserAuthorization userAuthorization =
                new UserAuthorization(context);
        return job != null && job.canFinishJob(userAuthorization);
    }

    @Override
    public boolean isPreLoadDataValid(Context context) {
        return job != null;
    }
}
