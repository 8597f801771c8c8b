/*
 * Checks the room list reached from the drawer and the room screen behind each row, for users with
 * and without the housekeeping right. A test logs in and syncs, opens the list in the main
 * activity, then taps a room row, which starts the room screen as a new activity. Status pickers,
 * filters and action sheets are dialogs read through ShadowDialog.getLatestDialog, so each helper
 * acts on whichever dialog opened last. Results are checked through screen texts and toasts,
 * through the local task rows a later runSync brings, and through the server's job.
 */
package com.dravivio.horizonqms.qmsmobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataReader;
import com.dravivio.horizonqms.qmsmobile.data.providers.ConfigProviderContract;
import com.dravivio.horizonqms.qmsmobile.data.providers.TaskSheetProviderContract;
import com.dravivio.horizonqms.qmsmobile.models.Job;
import com.dravivio.horizonqms.qmsmobile.sync.SyncManager;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.dravivio.horizonqms.qmsmobile.GuestsTest.tapRow;
import static com.dravivio.horizonqms.qmsmobile.GuestsTest.visibleList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rooms from the drawer: filter, room status changes, minibar postings, a job for the room. */
@Config(qualifiers = "w400dp-h1400dp")
public class RoomsTest extends JobsTestBase {

    private Activity openRooms(String user, String password) {
        // Each call logs in and syncs again before launching, so the account and seed match the
        // user passed.
        registerLogInAndSync(user, password);
        return showRooms(launchApp());
    }

    private static Activity showRooms(Activity main) {
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        // The room list opens inside the main activity, so the same activity is returned rather
        // than a new one.
        drawer.getMenu().performIdentifierAction(R.id.drawer_room_list, 0);
        idle();
        return main;
    }

    private Activity openRoom(Activity main, String room) {
        // The list loads after the drawer tap, so the room's number must be on screen before its
        // row can be tapped.
        waitUntil("the rooms list", () -> visibleTexts(main).contains(room));
        tapRow(main, visibleList(main.getWindow().getDecorView()), room);
        Activity screen = startNextActivity();
        // The change-status label shows once the room screen has loaded its data.
        waitUntil("the room", () -> visibleTexts(screen).contains(screen.getString(R.string.change_hsk_status)));
        return screen;
    }

    @Test
    public void drawerListsRoomsWithGuestsAndTheFilterNarrowsThem() {
        Activity main = openRooms("ann", "secret2");
        waitUntil("the rooms list", () -> visibleTexts(main).contains("101"));
        // rooms() flattens each row into its number followed by its guest or the vacant marker, so
        // ten entries are five rooms.
        assertEquals(List.of("201", "Tanaka, Ken", "104", vacant(), "103", vacant(), "102", "Rossi, Maria", "101", "Smith, John"),
                rooms(main));

        Dialog filter = openFilter(main);
        ((CheckBox) filter.findViewById(R.id.checkbox_vacant)).setChecked(false);
        ((CheckBox) filter.findViewById(R.id.checkbox_none)).setChecked(false);
        filter.findViewById(R.id.applyBtn).performClick();
        waitUntil("the filtered list", () -> !visibleTexts(main).contains("103"));
        // With the vacant and "none" boxes cleared, only room 102 of the seeded rooms is still
        // listed.
        assertEquals(List.of("102", "Rossi, Maria"), rooms(main));
    }

    @Test
    public void housekeepingStatusChangeReachesTheServerAndTheList() {
        Activity main = openRooms("ann", "secret2");
        Activity room = openRoom(main, "103");
        click(room, R.id.HSK_status_layout);
        assertEquals(List.of(str(R.string.dirty_room_status), str(R.string.clean_room_status),
                str(R.string.inspected_room_status), str(R.string.pickup_room_status)), pickAndSave(str(R.string.dirty_room_status)));
        waitUntil("the update", () -> str(R.string.update_hsk_status_successfully).equals(lastToast()));
        assertEquals(str(R.string.dirty_room_status), ((TextView) room.findViewById(R.id.HSK_text)).getText().toString());

        Dialog filter = openFilter(main);
        for (int box : new int[] {R.id.checkbox_clean, R.id.checkbox_inspected, R.id.checkbox_pickup})
            ((CheckBox) filter.findViewById(box)).setChecked(false);
        filter.findViewById(R.id.applyBtn).performClick();
        // With clean, inspected and pickup cleared only dirty rooms stay: 103, just changed, and
        // 101.
        waitUntil("the dirty rooms", () -> List.of("103", vacant(), "101", "Smith, John").equals(rooms(main)));

        // The server changed the room: the next sync brings its task for room 103 with the new status.
        runSync(JOBS_AUTHORITY, new android.os.Bundle());
        // The task row holds the server's status value "Dirty", not the string shown on screen.
        assertEquals("Dirty", taskColumn(103, "HousekeepingStatus"));
    }

