/*
 * Defines the constants that clients and the configuration provider share to address configuration
 * tables: one authority, a root content URI and a nested holder per table. Each holder builds its
 * collection URI by adding a path segment to the root, and a by-ID URI by adding one more segment
 * to that. It also builds list and single-item MIME types from the Android cursor base types plus
 * a lowercase subtype, and a full projection from the schema's column list. Each holder computes
 * these values once, when the class is first loaded.
 */
package com.dravivio.horizonqms.qmsmobile.data.providers;

import android.content.ContentResolver;
import android.net.Uri;

import com.dravivio.horizonqms.qmsmobile.data.db.DbHelper;
import com.dravivio.horizonqms.qmsmobile.data.db.DbSchema;

public final class ConfigProviderContract {
    public static final String AUTHORITY = "com.dravivio.horizonqms.qmsmobile.data.providers.configprovider";
    /**
     * Root-level subtype with no table suffix; each holder below defines its own MIMI_SUB_TYPE
     * that adds a lowercase table name after the authority.
     */
    public static final String MIMI_SUB_TYPE = "/vnd." + ConfigProviderContract.AUTHORITY;

    /**
     * Selection text for a single row by _id; the ? placeholder takes its value from the
     * selectionArgs passed alongside it.
     */
    public static final String SELECTION_BY_ID = "_id = ? ";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static final class MinibarItems {
        /**
         * SORT_ORDER_DEFAULT values are ORDER BY text without the keyword: a column name followed
         * by ASC or DESC.
         */
        public static final String SORT_ORDER_DEFAULT = "ItemID ASC";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                ConfigProviderContract.CONTENT_URI, "TaskSheetTypes");

        public static final Uri CONTENT_URI_BY_ITEM_ID = Uri.withAppendedPath(CONTENT_URI, "ByItemID");

        public static final String MIMI_SUB_TYPE = "/vnd." + ConfigProviderContract.AUTHORITY + "."
                + "MinibarItems".toLowerCase();

        /**
         * CURSOR_DIR_BASE_TYPE is vnd.android.cursor.dir, so the list type reads
         * vnd.android.cursor.dir/vnd.<AUTHORITY>.minibaritems; the item type below puts
         * vnd.android.cursor.item in the same place.
         */
        public static final String CONTENT_TYPE_MINIBAR_ITEMS =
                ContentResolver.CURSOR_DIR_BASE_TYPE + MIMI_SUB_TYPE;

        public static final String CONTENT_TYPE_MINIBAR_ITEM =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + MIMI_SUB_TYPE;

