/*
 * Binds one job record to a row of the job list: request line, location, notes, state text,
 * created-on time, attachment/reminder/overdue/sync icons and a state icon tinted by sync status.
 * The inherited base adapter inflates the row through getLayout, builds the holder through
 * getNewViewHolder, supplies records through getItem, and handles selection highlighting when
 * onBindViewHolder hands control back to it at the end. hideShowDueOnImage decides overdue
 * visibility from elapsed whole minutes compared with the job's allocated minutes.
 */
package com.dravivio.horizonqms.qmsmobile.layoutAdapters;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.models.Job;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

import java.text.ParseException;
import java.util.Date;
import java.util.Objects;

/**
 * Adapter over Job records; data loading, search filtering and selection all come from the base
 * class, and this class only supplies the row layout, the holder and the per-field binding.
 */
public class JobsListAdapter extends ListAdapterBase<JobsListAdapter.JobViewHolder, Job> {
    private static final String TAG = "JobsListAdapter";

    /**
     * Caches every view of one job row so binding never searches the layout again; the base holder
     * type carries the row's _ID and position used by the base adapter's selection logic.
     */
    public static class JobViewHolder extends ViewHolderBase {
        private final TextView _idText;
        private final TextView requestText;
        private final TextView locationText;
        private final TextView noteText;
        private final TextView statusText;
        private final TextView createdOnText;
        private final ImageView statusIcon;
        private final ImageView hasAttachmentIcon;
        private final ImageView hasReminderIcon;
        private final ImageView overdueIcon;
        private final ImageView uploadingIcon;
        /**
         * These text views receive the job ID, record _ID and lock flag as plain strings ("0" or
         * "1" for the lock), not formatted for reading.
         */
        private final TextView workorderIDText, isLockedText;
        private final ImageView syncIcon;

        public JobViewHolder(View v) {
            super(v);

            _idText = (TextView) v.findViewById(R.id._id_text);
            requestText = (TextView) v.findViewById(R.id.request_text);
            locationText = (TextView) v.findViewById(R.id.location_text);
            noteText = (TextView) v.findViewById(R.id.notes_text);
            statusText = (TextView) v.findViewById(R.id.job_status_text);
            createdOnText = (TextView) v.findViewById(R.id.created_on_text);
            statusIcon = (ImageView) v.findViewById(R.id.status_icon);
            hasAttachmentIcon = (ImageView) v.findViewById(R.id.has_attachment_icon);
            hasReminderIcon = (ImageView) v.findViewById(R.id.has_reminder_icon);
            overdueIcon = (ImageView) v.findViewById(R.id.overdue_icon);
            uploadingIcon = (ImageView) v.findViewById(R.id.upload_icon);
            workorderIDText = (TextView) v.findViewById(R.id.workorder_id_text);
            syncIcon = (ImageView) v.findViewById(R.id.sync_icon);
            isLockedText = (TextView) v.findViewById(R.id.is_locked_text);
        }

        /**
         * The base adapter registers the holder as the row view's click listener, so row clicks
         * land here and do nothing; a listener passed to setHolderViewClickListener is attached to
         * the row's root container during binding instead.
         */
        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Called by the base onCreateViewHolder to pick the layout each row is inflated from.
     */
    @Override
    protected int getLayout() {
        return R.layout.job_list_item;
    }


    /**
     * Called by the base onCreateViewHolder right after inflation; the holder looks up all its
     * child views once, here.
     */
    @Override
    protected JobViewHolder getNewViewHolder(View v) {
        return new JobViewHolder(v);
    }