    @Test
    public void guestServiceStatusOfAnOccupiedRoomReachesTheServer() {
        Activity room = openRoom(openRooms("ann", "secret2"), "101");
        click(room, R.id.guest_service_status_layout);
        pickAndSave(str(R.string.dnd_room_status));
        waitUntil("the update", () -> str(R.string.update_guest_service_status_successfully).equals(lastToast()));
        assertEquals(str(R.string.dnd_room_status), ((TextView) room.findViewById(R.id.guest_service_text)).getText().toString());

        runSync(JOBS_AUTHORITY, new android.os.Bundle());
        // Do-not-disturb is stored in the task row as "DoNotDisturb".
        assertEquals("DoNotDisturb", taskColumn(101, "GuestServiceStatus"));
    }

    @Test
    public void minibarItemsArePickedEditedRemovedAndPostedEachWithItsOutcome() {
        Activity main = openRooms("ann", "secret2");
        // An item this phone knows and the server does not: its posting is refused.
        ContentValues gin = new ContentValues();
        gin.put("ItemID", 99);
        gin.put("ItemName", "Gin");
        gin.put("ItemQuantity", 1);
        // The item is written straight into the local minibar provider, so the add dialog lists it
        // beside the synced items.
        context().getContentResolver().insert(ConfigProviderContract.MinibarItems.CONTENT_URI, gin);

        Activity room = openRoom(main, "101");
        click(room, R.id.actionbar_fab);
        clickText(ShadowDialog.getLatestDialog(), str(R.string.task_Sheet_post_minibar_items));
        Activity minibar = startNextActivity();

        Dialog add = ShadowDialog.getLatestDialog();
        // Save stays disabled until at least one item is checked.
        assertFalse("nothing picked yet", add.findViewById(R.id.save_dialog).isEnabled());
        for (String item : new String[] {"Water 0.5l", "Cola", "Gin"})
            checkBox(add, item).performClick();
        assertTrue(add.findViewById(R.id.save_dialog).isEnabled());
        add.findViewById(R.id.save_dialog).performClick();
        idle();

        row(minibar, "Water 0.5l").findViewById(R.id.remove_item_layout).performClick();
        row(minibar, "Cola").performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((Spinner) edit.findViewById(R.id.quantity_spinner)).setSelection(2);
        edit.findViewById(R.id.update_dialog).performClick();
        assertEquals("3", ((TextView) row(minibar, "Cola").findViewById(R.id.quantity_text)).getText().toString());

        click(minibar, R.id.post_minibar_items_button);
        // The toast reports one item refused, which is Gin.
        String expected = str(R.string.posting_finished) + " 1 " + str(R.string.items_cant_be_posted);
        waitUntil("the postings", () -> expected.equals(lastToast()));
        assertFalse("posted", row(minibar, "Cola").isEnabled());
        assertTrue("refused, may be posted again", row(minibar, "Gin").isEnabled());
        assertFalse(visibleTexts(minibar).contains("Water 0.5l"));
        // The post button stays because Gin is still unposted.
        assertEquals(View.VISIBLE, minibar.findViewById(R.id.post_minibar_items_layout).getVisibility());
    }

    @Test
    public void addingMinibarItemsIsOfferedAgainOnceEveryItemIsPosted() {
        Activity room = openRoom(openRooms("ann", "secret2"), "101");
        click(room, R.id.actionbar_fab);
        clickText(ShadowDialog.getLatestDialog(), str(R.string.task_Sheet_post_minibar_items));
        Activity minibar = startNextActivity();
        Dialog add = ShadowDialog.getLatestDialog();
        for (String item : new String[] {"Water 0.5l", "Cola", "Peanuts"})
            checkBox(add, item).performClick();
        add.findViewById(R.id.save_dialog).performClick();
        // All three seeded items are listed, so there is nothing left to add and the add button is
        // disabled.
        assertFalse("every item is listed", minibar.findViewById(R.id.add_item_image).isEnabled());

        click(minibar, R.id.post_minibar_items_button);
        waitUntil("the postings", () -> str(R.string.minibar_items_posted).equals(lastToast()));
        // Once every item is posted, adding is enabled again.
        assertTrue("posted items may be added again", minibar.findViewById(R.id.add_item_image).isEnabled());
    }

