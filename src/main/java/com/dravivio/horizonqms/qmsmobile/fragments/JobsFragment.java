/*
 * Shows a list of jobs read from the local database through a cursor loader and lets the user act
 * on each job. The list is chosen either by a fixed filter code passed to newInstance or, when
 * that code is 0, by the toolbar spinner position combined with the saved filter. Tapping a row
 * opens job details in a side pane in landscape or in a separate activity otherwise. Swiping a row
 * reveals buttons that depend on the job's state code, and "more" opens a bottom sheet with
 * further actions. Every action listener first closes the shared bottomSheetDialog and any open
 * swipe, then shows a dialog fragment, and any activity result carrying data triggers a jobs sync.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.activities.AttachmentSelectorActivity;
import com.dravivio.horizonqms.qmsmobile.activities.FragmentLoaderActivity;
import com.dravivio.horizonqms.qmsmobile.behaviors.IActionbar;
import com.dravivio.horizonqms.qmsmobile.behaviors.IHidingScrollListener;
import com.dravivio.horizonqms.qmsmobile.behaviors.ISearchableFragment;
import com.dravivio.horizonqms.qmsmobile.behaviors.ISwipeableListItem;
import com.dravivio.horizonqms.qmsmobile.components.BottomSheetDialog;
import com.dravivio.horizonqms.qmsmobile.components.RecyclerView.ListRecyclerView;
import com.dravivio.horizonqms.qmsmobile.components.RecyclerView.SwipeableItemClickListener;
import com.dravivio.horizonqms.qmsmobile.components.fab.FloatingActionButton;
import com.dravivio.horizonqms.qmsmobile.components.fab.FloatingActionsMenu;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.DataSelector;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataAdapter;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataSelector;
import com.dravivio.horizonqms.qmsmobile.data.dataParsers.JobCursorParser;
import com.dravivio.horizonqms.qmsmobile.filters.JobsFilter;
import com.dravivio.horizonqms.qmsmobile.layoutAdapters.JobsListAdapter;
import com.dravivio.horizonqms.qmsmobile.managers.UserAuthorization;
import com.dravivio.horizonqms.qmsmobile.models.DbModelBase;
import com.dravivio.horizonqms.qmsmobile.models.Job;
import com.dravivio.horizonqms.qmsmobile.models.KeyValuePair;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.sync.SyncManager;
import com.dravivio.horizonqms.qmsmobile.utils.DialogHelper;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;
import com.dravivio.horizonqms.qmsmobile.utils.TelephonyHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides the list, search, action bar and scroll-hiding callbacks from the four interfaces, the
 * data flow runs through the FragmentBase overrides getTitle, initializeFragmentData,
 * onCreateLoader and bindFragmentData.
 */
