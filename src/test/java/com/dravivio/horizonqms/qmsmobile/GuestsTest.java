/*
 * Robolectric tests that drive the guests tab of the main screen through helpers inherited from
 * AppTestBase. Each test registers and syncs a user, launches the app, opens the guests tab and
 * then checks the text the screen actually shows, not adapter data. That text comes from a
 * recursive walk of the view tree. Guest rows are picked out of it by their "number: name" form.
 * Lists fill asynchronously, so every check that follows an action goes through waitUntil with a
 * condition rather than asserting at once.
 */
package com.dravivio.horizonqms.qmsmobile;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;


import com.dravivio.horizonqms.qmsmobile.sync.MyFirebaseInstanceIDService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Guests tab: the spinner views, the property filter, search, details with the jobs history. */
@Config(qualifiers = "w400dp-h1400dp")
public class GuestsTest extends AppTestBase {

    /**
     * Row texts exactly as the list renders them; guests() recognises a row only by the leading
     * digits, colon and space, so these constants must keep that form.
     */
    private static final String SMITH = "101: Smith, John";
    private static final String ROSSI = "102: Rossi, Maria";
    private static final String MEYER = "103: Meyer, Eva";
    private static final String TANAKA = "201: Tanaka, Ken";

    /**
     * Ann's sync fills the local store the list reads. Waiting for SMITH, rather than for any
     * text, makes sure the rows themselves have loaded before the caller asserts.
     */
    private Activity openGuestsTab() {
        registerLogInAndSync("ann", "secret2");
        Activity main = launchApp();
        click(main, R.id.tab_guests);
        waitUntil("the guests list", () -> visibleTexts(main).contains(SMITH));
        return main;
    }

    @Test
    public void spinnerShowsTodayInHouseCheckedOutDueInAndDueOutGuests() {
        Activity main = openGuestsTab();
        assertTrue(visibleTexts(main).containsAll(List.of(SMITH, ROSSI, TANAKA)));
        assertFalse(visibleTexts(main).contains(MEYER));

        // Each pick changes the spinner's view and waits for the exact row list, in order. An
        // empty expected list demands no guest rows at all. Position 1 must give back the three
        // rows the tab opened with.
        pickAndExpect(main, 3, List.of(MEYER));
        pickAndExpect(main, 4, List.of(ROSSI));
        pickAndExpect(main, 2, List.of());
        pickAndExpect(main, 1, List.of(SMITH, ROSSI, TANAKA));
    }

