/*
 * Shows the details of one job, found by a local id kept in the fragment arguments, and offers the
 * actions that suit its state. The job is first read straight from JobDataReader when the fragment
 * data is set up. It is then replaced by the row the cursor loader delivers, after which
 * bindFragmentData fills the detail fields, the status badge and the flag icons. The shared job
 * field drives every view and action: the action bar buttons, the floating button and the bottom
 * sheet pick their items from its state code and enable them through UserAuthorization checks.
 * Most actions close any showing bottom sheet, then open a dialog fragment or start the attachment
 * selector.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.activities.AttachmentSelectorActivity;
import com.dravivio.horizonqms.qmsmobile.behaviors.IActionbar;
import com.dravivio.horizonqms.qmsmobile.components.BottomSheetDialog;
import com.dravivio.horizonqms.qmsmobile.components.fab.FloatingActionButton;
import com.dravivio.horizonqms.qmsmobile.components.fab.FloatingActionsMenu;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataReader;
import com.dravivio.horizonqms.qmsmobile.managers.UserAuthorization;
import com.dravivio.horizonqms.qmsmobile.models.Job;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;
import com.dravivio.horizonqms.qmsmobile.utils.DialogHelper;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;
import com.dravivio.horizonqms.qmsmobile.utils.TelephonyHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

/**
 * Also implements IActionbar, whose initialize methods below fill the action bar layouts, floating
 * button and menu handed to them with this job's actions.
 */
public class JobMainFragment extends FragmentBase implements IActionbar {
    private static final String TAG = "JobMainFragment";
    /**
     * get_ID returns the value under BUNDLE_JOB_ID, and that value is passed to getJob and
     * getJobLoader; it is separate from job.getJobID(), which the request hint displays.
     */
    private static final String BUNDLE_JOB_ID = "_ID";
    private static final String BUNDLE_IS_ACTIONS_ENABLED = "IsActionsEnabled";

    private JobDataReader jobsReader;
    /**
     * Null until initializeFragmentData finds a job, and replaced each time bindFragmentData gets
     * a loader; the view fillers, the actions and isFragmentDataEmpty all read it.
     */
    private Job job;
    /**
     * The most recently opened bottom sheet; each openBottomSheet call replaces it, and the click
     * listeners dismiss it when it is showing.
     */
    private BottomSheetDialog bottomSheetDialog;

    /**
     * Builds a fresh fragment without reading anything from the parcel; such an instance has no
     * arguments, so get_ID gives 0 and isActionsEnabled gives true.
     */
    public static final Parcelable.Creator<JobMainFragment> CREATOR = new Parcelable.Creator<JobMainFragment>() {
        @Override
        public JobMainFragment createFromParcel(Parcel in) {
            return new JobMainFragment();
        }

        @Override
        public JobMainFragment[] newArray(int size) {
            return new JobMainFragment[size];
        }
    };

    /**
     * Sets the layout and the empty-state text, then reads the job synchronously from the local
     * database so job is set without waiting for the loader; with no arguments the id used is 0.
     */
    @Override
    protected void initializeFragmentData(Context context) {
        setFragmentLayoutID(R.layout.job_main_fragment);
        setDefaultEmptyFragmentTextId(R.string.request_details_not_found);
        jobsReader = new JobDataReader(context);

        job = jobsReader.getJob(get_ID());
    }

    /**
     * Keeps the id and the actions flag in the arguments Bundle, which the framework keeps across
     * fragment recreation, and get_ID and isActionsEnabled read them back from there.
     */
    public static JobMainFragment newInstance(long _ID, boolean isActionsEnabled) {
        JobMainFragment jobMainFragment = new JobMainFragment();
        // Supply all arguments as an argument.
        Bundle args = new Bundle();
        args.putLong(BUNDLE_JOB_ID, _ID);
        args.putBoolean(BUNDLE_IS_ACTIONS_ENABLED, isActionsEnabled);
        jobMainFragment.setArguments(args);
        return jobMainFragment;
    }

