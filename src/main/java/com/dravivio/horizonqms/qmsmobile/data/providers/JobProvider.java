/*
 * Routes content URIs for jobs, job notes and job documents to SQLite table names, MIME types and
 * row filters for the DbContentProvider base class. A static block registers each path from
 * JobProviderContract with the inherited matcher under its own integer code. Each override then
 * switches on uriMatcher.match(uri) and throws IllegalArgumentException for anything not
 * registered. Single-item codes take the trailing numeric segment and compare it with the column
 * that the path names. For queries the comparison goes into a SQLiteQueryBuilder; for deletes and
 * updates it is placed in front of the caller's selection.
 */
package com.dravivio.horizonqms.qmsmobile.data.providers;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.Nullable;

public class JobProvider extends DbContentProvider {

    /**
     * In this class the codes are only compared in switch statements, so each one just has to be
     * distinct. The 1000, 1100 and 1800 blocks keep each table's codes together.
     */
    private static final int URI_CODE_JOBS = 1000;
    private static final int URI_CODE_JOB_BY_ID = 1001;
    private static final int URI_CODE_JOB_BY_JOB_ID = 1002;
    private static final int URI_CODE_JOB_BY_GUEST_PROFILE_ID = 1003;

    private static final int URI_CODE_JOB_NOTES = 1100;
    private static final int URI_CODE_JOB_NOTES_BY_JOB_ID = 1101;
    private static final int URI_CODE_JOB_NOTE_BY_ID = 1102;
    private static final int URI_CODE_JOB_NOTE_BY_NOTE_ID = 1103;

    /**
     * Matches JobNotes/ByJobJobID/<n> and filters on the JobJobID column. It is separate from
     * URI_CODE_JOB_NOTES_BY_JOB_ID, which filters on JobID.
     */
    private static final int URI_CODE_JOB_NOTES_BY_JOBID = 1606;

    private static final int URI_CODE_DOCUMENTS = 1800;
    private static final int URI_CODE_DOCUMENT_BY_ID = 1801;
    private static final int URI_CODE_DOCUMENT_BY_JOB_ID = 1802;
    private static final int URI_CODE_JOB_DOCUMENT_BY_DOCUMENTID = 1803;
    private static final int URI_CODE_JOB_DOCUMENT_BY_JOBID = 1804;


