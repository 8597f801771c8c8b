/*
 * Shows the registration URL, the device name and the display language stored for the sync
 * account. It also offers rows to change the language, unregister, or change the password. All the
 * work is done in loadFragmentData, which fills the text views and attaches the click listeners.
 * The unregister and password rows are hidden when the loaded web API level is below 5. Saving a
 * language choice in RadioButtonUpdateDialog finishes the current activity and hands the new
 * language code to ApplicationController.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.activities.FragmentLoaderActivity;
import com.dravivio.horizonqms.qmsmobile.components.RadioButtonUpdateDialog;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationController;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationSingleton;
import com.dravivio.horizonqms.qmsmobile.network.IAsyncTaskCallbackListener;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.sync.SyncAdapter;

import java.util.ArrayList;
import java.util.Objects;

public class SettingsFragment extends FragmentBase {

    private static final String TAG = "SettingsFragment";

    /**
     * createFromParcel reads nothing from the parcel and returns a new fragment.
     */
    public static final Parcelable.Creator<SettingsFragment> CREATOR = new Parcelable.Creator<SettingsFragment>() {
        @Override
        public SettingsFragment createFromParcel(Parcel in) {
            return new SettingsFragment();
        }

        @Override
        public SettingsFragment[] newArray(int size) {
            return new SettingsFragment[size];
        }
    };
    /**
     * Holds the language dialog so that its save callback can read the selected item after the
     * dialog closes.
     */
    private RadioButtonUpdateDialog dialog;

    @Override
    protected void initializeFragmentData(Context context) {
        setFragmentLayoutID(R.layout.settings_fragment);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.settings);
    }

    /**
     * Reads each value from the sync account's user data under a string key. The account itself
     * comes from ApplicationSingleton.
     */
    @Override
    protected void loadFragmentData(boolean restartLoader) {

        AccountManager accountManager = SyncAdapter.getSyncAccountManager(getContext().getApplicationContext());
        Account syncAccount = ApplicationSingleton.getInstance().syncAccount;
        String url = accountManager.getUserData(syncAccount, "RegistrationURL");
        final TextView urlTextView = (TextView) fragmentView.findViewById(R.id.register_url_text_view);
        urlTextView.setText(url);

        accountManager = SyncAdapter.getSyncAccountManager(getContext());
        syncAccount = ApplicationSingleton.getInstance().syncAccount;
        String deviceName = accountManager.getUserData(syncAccount, "DeviceName");
        final TextView deviceNameTextView = (TextView) fragmentView.findViewById(R.id.device_name_text_view);
        deviceNameTextView.setText(deviceName);


        // A null or unrecognized code shows the English label. For example, "ar" shows the Arabic
        // label, and "fr" falls through to English.
        String PreferencesLanguage = ApplicationController.getLocaleLanguageFromAccount(getContext());
        final TextView languageTextView = (TextView) fragmentView.findViewById(R.id.language_text_view);
        if (PreferencesLanguage == null){
            languageTextView.setText(R.string.english_language);
        }
        else {
            switch (PreferencesLanguage) {
                case "en":
                    languageTextView.setText(R.string.english_language);
                    break;
                case "ar":
                    languageTextView.setText(R.string.arabic_language);
                    break;
                default:
                    languageTextView.setText(R.string.english_language);
                    break;
            }
        }


        RelativeLayout languageLayout = (RelativeLayout) fragmentView.findViewById(R.id.language_layout);
        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the language labels and the label currently shown in the text
                // view.
                dialog = new RadioButtonUpdateDialog(getContext(), R.string.language, getLanguageList(), languageTextView.getText(),
                        //onDismiss
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        },
                        //onSave
                        new IAsyncTaskCallbackListener() {

                            @Override
                            public void onFinish(Object result) {

                                // Inside onFinish, "dialog" refers to the field, which is assigned
                                // before show(), so it is set by the time the save callback runs.
                                RadioButtonUpdateDialog radioDialog = dialog;
                                if (radioDialog.getSelectedItem() != null) {
                                    languageTextView.setText(radioDialog.getSelectedItem().toString());
                                }
                                // The activity is finished before the language change is handed to
                                // ApplicationController.
                                getActivity().finish();
                                // Only shown text equal to "English" maps to "en". Any other text,
                                // including the Arabic label, maps to "ar".
                                if (Objects.equals(languageTextView.getText(), "English"))
                                {
                                    ApplicationController.changePreferredLanguage(getContext(),"en");
                                }
                                else {
                                    ApplicationController.changePreferredLanguage(getContext(),"ar");
                                }
                            }

                            @Override
                            public void onError(Throwable httpError) {

                            }
                        }
                );
                dialog.show();
            }
        });

        // Below API level 5 both rows are hidden. Their listeners are still attached, but a GONE
        // view cannot be tapped.
        int webApi = QMSWebServiceClient.getLoadedWebApi(getContext());
        final RelativeLayout unregisterLayout = (RelativeLayout) fragmentView.findViewById(R.id.register_layout);
        final RelativeLayout changePasswordLayout = (RelativeLayout) fragmentView.findViewById(R.id.change_password_layout);
        if (webApi < 5)
        {
            unregisterLayout.setVisibility(View.GONE);
            changePasswordLayout.setVisibility(View.GONE);
        }
        unregisterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row opens its own fragment inside a new FragmentLoaderActivity.
                UnRegisterFragment unregisterFragment = new UnRegisterFragment();
                Intent unregisterIntent = FragmentLoaderActivity.getIntent(getContext(),  FragmentLoaderActivity.class, unregisterFragment);
                startActivity(unregisterIntent);
            }
        });

        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
                Intent changePasswordIntent = FragmentLoaderActivity.getIntent(getContext(),  FragmentLoaderActivity.class, changePasswordFragment);
                startActivity(changePasswordIntent);
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The labels come from the same string resources the language text view uses, listed with
     * English first and then Arabic.
     */
    private ArrayList<String> getLanguageList() {

        ArrayList<String> LanguageList = new ArrayList<>();
        LanguageList.add(getString(R.string.english_language));
        LanguageList.add(getString(R.string.arabic_language));
        return LanguageList;
    }
}