    /**
     * Returns 0 when the fragment has no arguments, and isFragmentDataEmpty treats that as no job.
     */
    private long get_ID() {
        long _ID = 0;
        if (getArguments() != null) {
            _ID = getArguments().getLong(BUNDLE_JOB_ID);
        }
        return _ID;
    }

    /**
     * Defaults to true only when there are no arguments at all; Bundle.getBoolean returns false
     * for a missing key, so a bundle without the flag turns the actions off.
     */
    private boolean isActionsEnabled() {
        boolean isActionsEnabled = true;
        if (getArguments() != null) {
            isActionsEnabled = getArguments().getBoolean(BUNDLE_IS_ACTIONS_ENABLED);
        }
        return isActionsEnabled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the loadedLayout for this fragment
        super.onCreateView(inflater, container, savedInstanceState);
        // Runs after the base onCreateView, since fragmentView comes from the base class; the
        // content layout is passed to enableContent with false.
        LayoutHelper.enableContent((ViewGroup) fragmentView.findViewById(R.id.content_layout), false);
        return fragmentView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.v(TAG, "onCreateLoader: started for loader#" + id);
        // Every loader id gets the same job loader, keyed by the argument id.
        return jobsReader.getJobLoader(get_ID());
    }

    @Override
    protected void bindFragmentData(Loader<Cursor> loader, Cursor data) {
        super.bindFragmentData(loader, data);

        Log.d(TAG, "bindFragmentData: started");

        // A null loader skips the read, which leaves the job from initializeFragmentData and the
        // views as they were.
        if (loader != null) {
            Log.v(TAG, "bindFragmentData: reading job");
            // Job.read replaces the field even when it returns null; after that
            // isFragmentDataEmpty reports empty and the fillers are skipped.
            job = Job.read(data);
            if (job == null)
                Log.v(TAG, "bindFragmentData: job is null");
            else {
                Log.v(TAG, "bindFragmentData: job found");
                // Details, then status, then flags; each filler checks job again, and fillFlags
                // also queries the local documents for the job.
                fillMainDetails();
                fillStatus();
                fillFlags();
            }
        }
    }

    @Override
    protected boolean isFragmentDataEmpty() {
        // Empty when the argument id is 0 or negative, or when no job was read; for example a
        // fragment built by CREATOR has id 0 and counts as empty.
        return get_ID() <= 0 || job == null;
    }

