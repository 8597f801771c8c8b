/*
 * Reads jobs, job notes and job documents from the app's content provider and returns them as
 * model objects, raw cursors or CursorLoaders. Each lookup either appends an id to one of the
 * JobProviderContract base URIs or passes a SQL selection to a base URI. List screens use private
 * selection builders that put a per-user, per-department or guest filter in front of the caller's
 * JobDataSelector clause. The list, count and loader methods of a category share the same builder.
 * Methods that return a model or a list close their cursor themselves; methods that return a
 * Cursor leave closing it to the caller.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataAdapters;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.dravivio.horizonqms.qmsmobile.data.providers.JobProviderContract;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationSingleton;
import com.dravivio.horizonqms.qmsmobile.models.Job;
import com.dravivio.horizonqms.qmsmobile.models.JobDocument;
import com.dravivio.horizonqms.qmsmobile.models.JobNote;
import com.dravivio.horizonqms.qmsmobile.sync.SyncAdapter;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Declares no fields of its own; the context and resolver it queries through are inherited from
 * DataReader, and each query method opens its own cursor.
 */
public class JobDataReader extends DataReader {

    public JobDataReader(Context context) {
        super(context);
    }

    /**
     * Looks up a job by its local _ID row key appended to the Jobs base URI. Job.read builds the
     * model from the cursor, and the finally block closes the cursor even if reading throws. The
     * null check is there because ContentResolver.query may return null.
     */
    public Job getJob(long _ID) {
        Uri jobUri;
        Cursor jobCursor = null;
        try {
            jobUri = Uri.withAppendedPath(JobProviderContract.Jobs.CONTENT_URI, String.valueOf(_ID));
            jobCursor = resolver.query(
                    jobUri,
                    JobProviderContract.Jobs.PROJECTION_ALL,
                    null,
                    null,
                    null
            );

            return Job.read(jobCursor);

        } finally {
            if (jobCursor != null) {
                jobCursor.close();
            }
        }
    }

    /**
     * Same lookup keyed on JobID through the by-JobID URI instead of the _ID row key; a null jobID
     * skips the query and returns null.
     */
    public Job getJobByJobID(Long jobID) {
        Uri jobUri;
        Job job = null;

        if (jobID != null) {
            Cursor jobCursor = null;
            try {
                jobUri = Uri.withAppendedPath(JobProviderContract.Jobs.CONTENT_URI_BY_JOB_ID, jobID.toString());
                jobCursor = resolver.query(
                        jobUri,
                        JobProviderContract.Jobs.PROJECTION_ALL,
                        null,
                        null,
                        null
                );

                job = Job.read(jobCursor);

            } finally {
                if (jobCursor != null) {
                    jobCursor.close();
                }
            }
        }

        return job;
    }

    /**
     * Note counterpart of getJob, keyed on the note's local _ID; the cursor is closed before the
     * model is returned.
     */
    public JobNote getJobNote(long _ID) {
        Uri noteUri;
        Cursor noteCursor = null;
        try {

            noteUri = Uri.withAppendedPath(JobProviderContract.JobNotes.CONTENT_URI, String.valueOf(_ID));

            noteCursor = resolver.query(
                    noteUri,
                    JobProviderContract.JobNotes.PROJECTION_ALL,
                    null,
                    null,
                    null
            );


            return JobNote.read(noteCursor);

        } finally {
            if (noteCursor != null) {
                noteCursor.close();
            }
        }
    }

    /**
     * Keyed on NoteID through the by-note-id URI; a null noteID returns null without querying.
     */
    public JobNote getJobNoteByNoteID(Long noteID) {
        Uri noteUri;
        JobNote note = null;

        if (noteID != null) {
            Cursor noteCursor = null;
            try {
                noteUri = Uri.withAppendedPath(JobProviderContract.JobNotes.CONTENT_URI_BY_NOTE_ID,
                        String.valueOf(noteID));

                noteCursor = resolver.query(
                        noteUri,
                        JobProviderContract.JobNotes.PROJECTION_ALL,
                        null,
                        null,
                        null
                );


                note = JobNote.read(noteCursor);

            } finally {
                if (noteCursor != null) {
                    noteCursor.close();
                }
            }
        }

        return note;
    }

