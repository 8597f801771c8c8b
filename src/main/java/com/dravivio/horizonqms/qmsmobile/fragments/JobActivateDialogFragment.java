/*
 * Shows a dialog that activates one job. It loads the job by the "_ID" argument and lists the
 * agents of the job's target department, with any current agent preselected. It then saves the
 * chosen agent and trimmed notes through JobDataAdapter.activateJob. The job, readers, views and
 * selected agent are fields shared across the dialog hooks, so bindFragmentData and onSave depend
 * on a non-null job loaded by initializeDialogFragmentData or isPreLoadDataValid. onSave also
 * needs an agent taken from the field by isUserEntriesValid. A positive save result requests a
 * jobs sync, and a jobs-changed broadcast follows any activateJob call that returns.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.behaviors.IPreLoadValidator;
import com.dravivio.horizonqms.qmsmobile.behaviors.ISavable;
import com.dravivio.horizonqms.qmsmobile.components.AutoCompleteText.AutoCompleteText;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.ConfigDataReader;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataAdapter;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataReader;
import com.dravivio.horizonqms.qmsmobile.managers.UserAuthorization;
import com.dravivio.horizonqms.qmsmobile.models.Agent;
import com.dravivio.horizonqms.qmsmobile.models.Job;
import com.dravivio.horizonqms.qmsmobile.sync.SyncManager;
import com.dravivio.horizonqms.qmsmobile.utils.BroadcastHelper;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

import java.text.ParseException;
import java.util.ArrayList;

public class JobActivateDialogFragment extends DialogFragmentBase implements ISavable,IPreLoadValidator {

    /**
     * Two keys: "_ID" holds the id passed to getJob and activateJob, while "JobID" holds the job
     * number shown in the success toast.
     */
    private static final String BUNDLE_JOB_ID = "_ID";
    private static final String BUNDLE_JOBID = "JobID";
    private static final String TAG = "JobActivateFragment" ;
    private AutoCompleteText agentsAutoCompleteTextView;
    private EditText notesTextView;
    private ConfigDataReader configDataReader;
    /**
     * Set to the job's current agent in bindFragmentData, then replaced by the agent read in
     * isUserEntriesValid; onSave saves whatever it holds.
     */
    private Agent selectedAgent = null;
    private JobDataAdapter jobDataAdapter ;
    private Job job;


    /**
     * Both getters return 0 when no arguments were set, as with a fragment built through CREATOR.
     */
    private long getJobID() {
        return getArguments() != null ? getArguments().getLong(BUNDLE_JOBID, 0) : 0;
    }
    private long get_id() {
        return getArguments() != null ? getArguments().getLong(BUNDLE_JOB_ID, 0) : 0;
    }
    /**
     * The ids are read only from the arguments bundle, so the fragment must come from this factory
     * rather than the bare constructor.
     */
    public static JobActivateDialogFragment newInstance(long jobID,long _id) {
        JobActivateDialogFragment fragment = new JobActivateDialogFragment();
        Bundle args = new Bundle();
        args.putLong(BUNDLE_JOBID, jobID);
        args.putLong(BUNDLE_JOB_ID, _id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initializeDialogFragmentData(Context context) {
        setFragmentLayoutID(R.layout.job_activate_dialog);
        setDefaultEmptyFragmentTextId(R.string.request_details_not_found);
        configDataReader = new ConfigDataReader(context);
        jobDataAdapter = new JobDataAdapter(context);

        // Keeps a job already set, for example by isPreLoadDataValid, instead of reading it a
        // second time.
        if (job == null) {
            job = jobDataAdapter.reader.getJob(get_id());
        }
    }

    @Override
    protected String getDialogTitle() {
        return getResources().getString(R.string.activate_request);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setToolbarMenuId(R.menu.menu_job_actions);
    }


    @Override
    protected void bindFragmentData()
    {
        // Only agents of the job's target department are offered; an agent id above 0 means one is
        // already assigned, so it is preselected in the field.
        final ArrayList<Agent> agents = configDataReader.getAllAgentsByDepartmentCode(job.getTargetDepartmentCode());
        if (job.getAgentID() > 0)
            selectedAgent = configDataReader.getAgentByAgentID(job.getAgentID());

        agentsAutoCompleteTextView = (AutoCompleteText) dialogView.findViewById(R.id.agentTextView);
        notesTextView = (EditText) dialogView.findViewById(R.id.notesTextView);
        agentsAutoCompleteTextView.bindAutoCompleteTextView(this.getActivity().getWindow(),agents,selectedAgent,true,notesTextView);

        // With no agent chosen yet the keyboard opens on the agent field, otherwise it goes
        // straight to the notes.
        if (selectedAgent == null)
            LayoutHelper.showKeyboard(this.getActivity().getWindow(),agentsAutoCompleteTextView);
        else
            LayoutHelper.showKeyboard(this.getActivity().getWindow(),notesTextView);

        TextView jobIdTextView = (TextView)dialogView.findViewById(R.id.job_id_text);
        jobIdTextView.setText(String.valueOf(job.getJobID()));
    }



    @Override
    public void onSave() {
        try {
            // selectedAgent is used without a null check here; isUserEntriesValid returns true
            // only when it is non-null. Notes are trimmed before being stored.
            int activateResult =  jobDataAdapter.activateJob(get_id(),selectedAgent.getAgentID(),selectedAgent.getAgentName(),notesTextView.getText().toString().trim());
            // Only a positive count triggers the sync request and the toast; the broadcast below
            // goes out even when activateJob returns 0.
            if (activateResult > 0) {
                SyncManager.sendSyncRequest(SyncManager.SYNC_STAGE_JOBS);
                Toast.makeText(getActivity(), getResources().getString(R.string.wr) + ": "+ getJobID() + " " + getResources().getString(R.string.wr_activate_successfully), Toast.LENGTH_SHORT).show();
            }
            BroadcastHelper.sendBroadcast(getContext(),SYNC_INTENT_JOBS_CHANGED);
        } catch (ParseException e) {
            // nothing saved, nothing to broadcast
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
        // No loaded job means no access; otherwise the job itself decides through canActiveJob.
        boolean  result = false;
        UserAuthorization userAuthorization = new UserAuthorization(context);
        if (job != null) {
            result = job.canActiveJob(userAuthorization);
        }
        return result;
    }

    @Override
    public boolean isPreLoadDataValid(Context context) {
        // Loads the job itself through a separate JobDataReader, so this check does not rely on
        // initializeDialogFragmentData having set it.
        if (job == null) {
            JobDataReader jobReader = new JobDataReader(context);
            job = jobReader.getJob(get_id());
        }
        return (job != null);
    }


    @Override
    public boolean isUserEntriesValid() {
        boolean result = false;
        TextInputLayout inputLayoutAgent =  (TextInputLayout)dialogView.findViewById(R.id.input_layout_agent);


        // The field runs its validator first, then the agent is read from the view's tag; both a
        // tagged agent and non-blank text are required.
        agentsAutoCompleteTextView.performValidation();
        //noinspection RedundantCast
        selectedAgent =(Agent)agentsAutoCompleteTextView.getTag();

        if (selectedAgent == null || agentsAutoCompleteTextView.getText() == null || agentsAutoCompleteTextView.getText().toString().trim().isEmpty())
        {
            // On failure the error shows under the agent field and the keyboard returns to it; on
            // success the error line is removed.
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
     * Same action string as in JobAssignDialogFragment, so receivers registered for it see saves
     * from both dialogs.
     */
    public static final String SYNC_INTENT_JOBS_CHANGED = "com.dravivio.horizonqms.qmsmobile.SYNC_INTENT_JOBS_CHANGED";

    /**
     * createFromParcel reads nothing from the parcel and returns a fragment without arguments, so
     * both of its ids read as 0.
     */
    public static final Parcelable.Creator<JobActivateDialogFragment> CREATOR = new Parcelable.Creator<JobActivateDialogFragment>() {
        @Override
        public JobActivateDialogFragment createFromParcel(Parcel in) {
            return new JobActivateDialogFragment();
        }

        @Override
        public JobActivateDialogFragment[] newArray(int size) {
            return new JobActivateDialogFragment[size];
        }
    };


}
