/*
 * Shows one room's name, guest, housekeeping status and guest service status, and lets a permitted
 * user change either status from a radio-button dialog. The room's row id and a show-FAB flag come
 * in through the arguments, and the Location read from the config adapter is shared by the views,
 * the click handlers and the update callbacks. Picking a status runs UpdateRoomStatusAsyncTask,
 * which turns the on-screen label into a fixed status code and sends it to the web service. On
 * success the callback writes that code into the shared Location and saves it locally; on failure
 * it puts the dialog's selection back and shows a failure panel. Action bar buttons and a bottom
 * sheet open the minibar-posting or new-work-request screens for the same room.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.activities.FragmentLoaderActivity;
import com.dravivio.horizonqms.qmsmobile.behaviors.IActionbar;
import com.dravivio.horizonqms.qmsmobile.components.BottomSheetDialog;
import com.dravivio.horizonqms.qmsmobile.components.ProgressDialog;
import com.dravivio.horizonqms.qmsmobile.components.RadioButtonUpdateDialog;
import com.dravivio.horizonqms.qmsmobile.components.fab.FloatingActionButton;
import com.dravivio.horizonqms.qmsmobile.components.fab.FloatingActionsMenu;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.ConfigDataAdapter;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.TaskSheetDataAdapter;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationSingleton;
import com.dravivio.horizonqms.qmsmobile.managers.UserAuthorization;
import com.dravivio.horizonqms.qmsmobile.models.Answer;
import com.dravivio.horizonqms.qmsmobile.models.Location;
import com.dravivio.horizonqms.qmsmobile.network.IAsyncTaskCallbackListener;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceException;
import com.dravivio.horizonqms.qmsmobile.network.SyncWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.sync.SyncAdapter;
import com.dravivio.horizonqms.qmsmobile.utils.DialogHelper;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

import java.util.ArrayList;

/**
 * Built through newInstance so the row id and FAB flag sit in the arguments;
 * initializeFragmentData must run before loadFragmentData, since the latter dereferences location
 * and the adapters.
 */
public class ChangeRoomStatusDialogFragment extends FragmentBase implements IActionbar {

    private static final String TAG = "ChangeRoomStatusDialogFragment";

    /**
     * Created in initializeFragmentData; used to read the location and to save it after a
     * successful status update.
     */
    ConfigDataAdapter configDataAdapter;
    TaskSheetDataAdapter taskSheetDataAdapter;
    private BottomSheetDialog bottomSheetDialog;
    private FloatingActionButton optionsFab;
    /**
     * Snapshot read once in initializeFragmentData; the success callback changes its status fields
     * in place and then saves it, so later dialogs start from the updated values.
     */
    Location location;
    /**
     * Tag values that tell the task and its callback which status is being changed; both sides
     * compare against these constants with equals.
     */
    private static final String HOUSEKEEPING_STATUS = "housekeepingStatus";
    private static final String GUEST_SERVICE_STATUS = "guestServiceStatus";
    /**
     * Replaced on every update; the task callbacks dismiss whichever instance is current.
     */
    public ProgressDialog progressDialog;
    /**
     * Holds the most recently opened status dialog; the onFinish handlers read its selected item,
     * and showUpdateRoomStatusProgressDialog finds the failure layout inside it, so it must be
     * assigned before either runs.
     */
    private RadioButtonUpdateDialog dialog;

    /**
     * The id and flag go into the fragment arguments rather than fields, so the getters below can
     * read them back after the fragment is recreated.
     */
    public static ChangeRoomStatusDialogFragment newInstance(long _id, boolean showFab) {

        ChangeRoomStatusDialogFragment changeRoomStatusDialogFragment = new ChangeRoomStatusDialogFragment();
        Bundle args = new Bundle();
        args.putLong("_ID", _id);
        args.putBoolean("showFab", showFab);
        changeRoomStatusDialogFragment.setArguments(args);

        return changeRoomStatusDialogFragment;
    }

    /**
     * Returns 0 when there are no arguments or no "_ID" key; isFragmentDataEmpty treats any value
     * that is not positive as no data.
     */
    private long get_ID() {
        return getArguments() != null ? getArguments().getLong("_ID", 0) : 0;
    }

    /**
     * Defaults to false, so with no arguments the action bar buttons are left alone and the FAB
     * flag passed to the style helper is false.
     */
    private boolean getShowFab() {
        return getArguments() != null ? getArguments().getBoolean("showFab", false) : false;
    }