    /**
     * Returns an open cursor of a job's notes, newest NoteID first, or null when jobID is null;
     * the caller must close it. This uses the BY_JOBID base URI, not the similarly named BY_JOB_ID
     * one used for _ID lookups.
     */
    public Cursor getJobNotesByJobID(Long jobID) {
        Uri notesUri;
        Cursor notesCursor = null;

        if (jobID != null) {
            notesUri = Uri.withAppendedPath(JobProviderContract.JobNotes.CONTENT_URI_BY_JOBID, String.valueOf(jobID));

            notesCursor = resolver.query(
                    notesUri,
                    JobProviderContract.JobNotes.PROJECTION_ALL,
                    null,
                    null,
                    "NoteID DESC");
        }

        return notesCursor;
    }

    /**
     * Notes of the job with the given local _ID, newest NoteID first; being private, its cursor is
     * consumed and closed by getAllJobNotesByJob_ID.
     */
    private Cursor getJobNotesByJob_ID(long _ID) {
        Uri notesUri;

        notesUri = Uri.withAppendedPath(JobProviderContract.JobNotes.CONTENT_URI_BY_JOB_ID, String.valueOf(_ID));

        return resolver.query(
                notesUri,
                JobProviderContract.JobNotes.PROJECTION_ALL,
                null,
                null,
                "NoteID DESC");
    }

    /**
     * Reads every note of the job into a raw ArrayList through JobNote.readAll and closes the
     * cursor in finally.
     */
    public ArrayList getAllJobNotesByJob_ID(long _ID) {
        Cursor notesCursor = null;
        try {
            notesCursor = getJobNotesByJob_ID(_ID);


            return JobNote.readAll(notesCursor);

        } finally {
            if (notesCursor != null) {
                notesCursor.close();
            }
        }
    }

    public ArrayList getAllJobNotesByJobID(long JobID) {
        Cursor notesCursor = null;
        try {
            // The long argument is boxed to Long here, so the null branch in getJobNotesByJobID
            // cannot apply on this path; the query itself may still return null, which the finally
            // block guards against.
            notesCursor = getJobNotesByJobID(JobID);
            return JobNote.readAll(notesCursor);

        } finally {
            if (notesCursor != null) {
                notesCursor.close();
            }
        }
    }

    /**
     * Cursor of jobs whose IsSynced is 0 or NULL, narrowed by the selector's clause; ifnull counts
     * rows where the flag was never set as unsynced. Example: the clause Status='Open' gives "
     * ifnull(IsSynced,0) = 0 and Status='Open'". The clause is appended without parentheses, so
     * this AND binds before any OR inside it. The caller closes the cursor.
     */
    public Cursor getJobsWithOfflineChanges(JobDataSelector selector) {
        String Selection = "";
        if (selector != null)
            Selection = selector.getSelection();

        if (TextUtils.isEmpty(Selection))
            Selection = " ifnull(IsSynced,0) = 0 ";
        else
            Selection = " ifnull(IsSynced,0) = 0 and " + Selection;

        return getJobs(Selection);
    }

    /**
     * Matches notes whose NoteID is NULL or 0, newest first, as an open cursor the caller must
     * close.
     */
    public Cursor getJobNotesNotSynced() {
        return getJobNotes("NoteID is null or NoteID=0 ");
    }