    static {
        uriMatcher.addURI(JobProviderContract.AUTHORITY,
                JobProviderContract.Jobs.CONTENT_URI.getPath(),
                URI_CODE_JOBS);

        // UriMatcher's # wildcard matches only a numeric segment. So Jobs/42 gets
        // URI_CODE_JOB_BY_ID, while Jobs/abc matches no pattern and later reaches the
        // IllegalArgumentException branches.
        uriMatcher.addURI(JobProviderContract.AUTHORITY,
                JobProviderContract.Jobs.CONTENT_URI.getPath() + "/#",
                URI_CODE_JOB_BY_ID);

        // ByJobID is not numeric, so Jobs/ByJobID/42 cannot be mistaken for the Jobs/# pattern and
        // gets its own code.
        uriMatcher.addURI(JobProviderContract.AUTHORITY,
                JobProviderContract.Jobs.CONTENT_URI_BY_JOB_ID.getPath() + "/#",
                URI_CODE_JOB_BY_JOB_ID);

        // Jobs/ByGuestProfileID/<n> selects jobs whose GuestProfileID equals n, yet getType
        // reports it as a single job item.
        uriMatcher.addURI(JobProviderContract.AUTHORITY,
                JobProviderContract.Jobs.CONTENT_URI_BY_GUEST_PROFILE_ID.getPath() + "/#",
                URI_CODE_JOB_BY_GUEST_PROFILE_ID);

        uriMatcher.addURI(JobProviderContract.AUTHORITY,
                JobProviderContract.JobNotes.CONTENT_URI.getPath(),
                URI_CODE_JOB_NOTES);

        uriMatcher.addURI(JobProviderContract.AUTHORITY,
                JobProviderContract.JobNotes.CONTENT_URI.getPath() + "/#",
                URI_CODE_JOB_NOTE_BY_ID);

        uriMatcher.addURI(JobProviderContract.AUTHORITY,
                JobProviderContract.JobNotes.CONTENT_URI_BY_JOB_ID.getPath() + "/#",
                URI_CODE_JOB_NOTES_BY_JOB_ID);
        // ByJobJobID and ByJobID are different literal segments under JobNotes, so both patterns
        // can be registered side by side.
        uriMatcher.addURI(JobProviderContract.AUTHORITY,
                JobProviderContract.JobNotes.CONTENT_URI_BY_JOBID.getPath() + "/#",
                URI_CODE_JOB_NOTES_BY_JOBID);

        uriMatcher.addURI(JobProviderContract.AUTHORITY,
                JobProviderContract.JobNotes.CONTENT_URI_BY_NOTE_ID.getPath() + "/#",
                URI_CODE_JOB_NOTE_BY_NOTE_ID);

        // Document patterns follow the job ones: the bare path for the whole table, /# for _ID,
        // and ByJob_ID, ByDocumentID and ByJobID for column lookups.
        uriMatcher.addURI(JobProviderContract.AUTHORITY,
                JobProviderContract.JobDocuments.CONTENT_URI.getPath(),
                URI_CODE_DOCUMENTS);

        uriMatcher.addURI(JobProviderContract.AUTHORITY,
                JobProviderContract.JobDocuments.CONTENT_URI.getPath() + "/#",
                URI_CODE_DOCUMENT_BY_ID);

        uriMatcher.addURI(JobProviderContract.AUTHORITY,
                JobProviderContract.JobDocuments.CONTENT_URI_BY_JOB_ID.getPath() + "/#",
                URI_CODE_DOCUMENT_BY_JOB_ID);

        uriMatcher.addURI(JobProviderContract.AUTHORITY,
                JobProviderContract.JobDocuments.CONTENT_URI_BY_DOCUMENTID.getPath() + "/#",
                URI_CODE_JOB_DOCUMENT_BY_DOCUMENTID);
        uriMatcher.addURI(JobProviderContract.AUTHORITY,
                JobProviderContract.JobDocuments.CONTENT_URI_BY_JOBID.getPath() + "/#",
                URI_CODE_JOB_DOCUMENT_BY_JOBID);


    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        // Collection codes return the cursor.dir type and single-row codes return the cursor.item
        // type built in the contract. Notes by job id fall in the dir group, while jobs by job id
        // and documents by job id fall in the item group.
        switch (uriMatcher.match(uri)) {
            case URI_CODE_JOBS:
                return JobProviderContract.Jobs.CONTENT_TYPE_JOBS;

            case URI_CODE_JOB_BY_ID:
            case URI_CODE_JOB_BY_JOB_ID:
            case URI_CODE_JOB_BY_GUEST_PROFILE_ID:
                return JobProviderContract.Jobs.CONTENT_TYPE_JOB;

            case URI_CODE_JOB_NOTES:
            case URI_CODE_JOB_NOTES_BY_JOB_ID:
                return JobProviderContract.JobNotes.CONTENT_TYPE_JOB_NOTES;
            // The ByJobJobID path reports the single-note item type, unlike the ByJobID path just
            // above it.
            case URI_CODE_JOB_NOTES_BY_JOBID:
                return JobProviderContract.JobNotes.CONTENT_TYPE_JOB_NOTE;

            case URI_CODE_JOB_NOTE_BY_ID:
            case URI_CODE_JOB_NOTE_BY_NOTE_ID:
                return JobProviderContract.JobNotes.CONTENT_TYPE_JOB_NOTE;

            case URI_CODE_DOCUMENTS:
                return JobProviderContract.JobDocuments.CONTENT_TYPE_JOB_DOCUMENTS;
            case URI_CODE_DOCUMENT_BY_ID:
            case URI_CODE_DOCUMENT_BY_JOB_ID:
            case URI_CODE_JOB_DOCUMENT_BY_JOBID:
            case URI_CODE_JOB_DOCUMENT_BY_DOCUMENTID:

                return JobProviderContract.JobDocuments.CONTENT_TYPE_JOB_DOCUMENT;

            default:
                throw new IllegalArgumentException("Invalid URI: " + uri);
        }
    }

    @Override
    protected String getTableName(Uri uri) {
        // Every code resolves to one of three table names. Any newly registered code must be added
        // here and also in getType, OnQuery, OnDeleting and OnUpdating, or it falls to the default
        // branch and throws.
        switch (uriMatcher.match(uri)) {
            case URI_CODE_JOBS:
            case URI_CODE_JOB_BY_ID:
            case URI_CODE_JOB_BY_JOB_ID:
            case URI_CODE_JOB_BY_GUEST_PROFILE_ID:
                return "Jobs";

            case URI_CODE_JOB_NOTES:
            case URI_CODE_JOB_NOTE_BY_ID:
            case URI_CODE_JOB_NOTES_BY_JOBID:
            case URI_CODE_JOB_NOTES_BY_JOB_ID:
            case URI_CODE_JOB_NOTE_BY_NOTE_ID:

                return "JobNotes";

            case URI_CODE_DOCUMENTS:
            case URI_CODE_DOCUMENT_BY_ID:
            case URI_CODE_DOCUMENT_BY_JOB_ID:
            case URI_CODE_JOB_DOCUMENT_BY_DOCUMENTID:
            case URI_CODE_JOB_DOCUMENT_BY_JOBID:

                return "JobDocuments";

            default:
                throw new IllegalArgumentException("Invalid URI: " + uri);
        }
    }

