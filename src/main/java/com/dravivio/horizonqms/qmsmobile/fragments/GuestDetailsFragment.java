/*
 * Shows one guest, identified by a long id in the arguments, as a tabbed page with a main tab and
 * a requests tab. When FragmentLoader validates it, initializeFragmentData reads the guest at once
 * through GuestDataReader. isPreLoadDataValid then rejects the fragment if no guest was found, so
 * the loader shows the not-found text instead. onCreateView builds the tabs from that already-read
 * guest. A cursor loader for the same id reloads the guest in bindFragmentData, and
 * isFragmentDataEmpty reports whether one is held.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.behaviors.IPreLoadValidator;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.GuestDataReader;
import com.dravivio.horizonqms.qmsmobile.layoutAdapters.PagerAdapter;
import com.dravivio.horizonqms.qmsmobile.models.Guest;

public class GuestDetailsFragment extends FragmentBase implements IPreLoadValidator {

    private static final String TAG = "GuestMainFragment";
    private static final String BUNDLE_GUEST_ID = "_ID";
    private TabLayout tabLayout;
    GuestDataReader guestDataReader;
    private Guest guest;

    //region Constructors
    public static final Parcelable.Creator<GuestDetailsFragment> CREATOR = new Parcelable.Creator<GuestDetailsFragment>() {
        // Ignores the parcel and returns a fragment with no arguments, so its get_ID gives 0.
        @Override
        public GuestDetailsFragment createFromParcel(Parcel in) {
            return new GuestDetailsFragment();
        }

        @Override
        public GuestDetailsFragment[] newArray(int size) {
            return new GuestDetailsFragment[size];
        }
    };
    //endregion

    @Override
    protected void initializeFragmentData(Context context) {
        Log.d(TAG, "initializeFragmentData: start context null=" + (context == null));
        setAtionBarEnabled(true);
        setFragmentLayoutID(R.layout.component_tabs_fragment);
        setDefaultEmptyFragmentTextId(R.string.guest_details_not_found);
        guestDataReader = new GuestDataReader(context);
        // Skips the query when a guest is already held, so a second initialization does not read
        // it again.
        if (guest == null)
            guest = guestDataReader.getGuest(get_ID());
    }

    //region Static methods
    public static GuestDetailsFragment newInstance(Long guest_ID) {
        GuestDetailsFragment fragment = new GuestDetailsFragment();
        Bundle args = new Bundle();
        args.putLong(BUNDLE_GUEST_ID, guest_ID);
        fragment.setArguments(args);
        return fragment;
    }
    //endregion

    private long get_ID() {
        // Gives 0 when there are no arguments or the id key is missing.
        long BundleGuest_ID = 0;
        if (getArguments() != null) {
            BundleGuest_ID = getArguments().getLong(BUNDLE_GUEST_ID, 0);
        }
        return BundleGuest_ID;
    }

    /**
     * Returns line of title displayed in action bar title.
     */
    @Override
    protected String getTitle() {
        return getResources().getString(R.string.guest_details);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, container, savedInstanceState);
        // fragmentView is filled by super.onCreateView from the layout set in
        // initializeFragmentData.
        ViewPager viewPager = (ViewPager) fragmentView.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) fragmentView.findViewById(R.id.tabs);
        boolean fragmentsAdded = addPagerFragments(viewPager);
        // Tabs are linked only when the pager received an adapter, that is, when a guest was
        // already read.
        if (fragmentsAdded && tabLayout != null)
            tabLayout.setupWithViewPager(viewPager);
        return fragmentView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Log.v(TAG, "onCreateLoader: started for loader#" +i);
        // Queries the same id that initializeFragmentData and isPreLoadDataValid used.
        return guestDataReader.getGuestLoader(get_ID());
    }

    @Override
    protected void bindFragmentData(Loader<Cursor> loader, Cursor data) {
        super.bindFragmentData(loader, data);
        Log.d(TAG, "bindFragmentData: started");
        if (loader != null) {
            Log.v(TAG, "bindFragmentData: reading guest");
            // Overwrites the guest read earlier with the one read from the loaded cursor.
            guest = Guest.read(data);
        }
    }

    @Override
    protected boolean isFragmentDataEmpty() {
        return guest == null;
    }

    /**
     * Gives false and leaves the pager without an adapter when no guest is held.
     */
    private boolean addPagerFragments(ViewPager viewPager) {
        boolean result;
        if (guest == null)
            result = false;
        else {

            Fragment guestMainFragment = JobGuestFragment.newInstance(guest.get_ID());
            // The history tab receives the guest's PMS profile code as its profile id, while the
            // main tab receives the guest's own id.
            Fragment guestJobsHistoryFragment = GuestJobsHistoryFragment.newInstance(guest.getPMSProfileCode());
            // Uses the child fragment manager so the tab fragments belong to this fragment rather
            // than to the activity.
            PagerAdapter adapter = new PagerAdapter(getChildFragmentManager());
            adapter.addFrag(guestMainFragment, getString(R.string.MAIN));
            adapter.addFrag(guestJobsHistoryFragment, getString(R.string.requests));
            viewPager.setAdapter(adapter);
            result = true;
        }
        return result;
    }

    @Override
    public boolean isUserLoginRequired() {
        // Requiring login makes FragmentLoader show the logged-out message to users who are not
        // signed in.
        return true;
    }

    @Override
    public boolean isUserAuthorized(Context context) {
        return true;
    }

    @Override
    public boolean isPreLoadDataValid(Context context) {
        // Reads the guest here only if initializeFragmentData did not already find one, for
        // example when no context was available then.
        if (guest == null)
        {
            GuestDataReader guestDataReader = new GuestDataReader(context);
            guest = guestDataReader.getGuest(get_ID());
        }
        return guest != null;
    }
}
