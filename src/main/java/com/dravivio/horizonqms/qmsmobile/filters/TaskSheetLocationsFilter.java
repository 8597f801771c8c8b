/*
 * Builds and shows a dialog for filtering task-sheet locations by task status, room status,
 * guest-service status, occupancy, task-sheet type, property, agent and date, and keeps the chosen
 * filter in a private SharedPreferences file. showFilterDialog inflates the layout, fills the
 * property, type and agent spinners from the data readers, optionally restores saved values, and
 * wires Apply and Cancel to onSave and onCancel. onSave checks that each status group has a ticked
 * box, optionally writes the filter, then hands a TaskSheetLocationDataSelector to the searchable
 * fragment. Static helpers let other code rebuild the selector, date and agent from the saved
 * filter without opening the dialog, and spinner positions are turned into IDs by rereading the
 * same lists in the same order.
 */
package com.dravivio.horizonqms.qmsmobile.filters;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.behaviors.ISearchableFragment;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.ConfigDataReader;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.TaskSheetDataReader;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.TaskSheetLocationDataSelector;
import com.dravivio.horizonqms.qmsmobile.models.Property;
import com.dravivio.horizonqms.qmsmobile.models.TaskSheet;
import com.dravivio.horizonqms.qmsmobile.models.TaskSheetType;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Instance fields live only between showFilterDialog and dismissal; the static members work on the
 * preferences file alone and need no instance or open dialog.
 */
public class TaskSheetLocationsFilter implements IFilterDialog {

    /**
     * Name of the preferences file; every key below lives in it, so any other reader of this file
     * shares the same saved filter.
     */
    private static final String PREFERENCES_FILTER = "TaskSheetLocationsFilter";
    private static final String PREFERENCES_FILTER_LIST_VIEW = "list_view";

    /**
     * Task-status keys; each is read with a default of true, so an absent key counts as ticked.
     */
    private static final String PREFERENCES_FILTER_STATUS_STARTED = "status_started";
    private static final String PREFERENCES_FILTER_STATUS_CANCELED = "status_canceled";
    private static final String PREFERENCES_FILTER_STATUS_FINISHED = "status_finished";
    private static final String PREFERENCES_FILTER_STATUS_NEW = "status_new";

    /**
     * Room-status keys; dirty, clean, inspected and pickup join out of order and out of service in
     * the room group checked by isUserEntriesValid, while DND and makeup join none in a separate
     * guest-service group.
     */
    private static final String PREFERENCES_FILTER_STATUS_DIRTY = "status_dirty";
    private static final String PREFERENCES_FILTER_STATUS_CLEANED = "status_clean";
    private static final String PREFERENCES_FILTER_STATUS_INSPECTED = "status_inspected";
    private static final String PREFERENCES_FILTER_STATUS_MAKEUP_ROOM = "status_makeup_room";
    private static final String PREFERENCES_FILTER_STATUS_PICKUP = "status_pickup";
    private static final String PREFERENCES_FILTER_STATUS_DND = "status_dnd";
    private static final String PREFERENCES_FILTER_STATUS_OUT_OF_ORDER = "status_out_of_order";
    private static final String PREFERENCES_FILTER_STATUS_OUT_OF_SERVICE = "status_out_of_service";

    /**
     * None belongs to the guest-service group in validation, not to the occupancy group formed by
     * vacant and occupied.
     */
    private static final String PREFERENCES_FILTER_STATUS_OCCUPIED = "status_occupied";
    private static final String PREFERENCES_FILTER_STATUS_NONE = "status_none";
    private static final String PREFERENCES_FILTER_STATUS_VACANT = "status_vacant";

    /**
     * The position indexes the spinner list, which starts with an All entry only when more than
     * one type exists; the ID key holds 0 when no single type was resolved.
     */
    private static final String PREFERENCES_FILTER_TASK_SHEET_TYPE_POSITION = "TaskSheetTypePosition";
    private static final String PREFERENCES_FILTER_TASK_SHEET_TYPE_ID = "TaskSheetTypeID";

    /**
     * Two forms of one date: the machine form from DateTimeHelper.getLongDateString and the
     * localized text shown in the edit box; GetTaskSheetDateFromSavedFilter returns both.
     */
    private static final String PREFERENCES_FILTER_TASK_SHEET_DATE = "TaskSheetDate";
    private static final String PREFERENCES_FILTER_TASK_SHEET_DATE_LOCALIZE = "TaskSheetDateLocalize";

    /**
     * Agent position within the deduplicated agent list; the code key stores the resolved agent
     * ID, or null for All.
     */
    private static final String PREFERENCES_FILTER_AGENT_POSITION = "TaskSheetAgentPosition";
    private static final String PREFERENCES_FILTER_AGENT_CODE = "TaskSheetAgentID";

    /**
     * Property position, where 0 is All; the code key holds null in that case.
     */
    private static final String PREFERENCES_FILTER_PROPERTY_POSITION = "PropertySpinnerPosition";
    private static final String PREFERENCES_FILTER_PROPERTY_CODE = "PropertyCode";

    private final Context context;
    private final LayoutInflater inflater;
    private Dialog dialog;
    private View dialogView;
    /**
     * Receives the built selector on save and the cancel notice on cancel; set only in the
     * constructor.
     */
    private ISearchableFragment searchableFragment;
    /**
     * When false the dialog neither restores nor writes preferences, so it opens with the layout's
     * own checkbox and spinner states each time.
     */
    private final boolean preserveIntoPreferences;

