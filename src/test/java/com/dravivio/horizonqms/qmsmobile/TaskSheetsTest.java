/*
 * UI tests for the task-sheet screens, driven through Robolectric from the navigation drawer after
 * a housekeeping user (ann) or the admin has registered, logged in and synced. They cover the
 * sheet spinner and room cards with their filters, each task card's buttons and overflow menu, the
 * start, finish, cancel, activate and move dialogs, the room header's bottom-sheet actions, and
 * fetching sheets from the PMS. Edits are made on screen, pushed by running the stage-5 sync the
 * dialogs request (pushTaskSheets), and compared with the row read locally through the provider
 * and remotely through the app's sync client. Screens load asynchronously, so the helpers poll
 * with waitUntil before reading or tapping.
 */
package com.dravivio.horizonqms.qmsmobile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.activities.FragmentLoaderActivity;
import com.dravivio.horizonqms.qmsmobile.data.providers.TaskSheetProviderContract;
import com.dravivio.horizonqms.qmsmobile.fragments.ChangeRoomStatusDialogFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.FetchTaskSheetsFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.JobAddEditDialogFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.PostMinibarItemsDialogFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.TaskSheetActivateDialogFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.TaskSheetCancelDialogFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.TaskSheetFinishDialogFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.TaskSheetLocationsTasksFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.TaskSheetMoveDialogFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.TaskSheetStartDialogFragment;
import com.dravivio.horizonqms.qmsmobile.models.TaskSheetTask;
import com.dravivio.horizonqms.qmsmobile.network.AuthenticationWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.network.SyncWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.sync.SyncManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Task sheets: locations, a location's tasks and their actions, header actions, fetching from the PMS. */
@Config(qualifiers = "h1200dp")
public class TaskSheetsTest extends AppTestBase {

    @Test
    public void taskSheetScreenShowsTheSheetsAndRoomCardsWithTaskCountsAndFiltersByAgent() {
        Activity main = openTaskSheets();
        // ann sees two sheets plus the All entry; room 101 shows one started task, and room 103 is
        // vacant.
        assertEquals(Arrays.asList("All sheets", "Sheet [PMS-49]", "Sheet [PMS-50]"), spinnerItems(main));
        assertTrue(visibleTexts(main).containsAll(Arrays.asList("101, Smith, John", "Started (1)",
                "102, Rossi, Maria", "103 (Vacant)")));
        // Three room cards across both sheets.
        assertEquals(3, cardCount(main));

        Dialog filter = openFilter(main);
        selectItem(filter.findViewById(R.id.agents_spinner), "Ann Lee");
        filter.findViewById(R.id.applyBtn).performClick();
        // The looper is idled after Apply, but the cards reload later, so the card count is polled
        // instead of read once.
        idle();
        assertEquals(Arrays.asList("Sheet [PMS-50]"), spinnerItems(main));
        // Ann's sheet 50 keeps 2 of the 3 rooms. Vacant 103, which the date test shows is on sheet
        // 49, drops out.
        waitUntil("Ann's rooms only", () -> cardCount(main) == 2);
        assertFalse(visibleTexts(main).contains("103 (Vacant)"));
    }

    @Test
    public void agentFilterKeepsThatAgentsSheetWhenThePmsIdsSortTheSheetsOtherwise() {
        // Dan's sheet 49 now sorts after Ann's sheet 50 by its PMS ID.
        server.edit("tasksheet", "TaskSheetID", "49", "PMSTaskSheetID", "PMS-51");
        Activity main = openTaskSheets();
        Dialog filter = openFilter(main);
        selectItem(filter.findViewById(R.id.agents_spinner), "Ann Lee");
        filter.findViewById(R.id.applyBtn).performClick();
        idle();
        assertEquals(Arrays.asList("Sheet [PMS-50]"), spinnerItems(main));
    }

