/*
 * Lets the user pick a property from a spinner filled from ConfigDataReader and start a background
 * fetch of that property's task sheets. initializeFragmentData picks the layout, and
 * loadFragmentData fills the spinner and wires the fetch button. A click reads the registration
 * and user keys from the sync account, builds a PMSOperation task from the selected property's key
 * and the two checkbox states, and shows a progress dialog until the callback runs. On success it
 * shows a toast and requests a task-sheet sync stage; on error it tells network failures, timeouts
 * and negative service answers apart. The toolbar navigation button finishes the host activity.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.components.ProgressDialog;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.ConfigDataReader;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationSingleton;
import com.dravivio.horizonqms.qmsmobile.managers.PMSOperation;
import com.dravivio.horizonqms.qmsmobile.models.Answer;
import com.dravivio.horizonqms.qmsmobile.models.KeyValuePair;
import com.dravivio.horizonqms.qmsmobile.models.Property;
import com.dravivio.horizonqms.qmsmobile.network.IAsyncTaskCallbackListener;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceException;
import com.dravivio.horizonqms.qmsmobile.sync.SyncAdapter;
import com.dravivio.horizonqms.qmsmobile.sync.SyncManager;
import com.dravivio.horizonqms.qmsmobile.utils.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * \brief Fragment that fetches task sheets for a selected property
 */
public class FetchTaskSheetsFragment extends FragmentBase {

    private static final String TAG = "FetchTaskSheetsFragment";
    /**
     * The creator never reads the parcel and returns a fresh instance, so no field, including
     * keyValuePair, survives parcelling.
     */
    public static final Parcelable.Creator<FetchTaskSheetsFragment> CREATOR = new Parcelable.Creator<FetchTaskSheetsFragment>() {
        public FetchTaskSheetsFragment createFromParcel(Parcel in) {
            return new FetchTaskSheetsFragment();
        }

        public FetchTaskSheetsFragment[] newArray(int size) {
            return new FetchTaskSheetsFragment[size];
        }
    };

    /**
     * Holds the spinner selection taken at the last fetch click; its key is the property code that
     * fillPropertiesFilterSpinner put in each pair.
     */
    private KeyValuePair keyValuePair;

