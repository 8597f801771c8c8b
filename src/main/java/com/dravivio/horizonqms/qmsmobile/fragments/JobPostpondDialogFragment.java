/*
 * Dialog that collects a reason for postponing one job. Its arguments carry two ids: the job
 * number shown to the user and the local row id used for storage. Setup loads the job by that row
 * id, and binding shows the job number and focuses the reason field. isUserEntriesValid requires a
 * non-blank reason. onSave postpones the job through the data adapter, asks for a job sync and
 * shows a toast when at least one row changed, then broadcasts a jobs-changed intent.
 * Authorization and the pre-load check both require the job to have been found.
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
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataAdapter;
import com.dravivio.horizonqms.qmsmobile.managers.UserAuthorization;
import com.dravivio.horizonqms.qmsmobile.models.Job;
import com.dravivio.horizonqms.qmsmobile.sync.SyncManager;
import com.dravivio.horizonqms.qmsmobile.utils.BroadcastHelper;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

import java.text.ParseException;

public class JobPostpondDialogFragment extends DialogFragmentBase implements ISavable,IPreLoadValidator {
    /**
     * The creator ignores the parcel, so a recreated instance has no arguments and reads both ids
     * as 0.
     */
    public static final Parcelable.Creator<JobPostpondDialogFragment> CREATOR = new Parcelable.Creator<JobPostpondDialogFragment>(){
        @Override
        public JobPostpondDialogFragment createFromParcel(Parcel source){return new JobPostpondDialogFragment();
        }

        @Override
        public JobPostpondDialogFragment[]newArray(int size){
            return new JobPostpondDialogFragment[size];
        }
    };

    /**
     * "JobID" holds the number shown in the dialog and toast, while "_ID" holds the local id
     * passed to getJob and postponeJob.
     */
    private static final String BUNDLE_JOBID = "JobID";
    private static final String BUNDLE_JOB_ID = "_ID";
    private static final String TAG = "JobPostpondFragment";
    public static final String SYNC_INTENT_JOBS_CHANGED = "com.dravivio.horizonqms.qmsmobile.SYNC_INTENT_JOBS_CHANGED";
    private EditText notesTextView;
    private Job job;
    private JobDataAdapter jobDataAdapter;


    private long getJobID(){
        return getArguments()!=null?getArguments().getLong(BUNDLE_JOBID,0):0;
    }

    private long get_id(){
        return getArguments()!=null?getArguments().getLong(BUNDLE_JOB_ID,0):0;
    }

    public static JobPostpondDialogFragment newInstance(long jobID,long id){
        JobPostpondDialogFragment jobPostpondDialog=new JobPostpondDialogFragment();
        Bundle args = new Bundle();
        args.putLong(BUNDLE_JOBID,jobID);
        args.putLong(BUNDLE_JOB_ID,id);
        jobPostpondDialog.setArguments(args);

        return jobPostpondDialog;
    }

    @Override
    public void initializeDialogFragmentData(Context context){
        setFragmentLayoutID(R.layout.job_postpond_dialog);
        setDefaultEmptyFragmentTextId(R.string.request_details_not_found);
        jobDataAdapter =new JobDataAdapter(context);

        // The job is loaded only when not already set, so repeated initialization keeps the
        // existing object.
        if(job==null)
            job =jobDataAdapter.reader.getJob(get_id());
    }

    @Override
    protected String getDialogTitle(){
        return getResources().getString(R.string.postpone_request);
    }


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        setToolbarMenuId(R.menu.menu_job_actions);
    }

    @Override
    protected void bindFragmentData(){
        notesTextView=(EditText)dialogView.findViewById((R.id.notesTextView));
        LayoutHelper.showKeyboard(getActivity().getWindow(),notesTextView);

        TextView jobIdTextView=(TextView)dialogView.findViewById((R.id.job_id_text));
        // Assumes job is non-null, which isPreLoadDataValid reports for the caller.
        jobIdTextView.setText(String.valueOf(job.getJobID()));
    }

    @Override
    public void onSave(){
        try{


            // The returned count is the number of postponed rows; with 0 there is no sync request
            // or toast, but the broadcast below is still sent.
            int postponedCount=jobDataAdapter.postponeJob(get_id(),notesTextView.getText().toString());

            if(postponedCount>0){
                SyncManager.sendSyncRequest(SyncManager.SYNC_STAGE_JOBS);
                Toast.makeText(getActivity(),getResources().getString(R.string.wr)+": "+getJobID()+" "+getResources().getString(R.string.wr_postponed_successfully),Toast.LENGTH_SHORT).show();
            }

            BroadcastHelper.sendBroadcast(getContext(),SYNC_INTENT_JOBS_CHANGED);
        }catch(ParseException e){
            // A ParseException returns silently, before the jobs-changed broadcast.
            return;
        }


    }

    @Override
    public void onCancel(){

    }

    @Override
    public boolean isUserEntriesValid(){
        boolean valid=false;
        final TextInputLayout inputLayoutAgent=(TextInputLayout)dialogView.findViewById(R.id.input_layout_notes);
        // A whitespace-only reason fails: the error is shown and the keyboard reopened on the
        // field.
        if(notesTextView.getText().toString().trim().isEmpty()){

            inputLayoutAgent.setError(getString(R.string.postponed_reason_required_validation_message));
            LayoutHelper.showKeyboard(getActivity().getWindow(),notesTextView);
        }else{
            inputLayoutAgent.setErrorEnabled(false);
            valid=true;
        }
        return valid;
    }

    @Override
    public boolean isUserLoginRequired(){
        return true;
    }

    @Override
    public boolean isUserAuthorized(Context context){
        UserAuthorization userAuthorization=new UserAuthorization(context);
        // Permission is denied when the job was not found; otherwise the job's canPostponeJob rule
        // decides.
        return job!=null&&job.canPostponeJob(userAuthorization);
    }

    @Override
    public boolean isPreLoadDataValid(Context context){
        return job!=null;
    }
}