    @Test
    public void taskSheetFilterByDateKeepsThatDaysSheetsOnly() {
        Activity main = openTaskSheets();
        Dialog filter = openFilter(main);
        // Tapping the date field opens a DatePickerDialog, taken as the latest dialog Robolectric
        // recorded.
        filter.findViewById(R.id.editTextDate).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Yesterday is computed on a UTC calendar, so near midnight the chosen day follows UTC
        // rather than the device's zone.
        Calendar yesterday = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Calendar.MONTH is zero-based, as updateDate expects, so it is passed through as is.
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        filter.findViewById(R.id.applyBtn).performClick();
        idle();
        // Only sheet 49 is from yesterday, and it holds just the vacant room 103.
        assertEquals(Arrays.asList("Sheet [PMS-49]"), spinnerItems(main));
        waitUntil("yesterday's rooms only", () -> cardCount(main) == 1);
        assertTrue(visibleTexts(main).contains("103 (Vacant)"));
    }

    @Test
    public void propertyWithoutSheetsLeavesTheScreenWithoutSheetsOrRooms() {
        // Only the admin can switch property here. Beach Annex has no sheets, so the cards empty,
        // the sheet spinner is hidden and the title falls back to the plain task-sheets text.
        Activity main = openTaskSheets("admin", "admin123");
        Dialog filter = openFilter(main);
        selectItem(filter.findViewById(R.id.property_spinner), "Beach Annex");
        filter.findViewById(R.id.applyBtn).performClick();
        waitUntil("no rooms", () -> cardCount(main) == 0);
        assertEquals(View.GONE, main.findViewById(R.id.spinner).getVisibility());
        assertEquals(main.getString(R.string.task_sheets), main.getTitle().toString());
    }

    @Test
    public void startingATaskFromItsCardChangesItLocallyAndOnTheServer() {
        Activity tasks = openRoom(openTaskSheets(), "102, Rossi, Maria");
        // The returned card is not used; the call only waits until the room's tasks have loaded
        // before their texts are read.
        card(tasks, "Departure clean");
        assertTrue(visibleTexts(tasks).containsAll(Arrays.asList("Departure clean", "Sheet#PMS-50", "Check minibar")));

        // Start opens its dialog as a separate activity, which is started by hand from
        // Robolectric's queue of started intents.
        Activity dialog = clickAndStart(action(tasks, "Departure clean", "Start"));
        assertTrue(visibleTexts(dialog).contains("102, Rossi, Maria"));
        save(dialog);
        assertEquals(tasks.getString(R.string.start_task_successfully), lastToast());
        TaskSheetTask local = localTask(7000);
        assertEquals("S", local.getTaskStatus());
        // The local row changes at once but stays unsynced until the stage-5 sync runs.
        assertFalse(local.isSynced());

        pushTaskSheets();
        assertTrue(localTask(7000).isSynced());
        // Read through the app's client from the server, not from the local table.
        assertEquals("S", serverTask(7000).getTaskStatus());
    }

