/*
 * Builds and posts job notifications by mapping a one-letter type code to a localized title and
 * deciding which action buttons to attach. sendJobNotification applies the app locale first. It
 * then builds three intents that each open FragmentLoaderActivity with a different fragment: the
 * finish dialog, the assign dialog and the job details. The type code then chooses which of these
 * intents go to the NotificationsBase overloads. Every resource lookup uses the base class's
 * shared context, so titles and button labels follow the locale set at the start.
 */
package com.dravivio.horizonqms.qmsmobile.notifications;

import android.content.Context;
import android.content.Intent;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.activities.FragmentLoaderActivity;
import com.dravivio.horizonqms.qmsmobile.fragments.JobAssignDialogFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.JobDetailsFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.JobFinishDialogFragment;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationController;

/**
 * JOB NOTIFICATION
 *
 */

public class JobNotification extends NotificationsBase {

    /**
     * Category name exposed to other classes, kept apart from the one-letter type codes below.
     */
    public static final String NOTIFICATION_CATEGORY = "JOB";
    /**
     * Type codes are matched by string value in both switches, so each must stay distinct;
     * duplicate case labels would not compile.
     */
    private static final String NOTIFICATION_TYPE_POSTING = "P";
    private static final String NOTIFICATION_TYPE_AGENT = "W";
    private static final String NOTIFICATION_TYPE_ACKNOWLEDGE = "K";
    private static final String NOTIFICATION_TYPE_ACTION = "A";
    private static final String NOTIFICATION_TYPE_FINISH = "F";
    private static final String NOTIFICATION_TYPE_CANCEL = "X";
    private static final String NOTIFICATION_TYPE_POSTPONED = "O";
    private static final String NOTIFICATION_TYPE_OVERDUE = "D";
    private static final String NOTIFICATION_TYPE_ESCALATION = "E";
    private static final String NOTIFICATION_TYPE_COMMENTED = "C";

    public JobNotification(Context context) {
        super(context);
    }

    /**
     * Send Notification about Create or Update Job
     *
     * @param notificationType notification type
     * @param notification_id Id of notification
     * @param job_id id of Job used for the details screen
     * @param jobID id of Job used for the action buttons
     * @param Text notification text
     */
    public void sendJobNotification(String notificationType,
                                long notification_id,
                                Long job_id,
                                Long jobID,
                                String Text) {

        // Must run before any getString call below so titles and button labels come out in the
        // app's chosen language.
        ApplicationController.applyApplicationLocale(context);

        // Both dialog fragments receive the two job ids and the notification id.
        JobFinishDialogFragment jobFinishDialogFragment
                = JobFinishDialogFragment.newInstance(jobID, job_id, notification_id);
        Intent finishJobIntent = FragmentLoaderActivity.getIntent(
                context, FragmentLoaderActivity.class, jobFinishDialogFragment
        );

        JobAssignDialogFragment jobAssignDialogFragment
                = JobAssignDialogFragment.newInstance(jobID, job_id, notification_id);
        Intent assignJobIntent = FragmentLoaderActivity.getIntent(
                context, FragmentLoaderActivity.class, jobAssignDialogFragment
        );

        // job_id is unboxed here, so a null job_id throws NullPointerException before anything is
        // posted.
        JobDetailsFragment jobDetailsFragment =
                JobDetailsFragment.newInstance(job_id.longValue(), notification_id);
        Intent jobDetailsIntent = FragmentLoaderActivity.getIntent(
                context, FragmentLoaderActivity.class, jobDetailsFragment
        );

        // notificationType must be non-null here, because switching on a null String throws
        // NullPointerException.
        switch (notificationType) {

            // Assigned: adds one Finish button. The base class adds the button only when the job
            // is found, and leaves it without an intent if the user may not finish the job.
            case NOTIFICATION_TYPE_AGENT:
                sendNotification(
                        getNotificationTitle(notificationType),
                        Text,
                        jobDetailsIntent,
                        finishJobIntent,
                        context.getResources().getString(R.string.finish),
                        notification_id,
                        jobID);
                break;

            // Posting: adds a Finish button and then an Assign button, and posts under
            // notification_id, so a later post with the same id replaces this one.
            case NOTIFICATION_TYPE_POSTING:
                sendNotification(
                        getNotificationTitle(notificationType),
                        Text,
                        jobDetailsIntent,
                        finishJobIntent,
                        context.getResources().getString(R.string.finish),
                        assignJobIntent,
                        context.getResources().getString(R.string.assign),
                        notification_id,
                        jobID);
                break;

            // Other codes, including unknown ones, get only the details intent, and the base
            // overload uses the current time as the id.
            default:
                sendNotification(
                        getNotificationTitle(notificationType),
                        Text,
                        jobDetailsIntent);
                break;
        }
    }

    /**
     * Get notification title for certain notification type
     *
     * @param notificationType notification type
     * @return title string
     */
    @Override
    public String getNotificationTitle(String notificationType) {
        String title;
        // A null code returns an empty title without reading resources, while an unrecognised code
        // falls to the generic default.
        if (notificationType == null) {
            title = "";
            return title;
        }
        // For example, "K" matches NOTIFICATION_TYPE_ACKNOWLEDGE and yields request_acknowledged.
        // Matching is case-sensitive, so "k" gets the default title.
        switch (notificationType) {

            case NOTIFICATION_TYPE_POSTING:
                title = context.getResources().getString(R.string.new_request);
                break;

            case NOTIFICATION_TYPE_AGENT:
                title = context.getResources().getString(R.string.request_assigned);
                break;

            case NOTIFICATION_TYPE_ACKNOWLEDGE:
                title = context.getResources().getString(R.string.request_acknowledged);
                break;

            case NOTIFICATION_TYPE_ACTION:
                title = context.getResources().getString(R.string.action_request);
                break;

            case NOTIFICATION_TYPE_FINISH:
                title = context.getResources().getString(R.string.request_finished);
                break;

            case NOTIFICATION_TYPE_CANCEL:
                title = context.getResources().getString(R.string.request_canceled);
                break;

            case NOTIFICATION_TYPE_POSTPONED:
                title = context.getResources().getString(R.string.request_postponed);
                break;

            case NOTIFICATION_TYPE_OVERDUE:
                title = context.getResources().getString(R.string.request_is_overdue);
                break;

            case NOTIFICATION_TYPE_ESCALATION:
                title = context.getResources().getString(R.string.request_escalated);
                break;

            case NOTIFICATION_TYPE_COMMENTED:
                title = context.getResources().getString(R.string.request_comment_added);
                break;

            default:
                title = context.getResources().getString(R.string.notification);
                break;
        }
        return title;
    }

}
