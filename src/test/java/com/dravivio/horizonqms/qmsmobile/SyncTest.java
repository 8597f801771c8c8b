/*
 * Exercises the app's jobs sync end to end against the test server. The first sync after login
 * reports each step through a progress broadcast and fills every local table. Later syncs must
 * bring only rows the server changed or deleted, update properties by their server ID, and push
 * offline job, note and task edits. Tests set up with registerLogInAndSync or with registerDevice
 * and logIn, change server rows with server.edit, and run the sync by hand through runSync. They
 * then compare local providers with the server as read back through the app's own
 * SyncWebServiceClient.
 */
package com.dravivio.horizonqms.qmsmobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.activities.MainActivity;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.ConfigDataAdapter;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.GuestDataAdapter;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataAdapter;
import com.dravivio.horizonqms.qmsmobile.data.providers.AppNotificationProviderContract;
import com.dravivio.horizonqms.qmsmobile.data.providers.ConfigProviderContract;
import com.dravivio.horizonqms.qmsmobile.data.providers.GuestProviderContract;
import com.dravivio.horizonqms.qmsmobile.data.providers.JobProviderContract;
import com.dravivio.horizonqms.qmsmobile.data.providers.TaskSheetProviderContract;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.TaskSheetDataAdapter;
import com.dravivio.horizonqms.qmsmobile.models.Job;
import com.dravivio.horizonqms.qmsmobile.models.JobNote;
import com.dravivio.horizonqms.qmsmobile.models.Location;
import com.dravivio.horizonqms.qmsmobile.models.TaskSheetTask;
import com.dravivio.horizonqms.qmsmobile.network.SyncWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.sync.SyncManager;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** First sync, and background sync: the delta rule, deletions, properties, pushes. */
public class SyncTest extends SyncTestBase {

