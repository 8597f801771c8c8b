/*
 * Declares the jobs provider's authority and, for each of its three tables, the content URIs, MIME
 * types, default sort order and full projection. Nested classes extend the root URI with a table
 * segment and lookup segments. JobProvider adds /# to each of these paths when it registers them
 * with its matcher.
 */
package com.dravivio.horizonqms.qmsmobile.data.providers;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import com.dravivio.horizonqms.qmsmobile.data.db.DbHelper;
import com.dravivio.horizonqms.qmsmobile.data.db.DbSchema;

public final class JobProviderContract {

    /**
     * JobProvider registers every matcher pattern under this authority, so a URI with any other
     * authority matches nothing there.
     */
    public static final String AUTHORITY = "com.dravivio.horizonqms.qmsmobile.data.providers.jobsprovider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * The leading slash lets it follow a cursor base type directly. For Jobs this gives
     * vnd.android.cursor.item/vnd.<authority>.jobs for one row.
     */
    public static final String MIMI_SUB_TYPE = "/vnd." + AUTHORITY;

    /**
     * One ? placeholder on the _id column, filled from the selection arguments.
     */
    public static final String SELECTION_BY_ID = BaseColumns._ID + " = ? ";

    public static final class Jobs {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                JobProviderContract.CONTENT_URI, "Jobs");
        /**
         * Lookup path Jobs/ByJobID. JobProvider expects a numeric segment after it, as in
         * Jobs/ByJobID/12, and filters on the JobID column.
         */
        public static final Uri CONTENT_URI_BY_JOB_ID = Uri.withAppendedPath(
                CONTENT_URI, "ByJobID");
        public static final Uri CONTENT_URI_BY_GUEST_PROFILE_ID = Uri.withAppendedPath(
                CONTENT_URI, "ByGuestProfileID");
        public static final String MIMI_SUB_TYPE = JobProviderContract.MIMI_SUB_TYPE + "." +
                "Jobs".toLowerCase();
        public static final String CONTENT_TYPE_JOBS = ContentResolver.CURSOR_DIR_BASE_TYPE +
                MIMI_SUB_TYPE;
        public static final String CONTENT_TYPE_JOB = ContentResolver.CURSOR_ITEM_BASE_TYPE +
                MIMI_SUB_TYPE;
        /**
         * Sorts by JobID descending, so higher job ids come first when a query uses this order.
         */
        public static final String SORT_ORDER_DEFAULT = "JobID DESC";

        /**
         * One entry per column, made by splitting the schema's column list at each comma.
         */
        public static final String[] PROJECTION_ALL =
                DbHelper.getColumnNames(DbSchema.Jobs.COLUMNS).split(",");
    }

    public static final class JobNotes {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                JobProviderContract.CONTENT_URI, "JobNotes");
        /**
         * JobNotes has two job lookups: in JobProvider, ByJobID filters on JobID and ByJobJobID
         * filters on JobJobID.
         */
        public static final Uri CONTENT_URI_BY_JOB_ID = Uri.withAppendedPath(
                CONTENT_URI, "ByJobID");
        public static final Uri CONTENT_URI_BY_NOTE_ID = Uri.withAppendedPath(
                CONTENT_URI, "ByNoteID");
        public static final Uri CONTENT_URI_BY_JOBID = Uri.withAppendedPath(
                CONTENT_URI, "ByJobJobID");
        public static final String MIMI_SUB_TYPE = JobProviderContract.MIMI_SUB_TYPE + "." +
                "JobNotes".toLowerCase();
        public static final String CONTENT_TYPE_JOB_NOTES = ContentResolver.CURSOR_DIR_BASE_TYPE +
                MIMI_SUB_TYPE;
        public static final String CONTENT_TYPE_JOB_NOTE = ContentResolver.CURSOR_ITEM_BASE_TYPE +
                MIMI_SUB_TYPE;
        public static final String SORT_ORDER_DEFAULT = "NoteID DESC";
        public static final String[] PROJECTION_ALL =
                DbHelper.getColumnNames(DbSchema.JobNotes.COLUMNS).split(",");
    }

    public static final class JobDocuments {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                JobProviderContract.CONTENT_URI, "JobDocuments");
        /**
         * The ByJob_ID segment pairs with the Job_ID column and ByJobID pairs with the JobID
         * column. Swapping them would change which column a lookup filters on.
         */
        public static final Uri CONTENT_URI_BY_JOB_ID = Uri.withAppendedPath(
                CONTENT_URI, "ByJob_ID");
        public static final Uri CONTENT_URI_BY_JOBID = Uri.withAppendedPath(
                CONTENT_URI, "ByJobID");

        public static final Uri CONTENT_URI_BY_DOCUMENTID = Uri.withAppendedPath(
                CONTENT_URI, "ByDocumentID");
        public static final String MIMI_SUB_TYPE = JobProviderContract.MIMI_SUB_TYPE + "." +
                "JobDocuments".toLowerCase();
        /**
         * Item type for single-document URIs and dir type for the whole table; JobProvider's
         * getType chooses between them.
         */
        public static final String CONTENT_TYPE_JOB_DOCUMENT = ContentResolver.CURSOR_ITEM_BASE_TYPE +
                MIMI_SUB_TYPE;
        public static final String CONTENT_TYPE_JOB_DOCUMENTS = ContentResolver.CURSOR_DIR_BASE_TYPE +
                MIMI_SUB_TYPE;
        public static final String SORT_ORDER_DEFAULT = "Job_ID DESC";
        public static final String[] PROJECTION_ALL =
                DbHelper.getColumnNames(DbSchema.JobDocuments.COLUMNS).split(",");

    }
}
