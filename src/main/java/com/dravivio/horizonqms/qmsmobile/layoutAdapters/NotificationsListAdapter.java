/*
 * Binds app notifications to list rows showing the ID, category, reference ID, a title chosen by
 * notification type, the text and a date. Long texts get show and hide buttons driven by expand
 * and collapse, which record expanded notification IDs in expandedItemsId so that a recycled row
 * is rebound in the state its item last had. Dates show as HH:mm for today and as a localized
 * short date otherwise.
 */
package com.dravivio.horizonqms.qmsmobile.layoutAdapters;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.models.AppNotification;
import com.dravivio.horizonqms.qmsmobile.notifications.JobNotification;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

import java.util.HashMap;

public class NotificationsListAdapter extends ListAdapterBase<NotificationsListAdapter.NotificationViewHolder, AppNotification> {

    private static final String TAG = "NotificationListAdapter";
    /**
     * Keys are IDs of expanded notifications and the value is the holder position at expansion,
     * though only the keys are consulted; an entry is removed only when collapse runs for that ID.
     */
    HashMap<Long, Integer> expandedItemsId = new HashMap<Long, Integer>();

    public static class NotificationViewHolder extends ViewHolderBase {

        private final TextView _id;
        private final TextView title;
        private final TextView referenceID;
        private final TextView text;
        private final TextView date;
        private final TextView category;

        private final ImageButton showImage;
        private final ImageButton hideImage;

        public NotificationViewHolder(View v) {
            super(v);

            _id = (TextView) v.findViewById(R.id._id_text);
            title = (TextView) v.findViewById(R.id.notification_title_text);
            referenceID = (TextView) v.findViewById(R.id.reference_id_text);
            text = (TextView) v.findViewById(R.id.description_text);
            date = (TextView) v.findViewById(R.id.date_text);
            category = (TextView) v.findViewById(R.id.notification_category_text);
            showImage = (ImageButton) v.findViewById(R.id.show_icon);
            hideImage = (ImageButton) v.findViewById(R.id.hide_icon);
        }

        @Override
        public void onClick(View view) {
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.notification_list_item;
    }

    @Override
    protected NotificationViewHolder getNewViewHolder(View view) {
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NotificationViewHolder notificationViewHolder, int i) {
        AppNotification currentNotification = getItem(i);
        if (currentNotification != null) {

            Log.d(TAG, "onBindViewHolder: currentNotification.getNotificationType()=" + currentNotification.getNotificationType());

            // The ID must be on the holder before the expanded-state lookup below, which reads it
            // back through get_ID.
            notificationViewHolder.set_ID(currentNotification.get_ID());
            notificationViewHolder._id.setText(currentNotification.get_ID().toString());
            notificationViewHolder.category.setText(currentNotification.getCategory());
            notificationViewHolder.referenceID.setText(currentNotification.getreferanceID().toString());
            // A new JobNotification is built on each bind only to map the notification type to a
            // title.
            notificationViewHolder.title.setText(new JobNotification(notificationViewHolder.title.getContext()).getNotificationTitle(currentNotification.getNotificationType()));
            notificationViewHolder.text.setText(currentNotification.getText());

            if (notificationViewHolder.text != null) {

                notificationViewHolder.text.measure(0, 0);

                // More than two estimated lines brings in the show and hide buttons; otherwise
                // both are made invisible.
                if (LayoutHelper.getTextExpectedNumberOfLines(notificationViewHolder.text.getContext(),
                        notificationViewHolder.text.getText().toString(), notificationViewHolder.text.getTextSize()) > 2) {

                    // Restores the saved state for this ID, so an expanded item scrolled away and
                    // back stays expanded.
                    if (expandedItemsId.containsKey(notificationViewHolder.get_ID())) {
                        expand(notificationViewHolder);
                    } else {
                        collapse(notificationViewHolder);
                    }

                    // Listeners close over this holder and read its ID when tapped, so after
                    // recycling they update the entry for the holder's current item.
                    notificationViewHolder.showImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            expand(notificationViewHolder);
                        }
                    });

                    notificationViewHolder.hideImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            collapse(notificationViewHolder);
                        }
                    });
                } else {

                    notificationViewHolder.showImage.setVisibility(View.INVISIBLE);
                    notificationViewHolder.hideImage.setVisibility(View.INVISIBLE);
                }
            }

            String dateStr = "";
            // The date is read without a null check, so every notification needs one; a
            // notification from 09:30 today shows as "09:30".
            if (DateUtils.isToday(currentNotification.getNotificationDate().getTime())) {
                dateStr = DateFormat.format("HH:mm", currentNotification.getNotificationDate().getTime()).toString();
            } else
                dateStr = DateTimeHelper.getLocalizedShortDateString(notificationViewHolder.date.getContext(), currentNotification.getNotificationDate());
            notificationViewHolder.date.setText(dateStr);
            super.onBindViewHolder(notificationViewHolder, i);
        }
    }

    /**
     * Forgets the ID, swaps the buttons so only show is visible and tappable, and clips the text
     * to exactly two lines within 17 ems, ending in an ellipsis.
     */
    private void collapse(NotificationViewHolder notificationViewHolder) {
        Log.d(TAG, "expand/collapse: collapse started for _id=" + notificationViewHolder.get_ID());
        if (expandedItemsId.containsKey(notificationViewHolder.get_ID())) {
            expandedItemsId.remove(notificationViewHolder.get_ID());
        }

        // clear collapse button
        notificationViewHolder.hideImage.setVisibility(View.INVISIBLE);
        notificationViewHolder.hideImage.setClickable(false);

        // set expand button
        notificationViewHolder.showImage.setVisibility(View.VISIBLE);
        // bringToFront raises this button above its sibling in the parent's drawing order, so
        // where the two buttons overlap the active one sits on top.
        notificationViewHolder.showImage.bringToFront();
        notificationViewHolder.showImage.setClickable(true);

        notificationViewHolder.text.setMaxLines(2);
        notificationViewHolder.text.setMinLines(2);
        notificationViewHolder.text.setMaxEms(17);
        notificationViewHolder.text.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Records the ID once with the holder's current position, leaves only the hide button visible
     * and tappable, and lifts the line limit, while the two-line minimum set by collapse stays in
     * place.
     */
    private void expand(NotificationViewHolder notificationViewHolder) {
        Log.d(TAG, "expand/collapse: expand started for _id=" + notificationViewHolder.get_ID());

        if (!expandedItemsId.containsKey(notificationViewHolder.get_ID()))
            expandedItemsId.put(notificationViewHolder.get_ID(), notificationViewHolder.get_position());

        // clear expand button
        notificationViewHolder.showImage.setVisibility(View.INVISIBLE);
        notificationViewHolder.showImage.setClickable(false);


        // set collapse button
        notificationViewHolder.hideImage.setVisibility(View.VISIBLE);
        notificationViewHolder.hideImage.bringToFront();
        notificationViewHolder.hideImage.setClickable(true);

        notificationViewHolder.text.setMaxLines(Integer.MAX_VALUE);
    }
}
