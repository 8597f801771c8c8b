package com.dravivio.horizonqms.qmsmobile.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.activities.StartupActivity;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataAdapter;
import com.dravivio.horizonqms.qmsmobile.managers.UserAuthorization;
import com.dravivio.horizonqms.qmsmobile.models.Job;
import com.dravivio.horizonqms.qmsmobile.sync.SyncManager;

/**
 * Base class for notifications in app
 *
 */

public abstract class NotificationsBase {

    public Context context;
    private static final String GROUP_Notification = "group_notification";

    public NotificationsBase(Context context) {
        this.context = context;
    }

    /**
     * Send notification with title only
     * @param Title notification title
     */
    protected void sendNotification(String Title) {
        // The long millisecond count is cast to int, which keeps only the low 32 bits, so the id
        // may be negative. It changes every millisecond, so these notifications do not replace
        // earlier ones.
        int notificationID = (int) System.currentTimeMillis();
        getBuilder(Title, notificationID, null, null, null, null,
                null, null, null);
    }

    /**
     * Send notification with title and text
     * @param Title notification title
     * @param Text notification text
     */
    protected void sendNotification(String Title, String Text) {
        int notificationID = (int) System.currentTimeMillis();
        getBuilder(Title, notificationID, Text, null, null, null,
                null, null, null);
    }

    /**
     * Send notification with title, text and intent for start
     * @param Title notification title
     * @param Text notification text
     * @param intent_notification intent for start on notification tap
     */
    protected void sendNotification(String Title, String Text, Intent intent_notification) {
        int notificationID = (int) System.currentTimeMillis();
        getBuilder(Title, notificationID, Text, intent_notification, null, null,
                null, null, null);
    }

    /**
     * Send notification with action button
     *
     * @param Title notification title
     * @param Text notification text
     * @param intent_notification intent for start when tap on notification
     * @param intent_button intent for button click
     * @param name_button button name
     * @param notificationID notification id
     * @param JobID current job id
     */
    protected void sendNotification(String Title,
                                 String Text,
                                 Intent intent_notification,
                                 Intent intent_button,
                                 String name_button,
                                 long notificationID,
                                 Long JobID) {

        getBuilder(Title, notificationID, Text, intent_notification, intent_button, name_button,
                null, null, JobID);
    }

    /**
     * Send notification with two action buttons
     *
     * @param Title notification title
     * @param Text notification text
     * @param intent_notification  intent for start when notification tap
     * @param intentFinishButton intent for Finish button tap
     * @param finish_Button_Name  Finish button text
     * @param intentAssignButton intent for Assign button tap
     * @param assign_Button_Name Assign button text
     * @param notificationID notification id
     * @param JobID current job id
     */
    protected void sendNotification(String Title,
                                 String Text,
                                 Intent intent_notification,
                                 Intent intentFinishButton,
                                 String finish_Button_Name,
                                 Intent intentAssignButton,
                                 String assign_Button_Name,
                                 long notificationID,
                                 Long JobID) {

        getBuilder(Title, notificationID, Text, intent_notification, intentFinishButton, finish_Button_Name,
                intentAssignButton, assign_Button_Name, JobID);
    }

    /**
     * Builds and posts one notification. A button appears only when its intent is given and the
     * job for JobID is found. Finish is always added before Assign.
     */
    private void getBuilder(String Title,
                            long notificationID,
                            String Text,
                            Intent intent_notification,
                            Intent intentFinishButton,
                            String finish_Button_Name,
                            Intent intentAssignButton,
                            String assign_Button_Name,
                            Long JobID) {
        NotificationCompat.Builder myNotificationBuilder
                = new NotificationCompat.Builder(context);

        Intent login = new Intent(context, StartupActivity.class);
        // Used only as the full-screen intent below, which opens the startup screen rather than
        // the job.
        PendingIntent myPendingIntent
                = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                login, PendingIntent.FLAG_UPDATE_CURRENT);