    @Override
    protected void initializeFragmentData(Context context) {
        // Chooses the layout that holds the checkboxes, property spinner and fetch button that
        // loadFragmentData looks up by id.
        setFragmentLayoutID(R.layout.task_sheet_fetch_fragment);
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setAtionBarEnabled(true);

        // getToolbar can return null, so the navigation handler is attached only when a toolbar
        // exists.
        if (getToolbar() != null) {
            getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    protected void loadFragmentData(boolean restartLoader) {
        // The checkboxes are final so the click handler can read their state when the button is
        // pressed, not when the data was loaded.
        final CheckBox enableMissedStatusCheckbox = (CheckBox) fragmentView.findViewById(R.id.enable_missed_status_checkbox);
        final CheckBox overwriteTodayTaskSheetCheckbox = (CheckBox) fragmentView.findViewById(R.id.overwrite_today_sheets_checkbox);

        Button fetchTaskSheetButton = (Button) fragmentView.findViewById(R.id.fetch_task_sheet_button);
        final Spinner propertiesSpinner = (Spinner) fragmentView.findViewById(R.id.property_spinner);

        // The spinner is filled before the click handler is attached, so a selection can already
        // exist on the first click.
        fillPropertiesFilterSpinner();

        final PMSOperation pmsOperation = new PMSOperation(getContext());


        fetchTaskSheetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new progress dialog is built on each click, but it is shown only when a
                // property is selected.
                final ProgressDialog progressDialog = DialogHelper.getProgressBarDialog(getActivity(), getContext().getString(R.string.fetching));

                IAsyncTaskCallbackListener callbackListener = new IAsyncTaskCallbackListener() {
                    @Override
                    public void onFinish(Object result) {
                        // The dialog is dismissed first; the context check covers a fragment that
                        // has been detached while the task ran, and the sync request is sent
                        // either way.
                        progressDialog.dismiss();

                        Context context = getContext();
                        if (context != null) {
                            Toast.makeText(context, R.string.task_sheets_fetched_successfully, Toast.LENGTH_LONG).show();
                        }

                        SyncManager.sendSyncRequest(SyncManager.SYNC_STAGE_TASK_SHEETS);

                    }

                    @Override
                    public void onError(Throwable error) {

                        progressDialog.dismiss();
                        // Toasts and dialogs need a context, so a detached fragment stops here.
                        // Only QMSWebServiceException gets user feedback; any other error just
                        // closes the progress dialog.
                        if (getContext() == null) {
                            return;
                        }

                        if (QMSWebServiceException.class.isInstance(error)) {
                            QMSWebServiceException e = (QMSWebServiceException)error;
                            // A cause means the call itself failed: with no network a toast is
                            // shown, otherwise a non-cancelable timeout alert appears whose OK
                            // button finishes the activity.
                            if (e.getCause() != null) {
                                Log.e(TAG, "FetchTaskSheets: HTNGExtWebServiceException!");

                                if (!SyncManager.isNetworkConnected(getContext())) {
                                    Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_LONG).show();
                                } else {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage(R.string.fetch_timeout_error)
                                            .setCancelable(false)
                                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                    getActivity().finish();
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            } else {
                                // the service answered with a return value instead of failing
                                Log.i(TAG, "FetchTaskSheets: negative return value!");

                                // Without a cause the service sent back an answer; a null answer
                                // is reported the same way as a network error.
                                final Answer answer = (Answer)e.getAnswer();

                                if (answer == null) {
                                    Log.i(TAG, "FetchTaskSheets: invalid operation with null answer!");
                                    Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_LONG).show();
                                } else {
                                    // Integer.valueOf parses the return value, so a non-numeric
                                    // value throws NumberFormatException. A value of zero or less
                                    // shows the task sheet error, for example "-1" gives -1 and a
                                    // toast, while "3" shows nothing.
                                    int returnValue = Integer.valueOf(answer.getReturnvalue());
                                    if (returnValue <= 0) {
                                        Toast.makeText(getContext(), R.string.pms_task_sheet_error_msg, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    }
                };

                // Both keys are read from the same sync account's user data, one under
                // "RegistrationID" and one under "UserKey".
                AccountManager syncAccountManager = SyncAdapter.getSyncAccountManager(getActivity().getApplicationContext());
                Account syncAccount = ApplicationSingleton.getInstance().syncAccount;
                String registrationKey = syncAccountManager.getUserData(syncAccount, "RegistrationID");

                AccountManager userSyncAccountManager = SyncAdapter.getSyncAccountManager(getActivity().getApplicationContext());
                Account userSyncAccount = ApplicationSingleton.getInstance().syncAccount;
                String userkey = userSyncAccountManager.getUserData(userSyncAccount, "UserKey");

                // The selection is null when the spinner has no items, for example when no
                // properties exist; then no task starts and no dialog is shown.
                keyValuePair = (KeyValuePair)propertiesSpinner.getSelectedItem();

                if (keyValuePair != null) {

                    PMSOperation.TaskSheetsAsyncTask fetchTaskSheetAsyncTask = pmsOperation.getTaskSheetAsyncTask(registrationKey,
                            userkey, keyValuePair.getKey(), enableMissedStatusCheckbox.isChecked(),
                            overwriteTodayTaskSheetCheckbox.isChecked(), callbackListener);

                    // The dialog is shown before execute so that it is already visible when the
                    // callback dismisses it.
                    progressDialog.show();
                    fetchTaskSheetAsyncTask.execute();
                }
            }
        });
    }

    @Override
    protected String getTitle() {
        return getString(R.string.fetch_task_Sheets);
    }

    /**
     * Fills the property spinner with all properties.
     *
     * @return the number of entries added to the spinner, 0 when there is no spinner
     */
    private int fillPropertiesFilterSpinner() {

        // Returns 0 without touching anything when the current layout has no property spinner.
        Spinner spinner = (Spinner)fragmentView.findViewById(R.id.property_spinner);

        if (spinner == null) {
            return 0;
        }

        // get all the properties
        ConfigDataReader configDataReader = new ConfigDataReader(getContext());
        ArrayList<Property> propertiesArrayList = configDataReader.getAllProperties();

        List<KeyValuePair> keyValuePairs = new ArrayList<>();

        // conversion
        for (Property p: propertiesArrayList) {

            // Each property becomes a pair of code and name; the code is what the fetch task gets,
            // and the ArrayAdapter shows each item through its toString.
            KeyValuePair propertyKeyValuePairs = new KeyValuePair(p.getPropertyCode(),
                    p.getPropertyName());

            keyValuePairs.add(propertyKeyValuePairs);
        }

        ArrayAdapter<KeyValuePair> spinnerAdapter =
                new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, keyValuePairs);

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);

        // The count is the number of properties read, for example 3 properties give 3 entries.
        return keyValuePairs.size();
    }
}
