/*
 * Tests of the job actions (assign, finish, cancel, postpone, activate and notes) through the same
 * screens a user taps, using the JobsTestBase helpers. Each step opens an action screen from a
 * swipe option, the bottom sheet, the details screen or a direct intent. It then fills fields with
 * pick or type, saves through the toolbar and checks the local job's state code and notes. Most
 * tests then run the sync the app requested and compare the server's copy, read with serverJob.
 * noteTypes and tabFragment are package-visible.
 */
package com.dravivio.horizonqms.qmsmobile;

import android.app.Activity;
import android.app.Dialog;

import com.dravivio.horizonqms.qmsmobile.activities.FragmentLoaderActivity;
import com.dravivio.horizonqms.qmsmobile.activities.MainActivity;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataReader;
import com.dravivio.horizonqms.qmsmobile.models.Job;
import com.dravivio.horizonqms.qmsmobile.models.JobNote;

import android.support.v4.app.Fragment;
import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dravivio.horizonqms.qmsmobile.fragments.JobAssignDialogFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.JobFinishDialogFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.JobMainFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.JobNotesFragment;
import com.dravivio.horizonqms.qmsmobile.network.SyncWebServiceClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class JobActionsTest extends JobsTestBase {

    /** The note types of the job's local notes. */
    static ArrayList<String> noteTypes(Job job) {
        // Reads every local note of the job by its local _ID and keeps each note type code in read
        // order, duplicates included.
        ArrayList<String> types = new ArrayList<>();
        for (Object note : new JobDataReader(org.robolectric.RuntimeEnvironment.getApplication()).getAllJobNotesByJob_ID(job.get_ID()))
            types.add(((JobNote) note).getNoteTypeCode());
        return types;
    }

    @Test
    public void assignFromTheSwipeButtonAndFinishFromTheBottomSheet() throws Exception {
        registerLogInAndSync("jdoe", "secret1");
        MainActivity main = openJobsList();

        // swipeOpen returns the row, so the assign option is looked up among the options revealed
        // inside that row.
        clickText(swipeOpen(main, 1001L), main.getString(R.string.job_action_assign));
        Activity assign = nextScreen();
        pick(assign, R.id.agentTextView, "Bob Kerr");
        toolbarAction(assign, R.id.action_actionSave);
        // The local state and the assigned note are written at save time, before any sync runs.
        Job assigned = localJob(1001L);
        assertEquals("A", assigned.getJobStateCode());
        assertTrue(noteTypes(assigned).contains("MOBILE APP/ASSIGNED"));
        // The list refreshes on its own; waiting for an "A" label in the row shows it picked up
        // the change.
        waitUntil("the list to show the change", () -> withText(rowOf(main, 1001L), "A") != null);

        clickText(swipeOpen(main, 1002L), main.getString(R.string.job_action_more));
        // The "more" option opens a bottom-sheet dialog, found as the latest dialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        clickText(sheet.getWindow().getDecorView(), main.getString(R.string.finish));
        Activity finish = nextScreen();
        pick(finish, R.id.agentTextView, "Bob Kerr");
        toolbarAction(finish, R.id.action_actionSave);
        assertEquals("F", localJob(1002L).getJobStateCode());

        // One requested sync must push both changes. Agent ID 6 is the one expected for Bob Kerr,
        // the agent picked above.
        runRequestedSync();
        assertEquals("A", serverJob(1001L).getJobStateCode());
        assertEquals(6L, (long) serverJob(1001L).getAgentID());
        assertEquals("F", serverJob(1002L).getJobStateCode());
    }

    @Test
    public void assignAndFinishOpenedByTheJobNumberAloneChangeThatJob() throws Exception {
        registerLogInAndSync("jdoe", "secret1");
        // The two further arguments are zero, so the dialog has only the job number to find the
        // job by.
        Activity assign = startActivity(FragmentLoaderActivity.getIntent(context(), FragmentLoaderActivity.class,
                JobAssignDialogFragment.newInstance(1001L, 0L, 0L)));
        pick(assign, R.id.agentTextView, "Bob Kerr");
        toolbarAction(assign, R.id.action_actionSave);
        assertEquals("A", localJob(1001L).getJobStateCode());

        Activity finish = startActivity(FragmentLoaderActivity.getIntent(context(), FragmentLoaderActivity.class,
                JobFinishDialogFragment.newInstance(1002L, 0L, 0L)));
        pick(finish, R.id.agentTextView, "Bob Kerr");
        toolbarAction(finish, R.id.action_actionSave);
        assertEquals("F", localJob(1002L).getJobStateCode());
    }

    @Test
    public void anAgentTypedAfterAnotherWasPickedIsTheOneAssigned() throws Exception {
        // Cara Diaz joins engineering, so the leaking tap's agents are Bob Kerr and her.
        server.edit("agent", "AgentID", "7", "DepartmentCode", "ENG");
        registerLogInAndSync("jdoe", "secret1");
        MainActivity main = openJobsList();
        clickText(swipeOpen(main, 1001L), main.getString(R.string.job_action_assign));
        Activity assign = nextScreen();
        pick(assign, R.id.agentTextView, "Bob Kerr");
        // Typing after a pick must replace the picked agent. The later assertion expects 7, Cara
        // Diaz's ID, and not Bob Kerr's.
        type(assign, R.id.agentTextView, "Cara Diaz");
        toolbarAction(assign, R.id.action_actionSave);
        assertEquals(7L, (long) localJob(1001L).getAgentID());

        runRequestedSync();
        assertEquals(7L, (long) serverJob(1001L).getAgentID());
    }

    @Test
    public void cancelFromTheMainScreenPostponeFromTheSheetActivateFromTheSwipe() throws Exception {
        registerLogInAndSync("admin", "admin123");
        MainActivity main = openJobsList();

        tap(main, rowOf(main, 1001L));
        Activity details = nextScreen();
        waitUntil("the job's details", () -> visibleTexts(details).contains("Tap in bathroom drips"));
        // The action button lives in the main tab's fragment view, so it is reached through
        // tabFragment and not through the activity.
        tabFragment(details, JobMainFragment.class).getView().findViewById(R.id.actionbar_fab).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.cancel));
        Activity cancel = nextScreen();
        // "Duplicate request" is expected to reach the server as reason ID 2.
        pick(cancel, R.id.CancellationReasonTextView, "Duplicate request");
        toolbarAction(cancel, R.id.action_actionSave);
        assertEquals("X", localJob(1001L).getJobStateCode());
        assertTrue(noteTypes(localJob(1001L)).contains("MOBILE APP/CANCELED"));

        clickText(swipeOpen(main, 1002L), main.getString(R.string.job_action_more));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.postponed));
        Activity postpone = nextScreen();
        type(postpone, R.id.notesTextView, "Waiting for parts");
        toolbarAction(postpone, R.id.action_actionSave);
        assertEquals("P", localJob(1002L).getJobStateCode());

        // Job 1005 is the postponed one, which only a user with reactivate rights, such as admin,
        // may activate.
        clickText(swipeOpen(main, 1005L), main.getString(R.string.job_action_activate));
        Activity activate = nextScreen();
        pick(activate, R.id.agentTextView, "Cara Diaz");
        toolbarAction(activate, R.id.action_actionSave);
        assertEquals("A", localJob(1005L).getJobStateCode());

        // A single sync must carry the cancellation, the postponement and the activation.
        runRequestedSync();
        assertEquals("X", serverJob(1001L).getJobStateCode());
        assertEquals(2L, (long) serverJob(1001L).getReasonID());
        assertEquals("P", serverJob(1002L).getJobStateCode());
        assertEquals("A", serverJob(1005L).getJobStateCode());
    }

    @Test
    public void aNoteIsPushedOnceAndTheSystemNotesComeFromTheServer() throws Exception {
        registerLogInAndSync("jdoe", "secret1");
        MainActivity main = openJobsList();
        tap(main, rowOf(main, 1002L));
        Activity details = nextScreen();
        clickText(details.getWindow().getDecorView(), details.getString(R.string.NOTES));
        View notes = tabFragment(details, JobNotesFragment.class).getView();
        // Waits for the existing note so that the notes tab has loaded before a note is added.
        waitUntil("the job's notes", () -> withText(notes, "Parts ordered") != null);
        notes.findViewById(R.id.actionbar_fab).performClick();
        // settle lets the add-note dialog appear before it is fetched as the latest dialog.
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.note_edit_text)).setText("Thermostat replaced");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The toast confirms the local post and comes before any sync.
        assertEquals(details.getString(R.string.note_posted_successfully), lastToast());

        runRequestedSync();
        // A second full sync runs after the requested one. Exactly one server copy of the note
        // proves that the second sync did not push it again.
        runSync(JOBS_AUTHORITY, new android.os.Bundle());
        int onServer = 0;
        SyncWebServiceClient client = new SyncWebServiceClient(context(), accountData("RegistrationID"), accountData("UserKey"), null);
        for (JobNote note : client.getMasterJobNotesForJob(1002L))
            if ("Thermostat replaced".equals(note.getNoteText()))
                onServer++;
        assertEquals(1, onServer);

        CheckBox systemNotes = (CheckBox) notes.findViewById(R.id.show_system_note_check_box);
        // Showing system notes reloads the notes, and both the earlier note and the new one must
        // then be listed.
        systemNotes.performClick();
        waitUntil("the server's log", () -> withText(notes, "Parts ordered") != null && withText(notes, "Thermostat replaced") != null);
    }

    /**
     * The details screen hosts its tabs as child fragments of a shown fragment, so the search goes
     * one level down. It returns the first match and fails when no tab has the class.
     */
    static Fragment tabFragment(Activity details, Class<?> tabClass) {
        for (Fragment shown : ((AppCompatActivity) details).getSupportFragmentManager().getFragments())
            for (Fragment tab : shown.getChildFragmentManager().getFragments())
                if (tabClass.isInstance(tab))
                    return tab;
        throw new AssertionError("no tab " + tabClass.getSimpleName());
    }
}