    @Test
    public void propertyFilterAndSearchNarrowTheList() {
        Activity main = openGuestsTab();
        // The filter dialog is found as the latest shown dialog, so nothing else may open a dialog
        // between this click and the lookup.
        Shadows.shadowOf(main).clickMenuItem(R.id.action_filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        Spinner property = filter.findViewById(R.id.property_spinner);
        // The selection below relies on Main Hotel sitting at index 1 of this user's property
        // list.
        assertEquals("Main Hotel", property.getItemAtPosition(1));
        property.setSelection(1);
        filter.findViewById(R.id.applyBtn).performClick();
        // This waits only for TANAKA to disappear. The following equality then checks the
        // remaining rows and their order.
        waitUntil("the filtered list", () -> !visibleTexts(main).contains(TANAKA));
        assertEquals(List.of(SMITH, ROSSI), guests(main));

        // find returns the first shown SearchView in the window. Expanding it before the query
        // matters, and the submit flag makes the query run as a user's search would.
        SearchView search = find(main.getWindow().getDecorView(), SearchView.class);
        search.setIconified(false);
        search.setQuery("Rossi", true);
        waitUntil("the search result", () -> guests(main).equals(List.of(ROSSI)));
    }

    @Test
    public void aPropertyThePreviousUserFilteredOnDoesNotBreakTheNextUsersList() {
        registerLogInAndSync("admin", "admin123");
        Activity main = launchApp();
        click(main, R.id.tab_guests);
        Shadows.shadowOf(main).clickMenuItem(R.id.action_filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        ((Spinner) filter.findViewById(R.id.property_spinner)).setSelection(2); // the last: Main Hotel
        filter.findViewById(R.id.applyBtn).performClick();
        waitUntil("admin's filtered list", () -> guests(main).equals(List.of(SMITH, ROSSI)));

        // A new instance token ends admin's session without a log-out; ann, with one property, logs in.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        // Ann logs in and syncs jobs without the previous user logging out, so anything admin
        // stored stays in place.
        logIn("ann", "secret2");
        runSync(JOBS_AUTHORITY, new Bundle());
        // Drains intents queued by the log-in so that the next launch starts clean.
        while (Shadows.shadowOf(main.getApplication()).getNextStartedActivity() != null)
            continue;
        Activity next = launchApp();
        click(next, R.id.tab_guests);
        // Passes only if ann's list shows her guests despite admin's stored property choice.
        waitUntil("ann's guests", () -> guests(next).equals(List.of(SMITH, ROSSI)));
    }

    @Test
    public void guestOpensWithDetailsAndJobsHistoryAndAJobOpensReadOnly() {
        Activity main = openGuestsTab();
        tapRow(main, main.findViewById(R.id.recyclerView), SMITH);
        // The row tap starts the details screen, and startNextActivity builds it from the queued
        // intent.
        Activity details = startNextActivity();
        waitUntil("the guest", () -> visibleTexts(details).contains("Smith, John"));
        assertTrue(visibleTexts(details).containsAll(List.of("Smith, John", "777", "ACME", "V1")));

        ((ViewPager) details.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        // Lets the pager switch pages, so that the first shown RecyclerView found next is the jobs
        // history and not the main page's content.
        idle();
        RecyclerView history = visibleList(details.getWindow().getDecorView());
        // The list's texts are joined with toString, so a job number matches even inside a longer
        // row text.
        waitUntil("the guest's jobs", () -> visibleTexts(history).toString().contains("1001"));
        assertTrue(visibleTexts(history).toString().contains("1003"));
        assertFalse(visibleTexts(history).toString().contains("1002"));

        tapRow(details, history, "1001");
        Activity job = startNextActivity();
        waitUntil("the job", () -> visibleTexts(job).contains("Tap in bathroom drips"));
        // A hidden action button is how the job screen shows it is read-only here.
        assertFalse(job.findViewById(R.id.actionbar_fab).isShown());
    }

    /**
     * Sets the spinner and waits for the expected rows. On a timeout it rethrows with the selected
     * item, the expected rows and the rows actually seen.
     */
    private static void pickAndExpect(Activity main, int position, List<String> expected) {
        Spinner spinner = main.findViewById(R.id.spinner);
        spinner.setSelection(position);
        try {
            waitUntil(spinner.getSelectedItem() + " guests", () -> guests(main).equals(expected));
        } catch (AssertionError e) {
            throw new AssertionError(spinner.getSelectedItem() + ": expected " + expected + " but saw " + guests(main));
        }
    }

    private static List<String> guests(Activity main) {
        List<String> out = new ArrayList<>();
        // For example "101: Smith, John" passes the pattern, while "Smith, John" on the details
        // screen does not.
        for (String text : visibleTexts(main))
            if (text.matches("\\d+: .*"))
                out.add(text);
        return out;
    }

    // ---- helpers shared with RoomsTest ----


    /** Taps the list row that shows the text, with a real touch (the list opens rows on taps only). */
    static void tapRow(Activity activity, RecyclerView list, String text) {
        // Only rows currently laid out are children, so a row scrolled out of view is not found
        // and the call fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (visibleTexts(row).contains(text)) {
                // Forget screens started earlier (the login's main screen), so the next one is the row's.
                while (Shadows.shadowOf(activity.getApplication()).getNextStartedActivity() != null)
                    continue;
                tap(activity, row);
                return;
            }
        }
        // The message lists all visible texts of the list to show what was there instead.
        throw new AssertionError("no row " + text + " in " + visibleTexts(list));
    }

    /**
     * Depth-first, in child order. A view that is not VISIBLE is skipped together with its whole
     * subtree, and empty texts are left out.
     */
    static List<String> visibleTexts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /**
     * Depth-first search for the first view of the type that isShown, which also takes its
     * ancestors' visibility into account. Returns null when none exists, so visibleList can return
     * null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown())
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    static RecyclerView visibleList(View root) {
        return find(root, RecyclerView.class);
    }
}
