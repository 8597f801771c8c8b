/*
 * Runs the login screen: it fills in the login name stored on the sync account, then checks on
 * each click that both fields are filled and permissions are granted before it starts a background
 * login task. A successful login clears the app's status-bar notifications and replaces this
 * screen with the sync screen. A failed login is routed by the server's return value to the
 * welcome screen (invalid registration key) or the change-password screen (expired password on web
 * API level 5 or higher). Every non-positive return value then ends with a toast built from that
 * code. A network failure ends with a generic network-error toast instead.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dravivio.horizonqms.qmsmobile.models.LoginUserAnswer;
import com.dravivio.horizonqms.qmsmobile.network.IAsyncTaskCallbackListener;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceException;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceReturnValues;
import com.dravivio.horizonqms.qmsmobile.sync.SyncAdapter;
import com.dravivio.horizonqms.qmsmobile.utils.DialogHelper;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;
import com.dravivio.horizonqms.qmsmobile.utils.TelephonyHelper;

/**
 * Back presses never leave the login screen for an earlier screen; they send the whole task to the
 * background.
 */
public class LoginFragment extends FragmentBase implements IBackPressable {

    // ###########LOCAL VARIABLE DECLARATIONS #########

    private static final String TAG = "LoginFragment";

    /**
     * Nothing is read from the parcel, so unparcelling always yields a fresh fragment with empty
     * fields that are filled again when it loads.
     */
    public static final Parcelable.Creator<LoginFragment> CREATOR = new Parcelable.Creator<LoginFragment>() {
        @Override
        public LoginFragment createFromParcel(Parcel in) {
            return new LoginFragment();
        }

        @Override
        public LoginFragment[] newArray(int size) {
            return new LoginFragment[size];
        }
    };

    /**
     * These view fields stay null until loadFragmentData looks them up, so the click handler only
     * works after that method has run.
     */
    EditText userAccountEditText;
    EditText passwordEditText;

    Button  loginButton;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    // ###########FRAMEWORK METHODS #########

