/*
 * Shows the housekeeping tasks of one room. It then offers actions on each task and on the room
 * itself. initializeFragmentData loads the Location row for the "_ID" argument and the Guest for
 * that location. onCreateLoader then queries that location's tasks, narrowed by the saved location
 * filter. bindFragmentData fills the banner from the first returned task and lays out one card per
 * task in rows. The location, guest and tasks fields are shared between these steps, so
 * initialization must run before the loader and binding use them. Card buttons, the card popup
 * menu, the action bar and the floating button's bottom sheet each open a dialog or activity keyed
 * by a task or location id.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.Loader;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.TaskSheetDataReader;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.TaskSheetLocationDataSelector;
import com.dravivio.horizonqms.qmsmobile.data.providers.ConfigProviderContract;
import com.dravivio.horizonqms.qmsmobile.data.providers.TaskSheetProviderContract;
import com.dravivio.horizonqms.qmsmobile.filters.TaskSheetLocationsFilter;
import com.dravivio.horizonqms.qmsmobile.models.Guest;
import com.dravivio.horizonqms.qmsmobile.models.Location;
import com.dravivio.horizonqms.qmsmobile.models.TaskSheet;
import com.dravivio.horizonqms.qmsmobile.models.TaskSheetLocation;
import com.dravivio.horizonqms.qmsmobile.models.TaskSheetType;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Implements IActionbar so the host can ask it for action bar buttons, a floating action button
 * and a style.
 */
public class TaskSheetLocationsTasksFragment extends FragmentBase implements IActionbar {

    /**
     * Log tag used by the verbose and debug messages in the loader and bind methods.
     */
    private static final String TAG = "TaskSheetLocationsTasksFragment";

    /**
     * Readers built from the fragment's context in initializeFragmentData; the fragment uses
     * taskSheetDataReader again for the loader and for per-card lookups.
     */
    private ConfigDataReader configDataReader;
    /**
     * Guest found by the location's LocationID; its arrival and departure dates fill the banner
     * when the status code is "O".
     */
    private Guest guest;
    /**
     * Location row looked up by the "_ID" argument; onCreateLoader, the banner, the action bar and
     * the bottom sheet all read it.
     */
    private Location location;
    private TaskSheetDataReader taskSheetDataReader;

    /**
     * Rows from the last load of loader 1. It stays null until the first bind, and
     * isFragmentDataEmpty and initializeFloatingActionButton check it.
     */
    private ArrayList<TaskSheetLocation> tasks;

    /**
     * Kept so isFragmentDataEmpty can hide the floating button when no tasks are loaded; it is
     * null until initializeFloatingActionButton runs.
     */
    private FloatingActionButton optionsFab;
    /**
     * The sheet that is currently open, if any. The room-level listeners dismiss it before they
     * open their own screen.
     */
    private BottomSheetDialog bottomSheetDialog;

    /**
     * Builds the fragment without a task sheet id, so getTaskSheetID later returns the Bundle
     * default of 0 for the missing key.
     */
    public static TaskSheetLocationsTasksFragment newInstance(long _ID, boolean isMasterDetails) {
        TaskSheetLocationsTasksFragment taskSheetLocationsTasksFragment = new TaskSheetLocationsTasksFragment();
        Bundle args = new Bundle();
        args.putLong("_ID", _ID);
        args.putBoolean("MasterDetails", isMasterDetails);
        taskSheetLocationsTasksFragment.setArguments(args);
        return taskSheetLocationsTasksFragment;
    }

    /**
     * Same as the two-argument factory, but also stores a task sheet id that onCreateLoader passes
     * to the task loader.
     */
    public static TaskSheetLocationsTasksFragment newInstance(long _ID, long taskSheetID, boolean isMasterDetails) {
        TaskSheetLocationsTasksFragment taskSheetLocationsTasksFragment = new TaskSheetLocationsTasksFragment();
        Bundle args = new Bundle();
        args.putLong("_ID", _ID);
        args.putLong("taskSheetID", taskSheetID);
        args.putBoolean("MasterDetails", isMasterDetails);
        taskSheetLocationsTasksFragment.setArguments(args);
        return taskSheetLocationsTasksFragment;
    }

    /**
     * Returns the location row id from the arguments. It returns 0 when the fragment has no
     * arguments or the key is missing.
     */
    private long get_ID() {
        long BundleTaskSheetLocation_ID = 0;
        if (getArguments() != null) {
            BundleTaskSheetLocation_ID = getArguments().getLong("_ID");
        }
        return BundleTaskSheetLocation_ID;
    }

    /**
     * Returns the task sheet id argument, or 0 when it is absent, which is the case for fragments
     * made by the two-argument factory.
     */
    private long getTaskSheetID() {
        long BundleTaskSheetID = 0;
        if (getArguments() != null) {
            BundleTaskSheetID = getArguments().getLong("taskSheetID");
        }
        return BundleTaskSheetID;
    }

