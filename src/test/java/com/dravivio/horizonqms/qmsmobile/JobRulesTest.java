package com.dravivio.horizonqms.qmsmobile;

import android.view.View;

import com.dravivio.horizonqms.qmsmobile.activities.MainActivity;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataAdapter;
import com.dravivio.horizonqms.qmsmobile.managers.UserAuthorization;
import com.dravivio.horizonqms.qmsmobile.models.Job;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Job.canX and UserAuthorization rules that decide which job actions show, on synced jobs. */
public class JobRulesTest extends JobsTestBase {

    /** Whether what shows the text can be tapped. */
    static boolean enabled(View root, String text) {
        View view = withText(root, text);
        while (!view.isClickable())
            view = (View) view.getParent();
        return view.isEnabled();
    }

    @Test
    public void aDepartmentUserWithoutCancelOrOtherDepartmentRights() {
        // jdoe: ENG; may assign, finish, postpone, modify, add notes and attach; may not cancel,
        // reactivate or act on other departments' jobs.
        registerLogInAndSync("jdoe", "secret1");
        UserAuthorization rights = new UserAuthorization(context());
        assertTrue(rights.isDepartmentAuthorized("eng"));
        assertFalse(rights.isDepartmentAuthorized(null));
        assertFalse(rights.canAccessHousekeepingFeatures());

        Job newEng = localJob(1001L);       // N, for ENG, posted by admin (FO)
        assertTrue(newEng.canAssignJob(rights));
        assertTrue(newEng.canFinishJob(rights));
        assertFalse(newEng.canCancelJob(rights));
        assertFalse(newEng.canEditJob(rights));
        assertTrue(newEng.canAttachDocuments(rights));
        Job assignedEng = localJob(1002L);  // A, for ENG
        assertTrue(assignedEng.canPostponeJob(rights));
        assertFalse(assignedEng.canAssignJob(rights));
        assertFalse(localJob(1005L).canActiveJob(rights));   // P, for FO
        assertFalse(localJob(1003L).canActiveJob(rights));   // F
        Job cancelled = localJob(1006L);    // X
        assertFalse(cancelled.canActiveJob(rights));
        assertFalse(cancelled.canAddJobNote(rights));
        assertTrue(assignedEng.canAddJobNote(rights));

        // The list offers what the rules allow.
        MainActivity main = openJobsList();
        assertFalse(enabled(swipeOpen(main, 1005L), main.getString(R.string.job_action_activate)));
        assertTrue(enabled(swipeOpen(main, 1001L), main.getString(R.string.job_action_assign)));
        clickText(rowOf(main, 1001L), main.getString(R.string.job_action_more));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(enabled(sheet, main.getString(R.string.finish)));
        assertFalse(enabled(sheet, main.getString(R.string.cancel)));
        assertFalse(enabled(sheet, main.getString(R.string.edit)));
    }

    @Test
    public void otherDepartmentAndReactivateRightsAndTheEditLock() throws Exception {
        // admin: FO, every right.
        registerLogInAndSync("admin", "admin123");
        UserAuthorization rights = new UserAuthorization(context());
        assertTrue(localJob(1002L).canPostponeJob(rights));  // A, for ENG
        assertTrue(localJob(1001L).canCancelJob(rights));
        assertTrue(localJob(1005L).canActiveJob(rights));    // P
        assertTrue(localJob(1003L).canActiveJob(rights));    // F
        assertTrue(localJob(1006L).canActiveJob(rights));    // X
        assertFalse(localJob(1003L).canAttachDocuments(rights));

        // Editable while new, unlocked and posted from the user's department; an edit not yet
        // synced locks it.
        Job posted = localJob(1001L);
        assertTrue(posted.canEditJob(rights));
        new JobDataAdapter(context()).updateJobMainDetails(posted.get_ID(), "Edited", false, null);
        assertFalse(localJob(1001L).canEditJob(rights));
    }
}