    @Test
    public void savingTheStatusPickerWithoutAPickKeepsAStatusItDoesNotOffer() {
        // Pickup is not offered for an occupied room.
        server.edit("location", "LocationID", "102", "HSKStatus", "Pickup");
        Activity room = openRoom(openRooms("ann", "secret2"), "102");
        click(room, R.id.HSK_status_layout);
        // No radio button is picked before saving; the room keeps Pickup although its picker does
        // not offer it.
        ShadowDialog.getLatestDialog().findViewById(R.id.save_dialog).performClick();
        idle();
        assertEquals(str(R.string.pickup_room_status), ((TextView) room.findViewById(R.id.HSK_text)).getText().toString());
    }

    @Test
    public void savedPropertyFilterKeepsItsPropertyAfterThePropertiesAreRenamed() {
        Activity main = openRooms("admin", "admin123");
        waitUntil("the rooms list", () -> visibleTexts(main).contains("201"));
        Dialog filter = openFilter(main);
        // All, Beach Annex, Main Hotel
        ((Spinner) filter.findViewById(R.id.property_spinner)).setSelection(2);
        filter.findViewById(R.id.applyBtn).performClick();
        waitUntil("the Main Hotel rooms", () -> !visibleTexts(main).contains("201"));

        // Now Main Hotel comes first.
        server.edit("property", "ID", "2", "PropertyName", "Zen Annex");
        runSync(JOBS_AUTHORITY, new android.os.Bundle());
        Activity again = showRooms(launchApp());
        waitUntil("the rooms list", () -> !rooms(again).isEmpty());
        // The saved filter still shows the Main Hotel rooms and not 201, so it kept the property
        // rather than its spinner position.
        assertEquals(List.of("104", vacant(), "103", vacant(), "102", "Rossi, Maria", "101", "Smith, John"), rooms(again));
    }

    @Test
    public void newJobForTheRoomHasTheRoomFixed() throws Exception {
        Activity room = openRoom(openRooms("ann", "secret2"), "101");
        click(room, R.id.actionbar_fab);
        clickText(ShadowDialog.getLatestDialog(), str(R.string.task_Sheet_post_new_work_request));
        Activity job = startNextActivity();
        TextView location = job.findViewById(R.id.editTextLocation);
        // The room screen fills in the location and disables it, so the job's room cannot be
        // changed.
        assertTrue(location.getText().toString(), location.getText().toString().contains("101"));
        assertFalse(location.isEnabled());

        pick(job, R.id.editTextJobType, "Extra towels, HK");
        type(job, R.id.editTextDescription, "Two more pillows");
        toolbarAction(job, R.id.action_actionSave);
        // Before any sync the new job exists only as a local row with offline changes; its
        // location must already be room 101.
        Job saved = Job.read(new JobDataReader(context()).getJobsWithOfflineChanges(null));
        assertEquals(101L, saved.getLocationID());
        // Saving asks for a jobs-stage sync, which runRequestedSync then carries out.
        assertEquals(SyncManager.SYNC_STAGE_JOBS, requestedSync(JOBS_AUTHORITY).getInt(SyncManager.SYNC_EXTRA_SYNC_STAGE));
        runRequestedSync();
        // After the sync the job is held locally and on the server as job 1008.
        assertEquals("Two more pillows", localJob(1008L).getJobDescription());
        assertEquals(101L, serverJob(1008L).getLocationID());
    }

    @Test
    public void roomOffersStatusesAndActionsByOccupancyAndRights() {
        Activity main = openRooms("ann", "secret2");
        Activity occupied = openRoom(main, "101");
        click(occupied, R.id.HSK_status_layout);
        // An occupied room offers only Dirty and Clean.
        assertEquals(List.of(str(R.string.dirty_room_status), str(R.string.clean_room_status)), options());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_dialog).performClick();