    private Spinner taskSheetTypesSpinner;
    private CheckBox startedChk;
    private CheckBox cancelledChk;
    private CheckBox finishedChk;
    private CheckBox newChk;
    private CheckBox noneChk;
    private CheckBox dirtyChk;
    private CheckBox cleanedChk;
    private CheckBox inspectedChk;
    private CheckBox pickupChk;
    private CheckBox DNDChk;
    private CheckBox makeUpRoomChk;
    private CheckBox outOfOrderChk;
    private CheckBox outOfServiceChk;
    private CheckBox occupiedChk;
    private CheckBox vacantChk;

    private Spinner propertiesSpinner;
    private Spinner agentsSpinner;
    private EditText taskSheetDateEditText;
    private ImageView removeDateIcon;
    /**
     * Wraps the type spinner and its label so both are hidden together when no types exist.
     */
    private RelativeLayout taskTypeLayout;
    /**
     * Label shown or hidden together with the agents spinner.
     */
    private TextView agentTextView;

    /**
     * Holds the last picked date so a reopened date picker starts on it; reset to now each time
     * showFilterDialog runs.
     */
    private Calendar myCalendar;
    /**
     * Machine-form date kept for saving; null means no date, and the remove icon clears it
     * together with the edit text.
     */
    private String selectedDate = null;

    /**
     * Only stores references; no views exist until showFilterDialog runs, so onSave, onCancel and
     * isUserEntriesValid need that call first.
     */
    public TaskSheetLocationsFilter(Context context, ISearchableFragment searchableFragment, LayoutInflater inflater, boolean preserveIntoPreferences){
        this.context = context;
        this.searchableFragment = searchableFragment;
        this.inflater = inflater;
        this.preserveIntoPreferences = preserveIntoPreferences;
    }

    private static SharedPreferences getPreferencesFilter(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return context
                .getSharedPreferences(PREFERENCES_FILTER, 0);
    }

    /**
     * Each spinner is saved twice: as a position and as the ID or code that position resolved to
     * at save time. The positions restore the dialog; the saved selectors read the stored IDs and
     * codes.
     */
    private static void setPreferencesFilter(Context context,
                                             boolean statusNew,
                                             boolean statusStarted,
                                             boolean statusFinished,
                                             boolean statusCanceled,
                                             boolean statusDirty,
                                             boolean statusClean,
                                             boolean statusInspected,
                                             boolean statusPickup,
                                             boolean statusOutOfOrder,
                                             boolean statusOutOfService,
                                             boolean statusDND,
                                             boolean statusMakeupRoom,
                                             boolean statusNone,
                                             boolean statusVacant,
                                             boolean statusOccupied,
                                             int taskSheetTypeView,
                                             long taskSheetTypeID,
                                             String taskSheetDateLocalize,
                                             String taskSheetDate,
                                             int taskSheetAgentView,
                                             String taskSheetAgentID,
                                             int PropertyView,
                                             String propertyCode) {
        // A null context writes nothing and raises nothing. All values go through one editor so
        // they are stored together, and commit writes synchronously, so getters called right after
        // see the new values.
        if (context != null) {
            SharedPreferences sp = getPreferencesFilter(context);
            SharedPreferences.Editor editor = sp.edit();

            editor.putBoolean(PREFERENCES_FILTER_STATUS_NEW, statusNew);
            editor.putBoolean(PREFERENCES_FILTER_STATUS_STARTED, statusStarted);
            editor.putBoolean(PREFERENCES_FILTER_STATUS_FINISHED, statusFinished);
            editor.putBoolean(PREFERENCES_FILTER_STATUS_CANCELED, statusCanceled);
            editor.putBoolean(PREFERENCES_FILTER_STATUS_DIRTY, statusDirty);
            editor.putBoolean(PREFERENCES_FILTER_STATUS_CLEANED, statusClean);
            editor.putBoolean(PREFERENCES_FILTER_STATUS_INSPECTED, statusInspected);
            editor.putBoolean(PREFERENCES_FILTER_STATUS_PICKUP, statusPickup);
            editor.putBoolean(PREFERENCES_FILTER_STATUS_OUT_OF_ORDER, statusOutOfOrder);
            editor.putBoolean(PREFERENCES_FILTER_STATUS_OUT_OF_SERVICE, statusOutOfService);
            editor.putBoolean(PREFERENCES_FILTER_STATUS_DND, statusDND);
            editor.putBoolean(PREFERENCES_FILTER_STATUS_MAKEUP_ROOM, statusMakeupRoom);
            editor.putBoolean(PREFERENCES_FILTER_STATUS_NONE, statusNone);
            editor.putBoolean(PREFERENCES_FILTER_STATUS_VACANT, statusVacant);
            editor.putBoolean(PREFERENCES_FILTER_STATUS_OCCUPIED, statusOccupied);
            // Position and resolved ID are written side by side; if the spinner lists change
            // between save and read, the restored position may point at another entry while the
            // stored ID stays as resolved.
            editor.putInt(PREFERENCES_FILTER_TASK_SHEET_TYPE_POSITION, taskSheetTypeView);
            editor.putLong(PREFERENCES_FILTER_TASK_SHEET_TYPE_ID, taskSheetTypeID);
            editor.putString(PREFERENCES_FILTER_TASK_SHEET_DATE_LOCALIZE, taskSheetDateLocalize);
            editor.putString(PREFERENCES_FILTER_TASK_SHEET_DATE, taskSheetDate);
            editor.putInt(PREFERENCES_FILTER_AGENT_POSITION, taskSheetAgentView);
            editor.putString(PREFERENCES_FILTER_AGENT_CODE, taskSheetAgentID);
            editor.putInt(PREFERENCES_FILTER_PROPERTY_POSITION, PropertyView);
            editor.putString(PREFERENCES_FILTER_PROPERTY_CODE, propertyCode);
            editor.commit();
        }
    }

