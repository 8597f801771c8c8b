/*
 * Shows a job filter dialog with five status checkboxes, overdue-only and not-synced-only
 * checkboxes, a location spinner and a property spinner, and converts the choices into a
 * JobDataSelector handed to the ISearchableFragment. showFilterDialog must be called before
 * onSave, onCancel or isUserEntriesValid, because it inflates the view, binds the widget fields
 * and creates the dialog. With preserveIntoPreferences set, the choices are saved in a private
 * SharedPreferences file on a valid save and restored when the dialog opens. The static getters
 * plus GetJobSelectorFromSavedFilter rebuild the same selector without a dialog. A save is refused
 * unless at least one status is checked.
 */
package com.dravivio.horizonqms.qmsmobile.filters;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.behaviors.ISearchableFragment;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.ConfigDataReader;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataSelector;
import com.dravivio.horizonqms.qmsmobile.models.Property;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

import java.util.ArrayList;
import java.util.List;

public class JobsFilter implements IFilterDialog{

    private static final String TAG ="JobsFilterDialog";

    /**
     * Own preferences file, so the key names PropertyCode and PropertySpinnerPosition, also used
     * by GuestsFilter, do not collide.
     */
    private static final String PREFERENCES_FILTER = "JobsFilter";

    private static final String PREFERENCES_FILTER_LIST_VIEW = "list_view";
    /**
     * Holds the location spinner position (0 to 4, in the order built by
     * fillLocationsFilterSpinner), which is passed to the selector as the source view.
     */
    private static final String PREFERENCES_FILTER_Source_VIEW = "LocationView";

    private static final String PREFERENCES_FILTER_PROPERTY_CODE = "PropertyCode";

    private static final String PREFERENCES_FILTER_PROPERTY_POSITION = "PropertySpinnerPosition";


    private static final String PREFERENCES_FILTER_OVERDUE_ONLY = "overdue_only";
    /**
     * Stores the not-synced-only checkbox state.
     */
    private static final String PREFERENCES_FILTER_NOT_SYNCED_ONLY = "synced_only";
    private static final String PREFERENCES_FILTER_STATUS_NEW = "status_new";
    private static final String PREFERENCES_FILTER_STATUS_ASSIGNED = "status_assigned";
    private static final String PREFERENCES_FILTER_STATUS_FINISHED = "status_finished";
    private static final String PREFERENCES_FILTER_STATUS_CANCELED = "status_canceled";
    private static final String PREFERENCES_FILTER_STATUS_POSTPONED = "status_postponed";

    private ISearchableFragment searchableFragment;
    private final Context context;
    private Dialog dialog;
    private View dialogView;
    private final LayoutInflater inflater;
    private boolean preserveIntoPreferences;

    /**
     * Bound in showFilterDialog and null until then, so every method reading them needs the dialog
     * shown first.
     */
    private CheckBox overdueChk;
    private CheckBox notSyncChk;
    private CheckBox assignedChk;
    private CheckBox cancelledChk;
    private CheckBox finishedChk;
    private CheckBox newChk;
    private CheckBox postponedChk;
    private Spinner sourceSpinner;
    private Spinner propertiesSpinner;


    private static SharedPreferences getPreferencesFilter(Context context)
    {
        return context.getSharedPreferences(PREFERENCES_FILTER,Context.MODE_PRIVATE);
    }

