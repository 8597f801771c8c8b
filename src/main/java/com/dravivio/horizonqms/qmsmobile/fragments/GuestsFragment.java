/*
 * Shows hotel guests in a recycler list, with a toolbar spinner that picks which guest group is
 * loaded and a filter dialog whose saved settings narrow the query. onCreateLoader reads the
 * spinner position and the saved filter, picks the matching GuestDataReader loader, and clears the
 * current selection. bindFragmentData then hands the resulting cursor to the list through a
 * GuestLocationCursorParser. In landscape, a side pane hosts either a GuestDetailsFragment or an
 * EmptyFragment, and it is kept in step with selection, reloads and search. In portrait, a clicked
 * guest opens in a separate FragmentLoaderActivity. Search filters the already loaded list in
 * place rather than querying again.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.CursorLoader;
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
import com.dravivio.horizonqms.qmsmobile.behaviors.IClickableListItem;
import com.dravivio.horizonqms.qmsmobile.behaviors.ISearchableFragment;
import com.dravivio.horizonqms.qmsmobile.components.RecyclerView.ListRecyclerView;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.DataSelector;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.GuestDataReader;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.GuestDataSelector;
import com.dravivio.horizonqms.qmsmobile.data.dataParsers.GuestLocationCursorParser;
import com.dravivio.horizonqms.qmsmobile.data.providers.GuestProviderContract;
import com.dravivio.horizonqms.qmsmobile.filters.GuestsFilter;
import com.dravivio.horizonqms.qmsmobile.layoutAdapters.GuestsListAdapter;
import com.dravivio.horizonqms.qmsmobile.models.DbModelBase;
import com.dravivio.horizonqms.qmsmobile.models.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

public class GuestsFragment
        extends FragmentBase
        implements
        IClickableListItem,
        ISearchableFragment {

    private static final String TAG = "GuestsFragment";
    /**
     * Names both the SharedPreferences file that getPreferencesFilter opens and the store handed
     * to setPreferencesFilterName, so resetPreferencesFilter clears the same data the base class
     * uses.
     */
    private static final String PREFERENCES_FILTER = "GuestsFilter";

    /**
     * Spinner positions. onCreateLoader switches on getSelectedItemPosition, not on the item key,
     * so these values must match the order in which getToolbarSpinnerItems adds them. For example,
     * position 3 is the due-in list.
     */
    private static final int LIST_VIEW_TODAY_GUESTS = 0;
    private static final int LIST_VIEW_IN_HOUSE_GUESTS = 1;
    private static final int LIST_VIEW_CHECK_OUT_GUESTS = 2;
    private static final int LIST_VIEW_DUE_IN_GUESTS = 3;
    private static final int LIST_VIEW_DUE_OUT_GUESTS = 4;

    public static final String ID = "ID";

    private ListRecyclerView recyclerView;
    /**
     * Created in onCreate, then replaced with a fresh reader each time onCreateLoader runs.
     */
    private GuestDataReader guestDataReader;

    //region --Static--
    private static SharedPreferences getPreferencesFilter(Context context){
        return context.getSharedPreferences(PREFERENCES_FILTER,
                Context.MODE_PRIVATE);
    }

    /**
     * Removes only the "list_view" entry and leaves any other keys in the filter store. commit
     * writes synchronously before returning.
     */
    public static void resetPreferencesFilter(Context context) {
        SharedPreferences sp = getPreferencesFilter(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("list_view");
        editor.commit();
    }

    @Override
    protected String getTitle() {
        // Left empty so that nothing competes with the toolbar spinner. onCreateLoader also clears
        // the activity title each time data loads.
        return "";
    }
    //endregion

    @Override
    protected void initializeFragmentData(Context context) {
        // The guests content URI is the only observed URI, so only changes to guests are set up to
        // trigger a reload.
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(GuestProviderContract.Guests.CONTENT_URI);

        setFragmentLayoutID(R.layout.guests_fragment);
        setPreferencesFilterName(PREFERENCES_FILTER);
        setToolbarSpinnerEnabled(true);
        setToolbarSpinnerSelectionPreserved(true);
        setLoaderObserversUri(uris);
        return;
    }

    public static GuestsFragment newInstance() {
        return new GuestsFragment();
    }

    //region --// Override default fragment behavior //--
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        guestDataReader = new GuestDataReader(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, container, savedInstanceState);

        // fragmentView is filled in by super.onCreateView, so this lookup has to come after that
        // call.
        recyclerView = fragmentView.findViewById(R.id.recyclerView);
        recyclerView.attach(
                this,
                new GuestsListAdapter(),
                true,
                true);

        if (fragmentView != null) {
            // The details pane exists only in layouts that define it. It is shown only in
            // landscape, where list and details sit side by side.
            RelativeLayout detailsPane = fragmentView.findViewById(R.id.details_pane);
            if (detailsPane != null) {
                if (isLandscapeLayout()) {
                    Log.d(TAG, "onCreateView: show details pane");
                    detailsPane.setVisibility(View.VISIBLE);
                } else {
                    Log.d(TAG, "onCreateView: hide details pane");
                    detailsPane.setVisibility(View.GONE);
                }
            }
        }
        return fragmentView;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        FragmentLoader fragmentLoader = new FragmentLoader(getFragmentManager());
        // A selected ID of zero or below counts as no selection. onCreateLoader resets the
        // selection to -1.
        long restored_ID = recyclerView.getListAdapter().getSelected_ID();
        // A null bundle means the fragment is being created for the first time rather than
        // recreated after a rotation or process restart.
        if (savedInstanceState == null) {
            //first time
            //load empty fragment if in landscape mode
            if (isLandscapeLayout()) {
                EmptyFragment emptyFragment = EmptyFragment.newInstance(getString(R.string.no_item_selected_in_the_list));
                fragmentLoader.loadFragment(
                        getContext(),
                        emptyFragment,
                        R.id.details_container_layout,
                        true,
                        false);
            }
        } else {//has previous state
            // For example, a restored ID of 42 in landscape loads the details for guest 42, while
            // a restored ID of -1 loads the "no item selected" placeholder.
            if (isLandscapeLayout() && restored_ID > 0) {
                //have selected item, show item details page
                GuestDetailsFragment guestDetailsFragment = GuestDetailsFragment.newInstance(restored_ID);
                fragmentLoader.loadFragment(
                        getContext(),
                        guestDetailsFragment,
                        R.id.details_container_layout,
                        true,
                        false);
            } else if (isLandscapeLayout() && restored_ID <= 0) {
                //no item selected,show empty fragment
                EmptyFragment emptyFragment = EmptyFragment.newInstance(getString(R.string.no_item_selected_in_the_list));
                fragmentLoader.loadFragment(
                        getContext(),
                        emptyFragment,
                        R.id.details_container_layout,
                        true,
                        false);
            } else if (!isLandscapeLayout()) {
                //in portrait layout remove a details fragment that is still attached
                Log.d(TAG, "onViewStateRestored: portrate, finding details fragment");
                // After rotating to portrait, a details fragment from the landscape pane can still
                // be attached. It is looked up by the tag equal to GuestDetailsFragment's simple
                // class name and then removed.
                Fragment fragment = getFragmentManager().findFragmentByTag(GuestDetailsFragment.class.getSimpleName());
                if (fragment != null) {
                    Log.d(TAG, "onViewStateRestored: portrate, deleting details fragment-"+fragment.getClass().getSimpleName());
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.remove(fragment);
                    fragmentTransaction.commit();
                }
            }
        }
    }

    @Override
    protected List<KeyValuePair> getToolbarSpinnerItems() {
        List<KeyValuePair> list = new ArrayList<KeyValuePair>();
        // Each key is the stringified position constant, and each label is a localized string. The
        // add order fixes the spinner positions.
        list.add(new KeyValuePair(String.valueOf(LIST_VIEW_TODAY_GUESTS), getString(R.string.today_guests)));
        list.add(new KeyValuePair(String.valueOf(LIST_VIEW_IN_HOUSE_GUESTS), getString(R.string.guests_In_house)));
        list.add(new KeyValuePair(String.valueOf(LIST_VIEW_CHECK_OUT_GUESTS), getString(R.string.guests_checked_out)));
        list.add(new KeyValuePair(String.valueOf(LIST_VIEW_DUE_IN_GUESTS), getString(R.string.guests_due_in)));
        list.add(new KeyValuePair(String.valueOf(LIST_VIEW_DUE_OUT_GUESTS), getString(R.string.guests_due_out)));
        return list;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle loaderCreationExtras) {
        Log.v(TAG, "onCreateLoader: started for loader#" + id);
        // Every reload starts at the top with no selection. Otherwise an old position or ID could
        // point at a different row in the new cursor.
        recyclerView.scrollToPosition(0);
        recyclerView.getListAdapter().setSelected_ID((long)-1, 0);


        if (isLandscapeLayout()) {
            //in case a fragment details is loaded (non empty details fragment) set it as empty until new data is found
            //this should happen only when the list is in landscape mode
            GuestDetailsFragment fragment = (GuestDetailsFragment)getFragmentManager().findFragmentByTag(GuestDetailsFragment.class.getSimpleName());
            if (fragment != null) {
                Log.d(TAG, "onCreateLoader: job details fragment found");
                // The shown details may belong to a guest who is not in the new result, so the
                // pane is blanked until the user picks again.
                fragment.showAsEmpty(true);
            }
        }

        guestDataReader = new GuestDataReader(getContext());
        // The selector is rebuilt from the saved filter each time, so a filter saved in the dialog
        // takes effect on the next load.
        GuestDataSelector selector = GuestsFilter.GetGuestSelectorFromSavedFilter(getContext());

        CursorLoader loader;
        getActivity().setTitle("");
        Spinner spinner = getToolbarSpinner();
        // If the spinner is missing or its position is outside the five known views, the in-house
        // guests loader is used.
        if (spinner != null) {
            switch (spinner.getSelectedItemPosition()) {
                case LIST_VIEW_IN_HOUSE_GUESTS:
                    loader = guestDataReader.getInHouseGuestsLoader(selector);
                    break;
                case LIST_VIEW_CHECK_OUT_GUESTS:
                    loader = guestDataReader.getCheckedOutGuestsLoader(selector);
                    break;
                case LIST_VIEW_DUE_IN_GUESTS:
                    loader = guestDataReader.getDueInGuestsLoader(selector);
                    break;
                case LIST_VIEW_DUE_OUT_GUESTS:
                    loader = guestDataReader.getDueOutGuestsLoader(selector);
                    break;
                case LIST_VIEW_TODAY_GUESTS:
                    loader = guestDataReader.getTodayGuestsLoader(selector);
                    break;
                default:
                    loader = guestDataReader.getInHouseGuestsLoader(selector);
                    break;
            }
        }
        else
            loader = guestDataReader.getInHouseGuestsLoader(selector);
        return loader;
    }

    @Override
    protected void bindFragmentData(Loader<Cursor> loader, Cursor data) {
        super.bindFragmentData(loader, data);
        Log.d(TAG, "bindFragmentData: started");
        // Parses each cursor row with GuestLocationCursorParser and binds the rows to the list
        // adapter.
        recyclerView.bindListAdapter(
                data,
                new GuestLocationCursorParser(),
                true);
    }

    @Override
    public void onListItemClick(View view, int position, DbModelBase listItem) {
        // A null item is ignored. In landscape the details replace the side pane's contents; in
        // portrait they open in a new FragmentLoaderActivity that wraps the details fragment.
        if (listItem != null) {
            if (isLandscapeLayout()) {
                GuestDetailsFragment guestDetailsFragment = GuestDetailsFragment.newInstance(listItem.get_ID());
                FragmentLoader fragmentLoader = new FragmentLoader(getFragmentManager());
                fragmentLoader.loadFragment(getContext(), guestDetailsFragment, R.id.details_container_layout, true, false);
            } else {
                GuestDetailsFragment guestDetailsFragment = GuestDetailsFragment.newInstance(listItem.get_ID());
                Intent intent = FragmentLoaderActivity.getIntent(getContext(), FragmentLoaderActivity.class, guestDetailsFragment);
                startActivity(intent);
            }
        }
    }

    @Override
    protected boolean isFragmentDataEmpty() {
        boolean isEmpty = recyclerView.isEmpty();
        Log.d(TAG, "isFragmentDataEmpty: "+isEmpty);
        return isEmpty;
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
        // Submit and change both filter the loaded rows and differ only in the second flag, which
        // is true for a submitted query.
        return recyclerView.filterList(query, true);
    }

    @Override
    public boolean OnSearchQueryChange(String query) {
        return recyclerView.filterList(query, false);
    }

    @Override
    public boolean OnSearchQueryApplied(String query, boolean searchStateRestored) {
        Log.d(TAG, "OnSearchQueryApplied: started");

        // When the search state is being restored after recreation, the scroll position is kept; a
        // fresh query jumps to the top.
        if (!searchStateRestored)
            recyclerView.scrollToPosition(0);

        recyclerView.getListAdapter().notifyDataSetChanged();

        if (isLandscapeLayout()) {
            GuestDetailsFragment fragment = (GuestDetailsFragment)getFragmentManager().findFragmentByTag(GuestDetailsFragment.class.getSimpleName());
            if (fragment != null) {
                Log.d(TAG, "OnSearchQueryApplied: guest details fragment found");
                Log.d(TAG, "OnSearchQueryApplied: filteredListHasValidSelectedItem="+recyclerView.getListAdapter().filteredListHasValidSelectedItem());
                // The side pane goes blank when the search hides the selected guest, and it shows
                // again when the selected guest is back in the filtered list.
                fragment.showAsEmpty(!recyclerView.getListAdapter().filteredListHasValidSelectedItem());
            }
        }
        return false;
    }

    @Override
    public boolean OnSearchOpen(View view) {
        return false;
    }

    @Override
    public boolean OnSearchClose() {
        return false;
    }

    @Override
    public boolean OnSearchClosing(MenuItem menuItem) {
        return false;
    }

    @Override
    public void loadFilterDialog() {
        Log.d(TAG, "loadFilterDialog: started");
        // Passes this fragment as the listener, so a save or cancel in the dialog comes back
        // through onFilterDialogSave or onFilterDialogCancel.
        GuestsFilter guestsFilter = new GuestsFilter(getContext(), this, inflater, true);
        guestsFilter.showFilterDialog();
        Log.d(TAG, "loadFilterDialog: end");
    }

    @Override
    public void onFilterDialogSave(DataSelector selector) {
        // onCreateLoader builds its selector from the saved filter, not from this argument.
        loadFragmentData(true);
    }

    /**
     * Cancelling leaves the current list and filter as they are.
     */
    @Override
    public void onFilterDialogCancel() {

    }
    //endregion

    //region --parcelable contract--
    public static final Parcelable.Creator<GuestsFragment> CREATOR = new Parcelable.Creator<GuestsFragment>() {
        @Override
        public GuestsFragment createFromParcel(Parcel in) {
            return new GuestsFragment();
        }

        @Override
        public GuestsFragment[] newArray(int size) {
            return new GuestsFragment[size];
        }
    };
    //endregion
}
