/*
 * Drives the notifications tab of the main screen for jdoe, whose seed holds two new
 * notifications. Before each test the app is launched, the tab badge must read 2, the tab is
 * opened and the list must show two rows. The tests then check ordering, that opening a
 * notification's job marks it read, that a swipe archives a row until undone, and what "mark all
 * as read" does with and without new items. The badge count is read by reflection from
 * BottomBarTab, and swipes are built from raw touch events dispatched to the window.
 */
package com.dravivio.horizonqms.qmsmobile;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.dravivio.horizonqms.qmsmobile.activities.MainActivity;
import com.dravivio.horizonqms.qmsmobile.components.bottombar.BottomBarTab;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NotificationsTest extends AppTestBase {

    // Seed: two notifications for jdoe, newest first in the list.
    private static final String NEWEST = "New work order 1001: Leaking tap in 101";
    private static final String OLDER = "Work order 1002 assigned to you";

    /**
     * Set anew before each test; every helper reads its views from this activity.
     */
    private MainActivity main;

    @Before
    public void openNotificationsTab() throws Exception {
        registerLogInAndSync("jdoe", "secret1");
        main = (MainActivity) launchApp();
        assertEquals(2, badge());
        click(main, R.id.tab_Notification);
        waitUntil("the list", () -> rows().getChildCount() == 2);
    }

    @Test
    public void newNotificationsAreListedAndATapOpensTheJob() {
        List<String> texts = visibleTexts(main);
        // indexOf gives -1 for a missing text, so the first check proves NEWEST is shown and the
        // second puts it above OLDER; a missing OLDER fails as well.
        assertTrue(texts.indexOf(NEWEST) >= 0 && texts.indexOf(NEWEST) < texts.indexOf(OLDER));

        tap(main, rows().getChildAt(0));
        Activity details = startNextActivity();
        waitUntil("the job's details", () -> visibleTexts(details).contains("Tap in bathroom drips"));
        // Opening the job marks that notification read, so the badge drops from 2 to 1.
        assertEquals(1, badge());
    }

    @Test
    public void aSwipedNotificationIsReadUntilUndone() {
        // Row 1 is OLDER; the swipe archives it and the row shows the archived message in its
        // place.
        swipeLeft(rows().getChildAt(1));
        assertEquals(1, badge());
        assertTrue(visibleTexts(main).contains(main.getString(R.string.notification_archived)));

        // The row's right button undoes the archive, bringing back both the badge count of 2 and
        // the notification text.
        rows().getChildAt(1).findViewById(R.id.right_button).performClick();
        assertEquals(2, badge());
        assertTrue(visibleTexts(main).contains(OLDER));
    }

    @Test
    public void markAllAsReadMovesEveryNewNotificationToPreviouslyRead() {
        assertTrue(toolbar().getMenu().findItem(R.id.action_options).isVisible());
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.action_options);
        idle();
        // The toast is the moved count joined to the message with no space between them, here "2"
        // for the two seeded notifications.
        assertEquals("2" + main.getString(R.string.notifications_moved_to_previously_read), lastToast());
        assertEquals(0, badge());
        waitUntil("an empty new list", () -> rows().getChildCount() == 0);

        Spinner views = toolbar().findViewById(R.id.spinner);
        // Position 1 of the toolbar spinner is the previously read view, where the options item is
        // hidden.
        views.setSelection(1);
        waitUntil("the previously read list", () -> rows().getChildCount() == 2);
        assertTrue(visibleTexts(main).contains(OLDER));
        assertFalse(toolbar().getMenu().findItem(R.id.action_options).isVisible());
    }

    @Test
    public void markAllAsReadWithNothingNewSaysSo() {
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.action_options);
        // The first click moves both notifications; the second finds nothing new and shows the
        // no-new message instead.
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.action_options);
        assertEquals(main.getString(R.string.no_new_notifications_message), lastToast());
    }

    private android.support.v7.widget.Toolbar toolbar() {
        return main.findViewById(R.id.toolbar);
    }

    private RecyclerView rows() {
        return main.findViewById(R.id.recyclerView);
    }

    /** The count the notifications tab's badge shows (0: no badge). */
    private int badge() {
        // Idling first lets pending badge updates run, so the count matches the state after the
        // last action.
        idle();
        try {
            Field count = BottomBarTab.class.getDeclaredField("badgeCount");
            count.setAccessible(true);
            // badgeCount is a private field, read from the tab view itself; a failed lookup
            // becomes an AssertionError so the test fails with the cause.
            return count.getInt(main.findViewById(R.id.tab_Notification));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void swipeLeft(View row) {
        int[] at = centre(row);
        int width = row.getWidth();
        // The finger goes down a third of the width right of centre and lifts a third left of it,
        // travelling two thirds of the row; for a 300-pixel row centred at x 150, from 250 to 50.
        touch(MotionEvent.ACTION_DOWN, at[0] + width / 3, at[1]);
        touch(MotionEvent.ACTION_MOVE, at[0] - width / 3, at[1]);
        touch(MotionEvent.ACTION_UP, at[0] - width / 3, at[1]);
        idle();
    }

    private static int[] centre(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Screen position of the view's centre, from its top-left corner on screen plus half its
        // size.
        return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta keys; the event is recycled once the
        // decor view has handled it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        main.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }
}