    /**
     * Uses only the selector's clause; with a null selector the selection passed to the provider
     * is the empty string.
     */
    public ArrayList<Job> getActiveJobs(JobDataSelector selector) {
        String Selection = "";
        if (selector != null)
            Selection = selector.getSelection();

        Cursor c = null;
        try {
            c = getJobs(Selection);
            return Job.readAll(c);

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Jobs whose AgentID matches the signed-in account, read in full before the cursor is closed.
     */
    public ArrayList<Job> getUserJobs(JobDataSelector selector) {
        Cursor c = null;
        try {
            c = getJobs(getUserJobsSelection(selector));
            return Job.readAll(c);

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Jobs whose CreatedBy matches the account's UserCode, read in full before the cursor is
     * closed.
     */
    public ArrayList<Job> getUserPosts(JobDataSelector selector) {
        Cursor c = null;

        try {
            c = getJobs(getUserPostsSelection(selector));
            return Job.readAll(c);

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Jobs owned by or targeted at the account's department, read in full before the cursor is
     * closed.
     */
    public ArrayList<Job> getUserDepartmentJobs(JobDataSelector selector) {
        Cursor cursor = null;
        try {
            cursor = getJobs(getUserDepartmentJobsSelection(selector));
            return Job.readAll(cursor);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Shared job query with a raw SQL selection, no bound arguments and JobID descending order;
     * callers own the returned cursor.
     */
    private Cursor getJobs(String Selection) {
        return resolver.query(
                JobProviderContract.Jobs.CONTENT_URI,
                JobProviderContract.Jobs.PROJECTION_ALL,
                Selection,
                null,
                "JobID DESC"
        );
    }

    /**
     * Note counterpart of getJobs, ordered by NoteID descending; callers own the returned cursor.
     */
    private Cursor getJobNotes(String Selection) {
        return resolver.query(
                JobProviderContract.JobNotes.CONTENT_URI,
                JobProviderContract.JobNotes.PROJECTION_ALL,
                Selection,
                null,
                "NoteID DESC"
        );
    }


    private ArrayList<Job> getArrayList(Cursor jobsCursor) {
        ArrayList<Job> dataset = new ArrayList<>();

        Job job = Job.read(jobsCursor);
        while (job != null) {
            dataset.add(job);
            job = Job.read(jobsCursor);
        }
        return dataset;
    }

    /**
     * Filters with a bound ? argument instead of string concatenation; Objects.toString turns the
     * long into its decimal text, so 42 becomes "42".
     */
    public ArrayList<Job> getJobsByGuestProfileID(long guestProfileID) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(
                    JobProviderContract.Jobs.CONTENT_URI,
                    JobProviderContract.Jobs.PROJECTION_ALL,
                    "GuestProfileid=?",
                    new String[]{Objects.toString(guestProfileID)},
                    "JobID DESC");
            return Job.readAll(cursor);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The guest filter from getGuestJobsSelection is applied together with the selector's clause,
     * as in getGuestJobsCount and getGuestJobsLoader.
     */
    public ArrayList<Job> getGuestJobs(JobDataSelector selector) {
        String Selection = "";
        if (selector != null)
            Selection = selector.getSelection();

        Cursor c = null;
        try {
            // The cursor is closed in finally even if Job.readAll throws.
            c = getJobs(getGuestJobsSelection(selector));
            return Job.readAll(c);

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Counts matching jobs by projecting count(_ID) under the alias records_count, so the provider
     * returns one row with one column. For example, 17 matching jobs give a single row whose
     * records_count is 17. The method returns 0 when the provider gives no cursor or no row.
     */
    private int getJobsCount(String Selection) {
        Cursor jobCursor = null;
        int count = 0;
        try {
            jobCursor = resolver.query(
                    JobProviderContract.Jobs.CONTENT_URI,
                    new String[]{"count(_ID) as records_count"},
                    Selection,
                    null,
                    "JobID DESC"
            );

            // Returning here still runs the finally block, which sees the null cursor and skips
            // close.
            if (jobCursor == null) return 0;

            // getColumnIndex looks up the alias, so this name and the projection string must stay
            // in step.
            if (jobCursor.moveToNext()) {
                count = jobCursor.getInt(jobCursor.getColumnIndex("records_count"));
            }

        } finally {
            if (jobCursor != null) {
                jobCursor.close();
            }
        }

        return count;
    }


    /**
     * Each count method uses the same selection builder as the list and loader of its category, so
     * the count matches the rows those show.
     */
    public int getActiveJobsCount(JobDataSelector selector) {
        return getJobsCount(getActiveJobsSelection(selector));
    }

    public int getUserJobsCount(JobDataSelector selector) {
        return getJobsCount(getUserJobsSelection(selector));
    }

    public int getUserPostsCount(JobDataSelector selector) {
        return getJobsCount(getUserPostsSelection(selector));
    }

    public int getGuestJobsCount(JobDataSelector selector) {
        return getJobsCount(getGuestJobsSelection(selector));
    }

    public int getNewJobsCount(JobDataSelector selector) {
        return getJobsCount(getNewJobsSelection(selector));
    }

    public int getPostponedJobsCount(JobDataSelector selector) {
        return getJobsCount(getPostponedJobsSelection(selector));
    }

    public int getNewOverdueJobsCount(JobDataSelector selector) {
        return getJobsCount(getNewOverdueJobsSelection(selector));
    }

    public int getOverdueJobsCount(JobDataSelector selector) {
        return getJobsCount(getOverdueJobsSelection(selector));
    }

    /**
     * Returns the selector's clause unchanged, or the empty string for a null selector. The
     * postponed, new-overdue, overdue and active builders below work the same way, so those
     * categories are filtered only by what the caller's selector supplies.
     */
    private String getNewJobsSelection(JobDataSelector selector) {
        String Selection = "";
        if (selector != null)
            Selection = selector.getSelection();

        return Selection;
    }

    private String getPostponedJobsSelection(JobDataSelector selector) {
        String Selection = "";
        if (selector != null)
            Selection = selector.getSelection();

        return Selection;
    }

    private String getNewOverdueJobsSelection(JobDataSelector selector) {
        String Selection = "";
        if (selector != null)
            Selection = selector.getSelection();

        return Selection;
    }

    private String getOverdueJobsSelection(JobDataSelector selector) {
        String Selection = "";
        if (selector != null)
            Selection = selector.getSelection();

        return Selection;
    }

    private String getActiveJobsSelection(JobDataSelector selector) {
        String Selection = "";
        if (selector != null)
            Selection = selector.getSelection();

        return Selection;
    }

    /**
     * Puts an AgentID equality test, read from the sync account's user data, in front of the
     * selector clause. Example: AgentID A7 and the clause Status='Open' give " AgentID = 'A7' and
     * Status='Open'"; with no clause only the AgentID test remains. The account is read from
     * ApplicationSingleton's syncAccount on every call.
     */
    private String getUserJobsSelection(JobDataSelector selector) {
        String Selection = "";
        if (selector != null)
            Selection = selector.getSelection();

        if (TextUtils.isEmpty(Selection))
            Selection = " AgentID = '"
                    + SyncAdapter.
                    getSyncAccountManager(context).
                    getUserData(ApplicationSingleton.getInstance().syncAccount, "AgentID") + "'";
        else
            Selection = " AgentID = '"
                    + SyncAdapter.getSyncAccountManager(context).
                    getUserData(ApplicationSingleton.getInstance().syncAccount,
                            "AgentID")
                    + "' and " + Selection;

        return Selection;
    }

    /**
     * Same shape as the user-jobs builder, but matches CreatedBy against the account's UserCode.
     */
    private String getUserPostsSelection(JobDataSelector selector) {

        String Selection = "";
        if (selector != null)
            Selection = selector.getSelection();

        if (TextUtils.isEmpty(Selection))
            Selection = " CreatedBy = '"
                    + SyncAdapter.
                    getSyncAccountManager(context).
                    getUserData(ApplicationSingleton.getInstance().syncAccount, "UserCode") + "'";
        else
            Selection = " CreatedBy = '"
                    + SyncAdapter.getSyncAccountManager(context).
                    getUserData(ApplicationSingleton.getInstance().syncAccount,
                            "UserCode")
                    + "' and " + Selection;

        return Selection;
    }

    /**
     * Reads the account's DepartmentCode and matches it against either DepartmentCode or
     * TargetDepartmentCode. The OR pair is wrapped in parentheses so an appended clause restricts
     * both branches. For department D and clause X the result is " (DepartmentCode = 'D' or
     * TargetDepartmentCode= 'D') and X".
     */
    private String getUserDepartmentJobsSelection(JobDataSelector selector) {
        String Selection = "";
        if (selector != null)
            Selection = selector.getSelection();

        if (TextUtils.isEmpty(Selection))
            Selection = " (DepartmentCode = '"
                    + SyncAdapter.getSyncAccountManager(context).
                    getUserData(ApplicationSingleton.getInstance().syncAccount,
                            "DepartmentCode") + "'"
                    + " or "
                    + "TargetDepartmentCode="
                    + " '" + SyncAdapter.getSyncAccountManager(context).
                    getUserData(ApplicationSingleton.getInstance().syncAccount,
                            "DepartmentCode") + "')";
        else
            Selection = " (" +
                    "DepartmentCode = '"
                    + SyncAdapter.getSyncAccountManager(context).
                    getUserData(ApplicationSingleton.getInstance().syncAccount,
                            "DepartmentCode")
                    + "'" + " or "
                    + "TargetDepartmentCode= '"
                    + SyncAdapter.getSyncAccountManager(context).
                    getUserData(ApplicationSingleton.getInstance().syncAccount,
                            "DepartmentCode")
                    + "')" + " and " + Selection;

        return Selection;
    }


    /**
     * Guest jobs are rows in location category RM whose GuestName is neither NULL nor empty; any
     * selector clause is ANDed after these three tests.
     */
    private String getGuestJobsSelection(JobDataSelector selector) {
        String Selection = "";

        if (selector != null)
            Selection = selector.getSelection();

        if (TextUtils.isEmpty(Selection))
            Selection = " LocationCategoryCode= 'RM' and "
                    + "GuestName is not null and "
                    + "GuestName <> '' ";
        else
            Selection = " LocationCategoryCode= 'RM' and "
                    + "GuestName is not null and "
                    + "GuestName <> '' and "
                    + Selection;

        return Selection;
    }

    /**
     * Builds an unstarted CursorLoader with the same projection and JobID DESC order as getJobs.
     * The query runs in the background once a LoaderManager starts it, and the loader owns the
     * cursors it delivers.
     */
    private CursorLoader getJobsLoader(String Selection) {
        return new CursorLoader(
                context,
                JobProviderContract.Jobs.CONTENT_URI,
                JobProviderContract.Jobs.PROJECTION_ALL,
                Selection,
                null,
                "JobID DESC"
        );
    }


    /**
     * Each public loader reuses the selection builder of its category, so a list loaded here shows
     * the rows the matching count method counts.
     */
    public CursorLoader getActiveJobsLoader(JobDataSelector selector) {
        return getJobsLoader(getActiveJobsSelection(selector));
    }

    public CursorLoader getUserJobsLoader(JobDataSelector selector) {
        return getJobsLoader(getUserJobsSelection(selector));
    }

    public CursorLoader getUserPostsLoader(JobDataSelector selector) {
        return getJobsLoader(getUserPostsSelection(selector));
    }

    public CursorLoader getUserDepartmentJobsLoader(JobDataSelector selector) {
        return getJobsLoader(getUserDepartmentJobsSelection(selector));
    }

    public CursorLoader getGuestJobsLoader(JobDataSelector selector) {
        return getJobsLoader(getGuestJobsSelection(selector));
    }

    public CursorLoader getPostponedJobsLoader(JobDataSelector selector) {
        return getJobsLoader(getPostponedJobsSelection(selector));
    }

    public CursorLoader getNewJobsLoader(JobDataSelector selector) {
        return getJobsLoader(getNewJobsSelection(selector));
    }

    public CursorLoader getOverdueJobsLoader(JobDataSelector selector) {
        return getJobsLoader(getOverdueJobsSelection(selector));
    }


    /**
     * Finds a document by DownloadRefID. sqlEscapeString wraps the value in single quotes and
     * doubles any quote inside it, so ab'c becomes 'ab''c'. String.valueOf turns a null id into
     * the text null, which is then matched literally.
     */
    public JobDocument getJobDocumentFromReferenceID(String documentReferenceID) {
        Cursor jobDocumentCursor = null;
        try {
            jobDocumentCursor = getJobDocuments("DownloadRefID = "
                    + DatabaseUtils.sqlEscapeString(String.valueOf(documentReferenceID)));
            return JobDocument.read(jobDocumentCursor);

        } finally {
            if (jobDocumentCursor != null) {
                jobDocumentCursor.close();
            }
        }
    }

    /**
     * Returns true at the first document whose SyncStatus equals In-Progress exactly
     * (case-sensitive). A null status is skipped, an empty list gives false, and a null list
     * throws NullPointerException from the loop.
     */
    public boolean isThereSyncingDocuments(ArrayList<JobDocument> jobDocuments) {
        for (JobDocument documents : jobDocuments) {
            if (documents.getSyncStatus() != null && documents.getSyncStatus()
                    .equals("In-Progress")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Open cursor of a job's documents through the BY_JOBID URI, ordered by Job_ID descending, or
     * null when jobID is null; the caller closes it.
     */
    public Cursor getJobDocumentsByJobID(Long jobID) {
        Uri documentsUri;
        Cursor documentsCursor = null;

        if (jobID != null) {
            documentsUri = Uri.withAppendedPath(JobProviderContract.JobDocuments.CONTENT_URI_BY_JOBID, String.valueOf(jobID));

            documentsCursor = resolver.query(
                    documentsUri,
                    JobProviderContract.JobDocuments.PROJECTION_ALL,
                    null,
                    null,
                    "Job_ID DESC");
        }

        return documentsCursor;
    }


    /**
     * Reads every document of the job with the given local _ID into a raw ArrayList and closes the
     * cursor before returning.
     */
    public ArrayList getAllJobDocumentsByJob_ID(long _ID) {
        Cursor documentsCursor = null;
        try {
            documentsCursor = getJobDocumentsByJob_ID(_ID);
            return JobDocument.readAll(documentsCursor);

        } finally {
            if (documentsCursor != null) {
                documentsCursor.close();
            }
        }
    }

    /**
     * Single document keyed on DocumentID through its own URI; the cursor is closed in finally.
     */
    public JobDocument getJobDocumentByDocumentID(long ID) {
        Uri documentUri;
        Cursor documentCursor = null;
        try {
            documentUri = Uri.withAppendedPath(JobProviderContract.JobDocuments.CONTENT_URI_BY_DOCUMENTID, String.valueOf(ID));

            documentCursor = resolver.query(
                    documentUri,
                    JobProviderContract.JobDocuments.PROJECTION_ALL,
                    null,
                    null,
                    null
            );


            return JobDocument.read(documentCursor);

        } finally {
            if (documentCursor != null) {
                documentCursor.close();
            }
        }
    }

    /**
     * Documents whose DownloadStatus is Requested, as an open cursor the caller must close.
     */
    public Cursor getJobDocumentsRequestedForDownload() {
        return getJobDocuments("DownloadStatus='Requested'");
    }

    /**
     * Documents with no DocumentID yet (NULL or 0) and SyncStatus Pending; the parentheses keep
     * the OR inside the AND.
     */
    public Cursor getJobDocumentsNotSynced() {
        return getJobDocuments("(DocumentID is null or DocumentID=0) and "
                + "SyncStatus='Pending'");
    }

    /**
     * Matches both Downloaded and Failed rows; any other DownloadStatus is left out.
     */
    public Cursor getDownloadedJobDocuments() {
        return getJobDocuments("DownloadStatus='Downloaded' or "
                + "DownloadStatus='Failed'");
    }

    /**
     * Private helper behind getAllJobDocumentsByJob_ID, using the BY_JOB_ID URI keyed on the local
     * job _ID.
     */
    private Cursor getJobDocumentsByJob_ID(long _ID) {
        Uri documentUri;

        documentUri = Uri.withAppendedPath(JobProviderContract.JobDocuments.CONTENT_URI_BY_JOB_ID, String.valueOf(_ID));

        return resolver.query(
                documentUri,
                JobProviderContract.JobDocuments.PROJECTION_ALL,
                null,
                null,
                "Job_ID DESC");
    }

    /**
     * Shared document query with a raw selection, ordered by Job_ID descending; callers own the
     * cursor.
     */
    private Cursor getJobDocuments(String Selection) {
        return resolver.query(
                JobProviderContract.JobDocuments.CONTENT_URI,
                JobProviderContract.JobDocuments.PROJECTION_ALL,
                Selection,
                null,
                "Job_ID DESC"
        );
    }

    /**
     * Loader form of getJob, with the same URI and no selection or sort order.
     */
    public CursorLoader getJobLoader(long _ID) {
        Uri jobUri;

        jobUri = Uri.withAppendedPath(JobProviderContract.Jobs.CONTENT_URI, String.valueOf(_ID));

        return new CursorLoader(
                context,
                jobUri,
                JobProviderContract.Jobs.PROJECTION_ALL,
                null,
                null,
                null
        );
    }

    /**
     * All notes of a job by local _ID. No sort order is passed, so the provider decides the order,
     * unlike getJobNotesByJob_ID, which asks for NoteID DESC.
     */
    public CursorLoader getAllJobNotesLoaderByJob_ID(long _ID) {
        Uri noteUri;

        noteUri = Uri.withAppendedPath(JobProviderContract.JobNotes.CONTENT_URI_BY_JOB_ID, String.valueOf(_ID));

        return new CursorLoader(
                context,
                noteUri,
                JobProviderContract.JobNotes.PROJECTION_ALL,
                null,
                null,
                null
        );
    }

    /**
     * Only notes whose NoteTypeCode is NOTES; the system-notes count loader below uses the
     * opposite test. A row with NULL NoteTypeCode matches neither, because comparisons with NULL
     * are never true in SQL.
     */
    public CursorLoader getUserJobNotesLoaderByJob_ID(long _ID) {
        Uri noteUri;
        noteUri = Uri.withAppendedPath(JobProviderContract.JobNotes.CONTENT_URI_BY_JOB_ID, String.valueOf(_ID));
        String Selection = " NoteTypeCode= 'NOTES' ";

        return new CursorLoader(
                context,
                noteUri,
                JobProviderContract.JobNotes.PROJECTION_ALL,
                Selection,
                null,
                null
        );
    }


    /**
     * The loader's cursor has one row with a records_count column, the number of the job's notes
     * whose type is not NOTES; readers must look the value up by that alias.
     */
    public CursorLoader getSystemJobNotesCountLoaderByJob_ID(long _ID) {
        Uri noteUri;

        noteUri = Uri.withAppendedPath(JobProviderContract.JobNotes.CONTENT_URI_BY_JOB_ID, String.valueOf(_ID));
        String Selection = " NoteTypeCode<> 'NOTES' ";

        return new CursorLoader(
                context,
                noteUri,
                new String[]{"count(_ID) as records_count"},
                Selection,
                null,
                null
        );
    }


    /**
     * Document by its local _ID on the base documents URI, as getJob does for jobs; the cursor is
     * closed in finally.
     */
    public JobDocument getJobDocument(long _ID) {
        Uri documentUri;
        Cursor documentCursor = null;
        try {

            documentUri = Uri.withAppendedPath(JobProviderContract.JobDocuments.CONTENT_URI, String.valueOf(_ID));

            documentCursor = resolver.query(
                    documentUri,
                    JobProviderContract.JobDocuments.PROJECTION_ALL,
                    null,
                    null,
                    null
            );

            return JobDocument.read(documentCursor);

        } finally {
            if (documentCursor != null) {
                documentCursor.close();
            }
        }
    }

    /**
     * Takes a boxed Long; String.valueOf turns a null _ID into the text null, which is appended to
     * the URI as is.
     */
    public CursorLoader getDocumentsLoaderByJob_ID(Long _ID) {
        Uri documentsUri;

        documentsUri = Uri.withAppendedPath(JobProviderContract.JobDocuments.CONTENT_URI_BY_JOB_ID, String.valueOf(_ID));

        return new CursorLoader(
                context,
                documentsUri,
                JobProviderContract.JobDocuments.PROJECTION_ALL,
                null,
                null,
                null
        );
    }


    /**
     * Filters by guest profile through a URI path, not the bound-argument selection used by
     * getJobsByGuestProfileID; the sort order is left to the provider.
     */
    public CursorLoader getJobsLoaderByGuestProfileID(long guestProfileID) {
        Uri jobsUri;

        jobsUri = Uri.withAppendedPath(JobProviderContract.Jobs.CONTENT_URI_BY_GUEST_PROFILE_ID, String.valueOf(guestProfileID));

        return new CursorLoader(
                context,
                jobsUri,
                JobProviderContract.Jobs.PROJECTION_ALL,
                null,
                null,
                null
        );
    }
}
