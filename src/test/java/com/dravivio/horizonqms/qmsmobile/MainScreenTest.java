/*
 * Checks the main screen after a login and sync: the drawer header, the bottom tabs, the drawer
 * items and the home page cards and chart. Each check reads which fragment sits in the shared
 * R.id.frame container, taps drawer items through the navigation menu, or finds a home card by its
 * title text. The rights and WebAPI checks depend on account user data that a test can overwrite,
 * as the WebAPI 4 loop does. Toasts are read with lastToast, so a test resets them when an earlier
 * message must not count.
 */
package com.dravivio.horizonqms.qmsmobile;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.activities.MainActivity;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataAdapter;
import com.dravivio.horizonqms.qmsmobile.fragments.AboutFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.GuestsFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.HomePageFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.JobsFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.NotificationsFragment;
import com.dravivio.horizonqms.qmsmobile.fragments.SettingsFragment;
import com.dravivio.horizonqms.qmsmobile.models.Job;
import com.dravivio.horizonqms.qmsmobile.sync.SyncAdapter;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends JobsTestBase {

    static Fragment shownFragment(Activity activity) {
        // The fragment now placed in the R.id.frame container, found through the support fragment
        // manager; a tab or drawer tap is checked by its class.
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** Taps a drawer item. */
    static void drawerItem(MainActivity main, int itemId) {
        Menu menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        // performIdentifierAction runs the item's handler as a tap would, without the drawer being
        // opened; settle() then lets the work the handler posted run before the test asserts.
        menu.performIdentifierAction(itemId, 0);
        settle();
    }

    /** The count a home card shows next to its title. */
    static String cardCount(Activity activity, String title) {
        View card = withText(activity.getWindow().getDecorView(), title);
        // The title's view usually holds no count, so the walk goes up through its parents until
        // one contains a main_num_text_view; the count read is then that card's own, not the first
        // one in the window.
        while (card.findViewById(R.id.main_num_text_view) == null)
            card = (View) card.getParent();
        return ((TextView) card.findViewById(R.id.main_num_text_view)).getText().toString();
    }

    @Test
    public void headerTabsAndDrawerItems() {
        registerLogInAndSync("jdoe", "secret1");
        MainActivity main = (MainActivity) launchApp();
        View header = ((NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0);
        // The header's user name comes from the account's "DeviceName" user data, not from the
        // login name typed.
        assertEquals(accountData("DeviceName"), ((TextView) header.findViewById(R.id.username)).getText().toString());
        assertEquals("ENG", ((TextView) header.findViewById(R.id.department)).getText().toString());
        // The home page is the first fragment shown after launch; each tab tap then swaps the
        // fragment in the same frame.
        assertTrue(shownFragment(main) instanceof HomePageFragment);
        click(main, R.id.tab_requests);
        assertTrue(shownFragment(main) instanceof JobsFragment);
        click(main, R.id.tab_guests);
        assertTrue(shownFragment(main) instanceof GuestsFragment);
        click(main, R.id.tab_Notification);
        assertTrue(shownFragment(main) instanceof NotificationsFragment);

        // jdoe has no housekeeping right; the server speaks WebAPI 6.
        drawerItem(main, R.id.drawer_room_list);
        assertEquals(main.getString(R.string.access_hsk_permession), lastToast());
        drawerItem(main, R.id.drawer_task_sheet);
        assertEquals(main.getString(R.string.access_hsk_permession), lastToast());
        drawerItem(main, R.id.settings);
        assertTrue(shownFragment(main) instanceof SettingsFragment);
        drawerItem(main, R.id.about_app);
        // About is not a fragment in the frame but a new activity; its first support fragment is
        // checked.
        Activity about = startNextActivity();
        assertTrue(((AppCompatActivity) about).getSupportFragmentManager().getFragments().get(0) instanceof AboutFragment);

        // A server below WebAPI 5 refuses the three items whatever the rights.
        SyncAdapter.getSyncAccountManager(context()).setUserData(account(), "WebApi", "4");
        for (int item : new int[] {R.id.drawer_room_list, R.id.drawer_task_sheet, R.id.drawer_dashboard}) {
            // Clearing earlier toasts makes each pass check its own item; otherwise a missing
            // toast would still match the message left by the previous item.
            org.robolectric.shadows.ShadowToast.reset();
            drawerItem(main, item);
            assertEquals(main.getString(R.string.api_less_than_5_error), lastToast());
        }
    }

    @Test
    public void homePageCardsChartRefreshAndLinks() throws Exception {
        registerLogInAndSync("jdoe", "secret1");
        MainActivity main = (MainActivity) launchApp();
        LineChart chart = (LineChart) main.findViewById(R.id.chart);
        waitUntil("the work-volume chart", () -> chart.getData() != null);
        // The split takes a regex, so the bar is escaped; "a|b|c" gives 3 entries, and the chart
        // must have 3 x values. Trailing empty fields are dropped by split.
        assertEquals(accountData("workVolumeBreakdownChartData").split("\\|").length, chart.getData().getXVals().size());
        assertEquals("1", cardCount(main, main.getString(R.string.your_requests)));
        assertEquals("1", cardCount(main, main.getString(R.string.postponed_requests)));

        // A job postponed on the device shows once jobs change.
        new JobDataAdapter(context()).postponeJob(localJob(1002L).get_ID(), "");
        // The broadcast tells the home page that jobs changed so it reloads its counts; without it
        // the card would still show 1.
        context().sendBroadcast(new Intent("com.dravivio.horizonqms.qmsmobile.SYNC_INTENT_JOBS_CHANGED"));
        settle();
        assertEquals("2", cardCount(main, main.getString(R.string.postponed_requests)));

        clickText(main.getWindow().getDecorView(), main.getString(R.string.postponed_requests));
        assertTrue(shownFragment(main) instanceof JobsFragment);
        // The list loads after the fragment is shown, so the test waits for both postponed jobs
        // before reading them.
        waitUntil("the postponed jobs", () -> jobsList(main).getAdapter().getItemCount() == 2);
        for (int i = 0; i < 2; i++)
            assertEquals("P", ((Job) ((com.dravivio.horizonqms.qmsmobile.layoutAdapters.ListAdapterBase) jobsList(main).getAdapter()).getItem(i)).getJobStateCode());

        // The dashboard link shows from WebAPI 5 (the dashboard itself is its own screen's test).
        click(main, R.id.tab_home);
        assertTrue(shownFragment(main) instanceof HomePageFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.dashboard_more_button).getVisibility());
    }
}