    @Test
    public void firstSyncShowsEachStepThenMainScreenAndFillsTheLocalDatabase() {
        registerDevice("admin", "admin123");
        Activity syncScreen = logIn("jdoe", "secret1");
        // A TreeSet holds each step once and in order, so a repeated broadcast for one step does
        // not raise the count, and last() is the highest step.
        final TreeSet<Integer> steps = new TreeSet<>();
        // Registered after logIn but before runSync, so only progress broadcast during the sync
        // below is recorded.
        context().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // A broadcast without a STEP extra would be stored as 0 and counted as one more
                // step.
                steps.add(intent.getIntExtra("STEP", 0));
            }
        }, new IntentFilter(SyncManager.SYNC_INTENT_PROGRESS));

        // The extras come from the request the sync screen made, so runSync runs with exactly what
        // the app asked for.
        Bundle requested = requestedSync(JOBS_AUTHORITY);
        assertNotNull("the sync screen requests a sync", requested);
        runSync(JOBS_AUTHORITY, requested);

        // Steps 2..17 each report progress, except notifications (11).
        assertEquals(15, steps.size());
        assertEquals(17, (int) steps.last());
        assertEquals(syncScreen.getString(R.string.step) + " 17/17",
                ((TextView) syncScreen.findViewById(R.id.syncStepTextView)).getText().toString());
        assertEquals(syncScreen.getString(R.string.minibar_items_synced_successfully),
                ((TextView) syncScreen.findViewById(R.id.syncTypeTextView)).getText().toString());
        assertEquals(MainActivity.class, startNextActivity().getClass());

        // Counts after jdoe's first sync. The later tests build on them: 7 jobs, 3 notes and 6
        // locations.
        assertEquals(7, count(JobProviderContract.Jobs.CONTENT_URI));
        assertEquals(3, count(JobProviderContract.JobNotes.CONTENT_URI));
        assertEquals(6, count(ConfigProviderContract.Locations.CONTENT_URI));
        assertEquals(4, count(ConfigProviderContract.JobTypes.CONTENT_URI));
        assertEquals(4, count(ConfigProviderContract.Agents.CONTENT_URI));
        assertEquals(3, count(ConfigProviderContract.JobStateChangeReason.CONTENT_URI));
        assertEquals(1, count(ConfigProviderContract.Properties.CONTENT_URI));
        assertEquals(3, count(ConfigProviderContract.MinibarItems.CONTENT_URI));
        assertEquals(4, count(GuestProviderContract.Guests.CONTENT_URI));
        assertEquals(2, count(AppNotificationProviderContract.AppNotification.CONTENT_URI));
        assertEquals(2, count(TaskSheetProviderContract.TaskSheets.CONTENT_URI));
        assertEquals(3, count(TaskSheetProviderContract.TaskSheetTasks.CONTENT_URI));
        // Both flags are stored as the string "0" after a clean first sync.
        assertEquals("0", accountData("FirstSync"));
        assertEquals("0", accountData("SyncError"));
    }

    @Test
    public void laterSyncBringsOnlyWhatChangedOnTheServer() {
        registerLogInAndSync("jdoe", "secret1");
        // A local edit to a row the server did not change must survive: a sync that brought
        // everything again would overwrite it (and add every note a second time).
        GuestDataAdapter guests = new GuestDataAdapter(context());
        // Guest 901 is renamed and location 900 removed on the server, while guest 900 is left
        // alone, so its name must stay as the first sync stored it.
        server.edit("guest", "GuestID", "901", "GuestName", "Rossi, Maria Luisa");
        server.edit("location", "LocationID", "900", null, null);

        runSync(JOBS_AUTHORITY, new Bundle());

        assertEquals("Rossi, Maria Luisa", guests.reader.getGuestByGuestID(901).getGuestName());
        assertEquals("Smith, John", guests.reader.getGuestByGuestID(900).getGuestName());
        assertNull(new ConfigDataAdapter(context()).reader.getLocationByLocationID(900));
        // 6 locations minus the removed 900 gives 5. The unchanged 3 notes and 7 jobs show nothing
        // was fetched a second time.
        assertEquals(5, count(ConfigProviderContract.Locations.CONTENT_URI));
        assertEquals(3, count(JobProviderContract.JobNotes.CONTENT_URI));
        assertEquals(7, count(JobProviderContract.Jobs.CONTENT_URI));
    }

    @Test
    public void noteDeletedOnTheServerIsDeletedLocallyAndNothingElse() {
        registerLogInAndSync("jdoe", "secret1");
        JobDataAdapter jobs = new JobDataAdapter(context());
        assertNotNull(jobs.reader.getJobNoteByNoteID(9002L));
        // A note and a guest are deleted in one sync; the guest check shows that deletions listed
        // after the note are still processed.
        server.edit("log", "LogID", "9002", null, null);
        server.edit("guest", "GuestID", "903", null, null);

        runSync(JOBS_AUTHORITY, new Bundle());

        assertNull(jobs.reader.getJobNoteByNoteID(9002L));
        // 3 notes minus 9002 gives 2, and 6 locations shows no other table lost a row.
        assertEquals(2, count(JobProviderContract.JobNotes.CONTENT_URI));
        assertEquals(6, count(ConfigProviderContract.Locations.CONTENT_URI));
        assertNull("deletions after the note still apply", new GuestDataAdapter(context()).reader.getGuestByGuestID(903));
    }

    @Test
    public void propertyChangedOnTheServerUpdatesItsLocalRow() {
        // Server ids that differ from the local row ids the first sync gives.
        server.edit("property", "ID", "1", "ID", "11");
        registerLogInAndSync("jdoe", "secret1");
        ConfigDataAdapter config = new ConfigDataAdapter(context());
        assertEquals("Main Hotel", config.reader.getPropertyByPeroertyID(11).getPropertyName());
        server.edit("property", "ID", "11", "PropertyName", "Main Tower");

        runSync(JOBS_AUTHORITY, new Bundle());

        assertEquals("Main Tower", config.reader.getPropertyByPeroertyID(11).getPropertyName());
        // Still one row: the change updated the existing row instead of adding another.
        assertEquals(1, count(ConfigProviderContract.Properties.CONTENT_URI));
    }

    @Test
    public void changesMadeOfflineArePushedAndBothSidesAgree() throws Exception {
        registerLogInAndSync("jdoe", "secret1");
        JobDataAdapter jobs = new JobDataAdapter(context());
        ConfigDataAdapter config = new ConfigDataAdapter(context());
        TaskSheetDataAdapter tasks = new TaskSheetDataAdapter(context());
        // Robolectric's list of notified URIs is cleared, so only the notifications from the edits
        // below are checked.
        List<ShadowContentResolver.NotifiedUri> notified = Shadows.shadowOf(context().getContentResolver()).getNotifiedUris();
        notified.clear();
        // All offline: a job of type 7 at location 103 is added, job 1001 is assigned to agent 6,
        // job 1002 gets a note, and task 7000 is started.
        long added = jobs.addNewJob(config.reader.getJobTypeByJobTypeID(7), config.reader.getLocationByLocationID(103),
                "Shower head loose", false, null, false);
        jobs.assignJob(jobs.reader.getJobByJobID(1001L).get_ID(), 6, "Bob Kerr", "");
        jobs.addJobNote(jobs.reader.getJobByJobID(1002L).get_ID(), "NOTES", "Call the guest first", "John Doe",
                DateTimeHelper.getSystemDateTime());
        tasks.startTask(7000);
        // The job and note changes ask Android to sync them to the network; the task's does not.
        Set<String> toNetwork = new HashSet<>();
        for (ShadowContentResolver.NotifiedUri change : notified)
            if (change.syncToNetwork)
                toNetwork.add(change.uri.getPathSegments().get(0));
        assertEquals(new HashSet<>(Arrays.asList("Jobs", "JobNotes")), toNetwork);

        // The jobs stage runs first, then the task-sheet stage; the checks below cover both the
        // job and note pushes and the started task.
        runSync(JOBS_AUTHORITY, stage(SyncManager.SYNC_STAGE_JOBS));
        runSync(JOBS_AUTHORITY, stage(SyncManager.SYNC_STAGE_TASK_SHEETS));

        Job posted = jobs.reader.getJob(added);
        assertTrue(posted.isSynced());
        // A JobID above 1007, beyond the first sync's jobs, means the local row now carries an ID
        // the server gave it.
        assertTrue(posted.getJobID() > 1007);
        assertTrue(jobs.reader.getJobByJobID(1001L).isSynced());
        assertTrue(tasks.reader.getTaskSheetTaskByTaskID(7000L).isSynced());
        Map<Long, Job> onServer = new HashMap<>();
        // The back-office session's first pull returns every row, so the whole job list is read
        // whatever the device's last sync time.
        SyncWebServiceClient office = backOfficeClient();
        for (Job job : office.getMasterJobs())
            onServer.put(job.getJobID(), job);
        assertEquals("Shower head loose", onServer.get(posted.getJobID()).getJobDescription());
        // The assignment must reach the server as state A with agent 6.
        assertEquals("A", onServer.get(1001L).getJobStateCode());
        assertEquals(Long.valueOf(6), onServer.get(1001L).getAgentID());
        String status = null;
        for (TaskSheetTask task : office.getMasterTaskSheetTasks())
            if (task.getTaskID() == 7000)
                status = task.getTaskStatus();
        assertEquals("S", status);
        // Notes are read through the device's own keys with no last-sync date, asking for job
        // 1002's notes.
        SyncWebServiceClient device = new SyncWebServiceClient(context(), accountData("RegistrationID"), accountData("UserKey"), null);
        boolean noteOnServer = false;
        for (JobNote note : device.getMasterJobNotesForJob(1002))
            noteOnServer |= "Call the guest first".equals(note.getNoteText());
        assertTrue(noteOnServer);
        // Nothing is left to push: the note was marked synced locally after the push.
        assertEquals(0, jobs.reader.getJobNotesNotSynced().getCount());
    }

    @Test
    public void pushTheServerRefusesDropsANewJobAndKeepsAnActionForLater() throws Exception {
        registerLogInAndSync("jdoe", "secret1");
        JobDataAdapter jobs = new JobDataAdapter(context());
        ConfigDataAdapter config = new ConfigDataAdapter(context());
        // Read before its server row is removed, so the new job can still point to it locally.
        Location room = config.reader.getLocationByLocationID(104);
        server.edit("location", "LocationID", "104", null, null);
        long added = jobs.addNewJob(config.reader.getJobTypeByJobTypeID(7), room, "Mirror cracked", false, null, false);
        // Agent 99, named Nobody, is an assignment the server is expected to refuse.
        jobs.assignJob(jobs.reader.getJobByJobID(1001L).get_ID(), 99, "Nobody", "");

        runSync(JOBS_AUTHORITY, stage(SyncManager.SYNC_STAGE_JOBS));

        assertNull("a new job the server refuses is removed", jobs.reader.getJob(added));
        Job kept = jobs.reader.getJobByJobID(1001L);
        // The refused assignment is kept locally as A and unsynced, while the server still holds
        // N, so it is neither rolled back here nor applied there.
        assertFalse("a refused action stays to be pushed again", kept.isSynced());
        assertEquals("A", kept.getJobStateCode());
        for (Job job : backOfficeClient().getMasterJobs())
            if (job.getJobID() == 1001L)
                assertEquals("N", job.getJobStateCode());
    }
}