    /**
     * Saves every dialog choice in one synchronous commit and does nothing with a null context.
     * Callers must pass the statuses in the order new, assigned, finished, cancelled, postponed,
     * which differs from the order the keys are written.
     */
    private static void setPreferencesFilter(Context context,
                                             boolean newChecked, boolean assignedChecked,
                                             boolean finishedChecked, boolean cancelledChecked,
                                             boolean postponedChecked, boolean overDueChecked,
                                             boolean notSyncedChecked, int locationView,
                                             int PropertyView, String propertyCode){

        if (context != null) {
            SharedPreferences sp = getPreferencesFilter(context);

            SharedPreferences.Editor editor = sp.edit();

            editor.putBoolean(PREFERENCES_FILTER_OVERDUE_ONLY,overDueChecked);
            editor.putBoolean(PREFERENCES_FILTER_NOT_SYNCED_ONLY,notSyncedChecked);
            editor.putBoolean(PREFERENCES_FILTER_STATUS_NEW,newChecked);
            editor.putBoolean(PREFERENCES_FILTER_STATUS_ASSIGNED,assignedChecked);
            editor.putBoolean(PREFERENCES_FILTER_STATUS_FINISHED,finishedChecked);
            editor.putBoolean(PREFERENCES_FILTER_STATUS_CANCELED,cancelledChecked);
            editor.putBoolean(PREFERENCES_FILTER_STATUS_POSTPONED,postponedChecked);

            editor.putInt(PREFERENCES_FILTER_Source_VIEW,locationView);
            editor.putInt(PREFERENCES_FILTER_PROPERTY_POSITION,PropertyView);
            editor.putString(PREFERENCES_FILTER_PROPERTY_CODE,propertyCode);
            // Commit the edits!
            editor.commit();
        }
    }

    /**
     * After this, reads fall back to all statuses checked, both only-flags off, positions 0 and no
     * property code.
     */
    public static void resetPreferencesFilter(Context context) {

        SharedPreferences sp = getPreferencesFilter(context);

        SharedPreferences.Editor editor = sp.edit();

        // Remove any preference
        editor.remove(PREFERENCES_FILTER_OVERDUE_ONLY);
        editor.remove(PREFERENCES_FILTER_NOT_SYNCED_ONLY);

        editor.remove(PREFERENCES_FILTER_STATUS_NEW);
        editor.remove(PREFERENCES_FILTER_STATUS_ASSIGNED);
        editor.remove(PREFERENCES_FILTER_STATUS_FINISHED);
        editor.remove(PREFERENCES_FILTER_STATUS_CANCELED);
        editor.remove(PREFERENCES_FILTER_STATUS_POSTPONED);

        editor.remove(PREFERENCES_FILTER_PROPERTY_POSITION);
        editor.remove(PREFERENCES_FILTER_PROPERTY_CODE);

        editor.remove(PREFERENCES_FILTER_LIST_VIEW);
        editor.remove(PREFERENCES_FILTER_Source_VIEW);

        // Commit the edits!
        editor.commit();
    }

