/*
 * Writes job, job-note and job-document rows into the local content provider. It does so either
 * directly through the resolver or by appending ContentProviderOperation entries to a caller-owned
 * list that commitOperations applies later as one batch. Server IDs for jobs, notes and documents
 * are turned into local row IDs (_ID) through the JobDataReader field before any row URI is built
 * for an update or delete. Local edits such as addNewJob, updateJobMainDetails and the state
 * changes set the job unsynced and locked with a fresh local UTC modified time, then record a note
 * through addJobNote, which itself calls markJobAsModified on the parent job. markJobAsSynced
 * clears the lock and sets the synced flag, and account user data (user code, name, department) is
 * read from the sync account each time it is needed.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataAdapters;

import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.data.providers.JobProviderContract.JobDocuments;
import com.dravivio.horizonqms.qmsmobile.data.providers.JobProviderContract.JobNotes;
import com.dravivio.horizonqms.qmsmobile.data.providers.JobProviderContract.Jobs;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationSingleton;
import com.dravivio.horizonqms.qmsmobile.models.Guest;
import com.dravivio.horizonqms.qmsmobile.models.Job;
import com.dravivio.horizonqms.qmsmobile.models.JobDocument;
import com.dravivio.horizonqms.qmsmobile.models.JobNote;
import com.dravivio.horizonqms.qmsmobile.models.JobType;
import com.dravivio.horizonqms.qmsmobile.models.Location;
import com.dravivio.horizonqms.qmsmobile.sync.SyncAdapter;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Job-specific writer on top of DataAdapter; the batch methods here target the jobs, job-notes and
 * job-documents URIs that commitOperations applies under one provider authority.
 */
public class JobDataAdapter extends DataAdapter {

    /**
     * Log tag for every Log call in this class; its value differs from the class name, so logcat
     * must be filtered by this exact string.
     */
    private static final String TAG = "JobsFactory"; // Used for logging purposes
    /**
     * Limit handed to addBulkItems and commitOperations, and the list size at which the append
     * methods set the yield flag.
     */
    private static final int MAX_NUMBER_OF_BULK_ITEMS = 250;
    /**
     * Read side used to look up existing rows and turn server IDs into local _ID values; it is
     * built from the same context in the constructor.
     */
    public JobDataReader reader;

    public JobDataAdapter(Context context) {
        super(context);
        reader = new JobDataReader(context);
    }

    /* Job Notes */

    public int deleteAllJobNotes() {
        return deleteAllItems(JobNotes.CONTENT_URI);
    }

    public int deleteJobNote(long _ID) {
        // Delete the JobNote based on the ID attached to the JobNote row.
        return deleteItem(JobNotes.CONTENT_URI, _ID);
    }

    /**
     * Two-step delete: the note is found by its note ID and then removed by its local row ID, so a
     * note that is not stored locally yields 0 without touching the provider.
     */
    public int deleteJobNoteByNoteID(long noteID) {
        // work out the physical note ID from the note ID
        JobNote jobNote = reader.getJobNoteByNoteID(noteID);
        // if found, delete by database ID (_ID)
        if (jobNote != null) {
            return deleteJobNote(jobNote.get_ID());
        }
        // note not found
        return 0;
    }

    /* Jobs */

    public int deleteAllJobs() {
        return deleteAllItems(Jobs.CONTENT_URI);
    }

    public int deleteJob(long _ID) {
        return deleteItem(Jobs.CONTENT_URI, _ID);
    }

    /**
     * A null jobID or a job absent from the local table returns 0; otherwise the result is
     * whatever deleteJob reports for the job's _ID.
     */
    public int deleteJobByJobID(Long jobID) {
        int result = 0;
        if (jobID != null) {
            Log.v(TAG, "deleteJobByJobID: getting job for job id=" + jobID);
            Job job = reader.getJobByJobID(jobID);
            if (job != null) {
                Log.v(TAG, "deleteJobByJobID: _ID=" + job.get_ID());
                result = deleteJob(job.get_ID());
            }
        }
        return result;
    }