    /**
     * Every field is set on every bind, including icons being hidden again, because recycled
     * holders keep whatever an earlier job left in them. Nothing is reset when getItem returns
     * null, so such a row keeps its previous content.
     */
    @Override
    public void onBindViewHolder(JobViewHolder jobViewHolder, int position) {

        Job currentJob = getItem(position);

        if(currentJob != null) {

            // Must be set before the super call at the end, since the base bind compares this _ID
            // with the selected ID to decide the highlight.
            jobViewHolder.set_ID(currentJob.get_ID());

            // Request & Job ID
            if (currentJob.getJobID() != null && currentJob.getJobID() != 0) {
                // A null or zero job ID falls to the else branch; for example job ID 42 with type
                // name "Repair" gives "42" and "#42: Repair", while no ID gives "0" and "#N/A:
                // Repair".
                jobViewHolder.workorderIDText.setText(currentJob.getJobID().toString());
                jobViewHolder.requestText.setText("#"+ currentJob.getJobID() +": " + currentJob.getJobTypeName());
            }
            else{
                jobViewHolder.workorderIDText.setText("0");
                jobViewHolder.requestText.setText("#N/A: " + currentJob.getJobTypeName());
            }

            // Location: Guest name if available
            if (currentJob.getGuestName() != null && !currentJob.getGuestName().equals("")){
                // With location "Room 12" and guest "Smith" this shows "Room 12, Smith"; a null or
                // empty guest name leaves only the location.
                jobViewHolder.locationText.setText(currentJob.getLocationName() + ", " + currentJob.getGuestName());
            }
            else{
                jobViewHolder.locationText.setText(currentJob.getLocationName());
            }

            // Notes
            jobViewHolder.noteText.setText(currentJob.getJobDescription());

            // Text Job State/Status
            jobViewHolder.statusText.setText(currentJob.getJobStateCode());

            jobViewHolder._idText.setText(currentJob.get_ID().toString());

            // Objects.equals treats a null lock flag like false, so only an explicit true writes
            // "1".
            jobViewHolder.isLockedText.setText(Objects.equals(currentJob.isLocked(), true) ? "1" : "0");

            String formatedDate;

            // CreatedOn Date
            if (DateUtils.isToday(currentJob.getCreatedOn().getTime())) {
                formatedDate = DateTimeHelper.getLocalizedTimeString(jobViewHolder.createdOnText.getContext(), currentJob.getCreatedOn());
            } else {
                formatedDate = DateTimeHelper.getLocalizedShortDateString(jobViewHolder.createdOnText.getContext(), currentJob.getCreatedOn());
            }

            jobViewHolder.createdOnText.setText(formatedDate);

            // Has Attachment
            if (currentJob.getHasAttach())
                jobViewHolder.hasAttachmentIcon.setVisibility(View.VISIBLE);
            else
                jobViewHolder.hasAttachmentIcon.setVisibility(View.GONE);

            // Has Reminder
            if (currentJob.isHasReminder())
                jobViewHolder.hasReminderIcon.setVisibility(View.VISIBLE);
            else
                jobViewHolder.hasReminderIcon.setVisibility(View.GONE);

            // Uploading icon is always hidden
            jobViewHolder.uploadingIcon.setVisibility(View.GONE);

            // Overdue Icon
            // Shown when the time since CreatedOn exceeds AllocatedTime (minutes), otherwise hidden.
            hideShowDueOnImage(jobViewHolder, currentJob);


            // Status Icon
            if (currentJob.getJobStateCode() != null) {
                // Known codes are A, K, N, P, F and X; any other code, like a null code, falls
                // back to the new-job icon. Each case uses the plain drawable when the job is
                // synced and the same drawable tinted with the disabled colour when it is not.
                switch (currentJob.getJobStateCode()) {

                    case "A":
                        if (currentJob.isSynced()) {
                            jobViewHolder.statusIcon.setImageResource(R.drawable.job_status_assigned_icon);
                        }
                        else {
                            LayoutHelper.setDrawable(jobViewHolder.statusIcon.getContext(),
                                    jobViewHolder.statusIcon, R.drawable.job_status_assigned_icon, R.color.disabled_action);
                        }
                        break;

                    // K reuses the assigned icon and tells itself apart only by the acknowledged
                    // tint.
                    case "K":
                        if (currentJob.isSynced()) {
                            LayoutHelper.setDrawable(jobViewHolder.statusIcon.getContext(),
                                    jobViewHolder.statusIcon, R.drawable.job_status_assigned_icon, R.color.job_status_acknowledged);
                        }
                        else {
                            LayoutHelper.setDrawable(jobViewHolder.statusIcon.getContext(),
                                    jobViewHolder.statusIcon, R.drawable.job_status_assigned_icon, R.color.disabled_action);
                        }
                        break;

                    case "N":
                        if(currentJob.isSynced()) {
                            jobViewHolder.statusIcon.setImageResource(R.drawable.job_status_new_icon);
                        }
                        else {
                            LayoutHelper.setDrawable(jobViewHolder.statusIcon.getContext(),
                                    jobViewHolder.statusIcon, R.drawable.job_status_new_icon, R.color.disabled_action);
                        }
                        break;

                    case "P":
                        if (currentJob.isSynced()) {
                            jobViewHolder.statusIcon.setImageResource(R.drawable.job_status_postponed_icon);
                        }
                        else {
                            LayoutHelper.setDrawable(jobViewHolder.statusIcon.getContext(),
                                    jobViewHolder.statusIcon, R.drawable.job_status_postponed_icon, R.color.disabled_action);
                        }
                        break;

                    case "F":
                        if (currentJob.isSynced()) {
                            jobViewHolder.statusIcon.setImageResource(R.drawable.job_status_finished_icon);
                        }
                        else {
                            LayoutHelper.setDrawable(jobViewHolder.statusIcon.getContext(),
                                    jobViewHolder.statusIcon, R.drawable.job_status_finished_icon, R.color.disabled_action);
                        }
                        break;

                    case "X":
                        if (currentJob.isSynced()) {
                            jobViewHolder.statusIcon.setImageResource(R.drawable.job_status_canceled_icon);
                        }
                        else {
                            LayoutHelper.setDrawable(jobViewHolder.statusIcon.getContext(),
                                    jobViewHolder.statusIcon, R.drawable.job_status_canceled_icon, R.color.disabled_action);
                        }
                        break;

                    default:
                        if (currentJob.isSynced()) {
                            jobViewHolder.statusIcon.setImageResource(R.drawable.job_status_new_icon);
                        }
                        else {
                            LayoutHelper.setDrawable(jobViewHolder.statusIcon.getContext(),
                                    jobViewHolder.statusIcon, R.drawable.job_status_new_icon, R.color.disabled_action);
                        }
                        break;
                }
            } else {
                if (currentJob.isSynced()) {
                    jobViewHolder.statusIcon.setImageResource(R.drawable.job_status_new_icon);
                } else {
                    LayoutHelper.setDrawable(jobViewHolder.statusIcon.getContext(),
                            jobViewHolder.statusIcon, R.drawable.job_status_new_icon, R.color.disabled_action);
                }
            }

            // Show Sync Icon
            if (!currentJob.isSynced())
                jobViewHolder.syncIcon.setVisibility(View.VISIBLE);
            else
                jobViewHolder.syncIcon.setVisibility(View.INVISIBLE);

            // Hands the holder to the base bind, which records its position and applies or clears
            // the selection highlight.
            super.onBindViewHolder(jobViewHolder, position);
        }

    }