        Activity vacantRoom = openRoom(main, "103");
        click(vacantRoom, R.id.guest_service_status_layout);
        assertEquals(str(R.string.cannot_change_guest_service_status), lastToast());
        click(vacantRoom, R.id.actionbar_fab);
        // A vacant room cannot take minibar postings, but a work request can still be raised for
        // it.
        assertFalse(itemOf(ShadowDialog.getLatestDialog(), str(R.string.task_Sheet_post_minibar_items)).isEnabled());
        assertTrue(itemOf(ShadowDialog.getLatestDialog(), str(R.string.task_Sheet_post_new_work_request)).isEnabled());
    }

    @Test
    public void roomsNeedTheHousekeepingRight() {
        Activity main = openRooms("jdoe", "secret1");
        assertEquals(str(R.string.access_hsk_permession), lastToast());
        // Without the right the toast shows and the rooms screen title never appears.
        assertFalse(visibleTexts(main).contains(str(R.string.rooms)));
    }

    // ---- helpers ----

    private String str(int id) {
        return context().getString(id);
    }

    private String vacant() {
        // The list marks a vacant room by wrapping the vacant string in parentheses.
        return "(" + str(R.string.vacant_room) + ")";
    }

    private static List<String> rooms(Activity main) {
        return GuestsTest.visibleTexts(visibleList(main.getWindow().getDecorView()));
    }

    private static Dialog openFilter(Activity main) {
        Shadows.shadowOf(main).clickMenuItem(R.id.action_filter);
        // The filter dialog is taken to be the latest one shown after the menu click.
        return ShadowDialog.getLatestDialog();
    }

    /** The options of the open status picker. */
    private static List<String> options() {
        RadioGroup group = ShadowDialog.getLatestDialog().findViewById(R.id.radio_group);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++)
            out.add(((RadioButton) group.getChildAt(i)).getText().toString());
        return out;
    }

    /** Picks the option in the open status picker and saves; returns the options it offered. */
    private static List<String> pickAndSave(String option) {
        Dialog picker = ShadowDialog.getLatestDialog();
        // The options are read before anything is clicked, so the returned list is what the picker
        // offered. If no button matches, save is pressed with no new pick.
        List<String> offered = options();
        RadioGroup group = picker.findViewById(R.id.radio_group);
        for (int i = 0; i < group.getChildCount(); i++)
            if (((RadioButton) group.getChildAt(i)).getText().toString().equals(option))
                group.getChildAt(i).performClick();
        picker.findViewById(R.id.save_dialog).performClick();
        idle();
        return offered;
    }

    private static View itemOf(Dialog sheet, String text) {
        // The item of a sheet is the parent of its label, and taps and enabled checks go to that
        // parent.
        return (View) find(sheet.getWindow().getDecorView(), text).getParent();
    }

    private static void clickText(Dialog sheet, String text) {
        itemOf(sheet, text).performClick();
        idle();
    }

    private static CheckBox checkBox(Dialog dialog, String text) {
        // A CheckBox is itself a TextView carrying the label, so the text search returns the box.
        return (CheckBox) find(dialog.getWindow().getDecorView(), text);
    }

    /** The shown minibar row of the item. */
    private static View row(Activity minibar, String item) {
        ViewGroup rows = minibar.findViewById(R.id.minibar_items_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i).findViewById(R.id.list_item_container_relative);
            // isShown skips hidden rows, such as one just removed, so a removed item is not found
            // again.
            if (row.isShown() && GuestsTest.visibleTexts(row).contains(item))
                return row;
        }
        // Fails naming the item when no shown row contains it.
        throw new AssertionError("no row " + item);
    }

    private static TextView find(View view, String text) {
        // A depth-first search that returns the first TextView whose whole text equals the string,
        // or null when none does.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** A column of the local task row for the room, as the last sync left it. */
    private String taskColumn(long locationId, String column) {
        try (Cursor c = context().getContentResolver().query(TaskSheetProviderContract.TaskSheetTasks.CONTENT_URI,
                new String[] {column}, "LocationID = ?", new String[] {String.valueOf(locationId)}, null)) {
            // No row for the room fails here with the room in the message; only the first row is
            // read.
            assertTrue("a task for room " + locationId, c.moveToFirst());
            return c.getString(0);
        }
    }
}