    /**
     * Builds a loader for the same row id that initializeFragmentData used to read location
     * directly.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.v(TAG, "onCreateLoader: started for loader#" + id);
        return configDataAdapter.reader.getLocationLoader(get_ID());
    }


    /**
     * The layout id is set before the adapters are built; location is read synchronously here, so
     * every handler below works on this one object.
     */
    @Override
    protected void initializeFragmentData(Context context) {
        setFragmentLayoutID(R.layout.change_room_status_dialog);
        taskSheetDataAdapter = new TaskSheetDataAdapter(context);
        configDataAdapter = new ConfigDataAdapter(context);
        location = configDataAdapter.reader.getLocation(get_ID());
    }

    /**
     * Fills in the room and guest texts and wires the two status rows; both click listeners check
     * permissions at click time, not when the view is built.
     */
    @Override
    protected void loadFragmentData(boolean restartLoader) {
        super.loadFragmentData(restartLoader);

        // Captured by both anonymous click listeners below.
        UserAuthorization userAuthorization = new UserAuthorization(getContext());
        final RelativeLayout guestLayout = fragmentView.findViewById(R.id.guest_layout);
        final RelativeLayout HSKLayout = fragmentView.findViewById(R.id.HSK_status_layout);
        final RelativeLayout guestServiceLayout = fragmentView.findViewById(R.id.guest_service_status_layout);
        final ImageView hskArrowImageView = fragmentView.findViewById(R.id.hsk_arrow);
        final ImageView guestServiceArrowImageView = fragmentView.findViewById(R.id.guest_service_arrow);
        TextView roomDetailsText = fragmentView.findViewById(R.id.room_text);
        TextView guestDetailsText = fragmentView.findViewById(R.id.guest_text);
        final TextView HSKTextView = fragmentView.findViewById(R.id.HSK_text);
        final TextView guestServiceTextView = fragmentView.findViewById(R.id.guest_service_text);

        roomDetailsText.setText(location.getLocationName());
        guestDetailsText.setText(location.getGuestName());

        // Hides the guest row when the guest name is null or empty, e.g. a room with no guest
        // shows only the room name and the statuses.
        if (location != null &&
                (location.getGuestName() == null || location.getGuestName().isEmpty()))
            guestLayout.setVisibility(View.GONE);

        // For "Out of Order" or "Out of Service" both status rows are disabled and their arrows
        // hidden, so neither status can be edited from this screen.
        if ("Out of Order".equals(location.getHSKStatus()) || "Out of Service".equals(location.getHSKStatus())) {
            HSKLayout.setEnabled(false);
            guestServiceLayout.setEnabled(false);
            hskArrowImageView.setVisibility(View.GONE);
            guestServiceArrowImageView.setVisibility(View.GONE);
        }

        // The texts set here are the localized labels that are later passed to the dialog as the
        // preselected item.
        setHSKStatusTextFromResources(HSKTextView);

        setGuestServiceStatusTextFromResources(guestServiceTextView);

        // Without housekeeping permission only a toast is shown; otherwise a dialog opens with the
        // allowed options and the current label preselected.
        HSKLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!userAuthorization.canChangeHousekeepingStatus()) {
                            Toast.makeText(getContext(),
                                    getString(R.string.change_hsk_permession), Toast.LENGTH_LONG).show();
                        } else {
                            // Assigned to the field before show so that onFinish and
                            // showUpdateRoomStatusProgressDialog can reach this same dialog
                            // instance.
                            dialog = new RadioButtonUpdateDialog(getContext(),
                                    R.string.change_hsk_status,
                                    getHSKStatusList(),
                                    HSKTextView.getText(),
                                    new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                        }
                                    }, new IAsyncTaskCallbackListener() {
                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onFinish(Object selectedStatus) {
                                    // Ignores the selectedStatus argument and reads the dialog's
                                    // current selection, passing the localized label on to the
                                    // update.
                                    showUpdateRoomStatusProgressDialog(R.string.update_housekeeping_status, HSKTextView, dialog.getSelectedItem().toString(), HOUSEKEEPING_STATUS);

                                }
                            });
                            dialog.show();
                        }
                    }
                });

        // Checks the permission first, then the location status code; the dialog opens only when
        // both checks pass.
        guestServiceLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!userAuthorization.canChangeGuestServiceStatus()) {
                            Toast.makeText(getContext(),
                                    getString(R.string.change_guest_service_permession), Toast.LENGTH_LONG).show();
                        } else if (location.getLocationStatusCode() != null && location.getLocationStatusCode().equals("V")) {
                            Toast.makeText(getContext(),
                                    getString(R.string.cannot_change_guest_service_status), Toast.LENGTH_LONG).show();
                        } else {
                            // Same flow as the housekeeping dialog, but with the guest service
                            // options and the guest service tag.
                            dialog = new RadioButtonUpdateDialog(getContext(),
                                    R.string.change_guest_service_status,
                                    getGuestServiceStatusList(),
                                    guestServiceTextView.getText(),
                                    new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                        }
                                    }, new IAsyncTaskCallbackListener() {
                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onFinish(Object selectedStatus) {
                                    showUpdateRoomStatusProgressDialog(R.string.update_guest_service_status, guestServiceTextView, dialog.getSelectedItem().toString(), GUEST_SERVICE_STATUS);
                                }
                            });
                            dialog.show();
                        }
                    }
                });
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.change_task_Sheet_status);
    }

    /**
     * Data counts as present only when the id is positive and the location was found; otherwise
     * the options FAB is hidden, provided initializeFloatingActionButton has already stored it.
     */
    @Override
    protected boolean isFragmentDataEmpty() {
        boolean isEmpty;
        if (get_ID() > 0 && location != null) {
            isEmpty = false;
        } else {
            isEmpty = true;

            if (optionsFab != null)
                optionsFab.setVisibility(View.GONE);
        }
        return isEmpty;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAtionBarEnabled(true);
    }

    /**
     * Maps the stored housekeeping code to its localized label, e.g. "Pickup" to
     * pickup_room_status. A null or empty code shows the Dirty label, and an unlisted code leaves
     * the text as it was.
     */
    private void setHSKStatusTextFromResources(TextView HSKTextView) {

        if (location.getHSKStatus() != null && !location.getHSKStatus().isEmpty()) {
            switch (location.getHSKStatus()) {
                case "Dirty": {
                    HSKTextView.setText(getString(R.string.dirty_room_status));
                    break;
                }
                case "Clean": {
                    HSKTextView.setText(getString(R.string.clean_room_status));
                    break;
                }
                case "Inspected": {
                    HSKTextView.setText(getString(R.string.inspected_room_status));
                    break;
                }
                case "Pickup": {
                    HSKTextView.setText(getString(R.string.pickup_room_status));
                    break;
                }
                case "Out of Order": {
                    HSKTextView.setText(getString(R.string.out_of_order_room_status));
                    break;
                }
                case "Out of Service": {
                    HSKTextView.setText(getString(R.string.out_of_service_room_status));
                    break;
                }
            }
        } else {
            HSKTextView.setText(getString(R.string.dirty_room_status));
        }
    }

    /**
     * Maps the stored guest service code to its label; a null or empty code shows the None label,
     * and an unlisted code leaves the text as it was.
     */
    private void setGuestServiceStatusTextFromResources(TextView guestServiceTextView) {

        if (location.getGuestServiceStatus() != null && !location.getGuestServiceStatus().isEmpty()) {
            switch (location.getGuestServiceStatus()) {
                case "DoNotDisturb": {
                    guestServiceTextView.setText(getString(R.string.dnd_room_status));
                    break;
                }
                case "MakeUpRoom": {
                    guestServiceTextView.setText(getString(R.string.makeup_room_status));
                    break;
                }
                case "None": {
                    guestServiceTextView.setText(getString(R.string.none));
                    break;
                }
            }
        } else {
            guestServiceTextView.setText(getString(R.string.none));
        }
    }

    /**
     * Dirty and Clean are always offered, and Inspected and Pickup only when the location status
     * code is "V". For example, code "O" gives a two-item list.
     */
    private ArrayList<String> getHSKStatusList() {

        ArrayList<String> HSKStatusList = new ArrayList<>();

        HSKStatusList.add(getString(R.string.dirty_room_status));
        HSKStatusList.add(getString(R.string.clean_room_status));

        if ("V".equals(location.getLocationStatusCode())) {
            HSKStatusList.add(getString(R.string.inspected_room_status));
            HSKStatusList.add(getString(R.string.pickup_room_status));
        }

        return HSKStatusList;
    }

    /**
     * Offers three fixed options in this order, whatever the room's state.
     */
    private ArrayList<String> getGuestServiceStatusList() {

        ArrayList<String> guestServiceStatusList = new ArrayList<>();

        guestServiceStatusList.add(getString(R.string.none));
        guestServiceStatusList.add(getString(R.string.dnd_room_status));
        guestServiceStatusList.add(getString(R.string.makeup_room_status));
        return guestServiceStatusList;
    }

    /**
     * Reverse of the label mapping, done by comparing against the localized strings; any other
     * text falls back to "Dirty", e.g. the Out of Order label maps to "Dirty".
     */
    private String getHousekeepingStatusFromText(String housekeepingStatus) {

        return housekeepingStatus.equals(getString(R.string.dirty_room_status)) ? "Dirty" :
                housekeepingStatus.equals(getString(R.string.clean_room_status)) ? "Clean" :
                        housekeepingStatus.equals(getString(R.string.inspected_room_status)) ? "Inspected" :
                                housekeepingStatus.equals(getString(R.string.pickup_room_status)) ? "Pickup" :
                                        "Dirty";

    }

    /**
     * Any text that matches none of the three labels maps to "None", the same as the None label
     * itself.
     */
    private String getGuestServiceStatusFromText(String guestServiceStatus) {

        return guestServiceStatus.equals(getString(R.string.dnd_room_status)) ? "DoNotDisturb" :
                guestServiceStatus.equals(getString(R.string.makeup_room_status)) ? "MakeUpRoom" :
                        guestServiceStatus.equals(getString(R.string.none)) ? "None" :
                                "None";
    }


    /**
     * Runs only when the show-FAB argument is set; it uses buttons at index 2 and 1, so the list
     * must hold at least three entries.
     */
    @Override
    public void initializeActionbarButtons(ArrayList<RelativeLayout> buttons) {
        if (getShowFab()) {
            RelativeLayout firstItem = buttons.get(2);
            RelativeLayout secondItem = buttons.get(1);
            firstItem.getLayoutParams().width = 192;
            secondItem.getLayoutParams().width = 192;
            // The minibar button is enabled only when the location status code is "O"; the
            // work-request button is always enabled.
            firstItem.setEnabled("O".equals(location.getLocationStatusCode()));
            secondItem.setEnabled(true);
            LayoutHelper.setActionBarButtonStyle(getContext(), firstItem, R.drawable.post_to_pms_icon, R.string.task_Sheet_post_minibar_items);
            LayoutHelper.setActionBarButtonStyle(getContext(), secondItem, R.drawable.post_new_job, R.string.task_Sheet_post_new_work_request);
            firstItem.setOnClickListener(getOnPostMinibarItemsClickListener(location));
            secondItem.setOnClickListener(getOnAddNewRequestClickListener(location));
        }
    }

    /**
     * Keeps the FAB so isFragmentDataEmpty can hide it later; the flag passed to the style helper
     * is true only when a location was found and the argument asks for the FAB.
     */
    @Override
    public void initializeFloatingActionButton(FloatingActionButton fab) {
        optionsFab = fab;
        LayoutHelper.setActionBarFabStyle(getContext(), fab, R.drawable.more_icon, location != null && getShowFab(), true);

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
        return ActionbarStyle.ADJUSTABLE_FLOATING_ACTION_BUTTON;
    }

    /**
     * Does nothing when no location was loaded; otherwise builds a new bottom sheet each time,
     * replacing the field that the item listeners dismiss.
     */
    private void openBottomSheet() {
        if (location != null) {
            bottomSheetDialog = new BottomSheetDialog(getContext(), getString(R.string.action_to_take));

            // The third argument of the minibar item is false for status code "V" and true
            // otherwise; the work-request item always passes true.
            if ("V".equals(location.getLocationStatusCode()))
                bottomSheetDialog.addBottomSheetItem(R.string.task_Sheet_post_minibar_items, R.drawable.post_to_pms_icon, false, getOnPostMinibarItemsClickListener(location));
            else
                bottomSheetDialog.addBottomSheetItem(R.string.task_Sheet_post_minibar_items, R.drawable.post_to_pms_icon, true, getOnPostMinibarItemsClickListener(location));
            bottomSheetDialog.addBottomSheetItem(R.string.task_Sheet_post_new_work_request, R.drawable.post_new_job, true, getOnAddNewRequestClickListener(location));

            bottomSheetDialog.show();
        }
    }

    /**
     * Each listener closes the bottom sheet if it is showing, so it works the same from the sheet
     * and from an action bar button.
     */
    private View.OnClickListener getOnPostMinibarItemsClickListener(final Location location) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();

                PostMinibarItemsDialogFragment postMinibarItemsDialogFragment =
                        PostMinibarItemsDialogFragment.newInstance(location.get_ID());
                // The minibar screen is opened in its own activity through an intent, while the
                // work request below is shown as a dialog fragment.
                Intent intent = FragmentLoaderActivity.getIntent(getContext(), FragmentLoaderActivity.class, postMinibarItemsDialogFragment, true);
                startActivity(intent);
            }
        };
    }

    private View.OnClickListener getOnAddNewRequestClickListener(final Location location) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();
                JobAddEditDialogFragment jobAddEditDialogFragment =
                        JobAddEditDialogFragment.newInstance(location.get_ID());
                FragmentLoader fragmentLoader = new FragmentLoader(getFragmentManager());
                fragmentLoader.showDialogFragment(getContext(), jobAddEditDialogFragment);
            }
        };
    }

    /**
     * Steps run in this order: create the progress dialog, find the failure layout in the current
     * status dialog, build the callbacks, create the task, show progress, then execute.
     */
    private void showUpdateRoomStatusProgressDialog(int dialogMessageID, final TextView statusText, final String selectedStatus, final String whatToUpdate) {

        progressDialog = DialogHelper.getProgressBarDialog(getActivity(), getString(dialogMessageID));

        final RelativeLayout updateFailLayout = dialog.findViewById(R.id.update_status_fail_layout);

        // Both callbacks are invoked from onPostExecute, so they run on the UI thread and can
        // touch views.
        IAsyncTaskCallbackListener callbackListener = new IAsyncTaskCallbackListener() {
            @Override
            public void onFinish(Object result) {
                // Hides a failure panel that an earlier failed attempt in the same dialog may have
                // shown.
                updateFailLayout.setVisibility(View.GONE);
                if (whatToUpdate.equals(HOUSEKEEPING_STATUS)) {
                    // The view shows the localized label while location stores result, the code
                    // returned by the task, e.g. label "Clean" and stored "Clean" code.
                    statusText.setText(selectedStatus);
                    location.setHSKStatus(result.toString());
                    dialog.dismiss();
                } else {
                    statusText.setText(selectedStatus);
                    location.setGuestServiceStatus(result.toString());
                    dialog.dismiss();
                }
                // Saves the changed location under its row id, so the local copy matches what was
                // sent to the server.
                configDataAdapter.updateLocation(location, location.get_ID());
                progressDialog.dismiss();
                if (whatToUpdate.equals(HOUSEKEEPING_STATUS))
                    Toast.makeText(getContext(),
                            getString(R.string.update_hsk_status_successfully), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getContext(),
                            getString(R.string.update_guest_service_status_successfully), Toast.LENGTH_LONG).show();

            }

            @Override
            public void onError(Throwable e) {
                // Puts the dialog's selection back to the label still shown in the row, i.e. the
                // previous status, and leaves the dialog open with the failure panel visible.
                dialog.setSelectedItem(statusText.getText());
                progressDialog.dismiss();
                updateFailLayout.setVisibility(View.VISIBLE);
                if (whatToUpdate.equals(HOUSEKEEPING_STATUS))
                    Toast.makeText(getContext(),
                            getString(R.string.update_hsk_status_failed), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getContext(),
                            getString(R.string.update_guest_service_status_failed), Toast.LENGTH_LONG).show();
            }
        };

        // The localized label is passed as it is; the task converts it to a status code in the
        // background.
        UpdateRoomStatusAsyncTask ProccessInProgressAsyncTask = getUpdateRoomStatusAsyncTask(location.getLocationID(), selectedStatus, whatToUpdate, callbackListener);
        progressDialog.show();
        ProccessInProgressAsyncTask.execute();
    }

    /**
     * Non-static inner task, so doInBackground can call the fragment's getContext and
     * label-mapping methods.
     */
    public class UpdateRoomStatusAsyncTask extends AsyncTask<Void, Void, String> {

        private long locationID;
        private String roomStatus;
        private String whatToUpdate;
        /**
         * Set on the background thread and read in onPostExecute to choose between the two
         * callbacks.
         */
        private boolean hasError = false;
        private IAsyncTaskCallbackListener callbackListener;
        private Exception backgroundException;

        public UpdateRoomStatusAsyncTask(long locationID, String roomStatus, String whatToUpdate, IAsyncTaskCallbackListener callbackListener) {
            this.locationID = locationID;
            this.roomStatus = roomStatus;
            this.whatToUpdate = whatToUpdate;
            this.callbackListener = callbackListener;
        }

        @Override
        protected String doInBackground(Void... urls) {
            String roomStatus = null;

            try {
                AccountManager syncAccountManager = SyncAdapter.getSyncAccountManager(getContext());
                Account syncAccount = ApplicationSingleton.getInstance().syncAccount;
                String lastSyncDateUTC = syncAccountManager.getUserData(syncAccount, "lastSyncDateUTC");
                String RegistrationKey = SyncAdapter.getSyncAccountManager(getContext()).getUserData(ApplicationSingleton.getInstance().syncAccount, "RegistrationID");
                String userKey = SyncAdapter.getSyncAccountManager(getContext()).getUserData(ApplicationSingleton.getInstance().syncAccount, "UserKey");
                SyncWebServiceClient syncWebServiceClient = new SyncWebServiceClient(getContext(), RegistrationKey, userKey, lastSyncDateUTC);

                // The roomStatus field is turned into a status code before the call, so the code
                // is what gets sent and returned.
                try {
                    if (whatToUpdate.equals(HOUSEKEEPING_STATUS)) {
                        this.roomStatus = getHousekeepingStatusFromText(this.roomStatus);
                        syncWebServiceClient.updateRoomHousekeepingStatus(locationID, this.roomStatus);

                    } else {
                        this.roomStatus = getGuestServiceStatusFromText(this.roomStatus);
                        syncWebServiceClient.updateRoomGuestServiceStatus(locationID, this.roomStatus);
                    }
                } catch (InterruptedException e) {
                    // An interrupted call still copies the converted code into the return value,
                    // but hasError sends the outcome to onError.
                    hasError = true;
                    backgroundException = e;
                }
                roomStatus = this.roomStatus;

            } catch (QMSWebServiceException e) {
                hasError = true;
                backgroundException = e;
            }

            return roomStatus;
        }

        /**
         * Runs on the UI thread: on success the callback receives the status code, otherwise it
         * receives the stored exception.
         */
        @Override
        protected void onPostExecute(String result) {
            if (!hasError) {
                callbackListener.onFinish(result);
            } else {
                // A web service exception with no cause is logged at info level before the error
                // callback runs.
                if (QMSWebServiceException.class.isInstance(backgroundException)) {
                    QMSWebServiceException e = (QMSWebServiceException) backgroundException;
                    if (e.getCause() == null) {
                        Log.i(TAG, "UpdateRoomStatus: negative return value!");
                        Answer answer = (Answer) e.getAnswer();
                        if (answer != null && Integer.valueOf(answer.getReturnvalue()) <= 0) {
                            answer.getReturnvalue();
                        }
                    }
                }
                callbackListener.onError(backgroundException);
            }

        }
    }

    /**
     * Reads nothing from the parcel, so the created fragment has no arguments and get_ID returns 0
     * for it.
     */
    public static final Parcelable.Creator<ChangeRoomStatusDialogFragment> CREATOR = new Parcelable.Creator<ChangeRoomStatusDialogFragment>() {
        @Override
        public ChangeRoomStatusDialogFragment createFromParcel(Parcel in) {
            return new ChangeRoomStatusDialogFragment();
        }

        @Override
        public ChangeRoomStatusDialogFragment[] newArray(int size) {
            return new ChangeRoomStatusDialogFragment[size];
        }
    };

    /**
     * Returns a new task on each call, as an AsyncTask instance can be executed only once.
     */
    public UpdateRoomStatusAsyncTask getUpdateRoomStatusAsyncTask(final long locationID, final String roomStatus, final String whatToUpdate, final IAsyncTaskCallbackListener callbackListener) {
        return new UpdateRoomStatusAsyncTask(locationID, roomStatus, whatToUpdate, callbackListener);
    }

}
