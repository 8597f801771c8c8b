package com.dravivio.horizonqms.qmsmobile;

import android.app.Activity;
import android.app.Dialog;

import com.dravivio.horizonqms.qmsmobile.activities.MainActivity;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataReader;
import com.dravivio.horizonqms.qmsmobile.models.Job;
import com.dravivio.horizonqms.qmsmobile.models.JobNote;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class JobActionsTest extends JobsTestBase {

    /** The note types of the job's local notes. */
    static ArrayList<String> noteTypes(Job job) {
        ArrayList<String> types = new ArrayList<>();
        for (Object note : new JobDataReader(org.robolectric.RuntimeEnvironment.getApplication()).getAllJobNotesByJob_ID(job.get_ID()))
            types.add(((JobNote) note).getNoteTypeCode());
        return types;
    }

    @Test
    public void assignFromTheSwipeButtonAndFinishFromTheBottomSheet() throws Exception {
        registerLogInAndSync("jdoe", "secret1");
        MainActivity main = openJobsList();

        clickText(swipeOpen(main, 1001L), main.getString(R.string.job_action_assign));
        Activity assign = nextScreen();
        pick(assign, R.id.agentTextView, "Bob Kerr");
        toolbarAction(assign, R.id.action_actionSave);
        Job assigned = localJob(1001L);
        assertEquals("A", assigned.getJobStateCode());
        assertTrue(noteTypes(assigned).contains("MOBILE APP/ASSIGNED"));
        waitUntil("the list to show the change", () -> withText(rowOf(main, 1001L), "A") != null);

        clickText(swipeOpen(main, 1002L), main.getString(R.string.job_action_more));
        Dialog sheet = ShadowDialog.getLatestDialog();
        clickText(sheet.getWindow().getDecorView(), main.getString(R.string.finish));
        Activity finish = nextScreen();
        pick(finish, R.id.agentTextView, "Bob Kerr");
        toolbarAction(finish, R.id.action_actionSave);
        assertEquals("F", localJob(1002L).getJobStateCode());

        runRequestedSync();
        assertEquals("A", serverJob(1001L).getJobStateCode());
        assertEquals(6L, (long) serverJob(1001L).getAgentID());
        assertEquals("F", serverJob(1002L).getJobStateCode());
    }
}
