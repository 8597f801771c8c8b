/*
 * Shows a dashboard of chart cards. The set of cards depends on which of seven views is picked in
 * the toolbar spinner, and a second spinner chooses the time period for every view except pending
 * requests. Picking a view rebuilds the period list, or, for the pending-requests view, hides it
 * and loads charts at once. Picking a period stores its index on the shared web-service client and
 * reloads. Each load builds a fresh list of ChartCard objects and a new adapter, and every card
 * starts its own background task that calls the client method matching the card's ID; when a task
 * ends, the card gets its data points on the main thread and the current adapter redraws.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.components.ChartCard;
import com.dravivio.horizonqms.qmsmobile.components.ListGridView;
import com.dravivio.horizonqms.qmsmobile.layoutAdapters.DashboardListAdapter;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationSingleton;
import com.dravivio.horizonqms.qmsmobile.models.ChartDataPoint;
import com.dravivio.horizonqms.qmsmobile.network.DashboardWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.network.IAsyncTaskCallbackListener;
import com.dravivio.horizonqms.qmsmobile.sync.SyncAdapter;
import com.dravivio.horizonqms.qmsmobile.sync.SyncManager;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The three remembered period indexes live only in instance fields and are never written to the
 * saved-state bundle, so they last only as long as this fragment object.
 */
public class NewDashboardFragment extends FragmentBase {

    /**
     * Built once in initializeFragmentData and shared by every ChartAsyncTask. It also carries the
     * selected period, so setPeriod has to run before a load for the new tasks to use that period,
     * which is the order the period listener follows.
     */
    private DashboardWebServiceClient dashboardWebServiceClient;

    /**
     * Replaced with a new adapter on every online load. A finishing chart task calls
     * notifyDataSetChanged on whatever adapter this field holds when it completes, not necessarily
     * the one its card was first shown in.
     */
    DashboardListAdapter listAdapter;
    Spinner periodSpinner;

    /**
     * Each period list gets its own remembered index because the lists differ in length and
     * meaning: performance timeline has four entries, guest satisfaction two, and every other view
     * eight. Because the indexes are separate, "last 12 months" (index 1 in the guest list) never
     * comes back as "24 hours" (index 1 in the general list) after switching views.
     */
    int PERIOD_SPINNER_POSITION = 0;
    int PERFORMANCE_PERIOD_SPINNER_POSITION = 0;
    int GUEST_SATISFACTION_SPINNER_POSITION = 0;

    /**
     * These must match the order of the categories added in fillToolBarSpinner, because the
     * toolbar spinner's selected position is compared directly against them throughout.
     */
    static final int OPERATION_OVERVIEW = 0;
    static final int DEPARTMENT_OVERVIEW = 1;
    static final int TOP_REQUESTS = 2;
    static final int TOP_CATEGORIES = 3;
    static final int GUESTS_SATISFACTION = 4;
    static final int PERFORMANCE_TIMELINE = 5;
    static final int PENDING_REQUESTS = 6;

    /**
     * Each constant's ordinal serves as a card ID: it is set on the card when the card is built
     * and matched again in ChartAsyncTask.doInBackground to choose the client call. Reordering
     * constants changes the IDs, but both sides use ordinal(), so they stay in step.
     */
    enum ChartChardType {
        PENDING_REQUESTS_BY_SOURCE,
        PENDING_REQUESTS_VOLUME,
        PENDING_WORK_REQUESTS_BY_SOURCE,
        PENDING_REQUESTS_BY_STATUS_VOLUME,
        WORK_VOLUME_BY_SOURCE,
        PROCESS_TIME_BY_SOURCE,
        COURTESY_CALL_BY_SOURCE,
        EFFICIENCY_BY_SOURCE,
        OVERDUE_VOLUME_BY_SOURCE,
        WORK_VOLUME_BY_DEPARTMENT,
        PROCESS_TIME_BY_DEPARTMENT,
        EFFICIENCY_BY_DEPARTMENT,
        OVERDUE_VOLUME_BY_DEPARTMENT,
        WORK_VOLUME_BY_REQUEST,
        PROCESS_TIME_BY_REQUEST,
        EFFICIENCY_BY_REQUEST,
        WORK_VOLUME_BY_CATEGORY,
        PROCESS_TIME_BY_CATEGORY,
        EFFICIENCY_BY_CATEGORY,
        WORK_VOLUME_BREAK_DOWN,
        PROCESS_TIME_BREAK_DOWN,
        EFFICIENCY_BREAK_DOWN,
        SURVEY_AVERAGE_SCORE,
        SURVEY_RESPONSES,
        SURVEY_RESPONSES_AVERAGE_SCORE_TIMELINE,
        SURVEY_RESPONSES_TIMELINE
    }

