/*
 * Checks the dashboard screen end to end in a running app: each test registers a device, logs in
 * and launches the app, then reaches the dashboard from the drawer or from the home page. VIEWS
 * maps each entry of the toolbar spinner, by position, to the cards that view must show, and each
 * card to the DashboardWebServiceClient call whose points it should draw. The main test visits
 * every view and, where the period spinner is shown, every period, and sets the same period on a
 * client of its own. It then compares each chart's drawn entries with that client's points as
 * strings. select switches a spinner and waits for a new grid adapter, cards collects the cards
 * once they stop loading, and drawnPoints and expectedPoints render both sides in one
 * "label=value" or "label/group=value" form.
 */
package com.dravivio.horizonqms.qmsmobile;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.activities.MainActivity;
import com.dravivio.horizonqms.qmsmobile.models.ChartDataPoint;
import com.dravivio.horizonqms.qmsmobile.network.DashboardWebServiceClient;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DashboardTest extends AppTestBase {

    /** One dashboard card: the title a user sees and the client call whose points it must draw. */
    private static final class Card {
        final String title;
        /**
         * Runs against a client the test builds itself, so the expected points come from a
         * separate request to the server, not from what the screen received.
         */
        final Call call;

        Card(String title, Call call) {
            this.title = title;
            this.call = call;
        }
    }

    /**
     * Lets each table entry name a different client getter as a lambda; it declares Exception
     * because the client calls it wraps are allowed to throw.
     */
    private interface Call {
        List<ChartDataPoint> points(DashboardWebServiceClient client) throws Exception;
    }

    /**
     * These four titles are shared by the first four views; the third and fourth views have no
     * overdue card, so they hold three cards each.
     */
    private static final String FINISHED = "Finished requests - number of requests finished";
    private static final String OVERDUE = "Overdue work - for finished requests";
    private static final String PROCESS_TIME = "Process time (min) - for finished requests";
    private static final String EFFICIENCY = "Efficiency ratio (percent) - for finished requests";

    /** The cards of each view of the toolbar spinner, in its order. */
    private static final List<List<Card>> VIEWS = Arrays.asList(
            Arrays.asList(new Card(FINISHED, c -> c.getMasterSourceVolumeChartDataPoints()),
                    new Card(OVERDUE, c -> c.getMasterSourceOverdueVolumeChartDataPoints()),
                    new Card(PROCESS_TIME, c -> c.getMasterSourceProcessTimeChartDataPoints()),
                    new Card(EFFICIENCY, c -> c.getMasterSourceEfficiencyChartDataPoints())),
            Arrays.asList(new Card(FINISHED, c -> c.getMasterDepartmentVolumeChartDataPoints()),
                    new Card(OVERDUE, c -> c.getMasterDepartmentOverdueVolumeChartDataPoints()),
                    new Card(PROCESS_TIME, c -> c.getMasterDepartmentProcessTimeChartDataPoints()),
                    new Card(EFFICIENCY, c -> c.getMasterDepartmentEfficiencyChartDataPoints())),
            Arrays.asList(new Card(FINISHED, c -> c.getMasterRequestVolumeChartDataPoints()),
                    new Card(PROCESS_TIME, c -> c.getMasterRequestProcessTimeAverageChartDataPoints()),
                    new Card(EFFICIENCY, c -> c.getMasterRequestEfficiencyChartDataPoints())),
            Arrays.asList(new Card(FINISHED, c -> c.getCategoryVolumeChartDataPoints()),
                    new Card(PROCESS_TIME, c -> c.getCategoryProcessTimeChartDataPoints()),
                    new Card(EFFICIENCY, c -> c.getCategoryEfficiencyChartDataPoints())),
            Arrays.asList(new Card("Courtesy calls - by source", c -> c.getMasterCCallChartDataPoints()),
                    new Card("Survey responses - number of responses by source", c -> c.getSurveyResponsesChartDataPoints()),
                    new Card("Average survey - average score by source", c -> c.getSurveyAverageScoreChartDataPoints()),
                    new Card("Survey responses timeline - number of responses over time", c -> c.getSurveyResponsesTimeLineChartDataPoints()),
                    new Card("Average survey score - average score over time", c -> c.getSurveyAverageScoreTimeLineChartDataPoints())),
            Arrays.asList(new Card("Finished requests - number of requests completed", c -> c.getWorkVolumeBreakdownChartDataPoints()),
                    new Card("Process time (min) - for requests completed", c -> c.getWorkProcessTimeAverageBreakdownChartDataPoints()),
                    new Card("Efficiency ratio (percent) - for requests completed", c -> c.getWorkEfficiencyAverageBreakdownChartDataPoints())),
            Arrays.asList(new Card("Pending requests by status - pending requests by status", c -> c.getPendingWorkRequestsVolumeChartDataPoints()),
                    new Card("Pending requests aging - pending requests by age", c -> c.getPendingRequestByStatusChartDataPoints()),
                    new Card("Pending requests by source - pending requests by source", c -> c.getPendingRequestBySourceChartDataPoints())));

    @Test
    public void dashboardFromTheDrawerDrawsTheServersPointsForEveryViewAndPeriod() throws Exception {
        registerDevice("admin", "admin123");
        logIn("admin", "admin123");
        // The cast is needed to call onNavigationItemSelected directly, which stands in for
        // opening the drawer and tapping the dashboard item.
        MainActivity main = (MainActivity) launchApp();
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.drawer_dashboard));
        idle();

        Spinner views = main.findViewById(R.id.toolbar).findViewById(R.id.spinner);
        Spinner periods = main.findViewById(R.id.period_spinner);
        // Views are matched by position, so the spinner must have exactly one entry per VIEWS row.
        assertEquals(VIEWS.size(), views.getCount());
        // Built from the registration id and user key stored for the account, so the expected
        // points are requested as the same account the app is using.
        DashboardWebServiceClient client = new DashboardWebServiceClient(context(), accountData("RegistrationID"), accountData("UserKey"));
        for (int view = 0; view < VIEWS.size(); view++) {
            select(main, views, view);
            // Views without periods hide the period layout; the inner loop then runs once and
            // keeps whatever position the period spinner already holds.
            boolean hasPeriods = main.findViewById(R.id.period_spinner_layout).getVisibility() == View.VISIBLE;
            int shown = periods.getSelectedItemPosition();
            for (int period = 0; period < (hasPeriods ? periods.getCount() : 1); period++) {
                if (hasPeriods && period != shown)
                    select(main, periods, period);
                // The period is sent as the spinner position in text, e.g. position 2 sends "2";
                // it is set even for views without periods, using the spinner's current position.
                client.setPeriod(String.valueOf(periods.getSelectedItemPosition()));
                List<View> cards = cards(main);
                assertEquals(VIEWS.get(view).size(), cards.size());
                for (int i = 0; i < cards.size(); i++) {
                    Card expected = VIEWS.get(view).get(i);
                    // Names the view, period and card in each failure message, since many
                    // combinations are checked; the period part is blank when periods are hidden.
                    String where = views.getSelectedItem() + " / " + (hasPeriods ? periods.getSelectedItem() : "") + " / " + expected.title;
                    assertEquals(where, expected.title, ((TextView) cards.get(i).findViewById(R.id.chart_card_title)).getText().toString());
                    // Both lists are built in entry order, so order matters as well as values.
                    assertEquals(where, expectedPoints(expected.call.points(client)), drawnPoints(cards.get(i)));
                }
            }
        }
        // Seed: pending work orders 1001 (N, phone, 2 h old), 1002 (A, front desk, 5 h), 1005 (P, front desk, 1 day).
        List<View> pending = cards(main);
        // The loop left the last view selected, so cards 0 and 2 are the by-status and by-source
        // cards of the pending view.
        assertEquals(Arrays.asList("New=1.0", "Assigned=1.0", "Postponed=1.0"), drawnPoints(pending.get(0)));
        // Each source gives one stacked entry with one part per age band, so two sources and three
        // bands give six strings, zero parts included.
        assertEquals(Arrays.asList("Phone/1 to 4 h=1.0", "Phone/4 to 24 h=0.0", "Phone/Over 1 day=0.0",
                "Front desk/1 to 4 h=0.0", "Front desk/4 to 24 h=1.0", "Front desk/Over 1 day=1.0"), drawnPoints(pending.get(2)));
    }

    @Test
    public void homePageLinkOpensTheDashboard() {
        registerDevice("admin", "admin123");
        logIn("admin", "admin123");
        // Every thread from before is left out: an earlier page's schedule, between two reloads,
        // may not show its executor at the moment its stack is read.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Activity main = launchApp();
        Set<Thread> homeChart = new HashSet<>();
        waitUntil("the home chart's schedule", () -> {
            homeChart.addAll(otherThreadsIn("java.util.concurrent.ScheduledThreadPoolExecutor"));
            homeChart.removeAll(before);
            return !homeChart.isEmpty();
        });
        // Exactly one new scheduler thread must appear, so the single thread checked at the end is
        // known to be the home chart's.
        assertEquals(1, homeChart.size());
        click(main, R.id.dashboard_more_button);
        // Seed: one request (extra towels, from the mobile app) finished in the last 12 hours.
        List<View> cards = cards(main);
        // The dashboard opened this way shows four cards, the count of the first VIEWS row.
        assertEquals(4, cards.size());
        assertEquals(Arrays.asList("Mobile App=1.0"), drawnPoints(cards.get(0)));
        // The home page's chart reload stops with the page.
        waitUntil("the home chart's schedule to end", () -> !homeChart.iterator().next().isAlive());
    }

    @Test
    public void aFailedCallShowsTheCardsEmptyState() {
        registerDevice("admin", "admin123");
        logIn("admin", "admin123");
        MainActivity main = (MainActivity) launchApp();
        // The server is stopped before the dashboard opens, so each card's request is made with
        // nothing to answer it.
        server.stop();
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.drawer_dashboard));
        idle();
        for (View card : cards(main)) {
            // Each card must show its empty-state layout and hide the chart; drawnPoints would
            // read such a card as having no points.
            assertEquals(View.VISIBLE, card.findViewById(R.id.chart_empty_style_component_layout).getVisibility());
            assertEquals(View.GONE, card.findViewById(R.id.chart).getVisibility());
        }
    }

    /** Picks a spinner entry as a user does and waits for the dashboard to start loading it. */
    private static void select(Activity activity, Spinner spinner, int position) {
        // Setting the position already selected fires no selection change, so waiting for a new
        // adapter would never end; returning early avoids that.
        if (spinner.getSelectedItemPosition() == position)
            return;
        // A reload is recognised by the grid holding a different adapter object, compared by
        // identity, from the one held before the selection.
        Adapter before = ((GridView) activity.findViewById(R.id.list_grid_view)).getAdapter();
        spinner.setSelection(position);
        waitUntil("the dashboard to reload", () -> ((GridView) activity.findViewById(R.id.list_grid_view)).getAdapter() != before);
    }

    /** The dashboard's cards once each has finished loading. */
    private static List<View> cards(Activity activity) {
        List<View> out = new ArrayList<>();
        waitUntil("the cards to load", () -> {
            GridView grid = activity.findViewById(R.id.list_grid_view);
            // With no real screen pass the grid is measured and laid out by hand, 1080 pixels wide
            // with unbounded height, so that it creates a child for every item and not only for
            // those that would fit.
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            grid.layout(0, 0, 1080, grid.getMeasuredHeight());
            // Cleared on each try, because the check is repeated until it holds.
            out.clear();
            for (int i = 0; i < grid.getChildCount(); i++) {
                // Any card still showing its progress bar means loading has not finished, so this
                // try fails at once.
                if (grid.getChildAt(i).findViewById(R.id.chart_progress_bar_component_layout).getVisibility() == View.VISIBLE)
                    return false;
                out.add(grid.getChildAt(i));
            }
            // Also requires one child per adapter item, so a grid with no adapter or one still
            // being filled keeps the wait going; an adapter with zero items passes with an empty
            // list.
            return grid.getAdapter() != null && out.size() == grid.getAdapter().getCount();
        });
        return out;
    }

    /** What the card's chart shows: "label=value", or "label/group=value" for each part of a stacked bar. */
    private static List<String> drawnPoints(View card) {
        List<String> out = new ArrayList<>();
        Chart<?> chart = card.findViewById(R.id.chart);
        ChartData<?> data = chart.getData();
        // A hidden chart or one with no data yields an empty list, which equals what
        // expectedPoints returns for an empty point list.
        if (chart.getVisibility() != View.VISIBLE || data == null)
            return out;
        // Only the first data set is read; each entry's x index picks its label from the chart's x
        // values.
        for (Entry e : data.getDataSetByIndex(0).getYVals()) {
            String label = data.getXVals().get(e.getXIndex());
            // Stacked bar entries carry one value per part, and each part is named by the legend's
            // custom label at the same index, e.g. a Phone entry holding 1, 0 and 0 gives "Phone/1
            // to 4 h=1.0" and two more strings.
            float[] stack = e instanceof BarEntry ? ((BarEntry) e).getVals() : null;
            if (stack == null)
                out.add(label + "=" + e.getVal());
            else
                for (int i = 0; i < stack.length; i++)
                    out.add(label + "/" + chart.getLegend().getCustomLabels().get(i) + "=" + stack[i]);
        }
        return out;
    }

    /**
     * Appends the group only when it is neither null nor empty, mirroring the split between plain
     * and stacked entries; the value is joined as text, so it must print the same as the chart's
     * float, e.g. 1.0.
     */
    private static List<String> expectedPoints(List<ChartDataPoint> points) {
        List<String> out = new ArrayList<>();
        for (ChartDataPoint p : points)
            out.add(p.getLabel_Description() + (p.getGroup() == null || p.getGroup().isEmpty() ? "" : "/" + p.getGroup()) + "=" + p.getValue());
        return out;
    }
}
