/*
 * Writes app notification rows through the content resolver and keeps the system notification tray
 * and sync in step with them. Status changes load a row through the NotificationDataReader, change
 * its status, write it back by row ID and broadcast a notifications-changed sync intent. The
 * append methods queue insert, update and delete operations into a list the caller owns.
 * commitOperations then hands that list, with the 250-item batch size, to the inherited commit
 * under the notification provider authority.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataAdapters;

import android.app.NotificationManager;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.data.providers.AppNotificationProviderContract;
import com.dravivio.horizonqms.qmsmobile.models.AppNotification;
import com.dravivio.horizonqms.qmsmobile.sync.SyncManager;

import java.util.ArrayList;

public class NotificationDataAdapter extends DataAdapter {

    private static final String TAG = "NotificationFactory";
    private static final int MAX_NUMBER_OF_BULK_ITEMS = 250;

    /**
     * Used for lookups before updates and deletes; created in the constructor from the same
     * context.
     */
    public NotificationDataReader reader;

    public NotificationDataAdapter(Context context) {
        super(context);
        reader = new NotificationDataReader(context);
    }

    /**
     * An ID of 0 is ignored. Otherwise the tray notification whose int ID equals the row ID is
     * cancelled, the row is set to READ if it exists, and the sync broadcast is sent even when no
     * row was found.
     */
    public void ChangeNotificationStatusToRead(long _ID) {
        if (_ID != 0) {
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel((int) _ID);
            AppNotification appNotification = this.reader.getNotification(_ID);
            if (appNotification != null) {
                appNotification.setStatus("READ");
                this.updateNotification(appNotification);
            }
            SyncManager syncManager = new SyncManager(context);
            syncManager.sendSyncBroadcast("com.dravivio.horizonqms.qmsmobile.SYNC_INTENT_NOTIFICATIONS_CHANGED");
        }
    }

    /**
     * Same steps as ChangeNotificationStatusToRead but sets NEW; the tray entry is still
     * cancelled, not posted again.
     */
    public void ChangeNotificationStatusToNew (long _ID) {
        if (_ID != 0) {
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel((int) _ID);
            AppNotification appNotification = this.reader.getNotification(_ID);
            if (appNotification != null) {
                appNotification.setStatus("NEW");
                this.updateNotification(appNotification);
            }
            SyncManager syncManager = new SyncManager(context);
            syncManager.sendSyncBroadcast("com.dravivio.horizonqms.qmsmobile.SYNC_INTENT_NOTIFICATIONS_CHANGED");
        }
    }

    /**
     * A null selector makes the reader filter on Status = 'NEW' alone. Each row then goes through
     * ChangeNotificationStatusToRead, so one sync broadcast is sent per notification. Returns how
     * many were NEW, e.g. 3 rows give 3.
     */
    public int markAllNotificationAsRead() {
        ArrayList<AppNotification> list = this.reader.getNewNotifications(null);

        for (AppNotification notification : list) {
            ChangeNotificationStatusToRead(notification.get_ID());
        }

        return list.size();
    }

    public int deleteNotification(long _id) {
        return this.deleteItem(AppNotificationProviderContract.AppNotification.CONTENT_URI, _id);
    }

    /**
     * NotificationID and the row _ID differ: the row is found by NotificationID and deleted by its
     * _ID; returns 0 when no row matches.
     */
    public int deleteAppNotificationByNotificationID(long notificationID) {
        AppNotification appNotification = this.reader.getNotificationByNotificationID(notificationID);
        if (appNotification != null) {
            return deleteNotification(appNotification.get_ID());
        } else {
            return 0;
        }
    }

    public long addNotification(AppNotification appNotification) {
        return this.addItem(AppNotificationProviderContract.AppNotification.CONTENT_URI, appNotification);
    }

    /**
     * Writes every column from getContentValues to the single row addressed by _ID and returns the
     * resolver's updated-row count.
     */
    private int updateNotification(AppNotification appNotification) {
        ContentValues cv = appNotification.getContentValues();
        Uri uri = Uri.withAppendedPath(AppNotificationProviderContract.AppNotification.CONTENT_URI,
                String.valueOf(appNotification.get_ID()));
        return resolver.update(
                uri,
                cv, null, null);
    }

    /**
     * Appends nothing when either argument is null; the operation is only queued, and runs when
     * commitOperations is called.
     */
    public void appendNotificationAddOperation(ArrayList<ContentProviderOperation> operations,
                                               AppNotification appNotification) {
        if ((operations != null) && (appNotification != null)) {

            // Yield is allowed when the list is empty or holds exactly 250 operations, e.g. the
            // 1st and 251st appended operations yield but the 2nd and 501st do not.
            boolean withYieldAllowed;

            // Set "withYieldAllowed" for first operation and certain intervals
            if (operations.size() == MAX_NUMBER_OF_BULK_ITEMS || operations.size() == 0)
                // allow other threads to access the database at this point
                withYieldAllowed = true;
            else
                withYieldAllowed = false;

            Log.v(TAG, "appendNotificationAddOperation: appending with withYieldAllowed=" + withYieldAllowed);
            operations.add(getAddItemOperation(AppNotificationProviderContract.AppNotification.CONTENT_URI,
                    appNotification, withYieldAllowed));
            Log.v(TAG, "appendNotificationAddOperation: appended, total items in operations=" + operations.size());
        }
    }

    public void appendNotificationAddOperations(ArrayList<ContentProviderOperation> operations,
                                                ArrayList<AppNotification> AppNotifications) {
        if ((operations != null) && (AppNotifications != null)) {
            for (AppNotification appNotification : AppNotifications) {
                appendNotificationAddOperation(operations, appNotification);
            }
        }
    }

    /**
     * Queues a delete of the row with this _id; a null list adds nothing.
     */
    public void appendNotificationDeleteOperation(ArrayList<ContentProviderOperation> operations, long _id) {
        if (operations != null) {

            // Same yield rule as in appendNotificationAddOperation.
            boolean withYieldAllowed;

            // Set "withYieldAllowed" for first operation and certain intervals
            if (operations.size() == MAX_NUMBER_OF_BULK_ITEMS || operations.size() == 0)
                // allow other threads to access the database at this point
                withYieldAllowed = true;
            else
                withYieldAllowed = false;

            Log.v(TAG, "appendNotificationDeleteOperation: appending with withYieldAllowed=" + withYieldAllowed);
            operations.add(getDeleteItemOperation(AppNotificationProviderContract.AppNotification.CONTENT_URI, _id,
                    withYieldAllowed));
            Log.v(TAG, "appendNotificationDeleteOperation: appended, total items in operations=" + operations.size());
        }
    }

    /**
     * Queues one operation that removes all notification rows, placed in list order with the
     * others.
     */
    public void appendNotificationDeleteAllOperation(ArrayList<ContentProviderOperation> operations) {
        if (operations != null) {

            // Same yield rule as in appendNotificationAddOperation.
            boolean withYieldAllowed;

            // Set "withYieldAllowed" for first operation and certain intervals
            if (operations.size() == MAX_NUMBER_OF_BULK_ITEMS || operations.size() == 0)
                // allow other threads to access the database at this point
                withYieldAllowed = true;
            else
                withYieldAllowed = false;

            Log.v(TAG, "appendNotificationDeleteAllOperation: appending with withYieldAllowed=" + withYieldAllowed);
            operations.add(getDeleteAllItemsOperation(AppNotificationProviderContract.AppNotification.CONTENT_URI,
                    withYieldAllowed));
            Log.v(TAG, "appendNotificationDeleteAllOperation: appended, total items in operations=" + operations.size());
        }
    }

    /**
     * Looks up the row through the reader at the moment of appending; if no row has this
     * NotificationID, nothing is queued.
     */
    public void appendNotificationDeleteOperationByAppNotificationID(ArrayList<ContentProviderOperation> operations,
                                                                     Long notificationID) {
        if ((operations != null) && (notificationID != null)){

            Log.v(TAG, "appendNotificationDeleteOperationByNotificationID: getting notification for notification ID=" + notificationID);
            AppNotification appNotification = reader.getNotificationByNotificationID(notificationID);
            if (appNotification != null) {
                Log.v(TAG, "appendNotificationDeleteOperationByNotificationID: _ID=" + appNotification.get_ID());
                appendNotificationDeleteOperation(operations, appNotification.get_ID());
            }
        }
    }

    /**
     * Queues an update built from appNotification; a null list or notification adds nothing.
     */
    public void appendNotificationUpdateOperation(ArrayList<ContentProviderOperation> operations,
                                                  AppNotification appNotification) {
        if ((operations != null) && (appNotification != null)){

            // Same yield rule as in appendNotificationAddOperation.
            boolean withYieldAllowed;

            // Set "withYieldAllowed" for first operation and certain intervals
            if (operations.size() == MAX_NUMBER_OF_BULK_ITEMS || operations.size() == 0)
                // allow other threads to access the database at this point
                withYieldAllowed = true;
            else
                withYieldAllowed = false;

            Log.v(TAG, "appendNotificationUpdateOperation: appending with withYieldAllowed=" + withYieldAllowed);
            operations.add(getUpdateItemOperation(AppNotificationProviderContract.AppNotification.CONTENT_URI,
                    appNotification, withYieldAllowed));
            Log.v(TAG, "appendNotificationUpdateOperation: appended, total items in operations=" + operations.size());
        }
    }

    /**
     * Applies the queued operations under the app notification provider authority, passing the
     * inherited commit a 250-item batch size; the returned count comes from that inherited method.
     */
    @Override
    public int commitOperations(ArrayList<ContentProviderOperation> operations) {
        return commitOperations("com.dravivio.horizonqms.qmsmobile.data.providers.appnotificationprovider",
                operations, MAX_NUMBER_OF_BULK_ITEMS);
    }
}