    /**
     * Shows the overdue icon when elapsed whole minutes exceed the allocated minutes. Cancelled
     * jobs (X) never show it; finished jobs (F) measure from creation to the state date, so their
     * result stays fixed; every other state measures from creation to now, so the icon can appear
     * on a later rebind.
     */
    private void hideShowDueOnImage(JobViewHolder jobViewHolder, Job currentJob) {
        Date DateNowUTC = null;
        try {
            // Current time comes from the helper in UTC.
            DateNowUTC = DateTimeHelper.getSystemUtcDateTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long cuurentTime = DateNowUTC.getTime();
        long createdOnTime = currentJob.getCreatedOn().getTime();
        long StateDate = currentJob.getStateDate().getTime();
        int AllocatedTime = currentJob.getAllocatedTime();

        if("X".equals(currentJob.getJobStateCode())){
            jobViewHolder.overdueIcon.setVisibility(View.GONE);
        }
        else if ("F".equals(currentJob.getJobStateCode())){
            // Integer division truncates to whole minutes: created 10:00 and state date 10:45:59
            // gives 45, which with 45 allocated minutes is not greater, so the icon stays hidden;
            // a state date of 10:46 gives 46 and shows it.
            if( ((StateDate - createdOnTime) / 60000) > AllocatedTime){
                jobViewHolder.overdueIcon.setVisibility(View.VISIBLE);
            }
            else{
                jobViewHolder.overdueIcon.setVisibility(View.GONE);
            }
        }
        else{
            // Same comparison against the current time, so an open job created 10:00 with 30
            // allocated minutes turns overdue once 31 whole minutes have passed.
            if( ((cuurentTime - createdOnTime)/60000) >  AllocatedTime){
                jobViewHolder.overdueIcon.setVisibility(View.VISIBLE);

            }
            else{
                jobViewHolder.overdueIcon.setVisibility(View.GONE);
            }
        }
    }
}