public class JobsFragment extends FragmentBase
        implements ISwipeableListItem, ISearchableFragment, IActionbar, IHidingScrollListener {
    /**
     * Reads nothing from the parcel, so a fragment created here has no arguments: filter and
     * caller both read as 0, which means spinner mode with the add button allowed.
     */
    public static final Parcelable.Creator<JobsFragment> CREATOR = new Parcelable.Creator<JobsFragment>() {
        @Override
        public JobsFragment createFromParcel(Parcel in) {
            return new JobsFragment();
        }

        @Override
        public JobsFragment[] newArray(int size) {
            return new JobsFragment[size];
        }
    };
    /**
     * Fixed filter codes, stored as a long under "Filter"; each code picks both the title in
     * getTitle and the loader in onCreateLoader, while 0 (no code) means spinner mode.
     */
    public static final int BUNDLE_FILTER_OPENED_REQUESTS = 1;
    public static final int BUNDLE_FILTER_OPENED_POSTS = 2;
    public static final int BUNDLE_FILTER_OPENED_OCCUPIED_REQUESTS = 3;
    public static final int BUNDLE_FILTER_OPENED_NEW_REQUESTS = 4;
    public static final int BUNDLE_FILTER_OVERDUE_REQUESTS = 5;
    public static final int BUNDLE_FILTER_POSTPONED_REQUESTS = 6;
    /**
     * Caller code stored under "Caller"; any non-zero caller hides the add button in
     * initializeFloatingActionButton.
     */
    public static final int BUNDLE_CALLER_HOME = 1;
    /**
     * ID and MODE are the keys read from the result extras in onActivityResult.
     */
    public static final String ID = "ID";
    public static final String MODE = "MODE";
    public static final String JOBID = "JobID";
    private static final String TAG = "JobsFragment";
    private static final String PREFERENCES_FILTER = "JobsFilter";
    /**
     * Spinner positions; onCreateLoader switches on the selected position, not on the item key, so
     * these values must match the order of the items built in getToolbarSpinnerItems.
     */
    private static final int LIST_VIEW_ACTIVE_JOBS = 0;
    private static final int LIST_VIEW_USER_JOBS = 1;
    private static final int LIST_VIEW_USER_POSTS = 2;
    private static final int LIST_VIEW_USER_DEPT_JOBS = 3;
    private ListRecyclerView recyclerView;
    private JobDataAdapter jobDataAdapter;
    /**
     * Holds the most recently built sheet so that every action listener can dismiss it before
     * opening a dialog; openBottomSheet replaces it on each call.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Set in initializeFloatingActionButton and animated by the scroll callbacks, so those
     * callbacks rely on that method having run first.
     */
    private FloatingActionButton addFab;
    /**
     * Permission source passed to every Job can...() check that enables or disables buttons and
     * sheet items.
     */
    private UserAuthorization userAuthorization;

    /**
     * Returns 0 when there are no arguments or no "Filter" key, and 0 falls through to spinner
     * mode everywhere this value is used.
     */
    private long getFilterBundleArgument() {
        Bundle bundle = getArguments();
        if (bundle != null)
            return bundle.getLong("Filter", 0);
        else
            return 0;
    }

    /**
     * Returns 0 when there are no arguments or no "Caller" key, which leaves the add button
     * eligible to show.
     */
    private int getCallerBundleArgument() {
        Bundle bundle = getArguments();
        if (bundle != null)
            return bundle.getInt("Caller", 0);
        else
            return 0;
    }

    @Override
    protected String getTitle() {
        String title = "";
        // The long is cast to int to match the constants; for example, filter 5 gives the overdue
        // title, and 0 or any unknown value leaves the title empty.
        switch ((int) getFilterBundleArgument()) {
            case BUNDLE_FILTER_OPENED_REQUESTS:
                title = getString(R.string.your_requests);
                break;
            case BUNDLE_FILTER_OPENED_POSTS:
                title = getString(R.string.your_posts);
                break;
            case BUNDLE_FILTER_OPENED_OCCUPIED_REQUESTS:
                title = getString(R.string.guest_requests);
                break;
            case BUNDLE_FILTER_OPENED_NEW_REQUESTS:
                title = getString(R.string.new_requests);
                break;
            case BUNDLE_FILTER_OVERDUE_REQUESTS:
                title = getString(R.string.overdue_requests);
                break;
            case BUNDLE_FILTER_POSTPONED_REQUESTS:
                title = getString(R.string.postponed_requests);
                break;
        }
        return title;
    }

    @Override
    protected void initializeFragmentData(Context context) {
        setFragmentLayoutID(R.layout.jobs_fragment);
        setPreferencesFilterName(PREFERENCES_FILTER);
        // The spinner is offered only in spinner mode, because a fixed filter ignores the spinner
        // position in onCreateLoader.
        setToolbarSpinnerEnabled(getFilterBundleArgument() == 0);
        setToolbarSpinnerSelectionPreserved(true);
    }

    /**
     * The filter is stored with putLong even though it arrives as an int, because
     * getFilterBundleArgument reads it with getLong, and Bundle.getLong on an int entry would
     * return the default 0.
     */
    public static JobsFragment newInstance(int caller, int filter) {
        JobsFragment jobsFragment = new JobsFragment();
        Bundle args = new Bundle();
        args.putInt("Caller", caller);
        args.putLong("Filter", filter);
        jobsFragment.setArguments(args);
        return jobsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both helpers are created here, before onCreateView and the loader callbacks, which use
        // them.
        setHasOptionsMenu(true);
        jobDataAdapter = new JobDataAdapter(getContext());
        userAuthorization = new UserAuthorization(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        recyclerView = (ListRecyclerView) fragmentView.findViewById(R.id.recyclerView);
        recyclerView.attach(this, new JobsListAdapter(), true, true);

        if (fragmentView != null) {
            // The details pane exists only in some layouts; when it is present, it is shown in
            // landscape and collapsed with GONE otherwise, so the list takes the full width.
            RelativeLayout detailsPane = (RelativeLayout) fragmentView.findViewById(R.id.details_pane);
            if (detailsPane != null) {
                if (isLandscapeLayout()) {
                    Log.d(TAG, "onCreateView: show details pane");
                    detailsPane.setVisibility(View.VISIBLE);
                } else {
                    Log.d(TAG, "onCreateView: hide details pane");
                    detailsPane.setVisibility(View.GONE);
                }
            }
        }
        return fragmentView;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        FragmentLoader fragmentLoader = new FragmentLoader(getFragmentManager());
        // The selection is read from the list adapter after the view state is restored; a value of
        // 0 or less means nothing is selected.
        long restored_ID = recyclerView.getListAdapter().getSelected_ID();
        // On a first start in landscape, the pane gets a placeholder so it is never blank before
        // the user taps a row.
        if (savedInstanceState == null) {//first time init
            if (isLandscapeLayout()) {//init details pane with default fragment
                EmptyFragment emptyFragment = EmptyFragment.newInstance(getString(R.string.no_item_selected_in_the_list));
                fragmentLoader.loadFragment(getContext(), emptyFragment, R.id.details_container_layout, true, false);
            }
        } else {//state restored
            // After a restore in landscape, the details for the row that was selected are rebuilt
            // from its id, or the placeholder is shown when no row was selected.
            if (isLandscapeLayout() && restored_ID > 0) {//restore details fragment of the selected item
                JobDetailsFragment jobDetailsFragment = JobDetailsFragment.newInstance(restored_ID);
                fragmentLoader.loadFragment(getContext(), jobDetailsFragment, R.id.details_container_layout, true, false);
            } else if (isLandscapeLayout() && restored_ID <= 0) {//no item selected, restore empty fragment
                EmptyFragment emptyFragment = EmptyFragment.newInstance(getString(R.string.no_item_selected_in_the_list));
                fragmentLoader.loadFragment(getContext(), emptyFragment, R.id.details_container_layout, true, false);
            } else if (!isLandscapeLayout()) {//portrait detected, remove details fragment
                Log.d(TAG, "onViewStateRestored: portrate, finding details fragment");
                Fragment fragment = getFragmentManager().findFragmentByTag(JobDetailsFragment.class.getSimpleName());
                if (fragment != null) {
                    Log.d(TAG, "onViewStateRestored: portrate, deleting details fragment-" + fragment.getClass().getSimpleName());
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.remove(fragment);
                    fragmentTransaction.commit();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result that carries an Intent triggers a jobs sync; request code 1 is shared by
        // the details activity, the add dialog, the camera and the file chooser.
        if (data != null) {
            SyncManager.sendSyncRequest(SyncManager.SYNC_STAGE_JOBS);
            switch (requestCode) {
                case 1:
                    Bundle bundle = data.getExtras();
                    long returned_ID = bundle.getLong(ID);
                    // Only an "ADD" result on a phone opens the new job: a returned ID of 42
                    // starts a details activity for row 42, while on a tablet nothing more happens
                    // beyond the sync.
                    if (bundle.getString(MODE).equals("ADD")) //job added
                        if (!getResources().getBoolean(R.bool.isTablet)) {
                            JobDetailsFragment jobDetailsFragment = JobDetailsFragment.newInstance(returned_ID);
                            startJobDetailsActivity(jobDetailsFragment);
                        }
                    break;
            }
        }
    }

    @Override
    protected List<KeyValuePair> getToolbarSpinnerItems() {
        // Each key is the spinner position as a string, and the items are added in the same order
        // as the LIST_VIEW constants, so a position maps directly to a list type.
        List<KeyValuePair> list = new ArrayList<>();
        list.add(new KeyValuePair(String.valueOf(LIST_VIEW_ACTIVE_JOBS), getString(R.string.active_jobs)));
        list.add(new KeyValuePair(String.valueOf(LIST_VIEW_USER_JOBS), getString(R.string.your_requests)));
        list.add(new KeyValuePair(String.valueOf(LIST_VIEW_USER_POSTS), getString(R.string.your_posts)));
        list.add(new KeyValuePair(String.valueOf(LIST_VIEW_USER_DEPT_JOBS), getString(R.string.your_dept_requests)));
        return list;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every reload scrolls to the top and clears the selection, so the selection cannot point
        // at a row from the previous cursor.
        Log.v(TAG, "onCreateLoader: started for loader#" + id);
        //reset list selected item
        recyclerView.scrollToPosition(0);
        recyclerView.getListAdapter().setSelected_ID(-1L, 0);

        JobDataSelector selector;
        CursorLoader cursorLoader = null;

        // Because the selection was just cleared, an open details pane in landscape is blanked
        // instead of still showing the old job.
        if (isLandscapeLayout()) {
            JobDetailsFragment fragment = (JobDetailsFragment) getFragmentManager().findFragmentByTag(JobDetailsFragment.class.getSimpleName());
            if (fragment != null) {
                Log.d(TAG, "onCreateLoader: job details fragment found");
                fragment.showAsEmpty(true);
            }
        }

        // Fixed filters build hard-coded selectors and ignore the saved filter; the requests and
        // posts filters use the same selector with different loaders, and the occupied filter
        // differs from them only in its eighth argument (1 instead of -1).
        switch ((int) getFilterBundleArgument()) {
            case BUNDLE_FILTER_OPENED_REQUESTS:
                selector = JobsFilter.GetJobSelector(true, true, false, false, true, null, null, -1, null);
                cursorLoader = jobDataAdapter.reader.getUserJobsLoader(selector);
                break;
            case BUNDLE_FILTER_OPENED_NEW_REQUESTS:
                selector = JobsFilter.GetJobSelector(true, false, false, false, false, null, null, -1, null);
                cursorLoader = jobDataAdapter.reader.getNewJobsLoader(selector);
                break;
            case BUNDLE_FILTER_OPENED_POSTS:
                selector = JobsFilter.GetJobSelector(true, true, false, false, true, null, null, -1, null);
                cursorLoader = jobDataAdapter.reader.getUserPostsLoader(selector);
                break;
            case BUNDLE_FILTER_OPENED_OCCUPIED_REQUESTS:
                selector = JobsFilter.GetJobSelector(true, true, false, false, true, null, null, 1, null);
                cursorLoader = jobDataAdapter.reader.getGuestJobsLoader(selector);
                break;
            case BUNDLE_FILTER_OVERDUE_REQUESTS:
                selector = JobsFilter.GetJobSelector(null, null, false, null, null, true, null, -1, null);
                cursorLoader = jobDataAdapter.reader.getOverdueJobsLoader(selector);
                break;
            case BUNDLE_FILTER_POSTPONED_REQUESTS:
                selector = JobsFilter.GetJobSelector(false, false, false, false, true, null, null, -1, null);
                cursorLoader = jobDataAdapter.reader.getPostponedJobsLoader(selector);
                break;
            // In spinner mode, the selector comes from the saved filter, so a change saved in the
            // filter dialog applies on the next load.
            default:
                getActivity().setTitle("");
                selector = JobsFilter.GetJobSelectorFromSavedFilter(getContext());
                Spinner spinner = getToolbarSpinner();
                if (spinner != null) {
                    // For example, position 2 selects the user-posts loader, and any position
                    // outside 0..3 falls back to active jobs.
                    switch (spinner.getSelectedItemPosition()) {
                        case LIST_VIEW_ACTIVE_JOBS:
                            cursorLoader = jobDataAdapter.reader.getActiveJobsLoader(selector);
                            break;
                        case LIST_VIEW_USER_JOBS:
                            cursorLoader = jobDataAdapter.reader.getUserJobsLoader(selector);
                            break;
                        case LIST_VIEW_USER_POSTS:
                            cursorLoader = jobDataAdapter.reader.getUserPostsLoader(selector);
                            break;
                        case LIST_VIEW_USER_DEPT_JOBS:
                            cursorLoader = jobDataAdapter.reader.getUserDepartmentJobsLoader(selector);
                            break;
                        default:
                            cursorLoader = jobDataAdapter.reader.getActiveJobsLoader(selector);
                            break;
                    }
                } else {//no spinner; active jobs list used as the default option
                    cursorLoader = jobDataAdapter.reader.getActiveJobsLoader(selector);
                }
        }
        return cursorLoader;
    }

    @Override
    protected void bindFragmentData(Loader<Cursor> loader, Cursor data) {
        // The base class handles the result first, then the list is rebound to the new cursor,
        // with JobCursorParser turning rows into Job items.
        super.bindFragmentData(loader, data);
        Log.d(TAG, "bindFragmentData: started");
        recyclerView.bindListAdapter(data, new JobCursorParser(), true);
    }

    /**
     * Builds a new sheet on each call; a null job shows nothing. Items depend on the state code,
     * compared as is, and each item is enabled by the matching Job permission check. A code that
     * matches no case shows a sheet with only its title. Listeners receive a null swiped item
     * because the sheet is not tied to a swipe.
     */
    public void openBottomSheet(Job job) {
        if (job != null) {
            Log.d(TAG, "openBottomSheet: job id=" + job.getJobID());
            bottomSheetDialog = new BottomSheetDialog(getContext(), getString(R.string.action_to_take_with_parameter, getString(R.string.action_to_take), job.getJobID()));
            switch (job.getJobStateCode()) {
                case "A":
                    bottomSheetDialog.addBottomSheetItem(R.string.finish, R.drawable.finish_icon, job.canFinishJob(userAuthorization), getOnFinishClickListener(job, null));
                    bottomSheetDialog.addBottomSheetItem(R.string.postponed, R.drawable.postpone_icon, job.canPostponeJob(userAuthorization), getOnPostponeClickListener(job, null));
                    bottomSheetDialog.addBottomSheetItem(R.string.cancel, R.drawable.cancel_icon, job.canCancelJob(userAuthorization), getOnCancelClickListener(job, null));
                    // Photo and file items appear only when the loaded web API level is 5 or
                    // higher; for example, a "K" job on API 4 gets only assign, finish, cancel, a
                    // divider and edit.
                    if (QMSWebServiceClient.getLoadedWebApi(getContext()) >= 5) {
                        bottomSheetDialog.addBottomSheetDivider();
                        bottomSheetDialog.addBottomSheetItem(R.string.take_photo, R.drawable.take_photo_icon, job.canAttachDocuments(userAuthorization), getOnTakePhotoClickListener(job));
                        bottomSheetDialog.addBottomSheetItem(R.string.attach_file, R.drawable.attach_file_icon, job.canAttachDocuments(userAuthorization), getOnAttachFileClickListener(job));
                    }
                    break;
                case "K":
                case "N":
                    bottomSheetDialog.addBottomSheetItem(R.string.assign, R.drawable.assign_icon, job.canAssignJob(userAuthorization), getOnAssignClickListener(job, null));
                    bottomSheetDialog.addBottomSheetItem(R.string.finish, R.drawable.finish_icon, job.canFinishJob(userAuthorization), getOnFinishClickListener(job, null));
                    bottomSheetDialog.addBottomSheetItem(R.string.cancel, R.drawable.cancel_icon, job.canCancelJob(userAuthorization), getOnCancelClickListener(job, null));
                    bottomSheetDialog.addBottomSheetDivider();
                    bottomSheetDialog.addBottomSheetItem(R.string.edit, R.drawable.edit_icon, job.canEditJob(userAuthorization), getOnEditClickListener(job));
                    if (QMSWebServiceClient.getLoadedWebApi(getContext()) >= 5) {
                        bottomSheetDialog.addBottomSheetItem(R.string.take_photo, R.drawable.take_photo_icon, job.canAttachDocuments(userAuthorization), getOnTakePhotoClickListener(job));
                        bottomSheetDialog.addBottomSheetItem(R.string.attach_file, R.drawable.attach_file_icon, job.canAttachDocuments(userAuthorization), getOnAttachFileClickListener(job));
                    }
                    break;
                case "F":
                case "X":
                    bottomSheetDialog.addBottomSheetItem(R.string.activate, R.drawable.assign_icon, job.canActiveJob(userAuthorization), getOnActivateClickListener(job, null));
                    break;
                case "P":
                    bottomSheetDialog.addBottomSheetItem(R.string.activate, R.drawable.assign_icon, job.canActiveJob(userAuthorization), getOnActivateClickListener(job, null));
                    if (QMSWebServiceClient.getLoadedWebApi(getContext()) >= 5) {
                        bottomSheetDialog.addBottomSheetDivider();
                        bottomSheetDialog.addBottomSheetItem(R.string.take_photo, R.drawable.take_photo_icon, job.canAttachDocuments(userAuthorization), getOnTakePhotoClickListener(job));
                        bottomSheetDialog.addBottomSheetItem(R.string.attach_file, R.drawable.attach_file_icon, job.canAttachDocuments(userAuthorization), getOnAttachFileClickListener(job));
                    }
                    break;
            }
            bottomSheetDialog.show();
        }
    }

    /**
     * Disabling also greys the text; enabling only sets the enabled flag and leaves the text
     * colour unchanged.
     */
    private void setButtonEnabled(Button button, boolean value) {
        button.setEnabled(value);
        if (!value)
            button.setTextColor(LayoutHelper.getColor(getContext(), R.color.disabled_action));
    }

    /**
     * Started with request code 1, so closing the details activity with a result triggers the sync
     * in onActivityResult.
     */
    private void startJobDetailsActivity(Fragment fragment) {
        Intent intent = FragmentLoaderActivity.getIntent(getContext(), FragmentLoaderActivity.class, fragment);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onListItemSwipeCustomizeOptionLayout(final SwipeableItemClickListener.SwipedItem swipedItem, TextView messageTextView, final Button leftButton, final Button rightButton) {
        if (swipedItem != null && swipedItem.getItem() != null) {
            Log.d(TAG, "handleTouchEvent: dismiss and invalid position/4: jobsFragment; list item null=" + (swipedItem.getItem() == null));
            final Job selectedJob = (Job) swipedItem.getItem();
            if (selectedJob.isLocked()) {
                messageTextView.setText(getResources().getString(R.string.WR) +
                        (selectedJob.getJobID() == 0 ? "N/A" : selectedJob.getJobID()) + " " +
                        getResources().getString(R.string.locked_no_more_actions));
                rightButton.setText(R.string.back);
                leftButton.setVisibility(View.GONE);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        swipedItem.cancelSwipe();
                    }
                });
            } else {
                messageTextView.setText(getResources().getString(R.string.WRNo) + " " + (selectedJob.getJobID() == 0 ? "N/A" : selectedJob.getJobID()));
                Log.d(TAG, "SwipeableItemClickListener, onListItemSwipeCustomizeOptionLayout: job state=" + selectedJob.getJobStateCode());
                // The state code is upper-cased here, so "p" behaves like "P"; a code with no case
                // leaves the buttons untouched by this method.
                switch (selectedJob.getJobStateCode().toUpperCase()) {
                    case "A":
                        rightButton.setVisibility(View.VISIBLE);
                        rightButton.setText(R.string.job_action_finish);
                        rightButton.setOnClickListener(getOnFinishClickListener(selectedJob, swipedItem));
                        setButtonEnabled(rightButton, selectedJob.canFinishJob(userAuthorization));
                        leftButton.setVisibility(View.VISIBLE);
                        leftButton.setText(R.string.job_action_more);
                        leftButton.setOnClickListener(getOnMoreClickListener(selectedJob, swipedItem));
                        setButtonEnabled(leftButton, true);
                        break;
                    case "P":
                        rightButton.setVisibility(View.VISIBLE);
                        rightButton.setText(R.string.job_action_activate);
                        rightButton.setOnClickListener(getOnActivateClickListener(selectedJob, swipedItem));
                        setButtonEnabled(rightButton, selectedJob.canActiveJob(userAuthorization));
                        // For a postponed job, the sheet only adds attachment items at API 5 or
                        // higher; below that level it would repeat the activate action, so "more"
                        // is hidden instead.
                        if (QMSWebServiceClient.getLoadedWebApi(getContext()) >= 5) {
                            leftButton.setVisibility(View.VISIBLE);
                            leftButton.setText(R.string.job_action_more);
                            leftButton.setOnClickListener(getOnMoreClickListener(selectedJob, swipedItem));
                        } else
                            leftButton.setVisibility(View.INVISIBLE);
                        break;
                    // Finished and cancelled jobs offer only activation, and their sheet would
                    // hold nothing more, so no "more" button is shown.
                    case "F":
                        rightButton.setVisibility(View.VISIBLE);
                        rightButton.setText(R.string.job_action_activate);
                        rightButton.setOnClickListener(getOnActivateClickListener(selectedJob, swipedItem));
                        setButtonEnabled(rightButton, selectedJob.canActiveJob(userAuthorization));
                        leftButton.setVisibility(View.INVISIBLE);
                        break;
                    case "X":
                        rightButton.setVisibility(View.VISIBLE);
                        rightButton.setText(R.string.job_action_activate);
                        rightButton.setOnClickListener(getOnActivateClickListener(selectedJob, swipedItem));
                        setButtonEnabled(rightButton, selectedJob.canActiveJob(userAuthorization));
                        leftButton.setVisibility(View.INVISIBLE);
                        break;
                    // New and "K" jobs share the same layout: assign on the right, gated by
                    // canAssignJob, and "more" on the left, always enabled.
                    case "N":
                        rightButton.setVisibility(View.VISIBLE);
                        rightButton.setText(R.string.job_action_assign);
                        rightButton.setOnClickListener(getOnAssignClickListener(selectedJob, swipedItem));
                        setButtonEnabled(rightButton, selectedJob.canAssignJob(userAuthorization));
                        leftButton.setVisibility(View.VISIBLE);
                        leftButton.setText(R.string.job_action_more);
                        leftButton.setOnClickListener(getOnMoreClickListener(selectedJob, swipedItem));
                        setButtonEnabled(leftButton, true);
                        break;
                    case "K":
                        rightButton.setVisibility(View.VISIBLE);
                        rightButton.setText(R.string.job_action_assign);
                        rightButton.setOnClickListener(getOnAssignClickListener(selectedJob, swipedItem));
                        setButtonEnabled(rightButton, selectedJob.canAssignJob(userAuthorization));
                        leftButton.setVisibility(View.VISIBLE);
                        leftButton.setText(R.string.job_action_more);
                        leftButton.setOnClickListener(getOnMoreClickListener(selectedJob, swipedItem));
                        setButtonEnabled(leftButton, true);
                        break;
                }
            }
        }
    }

    /**
     * The swipe itself needs no handling here; the buttons set in
     * onListItemSwipeCustomizeOptionLayout do the work.
     */
    @Override
    public void onListItemSwipe(SwipeableItemClickListener.SwipedItem swipedItem, SwipeableItemClickListener.SwipeDirection direction) {

    }

    @Override
    public void onListItemSwipeCancel(SwipeableItemClickListener.SwipedItem swipedItem, SwipeableItemClickListener.SwipeCancellationReason reason) {

    }

    @Override
    public SwipeableItemClickListener.SwipeMode getSwipeMode() {
        // Swiping is turned off on a tablet in landscape, where a tap fills the side pane;
        // otherwise a single swipe is allowed.
        return ((getResources().getBoolean(R.bool.isTablet) && LayoutHelper.isLandscapeLayout(getContext())) ?
                SwipeableItemClickListener.SwipeMode.NONE : SwipeableItemClickListener.SwipeMode.SINGLE_SWIPE);
    }

    @Override
    public void onListItemClick(View view, int position, DbModelBase listItem) {
        // A null item is ignored. In landscape, the details fragment is created with extra
        // arguments 0L and false and loaded into the pane; in portrait, it opens through
        // startJobDetailsActivity.
        if (listItem != null) {
            if (isLandscapeLayout()) {//tablet orientation, loading job details fragment in second pane
                JobDetailsFragment jobDetailsFragment = JobDetailsFragment.newInstance(listItem.get_ID().longValue(), 0L, false);
                new FragmentLoader(getFragmentManager()).loadFragment(getContext(), jobDetailsFragment, R.id.details_container_layout, true, false);
            } else {//open job details as a new activity (new window)
                JobDetailsFragment jobDetailsFragment = JobDetailsFragment.newInstance(listItem.get_ID().longValue());
                startJobDetailsActivity(jobDetailsFragment);
            }
        }
    }

    @Override
    protected boolean isFragmentDataEmpty() {
        // Reports the emptiness of the list as currently bound.
        boolean isEmpty = recyclerView.isEmpty();
        Log.d(TAG, "isFragmentDataEmpty: " + isEmpty);
        return isEmpty;
    }

    @Override
    public boolean isToolbarFilterMenuEnabled() {
        // The filter menu is offered only in spinner mode, since the fixed filters in
        // onCreateLoader never read the saved filter.
        return getFilterBundleArgument() == 0;
    }

    @Override
    public boolean isToolbarSearchMenuEnabled() {
        return true;
    }

    @Override
    public boolean OnSearchQuerySubmit(String query, boolean restoringSearchState) {
        // Submit and change filter the same list and differ only in the second flag passed to
        // filterList (true here, false on change).
        return recyclerView.filterList(query, true);
    }

    @Override
    public boolean OnSearchQueryChange(String query) {
        return recyclerView.filterList(query, false);
    }

    @Override
    public boolean OnSearchQueryApplied(String query, boolean searchStateRestored) {
        Log.d(TAG, "OnSearchQueryApplied: started");
        // A new search scrolls to the top, while a restored search keeps its position; the adapter
        // is then refreshed in both cases.
        if (!searchStateRestored)
            recyclerView.scrollToPosition(0);
        recyclerView.getListAdapter().notifyDataSetChanged();
        if (isLandscapeLayout()) {
            JobDetailsFragment fragment = (JobDetailsFragment) getFragmentManager().findFragmentByTag(JobDetailsFragment.class.getSimpleName());
            if (fragment != null) {
                Log.d(TAG, "OnSearchQueryApplied: job details fragment found");
                Log.d(TAG, "OnSearchQueryApplied: filteredListHasValidSelectedItem=" + recyclerView.getListAdapter().filteredListHasValidSelectedItem());
                // In landscape, the details pane is blanked when the filtered list no longer
                // contains a valid selected row, and shown again when it does.
                fragment.showAsEmpty(!recyclerView.getListAdapter().filteredListHasValidSelectedItem());
            }
        }
        return false;
    }

    @Override
    public boolean OnSearchOpen(View view) {
        return false;
    }

    @Override
    public boolean OnSearchClose() {
        return false;
    }

    @Override
    public boolean OnSearchClosing(MenuItem item) {
        return false;
    }

    @Override
    public void loadFilterDialog() {
        Log.d(TAG, "loadFilterDialog: started");
        // The dialog is given this fragment as its callback, so saving comes back through
        // onFilterDialogSave.
        JobsFilter jobsFilter = new JobsFilter(getContext(), this, inflater, true);
        jobsFilter.showFilterDialog();
        Log.d(TAG, "loadFilterDialog: end");
    }

    @Override
    public void onFilterDialogSave(DataSelector selector) {
        // Reloads the data; onCreateLoader reads the saved filter again, so the new settings take
        // effect from there.
        loadFragmentData(true);
    }

    @Override
    public void onFilterDialogCancel() {

    }

    @Override
    public void initializeActionbarButtons(ArrayList<RelativeLayout> buttons) {

    }

    @Override
    public void initializeFloatingActionButton(final FloatingActionButton fab) {
        addFab = fab;
        // For example, a fragment opened from home (caller 1) never shows the add button, even for
        // a user allowed to add jobs.
        boolean visible = (userAuthorization.canAddNewJob() && getCallerBundleArgument() == 0);
        LayoutHelper.setActionBarFabStyle(getContext(), fab, R.drawable.add_icon, visible, visible);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0L for both ids builds the dialog for a new job.
                JobAddEditDialogFragment jobAddEditDialogFragment = JobAddEditDialogFragment.newInstance(0L, 0L, null);
                // Started for a result (request code 1) so the "ADD" result reaches onActivityResult.
                FragmentLoader.setHasToolbarControlBundleArgument(jobAddEditDialogFragment, true);
                startActivityForResult(FragmentLoaderActivity.getIntent(getContext(), FragmentLoaderActivity.class, jobAddEditDialogFragment), 1);
            }
        });
    }

    @Override
    public void initializeFloatingActionMenu(FloatingActionsMenu floatingActionMenu) {

    }

    @Override
    public IActionbar.ActionbarStyle getActionbarStyle() {
        return IActionbar.ActionbarStyle.FLOATING_ACTION_BUTTON;
    }

    @Override
    public void onScrollingHide() {
        // Assumes addFab was set by initializeFloatingActionButton before any scrolling happens.
        addFab.animateFabOut();
    }

    @Override
    public void onScrollingShow() {
        addFab.animateFabIn();
    }

    /**
     * Same order in each action listener: close the sheet if it is showing, close the swipe if
     * there is one, then show the dialog for the job's ID and row _ID.
     */
    private View.OnClickListener getOnAssignClickListener(final Job job, final SwipeableItemClickListener.SwipedItem swipedItem) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();
                if (swipedItem != null)
                    swipedItem.cancelSwipe();
                JobAssignDialogFragment jobAssignDialogFragment = JobAssignDialogFragment.newInstance(job.getJobID(), job.get_ID(), 0L);
                new FragmentLoader(getFragmentManager()).showDialogFragment(getContext(), jobAssignDialogFragment);
            }
        };
    }
    /**
     * The finish dialog also receives 0L as its third argument, like the assign dialog.
     */
    private View.OnClickListener getOnFinishClickListener(final Job job, final SwipeableItemClickListener.SwipedItem swipedItem) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();
                if (swipedItem != null)
                    swipedItem.cancelSwipe();
                JobFinishDialogFragment jobFinishDialogFragment = JobFinishDialogFragment.newInstance(job.getJobID(), job.get_ID(), 0L);
                new FragmentLoader(getFragmentManager()).showDialogFragment(getContext(), jobFinishDialogFragment);
            }
        };
    }
    /**
     * The cancel dialog is built from only the job ID and row _ID.
     */
    private View.OnClickListener getOnCancelClickListener(final Job job, final SwipeableItemClickListener.SwipedItem swipedItem) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();
                if (swipedItem != null)
                    swipedItem.cancelSwipe();
                JobCancelDialogFragment jobCancelDialogFragment = JobCancelDialogFragment.newInstance(job.getJobID(), job.get_ID());
                new FragmentLoader(getFragmentManager()).showDialogFragment(getContext(), jobCancelDialogFragment);
            }
        };
    }
    /**
     * Used only from the sheet, and only for "A" jobs.
     */
    private View.OnClickListener getOnPostponeClickListener(final Job job, final SwipeableItemClickListener.SwipedItem swipedItem) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();
                if (swipedItem != null)
                    swipedItem.cancelSwipe();
                JobPostpondDialogFragment jobPostpondDialogFragment = JobPostpondDialogFragment.newInstance(job.getJobID(), job.get_ID());
                new FragmentLoader(getFragmentManager()).showDialogFragment(getContext(), jobPostpondDialogFragment);
            }
        };
    }
    /**
     * Offered both from the swipe and from the sheet for "F", "X" and "P" jobs.
     */
    private View.OnClickListener getOnActivateClickListener(final Job job, final SwipeableItemClickListener.SwipedItem swipedItem) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                bottomSheetDialog.dismiss();
                if (swipedItem != null)
                    swipedItem.cancelSwipe();
                JobActivateDialogFragment jobActivateDialogFragment = JobActivateDialogFragment.newInstance(job.getJobID(), job.get_ID());
                new FragmentLoader(getFragmentManager()).showDialogFragment(getContext(), jobActivateDialogFragment);
            }
        };
    }
    /**
     * Has no swiped-item parameter because edit is offered only in the sheet; the dialog gets the
     * existing job ID and row _ID instead of the 0L pair used for a new job.
     */
    private View.OnClickListener getOnEditClickListener(final Job job) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();
                JobAddEditDialogFragment jobAddEditDialogFragment = JobAddEditDialogFragment.newInstance(job.getJobID().longValue(), job.get_ID().longValue(), null);
                new FragmentLoader(getFragmentManager()).showDialogFragment(getContext(), jobAddEditDialogFragment);
            }
        };
    }
    private View.OnClickListener getOnTakePhotoClickListener(final Job job) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both camera and storage permission are needed; if either is missing, a
                // permission dialog appears and the sheet stays open.
                if (!TelephonyHelper.hasCameraPermission(getContext()) || !TelephonyHelper.hasStoragePermission(getContext())) {
                    DialogHelper.ShowPermissionDialog(getActivity(), R.string.take_photo_permission_request_message);
                } else {
                    if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                        bottomSheetDialog.dismiss();
                    Intent intent = AttachmentSelectorActivity.getIntent(getContext(), "JobCamera", job.get_ID().longValue());
                    // Request code 1 means a returned attachment result also triggers the jobs
                    // sync.
                    startActivityForResult(intent, 1);
                }
            }
        };
    }
    private View.OnClickListener getOnAttachFileClickListener(final Job job) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking a file needs only storage permission; otherwise the flow matches the
                // photo listener, using the "fileChooser" mode.
                if (!TelephonyHelper.hasStoragePermission(getContext())) {
                    DialogHelper.ShowPermissionDialog(getActivity(), R.string.storage_permission_request_message);
                } else {
                    if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                        bottomSheetDialog.dismiss();
                    Intent intent = AttachmentSelectorActivity.getIntent(getContext(), "fileChooser", job.get_ID().longValue());
                    startActivityForResult(intent, 1);
                }
            }
        };
    }
    /**
     * Closes the current sheet and swipe before openBottomSheet builds a new sheet for the same
     * job.
     */
    private View.OnClickListener getOnMoreClickListener(final Job job, final SwipeableItemClickListener.SwipedItem swipedItem) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();
                if (swipedItem != null)
                    swipedItem.cancelSwipe();
                openBottomSheet(job);
            }
        };
    }
}