    // Add a new mobile job
    public long addNewJob(JobType jobType, Location selectedLocation, String JobDescription, boolean isDueOn, Date dueOnDateTime, boolean hasAttachment) throws ParseException {
        // Builds and inserts a new job row and returns the value from addItem, which then serves
        // as the job_ID of the posted note; jobType, selectedLocation and JobDescription must be
        // non-null because each is dereferenced.
        long returnValue;
        // Create a new job entry from the job type, the location and the given details.
        Job job = new Job();
        job.setJobTypeID(jobType.getJobTypeID());
        job.setJobTypeName(jobType.getJobTypeName());
        job.setTargetDepartmentCode(jobType.getDepartmentCode());
        job.setPriorityCode(jobType.getPriorityCode());
        job.setAllocatedTime(jobType.getDuration());
        // Surrounding whitespace is dropped; a null description throws NullPointerException here.
        job.setJobDescription(JobDescription.trim());
        job.setLocationID(selectedLocation.getLocationID());
        job.setLocationName(selectedLocation.getLocationName());
        job.setLocationCategoryCode(selectedLocation.getLocationCategoryCode());
        job.setPropertyCode(selectedLocation.getPropertyCode());

        // The location state code is copied only when present, otherwise the Job default stays.
        if (selectedLocation.getLocationStatusCode() != null) {
            job.setLocationStateCode(selectedLocation.getLocationStatusCode());
        }

        // defaults
        // get information about the guest by location ID
        if (selectedLocation.getLocationStatusCode() != null && selectedLocation.getLocationStatusCode().equals("O")) {
            // A guest is looked up by location ID only when the location status code is "O"; with
            // any other status, or when no guest is found, the profile ID is 0 and the name is
            // empty, so both guest fields are set on every path.
            GuestDataAdapter guestDataAdapter = new GuestDataAdapter(context);
            Guest guest = guestDataAdapter.reader.getInHouseGuestByLocationID(selectedLocation.getLocationID());
            if (guest != null) {
                job.setGuestProfileID(guest.getPMSProfileCode());
                job.setGuestName(guest.getGuestName());
            } else {
                job.setGuestProfileID(Long.parseLong("0"));
                job.setGuestName("");
            }
        } else {
            job.setGuestProfileID(Long.parseLong("0"));
            job.setGuestName("");
        }

        // lock the job
        Date UTCDate = DateTimeHelper.getSystemUtcDateTime();
        // The modified time comes from DateTimeHelper as UTC, while CreatedOn and StateDate below
        // use the device's new Date().
        job.setLastModifiedDateUTC_Local(UTCDate);
        // A new job starts with state code "N", unsynced and locked, which is the same flag pair
        // markJobAsModified sets for value true.
        job.setJobStateCode("N");
        job.setSynced(false);
        job.setLocked(true); // lock the job

        // Get the account UserCode
        AccountManager accountManager = SyncAdapter.getSyncAccountManager(this.context);
        // The user code of the sync account becomes CreatedBy; the account and key come from
        // ApplicationSingleton, and AccountManager.getUserData throws if that account is null.
        String usercode = accountManager.getUserData(ApplicationSingleton.getInstance().syncAccount, ApplicationSingleton.getInstance().ACCOUNT_USER_CODE);


        job.setCreatedBy(usercode);


        Date currDate = new Date();
        job.setCreatedOn(currDate);

        job.setStateDate(currDate);

        // When isDueOn is false the due date is cleared, whatever dueOnDateTime holds.
        if (isDueOn) {
            job.setDueOn(dueOnDateTime);
        } else {
            job.setDueOn(null);
        }

        job.setHasAttach(hasAttachment);

        AccountManager departmentAccountManager = SyncAdapter.getSyncAccountManager(this.context);
        String departmentCode = departmentAccountManager.getUserData(ApplicationSingleton.getInstance().syncAccount, ApplicationSingleton.getInstance().ACCOUNT_DEPARTMENT_CODE);
        // Department code of the signed-in account, kept apart from TargetDepartmentCode, which
        // comes from the job type.
        job.setDepartmentCode(departmentCode);

        // add the job to the local table
        returnValue=addItem(Jobs.CONTENT_URI, job);

        // The posted note has to follow the insert because it needs the new job's row ID;
        // addJobNote then re-reads and updates that job through markJobAsModified, so the job row
        // is written twice.
        AccountManager accountManager1 = SyncAdapter.getSyncAccountManager(this.context);
        String UserName = accountManager1.getUserData(ApplicationSingleton.getInstance().syncAccount, ApplicationSingleton.getInstance().ACCOUNT_USER_NAME);
        String NoteText = "Posted on: " + DateTimeHelper.getLongDateTimeString();
        // add job note
        addJobNote(returnValue, "MOBILE APP/POSTED", NoteText, UserName, DateTimeHelper.getSystemDateTime());


        return returnValue;
    }

    // Add a job list
    public int addJobs(ArrayList<Job> jobs) {
        // Hands the list and the limit to addBulkItems and returns its count; unlike addNewJob, no
        // lock, sync or note handling is applied to these jobs.
        return addBulkItems(Jobs.CONTENT_URI, jobs, MAX_NUMBER_OF_BULK_ITEMS);
    }

    // Add a new job note
    @Deprecated
    public long addJobNote(JobNote jobNote) {
        // Unlike the other overload, this inserts the note only and leaves the parent job's sync
        // and lock flags untouched.
        return addItem(JobNotes.CONTENT_URI, jobNote);
    }

    // Add a new job note
    public long addJobNote(long job_ID, String noteTypeCode, String noteText, String createdBy, Date createdOn) throws ParseException {
        // Builds the note for the given local job row, inserts it, and then flags that parent job
        // as modified.
        JobNote jobNote = new JobNote();
        jobNote.setJob_ID(job_ID);
        jobNote.setNoteTypeCode(noteTypeCode);
        jobNote.setNoteText(noteText);
        jobNote.setCreatedBy(createdBy);
        jobNote.setCreatedOn(createdOn);

        // The insert comes before markJobAsModified; if job_ID matches no local job, the note is
        // still inserted and the mark step returns 0 without changing anything.
        long ID = addItem(JobNotes.CONTENT_URI, jobNote);
        // After adding the job note, mark the parent job as modified
        markJobAsModified(job_ID, true);
        return ID;
    }

    // Add a job notes list
    public int addJobNotes(ArrayList<JobNote> jobNotes) {
        return addBulkItems(JobNotes.CONTENT_URI, jobNotes, MAX_NUMBER_OF_BULK_ITEMS);
    }