        JobDataAdapter jobDataAdapter = new JobDataAdapter(context);
        Job job = jobDataAdapter.reader.getJobByJobID(JobID);
        UserAuthorization userAuthorization = new UserAuthorization(context);

        // Each PendingIntent of this notification gets its own request code (content, Finish,
        // Assign), as they open the same activity: with equal codes, FLAG_UPDATE_CURRENT would
        // overwrite their extras. Three codes a millisecond keep the next notification's apart.
        int requestCode = (int) System.currentTimeMillis() * 3;

        // for button intent if it is filled
        if (intentFinishButton != null && job != null) {
            if (job.canFinishJob(userAuthorization)) {
                PendingIntent PendingFinishIntent =
                        PendingIntent.getActivity(context, requestCode + 1,
                                intentFinishButton, PendingIntent.FLAG_UPDATE_CURRENT);

                myNotificationBuilder.addAction(R.drawable.finish_icon,
                        finish_Button_Name, PendingFinishIntent);
            } else {
                // Without permission the button is still shown but has no PendingIntent, so
                // tapping it starts nothing.
                myNotificationBuilder.addAction(R.drawable.finish_icon, finish_Button_Name,
                        null);
            }
        }

        // for button intent if it is filled
        if (intentAssignButton != null && job != null) {
            if (job.canAssignJob(userAuthorization)) {
                PendingIntent PendingAssignIntent =
                        PendingIntent.getActivity(context, requestCode + 2,
                                intentAssignButton, PendingIntent.FLAG_UPDATE_CURRENT);

                myNotificationBuilder.addAction(R.drawable.assign_icon,
                        assign_Button_Name, PendingAssignIntent);
            } else {
                // As with Finish, the Assign button stays visible but inert when the user may not
                // assign.
                myNotificationBuilder.addAction(R.drawable.assign_icon, assign_Button_Name,
                        null);
            }
        }

        if (intent_notification != null) {
            PendingIntent PendingIntent_notification =
                    PendingIntent.getActivity(context, requestCode,
                            intent_notification, PendingIntent.FLAG_UPDATE_CURRENT);
            myNotificationBuilder.setContentIntent(PendingIntent_notification);
        }

        // Tapping the notification removes it.
        myNotificationBuilder.setAutoCancel(true);
        myNotificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        myNotificationBuilder.setContentTitle(Title);
        myNotificationBuilder.setContentText(Text);
        // Passing true marks this as high priority, so on a locked or idle device the system may
        // launch the startup screen directly instead of only showing the notification.
        myNotificationBuilder.setFullScreenIntent(myPendingIntent, true);
        // The full contents, including Text, are shown on the lock screen.
        myNotificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        // The LED blinks yellow, 5000 ms on and 5000 ms off.
        myNotificationBuilder.setLights(Color.YELLOW, 5000, 5000);

        // Group together
        myNotificationBuilder.setGroup(GROUP_Notification);

        // Sound & vibration

        // Play default notification sound
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The sound is the user's default notification tone. The vibration pattern that follows
        // alternates wait and vibrate: a 500 ms delay, then three 500 ms pulses with 500 ms gaps,
        // 3.5 s in all, played once.
        myNotificationBuilder.setSound(uri);

        // Vibration pattern
        myNotificationBuilder.setVibrate(new long[]{500, 500, 500, 500, 500, 500, 500} );

        // Use inbox style
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        myNotificationBuilder.setStyle(inboxStyle);

        // Issue the notification
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // If loading or first synchronization in progress - don't send notifications
        if (!SyncManager.isFirstSync(context)) {
            // The notification is built but not posted during the first synchronization. The long
            // id is cast to int, keeping the low 32 bits, so 4294967297 becomes 1, and ids that
            // differ by 2^32 replace each other.
            mNotificationManager.notify((int) notificationID, myNotificationBuilder.build());
        }
    }

    /**
     * Maps a subclass's type code to a display title. Implementations must accept null.
     */
    abstract String getNotificationTitle(String notificationType);
}