    private void fillMainDetails() {
        if (job != null) {
            // Type name and department code joined with a comma, so type "Cleaning" with
            // department "HK" shows "Cleaning, HK".
            String jobType = job.getJobTypeName() + ", " + job.getTargetDepartmentCode();
            AutoCompleteTextView editTextJobTypeView = fragmentView.findViewById(R.id.editTextJobType);

            if (!jobType.isEmpty()) {
                editTextJobTypeView.setText(jobType);
            }

            TextInputLayout requestTextLayout = fragmentView.findViewById(R.id.input_layout_request);
            // The server job number is added to the hint when it is non-zero, giving the request
            // label followed by " # 1234" for job 1234; a 0 number leaves just the label.
            if (job.getJobID() != 0)
                requestTextLayout.setHint(getString(R.string.request) + " # " + job.getJobID());
            else
                requestTextLayout.setHint(getString(R.string.request));

            // Location + Guest Name
            String location;
            // The guest name is added only when it is non-null and non-empty, so location "Room
            // 101" with guest "G" shows "Room 101, G", and an empty guest shows just "Room 101".
            if (job.getGuestName() != null && !Objects.equals(job.getGuestName(), ""))
                location = job.getLocationName() + ", " + job.getGuestName();
            else
                location = job.getLocationName();


            AutoCompleteTextView editTextLocationView = fragmentView.findViewById(R.id.editTextLocation);
            if (!location.isEmpty()) {
                editTextLocationView.setText(location);
            }

            TextInputLayout descriptionLayout = fragmentView.findViewById(R.id.input_layout_description);
            // The description row is hidden when the text is null or empty; otherwise it is set
            // back to VISIBLE and filled, because binding can run more than once on the same view.
            if (job.getJobDescription() == null) {
                descriptionLayout.setVisibility(View.GONE);
            }
            else if (job.getJobDescription().isEmpty()) {
                descriptionLayout.setVisibility(View.GONE);
            }
            else {
                descriptionLayout.setVisibility(View.VISIBLE);
                EditText editTextDescriptionView = fragmentView.findViewById(R.id.editTextDescription);
                editTextDescriptionView.setText(job.getJobDescription());
            }

            TextInputLayout agentLayout = fragmentView.findViewById(R.id.input_layout_agent);
            // The agent row is hidden for state N whatever the agent is, and also when the agent
            // name is null or empty.
            if (job.getJobStateCode() != null && job.getJobStateCode().equals("N"))
                agentLayout.setVisibility(View.GONE);
            else if (job.getAgentName() == null) {
                agentLayout.setVisibility(View.GONE);
            }
            else if (job.getAgentName().isEmpty()) {
                agentLayout.setVisibility(View.GONE);
            }
            else {
                agentLayout.setVisibility(View.VISIBLE);
                EditText editTextAgent = fragmentView.findViewById(R.id.editTextAgent);
                editTextAgent.setText(job.getAgentName());
            }

            // The priority field is written only when the code is non-empty; otherwise it keeps
            // whatever text it already had.
            EditText editTextPriorityCodeView = fragmentView.findViewById(R.id.editTextPriority);
            if (!job.getPriorityCode().isEmpty()) {
                editTextPriorityCodeView.setText(job.getPriorityCode());
            }
        }
    }

