package com.dravivio.horizonqms.qmsmobile.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.activities.FragmentLoaderActivity;
import com.dravivio.horizonqms.qmsmobile.behaviors.IActionbar;
import com.dravivio.horizonqms.qmsmobile.behaviors.IClickableListItem;
import com.dravivio.horizonqms.qmsmobile.behaviors.IHidingScrollListener;
import com.dravivio.horizonqms.qmsmobile.behaviors.ISearchableFragment;
import com.dravivio.horizonqms.qmsmobile.components.BottomSheetDialog;
import com.dravivio.horizonqms.qmsmobile.components.RecyclerView.ListRecyclerView;
import com.dravivio.horizonqms.qmsmobile.components.fab.FloatingActionButton;
import com.dravivio.horizonqms.qmsmobile.components.fab.FloatingActionsMenu;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.DataSelector;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.TaskSheetDataReader;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.TaskSheetLocationDataSelector;
import com.dravivio.horizonqms.qmsmobile.data.dataParsers.TaskSheetLocationCursorParser;
import com.dravivio.horizonqms.qmsmobile.data.providers.ConfigProviderContract;
import com.dravivio.horizonqms.qmsmobile.data.providers.TaskSheetProviderContract;
import com.dravivio.horizonqms.qmsmobile.filters.TaskSheetLocationsFilter;
import com.dravivio.horizonqms.qmsmobile.layoutAdapters.LocationListAdapter;
import com.dravivio.horizonqms.qmsmobile.managers.UserAuthorization;
import com.dravivio.horizonqms.qmsmobile.models.DbModelBase;
import com.dravivio.horizonqms.qmsmobile.models.KeyValuePair;
import com.dravivio.horizonqms.qmsmobile.models.TaskSheet;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A TaskSheetLocationsFragment that shows the task sheet locations
 */