        /**
         * getColumnNames yields one string; split breaks it at each comma without trimming, so
         * each array entry is exactly the text between two commas, in the order of the schema's
         * column list.
         */
        public static final String[] PROJECTION_ALL = DbHelper
                .getColumnNames(DbSchema.MinibarItems.COLUMNS)
                .split(",");
    }

    public static final class JobStateChangeReason {
        public static final String SORT_ORDER_DEFAULT = "ChangeReasonName ASC";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                ConfigProviderContract.CONTENT_URI, "JobStateChangeReasons");

        public static final Uri CONTENT_URI_BY_JOB_STATE_CHANGE_REASON_ID = Uri
                .withAppendedPath(CONTENT_URI, "ByReasonID");

        public static final String MIMI_SUB_TYPE = "/vnd." + ConfigProviderContract.AUTHORITY + "."
                + "JobStateChangeReasons".toLowerCase();

        public static final String CONTENT_TYPE_JOB_STATE_CHANGE_REASONS =
                ContentResolver.CURSOR_DIR_BASE_TYPE + MIMI_SUB_TYPE;

        public static final String CONTENT_TYPE_JOB_STATE_CHANGE_REASON =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + MIMI_SUB_TYPE;

        public static final String[] PROJECTION_ALL = DbHelper
                .getColumnNames(DbSchema.JobStateChangeReasons.COLUMNS).split(",");
    }

    public static final class Agents {
        public static final String SORT_ORDER_DEFAULT = "AgentName ASC";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                ConfigProviderContract.CONTENT_URI, "Agents");

        public static final Uri CONTENT_URI_BY_AGENT_ID = Uri.withAppendedPath(CONTENT_URI, "ByAgentID");

        public static final String MIMI_SUB_TYPE = "/vnd." + ConfigProviderContract.AUTHORITY + "."
                + "Agents".toLowerCase();

        public static final String CONTENT_TYPE_AGENTS =
                ContentResolver.CURSOR_DIR_BASE_TYPE + MIMI_SUB_TYPE;

        public static final String CONTENT_TYPE_AGENT =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + MIMI_SUB_TYPE;

        public static final String[] PROJECTION_ALL = DbHelper
                .getColumnNames(DbSchema.Agents.COLUMNS)
                .split(",");
    }

    public static final class JobTypes {
        /**
         * Newest-first ordering by JobTypeID; Locations does the same with LocationID, while the
         * other holders sort ascending.
         */
        public static final String SORT_ORDER_DEFAULT = "JobTypeID DESC";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                ConfigProviderContract.CONTENT_URI, "JobTypes");

        public static final Uri CONTENT_URI_BY_JOB_TYPE_ID = Uri.withAppendedPath(CONTENT_URI, "ByJobTypeID");

        public static final String MIMI_SUB_TYPE = "/vnd." + ConfigProviderContract.AUTHORITY + "."
                + "JobTypes".toLowerCase();

        public static final String CONTENT_TYPE_JOB_TYPES =
                ContentResolver.CURSOR_DIR_BASE_TYPE + MIMI_SUB_TYPE;

        public static final String CONTENT_TYPE_JOB_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + MIMI_SUB_TYPE;

        public static final String[] PROJECTION_ALL = DbHelper
                .getColumnNames(DbSchema.JobTypes.COLUMNS)
                .split(",");
    }

    public static final class Locations {
        public static final String SORT_ORDER_DEFAULT = "LocationID DESC";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                ConfigProviderContract.CONTENT_URI, "Locations");

        public static final Uri CONTENT_URI_BY_LOCATION_ID = Uri.withAppendedPath(CONTENT_URI, "ByLocationID");

        public static final String MIMI_SUB_TYPE = "/vnd." + ConfigProviderContract.AUTHORITY + "."
                + "Locations".toLowerCase();

        public static final String CONTENT_TYPE_LOCATIONS =
                ContentResolver.CURSOR_DIR_BASE_TYPE + MIMI_SUB_TYPE;

        public static final String CONTENT_TYPE_LOCATION =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + MIMI_SUB_TYPE;

        public static final String[] PROJECTION_ALL = DbHelper
                .getColumnNames(DbSchema.Locations.COLUMNS)
                .split(",");
    }

    public static final class Properties {
        public static final String SORT_ORDER_DEFAULT = "PropertyName ASC";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                ConfigProviderContract.CONTENT_URI, "Properties");

        public static final Uri CONTENT_URI_BY_PROPERTY_ID = Uri.withAppendedPath(CONTENT_URI, "ByPropertyID");

        public static final String MIMI_SUB_TYPE = "/vnd." + ConfigProviderContract.AUTHORITY + "."
                + "Properties".toLowerCase();

        public static final String CONTENT_TYPE_PROPERTIES =
                ContentResolver.CURSOR_DIR_BASE_TYPE + MIMI_SUB_TYPE;

        public static final String CONTENT_TYPE_PROPERTY =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + MIMI_SUB_TYPE;

        public static final String[] PROJECTION_ALL = DbHelper
                .getColumnNames(DbSchema.Properties.COLUMNS)
                .split(",");

        /**
         * Single-column projection for reading only property names, narrower than PROJECTION_ALL.
         */
        public static final String[] PROJECTION_PROPERTY_NAMES = new String[] {
                "PropertyName"
        };
    }
}
