/*
 * Provides a change-password screen whose header shows the device name when the sync account has a
 * user key, or the login name when it does not. The button checks that all three fields are
 * non-blank and that the new and confirm values match. It then reads the registration id and login
 * name from the sync account and runs UserAuthentication's change-password task behind a progress
 * dialog. On success the app restarts when there is no user key and the activity finishes
 * otherwise. On failure, a QMSWebServiceException is turned into a toast. Back press finishes the
 * hosting activity.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.behaviors.IBackPressable;
import com.dravivio.horizonqms.qmsmobile.components.ProgressDialog;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationController;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationSingleton;
import com.dravivio.horizonqms.qmsmobile.managers.UserAuthentication;
import com.dravivio.horizonqms.qmsmobile.models.Answer;
import com.dravivio.horizonqms.qmsmobile.network.IAsyncTaskCallbackListener;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceException;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceReturnValues;
import com.dravivio.horizonqms.qmsmobile.sync.SyncAdapter;
import com.dravivio.horizonqms.qmsmobile.utils.DialogHelper;

import java.util.Objects;

public class ChangePasswordFragment extends FragmentBase implements IBackPressable {
    /**
     * Builds a new fragment and reads nothing from the parcel; this fragment keeps no state worth
     * restoring.
     */
    public static final Parcelable.Creator<ChangePasswordFragment> CREATOR = new Parcelable.Creator<ChangePasswordFragment>() {
        @Override
        public ChangePasswordFragment createFromParcel(Parcel in) {
            return new ChangePasswordFragment();
        }

        @Override
        public ChangePasswordFragment[] newArray(int size) {
            return new ChangePasswordFragment[size];
        }
    };

    @Override
    public void onBackPressed(Activity LoaderActivity) {
        // Finish the hosting activity
        LoaderActivity.finish();
    }

    @Override
    protected void initializeFragmentData(Context context) {
        setFragmentLayoutID(R.layout.change_password_fragment);
        // Turns on the action bar; the toolbar itself is made visible when data loads.
        setAtionBarEnabled(true);
    }

    /**
     * Takes no arguments, so no bundle is set; all data comes from the sync account when the
     * fragment loads.
     */
    public static ChangePasswordFragment newInstance() {
        ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();

        return changePasswordFragment;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.change_password);
    }

    @Override
    protected void loadFragmentData(boolean restartLoader){
        super.loadFragmentData(restartLoader);
        // Forces the toolbar visible each time data loads.
        getToolbar().setVisibility(View.VISIBLE);
        // 1- Link the components
        // 1.1- links to fields that take user entries
        AccountManager accountManager = SyncAdapter.getSyncAccountManager(getContext());
        Account account = ApplicationSingleton.getInstance().syncAccount;
        // Final so that the success callback can use it. Its presence decides both the header text
        // and what happens after a successful change.
        final String userKey = accountManager.getUserData( account, "UserKey" );

        // Each lookup fetches the account manager and account again, but all three read the same
        // ApplicationSingleton sync account.
        AccountManager deviceNameAccountManager = SyncAdapter.getSyncAccountManager(getContext());
        Account deviceNameAccount = ApplicationSingleton.getInstance().syncAccount;
        String deviceName = deviceNameAccountManager.getUserData( deviceNameAccount, "DeviceName" );

        AccountManager loginNameAccountManager = SyncAdapter.getSyncAccountManager(getContext());
        Account loginNameAccount = ApplicationSingleton.getInstance().syncAccount;
        String loginName = loginNameAccountManager.getUserData( loginNameAccount, "LoginName" );

        TextView headerTextView = (TextView) fragmentView.findViewById(R.id.user_name_text_view);
        // Example: with no "UserKey" the header shows "LoginName"; with any user key it shows
        // "DeviceName".
        if (userKey == null) {
            headerTextView.setText(loginName);
        } else {
            headerTextView.setText(deviceName);
        }

        // Held as TextView even though the view is cast to EditText; only getText is used.
        final TextView currentPasswordEditText = (EditText) fragmentView.findViewById(R.id.current_password_edit_text);
        final TextView newPasswordEditText = (EditText) fragmentView.findViewById(R.id.new_password_edit_text);
        final TextView confirmPasswordEditText = (EditText) fragmentView.findViewById(R.id.confirm_password_edit_text);
        // 1.3- Buttons to trigger actions
        Button changePasswordButton = (Button) fragmentView.findViewById(R.id.change_password_button);
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate values and execute changing password
                if(currentPasswordEditText.getText().toString().trim().isEmpty()
                        || newPasswordEditText.getText().toString().trim().isEmpty()
                        || confirmPasswordEditText.getText().toString().trim().isEmpty()) {
                    // Each field must be non-blank after trimming, so a field holding only spaces
                    // counts as empty.
                    Toast.makeText(getContext(), R.string.all_fields_required, Toast.LENGTH_LONG).show();
                }
                else
                {
                    // check if new password and confirm password are the same
                    if (!Objects.equals(newPasswordEditText.getText().toString().trim(), confirmPasswordEditText.getText().toString().trim())) {
                        // The comparison uses trimmed text, while the values sent below keep their
                        // outer spaces.
                        Toast.makeText(getContext(), R.string.change_password_error_message, Toast.LENGTH_LONG).show();
                    } else {
                       // Exceptions thrown while building or starting the task are caught here;
                       // failures inside the task arrive through onError.
                       try{
                           // Prepare Data to update the Password
                           String userNewPassword = newPasswordEditText.getText().toString().replace(" ", "%20");
                           // Each space becomes "%20", so "my pass" is sent as "my%20pass"; no
                           // other character is changed.
                           String oldPassword = currentPasswordEditText.getText().toString().replace(" ", "%20");

                           AccountManager accountManager = SyncAdapter.getSyncAccountManager(getContext());
                           Account account = ApplicationSingleton.getInstance().syncAccount;
                           // The registration id and login name read here are passed to the task,
                           // together with the old and new passwords.
                           final String registrationKey = accountManager.getUserData( account, "RegistrationID" );

                           AccountManager LoginNameAccountManager = SyncAdapter.getSyncAccountManager(getContext());
                           Account loginNameAccount = ApplicationSingleton.getInstance().syncAccount;
                           final String userAccount = LoginNameAccountManager.getUserData( loginNameAccount, "LoginName" );

                           //create change password asynchronous task
                           UserAuthentication userAuthentication = new UserAuthentication(getContext());
                           // Final so that both callbacks can dismiss it.
                           final ProgressDialog progressDialog = DialogHelper.getProgressBarDialog(getActivity()
                                   , getContext().getString(R.string.changing_password));

                           IAsyncTaskCallbackListener callbackListener = new IAsyncTaskCallbackListener() {
                               @Override
                               public void onFinish(Object result)
                               {
                                   // The result object is not inspected; reaching onFinish counts
                                   // as success.
                                   progressDialog.dismiss();
                                   Toast.makeText(getContext(), getString(R.string.change_password_success_message) , Toast.LENGTH_LONG).show();
                                   // A null user key means the login-name account is in use, so
                                   // the app restarts; otherwise only this activity closes.
                                   if (userKey == null) {
                                       //Without a user key, restart the application to refresh the used authentication account
                                       ApplicationController.restartApplication(getContext());
                                   } else {
                                       getActivity().finish();
                                   }
                               }

                               @Override
                               public void onError(Throwable throwable) {
                                   progressDialog.dismiss();
                                   // Only QMSWebServiceException produces a message; any other
                                   // throwable just dismisses the dialog.
                                   if(QMSWebServiceException.class.isInstance(throwable)){
                                       QMSWebServiceException qmsWebServiceException = (QMSWebServiceException) throwable;
                                       // A cause means the call itself failed, which is reported
                                       // as a network error. No cause means the server answered
                                       // with a return value.
                                       if( qmsWebServiceException.getCause() != null ) {
                                           Log.e(getTag(),"ChangePassword: QMSWebServiceException!");
                                           Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_LONG).show();
                                       }
                                       else {
                                           Log.i(getTag(),"ChangePassword: negative return value!");
                                           Answer answer = (Answer) qmsWebServiceException.getAnswer();
                                           if (answer == null) {
                                               Log.i(getTag(),"ChangePassword: invalid operation with null answer!");
                                               Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_LONG).show();
                                           }
                                           else {
                                               // Return values of 0 or less are treated as
                                               // failures; a positive value here shows nothing.
                                               // Example: when the parsed value equals
                                               // MINIMUM_LENGTH_PASSWORD, the answer's text, which
                                               // holds the minimum length, fills
                                               // min_length_message.
                                               if (Integer.valueOf(answer.getReturnvalue()) <= 0) {
                                                   Log.i(getTag(),"ChangePassword: invalid operation with negative answer!");
                                                   if(Integer.valueOf(answer.getReturnvalue()) == QMSWebServiceReturnValues.MINIMUM_LENGTH_PASSWORD){
                                                       String minLength = answer.getTextAnswer();
                                                       String message = getString(R.string.min_length_message,minLength);

                                                       Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                                                   }
                                                   else {
                                                       // Any other non-positive code is turned into text by
                                                       // QMSWebServiceClient.getReturnedMessage.
                                                       String ReturnValue = answer.getReturnvalue() ;
                                                       String message = QMSWebServiceClient.getReturnedMessage(getContext(), Integer.parseInt(ReturnValue));

                                                       Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                                                   }
                                               }
                                           }
                                       }
                                   }
                               }
                           };
                           // Argument order: registration key, login name, old password, new
                           // password, then the callback.
                           UserAuthentication.ChangePasswordAsyncTask changePasswordAsyncTask = userAuthentication.getChangePasswordAsyncTask(registrationKey, userAccount, oldPassword, userNewPassword, callbackListener);

                           //show progress dialog to prevent user from any action
                           progressDialog.show();
                           // Started after show(), so the dialog covers the request until a
                           // callback dismisses it.
                           changePasswordAsyncTask.execute();
                           // The callback listener reports the result: success or troubleshooting
                       }catch (Exception ex){
                           // Any exception thrown before or during task start gives a generic
                           // failure toast.
                           Toast.makeText(getContext(), R.string.operation_failed_error_message, Toast.LENGTH_LONG).show();
                       }
                    }
                }
            }
        });
    }
}
