/*
 * Registers the device with a server. The button's click handler checks that the URL, user name
 * and password fields are filled and that permissions are granted, then stores the URL with a
 * trailing slash as user data on the sync account. It then runs a registration async task with the
 * admin credentials and the device identifiers. The task reports to a callback listener, which
 * dismisses the progress dialog and either opens the welcome screen and finishes this activity, or
 * shows a toast chosen from the exception's cause or from the returned answer. Views and the
 * listener are bound in loadFragmentData, so the view fields stay null until it has run.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.activities.FragmentLoaderActivity;
import com.dravivio.horizonqms.qmsmobile.behaviors.IBackPressable;
import com.dravivio.horizonqms.qmsmobile.components.ProgressDialog;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataReader;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationSingleton;
import com.dravivio.horizonqms.qmsmobile.managers.UserAuthentication;
import com.dravivio.horizonqms.qmsmobile.models.Answer;
import com.dravivio.horizonqms.qmsmobile.network.IAsyncTaskCallbackListener;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceException;
import com.dravivio.horizonqms.qmsmobile.sync.SyncAdapter;
import com.dravivio.horizonqms.qmsmobile.utils.DialogHelper;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;
import com.dravivio.horizonqms.qmsmobile.utils.TelephonyHelper;

/**
 * Fragment shown before the device is registered; implementing IBackPressable lets the hosting
 * activity route back presses here.
 */
public class RegistrationFragment extends FragmentBase implements IBackPressable {
    private static String TAG = RegistrationFragment.class.getSimpleName();

    /**
     * Bound in loadFragmentData from R.id.unregister_button; its click listener drives the whole
     * registration flow.
     */
    Button registerButton;

    EditText urlEditText;

    EditText userNameEditText;

    EditText passwordEditText;