    private void fillFlags() {
        if (job != null) {
            // All three times are compared in milliseconds: now in system UTC, the creation time
            // and the time of the last state change.
            Date systemDateTime = null;
            try {
                systemDateTime = DateTimeHelper.getSystemUtcDateTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long systemDateTimeMs = systemDateTime.getTime();
            long createdOnMs = job.getCreatedOn().getTime();
            long stateDateMs = job.getStateDate().getTime();
            int durationInMin = job.getAllocatedTime();

            // Reading documents from local database
            ArrayList documentList = jobsReader.getAllJobDocumentsByJob_ID(job.get_ID());

            // Fill flags
            ImageView syncedImage = fragmentView.findViewById(R.id.sync_icon);
            ImageView reminderImage = fragmentView.findViewById(R.id.has_reminder_icon);
            ImageView overDueImage = fragmentView.findViewById(R.id.overdue_icon);
            ImageView attachImage = fragmentView.findViewById(R.id.has_attachment_icon);
            ImageView uploadImage = fragmentView.findViewById(R.id.upload_icon);

            // The sync icon shows while isSynced is false and hides once the job is synced.
            if (job.isSynced()) {
                syncedImage.setVisibility(View.GONE);
            } else {
                syncedImage.setVisibility(View.VISIBLE);
            }

            if (job.isHasReminder()) {
                reminderImage.setVisibility(View.VISIBLE);
            } else {
                reminderImage.setVisibility(View.GONE);
            }

            // State X never shows the overdue icon. State F measures from creation to the state
            // date, and every other code measures from creation to now. Minutes come from integer
            // division, so 30 min 59 s counts as 30 and is not over a 30-minute allocation.
            if (job.getJobStateCode().equals("X")) {
                overDueImage.setVisibility(View.GONE);
            } else if (job.getJobStateCode().equals("F")) {
                if (((stateDateMs - createdOnMs) / (1000 * 60)) > durationInMin)
                    overDueImage.setVisibility(View.VISIBLE);
                else
                    overDueImage.setVisibility(View.GONE);
            } else {
                // For example, a job created 45 minutes ago with 30 minutes allocated gives
                // 2,700,000 ms / 60,000 = 45, and 45 > 30, so the icon shows.
                if (((systemDateTimeMs - createdOnMs) / (1000 * 60)) > durationInMin)
                    overDueImage.setVisibility(View.VISIBLE);
                else
                    overDueImage.setVisibility(View.GONE);
            }

            // The attachment icon shows if the job has the attach flag or at least one local
            // document exists; it is hidden only when both are absent.
            if (!job.getHasAttach() && documentList.size() <= 0) {
                attachImage.setVisibility(View.GONE);
            } else {
                attachImage.setVisibility(View.VISIBLE);
            }

            // The upload icon needs a loaded web API level of 5 or more and a true result from
            // isThereSyncingDocuments for the local document list.
            if (QMSWebServiceClient.getLoadedWebApi(getContext()) >= 5 &&
                    jobsReader.isThereSyncingDocuments(documentList))
                uploadImage.setVisibility(View.VISIBLE);
            else
                uploadImage.setVisibility(View.GONE);
        }
    }

    private void fillStatus() {
        if (job != null) {

            int statusColor = 0;
            String jobStatusDescription = null;
            TextView jobStatusView = fragmentView.findViewById(R.id.request_status);

            // Maps each of the six state codes to a label and a colour; any other code leaves the
            // label null and the colour 0.
            switch (job.getJobStateCode()) {
                case "A":
                    jobStatusDescription = getString(R.string.job_status_assigned);
                    statusColor = getResources().getColor(R.color.job_status_assigned);
                    break;
                case "P":
                    jobStatusDescription = getString(R.string.job_status_postponed);
                    statusColor = getResources().getColor(R.color.job_status_postponed);
                    break;
                case "N":
                    jobStatusDescription = getString(R.string.job_status_new);
                    statusColor = getResources().getColor(R.color.job_status_new);
                    break;
                case "K":
                    jobStatusDescription = getString(R.string.job_status_acknowledged);
                    statusColor = getResources().getColor(R.color.job_status_acknowledged);
                    break;
                case "X":
                    jobStatusDescription = getString(R.string.job_status_canceled);
                    statusColor = getResources().getColor(R.color.job_status_canceled);
                    break;
                case "F":
                    jobStatusDescription = getString(R.string.job_status_finished);
                    statusColor = getResources().getColor(R.color.job_status_finished);
                    break;
            }

            // An unsynced job gets the disabled colour instead of its state colour but still shows
            // its state label.
            if (job.isSynced()) {
                jobStatusView.setBackgroundColor(statusColor);
            } else {
                jobStatusView.setBackgroundColor(getResources().getColor(R.color.disabled_action));
            }
            jobStatusView.setText(jobStatusDescription);
        }
    }

    /**
     * Builds a new sheet on each call, so its items follow the job's current state; each item is
     * added with an enabled flag from the matching can check against UserAuthorization.
     */
    private void openBottomSheet() {
        if (job != null) {
            Log.d(TAG, "openBottomSheet: job id=" + job.getJobID());

            bottomSheetDialog = new BottomSheetDialog(getContext(), getString(R.string.action_to_take));
            UserAuthorization userAuthorization = new UserAuthorization(getContext());

            // N and K offer assign, finish, cancel, then edit after a divider; A offers finish,
            // postpone and cancel; P offers activate; F and X offer only activate. For N, K, A and
            // P, photo and file items are added only when the loaded web API is 5 or more.
            switch (job.getJobStateCode()) {
                case "N":
                case "K":
                    bottomSheetDialog.addBottomSheetItem(R.string.assign, R.drawable.assign_icon, job.canAssignJob(userAuthorization), getOnAssignClickListener(job));
                    bottomSheetDialog.addBottomSheetItem(R.string.finish, R.drawable.finish_icon, job.canFinishJob(userAuthorization), getOnFinishClickListener(job));
                    bottomSheetDialog.addBottomSheetItem(R.string.cancel, R.drawable.cancel_icon, job.canCancelJob(userAuthorization), getOnCancelClickListener(job));

                    bottomSheetDialog.addBottomSheetDivider();

                    bottomSheetDialog.addBottomSheetItem(R.string.edit, R.drawable.edit_icon, job.canEditJob(userAuthorization), getOnEditClickListener(job));
                    if (QMSWebServiceClient.getLoadedWebApi(getContext()) >= 5) {
                        bottomSheetDialog.addBottomSheetItem(R.string.take_photo, R.drawable.take_photo_icon, job.canAttachDocuments(userAuthorization), getOnTakePhotoClickListener(job));
                        bottomSheetDialog.addBottomSheetItem(R.string.attach_file, R.drawable.attach_file_icon, job.canAttachDocuments(userAuthorization), getOnAttachFileClickListener(job));
                    }
                    break;
                case "A":
                    bottomSheetDialog.addBottomSheetItem(R.string.finish, R.drawable.finish_icon, job.canFinishJob(userAuthorization), getOnFinishClickListener(job));
                    bottomSheetDialog.addBottomSheetItem(R.string.postponed, R.drawable.postpone_icon, job.canPostponeJob(userAuthorization), getOnPostponeClickListener(job));
                    bottomSheetDialog.addBottomSheetItem(R.string.cancel, R.drawable.cancel_icon, job.canCancelJob(userAuthorization), getOnCancelClickListener(job));
                    if (QMSWebServiceClient.getLoadedWebApi(getContext()) >= 5) {
                        bottomSheetDialog.addBottomSheetDivider();
                        bottomSheetDialog.addBottomSheetItem(R.string.take_photo, R.drawable.take_photo_icon, job.canAttachDocuments(userAuthorization), getOnTakePhotoClickListener(job));
                        bottomSheetDialog.addBottomSheetItem(R.string.attach_file, R.drawable.attach_file_icon, job.canAttachDocuments(userAuthorization), getOnAttachFileClickListener(job));
                    }
                    break;
                case "P":
                    bottomSheetDialog.addBottomSheetItem(R.string.activate, R.drawable.assign_icon, job.canActiveJob(userAuthorization), getOnActivateClickListener(job));
                    if (QMSWebServiceClient.getLoadedWebApi(getContext()) >= 5) {
                        bottomSheetDialog.addBottomSheetDivider();
                        bottomSheetDialog.addBottomSheetItem(R.string.take_photo, R.drawable.take_photo_icon, job.canAttachDocuments(userAuthorization), getOnTakePhotoClickListener(job));
                        bottomSheetDialog.addBottomSheetItem(R.string.attach_file, R.drawable.attach_file_icon, job.canAttachDocuments(userAuthorization), getOnAttachFileClickListener(job));
                    }
                    break;
                case "F":
                case "X":
                    bottomSheetDialog.addBottomSheetItem(R.string.activate, R.drawable.assign_icon, job.canActiveJob(userAuthorization), getOnActivateClickListener(job));
                    break;
            }
            // The sheet is shown even when no case matched, and then it has no items added.
            bottomSheetDialog.show();
        }
    }

    @Override
    public void initializeActionbarButtons(ArrayList<RelativeLayout> layouts) {
        // Without a job this does nothing, and the layouts passed in stay as they were.
        if (job != null) {

            RelativeLayout actionsLayout = fragmentView.findViewById(R.id.actionbar_buttons_layout);


            // When actions are off, the whole buttons layout in this fragment's view is hidden and
            // the layouts passed in are left unstyled.
            if (!isActionsEnabled())
                actionsLayout.setVisibility(View.GONE);
            else {
                UserAuthorization userAuthorization = new UserAuthorization(getContext());

                // The list is read in reverse, so index 3 becomes the first button and index 0 the
                // fourth; the list must hold at least four entries.
                RelativeLayout buttonLayout1 = layouts.get(3);
                RelativeLayout buttonLayout2 = layouts.get(2);
                RelativeLayout buttonLayout3 = layouts.get(1);
                RelativeLayout buttonLayout4 = layouts.get(0);

                // In state A the buttons are finish, postpone, cancel and more. An unsynced job
                // gets all four disabled; otherwise the first three follow the authorization
                // checks and more is always enabled.
                if (Objects.equals(job.getJobStateCode(), "A")) {
                    if (!job.isSynced()) {
                        buttonLayout1.setEnabled(false);
                        buttonLayout2.setEnabled(false);
                        buttonLayout3.setEnabled(false);
                        buttonLayout4.setEnabled(false);
                    } else {
                        buttonLayout1.setEnabled(job.canFinishJob(userAuthorization));
                        buttonLayout2.setEnabled(job.canPostponeJob(userAuthorization));
                        buttonLayout3.setEnabled(job.canCancelJob(userAuthorization));
                        buttonLayout4.setEnabled(true);
                    }

                    LayoutHelper.setActionBarButtonStyle(getContext(), buttonLayout1, R.drawable.finish_icon, R.string.finish);
                    LayoutHelper.setActionBarButtonStyle(getContext(), buttonLayout2, R.drawable.postpone_icon, R.string.postponed);
                    LayoutHelper.setActionBarButtonStyle(getContext(), buttonLayout3, R.drawable.cancel_icon, R.string.cancel);
                    LayoutHelper.setActionBarButtonStyle(getContext(), buttonLayout4, R.drawable.more_icon, R.string.more);

                    // The listeners capture the job object passed in here, not the field, so a
                    // later reassignment in bindFragmentData reaches them only when this method
                    // runs again.
                    buttonLayout1.setOnClickListener(getOnFinishClickListener(job));
                    buttonLayout2.setOnClickListener(getOnPostponeClickListener(job));
                    buttonLayout3.setOnClickListener(getOnCancelClickListener(job));

                    // Open more button -  options
                    buttonLayout4.setOnClickListener(getOnMoreClickListener(job));
                } else if (Objects.equals(job.getJobStateCode(), "K") || Objects.equals(job.getJobStateCode(), "N")) {
                    // Unlike the A branch, this one sets all four layouts to VISIBLE explicitly;
                    // for K and N the buttons are assign, finish, cancel and more.
                    buttonLayout1.setVisibility(View.VISIBLE);
                    buttonLayout2.setVisibility(View.VISIBLE);
                    buttonLayout3.setVisibility(View.VISIBLE);
                    buttonLayout4.setVisibility(View.VISIBLE);

                    if (!job.isSynced()) {
                        buttonLayout1.setEnabled(false);
                        buttonLayout2.setEnabled(false);
                        buttonLayout3.setEnabled(false);
                        buttonLayout4.setEnabled(false);
                    } else {
                        buttonLayout1.setEnabled(job.canAssignJob(userAuthorization));
                        buttonLayout2.setEnabled(job.canFinishJob(userAuthorization));
                        buttonLayout3.setEnabled(job.canCancelJob(userAuthorization));
                        buttonLayout4.setEnabled(true);
                    }

                    LayoutHelper.setActionBarButtonStyle(getContext(), buttonLayout1, R.drawable.assign_icon, R.string.assign);
                    LayoutHelper.setActionBarButtonStyle(getContext(), buttonLayout2, R.drawable.finish_icon, R.string.finish);
                    LayoutHelper.setActionBarButtonStyle(getContext(), buttonLayout3, R.drawable.cancel_icon, R.string.cancel);
                    LayoutHelper.setActionBarButtonStyle(getContext(), buttonLayout4, R.drawable.more_icon, R.string.more);

                    buttonLayout1.setOnClickListener(getOnAssignClickListener(job));
                    buttonLayout2.setOnClickListener(getOnFinishClickListener(job));
                    buttonLayout3.setOnClickListener(getOnCancelClickListener(job));

                    // Open more button -  options
                    buttonLayout4.setOnClickListener(getOnMoreClickListener(job));
                } else if (Objects.equals(job.getJobStateCode(), "F") || Objects.equals(job.getJobStateCode(), "X") || Objects.equals(job.getJobStateCode(), "P")) {
                    // F, X and P use only the first two layouts, for activate and more; the third
                    // and fourth keep the visibility, style and listeners they already had.
                    buttonLayout1.setVisibility(View.VISIBLE);
                    buttonLayout2.setVisibility(View.VISIBLE);

                    if (!job.isSynced()) {
                        buttonLayout1.setEnabled(false);
                        buttonLayout2.setEnabled(false);
                    } else {
                        buttonLayout1.setEnabled(job.canActiveJob(userAuthorization));
                        buttonLayout2.setEnabled(true);
                    }

                    LayoutHelper.setActionBarButtonStyle(getContext(), buttonLayout1, R.drawable.assign_icon, R.string.activate);
                    LayoutHelper.setActionBarButtonStyle(getContext(), buttonLayout2, R.drawable.more_icon, R.string.more);

                    buttonLayout1.setOnClickListener(getOnActivateClickListener(job));

                    // Open more button -  options
                    buttonLayout2.setOnClickListener(getOnMoreClickListener(job));
                }
            }
        }
    }

    @Override
    public void initializeFloatingActionButton(FloatingActionButton fabAction) {
        // The last style argument is true when there is no job yet or the job is synced; the
        // actions flag comes from the arguments.
        LayoutHelper.setActionBarFabStyle(getContext(), fabAction, R.drawable.more_icon, isActionsEnabled(), job == null || job.isSynced());
        // The floating button opens the bottom sheet, and openBottomSheet does nothing while job
        // is null.
        fabAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBottomSheet();
            }
        });
    }

    @Override
    public void initializeFloatingActionMenu(FloatingActionsMenu fabMenu) {
        // do nothing
    }

    @Override
    public ActionbarStyle getActionbarStyle() {
        // Matches initializeFloatingActionButton; the floating action menu is left untouched.
        return ActionbarStyle.ADJUSTABLE_FLOATING_ACTION_BUTTON;
    }

    //region Actions
    private View.OnClickListener getOnAssignClickListener(Job job) {
        // Closes any showing sheet, then opens the assign dialog with the server job number, the
        // local id and 0 as the third argument.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close bottom sheet dialog
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();

                // Open dialog fragment
                JobAssignDialogFragment jobAssignDialogFragment = JobAssignDialogFragment.newInstance(job.getJobID(), job.get_ID(), 0L);
                // A new FragmentLoader is made on each click from the fragment manager in use at
                // that moment.
                FragmentLoader fragmentLoader = new FragmentLoader(getFragmentManager());
                fragmentLoader.showDialogFragment(getContext(), jobAssignDialogFragment);
            }
        };
    }

    private View.OnClickListener getOnFinishClickListener(Job job) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close bottom sheet dialog
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();

                // Same pattern as assign: the finish dialog gets the job number, the local id and
                // 0.
                JobFinishDialogFragment jobFinishDialogFragment = JobFinishDialogFragment.newInstance(job.getJobID(), job.get_ID(), 0L);
                FragmentLoader fragmentLoader = new FragmentLoader(getFragmentManager());
                fragmentLoader.showDialogFragment(getContext(), jobFinishDialogFragment);
            }
        };
    }

    private View.OnClickListener getOnCancelClickListener(Job job) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close bottom sheet dialog
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();

                // The cancel dialog, like postpone and activate, takes only the job number and the
                // local id.
                JobCancelDialogFragment jobCancelDialogFragment = JobCancelDialogFragment.newInstance(job.getJobID(), job.get_ID());
                FragmentLoader fragmentLoader = new FragmentLoader(getFragmentManager());
                fragmentLoader.showDialogFragment(getContext(), jobCancelDialogFragment);
            }
        };
    }

    private View.OnClickListener getOnPostponeClickListener(Job job) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close bottom sheet dialog
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();

                // Opens the postpone dialog for the job captured when the listener was made.
                JobPostpondDialogFragment jobPostpondDialogFragment = JobPostpondDialogFragment.newInstance(job.getJobID(), job.get_ID());
                FragmentLoader fragmentLoader = new FragmentLoader(getFragmentManager());
                fragmentLoader.showDialogFragment(getContext(), jobPostpondDialogFragment);
            }
        };
    }

    private View.OnClickListener getOnActivateClickListener(Job job) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close bottom sheet dialog
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();

                // Activate is the only action offered for states P, F and X, both in the sheet and
                // on the first action bar button.
                JobActivateDialogFragment jobActivateDialogFragment = JobActivateDialogFragment.newInstance(job.getJobID(), job.get_ID());
                FragmentLoader fragmentLoader = new FragmentLoader(getFragmentManager());
                fragmentLoader.showDialogFragment(getContext(), jobActivateDialogFragment);
            }
        };
    }

    private View.OnClickListener getOnEditClickListener(Job job) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close bottom sheet dialog
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();

                // Edit passes null as its third argument, where assign and finish pass 0.
                JobAddEditDialogFragment jobAddEditDialogFragment = JobAddEditDialogFragment.newInstance(
                        job.getJobID(), job.get_ID(),
                        null);
                FragmentLoader fragmentLoader = new FragmentLoader(getFragmentManager());
                fragmentLoader.showDialogFragment(getContext(), jobAddEditDialogFragment);
            }
        };
    }

    private View.OnClickListener getOnTakePhotoClickListener(Job job) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs both camera and storage permission; if either is missing, the permission
                // dialog shows and the bottom sheet stays open.
                if (!TelephonyHelper.hasCameraPermission(getContext()) ||
                        !TelephonyHelper.hasStoragePermission(getContext())) {
                    DialogHelper.ShowPermissionDialog(getActivity(), R.string.take_photo_permission_request_message);
                } else {
                    // Close bottom sheet dialog
                    if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                        bottomSheetDialog.dismiss();

                    // Opens the selector in "JobCamera" mode for this job's local id; photo and
                    // file picking both use request code 1.
                    Intent attachmentSelectorIntent = AttachmentSelectorActivity.getIntent(getContext(), "JobCamera", job.get_ID());
                    startActivityForResult(attachmentSelectorIntent, 1);
                }
            }
        };
    }

    private View.OnClickListener getOnAttachFileClickListener(Job job) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking a file checks only the storage permission.
                if (!TelephonyHelper.hasStoragePermission(getContext())) {
                    DialogHelper.ShowPermissionDialog(getActivity(), R.string.storage_permission_request_message);
                } else {
                    // Close bottom sheet dialog
                    if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                        bottomSheetDialog.dismiss();

                    // Same selector in "fileChooser" mode, with the same request code 1 as the
                    // photo action.
                    Intent attachmentSelectorIntent = AttachmentSelectorActivity.getIntent(getContext(), "fileChooser", job.get_ID());
                    startActivityForResult(attachmentSelectorIntent, 1);
                }
            }
        };
    }

    private View.OnClickListener getOnMoreClickListener(Job job) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close bottom sheet dialog
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();

                // Builds a fresh sheet after closing any showing one; openBottomSheet reads the
                // job field at click time, not the job this listener captured.
                openBottomSheet();  // Open dialog with advanced options
            }
        };
    }
    // endregion
}