    /**
     * The status getters default to true, so with no saved filter all five statuses are included.
     */
    public static Boolean getPreferencesFilterStatusNew(Context context) {
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_STATUS_NEW,true);
    }

    public static Boolean getPreferencesFilterStatusAssigned(Context context) {
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_STATUS_ASSIGNED,true);
    }

    public static Boolean getPreferencesFilterStatusFinished(Context context)  {
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_STATUS_FINISHED,true);
    }

    public static Boolean getPreferencesFilterStatusCanceled(Context context)  {
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_STATUS_CANCELED,true);
    }

    public static Boolean getPreferencesFilterStatusPostponed(Context context)  {
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_STATUS_POSTPONED,true);
    }

    /**
     * The only-flags default to false, so they narrow nothing until saved as true.
     */
    public static Boolean getPreferencesFilterStateOverdueOnly(Context context)  {
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_OVERDUE_ONLY,false);
    }

    public static Boolean getPreferencesFilterStateNotSyncedOnly(Context context)  {
        return getPreferencesFilter(context).getBoolean(PREFERENCES_FILTER_NOT_SYNCED_ONLY,false);
    }

    public static int getPreferencesFilterPropertyView(Context context) {
        return getPreferencesFilter(context).getInt(PREFERENCES_FILTER_PROPERTY_POSITION,
                0);
    }

    /**
     * Null when nothing was saved or the "all properties" entry was chosen.
     */
    public static String getPreferencesFilterPropertyCode(Context context) {
        return getPreferencesFilter(context).getString(PREFERENCES_FILTER_PROPERTY_CODE,null);
    }

    public static int getPreferencesFilterListView(Context context) {
        return getPreferencesFilter(context).getInt(PREFERENCES_FILTER_LIST_VIEW,
                0);
    }

    /**
     * Defaults to 0, the all-locations entry.
     */
    public static int getPreferencesFilterSourceView(Context context) {
        return getPreferencesFilter(context).getInt(PREFERENCES_FILTER_Source_VIEW,
                0);
    }

    /**
     * A null status argument leaves that status unset on the selector; a non-null value, true or
     * false, is forwarded.
     */
    public static JobDataSelector GetJobSelector(Boolean isNew, Boolean isAssigned,
                                                 Boolean isFinished, Boolean isCancel,
                                                 Boolean isPostponed, Boolean isOverDue,
                                                 Boolean isSync,
                                                 int PreferencesFilterLocationView,String PropertyCode) {

        JobDataSelector jobDataSelector = new JobDataSelector();
        if (isNew !=null)
            jobDataSelector.setIsNewJob(isNew);
        if (isAssigned !=null)
            jobDataSelector.setIsAssignedJob(isAssigned);
        if (isFinished !=null)
            jobDataSelector.setIsFinishedJob(isFinished);
        if (isCancel !=null)
            jobDataSelector.setIsCanceledJob(isCancel);
        if (isPostponed !=null)
            jobDataSelector.setIsPostponedJob(isPostponed);

        // Overdue is only ever switched on; false or null leaves the selector untouched.
        if (isOverDue !=null && isOverDue)
            jobDataSelector.setIsOverDue(true);

        // A checked not-synced-only box becomes setIsSynced(false); unchecked leaves the sync
        // state unset.
        if (isSync !=null && isSync )
            jobDataSelector.setIsSynced(false);

        if (PropertyCode !=null)
            jobDataSelector.setPropertyCode(PropertyCode);

        // -1 is what Spinner.getSelectedItemPosition returns when nothing is selected, and in that
        // case no source view is set.
        if (PreferencesFilterLocationView != -1 )
            jobDataSelector.setPreferencesFilterSourceView(PreferencesFilterLocationView);

        return jobDataSelector;
    }
    /**
     * The preference getters return non-null Booleans, so all five statuses are always set here.
     * Unlike the dialog path, this uses the stored code instead of resolving a spinner position.
     */
    public static JobDataSelector GetJobSelectorFromSavedFilter(Context context) {
        return GetJobSelector(getPreferencesFilterStatusNew(context),
                getPreferencesFilterStatusAssigned(context),
                getPreferencesFilterStatusFinished(context),
                getPreferencesFilterStatusCanceled(context),
                getPreferencesFilterStatusPostponed(context),
                getPreferencesFilterStateOverdueOnly(context),
                getPreferencesFilterStateNotSyncedOnly(context),
                getPreferencesFilterSourceView(context),
                getPreferencesFilterPropertyCode(context));
    }

    public JobsFilter(Context context, ISearchableFragment searchableFragment,
                      LayoutInflater inflater, boolean preserveIntoPreferences) {
        this.context = context;
        this.searchableFragment = searchableFragment;
        this.inflater = inflater;
        this.preserveIntoPreferences = preserveIntoPreferences;
    }

    @Override
    public Dialog showFilterDialog() {

        dialogView= inflater.inflate(R.layout.jobs_filter_dialog, null);

        overdueChk= (CheckBox) dialogView.findViewById(R.id.checkbox_overdue);
        notSyncChk = (CheckBox) dialogView.findViewById(R.id.checkbox_notSync);
        assignedChk= (CheckBox) dialogView.findViewById(R.id.checkbox_assigned);
        cancelledChk= (CheckBox) dialogView.findViewById(R.id.checkbox_canceled);
        finishedChk = (CheckBox) dialogView.findViewById(R.id.checkbox_finished);
        newChk= (CheckBox) dialogView.findViewById(R.id.checkbox_new);
        postponedChk = (CheckBox) dialogView.findViewById(R.id.checkbox_postponed);
        sourceSpinner = (Spinner) dialogView.findViewById(R.id.locationViewSpinner);
        propertiesSpinner = (Spinner) dialogView.findViewById(R.id.property_spinner);

        // Both spinners are filled before preferences are restored, so the saved positions have
        // items to select.
        fillPropertiesFilterSpinner();
        fillLocationsFilterSpinner(dialogView);

        // The source and property rows are hidden only inside loadFilterFromPreferences, so with
        // preserveIntoPreferences false this class leaves them visible.
        if (preserveIntoPreferences) {
            loadFilterFromPreferences();
        }


        final Button ApplyBtn = (Button) dialogView.
                findViewById(R.id.applyBtn);

        final Button CancelBtn = (Button) dialogView.
                findViewById(R.id.cancelBtn);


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


        dialog = new Dialog(context,R.style.filter_dialog_popup );
        dialog.setContentView(dialogView);
        // The Back key closes the dialog without calling onCancel, because no cancel listener is
        // set here.
        dialog.setCancelable(true);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();

        return dialog;

    }

    @Override
    public boolean isUserEntriesValid() {

        // Looks the checkboxes up again in dialogView; once showFilterDialog has run, these are
        // the same views as the fields.
        CheckBox assignedChk= (CheckBox) dialogView.findViewById(R.id.checkbox_assigned);
        CheckBox cancelledChk= (CheckBox) dialogView.findViewById(R.id.checkbox_canceled);
        CheckBox finishedChk = (CheckBox) dialogView.findViewById(R.id.checkbox_finished);
        CheckBox newChk= (CheckBox) dialogView.findViewById(R.id.checkbox_new);
        CheckBox postponedChk = (CheckBox) dialogView.findViewById(R.id.checkbox_postponed);

        // Valid when at least one of the five statuses is checked; the overdue and not-synced
        // boxes do not count toward this.
        return (assignedChk.isChecked() || cancelledChk.isChecked() ||
                finishedChk.isChecked() || newChk.isChecked() || postponedChk.isChecked() );
    }

    @Override
    public void onSave() {

        // If the entries are invalid, nothing is saved or reported, and the dialog stays open with
        // a toast.
        if (isUserEntriesValid()) {
            if (preserveIntoPreferences) {
                saveFilterIntoPreferences();
            }

            JobDataSelector jobDataSelector = getDialogFilterSelector();
            searchableFragment.onFilterDialogSave(jobDataSelector);
            dialog.dismiss();
        } else {
            Toast toast = Toast.makeText(context, R.string.state_required_error, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    public void onCancel() {
        searchableFragment.onFilterDialogCancel();
        dialog.dismiss();
    }

    private void loadFilterFromPreferences() {
        //Reshaping
        TextView sourceSpinnerName = (TextView) dialogView.findViewById(R.id.sourcespinnername);
        View sourceSpinnerLine = dialogView.findViewById(R.id.sourcespinnerline);

        TextView properySpinnerName = (TextView) dialogView.findViewById(R.id.property_spinner_text_view);
        View propertySpinnerLine = dialogView.findViewById(R.id.property_spinner_line);


        // A loaded web API level below 3 hides the location spinner with its label and line; the
        // stored source position is still applied to it below.
        if (QMSWebServiceClient.getLoadedWebApi(context)<3) {
            sourceSpinner.setVisibility(View.GONE);
            sourceSpinnerName.setVisibility(View.GONE);
            sourceSpinnerLine.setVisibility(View.GONE);
        }
        // Refills the property spinner to get its count. Two or fewer entries means "all
        // properties" plus at most one property, so the row is hidden. One property gives size 2
        // and is hidden; two properties give size 3 and are shown.
        if (fillPropertiesFilterSpinner() <= 2) {
            propertiesSpinner.setVisibility(View.GONE);
            properySpinnerName.setVisibility(View.GONE);
            propertySpinnerLine.setVisibility(View.GONE);
        }

        // Restore preferences
        overdueChk.setChecked(getPreferencesFilterStateOverdueOnly(context));
        notSyncChk.setChecked(getPreferencesFilterStateNotSyncedOnly(context));
        assignedChk.setChecked(getPreferencesFilterStatusAssigned(context));
        postponedChk.setChecked(getPreferencesFilterStatusPostponed(context));
        cancelledChk.setChecked(getPreferencesFilterStatusCanceled(context));
        finishedChk.setChecked(getPreferencesFilterStatusFinished(context));
        newChk.setChecked(getPreferencesFilterStatusNew(context));
        // The location list always has five entries, so a stored position 0 to 4 is set directly.
        sourceSpinner.setSelection(getPreferencesFilterSourceView(context));
        // Goes through LayoutHelper because, unlike the fixed location list, the property count
        // comes from ConfigDataReader at run time.
        LayoutHelper.setSelectionOrFirst(propertiesSpinner, getPreferencesFilterPropertyView(context));
    }

    private void saveFilterIntoPreferences() {
        // Saves the property position and also the code it resolves to now, so
        // GetJobSelectorFromSavedFilter can use the code without the spinner.
        setPreferencesFilter(context,
                newChk.isChecked(),
                assignedChk.isChecked(),
                finishedChk.isChecked(),
                cancelledChk.isChecked(),
                postponedChk.isChecked(),
                overdueChk.isChecked(),
                notSyncChk.isChecked(),
                sourceSpinner.getSelectedItemPosition(),
                propertiesSpinner.getSelectedItemPosition(),
                getPropertyCode(context, propertiesSpinner.getSelectedItemPosition()));

    }

    private int fillPropertiesFilterSpinner() {

        if (propertiesSpinner == null)
            return 0;

        ConfigDataReader configDataReader = new ConfigDataReader(context);
        ArrayList<Property> propertiesArrayList = configDataReader.getAllProperties();

        List<String> propertyNameList = new ArrayList<String>();
        // Entry 0 is "all properties", so property i sits at spinner position i + 1, and the
        // returned size is one more than the property count.
        propertyNameList.add(context.getString(R.string.all_properties));

        for (Property p : propertiesArrayList)
        { propertyNameList.add(p.getPropertyName());}

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_dropdown_item, propertyNameList);

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        propertiesSpinner.setAdapter(spinnerAdapter);

        return propertyNameList.size();
    }

    /**
     * Fixed five-entry list. Each entry's index is what gets stored and passed to the selector as
     * the source view, so reordering these lines changes the meaning of saved values.
     */
    private int fillLocationsFilterSpinner(View view) {

        if (sourceSpinner == null)
            return 0;

        List<String> locationsArrayList = new ArrayList<String>();

        locationsArrayList.add(context.getString(R.string.all_locations));
        locationsArrayList.add(context.getString(R.string.occupied_rooms));
        locationsArrayList.add(context.getString(R.string.vacant_rooms));
        locationsArrayList.add(context.getString(R.string.outlet_locations));
        locationsArrayList.add(context.getString(R.string.other_locations));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>
                (context, android.R.layout.simple_spinner_dropdown_item, locationsArrayList);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sourceSpinner.setAdapter(dataAdapter);

        return locationsArrayList.size();
    }

    /**
     * Maps spinner position p to properties.get(p - 1). Returns null for position 0 (all
     * properties), for -1, for positions past the end, a null list or a null element. With three
     * properties, position 1 gives the first one's code and position 4 gives null. Relies on
     * getAllProperties returning the same order that filled the spinner.
     */
    private static String getPropertyCode(Context context, int position) {

        Log.d(TAG, "getPropertyCode: position=" + position);
        ConfigDataReader configDataReader = new ConfigDataReader(context);
        ArrayList<Property> properties = configDataReader.getAllProperties();
        String propertyCode;

        if ((position > 0) && (properties != null) && (position <= properties.size())
                && (properties.get(position-1)!= null))
        {
            Log.d(TAG, "getPropertyCode: PropertyCode=" +
                    properties.get(position-1).getPropertyCode());

            propertyCode = properties.get(position-1).getPropertyCode();
        } else {
            propertyCode = null;
        }

        return propertyCode;
    }

    private JobDataSelector getDialogFilterSelector () {

        // Checkbox states autobox to non-null Booleans, so every status is set on the selector.
        // The location position is passed as is, including -1 when nothing is selected.
        return GetJobSelector(newChk.isChecked(),assignedChk.isChecked(),
                finishedChk.isChecked(),cancelledChk.isChecked(),
                postponedChk.isChecked(),overdueChk.isChecked(),
                notSyncChk.isChecked(),
                sourceSpinner.getSelectedItemPosition(),
                getPropertyCode(context,propertiesSpinner.getSelectedItemPosition()));

    }


}