    @Test
    public void finishCancelActivateAndMoveGoThroughTheirDialogsToTheServer() {
        Activity main = openTaskSheets();
        Activity room101 = openRoom(main, "101, Smith, John");
        // Finish on room 101's stay-over task (7001) and Cancel on room 102's departure task
        // (7000); each save must close its dialog and show its success toast.
        save(clickAndStart(action(room101, "Stay-over clean", "Finish")));
        assertEquals(main.getString(R.string.finish_task_successfully), lastToast());
        Activity room102 = openRoom(main, "102, Rossi, Maria");
        save(clickAndStart(action(room102, "Departure clean", "Cancel")));
        assertEquals(main.getString(R.string.cancel_task_successfully), lastToast());

        Activity room103 = openRoom(main, "103 (Vacant)");
        // Move is not a card button. It is the first item of the card's overflow popup, reached
        // through Robolectric's latest popup window.
        card(room103, "Vacant check").findViewById(R.id.vertical_menu).performClick();
        idle();
        ListView menu = listIn(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        Shadows.shadowOf(menu).performItemClick(0);
        idle();
        Activity move = startNextActivity();
        // The move screen lists target sheets in a dialog; picking Sheet PMS-50 and saving moves
        // task 6990 there.
        move.findViewById(R.id.task_sheet_list_layout).performClick();
        idle();
        Dialog sheets = ShadowDialog.getLatestDialog();
        withText(sheets.getWindow().getDecorView(), "Sheet PMS-50").performClick();
        idle();
        save(move);
        assertEquals(main.getString(R.string.move_task_successfully), lastToast());

        // One push carries all three changes; task 6990 must show sheet 50 both on the server and
        // locally.
        pushTaskSheets();
        assertEquals("F", serverTask(7001).getTaskStatus());
        assertEquals("X", serverTask(7000).getTaskStatus());
        assertEquals(50L, serverTask(6990).getTaskSheetID());
        assertEquals(50L, localTask(6990).getTaskSheetID());

        // Activate is tapped only after the push, because a finished task's Activate button stays
        // disabled until its change is synced.
        save(clickAndStart(action(room101, "Stay-over clean", "Activate")));
        assertEquals(main.getString(R.string.activate_task_successfully), lastToast());
        pushTaskSheets();
        assertEquals("S", serverTask(7001).getTaskStatus());
    }

    @Test
    public void taskDialogsOpenForATaskWhoseRoomIsMissing() {
        registerLogInAndSync("ann", "secret2");
        // LocationID 999 matches none of the synced locations, so each dialog opens for a task
        // whose room lookup finds nothing.
        ContentValues noRoom = new ContentValues();
        noRoom.put("LocationID", 999);
        context().getContentResolver().update(TaskSheetProviderContract.TaskSheetTasks.CONTENT_URI, noRoom,
                "TaskID = ?", new String[] {"7000"});
        // No screen opens these dialogs; each fragment is wrapped straight into
        // FragmentLoaderActivity. The move dialog also gets target sheet 50.
        Fragment[] dialogs = {TaskSheetStartDialogFragment.newInstance(7000), TaskSheetFinishDialogFragment.newInstance(7000),
                TaskSheetCancelDialogFragment.newInstance(7000), TaskSheetMoveDialogFragment.newInstance(7000, 50),
                TaskSheetActivateDialogFragment.newInstance(7000)};
        // Titles match the dialogs array by index.
        int[] titles = {R.string.start_task, R.string.finish_task, R.string.cancel_task, R.string.move_task, R.string.activate_task};
        for (int i = 0; i < dialogs.length; i++) {
            Activity dialog = startActivity(FragmentLoaderActivity.getIntent(context(), FragmentLoaderActivity.class, dialogs[i]));
            // Each dialog must still show its title and the task with its sheet, even without a
            // room.
            assertTrue(visibleTexts(dialog).containsAll(Arrays.asList(dialog.getString(titles[i]), "Departure clean, Sheet#PMS-50")));
        }
    }

    @Test
    public void taskCardOffersTheActionsItsStateAllows() {
        Activity main = openTaskSheets();
        Activity room102 = openRoom(main, "102, Rossi, Maria");
        // A new task offers Start, Finish and Cancel, and its overflow menu is visible; started
        // task 7001 in room 101 offers only Finish and Cancel.
        expectActions(room102, "Departure clean", "Start", "Finish", "Cancel");
        assertEquals(View.VISIBLE, card(room102, "Departure clean").findViewById(R.id.vertical_menu).getVisibility());
        Activity room101 = openRoom(main, "101, Smith, John");
        expectActions(room101, "Stay-over clean", "Finish", "Cancel");

        // A finished task may only be activated, and not before its change is synced.
        save(clickAndStart(action(room101, "Stay-over clean", "Finish")));
        expectActions(room101, "Stay-over clean", "Activate");
        View finished = card(room101, "Stay-over clean");
        // Button 1 holds Activate but is disabled until the finish is synced. action waits for an
        // enabled button, so calling it after the push proves the button became enabled.
        assertFalse(finished.findViewById(R.id.card_actionbar_button1).isEnabled());
        assertEquals(View.INVISIBLE, finished.findViewById(R.id.vertical_menu).getVisibility());
        pushTaskSheets();
        action(room101, "Stay-over clean", "Activate");

        // So may a canceled one.
        save(clickAndStart(action(room102, "Departure clean", "Cancel")));
        pushTaskSheets();
        expectActions(room102, "Departure clean", "Activate");
        action(room102, "Departure clean", "Activate");
    }

    @Test
    public void roomHeaderActionsLeadToRoomStatusMinibarAndNewJob() {
        Activity main = openTaskSheets();
        Activity room101 = openRoom(main, "101, Smith, John");
        // The room's local id, read from its fragment's _ID argument, must reach the new-job
        // dialog as LocationID.
        long room101Id = getLocationRowId(room101);
        assertEquals(ChangeRoomStatusDialogFragment.class, headerAction(room101, R.string.task_Sheet_change_room_status).getClass());
        assertEquals(PostMinibarItemsDialogFragment.class, headerAction(room101, R.string.task_Sheet_post_minibar_items).getClass());
        Object job = headerAction(room101, R.string.task_Sheet_post_new_work_request);
        assertEquals(JobAddEditDialogFragment.class, job.getClass());
        assertEquals(room101Id, ((JobAddEditDialogFragment) job).getArguments().getLong("LocationID"));

        // No minibar for a vacant room.
        Activity room103 = openRoom(main, "103 (Vacant)");
        // A vacant room's bottom sheet still lists the minibar item, but disabled.
        room103.findViewById(R.id.actionbar_fab).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertFalse(bottomSheetItem(sheet, room103.getString(R.string.task_Sheet_post_minibar_items)).isEnabled());
    }

    @Test
    public void fetchingTaskSheetsAddsTheMissingRoomsWithTheNextSync() {
        Activity main = openTaskSheets();
        Activity fetch = openFetch(main);
        // The fetch screen preselects ann's property, Main Hotel.
        assertEquals("Main Hotel", ((Spinner) fetch.findViewById(R.id.property_spinner)).getSelectedItem().toString());
        fetch.findViewById(R.id.fetch_task_sheet_button).performClick();
        waitUntil("the fetch", () -> fetch.getString(R.string.task_sheets_fetched_successfully).equals(lastToast()));
        // The fetch requests a stage-5 sync, the same stage pushTaskSheets then expects.
        assertEquals(5, requestedSync(JOBS_AUTHORITY).getInt(SyncManager.SYNC_EXTRA_SYNC_STAGE));

        pushTaskSheets();
        // After that sync a fourth room appears, the vacant 104, with two new tasks.
        waitUntil("the fetched rooms", () -> cardCount(main) == 4);
        assertTrue(visibleTexts(main).containsAll(Arrays.asList("104 (Vacant)", "New (2)")));
    }

    @Test
    public void fetchingForAPropertyWithoutSheetsMakesOneForEachHousekeepingAgent() {
        // Another hotel's code for the housekeeping department (ann's, with Ann Lee and Dan Moss).
        for (String[] row : new String[][] {{"user", "LoginName", "ann"}, {"agent", "AgentID", "5"}, {"agent", "AgentID", "8"}})
            server.edit(row[0], row[1], row[2], "DepartmentCode", "HSK");
        Activity main = openTaskSheets("admin", "admin123");
        Activity fetch = openFetch(main);
        selectItem(fetch.findViewById(R.id.property_spinner), "Beach Annex");
        fetch.findViewById(R.id.fetch_task_sheet_button).performClick();
        waitUntil("the fetch", () -> fetch.getString(R.string.task_sheets_fetched_successfully).equals(lastToast()));

        pushTaskSheets();
        Dialog filter = openFilter(main);
        selectItem(filter.findViewById(R.id.property_spinner), "Beach Annex");
        filter.findViewById(R.id.applyBtn).performClick();
        waitUntil("room 201", () -> cardCount(main) == 1);
        assertEquals(3, spinnerItems(main).size());
    }

    @Test
    public void refusedFetchShowsTheMessageAndRequestsNoSync() throws Exception {
        Activity main = openTaskSheets();
        Activity fetch = openFetch(main);
        // The session ends on the server (e.g. logged out elsewhere) while the screen is open.
        new AuthenticationWebServiceClient(context()).logoutUserAccount(accountData("RegistrationID"), accountData("UserKey"));
        fetch.findViewById(R.id.fetch_task_sheet_button).performClick();
        waitUntil("the refusal", () -> fetch.getString(R.string.pms_task_sheet_error_msg).equals(lastToast()));
        Bundle last = requestedSync(JOBS_AUTHORITY);
        // Either no sync was requested at all, or the latest request carries no stage, so no
        // task-sheet push follows a refused fetch.
        assertTrue(last == null || !last.containsKey(SyncManager.SYNC_EXTRA_SYNC_STAGE));
    }

    // ---- helpers ----

    /** Logs ann (housekeeping) in, syncs, and opens the task sheets from the drawer. */
    private Activity openTaskSheets() {
        return openTaskSheets("ann", "secret2");
    }

    private Activity openTaskSheets(String user, String password) {
        // Waits for the RecyclerView to exist and hold at least one child, so it only returns for
        // a user whose first property shows rooms.
        registerLogInAndSync(user, password);
        Activity main = launchApp();
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.drawer_task_sheet, 0);
        waitUntil("the room cards", () -> main.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) main.findViewById(R.id.recyclerView)).getChildCount() > 0);
        return main;
    }

    private static List<String> spinnerItems(Activity main) {
        Spinner spinner = main.findViewById(R.id.spinner);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            items.add(spinner.getAdapter().getItem(i).toString());
        return items;
    }

    private static int cardCount(Activity main) {
        // Counts the adapter's items, not laid-out children, so cards scrolled off screen still
        // count.
        return ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    private static Dialog openFilter(Activity main) {
        // Robolectric clicks the options item; the filter is whichever dialog opened last.
        Shadows.shadowOf(main).clickMenuItem(R.id.action_filter);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Selects the spinner's item with this text. */
    private static void selectItem(Spinner spinner, String text) {
        // Matches on each item's toString; the first match wins, and no match fails the test
        // rather than leaving the selection as it was.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (spinner.getAdapter().getItem(i).toString().equals(text)) {
                spinner.setSelection(i);
                return;
            }
        throw new AssertionError("no " + text);
    }

    /** Taps a location card the way a finger does and returns the room's tasks screen. */
    private static Activity openRoom(Activity main, String roomText) {
        // The next started intent is peeked, not taken, so its fragment can be checked before
        // startNextActivity starts it.
        tap(main, withText(main.findViewById(R.id.recyclerView), roomText));
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertTrue(next != null && fragmentIn(next) instanceof TaskSheetLocationsTasksFragment);
        return startNextActivity();
    }

    private static View withText(View view, String text) {
        // Depth-first: returns the first visible TextView whose whole text equals the string, or
        // null. Visibility is checked only on the TextView itself, so children of a hidden group
        // are still searched.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The task card holding the text, once the screen has loaded it. */
    private static View card(Activity tasks, String text) {
        View cards = tasks.findViewById(R.id.task_card_items_container_layout);
        // Waits for the text to appear, then climbs parents from the text up to the enclosing
        // CardView.
        waitUntil("a card with " + text, () -> withText(cards, text) != null);
        View view = withText(cards, text);
        while (!(view instanceof android.support.v7.widget.CardView))
            view = (View) view.getParent();
        return view;
    }

    /** Waits until the card offers exactly these actions (the screen reloads after each change). */
    private static void expectActions(Activity tasks, String cardText, String... labels) {
        // Compares the visible labels in button order, so the list must match exactly, for example
        // Start, Finish, Cancel.
        waitUntil(cardText + " offering " + Arrays.asList(labels), () -> actions(card(tasks, cardText)).equals(Arrays.asList(labels)));
    }

    private static ListView listIn(View view) {
        // Same depth-first walk as withText, used to find the ListView inside the popup menu.
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The labels of a card's visible action buttons. */
    private static List<String> actions(View card) {
        List<String> out = new ArrayList<>();
        for (int id : new int[] {R.id.card_actionbar_button1, R.id.card_actionbar_button2, R.id.card_actionbar_button3}) {
            View button = card.findViewById(id);
            // Only visibility is checked, so a visible but disabled button is still listed; this
            // is how Activate shows up before its finish is synced.
            if (button.getVisibility() == View.VISIBLE)
                out.add(((TextView) button.findViewById(R.id.text)).getText().toString());
        }
        return out;
    }

    /** The card's action button with this label, once the screen offers it enabled. */
    private static View action(Activity tasks, String cardText, String label) {
        // A one-element array lets the lambda hand back the button; it is set when a visible,
        // enabled button with the label is found on a poll.
        View[] found = new View[1];
        waitUntil(cardText + " offering " + label, () -> {
            View card = card(tasks, cardText);
            for (int id : new int[] {R.id.card_actionbar_button1, R.id.card_actionbar_button2, R.id.card_actionbar_button3}) {
                View button = card.findViewById(id);
                if (button.getVisibility() == View.VISIBLE && button.isEnabled()
                        && label.equals(((TextView) button.findViewById(R.id.text)).getText().toString()))
                    found[0] = button;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static Activity clickAndStart(View view) {
        // Clicks, lets the main looper run, then starts whatever activity the click asked for.
        view.performClick();
        idle();
        return startNextActivity();
    }

    /** Taps the dialog screen's save item. */
    private static void save(Activity dialog) {
        Toolbar toolbar = dialog.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_actionSave, 0);
        idle();
        // Saving must finish the dialog activity; if the save did not close it, the test fails
        // here.
        assertTrue(dialog.isFinishing());
    }

    /** Runs the sync the dialogs asked for (stage 5). */
    private void pushTaskSheets() {
        // Uses the extras the app itself last requested, checks they ask for stage 5, runs them,
        // then idles so screens reload.
        Bundle extras = requestedSync(JOBS_AUTHORITY);
        assertEquals(5, extras.getInt(SyncManager.SYNC_EXTRA_SYNC_STAGE));
        runSync(JOBS_AUTHORITY, extras);
        idle();
    }

    private TaskSheetTask localTask(long taskId) {
        try (Cursor c = context().getContentResolver().query(TaskSheetProviderContract.TaskSheetTasks.CONTENT_URI,
                null, "TaskID = ?", new String[] {String.valueOf(taskId)}, null)) {
            // TaskSheetTask.read builds the task from the query's cursor, which try-with-resources
            // closes afterwards.
            return TaskSheetTask.read(c);
        }
    }

    /** The task as the server holds it, read through the app's own sync client. */
    private TaskSheetTask serverTask(long taskId) {
        try {
            // Uses the device's keys and its stored lastSyncDateUTC, unlike backOfficeClient,
            // which passes no date. Any exception becomes an AssertionError, so callers need no
            // throws clause.
            SyncWebServiceClient client = new SyncWebServiceClient(context(), accountData("RegistrationID"),
                    accountData("UserKey"), accountData("lastSyncDateUTC"));
            for (TaskSheetTask task : client.getMasterTaskSheetTasks())
                if (task.getTaskID() == taskId)
                    return task;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("the server did not report task " + taskId);
    }

    private static long getLocationRowId(Activity tasks) {
        // The room's tasks screen holds the fragment first in its list; its _ID argument is the
        // location's local row id.
        return ((TaskSheetLocationsTasksFragment) ((android.support.v4.app.FragmentActivity) tasks)
                .getSupportFragmentManager().getFragments().get(0)).getArguments().getLong("_ID");
    }

    private static View bottomSheetItem(Dialog sheet, String text) {
        View view = withText(sheet.getWindow().getDecorView(), text);
        // Climbs from the label to the enclosing bottom_sheet_item, so isEnabled and performClick
        // act on the row and not on the text.
        while (view.getId() != R.id.bottom_sheet_item)
            view = (View) view.getParent();
        return view;
    }

    /** Opens the header's bottom sheet, taps the action, and returns the screen it asks for. */
    private static Object headerAction(Activity tasks, int textId) {
        tasks.findViewById(R.id.actionbar_fab).performClick();
        idle();
        bottomSheetItem(ShadowDialog.getLatestDialog(), tasks.getString(textId)).performClick();
        idle();
        // getNextStartedActivity takes the started intent off the queue, and fragmentIn returns
        // the fragment that intent carries.
        return fragmentIn(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static Activity openFetch(Activity main) {
        main.findViewById(R.id.actionbar_fab).performClick();
        idle();
        bottomSheetItem(ShadowDialog.getLatestDialog(), main.getString(R.string.fetch_task_Sheets)).performClick();
        idle();
        // Peeked first, so the fragment type is checked before the activity is started.
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertTrue(fragmentIn(next) instanceof FetchTaskSheetsFragment);
        return startNextActivity();
    }
}
