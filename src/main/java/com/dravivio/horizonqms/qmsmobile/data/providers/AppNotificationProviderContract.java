/*
 * Constants shared by clients and AppNotificationProvider for the authority, content URIs, MIME
 * types, default sort order and full column projection of AppNotification rows.
 */
package com.dravivio.horizonqms.qmsmobile.data.providers;

import android.content.ContentResolver;
import android.net.Uri;

import com.dravivio.horizonqms.qmsmobile.data.db.DbHelper;
import com.dravivio.horizonqms.qmsmobile.data.db.DbSchema;

public final class AppNotificationProviderContract {

    public static final String AUTHORITY = "com.dravivio.horizonqms.qmsmobile.data.providers.appnotificationprovider";
    public static final String MIMI_SUB_TYPE = "/vnd."+AUTHORITY;
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final String SELECTION_BY_ID = "_id = ? ";

    public static final class AppNotification {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AppNotificationProviderContract.CONTENT_URI,
                "AppNotification");
        public static final String MIMI_SUB_TYPE = AppNotificationProviderContract.MIMI_SUB_TYPE + "." + "AppNotification".toLowerCase();
        /**
         * Example: the list type is "vnd.android.cursor.dir/vnd." followed by the authority and
         * ".appnotification"; the single-row type differs only in starting
         * "vnd.android.cursor.item".
         */
        public static final String CONTENT_TYPE_AppNotifications = ContentResolver.CURSOR_DIR_BASE_TYPE + MIMI_SUB_TYPE;
        public static final String CONTENT_TYPE_AppNotification = ContentResolver.CURSOR_ITEM_BASE_TYPE + MIMI_SUB_TYPE;

        /**
         * A NotificationID is appended as a last numeric segment, as in
         * ".../AppNotification/ByNotificationID/7".
         */
        public static final Uri CONTENT_URI_BY_Notificayion_ID = Uri.withAppendedPath(AppNotification.CONTENT_URI,
                "ByNotificationID");


        public static final String SORT_ORDER_DEFAULT = "NotificationID DESC";

        /**
         * Built by splitting on commas the string returned by DbHelper.getColumnNames, so each
         * array entry is one piece of that string.
         */
        public static final String[] PROJECTION_ALL = DbHelper.getColumnNames(DbSchema.AppNotification.COLUMNS).split(",");
    }
}
