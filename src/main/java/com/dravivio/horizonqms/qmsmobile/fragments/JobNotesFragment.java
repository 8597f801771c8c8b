/*
 * Shows one job's notes in a recycler list and lets the user post a new note to that job. The
 * job's local row id comes from the fragment arguments. Setup reads the job once, and the loader
 * callbacks then refresh it: the jobs loader re-reads the `job` field, and the notes loader fills
 * the list with either user notes or all notes, depending on the checkbox. When the box is ticked
 * and the server API level is 5 or higher, a background task downloads the job's notes, stores the
 * ones missing locally and then reloads the notes loader. A posted note is written locally and
 * followed by a job sync request. The `job` field is shared by the dialog, the action bar, the
 * floating button and the checkbox handler.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.behaviors.IActionbar;
import com.dravivio.horizonqms.qmsmobile.components.ProgressDialog;
import com.dravivio.horizonqms.qmsmobile.components.RecyclerView.ListRecyclerView;
import com.dravivio.horizonqms.qmsmobile.components.fab.FloatingActionButton;
import com.dravivio.horizonqms.qmsmobile.components.fab.FloatingActionsMenu;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataAdapter;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataReader;
import com.dravivio.horizonqms.qmsmobile.data.dataParsers.JobNoteCursorParser;
import com.dravivio.horizonqms.qmsmobile.layoutAdapters.EditableViewTextWatcher;
import com.dravivio.horizonqms.qmsmobile.layoutAdapters.ListAdapterBase;
import com.dravivio.horizonqms.qmsmobile.layoutAdapters.NotesListAdapter;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationSingleton;
import com.dravivio.horizonqms.qmsmobile.managers.UserAuthorization;
import com.dravivio.horizonqms.qmsmobile.models.Job;
import com.dravivio.horizonqms.qmsmobile.models.JobNote;
import com.dravivio.horizonqms.qmsmobile.network.IAsyncTaskCallbackListener;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceException;
import com.dravivio.horizonqms.qmsmobile.network.SyncWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.sync.SyncAdapter;
import com.dravivio.horizonqms.qmsmobile.sync.SyncManager;
import com.dravivio.horizonqms.qmsmobile.utils.DialogHelper;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class JobNotesFragment extends FragmentBase implements IActionbar {
    /**
     * The creator ignores the parcel and builds a fragment with no arguments, so that instance
     * reads job id 0 and actions enabled until arguments are set.
     */
    public static final Parcelable.Creator<JobNotesFragment> CREATOR = new Parcelable.Creator<JobNotesFragment>() {

        @Override
        public JobNotesFragment createFromParcel(Parcel source) {
            return new JobNotesFragment();
        }

        @Override
        public JobNotesFragment[] newArray(int size) {
            return new JobNotesFragment[size];
        }
    };
    private static final String TAG = "JobNotesListFragment";
    /**
     * Key for the local job id that is passed to reader.getJob and to the note loaders; the web
     * service is called with job.getJobID() instead.
     */
    private static final String BUNDLE_JOB_ID = "_ID";
    /**
     * Any loader id other than LOADER_JOBS falls into the notes branch of onCreateLoader, so this
     * id only needs to differ from LOADER_JOBS.
     */
    private static final int LOADER_NOTES = 1;
    private static final int LOADER_JOBS = 3;
    private ListRecyclerView recyclerView;
    private CheckBox showSystemNotesCheckBox;
    /**
     * Null until initializeFragmentData or a jobs-loader bind finds the row; isFragmentDataEmpty
     * treats the fragment as empty while it is null.
     */
    private Job job;
    private JobDataAdapter jobDataAdapter;

    public JobNotesFragment() {
    }

    /**
     * job_id is unboxed by putLong, so passing null throws a NullPointerException here.
     */
    public static JobNotesFragment newInstance(Long job_id, boolean isActionsEnabled) {
        JobNotesFragment jobNotesFragment = new JobNotesFragment();
        Bundle args = new Bundle();

        args.putLong(BUNDLE_JOB_ID, job_id);
        args.putBoolean("IsActionsEnabled", isActionsEnabled);
        jobNotesFragment.setArguments(args);

        return jobNotesFragment;
    }

    /**
     * Without arguments this returns 0, which then flows into every job and note lookup.
     */
    private long getJob_ID() {
        long jobId = 0;
        if (getArguments() != null) {
            jobId = getArguments().getLong(BUNDLE_JOB_ID);
        }

        return jobId;
    }

    /**
     * Without arguments this defaults to true, but when arguments exist and lack the key,
     * Bundle.getBoolean returns false.
     */
    private boolean isActionsEnabled() {
        boolean isEnabled = true;
        if (getArguments() != null) {
            isEnabled = getArguments().getBoolean("IsActionsEnabled");
        }

        return isEnabled;
    }

    @Override
    protected void initializeFragmentData(Context context) {
        setFragmentLayoutID(R.layout.job_notes_fragment);
        jobDataAdapter = new JobDataAdapter(context);

        // The job is read once at setup, and the job notes are updated only when a row was found.
        job = jobDataAdapter.reader.getJob(getJob_ID());

        if (job != null) {
            jobDataAdapter.updateJobNotesWithJob_ID(job);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call creates fragmentView, so it must run before any findViewById below.
        super.onCreateView(inflater, container, savedInstanceState);
        recyclerView = fragmentView.findViewById(R.id.recyclerView);
        recyclerView.attach(this, new NotesListAdapter(), true, false);

        showSystemNotesCheckBox = fragmentView.findViewById(R.id.show_system_note_check_box);
        showSystemNotesCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notes are fetched from the server only when all three conditions hold; for
                // example, checked, job 42 and API 5 fetch remotely, while unticking the box just
                // restarts the local loader, which then picks the user-notes query.
                if (!(showSystemNotesCheckBox.isChecked() && job.getJobID() != 0 &&
                      QMSWebServiceClient.getLoadedWebApi(getContext()) >= 5)) {
                    loadFragmentData(LOADER_NOTES, true);
                } else {
                    fetchJobNotes();
                }
            }
        });

        return fragmentView;
    }

    @Override
    protected void loadFragmentData(boolean restartLoader) {
        // After the base load, the jobs loader is also (re)started so the `job` field is refreshed
        // from storage.
        super.loadFragmentData(restartLoader);

        loadFragmentData(LOADER_JOBS, restartLoader);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.v(TAG, "onCreateLoader: started for loader#" + id);

        // This local adapter shadows the field; it is only used to build the loader.
        JobDataAdapter jobDataAdapter = new JobDataAdapter(getContext());
        CursorLoader loader;
        switch (id) {
            case LOADER_JOBS:
                loader = jobDataAdapter.reader.getJobLoader(getJob_ID());
                break;
            default:
                // The null check covers a loader created before onCreateView assigns the checkbox;
                // in that case the query falls back to user notes only.
                if (showSystemNotesCheckBox != null && showSystemNotesCheckBox.isChecked()) {
                    Log.d(TAG, "onCreateLoader: ischecked true");
                    loader = jobDataAdapter.reader.getAllJobNotesLoaderByJob_ID(getJob_ID());
                } else {
                    Log.d(TAG, "onCreateLoader: null or ischecked false");
                    loader = jobDataAdapter.reader.getUserJobNotesLoaderByJob_ID(getJob_ID());
                }
                break;
        }

        return loader;
    }

    @Override
    protected void bindFragmentData(Loader<Cursor> loader, Cursor data) {
        super.bindFragmentData(loader, data);
        Log.d(TAG, "bindFragmentData: started");

        // The adapter is fetched before branching so that the empty-state check below runs after
        // either loader finishes.
        ListAdapterBase listAdapter = recyclerView.getListAdapter();

        if (loader.getId() == LOADER_NOTES || loader.getId() == LOADER_NOTES) {
            Log.d(TAG, "bindFragmentData: LOADER_NOTES");

            // The whole cursor is parsed into notes, and the result replaces the list adapter's
            // contents.
            listAdapter.fillData(new JobNoteCursorParser().readAll(data), null);
        } else
            if (loader.getId() == LOADER_JOBS) {
                Log.d(TAG, "bindFragmentData: LOADER_JOB");

                // The jobs cursor itself is not read; the job is fetched again by id through a new
                // reader.
                JobDataReader jobDataReader = new JobDataReader(getContext());
                job = jobDataReader.getJob(getJob_ID());
            }

        if (fragmentView != null) {
            // The empty message depends only on the list's item count, so a jobs-loader bind also
            // re-evaluates it.
            if (listAdapter == null || listAdapter.getItemCount() == 0) {
                LayoutHelper.showHideEmptyStyle(fragmentView, getContext().getString(R.string.there_is_no_items_here), true);
            } else {
                LayoutHelper.showHideEmptyStyle(fragmentView, null, false);
            }
        }
    }

    /**
     * Does nothing while job is null, and a job whose state code is "X" gets only a toast.
     */
    private void showAddNoteDialog() {
        final JobDataAdapter jobDataAdapter = new JobDataAdapter(getContext());
        if (job != null) {
            if (job.getJobStateCode().equals("X")) {
                Toast.makeText(getActivity(), R.string.option_disabled_for_canceled_job, Toast.LENGTH_LONG).show();
                return;
            }

            // The positive button is given a null listener here; the real handler is attached in
            // onShow, so a failed validation leaves the dialog open instead of letting it
            // auto-dismiss.
            AlertDialog alertDialog = new AlertDialog.Builder(fragmentView.getContext())
                    .setTitle(getString(R.string.post_new_note_title))
                    .setView(R.layout.job_add_note_dialog)
                    .setPositiveButton(getString(R.string.post), null)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {

                    // The dialog's child views and buttons exist only once it is shown, which is
                    // why all lookups happen inside the show listener.
                    final TextInputLayout textInputLayout = ((AlertDialog) dialog).findViewById(R.id.note_text_input_layout);
                    final EditText input = ((AlertDialog) dialog).findViewById(R.id.note_edit_text);

                    input.addTextChangedListener(new EditableViewTextWatcher(input));

                    Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                String value = input.getText().toString();
                                // Whitespace-only text is rejected, but the stored value keeps its
                                // original untrimmed form.
                                if (value.trim().isEmpty()) {
                                    textInputLayout.setErrorEnabled(true);
                                    textInputLayout.setError(getString(R.string.post_new_note_error));
                                } else {
                                    textInputLayout.setErrorEnabled(false);

                                    AccountManager accountManager = SyncAdapter.getSyncAccountManager(getActivity().getApplicationContext());
                                    Account account = ApplicationSingleton.getInstance().syncAccount;
                                    // The note's author is the "UserName" user data stored on the
                                    // sync account.
                                    String user_key = accountManager.getUserData(account, "UserName");
                                    try {
                                        // The note is saved with type "NOTES" and the current
                                        // time; if a ParseException is thrown, the dialog stays
                                        // open and only a failure toast appears.
                                        jobDataAdapter.addJobNote(getJob_ID(), "NOTES", value, user_key, new Date());

                                        // Send a sync request
                                        SyncManager.sendSyncRequest(SyncManager.SYNC_STAGE_JOBS);
                                        LayoutHelper.hideKeyboard(getActivity().getWindow());
                                        dialog.dismiss();
                                        Toast.makeText(getActivity(), R.string.note_posted_successfully, Toast.LENGTH_LONG).show();
                                    } catch (ParseException ex) {
                                        Toast.makeText(getActivity(), R.string.operation_failed_error_message, Toast.LENGTH_LONG).show();
                                    }
                                }
                        }
                    });
                    Button negativeButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LayoutHelper.hideKeyboard(getActivity().getWindow());
                            dialog.dismiss();
                        }
                    });
                }
            });

            alertDialog.show();
            // The keyboard is requested after show(), once the dialog window exists.
            LayoutHelper.showKeyboard(alertDialog.getWindow());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The checkbox state is saved so that onViewStateRestored can reload the notes when it was
        // ticked.
        outState.putBoolean("systemNotesCheckBox", showSystemNotesCheckBox.isChecked());
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Only a saved ticked state restarts the notes loader, which re-runs onCreateLoader under
        // the checkbox's current state.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("systemNotesCheckBox"))
                loadFragmentData(LOADER_NOTES, true);
        }
    }

    @Override
    protected boolean isFragmentDataEmpty() {
        // Emptiness depends only on the job being found, not on whether it has notes.
        return job == null;
    }

    // IActionbar
    @Override
    public void initializeActionbarButtons(ArrayList<RelativeLayout> buttons) {
        // Only the first button is used, so the list must hold at least one entry.
        RelativeLayout button_1 = buttons.get(0);

        RelativeLayout buttonsLayout = fragmentView.findViewById(R.id.actionbar_buttons_layout);

        if (!isActionsEnabled()) {
            buttonsLayout.setVisibility(View.GONE);
        } else {
            // The button is disabled only when a loaded job denies note adding; while job is null
            // it stays enabled, and showAddNoteDialog then does nothing.
            if (job != null && !job.canAddJobNote(new UserAuthorization(getContext()))) {
                button_1.setEnabled(false);
            } else {
                button_1.setEnabled(true);
            }

            LayoutHelper.setActionBarButtonStyle(getContext(), button_1, R.drawable.add_note_icon, R.string.add_note);

            button_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddNoteDialog();
                }
            });
        }
    }

    @Override
    public void initializeFloatingActionButton(FloatingActionButton fab) {
        // Here a null job counts as not allowed, so the floating button's enabled state comes from
        // both isActionsEnabled and this check.
        boolean canAddNote = job != null && job.canAddJobNote(new UserAuthorization(getContext()));

        LayoutHelper.setActionBarFabStyle(getContext(), fab, R.drawable.add_note_icon, isActionsEnabled(), canAddNote);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddNoteDialog();
            }
        });
    }

    @Override
    public void initializeFloatingActionMenu(FloatingActionsMenu fab) {
    }

    @Override
    public ActionbarStyle getActionbarStyle() {
        return ActionbarStyle.ADJUSTABLE_FLOATING_ACTION_BUTTON;
    }

    /**
     * Builds an inner task bound to this fragment, so the task reads the fragment's context and
     * its jobDataAdapter field.
     */
    public JobNotesAsyncTask getJobNotesAsyncTask(long jobID, IAsyncTaskCallbackListener callbackListener) {
        return new JobNotesAsyncTask(jobID, callbackListener);
    }

    private void fetchJobNotes() {

        // The progress dialog is shown before execute and dismissed in both callbacks.
        final ProgressDialog progressDialog = DialogHelper.getProgressBarDialog(getActivity(), getContext().getString(R.string.retrieving));

        IAsyncTaskCallbackListener callbackListener = new IAsyncTaskCallbackListener() {
            @Override
            public void onFinish(Object result) {
                progressDialog.dismiss();

                // Reloading the local notes loader is how downloaded notes reach the list, since
                // the task only writes them to storage.
                loadFragmentData(LOADER_NOTES, true);
            }

            @Override
            public void onError(Throwable error) {
                progressDialog.dismiss();


                // Only web-service errors are handled: one with a cause reloads local notes and
                // shows a network toast, and one without a cause just reloads the local copy.
                if (QMSWebServiceException.class.isInstance(error)) {

                    QMSWebServiceException exception = (QMSWebServiceException) error;
                    if (exception.getCause() != null) {
                        Log.e(TAG, "LoginUser: QMSWebServiceException!");
                        loadFragmentData(LOADER_NOTES, true);
                        Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_LONG).show();
                    } else {
                        loadFragmentData(LOADER_NOTES, true); //show local copy
                        Log.i(TAG, "LoginUser: negative return value!");
                    }
                }
            }
        };

        // The server is queried with the job's own JobID, while downloaded notes are stored under
        // the local id from getJob_ID.
        JobNotesAsyncTask jobNotesAsyncTask = getJobNotesAsyncTask(job.getJobID(), callbackListener);
        progressDialog.show();
        jobNotesAsyncTask.execute();
    }

    /**
     * Inner, non-static task: it uses the enclosing fragment's context, arguments and
     * jobDataAdapter field from the background thread.
     */
    public class JobNotesAsyncTask extends AsyncTask<Void, Void, ArrayList<JobNote>> {
        private IAsyncTaskCallbackListener callbackListener;
        private long jobID;
        private boolean hasError = false;
        private Exception backgroundException;

        public JobNotesAsyncTask(long jobID, IAsyncTaskCallbackListener callbackListener) {
            this.jobID = jobID;
            this.callbackListener = callbackListener;
        }

        @Override
        protected ArrayList<JobNote> doInBackground(Void... urls) {

            try {
                AccountManager accountManager = SyncAdapter.getSyncAccountManager(getContext());
                Account account = ApplicationSingleton.getInstance().syncAccount;
                // The web client is authenticated with the sync account's "RegistrationID" and
                // "UserKey" user data.
                String registration_id = accountManager.getUserData(account, "RegistrationID");
                String user_id = SyncAdapter.getSyncAccountManager(getContext()).getUserData(ApplicationSingleton.getInstance().syncAccount, "UserKey");
                SyncWebServiceClient syncClient = new SyncWebServiceClient(getContext(), registration_id, user_id, null);
                // return API result
                ArrayList<JobNote> masterJobNotes = null;
                try {
                    masterJobNotes = syncClient.getMasterJobNotesForJob(jobID);
                    // Notes are matched by note id, and only unknown ones are inserted; for
                    // example, if the server returns notes 10 and 11 and note 10 exists locally,
                    // only 11 is added.
                    for (JobNote jobNote : masterJobNotes) {
                        JobNote local_note = jobDataAdapter.reader.getJobNoteByNoteID(jobNote.getNoteID());
                        if (local_note == null) {
                            jobNote.setJob_ID(getJob_ID());
                            jobDataAdapter.addJobNote(jobNote);
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupted download is only logged, and whatever was assigned so far is
                    // returned as a success.
                    e.printStackTrace();
                }

                return masterJobNotes;

            } catch (QMSWebServiceException e) {
                // The failure is recorded here for onPostExecute, because callbacks cannot run on
                // this background thread.
                hasError = true;
                backgroundException = e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<JobNote> result) {
            // Runs on the UI thread: hasError decides between onFinish with the downloaded list
            // and onError with the stored exception.
            if (!hasError)
                callbackListener.onFinish(result);
            else {
                if (QMSWebServiceException.class.isInstance(backgroundException)) {

                    QMSWebServiceException exception = (QMSWebServiceException) backgroundException;
                }

                callbackListener.onError(backgroundException);
            }
        }
    }
}
