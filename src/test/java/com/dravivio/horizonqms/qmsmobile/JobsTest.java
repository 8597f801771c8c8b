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

public class JobsTest extends JobsTestBase {

    @Test
    public void addAJobFromTheListIsPushedAndGetsItsNumber() throws Exception {
        registerLogInAndSync("jdoe", "secret1");
        MainActivity main = openJobsList();
        click(main, R.id.actionbar_fab);
        Intent started = Shadows.shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity form = startActivity(started);
        pick(form, R.id.editTextJobType, "Leaking tap, ENG");
        pick(form, R.id.editTextLocation, "103");
        type(form, R.id.editTextDescription, "Shower head loose");
        pickDueOn(form, 2030, 4, 17, 14, 30);
        assertEquals("17-05-2030", ((android.widget.EditText) form.findViewById(R.id.editTextDate)).getText().toString());
        toolbarAction(form, R.id.action_actionSave);
        returnResult(main, form);

        // The list opens the new job's details, and asked sync to push it.
        Activity details = startNextActivity();
        assertTrue(visibleTexts(details).contains("Shower head loose"));
        Job saved = Job.read(new JobDataReader(context()).getJobsWithOfflineChanges(null));
        assertEquals(new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).parse("17-05-2030 14:30"), saved.getDueOn());
        assertEquals("N", saved.getJobStateCode());
        Bundle extras = requestedSync(JOBS_AUTHORITY);
        assertEquals(4, extras.getInt("syncJobStage"));
        runSync(JOBS_AUTHORITY, extras);
        Job job = localJob(1008L);
        assertEquals("Shower head loose", job.getJobDescription());
        assertEquals("103", job.getLocationName());
        assertEquals("Shower head loose", serverJob(1008L).getJobDescription());
    }

    @Test
    public void theAddFormRefusesAMissingLocationOrJobType() {
        registerLogInAndSync("jdoe", "secret1");
        MainActivity main = openJobsList();
        click(main, R.id.actionbar_fab);
        Activity form = startActivity(Shadows.shadowOf(main).peekNextStartedActivityForResult().intent);
        type(form, R.id.editTextDescription, "No place given");
        toolbarAction(form, R.id.action_actionSave);
        assertFalse(form.isFinishing());
        assertEquals(form.getString(R.string.missing_location_validation_message),
                ((TextInputLayout) form.findViewById(R.id.input_layout_location)).getError().toString());
        assertEquals(form.getString(R.string.missing_request_validation_message),
                ((TextInputLayout) form.findViewById(R.id.input_layout_request)).getError().toString());
        pick(form, R.id.editTextLocation, "103");
        toolbarAction(form, R.id.action_actionSave);
        assertFalse(form.isFinishing());
        assertNull(((TextInputLayout) form.findViewById(R.id.input_layout_location)).getError());
        assertTrue(new JobDataReader(context()).getJobsWithOfflineChanges(null).getCount() == 0);
    }
}
