/*
 * Binds Job rows into job history list items that show the ID, order number, type, location,
 * description, a date or time, and a status text. onBindViewHolder shows only the creation time
 * when the job's short date string matches today's, and the short date otherwise. It then maps the
 * one-letter state code to a status string through two switches. The base class bind is called
 * last, for non-null jobs only. JobHistoryViewHolder caches the seven TextViews.
 */
package com.dravivio.horizonqms.qmsmobile.layoutAdapters;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.models.Job;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;

import java.util.Date;

public class JobsHistoryListAdapter extends ListAdapterBase<JobsHistoryListAdapter.JobHistoryViewHolder, Job>
{
    private static final String TAG = "RequestHistoryAdapter";

    @Override
    protected JobHistoryViewHolder getNewViewHolder(View view)
    {
        return new JobHistoryViewHolder(view);
    }

    @Override
    protected int getLayout()
    {
        return R.layout.job_history_list_item;
    }

    public static class JobHistoryViewHolder extends ViewHolderBase
    {
        private final TextView _id;

        private final TextView jobType;
        private final TextView orderID;
        private final TextView Description;
        private final TextView Status;
        private final TextView Location;
        private final TextView date;

        public JobHistoryViewHolder(final View itemView)
        {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // In this layout, the _id text is looked up under the guest_id view ID.
            _id = (TextView) itemView.findViewById(R.id.guest_id);
            jobType = (TextView) itemView.findViewById(R.id.job_type);
            orderID = (TextView) itemView.findViewById(R.id.order_no);
            Description = (TextView) itemView.findViewById(R.id.descreption);
            Status = (TextView) itemView.findViewById(R.id.job_status_text);
            Location = (TextView) itemView.findViewById(R.id.location);
            date = (TextView) itemView.findViewById(R.id.date);

        }

        @Override
        public void onClick(View view)
        {

        }
    }

    @Override
    public void onBindViewHolder(JobHistoryViewHolder jobHistoryViewHolder, int position)
    {
        Job currentJob = getItem(position);
        if (currentJob != null)
        {
            // get_ID must not be null, because toString is called on it.
            jobHistoryViewHolder._id.setText((currentJob.get_ID().toString()));
            String order_id = (String.valueOf(currentJob.getJobID()));
            // A job ID of 0 shows "N/A", and any other value shows as its decimal string; for
            // example, 1523 shows "1523".
            switch (order_id)
            {
                case "0":
                    jobHistoryViewHolder.orderID.setText("N/A");
                    break;
                default:
                    jobHistoryViewHolder.orderID.setText(String.valueOf(order_id));
                    break;
            }

            // The job date uses DateTimeHelper's short format, while today uses the
            // shot_date_format string resource through DateFormat. Today is detected only when
            // both give the same text, so the time-only display depends on the two formats
            // matching.
            String Dates = DateTimeHelper.getLocalizedShortDateString(jobHistoryViewHolder.date.getContext(), currentJob.getCreatedOn());
            Date today = new Date();
            String todayDate = String.valueOf(DateFormat.format(jobHistoryViewHolder.date.getContext().getString(R.string.shot_date_format),today.getTime()));

            // The time is always 24-hour HH:mm, such as 09:30, whatever the device setting.
            String time = String.valueOf(DateFormat.format("HH:mm", currentJob.getCreatedOn()).toString());
            if (todayDate.equals(Dates))
                jobHistoryViewHolder.date.setText( time);
            else
                jobHistoryViewHolder.date.setText(Dates);

            // String.valueOf turns a null location name into the text "null".
            jobHistoryViewHolder.Location.setText(String.valueOf(currentJob.getLocationName()));
            // A null description is replaced with "" on the Job object itself, so this bind
            // changes the model as well as the view.
            if (currentJob.getJobDescription() == null)
            {
                currentJob.setJobDescription("");
            }
            jobHistoryViewHolder.Description.setText(String.valueOf(currentJob.getJobDescription()));

            jobHistoryViewHolder.jobType.setText(currentJob.getJobTypeName());

            // A null code is switched on as "", because a switch on a null String throws
            // NullPointerException. Letters map to an index, and the index maps to a status
            // string. Codes not listed keep -1 and fall to the default, which shows the same "new"
            // text as "N".
            String jobStateCode = currentJob.getJobStateCode();
            int jobStateCodeId = -1;

            switch (jobStateCode == null ? "" : jobStateCode)
            {
                case "N":
                    jobStateCodeId = 1;
                    break;

                case "P":
                    jobStateCodeId = 2;
                    break;

                case "X":
                    jobStateCodeId = 3;
                    break;

                case "K":
                    jobStateCodeId = 4;
                    break;

                case "F":
                    jobStateCodeId = 5;
                    break;

                case "A":
                    jobStateCodeId = 0;
                    break;
            }

            switch (jobStateCodeId)
            {
                case 1:
                    jobHistoryViewHolder.Status.setText(R.string.job_status_new);
                    break;

                case 2:
                    jobHistoryViewHolder.Status.setText(R.string.postponed);
                    break;

                case 3:
                    jobHistoryViewHolder.Status.setText(R.string.job_status_canceled);
                    break;

                case 4:
                    jobHistoryViewHolder.Status.setText(R.string.job_status_acknowledged);
                    break;

                case 5:
                    jobHistoryViewHolder.Status.setText(R.string.job_status_finished);
                    break;

                case 0:
                    jobHistoryViewHolder.Status.setText(R.string.job_status_assigned);
                    break;

                default:
                    jobHistoryViewHolder.Status.setText(R.string.job_status_new);
                    break;
            }

            // The base bind is reached only for non-null jobs, after every field has been set.
            super.onBindViewHolder(jobHistoryViewHolder, position);
        }
    }
}