    // This method is used to update the primary information for the job
    // The update is only occurring locally, that is in the local device.
    public int updateJobMainDetails(long job_ID, String JobDescription, boolean isDueOn, Date dueOnDateTime) throws ParseException {

        // Returns 0 when no job has local row job_ID, otherwise the provider's updated-row count;
        // a null JobDescription keeps the stored description while the due date, flags and
        // modified time are still rewritten.
        int result=0;
        Job job=reader.getJob(job_ID);
        if (job != null) {

            // Update the description of the job
            if (JobDescription != null) {
                job.setJobDescription(JobDescription.trim());
            }

            // lock the job, and mark it as not synced
            job.setSynced(false);
            job.setLocked(true);
            Date UTCDate = DateTimeHelper.getSystemUtcDateTime();
            job.setLastModifiedDateUTC_Local(UTCDate);

            // Add the date that the job is due, or not
            if (isDueOn) {
                job.setDueOn(dueOnDateTime);
            } else {
                job.setDueOn(null);
            }

            // Update the local table with the new updated job
            ContentValues CV = job.getContentValues();
            // All columns are written from the freshly read Job, so fields not changed above keep
            // their stored values.
            result = updateJobBy_ID(CV, job.get_ID());
        }
        return result;

    }

    /**
     * Re-points notes at a job's local row: every note returned for the server job.getJobID() gets
     * Job_ID set to job.get_ID() and is updated through its own row URI. Returns the summed update
     * counts, or 0 for a null job or a null cursor.
     */
    public int updateJobNotesWithJob_ID(Job job) {
        Log.i(TAG, "updateJobNotesWithJob_ID: start");
        int affectedItems = 0;
        Cursor cursor = null;
        if (job == null) {
            Log.v(TAG, "updateJobNotesWithJob_ID: done, 0 items affected.");
            return affectedItems;
        }
        try {
            cursor = reader.getJobNotesByJobID(job.getJobID());
            if (cursor == null) {
                Log.v(TAG, "updateJobNotesWithJob_ID: done, 0 items affected.");
                return affectedItems;
            }
            Log.v(TAG, "updateJobNotesWithJob_ID: loop over " + cursor.getCount());
            // The loop runs until JobNote.read returns null for this cursor, so an empty cursor
            // performs no updates.
            JobNote jobNote = JobNote.read(cursor);
            while (jobNote != null) {
                jobNote.setJob_ID(job.get_ID());
                ContentValues values = jobNote.getContentValues();
                Uri queryUri = Uri.withAppendedPath(JobNotes.CONTENT_URI, String.valueOf(jobNote.get_ID()));
                affectedItems += resolver.update(queryUri, values, null, null);
                jobNote = JobNote.read(cursor);
            }
            Log.v(TAG, "updateJobNotesWithJob_ID: done.");
        } finally {
            // The cursor is closed on every exit from the try, including the early null return and
            // an exception thrown by update.
            if (cursor != null)
                cursor.close();
        }
        return affectedItems;
    }

