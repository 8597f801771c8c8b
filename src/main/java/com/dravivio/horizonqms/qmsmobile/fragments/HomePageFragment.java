/*
 * Builds the home screen: a grid of request summary cards whose counts come from local job data,
 * and a work volume line chart that reloads on a background schedule. onCreateView wires it
 * together: it registers for the jobs-changed sync broadcast, shows the chart and the More button
 * only for a high enough web API, and fills the card grids through refreshSummaryValues. Each card
 * count comes from getSummaryValue, which turns a SUMMARY_ITEM constant into a JobDataSelector via
 * GetJobsCountSelector and asks JobDataReader for the count. Card taps and the More button replace
 * the content of R.id.frame with a jobs list or a dashboard fragment. The chart schedule lives
 * with the view, and the receiver lives until onDestroy.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.github.mikephil.charting.charts.LineChart;
import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.activities.MainActivity;
import com.dravivio.horizonqms.qmsmobile.components.ListGridView;
import com.dravivio.horizonqms.qmsmobile.components.bottombar.BottomBar;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataReader;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataSelector;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.TaskSheetDataReader;
import com.dravivio.horizonqms.qmsmobile.layoutAdapters.HomeListAdapter;
import com.dravivio.horizonqms.qmsmobile.models.ChartDataPoint;
import com.dravivio.horizonqms.qmsmobile.models.HomePageCard;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.sync.SyncManager;
import com.dravivio.horizonqms.qmsmobile.utils.ChartHelper;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HomePageFragment extends FragmentBase
{
    static final String TAG = "HomePageFragment";
    /**
     * Keys passed to getSummaryValue; each one selects a switch case, which fixes the selector
     * flags and which JobDataReader count is read.
     */
    static final int SUMMARY_ITEM_OPENED_REQUESTS = 1;
    static final int SUMMARY_ITEM_OVERDUE_REQUESTS = 2;
    static final int SUMMARY_ITEM_OPENED_POSTS = 3;
    static final int SUMMARY_ITEM_OPENED_GUEST_REQUESTS = 4;
    static final int SUMMARY_ITEM_OVERDUE_GUEST_REQUESTS = 5;
    static final int SUMMARY_ITEM_OPENED_NEW_REQUESTS = 6;
    static final int SUMMARY_ITEM_OVERDUE_NEW_REQUESTS = 7;
    static final int SUMMARY_ITEM_POSTPONED_REQUESTS = 8;
    static final int SUMMARY_ITEM_OVERALL_OVERDUE_REQUESTS = 9;
    static final int SUMMARY_ITEM_TASKS = 10;
    //region [ Broadcast Receiver ]
    private static IntentFilter syncIntentJobsChangedFilter = new IntentFilter("com.dravivio.horizonqms.qmsmobile.SYNC_INTENT_JOBS_CHANGED");

    /**
     * Rebuilds both card grids whenever a sync reports changed jobs. A receiver registered this
     * way runs onReceive on the main thread, so touching views here is allowed.
     */
    private BroadcastReceiver syncJobsChangedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            refreshSummaryValues();
        }
    };
    //endregion

    //region [ Work Volume Break Down Chart ]
    View WorkVolumeBreakDownChartCardView;
    /**
     * Shown in place of the chart when a load returns no data points; the two swap visibility on
     * each load.
     */
    RelativeLayout WorkVolumeBreakDownChartCardViewEmptyStyle;
    LineChart WorkVolumeBreakDownLineChart;
    /**
     * Built by LoadWorkVolumeBreakDownChartData; it is started as a thread and also handed to the
     * executor as the Runnable it repeats.
     */
    Thread WorkVolumeBreakDownLineChartThread;
    /**
     * Created per view in DisplayWorkVolumeBreakDownChart. It stays null when the chart card is
     * hidden for a lower web API, which is why onDestroyView checks it for null.
     */
    ScheduledExecutorService WorkVolumeBreakDownLineChartExecutor;
    //endregion

    public static final Parcelable.Creator<HomePageFragment> CREATOR = new Parcelable.Creator<HomePageFragment>() {
        @Override
        public HomePageFragment createFromParcel(Parcel in) {
            // Reads nothing from the parcel, so a fragment made here starts with default state and
            // rebuilds everything through its lifecycle calls.
            return new HomePageFragment();
        }

        @Override
        public HomePageFragment[] newArray(int size) {
            return new HomePageFragment[size];
        }
    };

    @Override
    protected String getTitle() {
        return getString(R.string.home);
    }

    @Override
    protected void initializeFragmentData(Context context)
    {
        setFragmentLayoutID(R.layout.home_fragment);
        setToolbarSpinnerEnabled(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Lets the fragment add to the options menu, so the framework calls its menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Must come first, because every view lookup below reads fragmentView.
        super.onCreateView(inflater, container, savedInstanceState);
        // The registration is held by the activity, so broadcasts keep arriving until onDestroy
        // unregisters the receiver.
        getActivity().registerReceiver(syncJobsChangedBroadcastReceiver, syncIntentJobsChangedFilter);

        // region [ InitializeLayoutComponents, LoadWorkVolumeBreakDownChart]
        WorkVolumeBreakDownChartCardView = fragmentView.findViewById(R.id.workVolumeBreakDownCardView);
        // Both the empty-state layout and the chart are looked up inside the card view, so their
        // ids resolve within that card only.
        WorkVolumeBreakDownChartCardViewEmptyStyle = (RelativeLayout)WorkVolumeBreakDownChartCardView.findViewById(R.id.chart_empty_style_component_layout);
        WorkVolumeBreakDownLineChart = (LineChart) WorkVolumeBreakDownChartCardView.findViewById(R.id.chart);

        // Example: a loaded web API of 4 shows the chart and schedules its reloads, while 3 or
        // lower hides the whole card and creates no executor.
        if(QMSWebServiceClient.getLoadedWebApi(getContext()) > 3)
            DisplayWorkVolumeBreakDownChart();
        else
            WorkVolumeBreakDownChartCardView.setVisibility(View.GONE);
        // endregion

        ScrollView scroll_view = (ScrollView) fragmentView.findViewById(R.id.scroll_view);
        // Together with the next line, this lets the ScrollView take focus ahead of its children,
        // so a child such as a grid does not grab focus and scroll the page to itself.
        scroll_view.setFocusableInTouchMode(true);
        scroll_view.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        // Fills both grids now; the broadcast receiver repeats this after each sync.
        refreshSummaryValues();

        Button moreDashboardHome = (Button)fragmentView.findViewById(R.id.dashboard_more_button);

        // Stricter than the chart check: with web API 4 the chart shows but this button is hidden,
        // and the button shows from 5 on.
        if(QMSWebServiceClient.getLoadedWebApi(getContext()) < 5)
            moreDashboardHome.setVisibility(View.GONE);

        LayoutHelper.setSpannableString(moreDashboardHome, getContext().getResources().getString(R.string.more));
        moreDashboardHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Opens the dashboard in R.id.frame, then clears every tab through the static
                // MainActivity.bottomBar so that no tab stays marked.
                NewDashboardFragment dashboardFragment = new NewDashboardFragment();
                FragmentLoader fragmentLoader = new FragmentLoader(getFragmentManager());
                fragmentLoader.loadFragment(getContext(), dashboardFragment, R.id.frame, false, true);
                MainActivity.bottomBar.deSelectAllTabs();
            }
        });

        return fragmentView;
    }

    @Override
    public void onDestroyView()
    {
        // The chart's schedule belongs to this view and starts again with the next one.
        if (WorkVolumeBreakDownLineChartExecutor != null)
            WorkVolumeBreakDownLineChartExecutor.shutdown();
        // shutdown lets a run already in progress finish but starts no new ones.
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        // Any exception is swallowed, for example the IllegalArgumentException Android throws for
        // a receiver that is not registered, so super.onDestroy() still runs.
        try {
            if (syncJobsChangedBroadcastReceiver != null) {
                getActivity().unregisterReceiver(syncJobsChangedBroadcastReceiver);
            }
        }
        catch (Exception e) {
        }

        super.onDestroy();
    }

    //region [ WorkVolumeBreakDownChart Related Methods ]
    private void DisplayWorkVolumeBreakDownChart()
    {
        // Must run before start(), because it creates the Thread that the next line starts.
        LoadWorkVolumeBreakDownChartData();
        WorkVolumeBreakDownLineChartThread.start();
        // Reload the chart every minute, until onDestroyView stops the schedule. Each run still
        // checks getActivity() and isAdded() before touching views.
        WorkVolumeBreakDownLineChartExecutor = Executors.newSingleThreadScheduledExecutor();
        // The Thread object is passed as a plain Runnable. The executor calls its run() on the
        // executor's own thread, first at delay 0 and then every minute, and never starts the
        // Thread itself.
        WorkVolumeBreakDownLineChartExecutor.scheduleAtFixedRate(WorkVolumeBreakDownLineChartThread, 0, 1, TimeUnit.MINUTES);
    }

    private ArrayList<ChartDataPoint> GetWorkVolumeBreakDownData()
    {
        ArrayList<ChartDataPoint> workVolumeBreakdownChartData;

        try
        {
            // Runs on whichever background thread calls it, so the data read stays off the UI
            // thread.
            SyncManager syncManager = new SyncManager(getContext());
            workVolumeBreakdownChartData = syncManager.getWorkVolumeBreakdownChartData();
        }
        catch (Exception exception)
        {
            // Any failure becomes an empty list, which the caller shows as the empty-state layout
            // instead of the chart.
            workVolumeBreakdownChartData = new ArrayList<>();
        }

        return workVolumeBreakdownChartData;
    }

    private void LoadWorkVolumeBreakDownChartData()
    {
        // An empty listener still makes the card clickable, so taps on it are consumed without any
        // action.
        WorkVolumeBreakDownChartCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

            }
        });

        // Only built here; DisplayWorkVolumeBreakDownChart both starts it and schedules it.
        WorkVolumeBreakDownLineChartThread = new Thread() {
            public void run() {
                try
                {
                    // Fetched off the UI thread and declared final so the UI Runnable below can
                    // capture it.
                    final ArrayList<ChartDataPoint> WorkVolumeBreakDownDataSource = GetWorkVolumeBreakDownData();

                    // getActivity() is null once the fragment is detached, and this run's result
                    // is then dropped.
                    if(getActivity() != null)
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {

                                // Checked again on the UI thread because the fragment may be
                                // removed between posting and running, and getString throws on a
                                // fragment that is not attached.
                                if(isAdded())
                                {
                                    ChartHelper.displayLineChart(getContext(), WorkVolumeBreakDownDataSource, WorkVolumeBreakDownChartCardView, getString(R.string.work_volume_breakdown));

                                    // The empty-state layout and the chart always swap, so a
                                    // non-empty load brings the chart back after an earlier empty
                                    // one.
                                    if (WorkVolumeBreakDownDataSource.isEmpty())
                                    {
                                        WorkVolumeBreakDownLineChart.setVisibility(View.GONE);
                                        WorkVolumeBreakDownChartCardViewEmptyStyle.setVisibility(View.VISIBLE);
                                    }
                                    else
                                    {
                                        WorkVolumeBreakDownChartCardViewEmptyStyle.setVisibility(View.GONE);
                                        WorkVolumeBreakDownLineChart.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                    }  
                }
                catch (Exception exception)
                {
                    // Catching here keeps the schedule alive, since scheduleAtFixedRate stops
                    // repeating a task whose run throws. Exceptions inside the posted UI Runnable
                    // happen later on the UI thread and are not caught here.
                    Log.e(TAG, "WorkVolumeBreakDownLineChartThread-run: Error; " + exception.getMessage());
                }
            }
        };
    }
    //endregion

    //region [ Summary ]
    private void refreshSummaryValues()
    {
        ListGridView requestGridView = (ListGridView) fragmentView.findViewById(R.id.request_grid_view);
        // Drops the current child views without a layout request; setAdapter then supplies the new
        // cards.
        requestGridView.removeAllViewsInLayout();
        // Building the card list runs every count query on the calling thread, two queries per
        // card.
        requestGridView.setAdapter(new HomeListAdapter(getContext(), getRequestsHomeCardsArrayList()));

        ListGridView otherGridView = (ListGridView) fragmentView.findViewById(R.id.other_grid_view);
        otherGridView.removeAllViewsInLayout();
        otherGridView.setAdapter(new HomeListAdapter(getContext(), getOtherHomeCardsArrayList()));
    }

    /*********************** Summary ***********************/
    public String getSummaryValue(int summaryItem)
    {
        // Starts at 0, so a summaryItem with no matching case returns "0".
        int summaryValue = 0;
        String stringSummaryValue;

        // A new reader is created on each call, so refreshing the grids creates one for every
        // count.
        JobDataReader jobDataReader = new JobDataReader(getContext());
        JobDataSelector jobDataSelector;
        TaskSheetDataReader taskSheetDataReader = new TaskSheetDataReader(getContext());

        switch (summaryItem)
        {
            case SUMMARY_ITEM_OPENED_REQUESTS:
                // Flag order is IsOverDue, IsNewJob, IsAssignedJob, IsFinishedJob, IsCanceledJob,
                // IsPostponedJob. Opened requests pass null, true, true, false, false, true, and
                // the overdue case next differs only in IsOverDue being true.
                jobDataSelector = GetJobsCountSelector(null, true, true, false, false, true);
                summaryValue = jobDataReader.getUserJobsCount(jobDataSelector);
                break;
            case SUMMARY_ITEM_OVERDUE_REQUESTS:
                jobDataSelector = GetJobsCountSelector(true, true, true, false, false, true);
                summaryValue = jobDataReader.getUserJobsCount(jobDataSelector);
                break;
            case SUMMARY_ITEM_OPENED_POSTS:
                // Uses the same flags as opened requests; only the reader method differs, counting
                // posts instead of jobs.
                jobDataSelector = GetJobsCountSelector(null, true, true, false, false, true);
                summaryValue = jobDataReader.getUserPostsCount(jobDataSelector);
                break;
            case SUMMARY_ITEM_OPENED_GUEST_REQUESTS:
                jobDataSelector = GetJobsCountSelector(null, true, true, false, false, true);
                summaryValue = jobDataReader.getGuestJobsCount(jobDataSelector);
                break;
            case SUMMARY_ITEM_OVERDUE_GUEST_REQUESTS:
                jobDataSelector = GetJobsCountSelector(true, true, true, false, false, true);
                summaryValue = jobDataReader.getGuestJobsCount(jobDataSelector);
                break;
            case SUMMARY_ITEM_OPENED_NEW_REQUESTS:
                // New requests set IsNewJob true, with IsAssignedJob and IsPostponedJob false.
                jobDataSelector = GetJobsCountSelector(null, true, false, false, false, false);
                summaryValue = jobDataReader.getNewJobsCount(jobDataSelector);
                break;
            case SUMMARY_ITEM_OVERDUE_NEW_REQUESTS:
                jobDataSelector = GetJobsCountSelector(true, true, false, false, false, false);
                summaryValue = jobDataReader.getNewOverdueJobsCount(jobDataSelector);
                break;
            case SUMMARY_ITEM_POSTPONED_REQUESTS:
                // Postponed counts set IsPostponedJob true, with IsNewJob and IsAssignedJob false.
                jobDataSelector = GetJobsCountSelector(null, false, false, false, false, true);
                summaryValue = jobDataReader.getPostponedJobsCount(jobDataSelector);
                break;
            case SUMMARY_ITEM_OVERALL_OVERDUE_REQUESTS:
                // Overall overdue sets only IsOverDue true and IsFinishedJob false, and passes
                // null for the other flags.
                jobDataSelector = GetJobsCountSelector(true, null, null, false, null, null);
                summaryValue = jobDataReader.getOverdueJobsCount(jobDataSelector);
                break;
        }

        // The int count becomes its decimal string, so zero is exactly "0", which the card list
        // compares against.
        stringSummaryValue = String.valueOf(summaryValue);
        return stringSummaryValue;
    }

    // region [ Load Jobs Fragment With Bundle Value ]
    private void LoadJobsFragmentWithBundleValue(int jobsFilter)
    {
        // Looked up in the activity layout. When no bottom bar is found, tab clearing is skipped
        // and the jobs list still loads.
        BottomBar bottomBar = (BottomBar)getActivity().findViewById(R.id.bottomBar);

        if(bottomBar != null)
            bottomBar.deSelectAllTabs();

        JobsFragment jobsFragment = JobsFragment.newInstance(JobsFragment.BUNDLE_CALLER_HOME, jobsFilter);
        FragmentLoader fragmentLoader = new FragmentLoader(getFragmentManager());
        fragmentLoader.loadFragment(getContext(), jobsFragment, R.id.frame, false, true);
    }
    // endregion

    // region [ Create JobDataSelector; by passing IsOverDue, IsNewJob, IsAssignedJob, IsFinishedJob, IsCanceledJob, IsPostponedJob ]
    private JobDataSelector GetJobsCountSelector(Boolean IsOverDue, Boolean IsNewJob, Boolean IsAssignedJob, Boolean IsFinishedJob, Boolean IsCanceledJob, Boolean IsPostponedJob)
    {
        // Every flag is forwarded as given, including null; the Boolean wrapper type is what lets
        // callers pass null.
        JobDataSelector jobDataSelector = new JobDataSelector();
        jobDataSelector.setIsNewJob(IsNewJob);
        jobDataSelector.setIsAssignedJob(IsAssignedJob);
        jobDataSelector.setIsFinishedJob(IsFinishedJob);
        jobDataSelector.setIsCanceledJob(IsCanceledJob);
        jobDataSelector.setIsPostponedJob(IsPostponedJob);
        jobDataSelector.setIsOverDue(IsOverDue);

        return jobDataSelector;
    }
    //endregion

    // region [ getRequestsHomeCardsArrayList ]
    public ArrayList<HomePageCard> getRequestsHomeCardsArrayList()
    {
        ArrayList<HomePageCard> listElements = new ArrayList<>();

        // Each card gets a main count and a sub count from two getSummaryValue calls, a listener
        // that opens the jobs list with a matching filter, and a title, icon and colour.
        HomePageCard NewRequestsPageCard = new HomePageCard();
        NewRequestsPageCard.setMainCount(getSummaryValue(SUMMARY_ITEM_OPENED_NEW_REQUESTS));
        NewRequestsPageCard.setSubCount(getSummaryValue(SUMMARY_ITEM_OVERDUE_NEW_REQUESTS));
        NewRequestsPageCard.setOnClickListener(getNewRequestsClickListener());

        NewRequestsPageCard.setTitle(getString(R.string.new_requests));
        NewRequestsPageCard.setIcon(R.drawable.job_status_new_icon);
        NewRequestsPageCard.setBackgroundColor(R.color.accent);
        // A card whose main count is "0" is left out. For example, 0 new requests with 2 overdue
        // new ones still drops this card.
        if(!NewRequestsPageCard.getMainCount().equals("0"))
            listElements.add(NewRequestsPageCard);

        HomePageCard homePageCard = new HomePageCard();
        homePageCard.setMainCount(getSummaryValue(SUMMARY_ITEM_OPENED_REQUESTS));
        homePageCard.setSubCount(getSummaryValue(SUMMARY_ITEM_OVERDUE_REQUESTS));
        homePageCard.setOnClickListener(getOpenedRequestsClickListener());

        homePageCard.setTitle(getString(R.string.your_requests));
        homePageCard.setIcon(R.drawable.requests_icon);
        homePageCard.setBackgroundColor(R.color.accent);
        // The your-requests card is added even when its count is 0.
        listElements.add(homePageCard);

        HomePageCard OpenedGuestRequestsPageCard = new HomePageCard();
        OpenedGuestRequestsPageCard.setMainCount(getSummaryValue(SUMMARY_ITEM_OPENED_GUEST_REQUESTS));
        OpenedGuestRequestsPageCard.setSubCount(getSummaryValue(SUMMARY_ITEM_OVERDUE_GUEST_REQUESTS));
        OpenedGuestRequestsPageCard.setOnClickListener(getOpenedGuestRequestsClickListener());

        OpenedGuestRequestsPageCard.setTitle(getString(R.string.guest_requests));
        OpenedGuestRequestsPageCard.setIcon(R.drawable.guests_icon);
        OpenedGuestRequestsPageCard.setBackgroundColor(R.color.primary_light);
        if(!OpenedGuestRequestsPageCard.getMainCount().equals("0"))
            listElements.add(OpenedGuestRequestsPageCard);

        HomePageCard OpenedPostsPageCard = new HomePageCard();
        OpenedPostsPageCard.setMainCount(getSummaryValue(SUMMARY_ITEM_OPENED_POSTS));
        // The posts, postponed and overall overdue cards have no second count, so their sub count
        // is fixed at "0".
        OpenedPostsPageCard.setSubCount("0");
        OpenedPostsPageCard.setOnClickListener(getOpenedPostsClickListener());

        OpenedPostsPageCard.setTitle(getString(R.string.your_posts));
        OpenedPostsPageCard.setIcon(R.drawable.requests_icon);
        OpenedPostsPageCard.setBackgroundColor(R.color.primary_light);
        if(!OpenedPostsPageCard.getMainCount().equals("0"))
            listElements.add(OpenedPostsPageCard);

        HomePageCard PostponedPageCard = new HomePageCard();
        PostponedPageCard.setMainCount(getSummaryValue(SUMMARY_ITEM_POSTPONED_REQUESTS));
        PostponedPageCard.setSubCount("0");
        PostponedPageCard.setOnClickListener(getPostponedRequestsClickListener());

        PostponedPageCard.setTitle(getString(R.string.postponed_requests));
        PostponedPageCard.setIcon(R.drawable.postpone_icon);
        PostponedPageCard.setBackgroundColor(R.color.primary_light);
        if(!PostponedPageCard.getMainCount().equals("0"))
            listElements.add(PostponedPageCard);

        HomePageCard GeneralOverDuePageCard = new HomePageCard();
        GeneralOverDuePageCard.setMainCount(getSummaryValue(SUMMARY_ITEM_OVERALL_OVERDUE_REQUESTS));
        GeneralOverDuePageCard.setSubCount("0");
        GeneralOverDuePageCard.setOnClickListener(getOverdueRequestsClickListener());

        GeneralOverDuePageCard.setTitle(getString(R.string.overdue_requests));
        GeneralOverDuePageCard.setIcon(R.drawable.overdue_icon);
        GeneralOverDuePageCard.setBackgroundColor(R.color.primary_light);
        if(!GeneralOverDuePageCard.getMainCount().equals("0"))
            listElements.add(GeneralOverDuePageCard);

        RelativeLayout RequestContainerLayout = (RelativeLayout)fragmentView.findViewById(R.id.request_container_layout);
        if(listElements.isEmpty())
            RequestContainerLayout.setVisibility(View.GONE);

        return listElements;
    }
    // endregion

    // region [ getOtherHomeCardsArrayList ]
    private ArrayList<HomePageCard> getOtherHomeCardsArrayList()
    {
        ArrayList<HomePageCard> listElements = new ArrayList<>();

        RelativeLayout othersContainerLayout = (RelativeLayout)fragmentView.findViewById(R.id.others_container_layout);

        // No cards are added to this list, so this check hides the others container, and its grid
        // gets an empty adapter.
        if(listElements.isEmpty())
            othersContainerLayout.setVisibility(View.GONE);

        return listElements;
    }
    // endregion

    //region [ Get ClickListeners ]

    private View.OnClickListener getOpenedGuestRequestsClickListener()
    {
        // Each getter returns a new listener that opens the jobs list with one filter constant;
        // the guest requests card uses BUNDLE_FILTER_OPENED_OCCUPIED_REQUESTS.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadJobsFragmentWithBundleValue(JobsFragment.BUNDLE_FILTER_OPENED_OCCUPIED_REQUESTS);
            }
        };
    }

    private View.OnClickListener getOpenedRequestsClickListener()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadJobsFragmentWithBundleValue(JobsFragment.BUNDLE_FILTER_OPENED_REQUESTS);
            }
        };
    }

    private View.OnClickListener getOpenedPostsClickListener()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadJobsFragmentWithBundleValue(JobsFragment.BUNDLE_FILTER_OPENED_POSTS);
            }
        };
    }

    private View.OnClickListener getPostponedRequestsClickListener()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadJobsFragmentWithBundleValue(JobsFragment.BUNDLE_FILTER_POSTPONED_REQUESTS);
            }
        };
    }

    private View.OnClickListener getNewRequestsClickListener()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadJobsFragmentWithBundleValue(JobsFragment.BUNDLE_FILTER_OPENED_NEW_REQUESTS);
            }
        };
    }

    private View.OnClickListener getOverdueRequestsClickListener()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadJobsFragmentWithBundleValue(JobsFragment.BUNDLE_FILTER_OVERDUE_REQUESTS);
            }
        };
    }
    //endregion
}