    @Override
    protected SQLiteQueryBuilder OnQuery(Uri uri, SQLiteQueryBuilder builder) {
        // Holds the trailing path segment. For every matched single-item code it contains only
        // digits, because the # pattern accepts nothing else.
        String id;

        switch (uriMatcher.match(uri)) {
            // Collection URIs add no WHERE text, so the builder comes back unchanged.
            case URI_CODE_JOBS:
            case URI_CODE_JOB_NOTES:
            case URI_CODE_DOCUMENTS:
                break;

            case URI_CODE_JOB_BY_ID:
                // appendWhere adds raw text to the builder's WHERE clause, so Jobs/42 gives _ID =
                // 42 against the Jobs table.
                id = uri.getLastPathSegment();
                builder.appendWhere("_ID = " + id);
                break;

            case URI_CODE_JOB_BY_JOB_ID:
                id = uri.getLastPathSegment();
                // Uses the same JobID column as the JobNotes ByJobID case, but applied to the Jobs
                // table that getTableName picks.
                builder.appendWhere("JobID = " + id);
                break;

            case URI_CODE_JOB_BY_GUEST_PROFILE_ID:
                id = uri.getLastPathSegment();
                builder.appendWhere("GuestProfileID = " + id);
                break;

            case URI_CODE_JOB_NOTES_BY_JOB_ID:
                id = uri.getLastPathSegment();
                builder.appendWhere("JobID = " + id);
                break;

            case URI_CODE_JOB_NOTE_BY_ID:
                id = uri.getLastPathSegment();
                builder.appendWhere("_ID = " + id);
                break;
            case URI_CODE_JOB_NOTES_BY_JOBID:
                id = uri.getLastPathSegment();
                builder.appendWhere("JobJobID = " + id);
                break;
            case URI_CODE_JOB_NOTE_BY_NOTE_ID:
                id = uri.getLastPathSegment();
                builder.appendWhere("NoteID = " + id);
                break;

            case URI_CODE_DOCUMENT_BY_ID:
                id = uri.getLastPathSegment();
                builder.appendWhere("_ID = " + id);
                break;
            case URI_CODE_JOB_DOCUMENT_BY_DOCUMENTID:
                id = uri.getLastPathSegment();
                builder.appendWhere("DocumentID = " + id);
                break;
            case URI_CODE_JOB_DOCUMENT_BY_JOBID:
                id = uri.getLastPathSegment();
                builder.appendWhere("JobID = " + id);
                break;
            // The ByJob_ID path filters on Job_ID, so JobDocuments/ByJob_ID/7 gives Job_ID = 7.
            // The ByJobID path above filters on JobID instead.
            case URI_CODE_DOCUMENT_BY_JOB_ID:
                id = uri.getLastPathSegment();
                builder.appendWhere("Job_ID = " + id);
                break;

            default:
                throw new IllegalArgumentException("Invalid URI: " + uri);
        }
        // Returns the same builder it was given, now carrying the id condition if there is one.
        return builder;
    }

    @Override
    protected void OnInserting(Uri uri, ContentValues values) {

    }