    @Override
    protected void initializeFragmentData(Context context) {
        // Picks the layout and turns on the toolbar spinner that fillToolBarSpinner later fills
        // with the seven views.
        setFragmentLayoutID(R.layout.dashboard_fragment);
        setToolbarSpinnerEnabled(true);

        // The registration and user keys are read from the user data stored on the application's
        // sync account and passed to the client, which sends them with every chart request it
        // makes.
        AccountManager syncAccountManager = SyncAdapter.getSyncAccountManager(getContext());
        Account syncAccount = ApplicationSingleton.getInstance().syncAccount;
        String registrationKey = syncAccountManager.getUserData(syncAccount, "RegistrationID");
        String userKey = SyncAdapter.getSyncAccountManager(getContext()).getUserData(ApplicationSingleton.getInstance().syncAccount, "UserKey");

        dashboardWebServiceClient = new DashboardWebServiceClient(getContext(), registrationKey, userKey);
    }

    /**
     * Takes no arguments; all setup happens in the lifecycle callbacks and initializeFragmentData.
     */
    public static NewDashboardFragment newInstance() {
        return new NewDashboardFragment();}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // fragmentView is read right after this call, so the base onCreateView must have populated
        // it by the time it returns.
        super.onCreateView(inflater, container, savedInstanceState);

