/*
 * Shows a filter dialog with one property spinner, headed by an "all" entry, and turns the chosen
 * entry into a GuestDataSelector handed to the ISearchableFragment. showFilterDialog must run
 * first, since it inflates the view and creates the spinner and dialog that onSave, onCancel and
 * the private helpers read. With preserveIntoPreferences set, the spinner position and its
 * property code are kept in a private SharedPreferences file, so the dialog reopens on the last
 * choice and GetGuestSelectorFromSavedFilter can rebuild the selector without a dialog. Spinner
 * position p maps to property p - 1, and position 0 means no property code.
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
import android.widget.Spinner;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.behaviors.ISearchableFragment;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.ConfigDataReader;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.GuestDataSelector;
import com.dravivio.horizonqms.qmsmobile.models.Property;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

import java.util.ArrayList;
import java.util.List;

public class GuestsFilter implements IFilterDialog {
    /**
     * Own preferences file, so its key names do not collide with the same keys in JobsFilter's
     * file.
     */
    private static final String PREFERENCES_FILTER = "GuestsFilter";
    private static final String PREFERENCES_FILTER_PROPERTY_CODE = "PropertyCode";
    /**
     * Position and code are stored together: the position restores the spinner, the code rebuilds
     * a selector without the spinner.
     */
    private static final String PREFERENCES_FILTER_PROPERTY_POSITION = "PropertySpinnerPosition";


    private final Context context;
    private Dialog dialog;
    private View dialogView;
    private final LayoutInflater inflater;
    private Spinner propertiesSpinner;
    private final boolean preserveIntoPreferences;
    private ISearchableFragment searchableFragment;

    private static SharedPreferences getPreferencesFilter(Context context)
    {
        return context.getSharedPreferences(PREFERENCES_FILTER, Context.MODE_PRIVATE);
    }

    /**
     * Writes both values in one synchronous commit; with a null context nothing is stored.
     */
    private static void setPreferencesFilter(Context context, int PropertyView,
                                             String propertyCode){

        if (context != null) {
            SharedPreferences sp = getPreferencesFilter(context);

            SharedPreferences.Editor editor = sp.edit();

            editor.putInt(PREFERENCES_FILTER_PROPERTY_POSITION, PropertyView);
            editor.putString(PREFERENCES_FILTER_PROPERTY_CODE, propertyCode);

            // Commit the edits!
            editor.commit();
        }
    }

    /**
     * After removal, reads fall back to position 0 and a null code, which is the "all" entry and a
     * selector without a property code.
     */
    public static void resetPreferencesFilter(Context context) {

        SharedPreferences sp = getPreferencesFilter(context);

        SharedPreferences.Editor editor = sp.edit();

        // Remove any preference
        editor.remove(PREFERENCES_FILTER_PROPERTY_POSITION);
        editor.remove(PREFERENCES_FILTER_PROPERTY_CODE);

        // Commit the edits!
        editor.commit();
    }

    public static int getPreferencesFilterPropertyView(Context context) {
        return getPreferencesFilter(context).getInt(PREFERENCES_FILTER_PROPERTY_POSITION,
                0);
    }

    /**
     * A null code leaves setPropertyCode uncalled, which is how the "all" choice reaches the
     * selector.
     */
    private static GuestDataSelector GetGuestSelector(String PropertyCode) {

        GuestDataSelector guestDataSelector = new GuestDataSelector();
        if (PropertyCode !=null)
            guestDataSelector.setPropertyCode(PropertyCode);

        return guestDataSelector;
    }

    /**
     * Uses only the saved code, not the position, so the properties list is not needed here.
     */
    public static GuestDataSelector GetGuestSelectorFromSavedFilter(Context context) {
        return GetGuestSelector(getPreferencesFilter(context).getString(PREFERENCES_FILTER_PROPERTY_CODE, null));
    }


    public GuestsFilter(Context context,ISearchableFragment searchableFragment,
                        LayoutInflater inflater, boolean preserveIntoPreferences) {
        this.context = context;
        this.searchableFragment = searchableFragment;
        this.inflater = inflater;
        this.preserveIntoPreferences = preserveIntoPreferences;
    }

    @Override
    public boolean isUserEntriesValid() {
        return true;
    }

    @Override
    public void onSave() {
        // Preferences are written before the selector is built, and both read the same spinner
        // position, so the stored code matches what the fragment receives.
        if (preserveIntoPreferences) {
            saveFilterIntoPreferences();
        }

        GuestDataSelector guestDataSelector = getDialogFilterSelector();
        searchableFragment.onFilterDialogSave(guestDataSelector);
        // Needs showFilterDialog to have run; before that, dialog is null.
        dialog.dismiss();
    }

    @Override
    public void onCancel() {
        searchableFragment.onFilterDialogCancel();
        dialog.dismiss();
    }

    @Override
    public Dialog showFilterDialog() {

        dialogView= inflater.inflate(R.layout.guests_filter_dialog, null);

        propertiesSpinner = (Spinner) dialogView.findViewById(R.id.property_spinner);
        // Filled before preferences are restored, so the saved position refers to items already in
        // the adapter.
        fillPropertiesFilterSpinner();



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
        // set here, so the fragment gets no callback then.
        dialog.setCancelable(true);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();

        return dialog;
    }

    private void loadFilterFromPreferences() {

        // Restore preferences
        LayoutHelper.setSelectionOrFirst(propertiesSpinner, getPreferencesFilterPropertyView(context));
    }

    private void saveFilterIntoPreferences() {
        // Stores the position together with the code it resolves to right now.
        setPreferencesFilter(context, propertiesSpinner.getSelectedItemPosition(),
                getPropertyCode(context, propertiesSpinner.getSelectedItemPosition()));
    }

    private GuestDataSelector getDialogFilterSelector() {

        return GetGuestSelector(
                getPropertyCode(context, propertiesSpinner.getSelectedItemPosition()));

    }

    private int fillPropertiesFilterSpinner() {

        if (propertiesSpinner == null)
            return 0;

        ConfigDataReader configDataReader = new ConfigDataReader(context);
        ArrayList<Property> propertiesArrayList = configDataReader.getAllProperties();

        List<String> propertyNameList = new ArrayList<String>();
        // Entry 0 is the "all" choice, so properties [P1, P2] give entries ["all", P1, P2] and a
        // returned size of 3.
        propertyNameList.add(context.getString(R.string.all));

        for (Property p : propertiesArrayList) {
            propertyNameList.add(p.getPropertyName());
        }

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_dropdown_item, propertyNameList);

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        propertiesSpinner.setAdapter(spinnerAdapter);

        return propertyNameList.size();
    }

    private static String getPropertyCode(Context context, int position) {


        ConfigDataReader configDataReader = new ConfigDataReader(context);
        ArrayList<Property> properties = configDataReader.getAllProperties();

        // Position p maps to properties.get(p - 1). Position 0, a position past the end, a null
        // list or a null element all give null. With two properties, position 2 returns the second
        // one's code and position 3 returns null. The list is read again here, so this holds only
        // if getAllProperties returns the same order that filled the spinner.
        return ((position > 0) && (properties != null) && (position <= properties.size()) && (properties.get(position - 1) != null)) ? properties.get(position - 1).getPropertyCode() : null;


    }


}
