/*
 * Shows the details of one room, whose location row ID arrives in the fragment arguments.
 * ConfigDataReader supplies a loader for that location; bindFragmentData reads the cursor into a
 * Location, looks up the guest for it, then fills the flag icons, the housekeeping status banner
 * and the main details. Three actions (change room status, post minibar items and add a new job)
 * are offered both as action bar buttons and in a bottom sheet opened from the floating action
 * button. Both routes use the same listener factories, and each listener dismisses the sheet if it
 * is open. location and guest are the shared state: they stay null until the loader delivers data,
 * which is why the fill methods and openBottomSheet check location first.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.activities.FragmentLoaderActivity;
import com.dravivio.horizonqms.qmsmobile.behaviors.IActionbar;
import com.dravivio.horizonqms.qmsmobile.components.BottomSheetDialog;
import com.dravivio.horizonqms.qmsmobile.components.fab.FloatingActionButton;
import com.dravivio.horizonqms.qmsmobile.components.fab.FloatingActionsMenu;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.ConfigDataReader;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.GuestDataReader;
import com.dravivio.horizonqms.qmsmobile.models.Guest;
import com.dravivio.horizonqms.qmsmobile.models.Location;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

import java.util.ArrayList;

public class RoomDetailsFragment extends FragmentBase implements IActionbar {
    /**
     * Argument key for the location row ID; newInstance writes it and getLocation_ID reads it.
     */
    private static final String BUNDLE_LOCATION_ID = "_ID";
    private static final String TAG = "RoomDetailsFragment";
    /**
     * Creator that ignores the parcel and returns a fresh fragment; the location ID travels in the
     * arguments bundle, not in the parcel.
     */
    public static final Parcelable.Creator<RoomDetailsFragment> CREATOR =
            new Parcelable.Creator<RoomDetailsFragment>() {
                @Override
                public RoomDetailsFragment createFromParcel(Parcel in) {
                    return new RoomDetailsFragment();
                }

                @Override
                public RoomDetailsFragment[] newArray(int size) {
                    return new RoomDetailsFragment[size];
                }
            };
    /**
     * Both readers are created in initializeFragmentData: configDataReader supplies the location
     * loader and guestDataReader the guest lookup.
     */
    private ConfigDataReader configDataReader;
    private GuestDataReader guestDataReader;
    /**
     * Set by bindFragmentData from the loader cursor; it is null before data arrives and when the
     * cursor yields no location.
     */
    private Location location;
    private Guest guest;
    /**
     * Kept so that isFragmentDataEmpty can hide the options button when there is no location to
     * act on.
     */
    private FloatingActionButton optionsFab;
    /**
     * Held in a field so that each action listener can dismiss the sheet before opening its own
     * screen.
     */
    private BottomSheetDialog bottomSheetDialog;

    @Override
    protected String getTitle() {
        return getString(R.string.room_details);
    }

    @Override
    protected void initializeFragmentData(Context context) {
        setFragmentLayoutID(R.layout.room_details_fragment);
        configDataReader = new ConfigDataReader(context);
        guestDataReader = new GuestDataReader(context);
    }

    /**
     * The Long is unboxed into the bundle by putLong, so a null argument throws
     * NullPointerException here.
     */
    public static RoomDetailsFragment newInstance(Long location_id) {
        RoomDetailsFragment roomDetailsFragment = new RoomDetailsFragment();
        Bundle args = new Bundle();
        args.putLong(BUNDLE_LOCATION_ID, location_id);
        roomDetailsFragment.setArguments(args);
        return roomDetailsFragment;
    }

    /**
     * Returns 0 when no arguments were set, which isFragmentDataEmpty treats as "no data".
     */
    private long getLocation_ID() {
        long BundleLocation_ID = 0;
        if (getArguments() != null) {
            BundleLocation_ID = getArguments().getLong(BUNDLE_LOCATION_ID);
        }
        return BundleLocation_ID;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on the action bar so that the host uses this fragment's IActionbar methods below.
        setAtionBarEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The content layout is passed to LayoutHelper.enableContent with false before any data is
        // bound; the fill methods only ever set values on these views from code.
        LayoutHelper.enableContent((ViewGroup) fragmentView.findViewById(R.id.content_layout), false);
        return fragmentView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader id is only logged; the same location loader, keyed by the argument ID, is
        // returned for any id.
        Log.v(TAG, "onCreateLoader: started for loader#" + id);
        return configDataReader.getLocationLoader(getLocation_ID());
    }

    @Override
    protected void bindFragmentData(Loader<Cursor> loader, Cursor cursor) {
        super.bindFragmentData(loader, cursor);
        Log.d(TAG, "bindFragmentData: started");
        // Binding happens only when a loader is given. If Location.read returns null, nothing is
        // filled and the views keep whatever they showed before.
        if (loader != null) {
            Log.v(TAG, "bindFragmentData: reading guest");
            location = Location.read(cursor);
            if (location == null) Log.v(TAG, "bindFragmentData: guest is null");
            else {
                // The guest is looked up synchronously using the location's own getLocationID
                // value, not the argument row ID, before any fill method runs, because
                // fillMainDetails reads guest.
                guest = guestDataReader.getGuestByLocationID(location.getLocationID());

                Log.v(TAG, "bindFragmentData: guest found");
                fillFlags();
                fillStatus();
                fillMainDetails();
            }
        }
    }

    @Override
    protected boolean isFragmentDataEmpty() {
        boolean result = false;
        // Reports empty when the argument ID is 0 or less or no location was read. For example, a
        // fragment created without arguments gets ID 0, counts as empty, and hides the options
        // button if one has already been assigned.
        if (getLocation_ID() <= 0 || location == null) {
            result = true;
            if (optionsFab != null) optionsFab.setVisibility(View.GONE);
        }
        return result;
    }

    private void fillFlags() {
        if (location != null) {
            ImageView guestServiceStatusImage = (ImageView) fragmentView.findViewById(R.id.guest_service_icon);
            ImageView guestStatusImage = (ImageView) fragmentView.findViewById(R.id.guest_icon);
            // Status code "O" shows the guest icon and "V" hides it; any other code leaves the
            // icon as it was.
            switch (location.getLocationStatusCode()) {
                case "O":
                    guestStatusImage.setVisibility(View.VISIBLE);
                    break;
                case "V":
                    guestStatusImage.setVisibility(View.GONE);
                    break;
            }
            // "MakeUpRoom" and "DoNotDisturb" each set their own icon and show it; any other value
            // hides the service icon.
            switch (location.getGuestServiceStatus()) {
                case "MakeUpRoom":
                    guestServiceStatusImage.setImageResource(R.drawable.makeup_room_icon);
                    guestServiceStatusImage.setVisibility(View.VISIBLE);
                    break;
                case "DoNotDisturb":
                    guestServiceStatusImage.setImageResource(R.drawable.dnd_icon);
                    guestServiceStatusImage.setVisibility(View.VISIBLE);
                    break;
                default:
                    guestServiceStatusImage.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private void fillStatus() {
        if (location != null) {
            TextView statusTV = (TextView) fragmentView.findViewById(R.id.room_status);
            String statusDescription = null;
            int statusColor = 0;
            // Maps "Dirty", "Clean" and "Inspected" to a label and a color. Any other status keeps
            // color 0, which is fully transparent in ARGB, and a null text, so the banner is
            // cleared.
            switch (location.getHSKStatus()) {
                case "Dirty":
                    statusDescription = getString(R.string.dirty_room_status);
                    statusColor = getResources().getColor(R.color.room_dirty);
                    break;
                case "Clean":
                    statusDescription = getString(R.string.clean_room_status);
                    statusColor = getResources().getColor(R.color.room_clean);
                    break;
                case "Inspected":
                    statusDescription = getString(R.string.inspected_room_status);
                    statusColor = getResources().getColor(R.color.room_inspected);
                    break;
            }

            statusTV.setBackgroundColor(statusColor);
            statusTV.setText(statusDescription);
        }
    }

    private void fillMainDetails() {
        if (location != null) {
            AutoCompleteTextView editTextRoomNumber = (AutoCompleteTextView) fragmentView.findViewById(R.id.edit_text_room_number);
            editTextRoomNumber.setText(location.getLocationName());
            RelativeLayout guestLayout = (RelativeLayout) fragmentView.findViewById(R.id.guest_layout);
            // Code "O" fills the guest name, the localized arrival and departure dates and the VIP
            // row, then shows the guest section; "V" hides the section; any other code leaves it
            // unchanged.
            switch (location.getLocationStatusCode()) {
                case "O":
                    EditText editTextGuestName = (EditText) fragmentView.findViewById(R.id.edit_text_guest);
                    editTextGuestName.setText(String.valueOf(location.getGuestName()));

                    EditText editTextArrivalDate = (EditText) fragmentView.findViewById(R.id.editText_guest_arrival_date);
                    editTextArrivalDate.setText(DateTimeHelper.getLocalizedLongDateString(getContext(), guest.getArrivalDate()));
                    EditText editTextDepartureDate = (EditText) fragmentView.findViewById(R.id.editText_guest_departure_date);
                    editTextDepartureDate.setText(DateTimeHelper.getLocalizedLongDateString(getContext(), guest.getDepartureDate()));

                    TextInputLayout TILVIPLevel = (TextInputLayout) fragmentView.findViewById(R.id.input_layout_VIP);
                    // The VIP row is shown only when the guest's VIP level is non-null and
                    // non-empty; otherwise the whole input layout is removed with GONE.
                    if (guest.getVIPLevel() != null && !guest.getVIPLevel().isEmpty()) {
                        TILVIPLevel.setVisibility(View.VISIBLE);
                        EditText editTextVIPLevel = (EditText) fragmentView.findViewById(R.id.edit_text_VIP);
                        editTextVIPLevel.setText(guest.getVIPLevel());
                    } else {
                        TILVIPLevel.setVisibility(View.GONE);
                    }
                    guestLayout.setVisibility(View.VISIBLE);
                    break;
                case "V":
                    guestLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void initializeActionbarButtons(ArrayList<RelativeLayout> buttons) {
        // Uses slots 1 to 3 of the host's button list and leaves slot 0 untouched; each used
        // button gets a fixed layout width of 192 pixels.
        RelativeLayout ChangeRoomStatusButton = buttons.get(3);
        RelativeLayout PostMinibarItemsButton = buttons.get(2);
        RelativeLayout AddNewJobButton = buttons.get(1);
        ChangeRoomStatusButton.getLayoutParams().width = 192;
        PostMinibarItemsButton.getLayoutParams().width = 192;
        AddNewJobButton.getLayoutParams().width = 192;

        ChangeRoomStatusButton.setEnabled(true);
        // Posting minibar items is enabled only when the status code is "O", while the other two
        // actions are always enabled.
        PostMinibarItemsButton.setEnabled(location.getLocationStatusCode().equals("O"));
        AddNewJobButton.setEnabled(true);

        LayoutHelper.setActionBarButtonStyle(getContext(), ChangeRoomStatusButton,
                R.drawable.edit_icon, R.string.task_Sheet_change_room_status);
        LayoutHelper.setActionBarButtonStyle(getContext(), PostMinibarItemsButton,
                R.drawable.post_to_pms_icon, R.string.task_Sheet_post_minibar_items);
        LayoutHelper.setActionBarButtonStyle(getContext(), AddNewJobButton,
                R.drawable.post_new_job, R.string.task_Sheet_post_new_work_request);

        ChangeRoomStatusButton.setOnClickListener(getOnChangeRoomStatusClickListener(location));
        PostMinibarItemsButton.setOnClickListener(getOnPostMinibarItemsClickListener(location));
        AddNewJobButton.setOnClickListener(getOnAddNewRequestClickListener(location));
    }

    @Override
    public void initializeFloatingActionButton(FloatingActionButton fab) {
        optionsFab = fab;
        // The styling helper receives whether location is still null, plus true; clicking the
        // button opens the bottom sheet.
        LayoutHelper.setActionBarFabStyle(getContext(), fab, R.drawable.more_icon, location == null, true);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBottomSheet();
            }
        });
    }

    @Override
    public void initializeFloatingActionMenu(FloatingActionsMenu fab) {

    }

    @Override
    public ActionbarStyle getActionbarStyle() {
        // The adjustable floating-button style makes the host call initializeFloatingActionButton
        // for this fragment.
        return ActionbarStyle.ADJUSTABLE_FLOATING_ACTION_BUTTON;
    }

    /**
     * Builds a new sheet on every open. The minibar item gets false as its third argument only for
     * status "V" and true otherwise, while the other two items always get true.
     */
    private void openBottomSheet() {
        if (location != null) {
            bottomSheetDialog = new BottomSheetDialog(getContext(), getString(R.string.action_to_take));
            bottomSheetDialog.addBottomSheetItem(
                    R.string.task_Sheet_change_room_status, R.drawable.edit_icon, true, getOnChangeRoomStatusClickListener(location));
            if (location.getLocationStatusCode().equals("V")) {
                bottomSheetDialog.addBottomSheetItem(
                        R.string.task_Sheet_post_minibar_items, R.drawable.post_to_pms_icon, false, getOnPostMinibarItemsClickListener(location));
            } else {
                bottomSheetDialog.addBottomSheetItem(
                        R.string.task_Sheet_post_minibar_items, R.drawable.post_to_pms_icon, true, getOnPostMinibarItemsClickListener(location));
            }
            bottomSheetDialog.addBottomSheetItem(
                    R.string.task_Sheet_post_new_work_request, R.drawable.post_new_job, true, getOnAddNewRequestClickListener(location));
            bottomSheetDialog.show();
        }

    }

    /**
     * Each factory captures the location passed in, so its listener keeps acting on that object
     * even if the field is later replaced by a reload.
     */
    private View.OnClickListener getOnChangeRoomStatusClickListener(final Location location) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) bottomSheetDialog.dismiss();
                // Opens the room-status dialog fragment in a new FragmentLoaderActivity, passing
                // the location's _ID and true.
                ChangeRoomStatusDialogFragment changeRoomStatusDialogFragment = ChangeRoomStatusDialogFragment.newInstance(location.get_ID(), true);
                Intent intent = FragmentLoaderActivity.getIntent(getContext(), FragmentLoaderActivity.class, changeRoomStatusDialogFragment, true);
                startActivity(intent);
            }
        };
    }

    private View.OnClickListener getOnPostMinibarItemsClickListener(final Location location) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) bottomSheetDialog.dismiss();
                // The minibar dialog fragment is built from the location's _ID and opened in its
                // own FragmentLoaderActivity, the same way as the status change.
                PostMinibarItemsDialogFragment postMinibarItemsDialogFragment = PostMinibarItemsDialogFragment.newInstance(location.get_ID());
                Intent intent = FragmentLoaderActivity.getIntent(getContext(), FragmentLoaderActivity.class, postMinibarItemsDialogFragment, true);
                startActivity(intent);
            }
        };
    }

    private View.OnClickListener getOnAddNewRequestClickListener(final Location location) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) bottomSheetDialog.dismiss();
                // Unlike the other two actions, the job dialog is shown over the current screen
                // through FragmentLoader rather than in a new activity; longValue unboxes the
                // location's _ID.
                JobAddEditDialogFragment jobAddEditDialogFragment = JobAddEditDialogFragment.newInstance(location.get_ID().longValue());
                new FragmentLoader(getFragmentManager()).showDialogFragment(getContext(), jobAddEditDialogFragment);
            }
        };
    }

}
