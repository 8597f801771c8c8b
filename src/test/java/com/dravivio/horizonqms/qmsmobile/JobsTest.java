/*
 * Tests for the jobs list and its add and edit forms: creating a job and syncing it to get a
 * server number, form validation, narrowing the list by spinner, filter dialog and search, the
 * details tabs, and pushing an edit. The JobsTestBase helpers do the tapping and picking. Local
 * state is read through JobDataReader and server state through serverJob. Syncs run either from
 * the extras the app requested or directly. shownJobs reads the list's adapter, so it counts rows
 * whether or not they are on screen.
 */
package com.dravivio.horizonqms.qmsmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravivio.horizonqms.qmsmobile.activities.MainActivity;
import com.dravivio.horizonqms.qmsmobile.components.AutoCompleteText.AutoCompleteText;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataReader;
import com.dravivio.horizonqms.qmsmobile.layoutAdapters.ListAdapterBase;
import com.dravivio.horizonqms.qmsmobile.models.Job;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.SearchView;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Most tests log in as jdoe, who works in engineering. The edit test uses admin, since only admin
 * may edit job 1001.
 */
public class JobsTest extends JobsTestBase {

    @Test
    public void addAJobFromTheListIsPushedAndGetsItsNumber() throws Exception {
        registerLogInAndSync("jdoe", "secret1");
        MainActivity main = openJobsList();
        click(main, R.id.actionbar_fab);
        // Peeking leaves the for-result intent queued, so returnResult can later take it with
        // getNextStartedActivityForResult.
        Intent started = Shadows.shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity form = startActivity(started);
        // The job type entry must match a drop-down item's text exactly, or pick fails.
        pick(form, R.id.editTextJobType, "Leaking tap, ENG");
        pick(form, R.id.editTextLocation, "103");
        type(form, R.id.editTextDescription, "Shower head loose");
        // The date picker's month is zero-based: 4 is May, which is why the field reads
        // 17-05-2030.
        pickDueOn(form, 2030, 4, 17, 14, 30);
        assertEquals("17-05-2030", ((android.widget.EditText) form.findViewById(R.id.editTextDate)).getText().toString());
        toolbarAction(form, R.id.action_actionSave);
        // Delivers the finished form's result to the list, which reacts by opening the new job's
        // details.
        returnResult(main, form);

        // The list opens the new job's details, and asked sync to push it.
        Activity details = startNextActivity();
        waitUntil("the new job's details", () -> visibleTexts(details).contains("Shower head loose"));
        // The new job is the only local job with offline changes at this point, so reading the
        // first row of that cursor finds it.
        Job saved = Job.read(new JobDataReader(context()).getJobsWithOfflineChanges(null));
        assertEquals(new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).parse("17-05-2030 14:30"), saved.getDueOn());
        assertEquals("N", saved.getJobStateCode());
        // requestedSync returns the extras the app passed when it asked for a sync. Stage 4 is the
        // value expected after adding a job.
        Bundle extras = requestedSync(JOBS_AUTHORITY);
        assertEquals(4, extras.getInt("syncJobStage"));
        runSync(JOBS_AUTHORITY, extras);
        // After the push, the job is found under its server number 1008.
        Job job = localJob(1008L);
        assertEquals("Shower head loose", job.getJobDescription());
        assertEquals("103", job.getLocationName());
        assertEquals("Shower head loose", serverJob(1008L).getJobDescription());
        // The server's copy keeps the job among jdoe's posts.
        assertTrue(new JobDataReader(context()).getUserPosts(null).stream().anyMatch(j -> j.getJobID() == 1008L));
    }

    @Test
    public void theAddFormRefusesAMissingLocationOrJobType() {
        registerLogInAndSync("jdoe", "secret1");
        MainActivity main = openJobsList();
        click(main, R.id.actionbar_fab);
        Activity form = startActivity(Shadows.shadowOf(main).peekNextStartedActivityForResult().intent);
        type(form, R.id.editTextDescription, "No place given");
        // Saving with only a description must fail on both the location and the job type.
        toolbarAction(form, R.id.action_actionSave);
        // A refused save leaves the form open, which is what isFinishing shows.
        assertFalse(form.isFinishing());
        assertEquals(form.getString(R.string.missing_location_validation_message),
                ((TextInputLayout) form.findViewById(R.id.input_layout_location)).getError().toString());
        assertEquals(form.getString(R.string.missing_request_validation_message),
                ((TextInputLayout) form.findViewById(R.id.input_layout_request)).getError().toString());
        pick(form, R.id.editTextLocation, "103");
        // With a location but still no job type, the save is still refused and only the location
        // error clears.
        toolbarAction(form, R.id.action_actionSave);
        assertFalse(form.isFinishing());
        assertNull(((TextInputLayout) form.findViewById(R.id.input_layout_location)).getError());
        // No job with offline changes exists, so no refused save wrote anything.
        assertTrue(new JobDataReader(context()).getJobsWithOfflineChanges(null).getCount() == 0);
    }

    @Test
    public void listBySpinnerFilterAndSearch() {
        registerLogInAndSync("jdoe", "secret1");
        MainActivity main = openJobsList();
        // All seven synced jobs are listed before any filtering.
        assertEquals(7, jobsList(main).getAdapter().getItemCount());

        // Your requests: the jobs assigned to jdoe's agent.
        Spinner spinner = (Spinner) main.findViewById(R.id.toolbar).findViewById(R.id.spinner);
        assertEquals(main.getString(R.string.your_requests), spinner.getAdapter().getItem(1).toString());
        spinner.setSelection(1);
        // jdoe's agent has ID 6, so every job under "your requests" must carry it.
        waitUntil("your requests", () -> jobsList(main).getAdapter().getItemCount() == 2);
        for (Job job : shownJobs(main))
            assertEquals(6L, (long) job.getAgentID());
        spinner.setSelection(0);
        waitUntil("all active", () -> jobsList(main).getAdapter().getItemCount() == 7);

        // The filter dialog drops finished and cancelled jobs, and keeps that choice.
        Shadows.shadowOf(main).clickMenuItem(R.id.action_filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        ((CheckBox) filter.findViewById(R.id.checkbox_finished)).setChecked(false);
        ((CheckBox) filter.findViewById(R.id.checkbox_canceled)).setChecked(false);
        filter.findViewById(R.id.applyBtn).performClick();
        // Unchecking finished and cancelled leaves three jobs, each in state N, A or P.
        waitUntil("the filtered list", () -> jobsList(main).getAdapter().getItemCount() == 3);
        for (Job job : shownJobs(main))
            assertTrue("NAP".contains(job.getJobStateCode()));
        // The default true means that a missing preference would also fail this check, so the
        // choice must have been stored as false.
        assertFalse(context().getSharedPreferences("JobsFilter", 0).getBoolean("status_finished", true));
        Shadows.shadowOf(main).clickMenuItem(R.id.action_filter);
        // Reopening the dialog must restore the stored choice. The dialog is then dismissed so
        // that later latest-dialog lookups do not find it.
        assertFalse(((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.checkbox_finished)).isChecked());
        ShadowDialog.getLatestDialog().dismiss();

        // Search within the list.
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // The search box is the toolbar menu item's action view.
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // The search runs on top of the kept filter, and only job 1005 matches "checkout".
        search.setQuery("checkout", true);
        waitUntil("the search result", () -> jobsList(main).getAdapter().getItemCount() == 1);
        assertEquals(1005L, (long) shownJobs(main).get(0).getJobID());
    }

    /**
     * Reads the adapter's items and not the rows, so it includes jobs scrolled off screen.
     */
    static java.util.List<Job> shownJobs(Activity activity) {
        ListAdapterBase adapter = (ListAdapterBase) jobsList(activity).getAdapter();
        java.util.List<Job> jobs = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++)
            jobs.add((Job) adapter.getItem(i));
        return jobs;
    }

    @Test
    public void detailsShowTheJobInTabs() {
        // The allocated time is set on the server before the sync, so the details screen receives
        // 65 minutes.
        server.edit("job", "JobID", "1002", "AllocatedTime", "65");
        registerLogInAndSync("jdoe", "secret1");
        MainActivity main = openJobsList();
        tap(main, rowOf(main, 1002L));
        Activity details = startNextActivity();
        waitUntil("the job's details", () -> visibleTexts(details).contains("Room too warm"));
        TabLayout tabs = (TabLayout) details.findViewById(R.id.tabs);
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++)
            titles.add(tabs.getTabAt(i).getText().toString());
        assertEquals(java.util.Arrays.asList(details.getString(R.string.MAIN), details.getString(R.string.GUEST), details.getString(R.string.NOTES),
                details.getString(R.string.attachments), details.getString(R.string.more)), titles);
        // Each tab shows that job's data: the in-house guest's stay, the notes, the server's
        // document and who posted the job (its user code).
        String[] expected = {"778", "Parts ordered", "Thermostat reading", "ADM"};
        // The main tab is skipped. Tab i pairs with expected[i - 1], so this array needs one entry
        // per tab after the first.
        for (int i = 1; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            // Copied into a local so the waiting lambda can capture it.
            String text = expected[i - 1];
            waitUntil(titles.get(i), () -> visibleTexts(details).contains(text));
        }
        // The allocated 65 minutes read as one hour and five minutes.
        assertTrue(visibleTexts(details).toString(), visibleTexts(details).contains("1:05 " + details.getString(R.string.hours)));
    }

    @Test
    public void editAJobIsPushedAsADescriptionUpdate() throws Exception {
        registerLogInAndSync("admin", "admin123");
        MainActivity main = openJobsList();
        // The edit option is reached through the bottom sheet opened from the row's swipe options.
        clickText(swipeOpen(main, 1001L), main.getString(R.string.job_action_more));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.edit));
        Activity form = startNextActivity();
        // The form opens with the job's current due date in dd-MM-yyyy form.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(localJob(1001L).getDueOn()),
                ((android.widget.EditText) form.findViewById(R.id.editTextDate)).getText().toString());
        type(form, R.id.editTextDescription, "Tap drips, washer needed");
        // Month 0 is January, which is why the expected value is 02-01-2031 09:15.
        pickDueOn(form, 2031, 0, 2, 9, 15);
        toolbarAction(form, R.id.action_actionSave);
        // A valid save closes the form.
        assertTrue(form.isFinishing());
        Job edited = localJob(1001L);
        assertEquals("Tap drips, washer needed", edited.getJobDescription());
        assertEquals(new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).parse("02-01-2031 09:15"), edited.getDueOn());

        // The edit reaches the server through the sync the save requested, as a new description.
        runRequestedSync();
        assertEquals("Tap drips, washer needed", serverJob(1001L).getJobDescription());
    }
}