    /**
     * Same re-pointing as updateJobNotesWithJob_ID, applied to the documents returned for the
     * job's server JobID.
     */
    public int updateJobDocumentsWithJob_ID(Job job) {
        Log.i(TAG, "updateJobDocumentsWithJob_ID: start");
        int affectedItems = 0;
        Cursor cursor = null;
        if (job == null) {
            Log.v(TAG, "updateJobDocumentsWithJob_ID: done, 0 items affected.");
            return affectedItems;
        }
        try {
            cursor = reader.getJobDocumentsByJobID(job.getJobID());
            if (cursor == null) {
                Log.v(TAG, "updateJobDocumentsWithJob_ID: done, 0 items affected.");
                return affectedItems;
            }
            Log.v(TAG, "updateJobDocumentsWithJob_ID: loop over " + cursor.getCount());
            // The loop ends when JobDocument.read returns null; each document's new Job_ID is
            // written back through its own row URI.
            JobDocument jobDocument = JobDocument.read(cursor);
            while (jobDocument != null) {
                jobDocument.setJob_ID(job.get_ID());
                ContentValues values = jobDocument.getContentValues();
                Uri queryUri = Uri.withAppendedPath(JobDocuments.CONTENT_URI, String.valueOf(jobDocument.get_ID()));
                affectedItems += resolver.update(queryUri, values, null, null);
                jobDocument = JobDocument.read(cursor);
            }
            Log.v(TAG, "updateJobDocumentsWithJob_ID: done.");
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return affectedItems;
    }

    /**
     * Writes all note columns to the row named by the note's own _ID; the public overload takes
     * the row ID separately.
     */
    private int updateJobNote(JobNote jobNote) {
        ContentValues values = jobNote.getContentValues();
        Uri queryUri = Uri.withAppendedPath(JobNotes.CONTENT_URI, String.valueOf(jobNote.get_ID()));
        return resolver.update(queryUri, values, null, null);
    }

    // Update the local database with the new job note
    public int updateJobNote(JobNote jobNote, Long _ID) {
        // The row is chosen by the _ID argument, not by the note's own ID, and a null _ID throws
        // on toString.
        ContentValues CV = jobNote.getContentValues();
        Uri queryUri = Uri.withAppendedPath(JobNotes.CONTENT_URI, _ID.toString());
        return resolver.update(queryUri, CV, null, null);
    }

    /**
     * Addresses the row as CONTENT_URI/_ID and writes CV as given; the state-change, mark and
     * main-detail methods in this class all go through this overload.
     */
    @Deprecated
    public int updateJobBy_ID(ContentValues CV, Long _ID) {
        Uri queryUri = Uri.withAppendedPath(Jobs.CONTENT_URI, _ID.toString());
        return resolver.update(queryUri, CV, null, null);
    }

    // Update the local database with the new job details
    public int updateJobBy_ID(Job job, Long _ID) {
        // Overload that builds the values from job while the target row comes from the _ID
        // argument.
        ContentValues CV = job.getContentValues();
        Uri queryUri = Uri.withAppendedPath(Jobs.CONTENT_URI, _ID.toString());
        return resolver.update(queryUri, CV, null, null);
    }

    /**
     * Sets the agent and state code "A", stamps StateDate with device time and both UTC modified
     * fields with one UTC value, saves, then writes an ASSIGNED note. Returns 1 whenever the job
     * exists, whatever the update count, and 0 otherwise; AssignNote must be non-null because the
     * note builder trims it.
     */
    public int assignJob(long job_ID, long AgentID, String AgentName, String AssignNote) throws ParseException {
        int result=0;
        Job job=reader.getJob(job_ID);
        if (job != null) {
            job.setAgentID(AgentID);
            job.setAgentName(AgentName);
            job.setJobStateCode("A");
            job.setStateDate(new Date());
            job.setSynced(false);
            job.setLocked(true);
            Date UTCDate = DateTimeHelper.getSystemUtcDateTime();
            job.setLastModifiedDateUTC_Local(UTCDate);
            job.setLastModifiedJobSateDateUTC(UTCDate);


            ContentValues CV = job.getContentValues();
            updateJobBy_ID(CV, job.get_ID());
            // The note is added after the job update; addJobNote then runs markJobAsModified,
            // which rewrites the same flags and refreshes the local modified time again.
            addAssignJobNote(job_ID, AgentName, AssignNote);
            result = 1;
        }
        return result;
    }

    /**
     * Same sequence as assignJob, with state code "F" and a FINISHED note whose text names the
     * agent as the one who completed the job.
     */
    public int finishJob(long job_ID, long AgentID, String AgentName, String FinishNote) throws ParseException {
        int result=0;
        Job job=reader.getJob(job_ID);
        if (job != null) {
            job.setAgentID(AgentID);
            job.setAgentName(AgentName);
            job.setJobStateCode("F");
            job.setStateDate(new Date());
            job.setSynced(false);
            job.setLocked(true);
            Date UTCDate = DateTimeHelper.getSystemUtcDateTime();
            job.setLastModifiedDateUTC_Local(UTCDate);
            job.setLastModifiedJobSateDateUTC(UTCDate);

            ContentValues CV = job.getContentValues();
            updateJobBy_ID(CV, job.get_ID());
            addFinishJobNote(job_ID, AgentName, FinishNote);
            result = 1;
        }
        return result;
    }

    /**
     * Records the reason ID and state code "X" but leaves the agent fields as stored; ReasonText
     * appears only in the note text. CancelNote must be non-null.
     */
    public int cancelJob(long job_ID, long ReasonID, String ReasonText, String CancelNote) throws ParseException {
        int result=0;
        Job job=reader.getJob(job_ID);
        if (job != null) {
            job.setJobStateCode("X");
            job.setStateDate(new Date());
            job.setSynced(false);
            job.setLocked(true);
            job.setReasonID(ReasonID);
            Date UTCDate = DateTimeHelper.getSystemUtcDateTime();
            job.setLastModifiedDateUTC_Local(UTCDate);
            job.setLastModifiedJobSateDateUTC(UTCDate);

            ContentValues CV = job.getContentValues();

            updateJobBy_ID(CV, job.get_ID());
            addCancelJobNote(job_ID, ReasonText, CancelNote);
            result = 1;
        }
        return result;
    }

    /**
     * State code "P" with no agent or reason change, so only the note text carries the caller's
     * input.
     */
    public int postponeJob(long job_ID, String PostponeNote) throws ParseException {
        int result=0;
        Job job=reader.getJob(job_ID);
        if (job != null) {
            job.setJobStateCode("P");
            job.setStateDate(new Date());
            job.setSynced(false);
            job.setLocked(true);
            Date UTCDate = DateTimeHelper.getSystemUtcDateTime();
            job.setLastModifiedDateUTC_Local(UTCDate);
            job.setLastModifiedJobSateDateUTC(UTCDate);

            ContentValues CV = job.getContentValues();
            updateJobBy_ID(CV, job.get_ID());
            addPostponeJobNote(job_ID, PostponeNote);
            result = 1;
        }
        return result;
    }

    /**
     * Makes the same job-row changes as assignJob, including state code "A"; only the note type
     * (ACTIVATED) differs, and its text still begins "Assigned to:".
     */
    public int activateJob(long job_ID, long AgentID, String AgentName, String ActivateNote) throws ParseException {
        int result=0;
        Job job=reader.getJob(job_ID);
        if (job != null) {
            job.setAgentID(AgentID);
            job.setAgentName(AgentName);
            job.setJobStateCode("A");
            job.setStateDate(new Date());
            job.setSynced(false);
            job.setLocked(true);
            Date UTCDate = DateTimeHelper.getSystemUtcDateTime();
            job.setLastModifiedDateUTC_Local(UTCDate);
            job.setLastModifiedJobSateDateUTC(UTCDate);

            ContentValues CV = job.getContentValues();
            updateJobBy_ID(CV, job.get_ID());
            addActivateJobNote(job_ID, AgentName, ActivateNote);
            result = 1;
        }
        return result;
    }

    /**
     * The note's author is the account user name, not the agent. For example, AssignNote "  urgent
     * " trims to "urgent" and becomes ", urgent", giving "Assigned to: <agent> on: <date> ,
     * urgent"; a blank note leaves only a trailing space after the date.
     */
    private void addAssignJobNote(long job_ID, String AgentName, String AssignNote) throws ParseException {
        AccountManager accountManager = SyncAdapter.getSyncAccountManager(this.context);
        String CreatedBy = accountManager.getUserData(ApplicationSingleton.getInstance().syncAccount, ApplicationSingleton.getInstance().ACCOUNT_USER_NAME);
        String commaText = AssignNote.trim();
        // Add comma between AssignedNote text and Note text unless there is supposed to be empty text (i.e. comma should be hidden )
        if (!commaText.isEmpty()) {
            commaText = ", " + commaText;
        }
        String NoteText = "Assigned to: " + AgentName + " on: " + DateTimeHelper.getLongDateTimeString() + " " + commaText;

        addJobNote(job_ID, "MOBILE APP/ASSIGNED", NoteText, CreatedBy, DateTimeHelper.getSystemDateTime());
    }

    /**
     * Builds the FINISHED note headed "Completed by:", with the same trim and comma rule as the
     * assign note.
     */
    private void addFinishJobNote(long job_ID, String AgentName, String FinishNote) throws ParseException {
        AccountManager accountManager = SyncAdapter.getSyncAccountManager(this.context);
        String CreatedBy = accountManager.getUserData(ApplicationSingleton.getInstance().syncAccount, ApplicationSingleton.getInstance().ACCOUNT_USER_NAME);
        String commaText = FinishNote.trim();
        // Add comma between AssignedNote text and Note text unless there is supposed to be empty text (i.e. comma should be hidden )
        if (!commaText.isEmpty()) {
            commaText = ", " + commaText;
        }
        String NoteText = "Completed by: " + AgentName + " on: " + DateTimeHelper.getLongDateTimeString() + " " + commaText;
        addJobNote(job_ID, "MOBILE APP/FINISHED", NoteText, CreatedBy, DateTimeHelper.getSystemDateTime());
    }

    /**
     * Builds the CANCELED note; there is no space after "Canceled due:", so ReasonText follows the
     * colon directly.
     */
    private void addCancelJobNote(long job_ID, String ReasonText, String CancelNote) throws ParseException {
        AccountManager accountManager = SyncAdapter.getSyncAccountManager(this.context);
        String CreatedBy = accountManager.getUserData(ApplicationSingleton.getInstance().syncAccount, ApplicationSingleton.getInstance().ACCOUNT_USER_NAME);

        String commaText = CancelNote.trim();
        // Add comma between AssignedNote text and Note text unless there is supposed to be empty text (i.e. comma should be hidden )
        if (!commaText.isEmpty()) {
            commaText = ", " + commaText;
        }
        String NoteText = "Canceled due:" + ReasonText + " on: " + DateTimeHelper.getLongDateTimeString() + " " + commaText;
        addJobNote(job_ID, "MOBILE APP/CANCELED", NoteText, CreatedBy, DateTimeHelper.getSystemDateTime());
    }

    /**
     * Builds the POSTPONED note, which carries no agent, only the date and the optional comment.
     */
    private void addPostponeJobNote(long job_ID, String PostponeNote) throws ParseException {
        AccountManager accountManager = SyncAdapter.getSyncAccountManager(this.context);
        String CreatedBy = accountManager.getUserData(ApplicationSingleton.getInstance().syncAccount, ApplicationSingleton.getInstance().ACCOUNT_USER_NAME);

        String commaText = PostponeNote.trim();
        // Add comma between AssignedNote text and Note text unless there is supposed to be empty text (i.e. comma should be hidden )
        if (!commaText.isEmpty()) {
            commaText = ", " + commaText;
        }
        String NoteText = "Postponed, on: " + DateTimeHelper.getLongDateTimeString() + " " + commaText;

        addJobNote(job_ID, "MOBILE APP/POSTPONED", NoteText, CreatedBy, DateTimeHelper.getSystemDateTime());

    }

    /**
     * Builds the ACTIVATED note with the same text layout as the assign note.
     */
    private void addActivateJobNote(long job_ID, String AgentName, String AssignNote) throws ParseException {
        AccountManager accountManager = SyncAdapter.getSyncAccountManager(this.context);
        String CreatedBy = accountManager.getUserData(ApplicationSingleton.getInstance().syncAccount, ApplicationSingleton.getInstance().ACCOUNT_USER_NAME);

        String commaText = AssignNote.trim();
        // Add comma between AssignedNote text and Note text unless there is supposed to be empty text (i.e. comma should be hidden )
        if (!commaText.isEmpty()) {
            commaText = ", " + commaText;
        }
        String NoteText = "Assigned to: " + AgentName + " on: " + DateTimeHelper.getLongDateTimeString() + " " + commaText;
        addJobNote(job_ID, "MOBILE APP/ACTIVATED", NoteText, CreatedBy, DateTimeHelper.getSystemDateTime());
    }

    // Mark the job as synced and unlock it.
    public void markJobAsSynced(long job_ID) {
        // Clears the lock and sets the synced flag without changing the local modified time; a job
        // that is not found is ignored silently.
        Job job=reader.getJob(job_ID);
        if (job != null) {
            job.setLocked(false);
            job.setSynced(true);
            ContentValues CV = job.getContentValues();
            updateJobBy_ID(CV, job.get_ID());
        }
    }

    /**
     * A value of true gives unsynced and locked, while false gives synced and unlocked; either way
     * the local UTC modified time is refreshed. Returns the update count, or 0 when the job is
     * absent.
     */
    public int markJobAsModified(long job_ID, boolean value) throws ParseException {
        int result=0;
        Job job=reader.getJob(job_ID);
        if (job != null) {
            // a modified job is locked and not synced
            job.setSynced(!value);
            job.setLocked(value);
            Date UTCDate = DateTimeHelper.getSystemUtcDateTime();
            job.setLastModifiedDateUTC_Local(UTCDate);

            ContentValues CV = job.getContentValues();
            result = updateJobBy_ID(CV, job.get_ID());
        }
        return result;
    }

    /**
     * Sets only the attachment flag; the sync and lock flags stay as stored, so this method alone
     * does not mark the job for sync.
     */
    public void markJobAsHasAttachment(long job_ID) {
        Job job=reader.getJob(job_ID);
        if (job != null) {
            job.setHasAttach(true);
            ContentValues CV = job.getContentValues();
            updateJobBy_ID(CV, job.get_ID());
        }
    }

    // Batch operations
    public void appendJobAddOperation(ArrayList<ContentProviderOperation> operations, Job job) {
        // A null list or a null job is ignored, so nothing is appended.
        if (operations == null || job == null) return;
        // The yield flag is true only when the new operation lands at index 0 or index 250: sizes
        // 0 and 250 give true, while 1 to 249 and 251 onward give false. A yield-allowed operation
        // is a point where applyBatch may let the provider yield its database transaction.
        boolean yieldAllowed = operations.size() == MAX_NUMBER_OF_BULK_ITEMS || operations.size() == 0;
        Log.v(TAG, "appendJobAddOperation: appending with withYieldAllowed=" + yieldAllowed);
        operations.add(getAddItemOperation(Jobs.CONTENT_URI, job, yieldAllowed));
        Log.v(TAG, "appendJobAddOperation: appended, total items in operations=" + operations.size());
    }

    public void appendJobAddOperations(ArrayList<ContentProviderOperation> operations, ArrayList<Job> jobs) {
        // Jobs are appended in list order, and null entries are skipped by appendJobAddOperation.
        if (operations == null || jobs == null) return;
        for (Job job : jobs)
            appendJobAddOperation(operations, job);
    }

    public void appendJobDeleteOperation(ArrayList<ContentProviderOperation> operations, long _ID) {
        if (operations == null) return;
        // Same yield rule as the add operation; the queued delete targets one job row by its local
        // _ID.
        boolean yieldAllowed = operations.size() == MAX_NUMBER_OF_BULK_ITEMS || operations.size() == 0;
        Log.v(TAG, "appendJobDeleteOperation: appending with withYieldAllowed=" + yieldAllowed);
        operations.add(getDeleteItemOperation(Jobs.CONTENT_URI, _ID, yieldAllowed));
        Log.v(TAG, "appendJobDeleteOperation: appended, total items in operations=" + operations.size());
    }

    public void appendJobDeleteAllOperation(ArrayList<ContentProviderOperation> operations) {
        // Queues a delete of every job row, which runs only when the list is committed.
        if (operations == null) return;
        boolean yieldAllowed = operations.size() == MAX_NUMBER_OF_BULK_ITEMS || operations.size() == 0;
        Log.v(TAG, "appendJobDeleteAllOperation: appending with withYieldAllowed=" + yieldAllowed);
        operations.add(getDeleteAllItemsOperation(Jobs.CONTENT_URI, yieldAllowed));
        Log.v(TAG, "appendJobDeleteAllOperation: appended, total items in operations=" + operations.size());
    }

    public void appendJobDeleteOperationByJobID(ArrayList<ContentProviderOperation> operations, Long jobID) {
        // The server jobID is resolved to a local _ID now, at append time, so a job added by an
        // earlier operation in the same uncommitted list is not found and nothing is appended.
        if (operations == null || jobID == null) return;
        Log.v(TAG, "appendJobDeleteOperationByJobID: getting job for job id=" + jobID);
        Job job = reader.getJobByJobID(jobID);
        if (job != null) {
            Log.v(TAG, "appendJobDeleteOperationByJobID: _ID=" + job.get_ID());
            appendJobDeleteOperation(operations, job.get_ID());
        }
    }

    public void appendJobUpdateOperation(ArrayList<ContentProviderOperation> operations, Job job) {
        // Queues an update built by getUpdateItemOperation from the job, under the same yield
        // rule.
        if (operations == null || job == null) return;
        boolean yieldAllowed = operations.size() == MAX_NUMBER_OF_BULK_ITEMS || operations.size() == 0;
        Log.v(TAG, "appendJobUpdateOperation: appending with withYieldAllowed=" + yieldAllowed);
        operations.add(getUpdateItemOperation(Jobs.CONTENT_URI, job, yieldAllowed));
        Log.v(TAG, "appendJobUpdateOperation: appended, total items in operations=" + operations.size());
    }

    public void appendJobNoteAddOperation(ArrayList<ContentProviderOperation> operations, JobNote jobNote) {
        // Note operations share the job methods' null checks and yield rule but target the
        // job-notes URI.
        if (operations == null || jobNote == null) return;
        boolean yieldAllowed = operations.size() == MAX_NUMBER_OF_BULK_ITEMS || operations.size() == 0;
        Log.v(TAG, "appendJobNoteAddOperation: appending with withYieldAllowed=" + yieldAllowed);
        operations.add(getAddItemOperation(JobNotes.CONTENT_URI, jobNote, yieldAllowed));
        Log.v(TAG, "appendJobNoteAddOperation: appended, total items in operations=" + operations.size());
    }

    public void appendJobNoteAddOperations(ArrayList<ContentProviderOperation> operations, ArrayList<JobNote> jobNotes) {
        // Notes are appended in list order, and null entries are skipped.
        if (operations == null || jobNotes == null) return;
        for (JobNote jobNote : jobNotes)
            appendJobNoteAddOperation(operations, jobNote);
    }

    public void appendJobNoteDeleteOperation(ArrayList<ContentProviderOperation> operations, long _ID) {
        if (operations == null) return;
        boolean yieldAllowed = operations.size() == MAX_NUMBER_OF_BULK_ITEMS || operations.size() == 0;
        Log.v(TAG, "appendJobNoteDeleteOperation: appending with withYieldAllowed=" + yieldAllowed);
        operations.add(getDeleteItemOperation(JobNotes.CONTENT_URI, _ID, yieldAllowed));
        Log.v(TAG, "appendJobNoteDeleteOperation: appended, total items in operations=" + operations.size());
    }

    public void appendJobNoteDeleteAllOperation(ArrayList<ContentProviderOperation> operations) {
        if (operations == null) return;
        boolean yieldAllowed = operations.size() == MAX_NUMBER_OF_BULK_ITEMS || operations.size() == 0;
        Log.v(TAG, "appendJobNoteDeleteAllOperation: appending with withYieldAllowed=" + yieldAllowed);
        operations.add(getDeleteAllItemsOperation(JobNotes.CONTENT_URI, yieldAllowed));
        Log.v(TAG, "appendJobNoteDeleteAllOperation: appended, total items in operations=" + operations.size());
    }

    public void appendJobNoteDeleteOperationByNoteID(ArrayList<ContentProviderOperation> operations, Long noteID) {
        // The noteID is resolved through the reader at append time, as in
        // appendJobDeleteOperationByJobID.
        if (operations == null || noteID == null) return;
        Log.v(TAG, "appendJobNoteDeleteOperationByNoteID: getting note for note ID=" + noteID);
        JobNote jobNote = reader.getJobNoteByNoteID(noteID);
        if (jobNote != null) {
            Log.v(TAG, "appendJobNoteDeleteOperationByNoteID: _ID=" + jobNote.get_ID());
            appendJobNoteDeleteOperation(operations, jobNote.get_ID());
        }
    }

    public void appendJobDocumentDeleteOperationByDocumentID(ArrayList<ContentProviderOperation> operations, Long documentID) {
        // The documentID is resolved to a local row at append time; a document not yet stored
        // locally appends nothing.
        if (operations == null || documentID == null) return;
        Log.v(TAG, "appendJobDocumentDeleteOperationByDocumentID: getting document for document ID=" + documentID);
        JobDocument jobDocument = reader.getJobDocumentByDocumentID(documentID);
        if (jobDocument != null) {
            Log.v(TAG, "appendJobDocumentDeleteOperationByDocumentID: _ID=" + jobDocument.get_ID());
            appendJobDocumentDeleteOperation(operations, jobDocument.get_ID());
        }
    }

    public void appendJobNoteUpdateOperation(ArrayList<ContentProviderOperation> operations, JobNote jobNote) {
        if (operations == null || jobNote == null) return;
        boolean yieldAllowed = operations.size() == MAX_NUMBER_OF_BULK_ITEMS || operations.size() == 0;
        Log.v(TAG, "appendJobNoteUpdateOperation: appending with withYieldAllowed=" + yieldAllowed);
        operations.add(getUpdateItemOperation(JobNotes.CONTENT_URI, jobNote, yieldAllowed));
        Log.v(TAG, "appendJobNoteUpdateOperation: appended, total items in operations=" + operations.size());
    }

    /**
     * Applies the list against the jobs provider authority with the same limit used for the yield
     * flag; the returned count comes from the base class.
     */
    @Override
    public int commitOperations(ArrayList<ContentProviderOperation> operations) {
        return commitOperations("com.dravivio.horizonqms.qmsmobile.data.providers.jobsprovider", operations, MAX_NUMBER_OF_BULK_ITEMS);
    }

    /**
     * Writes all document columns to the document's own _ID row; get_ID() must be non-null for
     * toString.
     */
    private int updateJobDocument(JobDocument jobDocument) {
        ContentValues values = jobDocument.getContentValues();
        Uri queryUri = Uri.withAppendedPath(JobDocuments.CONTENT_URI, jobDocument.get_ID().toString());
        return resolver.update(queryUri, values, null, null);
    }

    public int addJobDocuments(ArrayList<JobDocument> documentList) {
        // Bulk insert through addBulkItems; no sync status is set here, unlike addNewAttachment.
        return addBulkItems(JobDocuments.CONTENT_URI, documentList, MAX_NUMBER_OF_BULK_ITEMS);
    }

    // Add an attachment
    public long addNewAttachment(long _ID, String DocumentName, String DocumentDescription, String DocumentUri, String DocumentType, String documentSize) {
        // Inserts a document for local job row _ID with sync status "Pending" and returns
        // addItem's result; the parent job is not updated, so setting the attachment flag or
        // marking the job modified takes separate calls.
        JobDocument jobDocument = new JobDocument();
        jobDocument.setJob_ID(_ID);
        Date currDate = new Date();
        jobDocument.setCreatedOn(currDate);
        jobDocument.setDocumentUri(DocumentUri);
        jobDocument.setDocumentName(DocumentName);
        jobDocument.setDocumentDescription(DocumentDescription);
        jobDocument.setDocumentType(DocumentType);
        jobDocument.setDocumentSize(documentSize);

        jobDocument.setSyncStatus("Pending");

        // return the row ID
        return addItem(JobDocuments.CONTENT_URI, jobDocument);
    }

    public int deleteAllJobDocuments() {
        return deleteAllItems(JobDocuments.CONTENT_URI);
    }

    // Batch operations
    public void appendJobDocumentUpdateOperation(ArrayList<ContentProviderOperation> operations, JobDocument jobDocument) {
        if (operations == null || jobDocument == null) return;
        // Document operations use the same null checks and yield rule as the job operations.
        boolean yieldAllowed = operations.size() == MAX_NUMBER_OF_BULK_ITEMS || operations.size() == 0;
        Log.v(TAG, "appendJobDocumentUpdateOperation: appending with withYieldAllowed=" + yieldAllowed);
        operations.add(getUpdateItemOperation(JobDocuments.CONTENT_URI, jobDocument, yieldAllowed));
        Log.v(TAG, "appendJobDocumentUpdateOperation: appended, total items in operations=" + operations.size());
    }

    public void appendJobDocumentDeleteOperation(ArrayList<ContentProviderOperation> operations, long _ID) {
        if (operations == null) return;
        boolean yieldAllowed = operations.size() == MAX_NUMBER_OF_BULK_ITEMS || operations.size() == 0;
        Log.v(TAG, "appendJobDocumentDeleteOperation: appending with withYieldAllowed=" + yieldAllowed);
        operations.add(getDeleteItemOperation(JobDocuments.CONTENT_URI, _ID, yieldAllowed));
        Log.v(TAG, "appendJobDocumentDeleteOperation: appended, total items in operations=" + operations.size());
    }

    public void appendJobDocumentDeleteAllOperation(ArrayList<ContentProviderOperation> operations) {
        if (operations == null) return;
        boolean yieldAllowed = operations.size() == MAX_NUMBER_OF_BULK_ITEMS || operations.size() == 0;
        Log.v(TAG, "appendJobDocumentDeleteAllOperation: appending with withYieldAllowed=" + yieldAllowed);
        operations.add(getDeleteAllItemsOperation(JobDocuments.CONTENT_URI, yieldAllowed));
        Log.v(TAG, "appendJobDocumentDeleteAllOperation: appended, total items in operations=" + operations.size());
    }


    public void appendJobDocumentAddOperations(ArrayList<ContentProviderOperation> operations, ArrayList<JobDocument> jobDocuments) {
        // Documents are appended in list order, and null entries are skipped.
        if (operations == null || jobDocuments == null) return;
        for (JobDocument jobDocument : jobDocuments)
            appendJobDocumentAddOperation(operations, jobDocument);
    }

    public void appendJobDocumentAddOperation(ArrayList<ContentProviderOperation> operations, JobDocument jobDocument) {
        if (operations == null || jobDocument == null) return;
        boolean yieldAllowed = operations.size() == MAX_NUMBER_OF_BULK_ITEMS || operations.size() == 0;
        Log.v(TAG, "appendJobDocumentAddOperation: appending with withYieldAllowed=" + yieldAllowed);
        operations.add(getAddItemOperation(JobDocuments.CONTENT_URI, jobDocument, yieldAllowed));
        Log.v(TAG, "appendJobDocumentAddOperation: appended, total items in operations=" + operations.size());
    }

    /**
     * Each document updater from here on reads the row by local _ID, changes one field and
     * rewrites the whole row through updateJobDocument; 0 means the row was not found.
     */
    public int changeJobDocumentSyncStatus(long _ID, String status) {
        JobDocument jobDocument = reader.getJobDocument(_ID);
        if (jobDocument == null) {
            return 0;
        }
        jobDocument.setSyncStatus(status);
        return updateJobDocument(jobDocument);
    }

    public int changeJobDocumentDownloadStatus(long _ID, String status) {
        JobDocument jobDocument = reader.getJobDocument(_ID);
        if (jobDocument == null) {
            return 0;
        }
        jobDocument.setDownloadStatus(status);
        return updateJobDocument(jobDocument);
    }

    /**
     * Stores the server DocumentID on local row Document_ID and also resets CreatedOn to the
     * device's current time.
     */
    public int updateJobDocumentWithDocumentID(long Document_ID, long DocumentID) {
        JobDocument jobDocument = reader.getJobDocument(Document_ID);
        if (jobDocument == null) {
            return 0;
        }
        jobDocument.setDocumentID(DocumentID);
        jobDocument.setCreatedOn(new Date());

        return updateJobDocument(jobDocument);
    }

    /**
     * Stores ReferenceID as the download reference, and every other column is rewritten with its
     * stored value.
     */
    public int updateJobDocumentWithDownloadReferenceID(long Document_ID, long ReferenceID) {
        JobDocument jobDocument = reader.getJobDocument(Document_ID);
        if (jobDocument == null) {
            return 0;
        }
        jobDocument.setDownloadRefID(ReferenceID);

        return updateJobDocument(jobDocument);
    }

}