    @Override
    protected void initializeFragmentData(Context context) {
        // Only the layout resource is recorded here; the views are looked up later in
        // loadFragmentData.
        setFragmentLayoutID(R.layout.login_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // fragmentView is used right after the base call, so the base call has to stay first.
        super.onCreateView(inflater, container, savedInstanceState);

        LayoutHelper.initializeLanguageBar(getContext(), fragmentView);

        return fragmentView;
    }

    @Override
    protected void loadFragmentData(boolean loaderForceLoadOnResume) {
        super.loadFragmentData(loaderForceLoadOnResume);

        // The standard toolbar is hidden because a large custom toolbar is drawn in its place just
        // below.
        getToolbar().setVisibility(View.GONE);

        // initialise custom toolbar
        LayoutHelper.setupCustomLargeToolbar(getContext(), fragmentView,
                getString(R.string.login),
                getString(R.string.app_name_short),
                R.drawable.login_icon);

        new JobDataReader(getContext()).getActiveJobsCount(null);

        // access layout components, data, and event handlers
        loginButton = (Button) fragmentView.findViewById(R.id.loginBtn);
        // The button is re-enabled on every load, so a reload always leaves login available.
        loginButton.setEnabled(true);
        userAccountEditText = (EditText) fragmentView.findViewById(R.id.userAccountTxt);
        passwordEditText = (EditText) fragmentView.findViewById(R.id.passwordTxt);

        // prefill the login name stored on the sync account
        AccountManager syncAccountManager = SyncAdapter.getSyncAccountManager(getActivity().getApplicationContext());
        Account syncAccount = ApplicationSingleton.getInstance().syncAccount;
        // getUserData returns null when no login name has been stored yet, for example on first
        // use, and the field then stays empty. The expired-password path below writes this same
        // key, so returning to this screen shows the name again.
        String LoginName = syncAccountManager.getUserData(syncAccount, "LoginName");

        if (LoginName != null) {
            userAccountEditText.setText(LoginName);
        }

        // Created once per load and captured by the click handler, so every login attempt from
        // this view uses the same instance.
        final UserAuthentication userAuthentication = new UserAuthentication(getContext());

        // event handler
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-blank after trimming; a name or password of only spaces
                // counts as empty and leads to the all-fields-required toast.
                if (!userAccountEditText.getText().toString().trim().isEmpty() &&
                        !passwordEditText.getText().toString().trim().isEmpty()) {

                    // Permissions are checked before any network work; when one is missing, only
                    // the dialog is shown and no login task starts.
                    if (!TelephonyHelper.hasAllRequestedPermissions(getContext())) {
                        DialogHelper.ShowPermissionDialog(getContext(),
                                R.string.permission_request_message);
                    } else {
                        String loginName = userAccountEditText.getText().toString();
                        String password = passwordEditText.getText().toString();
                        loginName = loginName.trim(); // Trim spaces and replace with %20

                        // The password is not trimmed, but each inner or outer space is encoded,
                        // so "my pass" is sent as "my%20pass".
                        password = password.replace(" ", "%20");

                        AccountManager accountManager = SyncAdapter.getSyncAccountManager(getActivity().getApplicationContext());
                        Account account = ApplicationSingleton.getInstance().syncAccount;
                        // The registration ID is read from the same sync account as the login name
                        // and is passed as the first argument to the login task.
                        String RegistrationKey = accountManager.getUserData(account,
                                "RegistrationID");

                        // setup progress dialog
                        final ProgressDialog progressDialog = DialogHelper
                                .getProgressBarDialog(getActivity(), getContext().getString(R.string.logging_in));

                        // callback listener after the background task finishes its operation
                        IAsyncTaskCallbackListener taskCallbackListener = new IAsyncTaskCallbackListener() {

                            @Override
                            public void onFinish(Object result) {
                                // The progress dialog is dismissed first in both callbacks, so it
                                // never stays on screen whatever the outcome.
                                progressDialog.dismiss();
                                String userKey = (String) result;
                                // A null result ends the attempt silently: the dialog closes and
                                // the user stays on this screen with no message.
                                if (userKey != null) {
                                    LoginFragment.this.cancelNotificationFromStatusBar();
                                    Intent loaderActivityIntent = FragmentLoaderActivity.getIntent(getContext(), FragmentLoaderActivity.class, new SyncFragment());
                                    startActivity(loaderActivityIntent);
                                    // Finishing this activity after starting the sync screen keeps
                                    // Back from returning to the login screen.
                                    getActivity().finish();
                                }
                            }

                            @Override
                            public void onError(Throwable error) {
                                progressDialog.dismiss();

                                if(QMSWebServiceException.class.isInstance(error)) {
                                    QMSWebServiceException qmsException = (QMSWebServiceException) error;
                                    // An exception with a cause is treated as a transport failure
                                    // and shows only the network-error toast; an exception without
                                    // a cause carries the server's answer.
                                    if (qmsException.getCause() != null) {
                                        Log.e(TAG, "LoginUser: QMSWebServiceException!");
                                        Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                    Log.i(TAG, "LoginUser: negative return value!");
                                    LoginUserAnswer loginAnswer = (LoginUserAnswer) qmsException.getAnswer();

                                    if(loginAnswer == null) {
                                        Log.i(TAG, "LoginUser: invalid operation with null answer!");
                                        Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                    // check return and print corresponding error code
                                    if( Integer.valueOf(loginAnswer.getReturnvalue()) <= 0){
                                        String ReturnedValue = loginAnswer.getReturnvalue();

                                        if (Integer.valueOf(loginAnswer.getReturnvalue()) == QMSWebServiceReturnValues.INVALID_REGISTRATION_KEY) {
                                            WelcomeFragment welcomeFragment;
                                            // The welcome screen is opened with "BEFORE" and this
                                            // activity is finished, so the user cannot go back to
                                            // this login.
                                            welcomeFragment = WelcomeFragment.newInstance("BEFORE");

                                            Intent loaderActivityIntent1 = FragmentLoaderActivity.getIntent(getContext(), FragmentLoaderActivity.class, welcomeFragment);
                                            startActivity(loaderActivityIntent1);
                                            getActivity().finish();
                                        }else{
                                            // The trimmed name is saved before the change-password
                                            // screen opens. This activity is not finished, so Back
                                            // returns here with the name prefilled from the sync
                                            // account.
                                            if (Integer.valueOf(loginAnswer.getReturnvalue()) == QMSWebServiceReturnValues.EXPIRED_PASSWORD && QMSWebServiceClient.getLoadedWebApi(getContext()) >= 5) {
                                                String LoginName = userAccountEditText.getText().toString().trim();
                                                AccountManager syncAccountManager = SyncAdapter.getSyncAccountManager(getContext().getApplicationContext());
                                                Account syncAccount = ApplicationSingleton.getInstance().syncAccount;
                                                syncAccountManager.setUserData(syncAccount, "LoginName", LoginName);

                                                ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
                                                Intent changePasswordIntent = FragmentLoaderActivity.getIntent(getContext(), FragmentLoaderActivity.class, changePasswordFragment);
                                                startActivity(changePasswordIntent);
                                            }
                                        }
                                        // This toast runs for every non-positive value, including
                                        // after the redirects above, so the user still sees why
                                        // the login failed.
                                        String errorMessage;
                                        // On web API level 5 or higher, the message is looked up
                                        // from the parsed integer code. On older levels, it is
                                        // looked up from the raw return string instead.
                                        if (QMSWebServiceClient.getLoadedWebApi(getContext()) >= 5) {
                                            errorMessage = QMSWebServiceClient.getReturnedMessage(getContext(), Integer.parseInt(ReturnedValue));
                                            // A duration of 1 has the same value as
                                            // Toast.LENGTH_LONG.
                                            Toast.makeText(getContext(), errorMessage, 1).show();
                                        } else
                                        {
                                            errorMessage = QMSWebServiceClient.getDeviceLoginMessage(getContext(), ReturnedValue);
                                            Toast.makeText(getContext(), errorMessage, 1).show();
                                        }
                                    }
                                }

                            }
                        };

                        // The dialog is shown before execute so that it is already visible when
                        // either callback dismisses it.
                        UserAuthentication.LoginAsyncTask loginAsyncTask = userAuthentication.getLoginAsyncTask(RegistrationKey, loginName, password, taskCallbackListener);
                        progressDialog.show();
                        loginAsyncTask.execute();
                    }
                } else {
                    Toast.makeText(getContext(), R.string.all_fields_required,
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed(Activity loaderActivity) {
        // Passing true moves the task back even when this is not its root activity, so the app is
        // hidden rather than closed.
        loaderActivity.moveTaskToBack(true);
    }

    private void cancelNotificationFromStatusBar() {
        NotificationManager mNotificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only those about logging
        // in.
        mNotificationManager.cancelAll();
    }
}
