/*
 * Defines the content URIs, MIME types, default sort orders and column projections for a guest
 * provider, all built from one authority string. Each nested class adds its own path segment to
 * the root URI and its own lowercase suffix to the shared MIME subtype, so the two nested classes
 * end up with matching sets of constants.
 */
package com.dravivio.horizonqms.qmsmobile.data.providers;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import com.dravivio.horizonqms.qmsmobile.data.db.DbHelper;
import com.dravivio.horizonqms.qmsmobile.data.db.DbSchema;

public final class GuestProviderContract {

    public static final String AUTHORITY = "com.dravivio.horizonqms.qmsmobile.data.providers.guestprovider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Starts with a slash so that it can follow a ContentResolver cursor base type directly, for
     * example vnd.android.cursor.dir followed by /vnd.<authority>.guests.
     */
    public static final String MIMI_SUB_TYPE = "/vnd." + AUTHORITY;

    /**
     * Selects on the _id column with one ? placeholder, which is filled from the selection
     * arguments.
     */
    public static final String SELECTION_BY_ID = BaseColumns._ID + " = ? ";

    public static final class GuestLocations {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                GuestProviderContract.CONTENT_URI, "GuestsLocations");

        public static final Uri CONTENT_URI_BY_PROPERTY_CODE = Uri.withAppendedPath(
                CONTENT_URI, "ByPropertyCode");

        public static final String MIMI_SUB_TYPE = GuestProviderContract.MIMI_SUB_TYPE + "." +
                "GuestLocations".toLowerCase();

        public static final String CONTENT_TYPE_GUEST_LOCATIONS = ContentResolver.CURSOR_DIR_BASE_TYPE +
                MIMI_SUB_TYPE;

        public static final String CONTENT_TYPE_GUEST_LOCATION = ContentResolver.CURSOR_ITEM_BASE_TYPE +
                MIMI_SUB_TYPE;

        /**
         * The G. prefix resolves only when the query gives its table the alias G.
         */
        public static final String SORT_ORDER_DEFAULT = "G.LocationName ASC";

        /**
         * Splits the schema's column list at each comma, giving one projection entry per column.
         */
        public static final String[] PROJECTION_ALL =
                DbHelper.getColumnNames(DbSchema.Guests.COLUMNS).split(",");
    }

    public static final class Guests {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                GuestProviderContract.CONTENT_URI, "Guests");

        public static final Uri CONTENT_URI_BY_LOCATION_ID = Uri.withAppendedPath(
                CONTENT_URI, "ByLocationID");

        public static final Uri CONTENT_URI_BY_GUEST_ID = Uri.withAppendedPath(
                CONTENT_URI, "ByGuestID");

        public static final Uri CONTENT_URI_BY_GUEST_Profile_ID = Uri.withAppendedPath(
                CONTENT_URI, "ByGuestProfileID");

        public static final String MIMI_SUB_TYPE = GuestProviderContract.MIMI_SUB_TYPE + "." +
                "Guests".toLowerCase();

        public static final String CONTENT_TYPE_GUESTS = ContentResolver.CURSOR_DIR_BASE_TYPE +
                MIMI_SUB_TYPE;

        public static final String CONTENT_TYPE_GUEST = ContentResolver.CURSOR_ITEM_BASE_TYPE +
                MIMI_SUB_TYPE;

        public static final String SORT_ORDER_DEFAULT = "LocationName ASC";

        public static final String[] PROJECTION_ALL =
                DbHelper.getColumnNames(DbSchema.Guests.COLUMNS).split(",");
    }
}
