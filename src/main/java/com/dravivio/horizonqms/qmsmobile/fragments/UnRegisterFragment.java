/*
 * Lets an administrator unregister the device. It shows the registration endpoint stored on the
 * sync account as an underlined link that opens on tap, and it asks for an admin user name and
 * password. When both fields are non-blank, the credentials and the account's RegistrationID go to
 * an unregister task from UserAuthentication while a progress dialog is shown. On success, stored
 * and status-bar notifications are cleared and the application restarts. On failure, the dialog
 * closes and a network or server message may appear. Back press finishes the hosting activity.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.behaviors.IBackPressable;
import com.dravivio.horizonqms.qmsmobile.components.ProgressDialog;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataReader;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.NotificationDataAdapter;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationController;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationSingleton;
import com.dravivio.horizonqms.qmsmobile.managers.UserAuthentication;
import com.dravivio.horizonqms.qmsmobile.models.Answer;
import com.dravivio.horizonqms.qmsmobile.network.IAsyncTaskCallbackListener;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceException;
import com.dravivio.horizonqms.qmsmobile.sync.SyncAdapter;
import com.dravivio.horizonqms.qmsmobile.utils.DialogHelper;

import java.util.ArrayList;

public class UnRegisterFragment extends FragmentBase implements IBackPressable {

    public static UnRegisterFragment newInstance() {
        return new UnRegisterFragment();
    }

    EditText userNameEditText;
    EditText passwordEditText;

    /**
     * Inflate the fragment views and add them to the base class container.
     * @param context - a reference to the context of the hosting activity to use for data access.
     */
    @Override
    protected void initializeFragmentData(Context context) {
        // The layout ID goes to the base class; every fragmentView lookup in loadFragmentData
        // relies on views from this layout.
        setFragmentLayoutID(R.layout.unrigester_fragment);
        setAtionBarEnabled(true);

    }

    @Override
    protected String getTitle() {
        return getString(R.string.registeration_endpoint);
    }

    @Override
    public void onBackPressed(Activity loaderActivity) {
        // Back closes the whole hosting activity instead of stepping back inside it.
        loaderActivity.finish();
    }

    /**
     * Sets the webServiceUrl field as well as binding it, and executeWebServiceURL reads that
     * field, so this must run before the link can be clicked.
     */
    private void setWebServiceUrl() {
        webServiceUrl = fragmentView.findViewById(R.id.rigestered_endpoint_text);
        AccountManager syncAccountManager = SyncAdapter.getSyncAccountManager(getContext().getApplicationContext());
        Account syncAccount = ApplicationSingleton.getInstance().syncAccount;
        // The endpoint is read from the sync account's user data under the key RegistrationURL.
        String webServiceURL = syncAccountManager.getUserData(syncAccount, "RegistrationURL");

        SpannableString content = new SpannableString(webServiceURL);
        // The underline covers characters 0 to the full length, so the whole address is styled as
        // a link.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        webServiceUrl.setText(content);

        webServiceUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeWebServiceURL();
            }
        });
    }

    TextView webServiceUrl;

    private void executeWebServiceURL() {
        // The URL is read back from the displayed text, so the intent opens exactly the address
        // shown; ACTION_VIEW lets the system pick the app that handles it.
        String url = webServiceUrl.getText().toString();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
    /**
     * Load fragment dynamic data.
     */
    @Override
    protected void loadFragmentData(boolean restartLoader) {
        // The base class loads first, then this fragment binds its own views on top.
        super.loadFragmentData(restartLoader);

        getToolbar().setVisibility(View.VISIBLE);
        setWebServiceUrl();
        JobDataReader jobDataReader = new JobDataReader(getContext());

        jobDataReader.getActiveJobsCount(null);
        // Both fields are assigned here, before the click listener that reads them is attached.
        userNameEditText = fragmentView.findViewById(R.id.admin_user_name_edit_text);
        passwordEditText = fragmentView.findViewById(R.id.admin_password_edit_text);
        Button unRegisterButton = fragmentView.findViewById(R.id.unregister_button);
        unRegisterButton.setEnabled(true);
        unRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming is used only for this blank check; the values actually sent keep their
                // spaces, which are then encoded.
                if (userNameEditText.getText().toString().trim().isEmpty() || passwordEditText.getText().toString().trim().isEmpty())
                    Toast.makeText(getContext(), R.string.all_fields_required, Toast.LENGTH_LONG).show();
                else {
                    try {
                        // Only spaces are replaced, so "site admin" is sent as "site%20admin"; no
                        // other character is altered.
                        String adminUserName = userNameEditText.getText().toString().replace(" ", "%20");
                        String adminUserPassword = passwordEditText.getText().toString().replace(" ", "%20");
                        AccountManager syncAccountManager = SyncAdapter.getSyncAccountManager(getContext());
                        Account syncAccount = ApplicationSingleton.getInstance().syncAccount;
                        // The RegistrationID stored on the same sync account is passed to the
                        // unregister task together with the admin credentials.
                        String registrationKey = syncAccountManager.getUserData(syncAccount, "RegistrationID");
                        UserAuthentication userAuthentication = new UserAuthentication(getContext());
                        // The progress dialog is created here but shown only just before the task
                        // executes.
                        ProgressDialog progressDialog = DialogHelper.getProgressBarDialog(getActivity(), getContext().getString(R.string.unregistring));


                        IAsyncTaskCallbackListener callbackListener = new IAsyncTaskCallbackListener() {
                            @Override
                            public void onFinish(Object result) {
                                // On success, all stored notifications are removed in one batch of
                                // content provider operations, status-bar notifications are
                                // cancelled, and the application is restarted last.
                                NotificationDataAdapter notificationDataAdapter = new NotificationDataAdapter(getContext());
                                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                                // The dialog is dismissed first so it is gone before the
                                // application restart.
                                progressDialog.dismiss();
                                notificationDataAdapter.appendNotificationDeleteAllOperation(operations);
                                notificationDataAdapter.commitOperations(operations);
                                cancelNotificationFromStatusBar();
                                ApplicationController.restartApplication(getContext());
                            }

                            @Override
                            public void onError(Throwable error) {
                                progressDialog.dismiss();
                                // Errors that are not QMSWebServiceException only close the
                                // dialog; no message is shown.
                                if (QMSWebServiceException.class.isInstance(error)) {
                                    QMSWebServiceException e = (QMSWebServiceException) error;
                                    // A wrapped cause is reported as a network error; with no
                                    // cause, the server's answer decides the message.
                                    if (e.getCause() != null) {
                                        Log.e(getTag(), "LogoutUser: QMSWebServiceException!");
                                        Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_LONG).show();
                                    } else {
                                        Log.i(getTag(), "LogoutUser: negative return value!");

                                        Answer answer = (Answer) e.getAnswer();
                                        // A missing answer or return value also falls back to the
                                        // network error message.
                                        if (answer == null || answer.getReturnvalue() == null) {
                                            Log.i(getTag(), "LoginUser: invalid operation with null answer!");
                                            Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_LONG).show();
                                        } else if (Integer.valueOf(answer.getReturnvalue()) <= 0) {
                                            Log.i(getTag(), "LoginUser: invalid operation with negative answer!");
                                            String ReturnValue = answer.getReturnvalue();
                                            String message = QMSWebServiceClient.getReturnedMessage(getContext(), Integer.parseInt(ReturnValue));
                                            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        };
                        UserAuthentication.UnregisterAsyncTask unregisterAsyncTask = userAuthentication.getUnregisterAsyncTask(registrationKey, adminUserName, adminUserPassword, callbackListener);
                        // The dialog is shown before execute so it is visible for the whole call.
                        progressDialog.show();
                        unregisterAsyncTask.execute();

                    } catch (Exception e) {
                        // Exceptions thrown while building or starting the task end in a generic
                        // failure toast; failures the task reports arrive through onError instead.
                        Toast.makeText(getContext(), R.string.operation_failed_error_message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    private void cancelNotificationFromStatusBar() {
        // cancelAll removes every notification this app has posted, not only those cleared from
        // the store.
        NotificationManager mNotificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }

    /**
     * Nothing is read from the parcel; the recreated fragment starts empty and binds its views
     * again in loadFragmentData.
     */
    public static final Parcelable.Creator<UnRegisterFragment> CREATOR = new Parcelable.Creator<UnRegisterFragment>() {
        /**
         * Instantiate a new UnRegisterFragment.
         *
         * @param source Parcel to read object's data from.
         * @return Returns a new UnRegisterFragment object
         */
        @Override
        public UnRegisterFragment createFromParcel(Parcel source) {
            return new UnRegisterFragment();
        }

        /**
         * Create a new array of UnRegisterFragment.
         *
         * @param size Size of the array.
         * @return Returns an array of UnRegisterFragment
         */
        @Override
        public UnRegisterFragment[] newArray(int size) {
            return new UnRegisterFragment[size];
        }
    };
}