    /**
     * When true, the task grid uses one card per row instead of the task_sheet_cards_per_row
     * resource.
     */
    private boolean isMasterDetails() {
        boolean masterDetails = false;
        if (getArguments() != null) {
            masterDetails = getArguments().getBoolean("MasterDetails");
        }
        return masterDetails;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.room_details);
    }

    @Override
    protected void initializeFragmentData(Context context) {

        // Sets the layout, the empty-state text and the two content URIs for the base class. It
        // then loads location and guest, which later methods read without a null check.
        setFragmentLayoutID(R.layout.task_sheet_location_tasks_fragment);

        setDefaultEmptyFragmentTextId(R.string.task_details_not_found);

        // Passes the task-sheet tasks URI and the config locations URI to the base class through
        // setLoaderObserversUri.
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(TaskSheetProviderContract.TaskSheetTasks.CONTENT_URI);
        uris.add(ConfigProviderContract.Locations.CONTENT_URI);

        setLoaderObserversUri(uris);

        configDataReader = new ConfigDataReader(context);
        taskSheetDataReader = new TaskSheetDataReader(context);

        GuestDataReader guestDataReader = new GuestDataReader(context);
        // The location must be loaded before the guest lookup on the next line, because that
        // lookup uses its LocationID.
        location = configDataReader.getLocation(get_ID());

        // The guest is read once here and not reloaded when the loader delivers new data, so the
        // banner dates reflect this lookup.
        guest = guestDataReader.getGuestByLocationID(location.getLocationID());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turns on the action bar through the base class, which is how the IActionbar callbacks
        // below come into play.
        setAtionBarEnabled(true);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Log.v(TAG, "onCreateLoader: started for loader#" + id);

        // The saved filter settings are read each time a loader is created, so a changed filter
        // takes effect on the next load.
        TaskSheetLocationDataSelector taskSheetLocationDataSelector = TaskSheetLocationsFilter.GetLocationSelectorFromSavedFilter(getContext());

        // Uses the location field set in initializeFragmentData together with the task sheet id
        // argument, which is 0 when none was given.
        return taskSheetDataReader.getTaskSheetTaskLoader(location.getLocationID(), getTaskSheetID(), taskSheetLocationDataSelector);
    }

    @Override
    protected void bindFragmentData(Loader<Cursor> loader, Cursor data) {
        super.bindFragmentData(loader, data);

        Log.d(TAG, "bindFragmentData: started#" + loader.getId());

        // Only loader id 1 is handled; results from any other loader id leave the views untouched.
        if (loader != null && loader.getId() == 1) {

            Log.v(TAG, "bindFragmentData: reading task");

            // Replaces the tasks field on every load, so isFragmentDataEmpty and the floating
            // button see the latest result.
            tasks = TaskSheetLocation.readAll(data);

            // Non-empty result: the banner is filled from the first task, and every task,
            // including the first, also gets its own card.
            if (tasks != null && tasks.size() != 0) {

                Log.v(TAG, "bindFragmentData: task found");

                RelativeLayout roomDetailsLayout = (RelativeLayout) fragmentView.findViewById(R.id.room_details_layout);

                // Status, flags and banner describe the room as a whole, so they are taken from
                // tasks.get(0) only.
                fillStatus(tasks.get(0));
                fillFlags(tasks.get(0));
                fillBannarDetails(tasks.get(0));

                roomDetailsLayout.setVisibility(View.VISIBLE);

                int layoutRowWeightSum;

                // The first row's weight sum equals the number of cards it may hold: 1 in
                // master-details mode, otherwise the integer resource.
                if (isMasterDetails())
                    layoutRowWeightSum = 1;
                else
                    layoutRowWeightSum = getResources().getInteger(R.integer.task_sheet_cards_per_row);

                LinearLayout taskItemContainerLayout = (LinearLayout) fragmentView.findViewById(R.id.task_card_items_container_layout);
                // The first row is created before the loop, so the loop only starts a new row when
                // the current one is full.
                LinearLayout taskItemLayout = addHorizontalLayout(layoutRowWeightSum);

                // Clears the cards from the previous bind before adding new rows, so reloads do
                // not pile up duplicate cards.
                taskItemContainerLayout.removeAllViewsInLayout();
                taskItemContainerLayout.addView(taskItemLayout);

                for (TaskSheetLocation task : tasks) {
                    // layoutRowWeightSum counts the free slots in the current row. For example,
                    // with 2 cards per row and 5 tasks, the counter goes 2→1→0, then a new row
                    // resets it to 2→1→0, then a third row gets 2→1. That gives rows of 2, 2 and 1
                    // cards, and the last card takes half its row's width.
                    if (layoutRowWeightSum == 0) {
                        if (isMasterDetails())
                            layoutRowWeightSum = 1;
                        else
                            layoutRowWeightSum = getResources().getInteger(R.integer.task_sheet_cards_per_row);
                        taskItemLayout = addHorizontalLayout(layoutRowWeightSum);
                        taskItemContainerLayout.addView(taskItemLayout);
                    }

                    // Each card has weight 1 inside a row whose weight sum is the cards-per-row
                    // count, so every card keeps the same width even in a short last row.
                    fillMainDetails(task, taskItemLayout);
                    layoutRowWeightSum -= 1;
                }
            } else {
                Log.v(TAG, "bindFragmentData: task is null");

                // Empty or null result: the old cards are removed so stale tasks are not left on
                // screen.
                LinearLayout taskItemContainerLayout = (LinearLayout) fragmentView.findViewById(R.id.task_card_items_container_layout);
                taskItemContainerLayout.removeAllViewsInLayout();

                // Called for its side effect of hiding the floating options button when there are
                // no tasks; its boolean result is not used here.
                isFragmentDataEmpty();
            }
        }
    }

    /**
     * Sets the guest icon and the guest service icon in the banner from the first task.
     */
    private void fillFlags(TaskSheetLocation task) {
        if (task != null) {
            ImageView guestServiceStatusImage = (ImageView) fragmentView.findViewById(R.id.guest_service_icon);
            ImageView guestStatusImage = (ImageView) fragmentView.findViewById(R.id.guest_icon);

            // Only "O" and "V" change the guest icon. Any other code leaves its visibility as it
            // was, and a null code throws NullPointerException in the string switch.
            switch (task.getLocationStatusCode()) {
                case "O":
                    guestStatusImage.setVisibility(View.VISIBLE);
                    break;
                case "V":
                    guestStatusImage.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

            // Maps the service status text to 1 ("MakeUpRoom"), 0 ("DoNotDisturb") or -1 (anything
            // else). The next switch picks an icon from that number.
            int serviceCode = -1;
            switch (task.getGuestServiceStatus()) {
                case "MakeUpRoom":
                    serviceCode = 1;
                    break;
                case "DoNotDisturb":
                    serviceCode = 0;
                    break;
                default:
                    break;
            }

            // For -1, meaning an unknown service status, the icon is hidden instead of keeping the
            // one from an earlier bind.
            switch (serviceCode) {
                case 0:
                    guestServiceStatusImage.setImageResource(R.drawable.dnd_icon);
                    guestServiceStatusImage.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    guestServiceStatusImage.setImageResource(R.drawable.makeup_room_icon);
                    guestServiceStatusImage.setVisibility(View.VISIBLE);
                    break;
                default:
                    guestServiceStatusImage.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Colors and labels the banner's status text from the task's housekeeping status string.
     */
    private void fillStatus(TaskSheetLocation task) {
        if (task != null) {
            String statusDescription = null;
            int statusColor = 0;

            TextView statusTV = (TextView) fragmentView.findViewById(R.id.task_status);

            // Matches exact strings, including case and spaces. An unmatched status keeps
            // statusDescription null and statusColor 0.
            switch (task.getHSKStatus()) {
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
                case "Pickup":
                    statusDescription = getString(R.string.pickup_room_status);
                    statusColor = getResources().getColor(R.color.room_pickup);
                    break;
                case "Out of Order":
                    statusDescription = getString(R.string.out_of_order_room_status);
                    statusColor = getResources().getColor(R.color.room_out_of_order);
                    break;
                case "Out of Service":
                    statusDescription = getString(R.string.out_of_service_room_status);
                    statusColor = getResources().getColor(R.color.room_out_of_service);
                    break;
                default:
                    break;
            }

            // With the unmatched defaults, the background is set to color 0, which is fully
            // transparent, and setText(null) leaves the text empty.
            statusTV.setBackgroundColor(statusColor);
            statusTV.setText(statusDescription);
        }
    }

    /**
     * Writes the room and guest line and the stay dates into the banner. It reads both the task
     * and the location and guest fields.
     */
    private void fillBannarDetails(TaskSheetLocation task) {

        TextView roomGuestTextView = (TextView) fragmentView.findViewById(R.id.room_guest_data);
        TextView arrivalDateTextView = (TextView) fragmentView.findViewById(R.id.arrival_date_text);
        TextView departureDateTextView = (TextView) fragmentView.findViewById(R.id.departure_date_text);
        RelativeLayout dateLayout = (RelativeLayout) fragmentView.findViewById(R.id.date_layout);

        String roomGuestDetails;
        // The null test is on the task's location name, but the name shown comes from the location
        // field. "N/A" is used only when the task has no location name.
        if (task.getLocationName() != null)
            roomGuestDetails = location.getLocationName();
        else
            roomGuestDetails = "N/A";

        // The guest name is appended only when it is non-null and non-empty, giving text such as
        // "<room>, <guest>".
        if (task.getGuestName() != null && !task.getGuestName().equals(""))
            roomGuestDetails += ", " + task.getGuestName();

        roomGuestTextView.setText(roomGuestDetails);

        // For "O" the date row is shown and filled from the guest field. For "V" it is hidden, and
        // any other code leaves it unchanged.
        switch (task.getLocationStatusCode()) {
            case "O":
                dateLayout.setVisibility(View.VISIBLE);
                // This reads the guest field set in initializeFragmentData, so that lookup must
                // have found a guest whenever a task's status code is "O".
                arrivalDateTextView.setText(DateTimeHelper.getLocalizedLongDateString(getContext(), guest.getArrivalDate()));
                departureDateTextView.setText(DateTimeHelper.getLocalizedLongDateString(getContext(), guest.getDepartureDate()));
                break;
            case "V":
                dateLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Inflates one task card into itemLayout, then fills its icon, dates, credit, sheet details,
     * instructions, menu and action buttons according to the task status.
     */
    private void fillMainDetails(TaskSheetLocation task, LinearLayout itemLayout) {

        // Task type and task sheet are looked up one by one for every card. If either is missing,
        // the method adds no card for this task.
        TaskSheetType taskType = taskSheetDataReader.getTaskSheetTypeByTypeID(task.getTaskSheetTypeID());
        TaskSheet taskSheet = taskSheetDataReader.getTaskSheetBySheetID(task.getTaskSheetID());

        if (task != null && taskSheet != null && taskType != null) {
            // Inflated with no parent; the layout params set just below decide how the card sits
            // inside the horizontal row.
            View cardItemLayout = inflater.inflate(R.layout.task_sheet_task_card, null);

            // A width of 0 with weight 1 lets the row's weight sum split the width evenly among
            // its cards.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.weight = 1.0f;
            cardItemLayout.setLayoutParams(lp);
            itemLayout.addView(cardItemLayout);

            ImageView taskIcon = (ImageView) cardItemLayout.findViewById(R.id.status_icon);
            ImageView taskCardMenu = (ImageView) cardItemLayout.findViewById(R.id.vertical_menu);

            TextView taskTypeTextView = (TextView) cardItemLayout.findViewById(R.id.task_type_text);
            TextView taskSheetTextView = (TextView) cardItemLayout.findViewById(R.id.task_sheet_text);
            TextView agentTextView = (TextView) cardItemLayout.findViewById(R.id.agent_text);
            TextView taskInstructionsTextView = (TextView) cardItemLayout.findViewById(R.id.task_instructions_text);
            TextView taskSheetInstructionsTextView = (TextView) cardItemLayout.findViewById(R.id.task_sheet_instructions_text);
            TextView taskSheetRoomInstructionsTextView = (TextView) cardItemLayout.findViewById(R.id.task_sheet_room_instructions_text);
            TextView taskDateTextView = (TextView) cardItemLayout.findViewById(R.id.task_date_text);
            TextView startedOnTextView = (TextView) cardItemLayout.findViewById(R.id.started_on_text);
            TextView startedOnTimeTextView = (TextView) cardItemLayout.findViewById(R.id.started_on_time_text);
            TextView completedOnTimeTextView = (TextView) cardItemLayout.findViewById(R.id.completed_on_time_text);
            TextView canceledOnTimeTextView = (TextView) cardItemLayout.findViewById(R.id.canceled_on_time_text);
            TextView completedOnTextView = (TextView) cardItemLayout.findViewById(R.id.completed_on_text);
            TextView canceledOnTextView = (TextView) cardItemLayout.findViewById(R.id.canceled_on_text);
            TextView creditTextView = (TextView) cardItemLayout.findViewById(R.id.credit_text);
            TextView agentTitle = (TextView) cardItemLayout.findViewById(R.id.agent_title);
            TextView agentSeparator = (TextView) cardItemLayout.findViewById(R.id.agent_separator);

            RelativeLayout cardActionbarButton1 = (RelativeLayout) cardItemLayout.findViewById(R.id.card_actionbar_button1);
            RelativeLayout cardActionbarButton2 = (RelativeLayout) cardItemLayout.findViewById(R.id.card_actionbar_button2);
            RelativeLayout cardActionbarButton3 = (RelativeLayout) cardItemLayout.findViewById(R.id.card_actionbar_button3);

            RelativeLayout startedTimeLayout = (RelativeLayout) cardItemLayout.findViewById(R.id.started_time_layout);
            RelativeLayout compltedTimeLayout = (RelativeLayout) cardItemLayout.findViewById(R.id.complted_time_layout);
            RelativeLayout canceledTimeLayout = (RelativeLayout) cardItemLayout.findViewById(R.id.canceled_time_layout);

            // The icon is chosen by the task status code and tinted with the status color only
            // when the task is synced; unsynced tasks use disabled_action. A status outside N, S,
            // F and X leaves the icon as inflated.
            switch (task.getTaskStatus()) {
                case "N":
                    LayoutHelper.setDrawable(getContext(), taskIcon, R.drawable.task_status_new_icon, task.isTaskSynced() ? R.color.task_pending : R.color.disabled_action);
                    break;
                case "S":
                    LayoutHelper.setDrawable(getContext(), taskIcon, R.drawable.task_status_started_icon, task.isTaskSynced() ? R.color.task_started : R.color.disabled_action);
                    break;
                case "F":
                    LayoutHelper.setDrawable(getContext(), taskIcon, R.drawable.task_status_finished_icon, task.isTaskSynced() ? R.color.task_finished : R.color.disabled_action);
                    break;
                case "X":
                    LayoutHelper.setDrawable(getContext(), taskIcon, R.drawable.task_sheets_icon, task.isTaskSynced() ? R.color.task_canceled : R.color.disabled_action);
                    break;
            }

            // Only the started time depends on a date being present. The completed and canceled
            // rows below depend on the status code instead.
            if (task.getDateStarted() != null) {
                startedTimeLayout.setVisibility(View.VISIBLE);
                startedOnTextView.setText(DateTimeHelper.getLocalizedLongDateString(getContext(), task.getDateStarted()));
                startedOnTimeTextView.setText(DateTimeHelper.getLocalizedTimeString(getContext(), task.getDateStarted()));
            } else {
                startedTimeLayout.setVisibility(View.GONE);
            }

            // For status "F" the completion date is passed straight to the formatter without a
            // null check.
            if (task.getTaskStatus().equals("F")) {
                compltedTimeLayout.setVisibility(View.VISIBLE);
                completedOnTextView.setText(DateTimeHelper.getLocalizedLongDateString(getContext(), task.getDateCompleted()));
                completedOnTimeTextView.setText(DateTimeHelper.getLocalizedTimeString(getContext(), task.getDateCompleted()));
            } else {
                compltedTimeLayout.setVisibility(View.GONE);
            }

            // The canceled row appears only for status "X" and only when getLoadedWebApi returns
            // at least 6; otherwise it is hidden.
            if (task.getTaskStatus().equals("X") && QMSWebServiceClient.getLoadedWebApi(getContext()) >= 6) {
                canceledTimeLayout.setVisibility(View.VISIBLE);
                canceledOnTextView.setText(DateTimeHelper.getLocalizedLongDateString(getContext(), task.getDateCanceled()));
                canceledOnTimeTextView.setText(DateTimeHelper.getLocalizedTimeString(getContext(), task.getDateCanceled()));
            } else {
                canceledTimeLayout.setVisibility(View.GONE);
            }

            // Credit is shown as the plain String.valueOf of the value, with no locale formatting.
            creditTextView.setText(String.valueOf(task.getCredit()));

            if (taskType != null) {
                taskTypeTextView.setText(taskType.getTaskSheetTypeName());
            }
            // Shows the sheet string resource followed by "#" and the sheet's PMS id.
            taskSheetTextView.setText(getString(R.string.sheet) + "#" + taskSheet.getPMSTaskSheetID());

            // The agent name is preferred and attendance is the fallback. If both are null or
            // empty, the title, value and separator are all hidden.
            if ((taskSheet.getAgentName() != null && !taskSheet.getAgentName().isEmpty())
                    || taskSheet.getAttendance() != null && !taskSheet.getAttendance().isEmpty()) {

                if (taskSheet.getAgentName() != null && !taskSheet.getAgentName().isEmpty()) {
                    agentTextView.setText(taskSheet.getAgentName());
                } else {
                    agentTextView.setText(taskSheet.getAttendance());
                }
            } else {
                agentTitle.setVisibility(View.GONE);
                agentTextView.setVisibility(View.GONE);
                agentSeparator.setVisibility(View.GONE);
            }

            // Each of the three instruction fields is hidden when its text is null or empty, so
            // the card shows only the instructions that exist.
            if (task.getTaskInstructions() != null && !task.getTaskInstructions().isEmpty()) {
                taskInstructionsTextView.setText(task.getTaskInstructions());
            } else {
                taskInstructionsTextView.setVisibility(View.GONE);
            }

            if (taskSheet.getTaskInstructions() != null && !taskSheet.getTaskInstructions().isEmpty()) {
                taskSheetInstructionsTextView.setText(taskSheet.getTaskInstructions());
            } else {
                taskSheetInstructionsTextView.setVisibility(View.GONE);
            }

            if (task.getRoomInstructions() != null && !task.getRoomInstructions().isEmpty()) {
                taskSheetRoomInstructionsTextView.setText(task.getRoomInstructions());
            } else {
                taskSheetRoomInstructionsTextView.setVisibility(View.GONE);
            }

            // The card date is the task sheet's date in short form, while the started, completed
            // and canceled rows use the long date form.
            taskDateTextView.setText(DateTimeHelper.getLocalizedShortDateString(getContext(), taskSheet.getTaskDate()));

            // The listener keeps this task object, so the popup acts on the task as it was at bind
            // time.
            taskCardMenu.setOnClickListener(showPopupMenu(task));
            // The menu works only for synced tasks. The code after this greys the icon when it is
            // disabled.
            taskCardMenu.setEnabled(task.isTaskSynced());
            if (!taskCardMenu.isEnabled())
                LayoutHelper.setDrawable(getContext(), taskCardMenu, R.drawable.more_vert_icon, R.color.disabled_action);

            // The menu is shown only for tasks that are not "F" or "X", and only when
            // getLoadedWebApi returns at least 6. INVISIBLE keeps the icon's space in the card
            // layout.
            if (!Objects.equals(task.getTaskStatus(), "F") && !Objects.equals(task.getTaskStatus(), "X") && QMSWebServiceClient.getLoadedWebApi(getContext()) >= 6) {
                taskCardMenu.setVisibility(View.VISIBLE);
            } else {
                taskCardMenu.setVisibility(View.INVISIBLE);
            }

            // Status "N" gets Start, Finish and Cancel buttons, each enabled only when the task is
            // synced.
            if (Objects.equals(task.getTaskStatus(), "N")) {
                cardActionbarButton1.setEnabled(task.isTaskSynced());
                cardActionbarButton2.setEnabled(task.isTaskSynced());
                cardActionbarButton3.setEnabled(task.isTaskSynced());

                LayoutHelper.setActionBarButtonStyle(getContext(), cardActionbarButton1, R.drawable.start_icon, R.string.start);
                LayoutHelper.setActionBarButtonStyle(getContext(), cardActionbarButton2, R.drawable.finish_icon, R.string.finish);
                LayoutHelper.setActionBarButtonStyle(getContext(), cardActionbarButton3, R.drawable.cancel_icon, R.string.cancel);

                cardActionbarButton1.setOnClickListener(getOnStartClickListener(task));
                cardActionbarButton2.setOnClickListener(getOnFinishClickListener(task));
                cardActionbarButton3.setOnClickListener(getOnCancelClickListener(task));
            } else if (Objects.equals(task.getTaskStatus(), "S")) {
                cardActionbarButton1.setEnabled(task.isTaskSynced());
                cardActionbarButton2.setEnabled(task.isTaskSynced());
                cardActionbarButton3.setEnabled(task.isTaskSynced());

                LayoutHelper.setActionBarButtonStyle(getContext(), cardActionbarButton1, R.drawable.finish_icon, R.string.finish);
                LayoutHelper.setActionBarButtonStyle(getContext(), cardActionbarButton2, R.drawable.cancel_icon, R.string.cancel);

                cardActionbarButton1.setOnClickListener(getOnFinishClickListener(task));
                cardActionbarButton2.setOnClickListener(getOnCancelClickListener(task));
                // For status "S" the third button gets the move listener, but no style call is
                // made for it here, so it keeps the look the inflated layout gives it.
                cardActionbarButton3.setOnClickListener(getOnMoveClickListener(task));
            } else if (Objects.equals(task.getTaskStatus(), "F") || Objects.equals(task.getTaskStatus(), "X")) {
                // For status "F" or "X", only the first button is set, as Activate. Buttons 2 and
                // 3 get no style or listener in this branch.
                cardActionbarButton1.setEnabled(task.isTaskSynced());

                LayoutHelper.setActionBarButtonStyle(getContext(), cardActionbarButton1, R.drawable.start_icon, R.string.activate);
                cardActionbarButton1.setOnClickListener(getOnActivateClickListener(task));
            }
        }
    }

    /**
     * Reports whether the last load produced no tasks, and hides the options floating button in
     * that case.
     */
    @Override
    protected boolean isFragmentDataEmpty() {
        boolean isEmpty = false;

        // A null list, meaning nothing loaded yet, counts as empty, the same as a load with zero
        // rows.
        if (tasks == null || tasks.size() == 0) {
            isEmpty = true;
            // optionsFab is null until initializeFloatingActionButton has run, so the hide step is
            // skipped before then.
            if (optionsFab != null) {
                optionsFab.setVisibility(View.GONE);
            }
        }
        return isEmpty;
    }

    @Override
    public void initializeActionbarButtons(ArrayList<RelativeLayout> buttons) {

        // Uses buttons 3, 2 and 1 in that order for the three room actions; index 0 is not touched
        // here. The list must therefore hold at least four entries.
        RelativeLayout firstItem = buttons.get(3);
        RelativeLayout secondItem = buttons.get(2);
        RelativeLayout thirdItem = buttons.get(1);

        // The width is assigned in pixels through the existing layout params of each button.
        firstItem.getLayoutParams().width = 192;
        secondItem.getLayoutParams().width = 192;
        thirdItem.getLayoutParams().width = 192;

        // The same enable rules are used in openBottomSheet. Change room status is off for "Out of
        // Order" and "Out of Service", and minibar posting is on only for status code "O".
        firstItem.setEnabled(!location.getHSKStatus().equals("Out of Order") && !location.getHSKStatus().equals("Out of Service"));
        secondItem.setEnabled(location.getLocationStatusCode().equals("O"));
        thirdItem.setEnabled(true);

        LayoutHelper.setActionBarButtonStyle(getContext(), firstItem, R.drawable.edit_icon, R.string.task_Sheet_change_room_status);
        LayoutHelper.setActionBarButtonStyle(getContext(), secondItem, R.drawable.post_to_pms_icon, R.string.task_Sheet_post_minibar_items);
        LayoutHelper.setActionBarButtonStyle(getContext(), thirdItem, R.drawable.post_new_job, R.string.task_Sheet_post_new_work_request);

        firstItem.setOnClickListener(getOnChangeRoomStatusClickListener(location));
        secondItem.setOnClickListener(getOnPostMinibarItemsClickListener(location));
        thirdItem.setOnClickListener(getOnAddNewRequestClickListener(location));
    }

    /**
     * Stores the button for isFragmentDataEmpty and wires it to open the room action bottom sheet.
     */
    @Override
    public void initializeFloatingActionButton(FloatingActionButton fab) {
        optionsFab = fab;

        // The flag is true both before any load (tasks null) and when tasks exist. It is false
        // only after a load that returned no rows.
        LayoutHelper.setActionBarFabStyle(getContext(), fab, R.drawable.more_icon, tasks == null || tasks.size() != 0, true);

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

    /**
     * Tells the host to use the adjustable floating-button style, which this fragment answers
     * through initializeFloatingActionButton.
     */
    @Override
    public ActionbarStyle getActionbarStyle() {
        return ActionbarStyle.ADJUSTABLE_FLOATING_ACTION_BUTTON;
    }

    /**
     * Builds a new sheet on every tap and stores it in bottomSheetDialog, so the room listeners
     * can dismiss the sheet that is showing.
     */
    private void openBottomSheet() {
        // Nothing opens when location is null; the enable checks below would fail without it.
        if (location != null) {
            bottomSheetDialog = new BottomSheetDialog(getContext(), getString(R.string.action_to_take));

            // The first item is enabled unless the housekeeping status is "Out of Order" or "Out
            // of Service".
            bottomSheetDialog.addBottomSheetItem(R.string.task_Sheet_change_room_status,
                    R.drawable.edit_icon,
                    !location.getHSKStatus().equals("Out of Order") && !location.getHSKStatus().equals("Out of Service"),
                    getOnChangeRoomStatusClickListener(location));
            // The minibar item is enabled only when the location status code is exactly "O".
            bottomSheetDialog.addBottomSheetItem(R.string.task_Sheet_post_minibar_items,
                    R.drawable.post_to_pms_icon,
                    location.getLocationStatusCode().equals("O"),
                    getOnPostMinibarItemsClickListener(location));
            bottomSheetDialog.addBottomSheetItem(R.string.task_Sheet_post_new_work_request,
                    R.drawable.post_new_job,
                    true,
                    getOnAddNewRequestClickListener(location));

            bottomSheetDialog.show();
        }
    }

    /**
     * The task-level listeners open a dialog keyed by the task id that was captured when the card
     * was bound.
     */
    private View.OnClickListener getOnStartClickListener(final TaskSheetLocation task) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskSheetStartDialogFragment taskSheetStartDialogFragment = TaskSheetStartDialogFragment.newInstance(task.getTaskID());
                // A new FragmentLoader is made on each click over the current fragment manager to
                // show the dialog.
                new FragmentLoader(getFragmentManager()).showDialogFragment(getContext(), taskSheetStartDialogFragment);
            }
        };
    }

    private View.OnClickListener getOnFinishClickListener(final TaskSheetLocation task) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskSheetFinishDialogFragment taskSheetFinishDialogFragment = TaskSheetFinishDialogFragment.newInstance(task.getTaskID());
                new FragmentLoader(getFragmentManager()).showDialogFragment(getContext(), taskSheetFinishDialogFragment);
            }
        };
    }

    private View.OnClickListener getOnActivateClickListener(final TaskSheetLocation task) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskSheetActivateDialogFragment taskSheetActivateDialogFragment = TaskSheetActivateDialogFragment.newInstance(task.getTaskID());
                new FragmentLoader(getFragmentManager()).showDialogFragment(getContext(), taskSheetActivateDialogFragment);
            }
        };
    }

    private View.OnClickListener getOnCancelClickListener(final TaskSheetLocation task) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskSheetCancelDialogFragment taskSheetCancelDialogFragment = TaskSheetCancelDialogFragment.newInstance(task.getTaskID());
                new FragmentLoader(getFragmentManager()).showDialogFragment(getContext(), taskSheetCancelDialogFragment);
            }
        };
    }

    /**
     * Unlike the other task dialogs, move also gets the task's sheet id together with its task id.
     */
    private View.OnClickListener getOnMoveClickListener(final TaskSheetLocation task) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskSheetMoveDialogFragment taskSheetMoveDialogFragment = TaskSheetMoveDialogFragment.newInstance(task.getTaskID(), task.getTaskSheetID());
                new FragmentLoader(getFragmentManager()).showDialogFragment(getContext(), taskSheetMoveDialogFragment);
            }
        };
    }

    /**
     * The room-level listeners are shared by the action bar buttons and the bottom sheet. Each one
     * dismisses an open sheet first, so the sheet does not stay over the new screen.
     */
    private View.OnClickListener getOnChangeRoomStatusClickListener(final Location location) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The check allows for a sheet that was never opened or is already closed, which
                // happens when the action bar button is used instead.
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();

                // This dialog fragment is hosted in a separate FragmentLoaderActivity started by
                // an intent, not shown over this fragment.
                ChangeRoomStatusDialogFragment changeRoomStatusDialogFragment = ChangeRoomStatusDialogFragment.newInstance(location.get_ID(), false);
                Intent intent = FragmentLoaderActivity.getIntent(getContext(), FragmentLoaderActivity.class, changeRoomStatusDialogFragment, true);
                startActivity(intent);
            }
        };
    }

    /**
     * Opens minibar posting for the location's row id, also through a separate
     * FragmentLoaderActivity.
     */
    private View.OnClickListener getOnPostMinibarItemsClickListener(final Location location) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();

                PostMinibarItemsDialogFragment postMinibarItemsDialogFragment = PostMinibarItemsDialogFragment.newInstance(location.get_ID());
                Intent intent = FragmentLoaderActivity.getIntent(getContext(), FragmentLoaderActivity.class, postMinibarItemsDialogFragment, true);
                startActivity(intent);
            }
        };
    }

    /**
     * The new work request dialog is shown through FragmentLoader on this fragment's manager, not
     * in a new activity.
     */
    private View.OnClickListener getOnAddNewRequestClickListener(final Location location) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();

                JobAddEditDialogFragment jobAddEditDialogFragment = JobAddEditDialogFragment.newInstance(location.get_ID());
                new FragmentLoader(getFragmentManager()).showDialogFragment(getContext(), jobAddEditDialogFragment);
            }
        };
    }

    /**
     * Creates one empty row for the card grid; each card added later uses one unit of its weight
     * sum.
     */
    private LinearLayout addHorizontalLayout(int weightSum) {
        LinearLayout taskItemLayout = new LinearLayout(getContext());
        // The weight sum is the number of card slots in the row. A row with fewer cards leaves the
        // remaining width empty.
        taskItemLayout.setWeightSum(weightSum);
        taskItemLayout.setOrientation(LinearLayout.HORIZONTAL);

        return taskItemLayout;
    }

    /**
     * Returns a listener that builds a popup from menu_task_sheet_actions anchored to the tapped
     * view; opt1 opens the move dialog for the captured task.
     */
    private View.OnClickListener showPopupMenu(final TaskSheetLocation task) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The menu is built fresh on each tap, so it always reflects the current menu
                // resource and the task captured for this card.
                MenuBuilder menuBuilder = new MenuBuilder(getActivity());
                MenuInflater inflater = new MenuInflater(getActivity());
                inflater.inflate(R.menu.menu_task_sheet_actions, menuBuilder);
                MenuPopupHelper optionsMenu = new MenuPopupHelper(getActivity(), menuBuilder, v);
                // Makes the popup show the menu items' icons next to their titles.
                optionsMenu.setForceShowIcon(true);

                menuBuilder.setCallback(new MenuBuilder.Callback() {
                    @Override
                    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                        // Returns true when the menu item was handled here. Every item except opt1
                        // returns false.
                        switch (item.getItemId()) {
                            // Does the same as the card's move button: it opens
                            // TaskSheetMoveDialogFragment with the task id and sheet id.
                            case R.id.opt1:
                                TaskSheetMoveDialogFragment taskSheetMoveDialogFragment = TaskSheetMoveDialogFragment.newInstance(task.getTaskID(), task.getTaskSheetID());
                                new FragmentLoader(getFragmentManager()).showDialogFragment(getContext(), taskSheetMoveDialogFragment);

                                return true;

                            default:
                                return false;
                        }
                    }

                    @Override
                    public void onMenuModeChange(MenuBuilder menu) {

                    }
                });

                optionsMenu.show();
            }
        };
    }

    /**
     * Creator that makes fresh fragments for the Parcelable contract.
     */
    public static final Parcelable.Creator<TaskSheetLocationsTasksFragment> CREATOR
            = new Parcelable.Creator<TaskSheetLocationsTasksFragment>() {
        // Reads nothing from the parcel; the returned fragment has no arguments set, so the
        // getters above return 0 and false for it.
        public TaskSheetLocationsTasksFragment createFromParcel(Parcel in) {
            return new TaskSheetLocationsTasksFragment();
        }

        public TaskSheetLocationsTasksFragment[] newArray(int size) {
            return new TaskSheetLocationsTasksFragment[size];
        }
    };
}