public class TaskSheetLocationsFragment extends FragmentBase implements IClickableListItem,
        ISearchableFragment, IActionbar, IHidingScrollListener {
    /**
     * Log tag, kept short enough for Android's tag length limit.
     */
    private static final String TAG = "TaskSheetLocaFragment";
    private static final String PREFERENCES_FILTER = "TaskSheetLocationsFilter";
    /**
     * Spinner key for the "all sheets" entry. It maps to task sheet id 0 wherever the selection is
     * turned into an id.
     */
    private static final String ALL_SHEETS = "allSheets";
    /**
     * Spinner key for the placeholder shown when no sheets match. It maps to task sheet id -1.
     * Neither key is numeric, so only real sheet ids reach Long.parseLong.
     */
    private static final String NO_SHEETS = "noSheets";
    private String agentCode;
    private String propertyCode;
    private ArrayList<String> dates;
    private String selectedDate;
    private String selectedAgent;
    private String selectedPropertyCode;

    private TaskSheetDataReader taskSheetDataReader;
    private LocationListAdapter locationListAdapter;
    private ListRecyclerView recyclerView;
    private BottomSheetDialog bottomSheetDialog;

    private FloatingActionButton fetchFab;
    private KeyValuePair keyValuePair;

    public TaskSheetLocationsFragment() {
    }

    /**
     * Registers three content URIs so the list reloads when tasks, locations or sheets change. It
     * also creates the data reader used by the spinner and the loader.
     */
    @Override
    protected void initializeFragmentData(Context context) {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(TaskSheetProviderContract.TaskSheetTasks.CONTENT_URI);
        uris.add(ConfigProviderContract.Locations.CONTENT_URI);
        uris.add(TaskSheetProviderContract.TaskSheets.CONTENT_URI);

        setFragmentLayoutID(R.layout.task_sheet_fragment);
        setPreferencesFilterName(PREFERENCES_FILTER);

        setHasOptionsMenu(true);

        // Enable and customize the toolbar spinner
        setToolbarSpinnerEnabled(true);
        setToolbarSpinnerSelectionPreserved(true);
        // Add a loader observer on the specific uri
        setLoaderObserversUri(uris);
        taskSheetDataReader = new TaskSheetDataReader(context);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, container, savedInstanceState);
        locationListAdapter = new LocationListAdapter();
        recyclerView = (ListRecyclerView) fragmentView.findViewById(R.id.recyclerView);
        recyclerView.attach(this, locationListAdapter, true, true);
        return fragmentView;
    }

    /**
     * Besides building the items, this refreshes dates, agentCode and propertyCode from the saved
     * filter. onCreateLoader and onFilterDialogSave read those fields, so this must run first.
     * Only the first saved date is used. The result is never empty. For example, 3 sheets give 4
     * items ("all" plus 3 sheets), 1 sheet gives 1 item with no "all" entry, and 0 sheets give the
     * single NO_SHEETS item.
     */
    @Override
    protected List<KeyValuePair> getToolbarSpinnerItems() {
        // We need first to get the taskSheets ids for the current filter (date and agent),
        // then bind them to the spinner view for the user to select one of them
        List<KeyValuePair> keyValuePairs = new ArrayList<>();
        dates = TaskSheetLocationsFilter.GetTaskSheetDateFromSavedFilter(getContext());
        agentCode = TaskSheetLocationsFilter.GetTaskSheetAgentFromSavedFilter(getContext());
        propertyCode = TaskSheetLocationsFilter.getPropertyFromSavedFilter(getContext());

        ArrayList<TaskSheet> taskSheets;
        // Web API levels below 6 are queried without the property code.
        if (QMSWebServiceClient.getLoadedWebApi(getContext())<6){
            taskSheets = taskSheetDataReader.getAllTaskSheets(null, agentCode, dates.get(0));
        }else {
            taskSheets = taskSheetDataReader.getAllTaskSheets(propertyCode, agentCode, dates.get(0));
        }
        // format the spinner items and add them to the list
        // first add all task sheets option
        if (taskSheets.size() > 1) {
            KeyValuePair taskSheetsKeyValuePairs = new KeyValuePair(ALL_SHEETS, String.valueOf(getString(R.string.all_sheets)));
            keyValuePairs.add(taskSheetsKeyValuePairs);
        }

        // fill in all task sheets
        for (TaskSheet taskSheet : taskSheets) {
            KeyValuePair taskSheetsKeyValuePairs = new KeyValuePair(String.valueOf(taskSheet.getTaskSheetID()), String.valueOf(getString(R.string.sheet) + " [" + taskSheet.getPMSTaskSheetID() + "]"));
            keyValuePairs.add(taskSheetsKeyValuePairs);
        }

        // if the keyValuePairs is empty then this indicates that there are no task sheets
        if (keyValuePairs.size() == 0) {
            KeyValuePair taskSheetsKeyValuePairs = new KeyValuePair(NO_SHEETS, "");
            keyValuePairs.add(taskSheetsKeyValuePairs);
        }
        return keyValuePairs;
    }

    /**
     * Builds the loader for whichever spinner entry is selected and resets scroll position and
     * selection first.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.v(TAG, "onCreateLoader: started for loader#" + id);
        // reset the recycler view data
        recyclerView.scrollToPosition(0);
        recyclerView.getListAdapter().setSelected_ID(-1L, 0);

        // These snapshot the filter values this load used. onFilterDialogSave compares against
        // them to decide whether the spinner must be rebuilt.
        selectedAgent = agentCode;
        selectedDate = dates.get(0);
        selectedPropertyCode = propertyCode;

        Spinner spinner = getToolbarSpinner();
        // keyValuePair is set only here. bindFragmentData, OnSearchClose and onListItemClick read
        // it, so they depend on a loader having been created.
        keyValuePair = (KeyValuePair) spinner.getSelectedItem();
        TaskSheetLocationDataSelector taskSheetLocationDataSelector = TaskSheetLocationsFilter.GetLocationSelectorFromSavedFilter(getContext());
        locationListAdapter.setTaskSheetLocationDataSelector(taskSheetLocationDataSelector);

        // Maps the selection to a sheet id: ALL_SHEETS is 0, NO_SHEETS is -1, anything else is the
        // parsed id. For example, key "42" gives 42. The same mapping appears in bindFragmentData
        // and onListItemClick and must stay in step with this one.
        switch (keyValuePair.getKey()) {
            case ALL_SHEETS:
                spinner.setVisibility(View.VISIBLE);
                getActivity().setTitle("");
                // here we set task sheet id to 0 to show all sheets (all card tasks from all sheets), see setTaskSheetLocationDataSelector
                taskSheetLocationDataSelector.setTaskSheetID(0);
                break;

            case NO_SHEETS:
                spinner.setVisibility(View.GONE);
                getActivity().setTitle(getString(R.string.task_sheets));
                // here we set task sheet id to -1 to show no sheets (no tasks), see setTaskSheetLocationDataSelector
                taskSheetLocationDataSelector.setTaskSheetID(-1);
                break;

            default:
                spinner.setVisibility(View.VISIBLE);
                getActivity().setTitle("");
                // here we set the task sheet id to the selected to show the card tasks (all tasks in the specific sheet), see setTaskSheetLocationDataSelector
                taskSheetLocationDataSelector.setTaskSheetID(Long.parseLong(keyValuePair.getKey()));
                break;
        }

        return taskSheetDataReader.getTaskSheetLocationsLoader(taskSheetLocationDataSelector);

    }

    @Override
    protected void bindFragmentData(Loader<Cursor> loader, Cursor data) {
        super.bindFragmentData(loader, data);

        // The adapter gets the same sheet id the selector was given in onCreateLoader.
        switch (keyValuePair.getKey()) {
            case ALL_SHEETS:
                // here we set task sheet id to 0 to show all sheets (all card tasks from all sheets), see cursor parser
                locationListAdapter.setTaskSheetID(0);
                break;

            case NO_SHEETS:
                // here we set task sheet ID to -1 to show no sheets (no tasks), see cursor parser
                locationListAdapter.setTaskSheetID(-1);
                break;

            default:
                // here we set the task sheet id to the selected to show the card tasks (all tasks in the specific sheet), see cursor parser
                locationListAdapter.setTaskSheetID(Long.parseLong(keyValuePair.getKey()));
                break;
        }

        Log.d(TAG, "bindFragmentData: started");
        recyclerView.bindListAdapter(data, new TaskSheetLocationCursorParser(), true);
    }

    @Override
    public boolean isToolbarFilterMenuEnabled() {
        return true;
    }

    @Override
    public boolean isToolbarSearchMenuEnabled() {
        return true;
    }

    @Override
    public boolean OnSearchQuerySubmit(String query, boolean restoringSearchState) {
        return recyclerView.filterList(query, true);
    }

    @Override
    public boolean OnSearchQueryChange(String query) {
        return recyclerView.filterList(query, false);
    }

    @Override
    public boolean OnSearchQueryApplied(String query, boolean searchStateRestored) {
        // When search state is being restored, the current scroll position is kept.
        if (!searchStateRestored) {
            // Scroll the recyclerView to start
            recyclerView.scrollToPosition(0);
        }
        recyclerView.getListAdapter().notifyDataSetChanged();
        return false;
    }

    @Override
    public boolean OnSearchOpen(View view) {
        return false;
    }

    @Override
    public boolean OnSearchClose() {
        Spinner spinner = getToolbarSpinner();
        // With no sheets, the spinner stays hidden and the title stays on task sheets after search
        // closes, matching the NO_SHEETS branch of onCreateLoader.
        if (keyValuePair.getKey().equals(NO_SHEETS)) {
            spinner.setVisibility(View.GONE);
            getActivity().setTitle(getString(R.string.task_sheets));
        }
        return false;
    }

    @Override
    public boolean OnSearchClosing(MenuItem menuItem) {
        return false;
    }


    @Override
    public void loadFilterDialog() {
        Log.d(TAG, "loadFilterDialog: started");
        // We will use the saved settings on the filter dialog, therefore we pass true to the constructor
        TaskSheetLocationsFilter taskSheetLocationsFilter = new TaskSheetLocationsFilter(getContext(), this, inflater, true);
        taskSheetLocationsFilter.showFilterDialog();
        Log.d(TAG, "loadFilterDialog: end");
    }

    @Override
    public void onFilterDialogSave(DataSelector selector) {

        // Called only to reload the filter fields; the returned list is discarded.
        getToolbarSpinnerItems();
        // The spinner is refilled only when agent, date or property differ from the values of the
        // last load. Objects.equals also covers null codes.
        if (!Objects.equals(selectedAgent, agentCode) || !Objects.equals(selectedDate, dates.get(0)) || !Objects.equals(selectedPropertyCode, propertyCode)) {
            fillToolBarSpinner();
        }

        // Reload the fragment data with the new filter
        loadFragmentData(true);
    }

    @Override
    public void onFilterDialogCancel() {
        // Do nothing
    }

    @Override
    protected boolean isFragmentDataEmpty() {
        return recyclerView.isEmpty();
    }

    @Override
    public void onListItemClick(View view, int position, DbModelBase listItem) {
        // A null item is ignored.
        if (listItem != null) {
            // Get the selected task sheet id from the spinner selection
            long taskSheetID;
            // Same sheet id mapping as onCreateLoader. The details fragment receives 0 for all
            // sheets and -1 for none.
            switch (keyValuePair.getKey()) {
                case ALL_SHEETS:
                    taskSheetID = 0;
                    break;

                case NO_SHEETS:
                    taskSheetID = -1;
                    break;

                default:
                    taskSheetID = Long.parseLong(keyValuePair.getKey());
                    break;
            }
            // Create the tasks fragment for viewing the location details
            TaskSheetLocationsTasksFragment taskSheetLocationsTasksFragment = TaskSheetLocationsTasksFragment.newInstance(listItem.get_ID(), taskSheetID, false);
            Intent intent = FragmentLoaderActivity.getIntent(getContext(), FragmentLoaderActivity.class, taskSheetLocationsTasksFragment);
            startActivity(intent);
        }

    }

    @Override
    public void initializeActionbarButtons(ArrayList<RelativeLayout> buttons) {
        // Not used, this fragment uses a floating action button
    }


    @Override
    public void initializeFloatingActionButton(FloatingActionButton fab) {
        // Kept for the scroll callbacks, which assume this method has already run.
        fetchFab = fab;
        UserAuthorization userAuthorization = new UserAuthorization(getContext());
        // The fab's style depends on whether the user may fetch task sheets.
        LayoutHelper.setActionBarFabStyle(getContext(), fab, R.drawable.more_icon, userAuthorization.canFetchTaskSheets(), true);
        // Attach the click listener from here
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBottomSheet();
            }
        });
    }

    @Override
    public void initializeFloatingActionMenu(FloatingActionsMenu fab) {
        // Not used, this fragment uses a floating action button
    }

    @Override
    public ActionbarStyle getActionbarStyle() {
        return ActionbarStyle.FLOATING_ACTION_BUTTON;
    }

    private void openBottomSheet() {
        bottomSheetDialog = new BottomSheetDialog(getContext(), getString(R.string.action_to_take));
        bottomSheetDialog.addBottomSheetItem(R.string.fetch_task_Sheets, R.drawable.task_sheets_icon, true, getFetchTasksheetsClickListener());
        bottomSheetDialog.show();
    }

    private View.OnClickListener getFetchTasksheetsClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is closed before the fetch screen is started.
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }

                //Note: the Fetch task sheets function is going to be implemented in the
                // FetchTaskSheetsFragment class
                // Here we just request loading it
                FetchTaskSheetsFragment fetchTaskSheetsFragment = new FetchTaskSheetsFragment();
                Intent intent = FragmentLoaderActivity.getIntent(getContext(), FragmentLoaderActivity.class, fetchTaskSheetsFragment, true);
                startActivity(intent);
            }
        };
    }

    @Override
    public void onScrollingHide() {
        fetchFab.animateFabOut();
    }

    @Override
    public void onScrollingShow() {
        fetchFab.animateFabIn();
    }

    /**
     * Recreates a fresh fragment; nothing is read from the parcel.
     */
    public static final Parcelable.Creator<TaskSheetLocationsFragment> CREATOR = new Parcelable.Creator<TaskSheetLocationsFragment>() {
        @Override
        public TaskSheetLocationsFragment createFromParcel(Parcel in) {
            return new TaskSheetLocationsFragment();
        }

        @Override
        public TaskSheetLocationsFragment[] newArray(int size) {
            return new TaskSheetLocationsFragment[size];
        }
    };
}