    /**
     * Factory that returns a fresh instance with no arguments, since the fragment keeps no state
     * that would need a bundle.
     */
    public static RegistrationFragment newInstance() {

        RegistrationFragment registrationFragment = new RegistrationFragment();

        return registrationFragment;
    }
    @Override
    protected void initializeFragmentData(Context context) {

        // Only the layout is set here; the views are looked up later in loadFragmentData, once
        // fragmentView exists.
        setFragmentLayoutID(R.layout.registration_fragment);
    }
    @Override
    protected void loadFragmentData(boolean forceReloading) {
        super.loadFragmentData(forceReloading);

        // The standard toolbar is hidden and replaced by a large custom toolbar inside
        // fragmentView, with the register title, the short app name and the login icon.
        getToolbar().setVisibility(View.GONE);
        LayoutHelper.setupCustomLargeToolbar(getContext(), fragmentView,
                getString(R.string.register), getString(R.string.app_name_short), R.drawable.login_icon);
        JobDataReader jobDataReader = new JobDataReader(getContext());
        jobDataReader.getActiveJobsCount(null);
        registerButton = (Button) this.fragmentView.findViewById(R.id.unregister_button);
        registerButton.setEnabled(true);
        urlEditText = (EditText) fragmentView.findViewById(R.id.url_edit_text);
        userNameEditText = (EditText) fragmentView.findViewById(R.id.admin_user_name_edit_text);
        passwordEditText = (EditText) fragmentView.findViewById(R.id.admin_password_edit_text);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields must be non-blank after trimming; input of only spaces falls
                // through to the all_fields_required toast at the end.
                if (!urlEditText.getText().toString().trim().isEmpty() && !userNameEditText.getText().toString().trim().isEmpty() && !passwordEditText.getText().toString().trim().isEmpty())
                {
                    // The identifiers read below come from TelephonyHelper, so the handler stops
                    // here and asks for permissions when any requested one is missing.
                    if (!TelephonyHelper.hasAllRequestedPermissions(getContext())) {
                        DialogHelper.ShowPermissionDialog(getContext(), R.string.permission_request_message);
                    }
                    else {
                        try {
                            // length() - 1 cannot go negative here, because the check above proved
                            // the untrimmed text has at least one non-space character.
                            String RegistrationURL = urlEditText.getText().toString();
                            // Adds a trailing slash only when it is missing, so host/api becomes
                            // host/api/ while host/api/ is left unchanged; the text itself is not
                            // trimmed.
                            if (!RegistrationURL.substring(RegistrationURL.length() - 1).equals("/")) {
                                RegistrationURL = RegistrationURL.concat("/");
                            }

                            // The URL is saved on the shared sync account under the key
                            // RegistrationURL before the request runs, so it stays stored even if
                            // registration then fails.
                            AccountManager am = SyncAdapter.getSyncAccountManager(getContext().getApplicationContext());
                            am.setUserData(ApplicationSingleton.getInstance().syncAccount, "RegistrationURL", RegistrationURL);

                            // Only spaces are escaped, each to %20, so "ad min" becomes
                            // "ad%20min"; every other character in the user name and password is
                            // passed as typed.
                            String adminUserName = userNameEditText.getText().toString().replace(" ","%20");
                            String adminUserPassword = passwordEditText.getText().toString().replace(" ","%20");
                            String IMEI = TelephonyHelper.getIMEI(getActivity());
                            String Device_model = TelephonyHelper.getDeviceType();
                            String DeviceNo = TelephonyHelper.getDeviceNumber(getContext());

                            final UserAuthentication userAuthentication = new UserAuthentication(getContext());

                            // Declared final so the callback below can dismiss it; it is shown
                            // just before the task starts.
                            final ProgressDialog progressDialog
                                    = DialogHelper.getProgressBarDialog(getActivity(), getContext().getString(R.string.registering));

                            // Callback that receives the task's outcome; both paths dismiss the
                            // progress dialog first.
                            IAsyncTaskCallbackListener cbListener = new IAsyncTaskCallbackListener() {
                                @Override
                                public void onFinish(Object result) {
                                    progressDialog.dismiss();
                                    // The result is cast to the registration id string; a null id
                                    // leaves the user on this screen with no message.
                                    String registerID = (String)result;
                                    if (registerID != null) {
                                        //Hide keyboard
                                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        // Hides the soft keyboard using the button's window token
                                        // before leaving the screen.
                                        imm.hideSoftInputFromWindow(registerButton.getWindowToken(), 0);
                                        // Opens the welcome screen with the "AFTER" argument in a
                                        // new FragmentLoaderActivity, then finishes this activity
                                        // so back does not return to registration.
                                        WelcomeFragment welcomeFragment = WelcomeFragment.newInstance("AFTER");
                                        Intent intent = FragmentLoaderActivity.getIntent(getContext(), FragmentLoaderActivity.class, welcomeFragment);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    progressDialog.dismiss();
                                    // Only QMSWebServiceException gets a message; any other
                                    // throwable just closes the dialog.
                                    if(QMSWebServiceException.class.isInstance(e)) {
                                        QMSWebServiceException exception = (QMSWebServiceException)e;
                                        // A non-null cause means the request itself failed,
                                        // reported as a bad URL or no internet; a null cause means
                                        // the server replied with a rejection carried in the
                                        // exception's Answer.
                                        if (exception.getCause() != null) {
                                            Log.e(TAG, "registerDevice: QMSWebServiceException!");
                                            Toast.makeText(getContext(), R.string.invalid_url_or_no_internet_error, Toast.LENGTH_LONG).show();
                                        }
                                        else {
                                            Log.i(TAG, "registerDevice: negative return value!");
                                            Answer answerObj = (Answer)exception.getAnswer();
                                            if(answerObj == null) {
                                                Log.i(TAG, "registerDevice: invalid operation with null answer!");
                                                Toast.makeText(getContext(), R.string.operation_failed_error_message, Toast.LENGTH_LONG).show();
                                            }
                                            else if(Integer.valueOf(answerObj.getReturnvalue()) <=0) {
                                                Log.i(TAG, "registerDevice: invalid operation with negative answer!");
                                                String ReturnValue = answerObj.getReturnvalue();
                                                String message;
                                                // The message lookup depends on the loaded web API
                                                // level: level 5 or above maps the parsed numeric
                                                // code through getReturnedMessage, while lower
                                                // levels pass the raw string to
                                                // getDeviceRegistrationMessage.
                                                int LoadedWebApi =  QMSWebServiceClient.getLoadedWebApi(getContext());

                                                if(LoadedWebApi >= 5) {
                                                    message = QMSWebServiceClient.getReturnedMessage(getContext(), Integer.parseInt(ReturnValue));
                                                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                                                }else{
                                                    message = QMSWebServiceClient.getDeviceRegistrationMessage(getContext(), ReturnValue);
                                                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                    }
                                }
                            };

                            UserAuthentication.RegistrationAsyncTask registrationAsyncTask =
                                    userAuthentication.getRegistrationAsyncTask(adminUserName, adminUserPassword, DeviceNo, IMEI, Device_model, cbListener);

                            // The dialog is shown before execute so that it is visible for the
                            // task's whole run.
                            progressDialog.show();
                            registrationAsyncTask.execute();
                        }
                        catch (Exception ex){
                            // Any exception thrown while preparing or starting the request, such
                            // as storing the URL or reading the identifiers, ends in a generic
                            // failure toast and is not logged.
                            Toast.makeText(getContext(), R.string.operation_failed_error_message, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else {
                    Toast.makeText(getContext(), R.string.all_fields_required, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout into fragmentView; the super call's return value is
        // ignored and the field is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);

        return this.fragmentView;
    }

    /**
     * Parcelable creator that ignores the parcel contents and returns a new empty fragment, which
     * matches the fragment having no argument state.
     */
    public static final Parcelable.Creator<RegistrationFragment> CREATOR =
            new Parcelable.Creator<RegistrationFragment>() {
                @Override
                public RegistrationFragment createFromParcel(Parcel in) {
                    return new RegistrationFragment();
                }

                @Override
                public RegistrationFragment[] newArray(int size) {
                    return new RegistrationFragment[size];
                }
            };

    @Override
    public void onBackPressed(Activity activity){
        // Moves the whole task to the background instead of popping the back stack, so pressing
        // back here never reveals earlier screens.
        activity.moveTaskToBack(true);
    }
}