    @Override
    protected String OnDeleting(Uri uri, String selection) {
        // Each single-item code joins its id condition to the caller's selection with
        // DatabaseUtils.concatenateWhere.
        String id;
        switch (uriMatcher.match(uri)) {
            // Collection URIs return null rather than the caller's selection, so the selection
            // passed in is dropped for Jobs, JobNotes and JobDocuments.
            case URI_CODE_JOBS:
                return null;

            case URI_CODE_JOB_BY_ID:
                id = uri.getLastPathSegment();
                // concatenateWhere returns one side when the other is empty and otherwise wraps
                // both. So _ID = 5 with a selection X = ? becomes (_ID = 5) AND (X = ?), and with
                // no caller selection it is just _ID = 5.
                return DatabaseUtils.
                        concatenateWhere("_ID = " + id, selection);

            case URI_CODE_JOB_NOTES:
                return null;
            case URI_CODE_JOB_NOTE_BY_ID:
                id = uri.getLastPathSegment();
                return DatabaseUtils.
                        concatenateWhere("_ID = " + id, selection);

            case URI_CODE_JOB_BY_JOB_ID:
                // Jobs/ByJobID/12 targets rows whose JobID is 12, combined with any caller
                // selection. The _ID case above uses the row id instead.
                id = uri.getLastPathSegment();
                return DatabaseUtils.
                        concatenateWhere("JobID = " + id, selection);

            case URI_CODE_JOB_BY_GUEST_PROFILE_ID:
                id = uri.getLastPathSegment();
                return DatabaseUtils.
                        concatenateWhere("GuestProfileID = " + id, selection);

            case URI_CODE_JOB_NOTE_BY_NOTE_ID:
                id = uri.getLastPathSegment();
                return DatabaseUtils.
                        concatenateWhere("NoteID = " + id, selection);

            case URI_CODE_JOB_NOTES_BY_JOBID:
                id = uri.getLastPathSegment();
                return DatabaseUtils.
                        concatenateWhere("JobJobID = " + id, selection);

            case URI_CODE_DOCUMENTS:
                return null;
            case URI_CODE_DOCUMENT_BY_ID:
                id = uri.getLastPathSegment();
                return DatabaseUtils.
                        concatenateWhere("_ID = " + id, selection);

            case URI_CODE_JOB_DOCUMENT_BY_DOCUMENTID:
                id = uri.getLastPathSegment();
                return DatabaseUtils.
                        concatenateWhere("DocumentID = " + id, selection);
            case URI_CODE_JOB_DOCUMENT_BY_JOBID:
                id = uri.getLastPathSegment();
                return DatabaseUtils.
                        concatenateWhere("JobID = " + id, selection);
            case URI_CODE_DOCUMENT_BY_JOB_ID:
                id = uri.getLastPathSegment();
                return DatabaseUtils.
                        concatenateWhere("Job_ID = " + id, selection);

            case URI_CODE_JOB_NOTES_BY_JOB_ID:
                id = uri.getLastPathSegment();
                return DatabaseUtils.
                        concatenateWhere("JobID = " + id, selection);

            // Unregistered URIs reach this exception.
            default:
                throw new IllegalArgumentException("Invalid URI: " + uri);
        }
    }

    /**
     * Builds the update selection the same way as OnDeleting.
     */
    @Override
    protected String OnUpdating(Uri uri, ContentValues values, String selection) {
        String id;

        // As an example, Jobs/ByGuestProfileID/3 with a caller selection of X = ? gives
        // (GuestProfileID = 3) AND (X = ?), which limits the update to that profile's matching
        // rows.
        switch (uriMatcher.match(uri)) {
            case URI_CODE_JOBS:
            case URI_CODE_JOB_NOTES:
            case URI_CODE_DOCUMENTS:
                // Returning null here drops any caller selection for whole-table update URIs.
                return null;

            case URI_CODE_JOB_BY_ID:
                id = uri.getLastPathSegment();
                return DatabaseUtils.
                        concatenateWhere("_ID = " + id, selection);

            case URI_CODE_JOB_NOTE_BY_ID:
                id = uri.getLastPathSegment();
                return DatabaseUtils.
                        concatenateWhere("_ID = " + id, selection);

            case URI_CODE_DOCUMENT_BY_ID:
                id = uri.getLastPathSegment();
                return DatabaseUtils.
                        concatenateWhere("_ID = " + id, selection);

            case URI_CODE_JOB_DOCUMENT_BY_DOCUMENTID:
                id = uri.getLastPathSegment();
                return DatabaseUtils.
                        concatenateWhere("DocumentID = " + id, selection);

            case URI_CODE_JOB_DOCUMENT_BY_JOBID:
                id = uri.getLastPathSegment();
                return DatabaseUtils.
                        concatenateWhere("JobID = " + id, selection);

            case URI_CODE_DOCUMENT_BY_JOB_ID:
                id = uri.getLastPathSegment();
                return DatabaseUtils.
                        concatenateWhere("Job_ID = " + id, selection);

            case URI_CODE_JOB_BY_JOB_ID:
                id = uri.getLastPathSegment();
                return DatabaseUtils.
                        concatenateWhere("JobID = " + id, selection);

            case URI_CODE_JOB_BY_GUEST_PROFILE_ID:
                id = uri.getLastPathSegment();
                return DatabaseUtils.
                        concatenateWhere("GuestProfileID = " + id, selection);

            case URI_CODE_JOB_NOTE_BY_NOTE_ID:
                id = uri.getLastPathSegment();
                return DatabaseUtils.
                        concatenateWhere("NoteID = " + id, selection);

            case URI_CODE_JOB_NOTES_BY_JOBID:
                id = uri.getLastPathSegment();
                return DatabaseUtils.
                        concatenateWhere("JobJobID = " + id, selection);

            case URI_CODE_JOB_NOTES_BY_JOB_ID:
                id = uri.getLastPathSegment();
                return DatabaseUtils.
                        concatenateWhere("JobID = " + id, selection);

            default:
                // Any URI whose code is not listed above throws here, so no selection is returned
                // for it.
                throw new IllegalArgumentException("Invalid URI: " + uri);

        }
    }
}