        periodSpinner = (Spinner) fragmentView.findViewById(R.id.period_spinner);
        final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipeContainer);
        // Ends the pull indicator's travel at offset 0 without scaling.
        mSwipeRefreshLayout.setProgressViewEndTarget(false, 0);

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Offline, a pull does nothing except stop the indicator. In both cases
                        // the indicator is stopped immediately, before any chart data arrives,
                        // because the data loads in background tasks.
                        if (SyncManager.isNetworkConnected(getContext())) {
                            LoadDashboardCharts();
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        // The toolbar spinner is filled first because getPeriodSpinner and the restore logic read
        // the toolbar's selected position to decide which period list to build.
        fillToolBarSpinner();
        fillPeriodSpinner();

        return fragmentView;
    }

    private void fillPeriodSpinner()
    {
        // A new adapter is built on every call, so the period entries always match the toolbar
        // view current at that moment.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, getPeriodSpinner());
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        periodSpinner.setAdapter(spinnerAdapter);


        // Restores the index remembered for the current view. Each index was saved from the same
        // view's list, so it stays within that list's range.
        if (getSpinnerItemSelected() == PERFORMANCE_TIMELINE){
            periodSpinner.setSelection(PERFORMANCE_PERIOD_SPINNER_POSITION);
        } else if (getSpinnerItemSelected() == GUESTS_SATISFACTION){
            periodSpinner.setSelection(GUEST_SATISFACTION_SPINNER_POSITION);
        } else {
            periodSpinner.setSelection(PERIOD_SPINNER_POSITION);
        }

        try {
            // If any of the four caught errors occurs, the dropdown keeps its default height.
            // Nothing later in this method depends on this block succeeding.
            final Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);

            // Get private mPopup member variable and try cast to ListPopupWindow
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(periodSpinner);

            // Let the popup height wrap its content
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        catch (NoClassDefFoundError e) {
            // silently fail...
        }
        catch (    ClassCastException e) {
            // silently fail...
        }
        catch (    NoSuchFieldException e) {
            // silently fail...
        }
        catch (    IllegalAccessException e) {
            // silently fail...
        }

        // The handler stores the position under the current view, sends the index to the client as
        // the period, and reloads all charts.
        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The field updated is chosen by the toolbar selection at the time of the event,
                // mirroring the restore branch above so the same view reads it back.
                if (getSpinnerItemSelected() == PERFORMANCE_TIMELINE){
                    PERFORMANCE_PERIOD_SPINNER_POSITION = getPeriodSpinnerItemSelected();
                } else if (getSpinnerItemSelected() == GUESTS_SATISFACTION){
                    GUEST_SATISFACTION_SPINNER_POSITION = getPeriodSpinnerItemSelected();
                } else {
                    PERIOD_SPINNER_POSITION = getPeriodSpinnerItemSelected();
                }

                // The period is sent as the bare index string, so one value covers different
                // labels: guest satisfaction's "last 12 months" and the general list's "24 hours"
                // both send "1".
                int itemPosition = periodSpinner.getSelectedItemPosition();

                dashboardWebServiceClient.setPeriod(String.valueOf(itemPosition));

                LoadDashboardCharts();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Entry order is the value sent as the period, so inserting or reordering an item shifts the
     * value passed to setPeriod for every item after it.
     */
    private ArrayList<String> getPeriodSpinner()
    {
        ArrayList<String> period = new ArrayList<String>();

        if(getSpinnerItemSelected() == PERFORMANCE_TIMELINE){
            period.add(getString(R.string.hours_12));
            period.add(getString(R.string.hours_24));
            period.add(getString(R.string.last_12_days));
            period.add(getString(R.string.last_12_months));
        } else if(getSpinnerItemSelected() == GUESTS_SATISFACTION){

            period.add(getString(R.string.last_12_days));
            period.add(getString(R.string.last_12_months));

        } else {

            // The date labels come from the device clock and default time zone when the list is
            // built, and they change only when the list is rebuilt.
            Calendar  c = Calendar.getInstance();

            String todayDate = DateTimeHelper.getLocalizedFullDateString(getContext(), c.getTime());

            c.add(Calendar.DATE, -1);
            String yesterdayDate = DateTimeHelper.getLocalizedFullDateString(getContext(), c.getTime());


            // A fresh Calendar is taken because c was moved back one day. On the first of a month,
            // reusing it would make "this month" show the previous month.
            c = Calendar.getInstance();
            String thisMonthDate = DateTimeHelper.getLocalizedMonthString(c.getTime());

            c.add(Calendar.MONTH, -1);
            String lastMonthDate = DateTimeHelper.getLocalizedMonthString(c.getTime());

            // Reset again because the previous calendar was moved back a month. In January that
            // calendar already sits in the previous year.
            c = Calendar.getInstance();
            String thisYearDate = DateTimeHelper.getLocalizedYearString(c.getTime());


            period.add(getString(R.string.hours_12));
            period.add(getString(R.string.hours_24));
            period.add(getString(R.string.days_7));

            // Yesterday is listed before today, so yesterday sends period "3" and today sends "4".
            period.add(String.valueOf(yesterdayDate));
            period.add(String.valueOf(todayDate));

            period.add(String.valueOf(thisMonthDate));
            period.add(String.valueOf(lastMonthDate));

            period.add(String.valueOf(thisYearDate));
        }

        return  period;
    }
    /**
     * Returns 0 before the period spinner exists. Once it exists, getSelectedItemPosition returns
     * -1 (AdapterView.INVALID_POSITION) while nothing is selected.
     */
    private int getPeriodSpinnerItemSelected() {

        if(periodSpinner == null)
            return 0;

        return periodSpinner.getSelectedItemPosition();
    }


    @Override
    protected void fillToolBarSpinner() {
        final Spinner spinner = getToolbarSpinner();

        List<String> categories = new ArrayList<>();
        categories.add(getResources().getString(R.string.operation_overview));
        categories.add(getResources().getString(R.string.department_overview));
        categories.add(getResources().getString(R.string.top_requests));
        categories.add(getResources().getString(R.string.top_categories));
        categories.add(getResources().getString(R.string.guests_satisfaction));
        categories.add(getResources().getString(R.string.performance_timeline));
        categories.add(getResources().getString(R.string.pending_requests_overview));

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_item, categories);

        // Drop down layout style
        dataAdapter
                .setDropDownViewResource(R.layout.spinner_drop_down_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {

                // Looked up on every selection rather than kept in a field.
                RelativeLayout spinner_Layout = (RelativeLayout)fragmentView.findViewById(R.id.period_spinner_layout);

                // The pending-requests charts do not use the period, so the period row is hidden
                // and the charts load directly. For other views, rebuilding the period spinner
                // brings its list and remembered index in line with the new view, and the load is
                // left to the period spinner's selection listener.
                if (getSpinnerItemSelected() == PENDING_REQUESTS) {
                    spinner_Layout.setVisibility(View.GONE);
                    LoadDashboardCharts();
                } else {
                    spinner_Layout.setVisibility(View.VISIBLE);
                    fillPeriodSpinner();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

    }

    /**
     * Falls back to 0, the operation overview, when there is no toolbar spinner. With nothing
     * selected the result is -1, which getDashboardCharts turns into an empty card list and the
     * period logic treats as the general eight-entry list.
     */
    private int getSpinnerItemSelected() {
        Spinner spinner = getToolbarSpinner();

        if(spinner == null)
            return 0;

        return spinner.getSelectedItemPosition();
    }

    /**
     * Offline, this hides the content and shows the empty-state text. Online, it builds the cards
     * for the current view and a new adapter. Each online call starts a new background task per
     * card, even if tasks from an earlier call are still running.
     */
    public void LoadDashboardCharts() {

        RelativeLayout content_layout = (RelativeLayout) fragmentView.findViewById(R.id.content_layout);

        if (!SyncManager.isNetworkConnected(getContext())) {
            content_layout.setVisibility(View.GONE);
            LayoutHelper.setEmptyStyleVisibility(fragmentView, "No Data To View", true);
        } else {

            content_layout.setVisibility(View.VISIBLE);
            LayoutHelper.setEmptyStyleVisibility(fragmentView, null, false);

            // The cards come back at once with no data. The grid shows them immediately, and each
            // card fills in when its own task finishes.
            ArrayList<ChartCard> dashboardChartList = getDashboardCharts();

            listAdapter = new DashboardListAdapter(getContext(), dashboardChartList);
            ListGridView listGridView = (ListGridView) fragmentView.findViewById(R.id.list_grid_view);
            listGridView.setAdapter(listAdapter);

        }
    }

    private ArrayList<ChartCard> getDashboardCharts() {

        ArrayList<ChartCard> charts;

        // Card counts per view: operation and department overviews four each, top requests, top
        // categories, performance timeline and pending requests three each, and guest satisfaction
        // five.
        switch (getSpinnerItemSelected()) {

            case OPERATION_OVERVIEW:
                charts = getOperationDashboardCharts();
                break;
            case DEPARTMENT_OVERVIEW:
                charts = getDepartmentDashboardCharts();
                break;
            case TOP_REQUESTS:
                charts = getTopRequestsDashboardCharts();
                break;
            case TOP_CATEGORIES:
                charts = getTopCategoriesDashboardCharts();
                break;
            case GUESTS_SATISFACTION:
                charts = getGuestsSatisfactionCharts();
                break;
            case PERFORMANCE_TIMELINE:
                charts = getWorkBreakDownDashboardCharts();
                break;
            case PENDING_REQUESTS:
                charts = getPendingRequestsCharts();
                break;
            default:
                // Reached for -1 (no selection) or any position outside 0 to 6. The result is a
                // grid with no cards and no tasks started.
                charts = new ArrayList<ChartCard>();
                break;
        }

        return charts;
    }

    /**
     * The third argument is a format resource, not final text: getNewChartCard formats it with the
     * main title, a dash and the subtitle to build the card heading.
     */
    private ArrayList<ChartCard> getOperationDashboardCharts() {

        ArrayList<ChartCard> charts = new ArrayList<>();

        charts.add(getNewChartCard(ChartCard.ChartType.BAR_CHART, ChartChardType.WORK_VOLUME_BY_SOURCE.ordinal(), R.string.overdue_request_title, R.string.finished_requests, R.string.finished_requests_subtitle, 0));

        charts.add(getNewChartCard(ChartCard.ChartType.STACKED_BAR_CHART, ChartChardType.OVERDUE_VOLUME_BY_SOURCE.ordinal(), R.string.overdue_request_title, R.string.overdue_work, R.string.for_finished_requests, 0));

        charts.add(getNewChartCard(ChartCard.ChartType.BAR_CHART, ChartChardType.PROCESS_TIME_BY_SOURCE.ordinal(), R.string.average_process_time_request_title, R.string.process_time_min, R.string.for_finished_requests, 0));

        charts.add(getNewChartCard(ChartCard.ChartType.BAR_CHART, ChartChardType.EFFICIENCY_BY_SOURCE.ordinal(), R.string.efficiency_request_title, R.string.efficiency_ratio_percent, R.string.for_finished_requests, 0));

        return charts;
    }

    /**
     * Used for the performance-timeline view. It has three line charts, and all three fetch the
     * breakdown series for the stored period.
     */
    private ArrayList<ChartCard> getWorkBreakDownDashboardCharts() {

        ArrayList<ChartCard> charts = new ArrayList<>();

        charts.add(getNewChartCard(ChartCard.ChartType.LINE_CHART, ChartChardType.WORK_VOLUME_BREAK_DOWN.ordinal(), R.string.finished_request_title, R.string.finished_requests, R.string.number_of_requests_completed, 0));

        charts.add(getNewChartCard(ChartCard.ChartType.LINE_CHART, ChartChardType.PROCESS_TIME_BREAK_DOWN.ordinal(), R.string.average_process_time_request_title,R.string.process_time_min, R.string.for_requests_completed, 0));

        charts.add(getNewChartCard(ChartCard.ChartType.LINE_CHART, ChartChardType.EFFICIENCY_BREAK_DOWN.ordinal(), R.string.efficiency_request_title, R.string.efficiency_ratio_percent, R.string.for_requests_completed, 0));

        return charts;
    }

    /**
     * Mirrors the operation overview card for card, with department-based IDs, so the two views
     * share the same layout and headings.
     */
    private ArrayList<ChartCard> getDepartmentDashboardCharts() {

        ArrayList<ChartCard> charts = new ArrayList<>();

        charts.add(getNewChartCard(ChartCard.ChartType.BAR_CHART, ChartChardType.WORK_VOLUME_BY_DEPARTMENT.ordinal(), R.string.overdue_request_title, R.string.finished_requests, R.string.finished_requests_subtitle, 0));

        charts.add(getNewChartCard(ChartCard.ChartType.STACKED_BAR_CHART, ChartChardType.OVERDUE_VOLUME_BY_DEPARTMENT.ordinal(), R.string.overdue_request_title, R.string.overdue_work, R.string.for_finished_requests, 0));

        charts.add(getNewChartCard(ChartCard.ChartType.BAR_CHART, ChartChardType.PROCESS_TIME_BY_DEPARTMENT.ordinal(), R.string.average_process_time_request_title,R.string.process_time_min, R.string.for_finished_requests, 0));

        charts.add(getNewChartCard(ChartCard.ChartType.BAR_CHART, ChartChardType.EFFICIENCY_BY_DEPARTMENT.ordinal(), R.string.efficiency_request_title, R.string.efficiency_ratio_percent, R.string.for_finished_requests, 0));

        return charts;
    }

    /**
     * Has no overdue card, unlike the source and department views, so it has three cards instead
     * of four.
     */
    private ArrayList<ChartCard> getTopRequestsDashboardCharts() {
        ArrayList<ChartCard> charts = new ArrayList<>();

        charts.add(getNewChartCard(ChartCard.ChartType.BAR_CHART, ChartChardType.WORK_VOLUME_BY_REQUEST.ordinal(), R.string.efficiency_request_title, R.string.finished_requests, R.string.finished_requests_subtitle, 0));

        charts.add(getNewChartCard(ChartCard.ChartType.BAR_CHART, ChartChardType.PROCESS_TIME_BY_REQUEST.ordinal(), R.string.average_process_time_request_title,R.string.process_time_min, R.string.for_finished_requests, 0));

        charts.add(getNewChartCard(ChartCard.ChartType.BAR_CHART, ChartChardType.EFFICIENCY_BY_REQUEST.ordinal(), R.string.efficiency_request_title, R.string.efficiency_ratio_percent, R.string.for_finished_requests, 0));

        return charts;
    }

    private ArrayList<ChartCard> getTopCategoriesDashboardCharts() {
        ArrayList<ChartCard> charts = new ArrayList<>();

        charts.add(getNewChartCard(ChartCard.ChartType.BAR_CHART, ChartChardType.WORK_VOLUME_BY_CATEGORY.ordinal(), R.string.efficiency_request_title, R.string.finished_requests, R.string.finished_requests_subtitle, 0));

        charts.add(getNewChartCard(ChartCard.ChartType.BAR_CHART, ChartChardType.PROCESS_TIME_BY_CATEGORY.ordinal(), R.string.average_process_time_request_title,R.string.process_time_min, R.string.for_finished_requests, 0));

        charts.add(getNewChartCard(ChartCard.ChartType.BAR_CHART, ChartChardType.EFFICIENCY_BY_CATEGORY.ordinal(), R.string.efficiency_request_title, R.string.efficiency_ratio_percent, R.string.for_finished_requests, 0));

        return charts;
    }

    /**
     * A pie chart followed by two stacked bars. Every request here ignores the period spinner,
     * which is hidden for this view.
     */
    private ArrayList<ChartCard> getPendingRequestsCharts() {
        ArrayList<ChartCard> charts = new ArrayList<>();

        charts.add(getNewChartCard(ChartCard.ChartType.PIE_CHART, ChartChardType.PENDING_REQUESTS_VOLUME.ordinal(), R.string.efficiency_request_title, R.string.pending_requests_by_status, R.string.pending_volume_subtitle, 0));

        charts.add(getNewChartCard(ChartCard.ChartType.STACKED_BAR_CHART, ChartChardType.PENDING_REQUESTS_BY_STATUS_VOLUME.ordinal(), R.string.efficiency_request_title, R.string.pending_requests_aging, R.string.pending_requests_chart_subtitle, 0));

        charts.add(getNewChartCard(ChartCard.ChartType.STACKED_BAR_CHART, ChartChardType.PENDING_REQUESTS_BY_SOURCE.ordinal(), R.string.efficiency_request_title, R.string.pending_requests_by_source, R.string.pending_by_source_subtitle, 0));

        return charts;
    }

    /**
     * Every card in this view passes 5 as the maximum number of chart points, while all other
     * views pass 0.
     */
    private ArrayList<ChartCard> getGuestsSatisfactionCharts() {

        ArrayList<ChartCard> charts = new ArrayList<>();

        charts.add(getNewChartCard(ChartCard.ChartType.PIE_CHART, ChartChardType.COURTESY_CALL_BY_SOURCE.ordinal(), R.string.finished_request_title, R.string.courtesy_calls, R.string.courtesy_calls_subtitle, 5));

        charts.add(getNewChartCard(ChartCard.ChartType.BAR_CHART, ChartChardType.SURVEY_RESPONSES.ordinal(), R.string.finished_request_title, R.string.count_survey, R.string.count_survey_subtitle, 5));

        charts.add(getNewChartCard(ChartCard.ChartType.BAR_CHART, ChartChardType.SURVEY_AVERAGE_SCORE.ordinal(), R.string.finished_request_title, R.string.average_survey, R.string.average_survey_subtitle, 5));

        charts.add(getNewChartCard(ChartCard.ChartType.LINE_CHART, ChartChardType.SURVEY_RESPONSES_TIMELINE.ordinal(), R.string.finished_request_title, R.string.count_survey_score, R.string.count_survey_score_subtitle, 5));

        charts.add(getNewChartCard(ChartCard.ChartType.LINE_CHART, ChartChardType.SURVEY_RESPONSES_AVERAGE_SCORE_TIMELINE.ordinal(), R.string.finished_request_title, R.string.average_survey_score, R.string.average_survey_score_subtitle, 5));

        return charts;
    }

    /**
     * Builds the card, sets its ID, heading and options, inflates its chart, and starts its fetch
     * task before returning. As a result, the returned card is already waiting for data.
     */
    private ChartCard getNewChartCard(ChartCard.ChartType chartType, int cardID, @StringRes int cardTitleID, @StringRes int cardMainTitle, @StringRes int cardSubTitle, int maxNumberOfChartPoints) {

        String title = "";
        String mainTitle = "";
        Resources res = getContext().getResources();

        // When no main-title resource is given (0), the title-format resource is read as plain
        // text and used as the main title.
        if (cardMainTitle != 0) {
            mainTitle = getString(cardMainTitle);
        } else {
            mainTitle = getString(cardTitleID);
        }

        if(cardSubTitle != 0){
            // The format resource receives three arguments in order: the main title, the dash
            // string and the subtitle text. With no subtitle (0), the heading is just the main
            // title.
            title = res.getString(cardTitleID, mainTitle,  getString(R.string.dash), getString(cardSubTitle));
        }else{
            title = mainTitle;
        }

        // The ID must be set before the task is constructed, because ChartAsyncTask copies the ID
        // in its constructor and uses that copy to choose the request.
        ChartCard chartCard = new ChartCard(getContext(), chartType);
        chartCard.setChartCardID(cardID);
        chartCard.setChartCardTitle(title);
        chartCard.setMaxNumberOfChartPoints(maxNumberOfChartPoints);
        // The length is of the main title alone, not of the full formatted heading.
        chartCard.setCardMainTitleLength(mainTitle.length());
        chartCard.inflateChart();

        // On Honeycomb and later, the thread-pool executor lets the cards of one view fetch in
        // parallel instead of queueing behind each other.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new ChartAsyncTask(chartCard).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new ChartAsyncTask(chartCard).execute();
        }

        return chartCard;
    }

    // Inner class: chart async task
    private class ChartAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Assigned in doInBackground on a worker thread and read in the callback on the main
         * thread. AsyncTask runs onPostExecute after doInBackground completes, so the callback
         * sees the assigned list.
         */
        ArrayList<ChartDataPoint> chartDataPointsList;
        private boolean hasError = false;
        /**
         * Copied from the card when the task is created, so later changes to the card's ID do not
         * affect which request this task makes.
         */
        private int chartCardID;
        private Exception backgroundException;
        private IAsyncTaskCallbackListener callbackListener;

        public ChartAsyncTask(final ChartCard chartCard) {
            this.chartCardID = chartCard.getChartCardID();

            // The callback holds the card so the result reaches the exact card that started this
            // task, even after the grid has been given another adapter.
            this.callbackListener = new IAsyncTaskCallbackListener() {
                @Override
                public void onFinish(Object result) {
                    chartCard.setChartDataSource(chartDataPointsList);
                    listAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable error) {
                    // The failed fetch left an empty list, so the card shows its empty state.
                    onFinish(null);
                }
            };
        }

        @Override
        protected Void doInBackground(Void... urls) {
            try {
                if (chartCardID == NewDashboardFragment.ChartChardType.PENDING_REQUESTS_BY_STATUS_VOLUME.ordinal()) {
                    chartDataPointsList = dashboardWebServiceClient.getPendingRequestByStatusChartDataPoints();

                } else if (chartCardID == ChartChardType.PENDING_WORK_REQUESTS_BY_SOURCE.ordinal()) {
                    chartDataPointsList = dashboardWebServiceClient.getPendingWorkRequestsBySourceChartDataPoints();
                } else if (chartCardID == ChartChardType.WORK_VOLUME_BY_SOURCE.ordinal()) {
                    chartDataPointsList = dashboardWebServiceClient.getMasterSourceVolumeChartDataPoints();
                } else if (chartCardID == ChartChardType.PROCESS_TIME_BY_SOURCE.ordinal()) {
                    chartDataPointsList = dashboardWebServiceClient.getMasterSourceProcessTimeChartDataPoints();
                } else if (chartCardID == ChartChardType.COURTESY_CALL_BY_SOURCE.ordinal()) {
                    chartDataPointsList = dashboardWebServiceClient.getMasterCCallChartDataPoints();
                } else if (chartCardID == ChartChardType.EFFICIENCY_BY_SOURCE.ordinal()) {
                    chartDataPointsList = dashboardWebServiceClient.getMasterSourceEfficiencyChartDataPoints();
                } else if (chartCardID == ChartChardType.OVERDUE_VOLUME_BY_SOURCE.ordinal()) {
                    chartDataPointsList = dashboardWebServiceClient.getMasterSourceOverdueVolumeChartDataPoints();
                } else if (chartCardID == ChartChardType.WORK_VOLUME_BY_DEPARTMENT.ordinal()) {
                    chartDataPointsList = dashboardWebServiceClient.getMasterDepartmentVolumeChartDataPoints();
                } else if (chartCardID == ChartChardType.PROCESS_TIME_BY_DEPARTMENT.ordinal()) {
                    chartDataPointsList = dashboardWebServiceClient.getMasterDepartmentProcessTimeChartDataPoints();
                } else if (chartCardID == ChartChardType.EFFICIENCY_BY_DEPARTMENT.ordinal()) {
                    chartDataPointsList = dashboardWebServiceClient.getMasterDepartmentEfficiencyChartDataPoints();
                } else if (chartCardID == ChartChardType.OVERDUE_VOLUME_BY_DEPARTMENT.ordinal()) {
                    chartDataPointsList = dashboardWebServiceClient.getMasterDepartmentOverdueVolumeChartDataPoints();
                } else if (chartCardID == ChartChardType.WORK_VOLUME_BY_REQUEST.ordinal()) {
                    chartDataPointsList = dashboardWebServiceClient.getMasterRequestVolumeChartDataPoints();
                } else if (chartCardID == ChartChardType.PROCESS_TIME_BY_REQUEST.ordinal()) {
                    chartDataPointsList = dashboardWebServiceClient.getMasterRequestProcessTimeAverageChartDataPoints();
                } else if (chartCardID == ChartChardType.EFFICIENCY_BY_REQUEST.ordinal()) {
                    chartDataPointsList = dashboardWebServiceClient.getMasterRequestEfficiencyChartDataPoints();
                } else if (chartCardID == ChartChardType.WORK_VOLUME_BY_CATEGORY.ordinal()) {
                    chartDataPointsList = dashboardWebServiceClient.getCategoryVolumeChartDataPoints();
                } else if (chartCardID == ChartChardType.PROCESS_TIME_BY_CATEGORY.ordinal()) {
                    chartDataPointsList = dashboardWebServiceClient.getCategoryProcessTimeChartDataPoints();
                } else if (chartCardID == ChartChardType.EFFICIENCY_BY_CATEGORY.ordinal()) {
                    chartDataPointsList = dashboardWebServiceClient.getCategoryEfficiencyChartDataPoints();
                } else if (chartCardID == ChartChardType.WORK_VOLUME_BREAK_DOWN.ordinal()) {
                    chartDataPointsList = dashboardWebServiceClient.getWorkVolumeBreakdownChartDataPoints();
                } else if (chartCardID == ChartChardType.PROCESS_TIME_BREAK_DOWN.ordinal()) {
                    chartDataPointsList = dashboardWebServiceClient.getWorkProcessTimeAverageBreakdownChartDataPoints();
                } else if (chartCardID == ChartChardType.EFFICIENCY_BREAK_DOWN.ordinal()) {
                    chartDataPointsList = dashboardWebServiceClient.getWorkEfficiencyAverageBreakdownChartDataPoints();
                } else if (chartCardID == ChartChardType.SURVEY_AVERAGE_SCORE.ordinal()) {
                    chartDataPointsList = dashboardWebServiceClient.getSurveyAverageScoreChartDataPoints();
                } else if (chartCardID == ChartChardType.SURVEY_RESPONSES.ordinal()) {
                    chartDataPointsList = dashboardWebServiceClient.getSurveyResponsesChartDataPoints();
                } else if (chartCardID == ChartChardType.SURVEY_RESPONSES_AVERAGE_SCORE_TIMELINE.ordinal()) {
                    chartDataPointsList = dashboardWebServiceClient.getSurveyAverageScoreTimeLineChartDataPoints();
                } else if (chartCardID == ChartChardType.SURVEY_RESPONSES_TIMELINE.ordinal()) {
                    chartDataPointsList = dashboardWebServiceClient.getSurveyResponsesTimeLineChartDataPoints();
                } else if (chartCardID == ChartChardType.PENDING_REQUESTS_VOLUME.ordinal()) {
                    chartDataPointsList = dashboardWebServiceClient.getPendingWorkRequestsVolumeChartDataPoints();
                } else if (chartCardID == ChartChardType.PENDING_REQUESTS_BY_SOURCE.ordinal()) {
                    chartDataPointsList = dashboardWebServiceClient.getPendingRequestBySourceChartDataPoints();
                } else {
                    chartDataPointsList = new ArrayList<>();
                }
            } catch (Exception e) {
                this.hasError = true;
                this.backgroundException = e;
                chartDataPointsList = new ArrayList<>();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {

            // onFinish attaches the data and refreshes the list; onError does the same with the
            // empty list a failed fetch leaves.
            if (!hasError) {
                this.callbackListener.onFinish(unused);
            } else {
                this.callbackListener.onError(this.backgroundException);
            }
        }
    }

    /**
     * Ignores the parcel contents and always returns a fresh fragment with default fields, so
     * remembered period indexes and the client are not carried over. newArray returns an array of
     * nulls of the requested size.
     */
    public static final Parcelable.Creator<NewDashboardFragment> CREATOR = new Parcelable.Creator<NewDashboardFragment>() {

        @Override
        public NewDashboardFragment createFromParcel(Parcel source) {
            return new NewDashboardFragment();
        }

        @Override
        public NewDashboardFragment[] newArray(int size) {
            return new NewDashboardFragment[size];
        }
    };
}
