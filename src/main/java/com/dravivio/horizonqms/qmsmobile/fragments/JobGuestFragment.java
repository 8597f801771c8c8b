/*
 * Read-only tab showing one guest's stay details, with the guest row id passed under the "_ID"
 * argument. initializeFragmentData creates the guest reader, and onCreateLoader uses it to load
 * that row. onCreateView disables the content layout, so the fields only display values.
 * bindFragmentData reads the guest from the cursor and, when one is found, fillMainDetails copies
 * its fields into the views. The VIP level, nationality and company fields are hidden when their
 * value is null or empty.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.GuestDataReader;
import com.dravivio.horizonqms.qmsmobile.models.Guest;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

public class JobGuestFragment extends FragmentBase {

    /**
     * Reads nothing from the parcel and returns a new instance with no arguments.
     */
    public static final Parcelable.Creator<JobGuestFragment> CREATOR = new Parcelable.Creator<JobGuestFragment>() {
        @Override
        public JobGuestFragment createFromParcel(Parcel in) {
            return new JobGuestFragment();
        }

        @Override
        public JobGuestFragment[] newArray(int size) {
            return new JobGuestFragment[size];
        }
    };
    private final static String TAG = "JobGuestFragment";
    private final static String BUNDLE_GUEST_ID = "_ID";
    /**
     * Filled from the loader cursor in bindFragmentData. It stays null until then, or when the
     * cursor has no row.
     */
    private Guest guest;
    private GuestDataReader guestDataReader;

    @Override
    protected void initializeFragmentData(Context context) {
        setFragmentLayoutID(R.layout.job_guest_fragment);
        guestDataReader = new GuestDataReader(context);
    }

    /**
     * guest_ID must not be null, because putLong unboxes it.
     */
    public static JobGuestFragment newInstance(Long guest_ID) {
        final JobGuestFragment jobGuestFragment = new JobGuestFragment();
        final Bundle args = new Bundle();
        args.putLong(BUNDLE_GUEST_ID, guest_ID);
        jobGuestFragment.setArguments(args);
        return jobGuestFragment;
    }

    /**
     * Bundle.getLong returns 0 when the key is missing, and isFragmentDataEmpty treats 0 as no
     * guest.
     */
    private long getGuest_ID() {
        long BundleGuest_ID = 0;
        if (getArguments() != null) {
            BundleGuest_ID = getArguments().getLong(BUNDLE_GUEST_ID);

        }
        return BundleGuest_ID;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Disables every control in the content layout, so the guest data is shown but cannot be
        // edited.
        LayoutHelper.enableContent((ViewGroup) fragmentView.findViewById(R.id.content_layout), false);
        return fragmentView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.v(TAG, "onCreateLoader: started for loader#" + id);
        // Queries the id read from the arguments, which JobDetailsFragment sets to the matched
        // guest's row id.
        return guestDataReader.getGuestLoader(getGuest_ID());
    }

    @Override
    protected void bindFragmentData(Loader<Cursor> loader, final Cursor data) {
        super.bindFragmentData(loader, data);
        Log.d(TAG, "bindFragmentData: started");
        if (loader != null) {
            Log.v(TAG, "bindFragmentData: reading guest");
            // Replaces the guest on each delivery. When no row is read the views are not touched,
            // so earlier values stay on screen.
            guest = Guest.read(data);
            if (guest == null) {
                Log.v(TAG, "bindFragmentData: guest is null");
            } else {
                Log.v(TAG, "bindFragmentData: guest found");
                fillMainDetails();
            }
        }
    }

    @Override
    protected boolean isFragmentDataEmpty() {
        // Empty when the argument id is not positive or no guest was read.
        return getGuest_ID() <= 0 || guest == null;
    }

    /**
     * The null check keeps a call before any guest is loaded from touching the views.
     */
    private void fillMainDetails() {
        if (guest != null) {

            final AutoCompleteTextView autoCompleteTVguestName = fragmentView.findViewById(R.id.editTextGuestName);
            autoCompleteTVguestName.setText(guest.getGuestName());

            final EditText editTextConfirmationNumber = fragmentView.findViewById(R.id.editTextConfirmationNumber);
            // The reservation code is shown through String.valueOf.
            editTextConfirmationNumber.setText(String.valueOf(guest.getPMSReservationCode()));

            final EditText editTextArrivalDate = fragmentView.findViewById(R.id.editTextArrivalDate);
            // Arrival and departure each come from a single value that is shown twice: once as a
            // localized long date and once as a localized time.
            editTextArrivalDate.setText(DateTimeHelper.getLocalizedLongDateString(getContext(), guest.getArrivalDate()));

            final EditText editTextArrivalTime = fragmentView.findViewById(R.id.editTextArrivalTime);
            editTextArrivalTime.setText(DateTimeHelper.getLocalizedTimeString(getContext(), guest.getArrivalDate()));

            final EditText editTextDepartureDate = fragmentView.findViewById(R.id.editTextDepartureDate);
            editTextDepartureDate.setText(DateTimeHelper.getLocalizedLongDateString(getContext(), guest.getDepartureDate()));

            final EditText editTextDepartureTime = fragmentView.findViewById(R.id.editTextDepartureTime);
            editTextDepartureTime.setText(DateTimeHelper.getLocalizedTimeString(getContext(), guest.getDepartureDate()));

            // The whole VIP input layout is hidden when the level is null or empty, and its text
            // is set only when shown.
            final TextInputLayout TILVIPLevel = fragmentView.findViewById(R.id.input_layout_VIP_level);
            if (guest.getVIPLevel() == null) {
                TILVIPLevel.setVisibility(View.GONE);
            } else if (guest.getVIPLevel().isEmpty()) {
                TILVIPLevel.setVisibility(View.GONE);
            } else {
                TILVIPLevel.setVisibility(View.VISIBLE);
                final EditText editTextVIPLevel = fragmentView.findViewById(R.id.editTextVIPLevel);
                editTextVIPLevel.setText(guest.getVIPLevel());
            }

            final EditText editTextNationality = fragmentView.findViewById(R.id.editTextNationality);
            // Here only the EditText is hidden, not a surrounding input layout as with the VIP and
            // company fields.
            if (guest.getNationalityCode() == null || guest.getNationalityCode().equals("")) {
                editTextNationality.setVisibility(View.GONE);
            } else {
                editTextNationality.setVisibility(View.VISIBLE);
                editTextNationality.setText(guest.getNationalityCode());
            }

            // The company name follows the same rule as the VIP level: the layout is hidden for
            // null or empty values.
            final TextInputLayout TILCompanyName = fragmentView.findViewById(R.id.input_layout_company_name);
            if (guest.getCompanyName() == null) {
                TILCompanyName.setVisibility(View.GONE);
            } else if (guest.getCompanyName().isEmpty()) {
                TILCompanyName.setVisibility(View.GONE);
            } else {
                TILCompanyName.setVisibility(View.VISIBLE);
                final EditText editTextCompanyName = fragmentView.findViewById(R.id.editTextCompanyName);
                editTextCompanyName.setText(guest.getCompanyName());
            }
        }
    }
}
