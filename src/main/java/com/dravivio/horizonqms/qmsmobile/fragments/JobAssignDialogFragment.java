/*
 * Shows a dialog that assigns a job to an agent and marks the notification it was opened with as
 * read. initializeDialogFragmentData loads the job by the "_ID" argument, falling back to the job
 * number. It also creates the readers that bindFragmentData uses to list the target department's
 * agents and preselect the current one. isPreLoadDataValid and isUserAuthorized only inspect that
 * loaded job, so they depend on initialization having run first. onSave passes the agent chosen in
 * isUserEntriesValid and the notes to JobDataAdapter.assignJob, then requests a sync and
 * broadcasts the change.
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

public class JobAssignDialogFragment extends DialogFragmentBase implements ISavable,IPreLoadValidator  {
    /**
     * "JobID" is the job number, used for the fallback lookup and the toast; "_ID" is the id tried
     * first; "NotificationID" names the notification marked read on load.
     */
    private static final String BUNDLE_JOBID = "JobID";
    private static final String BUNDLE_JOB_ID = "_ID";
    private static final String BUNDLE_NOTIFICATION_ID = "NotificationID";

    private AutoCompleteText agentsAutoCompleteTextView;
    private EditText notesTextView;
    private Agent selectedAgent = null;

    private ConfigDataReader configDataReader;
    private JobDataAdapter jobDataAdapter;
    private Job job;
    private static final String TAG = "JobAssignDialogFragment";


    /**
     * Both id getters write the value they read to the debug log and return 0 when no arguments
     * were set.
     */
    private long getJobID() {
        long result = 0;
        if (getArguments() != null) {
            result = getArguments().getLong(BUNDLE_JOBID, 0);
            Log.d(TAG, "getJobID: JobID="+result);
        }
        return result;
    }

    private long get_id() {
        long result = 0;
        if (getArguments() != null) {
            result = getArguments().getLong(BUNDLE_JOB_ID, 0);
            Log.d(TAG, "get_id: _ID="+result);
        }
        return result;
    }

    private long getNotification_id() {
        return getArguments() != null ? getArguments().getLong(BUNDLE_NOTIFICATION_ID, 0) : 0;
    }

    /**
     * All three ids travel only in the arguments bundle, so the fragment must be built here rather
     * than with the constructor.
     */
    public static JobAssignDialogFragment newInstance(long jobID,long _id,long notificationID) {
        JobAssignDialogFragment fragment = new JobAssignDialogFragment();
        Log.d(TAG, "JobAssignDialogFragment: jobID=" + jobID + ", _id=" + _id);
        Bundle args = new Bundle();
        args.putLong(BUNDLE_JOBID, jobID);
        args.putLong(BUNDLE_JOB_ID, _id);
        args.putLong(BUNDLE_NOTIFICATION_ID, notificationID);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void initializeDialogFragmentData(Context context) {
        Log.d(TAG, "initializeDialogFragmentData: start context null="+(context == null));
        setFragmentLayoutID(R.layout.job_assign_dialog);
        setDefaultEmptyFragmentTextId(R.string.request_details_not_found);

        configDataReader = new ConfigDataReader(context);
        jobDataAdapter = new JobDataAdapter(context);

        // If getJob finds nothing for the "_ID" value, the job number is tried next, so a caller
        // that only knows the job number still gets the job.
        if (job == null) {
            job = jobDataAdapter.reader.getJob(get_id());
            if (job == null) {
                job = jobDataAdapter.reader.getJobByJobID(getJobID());
            }
        }
        // The notification is marked read on every initialization, whether or not a job was found.
        NotificationDataAdapter notificationDataAdapter = new NotificationDataAdapter(context);
        notificationDataAdapter.ChangeNotificationStatusToRead(getNotification_id());
    }

    @Override
    protected String getDialogTitle() {
        return getResources().getString(R.string.assign_request);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setToolbarMenuId(R.menu.menu_job_actions);
    }


    @Override
    protected void bindFragmentData() {
        // Binding matches the activation dialog: agents of the target department, the current
        // agent preselected when its id is above 0, and the keyboard on the agent field when none
        // is set, on the notes otherwise.
        final ArrayList<Agent> agents = configDataReader.getAllAgentsByDepartmentCode(job.getTargetDepartmentCode());
        if (job.getAgentID() > 0)
            selectedAgent = configDataReader.getAgentByAgentID(job.getAgentID());

        agentsAutoCompleteTextView = (AutoCompleteText) dialogView.findViewById(R.id.agentTextView);
        notesTextView = (EditText) dialogView.findViewById(R.id.notesTextView);
        agentsAutoCompleteTextView.bindAutoCompleteTextView(this.getActivity().getWindow(),agents,selectedAgent,true,notesTextView);

        if (selectedAgent == null)
            LayoutHelper.showKeyboard(this.getActivity().getWindow(),agentsAutoCompleteTextView);
        else
            LayoutHelper.showKeyboard(this.getActivity().getWindow(),notesTextView);

        TextView jobIdTextView = (TextView)dialogView.findViewById(R.id.job_id_text);
        jobIdTextView.setText(String.valueOf(job.getJobID()));
    }

    @Override
    public void onSave() {
        // Nothing is saved, synced or broadcast when no agent was chosen.
        if (selectedAgent != null) {
            try {
                // Uses the loaded job's own id rather than the "_ID" argument, so a job found
                // through the job-number fallback is updated as well; notes are passed untrimmed.
                int assignResult =  jobDataAdapter.assignJob(job.get_ID(),selectedAgent.getAgentID(),selectedAgent.getAgentName(),notesTextView.getText().toString());
                // Sync and toast need a positive count; the broadcast follows any assignJob call
                // that returns.
                if (assignResult > 0) {
                    SyncManager.sendSyncRequest(SyncManager.SYNC_STAGE_JOBS);
                    Toast.makeText(getActivity(), getResources().getString(R.string.wr) + ": "+ getJobID() + " " + getResources().getString(R.string.wr_assign_successfully), Toast.LENGTH_SHORT).show();
                }
                BroadcastHelper.sendBroadcast(getContext(),SYNC_INTENT_JOBS_CHANGED);
            } catch (ParseException e) {
                // nothing saved, nothing to broadcast
            }
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public boolean isUserLoginRequired() {
        return true;
    }

    @Override
    public boolean isUserAuthorized(Context context) {
        // No loaded job means no access; otherwise canAssignJob on the job decides.
        boolean  result = false;
        UserAuthorization userAuthorization = new UserAuthorization(context);
        if (job != null)
        {
            if (job.canAssignJob(userAuthorization))
                result = true;
        }
        return result;
    }

    @Override
    public boolean isPreLoadDataValid(Context context) {
        // Loads nothing itself, so it returns false unless initializeDialogFragmentData has
        // already found the job.
        boolean result = false;
        if (job != null)
            result = true;
        return result;
    }



    @Override
    public boolean isUserEntriesValid() {
        boolean result = false;
        TextInputLayout inputLayoutAgent =  (TextInputLayout)dialogView.findViewById(R.id.input_layout_agent);


        // After the field validates, the agent is taken from the view's tag; a missing tag or
        // blank text sets the error and refocuses the field, otherwise the error line is cleared.
        agentsAutoCompleteTextView.performValidation();
        //noinspection RedundantCast
        selectedAgent =(Agent)agentsAutoCompleteTextView.getTag();

        if (selectedAgent == null || agentsAutoCompleteTextView.getText() == null || agentsAutoCompleteTextView.getText().toString().trim().isEmpty())
        {
            inputLayoutAgent.setError(getString(R.string.agent_required_validation_message));
            LayoutHelper.showKeyboard(this.getActivity().getWindow(), agentsAutoCompleteTextView);
        }
        else {
            inputLayoutAgent.setErrorEnabled(false);
            result = true;
        }
        return result;
    }
    /**
     * Action string shared with JobActivateDialogFragment, so one receiver can react to both kinds
     * of change.
     */
    public static final String SYNC_INTENT_JOBS_CHANGED = "com.dravivio.horizonqms.qmsmobile.SYNC_INTENT_JOBS_CHANGED";
    /**
     * createFromParcel ignores the parcel, giving a fragment without arguments whose three ids all
     * read as 0.
     */
    public static final Parcelable.Creator<JobAssignDialogFragment> CREATOR = new Parcelable.Creator<JobAssignDialogFragment>() {
        @Override
        public JobAssignDialogFragment createFromParcel(Parcel in) {
            return new JobAssignDialogFragment();
        }

        @Override
        public JobAssignDialogFragment[] newArray(int size) {
            return new JobAssignDialogFragment[size];
        }
    };

}
