/*
 * Lists the job requests of one guest profile, whose long id comes from the arguments, and opens a
 * job's details in FragmentLoaderActivity when a row is tapped. onCreateView attaches a
 * JobsHistoryListAdapter to the ListRecyclerView and creates the JobDataReader. onCreateLoader
 * uses that reader, so it relies on onCreateView having run first. The loaded cursor is parsed
 * into the list by JobCursorParser. The search and filter callbacks all return false or do
 * nothing, and both toolbar menus report themselves disabled.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.activities.FragmentLoaderActivity;
import com.dravivio.horizonqms.qmsmobile.behaviors.IClickableListItem;
import com.dravivio.horizonqms.qmsmobile.behaviors.ISearchableFragment;
import com.dravivio.horizonqms.qmsmobile.components.RecyclerView.ListRecyclerView;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.DataSelector;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataReader;
import com.dravivio.horizonqms.qmsmobile.data.dataParsers.JobCursorParser;
import com.dravivio.horizonqms.qmsmobile.layoutAdapters.JobsHistoryListAdapter;
import com.dravivio.horizonqms.qmsmobile.models.DbModelBase;

public class GuestJobsHistoryFragment extends FragmentBase implements IClickableListItem, ISearchableFragment {

    private static final String BUNDLE_GUEST_BROFILE_ID = "guestProfileID";
    private ListRecyclerView recyclerView;
    private JobDataReader jobDataReader;

    //region Constructors
    public GuestJobsHistoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the host ask this fragment for options-menu items.
        setHasOptionsMenu(true);
    }

    public static final Parcelable.Creator<GuestJobsHistoryFragment> CREATOR = new Parcelable.Creator<GuestJobsHistoryFragment>() {
        @Override
        public GuestJobsHistoryFragment createFromParcel(Parcel in) {
            // Ignores the parcel and returns a fragment with no arguments, so its profile id reads
            // as 0.
            return new GuestJobsHistoryFragment();
        }

        @Override
        public GuestJobsHistoryFragment[] newArray(int size) {
            return new GuestJobsHistoryFragment[size];
        }
    };
    //endregion

    //region Static methods
    public static GuestJobsHistoryFragment newInstance(Long guestProfileID) {
        GuestJobsHistoryFragment fragment = new GuestJobsHistoryFragment();
        Bundle args = new Bundle();
        args.putLong(BUNDLE_GUEST_BROFILE_ID, guestProfileID);
        fragment.setArguments(args);
        return fragment;
    }
    //endregion

    private long getGuestProfileID() {
        // Gives 0 when there are no arguments or the key is missing, which isFragmentDataEmpty
        // treats as empty.
        long BundleGuest_ID = 0;
        if (getArguments() != null) {
            BundleGuest_ID = getArguments().getLong(BUNDLE_GUEST_BROFILE_ID, 0);
        }
        return BundleGuest_ID;
    }

    @Override
    protected void initializeFragmentData(Context context) {
        // Only the layout is set here, because the reader needs the fragment's own context, which
        // is available in onCreateView.
        setFragmentLayoutID(R.layout.guest_jobs_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        recyclerView = (ListRecyclerView) fragmentView.findViewById(R.id.recyclerView);
        recyclerView.attach(this, new JobsHistoryListAdapter(), true, true);
        jobDataReader = new JobDataReader(getContext());
        return fragmentView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Loads jobs for the profile id from the arguments, not for a guest's own id.
        return jobDataReader.getJobsLoaderByGuestProfileID(getGuestProfileID());
    }

    @Override
    protected void bindFragmentData(Loader<Cursor> loader, Cursor data) {
        super.bindFragmentData(loader, data);
        // Rebinds the list from every delivered cursor, so isFragmentDataEmpty reflects the latest
        // load.
        recyclerView.bindListAdapter(data, new JobCursorParser(), true);
    }

    @Override
    protected boolean isFragmentDataEmpty() {
        // For example, a profile id of 0 counts as empty at once, without looking at the list.
        return getGuestProfileID() <= 0 || recyclerView.isEmpty();
    }

    @Override
    public void onListItemClick(View selectedListItem, int listItemPosition, DbModelBase listItem) {
        JobDetailsFragment fragment;
        // A null item is ignored. Otherwise the job's id opens a JobDetailsFragment in a new
        // FragmentLoaderActivity started from this fragment.
        if (listItem != null) {
            fragment = JobDetailsFragment.newInstance(listItem.get_ID(), "Guest");
            Intent intent = FragmentLoaderActivity.getIntent(getContext(), FragmentLoaderActivity.class, fragment);
            startActivity(intent);
        }
    }

    @Override
    public boolean isToolbarFilterMenuEnabled() {
        // Both toolbar menus are reported disabled, so the search and filter callbacks below
        // return false or do nothing.
        return false;
    }

    @Override
    public boolean isToolbarSearchMenuEnabled() {
        return false;
    }

    @Override
    public boolean OnSearchQuerySubmit(String query, boolean isOpen) {
        return false;
    }

    @Override
    public boolean OnSearchQueryChange(String newText) {
        return false;
    }

    @Override
    public boolean OnSearchQueryApplied(String query, boolean searchStateRestored) {
        return false;
    }

    @Override
    public boolean OnSearchOpen(View selectedListView) {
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

    }

    @Override
    public void onFilterDialogSave(DataSelector dataSelector) {

    }

    @Override
    public void onFilterDialogCancel() {

    }
}
