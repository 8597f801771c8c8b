/*
 * Shows a dialog where the user picks room statuses and a property to narrow a rooms list, and can
 * keep those choices in a private SharedPreferences file so the same filter comes back next time
 * or can be rebuilt without the dialog. showFilterDialog inflates the layout and fills the
 * property spinner, then, if enabled, loads stored values into the checkboxes and spinner. Apply
 * checks the entries with isUserEntriesValid, may write the choices back, turns them into a
 * RoomsDataSelector and hands it to the ISearchableFragment; Cancel only notifies the fragment.
 * The static getters and GetLocationSelectorFromSavedFilter read the same stored keys, so a
 * selector can come from the saved filter alone. The view fields are bound only by
 * showFilterDialog, so onSave, onCancel and isUserEntriesValid need it to have run first.
 */
package com.dravivio.horizonqms.qmsmobile.filters;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.behaviors.ISearchableFragment;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.ConfigDataReader;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.RoomsDataSelector;
import com.dravivio.horizonqms.qmsmobile.models.Property;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance drives one dialog at a time: showFilterDialog rebinds every view field, so calling
 * it again replaces the references to the previous dialog's views.
 */
public class RoomsFilter implements IFilterDialog {

    // preference filters
    private final static String PREFERENCES_FILTER = "RoomsFilter";
    private final static String PREFERENCES_FILTER_LIST_VIEW = "list_view";
    private final static String PREFERENCES_FILTER_STATUS_DIRTY = "status_dirty";
    private final static String PREFERENCES_FILTER_STATUS_CLEANED = "status_clean";
    private final static String PREFERENCES_FILTER_STATUS_INSPECTED = "status_inspected";
    private final static String PREFERENCES_FILTER_STATUS_PICKUP = "status_pickup";
    private final static String PREFERENCES_FILTER_STATUS_OUT_OF_ORDER = "status_out_of_order";
    private final static String PREFERENCES_FILTER_STATUS_OUT_OF_SERVICE = "status_out_of_service";
    private final static String PREFERENCES_FILTER_STATUS_DND = "status_dnd";
    private final static String PREFERENCES_FILTER_STATUS_MAKEUP_ROOM = "status_makeup_room";
    private final static String PREFERENCES_FILTER_STATUS_NONE = "status_none";
    private final static String PREFERENCES_FILTER_STATUS_VACANT = "status_vacant";
    private final static String PREFERENCES_FILTER_STATUS_OCCUPIED = "status_occupied";
    /**
     * Both the spinner position and the resolved property code are stored. The position restores
     * the spinner when the dialog reopens, and the code lets GetLocationSelectorFromSavedFilter
     * build a selector without the property list or a spinner.
     */
    private final static String PREFERENCES_FILTER_PROPERTY_POSITION = "PropertySpinnerPosition";
    private final static String PREFERENCES_FILTER_PROPERTY_CODE = "PropertyCode";


    // filter dialog views
    private Dialog dialog;
    /**
     * Root of the inflated dialog layout; isUserEntriesValid looks its checkboxes up again from
     * here, so it stays null until showFilterDialog has run.
     */
    private View dialogView;
    private CheckBox dirtyChk;
    private CheckBox cleanedChk;
    private CheckBox inspectedChk;
    private CheckBox pickupChk;
    private CheckBox outOfOrderChk;
    private CheckBox outOfServiceChk;
    private CheckBox DNDChk;
    private CheckBox makeUpRoomChk;
    private CheckBox noneChk;
    private CheckBox vacantChk;
    private CheckBox occupiedChk;
    /**
     * Entry 0 is the "all" item and entry n is the property at index n-1 of
     * ConfigDataReader.getAllProperties(), which is the mapping getPropertyCode relies on.
     */
    private Spinner propertiesSpinner;

    private final Context context;
    /**
     * Receives onFilterDialogSave with the built selector on a valid Apply, or
     * onFilterDialogCancel on Cancel.
     */
    private ISearchableFragment searchableFragment;
    private final LayoutInflater inflater;
    /**
     * When false, stored values are neither loaded into the dialog nor written back, so the
     * checkboxes open in their layout state and the spinner keeps its first entry.
     */
    private final boolean preserveIntoPreferences;