    /**
     * Removes keys instead of writing values, so later getters fall back to their defaults: true
     * for each status, 0 for positions, null for date, agent and property. Unlike
     * setPreferencesFilter it has no null-context guard.
     */
    public static void resetPreferencesFilter(Context context) {
        SharedPreferences sp = getPreferencesFilter(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(PREFERENCES_FILTER_STATUS_NEW);
        editor.remove(PREFERENCES_FILTER_STATUS_STARTED);
        editor.remove(PREFERENCES_FILTER_STATUS_FINISHED);
        editor.remove(PREFERENCES_FILTER_STATUS_CANCELED);
        editor.remove(PREFERENCES_FILTER_STATUS_DIRTY);
        editor.remove(PREFERENCES_FILTER_STATUS_CLEANED);
        editor.remove(PREFERENCES_FILTER_STATUS_INSPECTED);
        editor.remove(PREFERENCES_FILTER_STATUS_PICKUP);
        editor.remove(PREFERENCES_FILTER_STATUS_OUT_OF_ORDER);
        editor.remove(PREFERENCES_FILTER_STATUS_OUT_OF_SERVICE);
        editor.remove(PREFERENCES_FILTER_STATUS_DND);
        editor.remove(PREFERENCES_FILTER_STATUS_MAKEUP_ROOM);
        editor.remove(PREFERENCES_FILTER_STATUS_NONE);
        editor.remove(PREFERENCES_FILTER_STATUS_VACANT);
        editor.remove(PREFERENCES_FILTER_STATUS_OCCUPIED);
        editor.remove(PREFERENCES_FILTER_TASK_SHEET_TYPE_POSITION);
        editor.remove(PREFERENCES_FILTER_TASK_SHEET_TYPE_ID);
        editor.remove(PREFERENCES_FILTER_TASK_SHEET_DATE_LOCALIZE);
        editor.remove(PREFERENCES_FILTER_TASK_SHEET_DATE);
        editor.remove(PREFERENCES_FILTER_LIST_VIEW);
        editor.remove(PREFERENCES_FILTER_AGENT_POSITION);
        editor.remove(PREFERENCES_FILTER_AGENT_CODE);
        editor.remove(PREFERENCES_FILTER_PROPERTY_POSITION);
        editor.remove(PREFERENCES_FILTER_PROPERTY_CODE);
        editor.commit();
    }

    /**
     * Default true: with no saved filter every status counts as selected, both when the dialog
     * restores and in GetLocationSelectorFromSavedFilter; the other status getters below follow
     * the same rule.
     */
    public static Boolean getPreferencesFilterStatusNew(Context context) {
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_STATUS_NEW, true);
    }

