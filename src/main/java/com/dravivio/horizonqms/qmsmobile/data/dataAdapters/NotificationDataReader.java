/*
 * Reads app notification rows through the content resolver by row ID, by NotificationID, or
 * filtered by status. The new and read queries prefix Status = 'NEW' or 'READ' to an optional
 * NotificationDataSelector condition and sort by NotificationID descending. Rows are mapped with
 * AppNotification.read or readAll before the cursor is closed. The loader variants return
 * CursorLoaders over the same query.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataAdapters;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.dravivio.horizonqms.qmsmobile.data.providers.AppNotificationProviderContract;
import com.dravivio.horizonqms.qmsmobile.models.AppNotification;

import java.util.ArrayList;

public class NotificationDataReader extends DataReader {

    public NotificationDataReader(Context context) {
        super(context);
    }

    /**
     * Queries the by-NotificationID URI, not the row-ID URI; the cursor is closed in finally after
     * AppNotification.read has consumed it.
     */
    public AppNotification getNotificationByNotificationID(long NotificationID) {
        Cursor c = null;
        try {

            Uri uri = Uri.withAppendedPath(AppNotificationProviderContract.AppNotification.CONTENT_URI_BY_Notificayion_ID,
                    String.valueOf(NotificationID));

            c = resolver.query(uri,
                    AppNotificationProviderContract.AppNotification.PROJECTION_ALL,
                    null, null, null);
            return AppNotification.read(c);
        } finally {
            if (c != null)
                c.close();
        }
    }

    public ArrayList<AppNotification> getNewNotifications(NotificationDataSelector selector) {
        Cursor c = null;
        try {
            c = getNotifications(getNewNotificationsSelection(selector));
            return AppNotification.readAll(c);
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Uses the same NEW filter as getNewNotifications but counts rows instead of reading them.
     */
    public int getNewNotificationsCount(NotificationDataSelector selector) {
        return getNotificationsCount(getNewNotificationsSelection(selector));
    }

    /**
     * Applies the same READ prefix as getReadNotificationSelection, taking the condition from the
     * selector directly.
     */
    public ArrayList<AppNotification> getReadNotifications(NotificationDataSelector selector) {
        Cursor c = null;
        try {

            String selection = selector.getSelection();

            if (TextUtils.isEmpty(selection))
                selection = " Status = 'READ' ";
            else
                selection = " Status = 'READ' " + " and " + selection;

            c = getNotifications(selection);
            return AppNotification.readAll(c);
        } finally {
            if (c != null)
                c.close();
        }
    }

    private Cursor getNotifications(String selection) {
        return resolver.query(AppNotificationProviderContract.AppNotification.CONTENT_URI,
                AppNotificationProviderContract.AppNotification.PROJECTION_ALL
                , selection, null, "NotificationID DESC");
    }


    /**
     * Counts matching rows with a count(_ID) projection aliased records_count; returns 0 when the
     * cursor is null or has no row.
     */
    private int getNotificationsCount(String Selection) {
        Cursor cursor = null;
        int number = 0;

        try {
            cursor = resolver.query(AppNotificationProviderContract.AppNotification.CONTENT_URI,
                    new String[]{"count(_ID) as records_count"}
                    , Selection, null, "NotificationID DESC");

            if (cursor == null) {
                return number;
            }

            if (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex("records_count");
                number = cursor.getInt(columnIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return number;
    }


    /**
     * Loads one row by its _ID through the row URI and returns whatever AppNotification.read gives
     * for that cursor.
     */
    public AppNotification getNotification(long _ID) {
        Cursor c = null;
        try {

            Uri uri = Uri.withAppendedPath(AppNotificationProviderContract.AppNotification.CONTENT_URI,
                    String.valueOf(_ID));

            c = resolver.query(uri,
                    AppNotificationProviderContract.AppNotification.PROJECTION_ALL,
                    null, null, null);
            return AppNotification.read(c);
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * A null selector or an empty selection yields just the status test; otherwise the selector's
     * condition is joined with "and". With NotificationDataSelector the result is " Status = 'NEW'
     * ".
     */
    private String getNewNotificationsSelection(NotificationDataSelector selector) {
        String selection = "";
        if (selector != null) {
            selection = selector.getSelection();
        }

        if (TextUtils.isEmpty(selection))
            selection = " Status = 'NEW' ";
        else
            selection = " Status = 'NEW' " + " and " + selection;

        return selection;
    }

    /**
     * Builds a CursorLoader with the same URI, projection and NotificationID DESC order as
     * getNotifications, so the query runs through the loader instead of immediately.
     */
    private CursorLoader getNotificationsLoader(String selection) {
        return new CursorLoader(
                context,
                AppNotificationProviderContract.AppNotification.CONTENT_URI,
                AppNotificationProviderContract.AppNotification.PROJECTION_ALL,
                selection,
                null,
                "NotificationID DESC"
        );
    }

    private String getReadNotificationSelection(NotificationDataSelector selector) {
        String selection = "";
        if (selector != null) {
            selection = selector.getSelection();
        }

        if (TextUtils.isEmpty(selection))
            selection = " Status = 'READ' ";
        else
            selection = " Status = 'READ' " + " and " + selection;

        return selection;
    }

    /**
     * Loader form of the NEW query.
     */
    public CursorLoader getNewNotificationsLoader(NotificationDataSelector selector) {
        return getNotificationsLoader(getNewNotificationsSelection(selector));
    }

    /**
     * Loader form of the READ query, with a null selector handled like the NEW one.
     */
    public CursorLoader getReadNotificationsLoader(NotificationDataSelector selector) {
        return getNotificationsLoader(getReadNotificationSelection(selector));

    }
}
