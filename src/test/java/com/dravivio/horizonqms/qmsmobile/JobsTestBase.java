package com.dravivio.horizonqms.qmsmobile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.dravivio.horizonqms.qmsmobile.activities.MainActivity;
import com.dravivio.horizonqms.qmsmobile.components.AutoCompleteText.AutoCompleteText;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataReader;
import com.dravivio.horizonqms.qmsmobile.layoutAdapters.ListAdapterBase;
import com.dravivio.horizonqms.qmsmobile.models.Job;

import com.dravivio.horizonqms.qmsmobile.network.SyncWebServiceClient;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Helpers for the job screens' tests: taps and swipes, list rows, form fields, results, server rows. */
public abstract class JobsTestBase extends AppTestBase {

    /** The server's copy of the job, read with the app's own sync client on this device's session. */
    protected Job serverJob(long jobID) throws Exception {
        SyncWebServiceClient client = new SyncWebServiceClient(context(), accountData("RegistrationID"), accountData("UserKey"), null);
        client.resetDeviceAccountSyncs();
        for (Job job : client.getMasterJobs()) {
            if (job.getJobID() == jobID)
                return job;
        }
        return null;
    }

    /** Opens the requests tab of the main screen and waits for its list. */
    static MainActivity openJobsList() {
        MainActivity main = (MainActivity) launchApp();
        click(main, R.id.tab_requests);
        waitUntil("the jobs list", () -> jobsList(main).getAdapter().getItemCount() > 0);
        return main;
    }

    static RecyclerView jobsList(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    /** The list row that shows the job with the server number, scrolled into view. */
    static View rowOf(Activity activity, long jobID) {
        RecyclerView list = jobsList(activity);
        ListAdapterBase adapter = (ListAdapterBase) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (((Job) adapter.getItem(i)).getJobID() == jobID) {
                list.scrollToPosition(i);
                idle();
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("job " + jobID + " not in the list");
    }

    static Job localJob(long jobID) {
        return new JobDataReader(org.robolectric.RuntimeEnvironment.getApplication()).getJobByJobID(jobID);
    }

    /** Picks the entry with the text from the field's drop-down list, as a tap on it does. */
    static void pick(Activity activity, int id, String text) {
        AutoCompleteText field = (AutoCompleteText) activity.findViewById(id);
        field.setText(text);
        settle();
        ListView dropDown = new ListView(activity);
        dropDown.setAdapter(field.getAdapter());
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (field.getAdapter().getItem(i).toString().equals(text)) {
                field.getOnItemClickListener().onItemClick(dropDown, null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    /** Taps the toolbar's menu item of a dialog screen (save or cancel). */
    static void toolbarAction(Activity activity, int itemId) {
        settle();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The dialogs' toolbar listener answers false whether or not it acted.
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Sets the due date and time through the app's pickers, as a user does. */
    static void pickDueOn(Activity activity, int year, int month, int day, int hour, int minute) {
        if (!((android.widget.CheckBox) activity.findViewById(R.id.DueOncheckBox)).isChecked())
            click(activity, R.id.DueOncheckBox);
        click(activity, R.id.editTextDate);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(activity, R.id.editTextTime);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Hands the result of the screen started for a result back to the one that started it. */
    static void returnResult(Activity caller, Activity started) {
        ShadowActivity.IntentForResult request = Shadows.shadowOf(caller).getNextStartedActivityForResult();
        ShadowActivity shadow = Shadows.shadowOf(started);
        assertTrue(started.isFinishing());
        Shadows.shadowOf(caller).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }


    /** The first shown view under root whose text is the given text. */
    static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE)
            return null;
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString()))
            return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Clicks what shows the text (the view itself or the clickable layout around it). */
    static void clickText(View root, String text) {
        View view = withText(root, text);
        if (view == null)
            throw new AssertionError("nothing shows " + text);
        while (!view.isClickable())
            view = (View) view.getParent();
        assertTrue(text + " is disabled", view.isEnabled());
        view.performClick();
        settle();
    }

    /** Opens the row's swipe options (a swipe to the left) and returns the row. */
    static View swipeOpen(Activity activity, long jobID) {
        View row = rowOf(activity, jobID);
        swipe(activity, row, -row.getWidth() * 0.6f);
        return row;
    }

    /** Runs the sync the app asked for last, as Android's sync manager would. */
    protected void runRequestedSync() {
        Bundle extras = requestedSync(JOBS_AUTHORITY);
        assertTrue(extras != null);
        runSync(JOBS_AUTHORITY, extras);
    }

    /** The screen the app started last; for the dialogs a user fills in. */
    static Activity nextScreen() {
        return startNextActivity();
    }
}