    public RoomsFilter(Context context, ISearchableFragment fragment, LayoutInflater inflater, boolean isPreferences){
        this.context = context;
        this.searchableFragment = fragment;
        this.inflater = inflater;
        this.preserveIntoPreferences = isPreferences;
    }

    //  get stored filters from Android Preferences
    private static SharedPreferences getPreferencesFilter(Context context) {
        // All keys of this filter live in one private preferences file named by
        // PREFERENCES_FILTER, shared by the static getters, the writer and the reset.
        return context.getSharedPreferences(PREFERENCES_FILTER, Context.MODE_PRIVATE);
    }
    private static void setPreferencesFilter(Context context,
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
                                              int PropertyView,
                                              String propertyCode) {
        // With a null context nothing is written and the previous stored filter stays in place.
        if (context != null) {
            SharedPreferences sp = getPreferencesFilter(context);
            SharedPreferences.Editor editor = sp.edit();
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

            editor.putInt(PREFERENCES_FILTER_PROPERTY_POSITION, PropertyView);
            editor.putString(PREFERENCES_FILTER_PROPERTY_CODE, propertyCode);

            // commit() writes synchronously, so a GetLocationSelectorFromSavedFilter call made
            // right after a save reads the new values.
            editor.commit();
        }
    }
    /**
     * Removes every key, so afterwards each status getter returns its default of true, the
     * position getter returns 0 (the "all" entry) and the stored property code reads as null.
     */
    public static void resetPreferencesFilter(Context context) {
        SharedPreferences sp = getPreferencesFilter(context);
        SharedPreferences.Editor editor = sp.edit();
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
        editor.remove(PREFERENCES_FILTER_LIST_VIEW);
        editor.remove(PREFERENCES_FILTER_PROPERTY_POSITION);
        editor.remove(PREFERENCES_FILTER_PROPERTY_CODE);
        editor.commit();
    }
    /**
     * Each status getter defaults to true, so before any save the dialog opens with every checkbox
     * ticked and the saved-filter selector includes every status.
     */
    public static Boolean getPreferencesFilterStatusDirty(Context context){
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_STATUS_DIRTY, true);
    }
    public static Boolean getPreferencesFilterStatusClean(Context context){
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_STATUS_CLEANED, true);
    }
    public static Boolean getPreferencesFilterStatusInspected(Context context){
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_STATUS_INSPECTED, true);
    }
    public static Boolean getPreferencesFilterStatusPickup(Context context){
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_STATUS_PICKUP, true);
    }
    public static Boolean getPreferencesFilterStatusOutOfOrder(Context context){
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_STATUS_OUT_OF_ORDER, true);
    }
    public static Boolean getPreferencesFilterStatusOutOfService(Context context){
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_STATUS_OUT_OF_SERVICE, true);
    }
    public static Boolean getPreferencesFilterStatusDND(Context context){
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_STATUS_DND, true);
    }
    public static Boolean getPreferencesFilterStatusMakeupRoom(Context context){
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_STATUS_MAKEUP_ROOM, true);
    }
    public static Boolean getPreferencesFilterStatusNone(Context context){
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_STATUS_NONE, true);
    }
    public static Boolean getPreferencesFilterStatusVacant(Context context){
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_STATUS_VACANT, true);
    }
    public static Boolean getPreferencesFilterStatusOccupied(Context context){
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_STATUS_OCCUPIED, true);
    }
    /**
     * Defaults to 0, which is the "all" entry of the spinner.
     */
    public static int getPreferencesFilterPropertyView(Context context){
        return getPreferencesFilter(context).getInt(PREFERENCES_FILTER_PROPERTY_POSITION, 0);
    }
    /**
     * A null argument leaves that field of the new RoomsDataSelector at whatever default it has.
     * The callers shown always pass non-null statuses, so in practice only the property code is
     * skipped, which happens when "all" or an out-of-range position was selected.
     */
    private static RoomsDataSelector GetLocationSelector(Boolean isDirtyRoom, Boolean isCleanRoom, Boolean isInspectedRoom,
                                                          Boolean isPickupRoom, Boolean isOutOfOrderRoom,
                                                          Boolean isOutOfServiceRoom, Boolean isDNDRoom,
                                                          Boolean isMakeupRoom, Boolean isNoneRoom,
                                                          Boolean isVacantRoom, Boolean isOccupiedRoom,
                                                          String propertyCode) {
        RoomsDataSelector roomsDataSelector = new RoomsDataSelector();
        if (isDirtyRoom != null) roomsDataSelector.setIsDirtyRoom(isDirtyRoom);
        if (isCleanRoom != null) roomsDataSelector.setIsCleanRoom(isCleanRoom);
        if (isInspectedRoom != null) roomsDataSelector.setIsInspectedRoom(isInspectedRoom);
        if (isPickupRoom != null) roomsDataSelector.setPickupRoom(isPickupRoom);
        if (isOutOfOrderRoom != null) roomsDataSelector.setOutOfOrderRoom(isOutOfOrderRoom);
        if (isOutOfServiceRoom != null) roomsDataSelector.setOutOfServiceRoom(isOutOfServiceRoom);
        if (isDNDRoom != null) roomsDataSelector.setIsDnDRoom(isDNDRoom);
        if (isMakeupRoom != null) roomsDataSelector.setIsMakeupRoom(isMakeupRoom);
        if (isNoneRoom != null) roomsDataSelector.setIsNoneRoom(isNoneRoom);
        if (isVacantRoom != null) roomsDataSelector.setIsVacantRoom(isVacantRoom);
        if (isOccupiedRoom != null) roomsDataSelector.setIsOccupiedRoom(isOccupiedRoom);
        if (propertyCode != null) roomsDataSelector.setPropertyCode(propertyCode);
        return roomsDataSelector;
    }
    /**
     * Builds the selector without opening the dialog. The property code is read from the stored
     * code key, not worked out again from the stored spinner position.
     */
    public static RoomsDataSelector GetLocationSelectorFromSavedFilter(Context context) {
        return GetLocationSelector(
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
                getPreferencesFilter(context).getString(PREFERENCES_FILTER_PROPERTY_CODE, null)
        );
    }


    @Override
    public Dialog showFilterDialog() {
        // Every view lookup and listener below must happen before fillPropertiesFilterSpinner and
        // loadFilterFromPreferences, which use the bound fields.
        dialogView = inflater.inflate(R.layout.rooms_filter_dialog, null);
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

        propertiesSpinner = (Spinner)  dialogView.findViewById(R.id.property_spinner);

        // Listeners are attached before stored values are loaded, so any checkbox whose state
        // changes during loading fires the listener and gets its matching background and text
        // colour.
        setCheckBoxListener(dirtyChk);
        setCheckBoxListener(cleanedChk);
        setCheckBoxListener(inspectedChk);
        setCheckBoxListener(DNDChk);
        setCheckBoxListener(makeUpRoomChk);
        setCheckBoxListener(noneChk);
        setCheckBoxListener(vacantChk);
        setCheckBoxListener(occupiedChk);
        setCheckBoxListener(pickupChk);
        setCheckBoxListener(outOfOrderChk);
        setCheckBoxListener(outOfServiceChk);

        //set properties first...
        fillPropertiesFilterSpinner();

        //then set other filters...
        if (preserveIntoPreferences) {
            // Runs after the spinner has its adapter, so the stored position has entries to select
            // from.
            loadFilterFromPreferences();
        }

        Button ApplyBtn = (Button) dialogView.findViewById(R.id.applyBtn);
        Button CancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        ApplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });
        CancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });

        // A new Dialog is created each time; the field is what onSave and onCancel later dismiss.
        dialog = new Dialog(context, R.style.filter_dialog_popup);
        dialog.setContentView(dialogView);
        // Back or outside-tap dismissal does not go through onCancel, so the fragment gets no
        // cancel callback in that case.
        dialog.setCancelable(true);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();

        return dialog;
    }

    @Override
    public boolean isUserEntriesValid() {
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

        // Needs at least one ticked box in each of three groups: the six housekeeping statuses
        // (dirty to out of service), DND, make-up room or none, and vacant or occupied. For
        // example, dirty plus none plus vacant passes, while dirty plus none with neither vacant
        // nor occupied fails.
        return ((dirtyChk.isChecked() || cleanedChk.isChecked() || inspectedChk.isChecked() || pickupChk.isChecked() || outOfOrderChk.isChecked() || outOfServiceChk.isChecked()) && (DNDChk.isChecked() || makeUpRoomChk.isChecked() || noneChk.isChecked()) && (vacantChk.isChecked() || occupiedChk.isChecked()));
    }

    @Override
    public void onSave() {
        // On invalid entries the dialog stays open with a toast and the fragment is not called, so
        // nothing is saved.
        if (isUserEntriesValid()) {

            // Preferences are written before the selector is built; both read the same checkbox
            // and spinner state, so the stored filter matches what the fragment receives.
            if (preserveIntoPreferences) {
                saveFilterIntoPreferences();
            }
            RoomsDataSelector roomsDataSelector = getDialogFilterSelector();
            searchableFragment.onFilterDialogSave(roomsDataSelector);
            dialog.dismiss();
        } else {
            Toast.makeText(context, R.string.room_filter_required_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCancel() {
        // Stored preferences are left untouched, so the next dialog opens with the last saved
        // filter.
        searchableFragment.onFilterDialogCancel();
        dialog.dismiss();
    }

    /**
     * The spinner is restored from the stored position, not from the stored code, so if the
     * property list changes between sessions the same position can point at a different property.
     */
    private void loadFilterFromPreferences(){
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

        // LayoutHelper.setSelectionOrFirst receives the stored position and applies it to the
        // spinner.
        LayoutHelper.setSelectionOrFirst(propertiesSpinner, getPreferencesFilterPropertyView(context));
    }

    /**
     * Returns 0 when the layout has no spinner, otherwise the number of entries including "all";
     * for example, three configured properties give four entries.
     */
    private int fillPropertiesFilterSpinner() {
        if (propertiesSpinner == null)
            return 0;

        ConfigDataReader configDataReader = new ConfigDataReader(context);
        ArrayList<Property> propertiesArrayList = configDataReader.getAllProperties();

        List<String> propertyNameList = new ArrayList<String>();
        // The "all" entry is inserted first, which is why getPropertyCode subtracts one from the
        // spinner position.
        propertyNameList.add(context.getString(R.string.all));
        for (Property p : propertiesArrayList) {
            propertyNameList.add(p.getPropertyName());
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_dropdown_item,
                propertyNameList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        propertiesSpinner.setAdapter(spinnerAdapter);

        return propertyNameList.size();
    }
    // position 0 is the "all" entry, so property entries are shifted by one
    private static String getPropertyCode(Context context, int position){
        ConfigDataReader configDataReader = new ConfigDataReader(context);
        ArrayList<Property> properties = configDataReader.getAllProperties();
        // Reads the property list again and maps the spinner position back to a code. Position 0
        // ("all"), a negative position such as no selection, a position past the list end or a
        // null entry all give null. For example, position 2 returns the code of properties.get(1),
        // the second property.
        return (position > 0 && properties != null && position - 1 < properties.size() && properties.get(position-1) != null) ? properties.get(position-1).getPropertyCode() : null;
    }

    /**
     * Both the raw position and its resolved code are written in one commit, so the two stored
     * values always describe the same choice at save time.
     */
    private void saveFilterIntoPreferences(){
        setPreferencesFilter(context,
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
                propertiesSpinner.getSelectedItemPosition(),
                getPropertyCode(context, propertiesSpinner.getSelectedItemPosition())
        );
    }

    /**
     * Builds the selector from the live dialog state rather than from preferences, so it works the
     * same whether or not preserveIntoPreferences is set.
     */
    private RoomsDataSelector getDialogFilterSelector() {
        return GetLocationSelector(dirtyChk.isChecked(),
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
                getPropertyCode(context, propertiesSpinner.getSelectedItemPosition())
        );
    }

    private void setCheckBoxListener(CheckBox checkBox) {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked boxes get the selected background with the light text colour; unchecked
                // ones go back to the plain background with the primary colour.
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