    public static Boolean getPreferencesFilterStatusStarted(Context context) {
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_STATUS_STARTED, true);
    }

    public static Boolean getPreferencesFilterStatusFinished(Context context) {
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_STATUS_FINISHED, true);
    }

    public static Boolean getPreferencesFilterStatusCanceled(Context context) {
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_STATUS_CANCELED, true);
    }

    public static Boolean getPreferencesFilterStatusDirty(Context context) {
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_STATUS_DIRTY, true);
    }

    public static Boolean getPreferencesFilterStatusClean(Context context) {
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_STATUS_CLEANED, true);
    }

    public static Boolean getPreferencesFilterStatusInspected(Context context) {
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_STATUS_INSPECTED, true);
    }

    public static Boolean getPreferencesFilterStatusPickup(Context context) {
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_STATUS_PICKUP, true);
    }

    public static Boolean getPreferencesFilterStatusOutOfOrder(Context context) {
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_STATUS_OUT_OF_ORDER, true);
    }

    public static Boolean getPreferencesFilterStatusOutOfService(Context context) {
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_STATUS_OUT_OF_SERVICE, true);
    }

    public static Boolean getPreferencesFilterStatusDND(Context context) {
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_STATUS_DND, true);
    }

    public static Boolean getPreferencesFilterStatusMakeupRoom(Context context) {
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_STATUS_MAKEUP_ROOM, true);
    }

    public static Boolean getPreferencesFilterStatusNone(Context context) {
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_STATUS_NONE, true);
    }

    public static Boolean getPreferencesFilterStatusVacant(Context context) {
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_STATUS_VACANT, true);
    }

    public static Boolean getPreferencesFilterStatusOccupied(Context context) {
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_STATUS_OCCUPIED, true);
    }

    /**
     * Default 0 selects the first spinner entry, which is All when the type list has more than one
     * type.
     */
    public static int getPreferencesFilterTaskSheetTypeView(Context context) {
        return getPreferencesFilter(context).getInt(PREFERENCES_FILTER_TASK_SHEET_TYPE_POSITION, 0);
    }

    /**
     * Null when nothing was saved; otherwise whatever text the edit box held at save time, which
     * may be empty.
     */
    public static String getPreferencesFilterTaskSheetDateLocalize(Context context) {
        return getPreferencesFilter(context).getString(PREFERENCES_FILTER_TASK_SHEET_DATE_LOCALIZE, null);
    }

    public static String getPreferencesFilterTaskSheetDate(Context context) {
        return getPreferencesFilter(context).getString(PREFERENCES_FILTER_TASK_SHEET_DATE, null);
    }

    /**
     * Default 0 selects All whenever any agent exists.
     */
    public static int getPreferencesFilterTaskSheetAgentView(Context context) {
        return getPreferencesFilter(context).getInt(PREFERENCES_FILTER_AGENT_POSITION, 0);
    }

    public static int getPreferencesFilterPropertyView(Context context) {
        return getPreferencesFilter(context).getInt(PREFERENCES_FILTER_PROPERTY_POSITION, 0);
    }

    /**
     * Copies each non-null flag onto a fresh selector; a null Boolean, a type ID of 0 or a null
     * property code leaves that field as the selector's constructor set it. Both callers pass
     * non-null flags, so in practice every status is set and only type and property may be
     * skipped. Agent and date are not part of the selector.
     */
    private static TaskSheetLocationDataSelector GetLocationSelector(Boolean statusNew,
                                                                     Boolean statusStarted,
                                                                     Boolean statusFinished,
                                                                     Boolean statusCanceled,
                                                                     Boolean statusDirty,
                                                                     Boolean statusClean,
                                                                     Boolean statusInspected,
                                                                     Boolean statusPickup,
                                                                     Boolean statusOutOfOrder,
                                                                     Boolean statusOutOfService,
                                                                     Boolean statusDND,
                                                                     Boolean statusMakeupRoom,
                                                                     Boolean statusNone,
                                                                     Boolean statusVacant,
                                                                     Boolean statusOccupied,
                                                                     long taskSheetTypeID,
                                                                     String PropertyCode) {

        TaskSheetLocationDataSelector taskSheetLocationDataSelector = new TaskSheetLocationDataSelector();

        if (statusNew != null) {
            taskSheetLocationDataSelector.setIsNewTask(statusNew);
        }
        if (statusStarted != null) {
            taskSheetLocationDataSelector.setIsStartedTask(statusStarted);
        }
        if (statusFinished != null) {
            taskSheetLocationDataSelector.setIsFinishedTask(statusFinished);
        }
        if (statusCanceled != null) {
            taskSheetLocationDataSelector.setIsCanceledTask(statusCanceled);
        }
        if (statusDirty != null) {
            taskSheetLocationDataSelector.setIsDirtyRoom(statusDirty);
        }
        if (statusClean != null) {
            taskSheetLocationDataSelector.setIsCleanRoom(statusClean);
        }
        if (statusInspected != null) {
            taskSheetLocationDataSelector.setIsInspectedRoom(statusInspected);
        }
        if (statusPickup != null) {
            taskSheetLocationDataSelector.setPickupRoom(statusPickup);
        }
        if (statusOutOfOrder != null) {
            taskSheetLocationDataSelector.setOutOfOrderRoom(statusOutOfOrder);
        }
        if (statusOutOfService != null) {
            taskSheetLocationDataSelector.setOutOfServiceRoom(statusOutOfService);
        }
        if (statusDND != null) {
            taskSheetLocationDataSelector.setIsDnDRoom(statusDND);
        }
        if (statusMakeupRoom != null) {
            taskSheetLocationDataSelector.setIsMakeupRoom(statusMakeupRoom);
        }
        if (statusNone != null) {
            taskSheetLocationDataSelector.setIsNoneRoom(statusNone);
        }
        if (statusVacant != null) {
            taskSheetLocationDataSelector.setIsVacantRoom(statusVacant);
        }
        if (statusOccupied != null) {
            taskSheetLocationDataSelector.setIsOccupiedRoom(statusOccupied);
        }
        // 0 is what getTaskSheetTypeID returns for All, an empty spinner or a single-type list, so
        // it means no type filter.
        if (taskSheetTypeID != 0) {
            taskSheetLocationDataSelector.setTaskSheetTypeID(taskSheetTypeID);
        }
        // Null comes from position 0 (All) in getPropertyCode.
        if (PropertyCode != null) {
            taskSheetLocationDataSelector.setPropertyCode(PropertyCode);
        }

        return taskSheetLocationDataSelector;
    }

    /**
     * The type ID and property code are read as they were resolved when the filter was saved.
     */
    public static TaskSheetLocationDataSelector GetLocationSelectorFromSavedFilter(Context context) {
        // Example: after resetPreferencesFilter every flag reads true, the type ID 0 and the code
        // null, so the selector gets all fifteen statuses set true and no type or property.
        return GetLocationSelector(getPreferencesFilterStatusNew(context),
                getPreferencesFilterStatusStarted(context),
                getPreferencesFilterStatusFinished(context),
                getPreferencesFilterStatusCanceled(context),
                getPreferencesFilterStatusDirty(context),
                getPreferencesFilterStatusClean(context),
                getPreferencesFilterStatusInspected(context),
                getPreferencesFilterStatusPickup(context),
                getPreferencesFilterStatusOutOfOrder(context),
                getPreferencesFilterStatusOutOfService(context),
                getPreferencesFilterStatusDND(context),
                getPreferencesFilterStatusMakeupRoom(context),
                getPreferencesFilterStatusNone(context),
                getPreferencesFilterStatusVacant(context),
                getPreferencesFilterStatusOccupied(context),
                getPreferencesFilter(context).getLong(PREFERENCES_FILTER_TASK_SHEET_TYPE_ID, 0),
                getPreferencesFilter(context).getString(PREFERENCES_FILTER_PROPERTY_CODE, null));
    }

    /**
     * Index 0 holds the machine-form date and index 1 the localized text, and callers depend on
     * that order. The list always has two entries, though either may be null when nothing was
     * saved.
     */
    public static ArrayList<String> GetTaskSheetDateFromSavedFilter(Context context) {

        ArrayList<String> sheetDate = new ArrayList<>();

        sheetDate.add(getPreferencesFilterTaskSheetDate(context));
        sheetDate.add(getPreferencesFilterTaskSheetDateLocalize(context));

        return sheetDate;
    }

    /**
     * Null when the filter was saved with All or never saved. The agent is not carried by the
     * location selector, so callers apply it on their own.
     */
    public static String GetTaskSheetAgentFromSavedFilter(Context context) {
        return getPreferencesFilter(context).getString(PREFERENCES_FILTER_AGENT_CODE, null);
    }

    /**
     * Same stored code that GetLocationSelectorFromSavedFilter passes into the selector.
     */
    public static String getPropertyFromSavedFilter(Context context) {
        return getPreferencesFilter(context).getString(PREFERENCES_FILTER_PROPERTY_CODE, null);
    }

    /**
     * Inflates a fresh view on each call and rebinds every view field, so the fields always refer
     * to the most recently shown dialog.
     */
    @Override
    public Dialog showFilterDialog() {
        dialogView = inflater.inflate(R.layout.task_sheet_location_filter, null);
        startedChk = (CheckBox) dialogView.findViewById(R.id.checkbox_started);
        cancelledChk = (CheckBox) dialogView.findViewById(R.id.checkbox_canceled);
        finishedChk = (CheckBox) dialogView.findViewById(R.id.checkbox_finished);
        newChk = (CheckBox) dialogView.findViewById(R.id.checkbox_new);
        dirtyChk = (CheckBox) dialogView.findViewById(R.id.checkbox_dirty);
        cleanedChk = (CheckBox) dialogView.findViewById(R.id.checkbox_clean);
        inspectedChk = (CheckBox) dialogView.findViewById(R.id.checkbox_inspected);
        pickupChk = (CheckBox) dialogView.findViewById(R.id.checkbox_pickup);
        outOfOrderChk = (CheckBox) dialogView.findViewById(R.id.checkbox_out_of_order);
        outOfServiceChk = (CheckBox) dialogView.findViewById(R.id.checkbox_out_of_service);
        DNDChk = (CheckBox) dialogView.findViewById(R.id.checkbox_dnd);
        makeUpRoomChk = (CheckBox) dialogView.findViewById(R.id.checkbox_makeup);
        noneChk = (CheckBox) dialogView.findViewById(R.id.checkbox_none);
        vacantChk = (CheckBox) dialogView.findViewById(R.id.checkbox_vacant);
        occupiedChk = (CheckBox) dialogView.findViewById(R.id.checkbox_occupied);
        propertiesSpinner = (Spinner) dialogView.findViewById(R.id.property_spinner);
        taskSheetTypesSpinner = (Spinner) dialogView.findViewById(R.id.task_Sheet_types_spinner);
        agentsSpinner = (Spinner) dialogView.findViewById(R.id.agents_spinner);
        taskSheetDateEditText = (EditText) dialogView.findViewById(R.id.editTextDate);
        agentTextView = (TextView) dialogView.findViewById(R.id.agent_spinner_title);
        removeDateIcon = (ImageView) dialogView.findViewById(R.id.remove_date_icon);
        taskTypeLayout = (RelativeLayout) dialogView.findViewById(R.id.task_type_layout);

        myCalendar = Calendar.getInstance();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay();
        // Stores the picked day in myCalendar so the next picker opens on it, shows the localized
        // form to the user, and keeps the machine form in selectedDate for saving.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Month arrives zero-based from DatePickerDialog, which is what Calendar.MONTH
                // expects, so it is stored unchanged.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                taskSheetDateEditText.setText(DateTimeHelper.getLocalizedLongDateString(context,myCalendar.getTime()));
                selectedDate = DateTimeHelper.getLongDateString(myCalendar.getTime());
                removeDateIcon.setVisibility(View.VISIBLE);
            }
        };

        // Tapping the field opens a picker seeded from myCalendar; the listener above then fills
        // the field.
        taskSheetDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog =  new DatePickerDialog(context, date,
                        myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
            }
        });

        //Set checkboxes style change event
        setCheckBoxListener(dirtyChk);
        // Listeners go on before loadFilterFromPreferences, so restored states that differ from
        // the layout's initial ones fire the listener and get the matching style.
        setCheckBoxListener(cleanedChk);
        setCheckBoxListener(inspectedChk);
        setCheckBoxListener(pickupChk);
        setCheckBoxListener(DNDChk);
        setCheckBoxListener(makeUpRoomChk);
        setCheckBoxListener(noneChk);

        setCheckBoxListener(newChk);
        setCheckBoxListener(startedChk);
        setCheckBoxListener(finishedChk);
        setCheckBoxListener(cancelledChk);

        setCheckBoxListener(vacantChk);
        setCheckBoxListener(occupiedChk);

        setCheckBoxListener(outOfOrderChk);
        setCheckBoxListener(outOfServiceChk);

        // Raised in z-order so it draws above overlapping siblings in its parent.
        removeDateIcon.bringToFront();
        removeDateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing an already empty field does nothing; otherwise text and selectedDate
                // are cleared together so the shown and saved dates stay paired.
                if(!taskSheetDateEditText.getText().toString().isEmpty()){
                    taskSheetDateEditText.setText("");
                    selectedDate = null;
                    removeDateIcon.setVisibility(View.GONE);
                }
            }
        });

        // Spinners are filled before preferences load because a saved position can only be
        // selected once the adapter holds items.
        fillPropertiesFilterSpinner();

        // A count of 0 means no types, so the row is hidden; the spinner's selected position is
        // then -1, which getTaskSheetTypeID maps to 0.
        if(fillTaskSheetTypesSpinner() == 0){
            taskTypeLayout.setVisibility(View.GONE );
        }
        else{
            taskTypeLayout.setVisibility(View.VISIBLE );
        }

        // Hidden when no task sheet has an agent ID, since fillAgentsSpinner then returns 0.
        if(fillAgentsSpinner() == 0){
            agentTextView.setVisibility(View.GONE);
            agentsSpinner.setVisibility(View.GONE);
        }else{
            agentTextView.setVisibility(View.VISIBLE);
            agentsSpinner.setVisibility(View.VISIBLE);
        }


        if(preserveIntoPreferences) {
            loadFilterFromPreferences();
        }

        // A restored non-empty date shows the remove icon; with no date its visibility is whatever
        // the layout set.
        if(!taskSheetDateEditText.getText().toString().isEmpty()){
            removeDateIcon.setVisibility(View.VISIBLE);
        }

        Button ApplyBtn = (Button) dialogView.findViewById(R.id.applyBtn);
        Button CancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);

        ApplyBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onSave();
            }
        });
        CancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onCancel();
            }
        });

        // Being cancelable lets the back key close the dialog directly, which does not pass
        // through onCancel.
        dialog = new Dialog(context,R.style.filter_dialog_popup);
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
        return dialog;
    }

    /**
     * Requires at least one ticked box in each of four groups: task state, room state, guest
     * service and occupancy. Example: new, dirty and DND ticked but neither vacant nor occupied
     * gives false. It looks the boxes up again in dialogView, which only showFilterDialog sets.
     */
    @Override
    public boolean isUserEntriesValid(){
        CheckBox startedChk = (CheckBox) dialogView.findViewById(R.id.checkbox_started);
        CheckBox cancelledChk = (CheckBox) dialogView.findViewById(R.id.checkbox_canceled);
        CheckBox finishedChk = (CheckBox) dialogView.findViewById(R.id.checkbox_finished);
        CheckBox newChk = (CheckBox) dialogView.findViewById(R.id.checkbox_new);
        CheckBox dirtyChk = (CheckBox) dialogView.findViewById(R.id.checkbox_dirty);
        CheckBox cleanedChk = (CheckBox) dialogView.findViewById(R.id.checkbox_clean);
        CheckBox inspectedChk = (CheckBox) dialogView.findViewById(R.id.checkbox_inspected);
        CheckBox pickupChk = (CheckBox) dialogView.findViewById(R.id.checkbox_pickup);
        CheckBox outOfOrderChk = (CheckBox) dialogView.findViewById(R.id.checkbox_out_of_order);
        CheckBox outOfServiceChk = (CheckBox) dialogView.findViewById(R.id.checkbox_out_of_service);
        CheckBox DNDChk = (CheckBox) dialogView.findViewById(R.id.checkbox_dnd);
        CheckBox makeUpRoomChk = (CheckBox) dialogView.findViewById(R.id.checkbox_makeup);
        CheckBox noneChk = (CheckBox) dialogView.findViewById(R.id.checkbox_none);

        CheckBox vacantChk = (CheckBox) dialogView.findViewById(R.id.checkbox_vacant);
        CheckBox occupiedChk = (CheckBox) dialogView.findViewById(R.id.checkbox_occupied);

        boolean taskState = startedChk.isChecked() || cancelledChk.isChecked() || finishedChk.isChecked() || newChk.isChecked();
        boolean roomState = dirtyChk.isChecked() || cleanedChk.isChecked() || inspectedChk.isChecked() || pickupChk.isChecked() || outOfOrderChk.isChecked() || outOfServiceChk.isChecked();
        boolean guestServiceState = DNDChk.isChecked() || makeUpRoomChk.isChecked() || noneChk.isChecked();

        boolean occupancyState = vacantChk.isChecked() || occupiedChk.isChecked();

        return taskState && roomState && guestServiceState && occupancyState;
    }

    @Override
    public void onSave() {

        // An invalid selection keeps the dialog open and shows a toast; nothing is saved or sent
        // to the fragment.
        if(isUserEntriesValid()) {
            // Saving runs before the selector is built, but the selector is taken from the dialog
            // views, not read back from preferences, so it matches the screen even when
            // preferences are off.
            if(preserveIntoPreferences) {
                saveFilterIntoPreferences();
            }

            // Carries statuses, type and property only; agent and date are left out.
            TaskSheetLocationDataSelector taskSheetLocationDataSelector = getDialogFilterSelector();

            searchableFragment.onFilterDialogSave(taskSheetLocationDataSelector);
            dialog.dismiss();
        } else {
            Toast.makeText(context, R.string.task_state_required_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCancel() {
        // Writes no preferences, so the previously saved filter stays in effect.
        searchableFragment.onFilterDialogCancel();
        dialog.dismiss();
    }

    /**
     * Checkboxes take saved values or true when absent, and spinner positions fall back to 0. The
     * date text and selectedDate are both restored so a later save keeps them paired.
     */
    private void loadFilterFromPreferences() {

        startedChk.setChecked(getPreferencesFilterStatusStarted(context));
        cancelledChk.setChecked(getPreferencesFilterStatusCanceled(context));
        finishedChk.setChecked(getPreferencesFilterStatusFinished(context));
        newChk.setChecked(getPreferencesFilterStatusNew(context));

        dirtyChk.setChecked(getPreferencesFilterStatusDirty(context));
        cleanedChk.setChecked(getPreferencesFilterStatusClean(context));
        inspectedChk.setChecked(getPreferencesFilterStatusInspected(context));
        pickupChk.setChecked(getPreferencesFilterStatusPickup(context));
        outOfOrderChk.setChecked(getPreferencesFilterStatusOutOfOrder(context));
        outOfServiceChk.setChecked(getPreferencesFilterStatusOutOfService(context));

        DNDChk.setChecked(getPreferencesFilterStatusDND(context));
        noneChk.setChecked(getPreferencesFilterStatusNone(context));
        makeUpRoomChk.setChecked(getPreferencesFilterStatusMakeupRoom(context));

        vacantChk.setChecked(getPreferencesFilterStatusVacant(context));
        occupiedChk.setChecked(getPreferencesFilterStatusOccupied(context));

        // The saved positions are handed to LayoutHelper.setSelectionOrFirst after the adapters
        // were set, since the selection needs the items to exist.
        LayoutHelper.setSelectionOrFirst(propertiesSpinner, getPreferencesFilterPropertyView(context));
        LayoutHelper.setSelectionOrFirst(taskSheetTypesSpinner, getPreferencesFilterTaskSheetTypeView(context));
        LayoutHelper.setSelectionOrFirst(agentsSpinner, getPreferencesFilterTaskSheetAgentView(context));
        taskSheetDateEditText.setText(getPreferencesFilterTaskSheetDateLocalize(context));
        selectedDate = getPreferencesFilterTaskSheetDate(context);
    }

    /**
     * Returns the number of spinner entries so the caller can hide the type row when it is 0.
     */
    private int fillTaskSheetTypesSpinner() {
        if (taskSheetTypesSpinner == null)
            return 0;

        TaskSheetDataReader taskSheetReader = new TaskSheetDataReader(context);
        ArrayList<TaskSheetType> taskSheetsArrayList  = taskSheetReader.getAllTaskSheetTypes();

        List<String> taskSheetTypesList  = new ArrayList<String>();

        // All is added only for more than one type: 3 types give 4 entries, All then three names.
        // A single type gives just its name at position 0, which getTaskSheetTypeID maps to 0, so
        // no type ID reaches the selector.
        if (taskSheetsArrayList.size() > 1) {
            taskSheetTypesList.add(context.getString(R.string.all));
        }

        for (TaskSheetType taskSheetType : taskSheetsArrayList) {
            taskSheetTypesList.add(taskSheetType.getTaskSheetTypeName());
        }

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_dropdown_item, taskSheetTypesList);
        spinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        taskSheetTypesSpinner.setAdapter(spinnerAdapter);
        return taskSheetTypesList.size();
    }

    /**
     * Builds a list of distinct agent names from task sheets that carry an agent ID, with All
     * placed first, and returns the entry count, 0 when no sheet has an agent.
     */
    private int fillAgentsSpinner() {
        if (agentsSpinner == null)
            return 0;

        TaskSheetDataReader taskSheetReader = new TaskSheetDataReader(context);
        ArrayList<TaskSheet> taskSheetsArrayList  = taskSheetReader.getAllTaskSheets();

        List<String> taskSheetsList  = new ArrayList<String>();
        for (TaskSheet taskSheet : taskSheetsArrayList) {

            // All is inserted just before the first agent is added, so the list stays empty when
            // no sheet has an agent. Example: sheets (A1, Ann), (no ID), (A2, Bob), (A3, Ann) give
            // All, Ann, Bob.
            if(taskSheetsList.size() == 0 && taskSheet.getAgentID() != null) {
                taskSheetsList.add(context.getString(R.string.all));
            }

            // Deduplication is by name, not ID, so two agent IDs sharing one name appear once.
            if(taskSheet.getAgentID() != null && !taskSheetsList.contains(taskSheet.getAgentName()))
                taskSheetsList.add(taskSheet.getAgentName());
        }

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_dropdown_item, taskSheetsList);
        spinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        agentsSpinner.setAdapter(spinnerAdapter);
        return taskSheetsList.size();
    }

    /**
     * All is always first, so the list has at least one entry and position 0 means no property
     * filter.
     */
    private int fillPropertiesFilterSpinner() {

        if (propertiesSpinner == null)
            return 0;

        ConfigDataReader configDataReader = new ConfigDataReader(context);
        ArrayList<Property> propertiesArrayList = configDataReader.getAllProperties();
        List<String> propertyNameList  = new ArrayList<String>();

        propertyNameList.add(context.getString(R.string.all));

        for (Property p : propertiesArrayList) {
            propertyNameList.add(p.getPropertyName());
        }

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_dropdown_item, propertyNameList);
        spinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        propertiesSpinner.setAdapter(spinnerAdapter);
        return propertyNameList.size();
    }

    /**
     * Rereads the types and maps a spinner position to an ID, counting on All at position 0 and
     * the same order as the spinner. Example: with 3 types, position 2 reads index 1. Position 0
     * and below, including -1 from an empty spinner, return 0.
     */
    private static long getTaskSheetTypeID(Context context, int position){

        TaskSheetDataReader taskSheetReader = new TaskSheetDataReader(context);
        ArrayList<TaskSheetType> taskSheetTypes = taskSheetReader.getAllTaskSheetTypes();
        if(position > 0 && taskSheetTypes != null) {
            if(taskSheetTypes.get(position-1) != null) {
                return taskSheetTypes.get(position - 1).getTaskSheetTypeID();
            }
        }
        return 0;

    }

    /**
     * Resolves a spinner position to an agent ID by first dropping sheets without an agent ID and
     * deduplicating the rest by agent name, as the spinner does, then reading index position - 1.
     * Position 0 returns null.
     */
    private static String getTaskSheetAgentCode(Context context, int position){

        // The list is rebuilt from a fresh read, so it lines up with the spinner only while the
        // task sheets and their order are unchanged since the dialog was filled.
        TaskSheetDataReader taskSheetReader = new TaskSheetDataReader(context);
        ArrayList<TaskSheet> taskSheets = taskSheetReader.getAllTaskSheets();

        Iterator<TaskSheet> iterator = taskSheets.iterator();

        List<String> taskSheetsList  = new ArrayList<String>();

        // Drop task sheets without an agent ID or whose agent name was already seen
        while (iterator.hasNext()) {
            TaskSheet taskSheet = iterator.next();
            // For a repeated name only the first sheet survives, so its agent ID is returned. With
            // the example sheets from fillAgentsSpinner, the survivors are (A1, Ann) and (A2,
            // Bob), and position 2 reads index 1 and returns A2.
            if( taskSheet.getAgentID() == null || taskSheetsList.contains(taskSheet.getAgentName())) {
                iterator.remove();
            } else {
                taskSheetsList.add(taskSheet.getAgentName());
            }
        }

        if(position > 0 && taskSheets != null) {
            if(taskSheets.get(position-1) != null) {
                return taskSheets.get(position - 1).getAgentID();
            }
        }
        return null;

    }

    /**
     * Same position rule as the spinner: 0 is All and returns null, and position n reads property
     * n - 1 from a fresh read of getAllProperties.
     */
    private static String getPropertyCode(Context context, int position){

        ConfigDataReader configDataReader = new ConfigDataReader(context);
        ArrayList<Property> properties = configDataReader.getAllProperties();

        if(position > 0 && properties != null) {
            if(properties.get(position-1) != null) {
                return properties.get(position - 1).getPropertyCode();
            }
        }
        return null;

    }

    /**
     * Arguments are positional and must follow setPreferencesFilter's order; swapping two booleans
     * would store one status under another's key. The localized text comes before selectedDate
     * there too. Each spinner position is passed twice, once as is and once resolved through a
     * fresh data read.
     */
    private void saveFilterIntoPreferences() {
        setPreferencesFilter(context,
                newChk.isChecked(),
                startedChk.isChecked(),
                finishedChk.isChecked(),
                cancelledChk.isChecked(),
                dirtyChk.isChecked(),
                cleanedChk.isChecked(),
                inspectedChk.isChecked(),
                pickupChk.isChecked(),
                outOfOrderChk.isChecked(),
                outOfServiceChk.isChecked(),
                DNDChk.isChecked(),
                makeUpRoomChk.isChecked(),
                noneChk.isChecked(),
                vacantChk.isChecked(),
                occupiedChk.isChecked(),
                taskSheetTypesSpinner.getSelectedItemPosition(),
                getTaskSheetTypeID(context,taskSheetTypesSpinner.getSelectedItemPosition()),
                taskSheetDateEditText.getText().toString(),
                selectedDate,
                agentsSpinner.getSelectedItemPosition(),
                getTaskSheetAgentCode(context, agentsSpinner.getSelectedItemPosition()),
                propertiesSpinner.getSelectedItemPosition(),
                getPropertyCode(context,propertiesSpinner.getSelectedItemPosition())
        );
    }

    /**
     * Creates a location selector based on the filters currently set in the dialog.
     */
    private TaskSheetLocationDataSelector getDialogFilterSelector() {
        // Every flag is non-null here, so all statuses are set on the selector; type and property
        // are resolved from the current spinner positions.
        return GetLocationSelector(
                newChk.isChecked(),
                startedChk.isChecked(),
                finishedChk.isChecked(),
                cancelledChk.isChecked(),
                dirtyChk.isChecked(),
                cleanedChk.isChecked(),
                inspectedChk.isChecked(),
                pickupChk.isChecked(),
                outOfOrderChk.isChecked(),
                outOfServiceChk.isChecked(),
                DNDChk.isChecked(),
                makeUpRoomChk.isChecked(),
                noneChk.isChecked(),
                vacantChk.isChecked(),
                occupiedChk.isChecked(),
                getTaskSheetTypeID(context,taskSheetTypesSpinner.getSelectedItemPosition()),
                getPropertyCode(context,propertiesSpinner.getSelectedItemPosition()));
    }

    /**
     * Sets custom style when value has changed for the provided checkboxes
     * @param checkBox : checkbox
     */
    private void setCheckBoxListener(CheckBox checkBox){
        // Toggles between the selected background with light text and the plain background with
        // primary-colored text. It fires only when the state actually changes, including changes
        // made through setChecked.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    buttonView.setBackgroundResource(R.drawable.tag_checkbox_background_selected);
                    buttonView.setTextColor(buttonView.getResources().getColor(R.color.text_primary_light));
                } else {
                    buttonView.setBackgroundResource(R.drawable.tag_checkbox_background);
                    buttonView.setTextColor(buttonView.getResources().getColor(R.color.primary));
                }
            }
        });

    }
}
