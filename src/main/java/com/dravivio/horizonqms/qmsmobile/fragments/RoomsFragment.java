/*
 * Shows the room list, loaded through a cursor loader, that the user can search and filter, and
 * opens a status screen for the tapped room. In a landscape layout a details pane next to the list
 * holds either an EmptyFragment placeholder or a ChangeRoomStatusDialogFragment for the selected
 * room. In portrait the pane is hidden and a tap starts FragmentLoaderActivity instead.
 * onViewStateRestored picks the pane content from the adapter's selected ID. onCreateLoader clears
 * that selection and builds the query from the saved filter, and bindFragmentData feeds the
 * resulting cursor to the list adapter. The search callbacks filter the list in place and blank
 * the details pane when the selection no longer passes the filter.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.activities.FragmentLoaderActivity;
import com.dravivio.horizonqms.qmsmobile.behaviors.IClickableListItem;
import com.dravivio.horizonqms.qmsmobile.behaviors.ISearchableFragment;
import com.dravivio.horizonqms.qmsmobile.components.BottomSheetDialog;
import com.dravivio.horizonqms.qmsmobile.components.RecyclerView.ListRecyclerView;
import com.dravivio.horizonqms.qmsmobile.components.fab.FloatingActionButton;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.ConfigDataAdapter;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.ConfigDataReader;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.DataSelector;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.RoomsDataSelector;
import com.dravivio.horizonqms.qmsmobile.data.dataParsers.LocationCursorParser;
import com.dravivio.horizonqms.qmsmobile.filters.RoomsFilter;
import com.dravivio.horizonqms.qmsmobile.layoutAdapters.RoomsListAdapter;
import com.dravivio.horizonqms.qmsmobile.managers.UserAuthorization;
import com.dravivio.horizonqms.qmsmobile.models.DbModelBase;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

public class RoomsFragment extends FragmentBase implements ISearchableFragment, IClickableListItem {

    public static final String ID = "ID";
    public static final String MODE = "MODE";
    /**
     * createFromParcel reads nothing from the parcel, so a recreated instance has no arguments and
     * falls back to the defaults of the two argument getters.
     */
    public static final Parcelable.Creator<RoomsFragment> CREATOR = new Parcelable.Creator<RoomsFragment>() {
        @Override
        public RoomsFragment createFromParcel(Parcel in) {
            return new RoomsFragment();
        }

        @Override
        public RoomsFragment[] newArray(int size) {
            return new RoomsFragment[size];
        }
    };
    private static final String TAG = "RoomsFragment";
    /**
     * Passed to the base class in initializeFragmentData as the preferences name under which this
     * screen's filter is kept.
     */
    private static final String PREFERENCES_FILTER = "RoomsFilter";
    private BottomSheetDialog bottomSheetDialog;
    private ListRecyclerView recyclerView;
    private FloatingActionButton addFab;
    private ConfigDataAdapter configDataAdapter;
    private UserAuthorization userAuthorization;

    /**
     * Returns 0 when the fragment has no arguments or no "Filter" key. newInstance writes the
     * value with putLong, which matches the getLong here. Any nonzero value turns off the toolbar
     * filter menu.
     */
    private long getFilterBundleArgument() {
        long filter = 0L;
        Bundle bundle = getArguments();
        if (bundle != null) {
            filter = bundle.getLong("Filter", 0L);
        }
        return filter;
    }

    /**
     * Falls back to 0 when no arguments or no "Caller" key are present.
     */
    private int getCallerBundleArgument() {
        int caller = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {
            caller = bundle.getInt("Caller", 0);
        }
        return caller;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.rooms);
    }

    @Override
    protected void initializeFragmentData(Context context) {
        setFragmentLayoutID(R.layout.rooms_fragment);
        setPreferencesFilterName(PREFERENCES_FILTER);
    }

    /**
     * The int filter is widened to long before it is stored. For example, newInstance(2, 5) stores
     * Caller=2 and Filter=5L, so isToolbarFilterMenuEnabled returns false for that instance.
     */
    public static RoomsFragment newInstance(int caller, int filter) {

        RoomsFragment roomsFragment = new RoomsFragment();
        Bundle args = new Bundle();
        args.putInt("Caller", caller);
        args.putLong("Filter", filter);
        roomsFragment.setArguments(args);
        return roomsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the options menu callbacks that the toolbar search and filter items need.
        setHasOptionsMenu(true);
        configDataAdapter = new ConfigDataAdapter(getContext());
        userAuthorization = new UserAuthorization(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // fragmentView is read just below, after this base call.
        super.onCreateView(inflater, container, savedInstanceState);

        recyclerView = (ListRecyclerView) fragmentView.findViewById(R.id.recyclerView);
        recyclerView.attach(this, new RoomsListAdapter(), true, true);

        // hide or show details pane
        if (fragmentView != null) {
            RelativeLayout detailsPane = (RelativeLayout) fragmentView.findViewById(R.id.details_pane);
            if (detailsPane != null) {
                // The pane is shown only in the landscape layout. In portrait it is GONE, so it
                // takes no space, and details open in a separate activity instead.
                if (isLandscapeLayout()) {
                    Log.d(TAG, "onCreateView: show details pane");
                    detailsPane.setVisibility(RelativeLayout.VISIBLE);
                } else {
                    Log.d(TAG, "onCreateView: hide details pane");
                    detailsPane.setVisibility(RelativeLayout.GONE);
                }
            }
        }
        return fragmentView;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {

        super.onViewStateRestored(savedInstanceState);
        FragmentLoader fragmentLoader = new FragmentLoader(getFragmentManager());
        // The selection the adapter kept across the configuration change. onCreateLoader resets it
        // to -1, so any value of 0 or less means no room is selected.
        long restored_ID = recyclerView.getListAdapter().getSelected_ID();

        // A null state means a first start. Otherwise there are three cases: landscape with a
        // selected room reloads that room's details, landscape without a selection shows the
        // placeholder, and portrait removes any leftover details fragment. For example, rotating
        // to landscape with room 12 selected gives restored_ID=12, so the status fragment for 12
        // is loaded into the pane.
        if (savedInstanceState == null) {
            // just started
            if (isLandscapeLayout()) {
                // load empty fragment into details container
                EmptyFragment emptyFragment = EmptyFragment.newInstance(getString(R.string.no_item_selected_in_the_list));
                fragmentLoader.loadFragment(getContext(), emptyFragment, R.id.details_container_layout, true, false);
            }
        } else {
            // config. changed
            if (isLandscapeLayout() && restored_ID > 0) {
                // reload details fragment
                ChangeRoomStatusDialogFragment roomStatusDialogFragment = ChangeRoomStatusDialogFragment.newInstance(restored_ID, true);
                fragmentLoader.loadFragment(getContext(), roomStatusDialogFragment, R.id.details_container_layout, true, false);
            } else {
                if (isLandscapeLayout() && restored_ID <= 0) {
                    // load empty fragment into details container
                    EmptyFragment emptyFragment = EmptyFragment.newInstance(getString(R.string.no_item_selected_in_the_list));
                    fragmentLoader.loadFragment(getContext(), emptyFragment, R.id.details_container_layout, true, false);
                } else {
                    // delete details fragment instances in portrate mode

                    if (!isLandscapeLayout()) {
                        Log.d(TAG, "onViewStateRestored: portrate, finding details fragment");
                        // The details fragment is looked up by its simple class name. The same tag
                        // is used for every lookup in this class.
                        Fragment fragment = getFragmentManager().findFragmentByTag(ChangeRoomStatusDialogFragment.class.getSimpleName());
                        if (fragment != null) {
                            Log.d(TAG, "onViewStateRestored: portrate, deleting details fragment-" + fragment.getClass().getSimpleName());
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            fragmentTransaction.remove(fragment);
                            fragmentTransaction.commit();
                        }
                    }
                }
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.v(TAG, "onCreateLoader: started for loader#" + id);

        // A fresh query may not contain the previous rows, so the list goes back to the top and
        // the selection is cleared to -1 before loading.
        recyclerView.scrollToPosition(0);
        recyclerView.getListAdapter().setSelected_ID(-1L, 0);

        // The details fragment stays attached in landscape but is shown as empty, because the
        // selection was just cleared.
        if (isLandscapeLayout()) {
            ChangeRoomStatusDialogFragment fragment = (ChangeRoomStatusDialogFragment) getFragmentManager().findFragmentByTag(ChangeRoomStatusDialogFragment.class.getSimpleName());
            if (fragment != null) {
                Log.d(TAG, "onCreateLoader: room details fragment found");
                fragment.showAsEmpty(true);
            }
        }
        // The selector is always rebuilt from the saved filter, so a filter change only takes
        // effect after it has been saved and the loader has restarted.
        RoomsDataSelector roomsDataSelector = RoomsFilter.GetLocationSelectorFromSavedFilter(getContext());
        ConfigDataReader configDataReader = new ConfigDataReader(getContext());
        return configDataReader.getRoomLocationsLoader(roomsDataSelector);
    }

    @Override
    protected void bindFragmentData(Loader<Cursor> loader, Cursor data) {
        // The base handling runs before the adapter is given the new cursor. LocationCursorParser
        // turns each row into a list item.
        super.bindFragmentData(loader, data);
        Log.d(TAG, "bindFragmentData: started");
        recyclerView.bindListAdapter(data, new LocationCursorParser(), true);
    }

    /**
     * Disabling also turns the text to the disabled_action color. Enabling leaves the text color
     * as it is.
     */
    private void setButtonEnabled(Button button, boolean isEnable) {

        button.setEnabled(isEnable);
        if (!isEnable)
            button.setTextColor(LayoutHelper.getColor(getContext(), R.color.disabled_action));
    }

    /**
     * Starts the details host with request code 1.
     */
    private void startRoomDetailsActivity(Fragment roomDetailsFragment) {

        Intent intent = FragmentLoaderActivity.getIntent(getContext(), FragmentLoaderActivity.class, roomDetailsFragment);
        startActivityForResult(intent, 1);
    }

    @Override
    protected boolean isFragmentDataEmpty() {
        boolean isEmpty = recyclerView.isEmpty();
        Log.d(TAG, "isFragmentDataEmpty: " + isEmpty);
        return isEmpty;
    }

    @Override
    public boolean isToolbarFilterMenuEnabled() {
        // The filter menu is offered only when the fragment was not given a fixed filter, that is,
        // when the "Filter" argument is 0.
        return getFilterBundleArgument() == 0;
    }

    @Override
    public boolean isToolbarSearchMenuEnabled() {

        return true;
    }

    @Override
    public boolean OnSearchQuerySubmit(String query, boolean restoringSearchState) {

        // A submit and a live query change both go to filterList and differ only in its second
        // flag.
        return recyclerView.filterList(query, true);
    }

    @Override
    public boolean OnSearchQueryChange(String query) {

        return recyclerView.filterList(query, false);
    }

    @Override
    public boolean OnSearchQueryApplied(String query, boolean searchStateRestored) {
        Log.d(TAG, "OnSearchQueryApplied: started");
        // When search state is being restored, the scroll position is kept. Otherwise the newly
        // filtered list starts from the top.
        if (!searchStateRestored) {
            recyclerView.scrollToPosition(0);
        }

        // notifyDataSetChanged is needed for listAdapter to call onBindViewHolder() its methods and draw highlighted items
        recyclerView.getListAdapter().notifyDataSetChanged();

        if (isLandscapeLayout()) {

            // check selected item against filtered list to define if ChangeRoomStatusFragment can be shown (substitution the EmptyFragment)
            ChangeRoomStatusDialogFragment fragment = (ChangeRoomStatusDialogFragment) getFragmentManager().findFragmentByTag(ChangeRoomStatusDialogFragment.class.getSimpleName());
            if (fragment != null) {
                Log.d(TAG, "OnSearchQueryApplied: Room details fragment found");
                Log.d(TAG, "OnSearchQueryApplied: filteredListHasValidSelectedItem=" + recyclerView.getListAdapter().filteredListHasValidSelectedItem());

                // When the selected room has dropped out of the filtered list, the details pane is
                // shown as empty. When it is back in the list, the pane shows it again.
                fragment.showAsEmpty(!recyclerView.getListAdapter().filteredListHasValidSelectedItem());
            }
        }
        return false;
    }

    @Override
    public boolean OnSearchOpen(View v) {
        return false;
    }

    @Override
    public boolean OnSearchClose() {
        return false;
    }

    @Override
    public boolean OnSearchClosing(MenuItem item) {
        return false;
    }

    @Override
    public void loadFilterDialog() {

        Log.d(TAG, "loadFilterDialog: started");
        // inflater comes from the base class. This fragment is passed as the listener, so saving
        // the dialog reaches onFilterDialogSave.
        RoomsFilter roomsFilter = new RoomsFilter(getContext(), this, inflater, true);

        roomsFilter.showFilterDialog();
        Log.d(TAG, "loadFilterDialog: end");
    }

    @Override
    public void onFilterDialogSave(DataSelector newFilter) {
        // newFilter is not used here. Restarting the loader makes onCreateLoader read the filter
        // back from preferences.
        loadFragmentData(true);
    }

    @Override
    public void onFilterDialogCancel() {

    }

    /**
     * A null item is ignored. A selected room opens in the side pane in landscape, or in its own
     * FragmentLoaderActivity in portrait.
     */
    @Override
    public void onListItemClick(View view, int adapterPosition, DbModelBase listItem) {
        if (listItem != null) {

            if (isLandscapeLayout()) {

                ChangeRoomStatusDialogFragment roomDetailsFragment = ChangeRoomStatusDialogFragment.newInstance(listItem.get_ID(), true);
                FragmentLoader fragmentLoader = new FragmentLoader(getFragmentManager());
                fragmentLoader.loadFragment(getContext(), roomDetailsFragment, R.id.details_container_layout, true, false);
            } else {
                ChangeRoomStatusDialogFragment roomDetailsFragment = ChangeRoomStatusDialogFragment.newInstance(listItem.get_ID(), true);
                Intent intent = FragmentLoaderActivity.getIntent(getContext(), FragmentLoaderActivity.class, roomDetailsFragment, true);
                startActivity(intent);
            }
        }
    }
}
