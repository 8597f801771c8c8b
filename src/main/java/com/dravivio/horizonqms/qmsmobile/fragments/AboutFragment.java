/*
 * Shows an about screen with the app's version name, the web service URL saved on the sync
 * account, and the loaded web API value. The layout and toolbar are set when the fragment
 * initializes. The version and URL are filled when fragment data loads, while the web API value is
 * read again on every resume. Tapping the underlined URL sends it in a view intent, so whichever
 * app handles that URI opens it.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationSingleton;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.sync.SyncAdapter;

public class AboutFragment extends FragmentBase {

    private final String TAG = "AboutFragment";
    /**
     * Builds a new fragment and reads nothing from the parcel, so no field values come back
     * through parceling.
     */
    public static final Parcelable.Creator<AboutFragment> CREATOR = new Parcelable.Creator<AboutFragment>() {
        @Override
        public AboutFragment createFromParcel(Parcel in) {
            return new AboutFragment();
        }

        @Override
        public AboutFragment[] newArray(int size) {
            return new AboutFragment[size];
        }
    };
    /**
     * Kept as a field because the click handler reads the URL back from this view's text.
     */
    private TextView webServiceUrl;
    public AboutFragment() {
        // Required empty public constructor
    }

    @Override
    protected void initializeFragmentData(Context context) {
        setFragmentLayoutID(R.layout.about_fragment);
        setToolbarOptions();
    }

    @Override
    protected void loadFragmentData(boolean restartLoader)
    {
        // Base loading runs before the version and URL views are filled.
        super.loadFragmentData(restartLoader);
        setAppVersion();
        setWebServiceUrl();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every return to the screen, so the web API value is refreshed each time rather
        // than only on the first load.
        setWebServiceVersionNo();
    }
    @Override
    protected String getTitle() {
        return getString(R.string.about);
    }

    // method to get the current version number of the application
    private String getVersion() {
        // Reads the versionName of this app's own package; flag 0 asks for no extra package
        // details.
        PackageManager manager = getContext().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionName;
    }

    private void executeWebServiceURL()
    {
        // The URL is the displayed text, so it is whatever setWebServiceUrl wrote; the underline
        // span does not change the string.
        String url = webServiceUrl.getText().toString();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    private void setWebServiceUrl()
    {
        webServiceUrl = (TextView) fragmentView.findViewById(R.id.webServiceUrl);

        AccountManager accountManager = SyncAdapter.getSyncAccountManager(getContext().getApplicationContext());
        Account account = ApplicationSingleton.getInstance().syncAccount;
        // The URL is the "RegistrationURL" user data of the sync account held by
        // ApplicationSingleton.
        String webServiceURL = accountManager.getUserData( account, "RegistrationURL" );

        SpannableString content = new SpannableString(webServiceURL);
        // Underlines the whole string, from index 0 to its length, so it looks like a link; the
        // final 0 is the span flags.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        webServiceUrl.setText(content);
        webServiceUrl.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        executeWebServiceURL();
                    }
                }
        );
    }

    private void setAppVersion()
    {
        // To show the current version in the about fragment
        TextView appVersion = (TextView) fragmentView.findViewById(R.id.versionNo);
        // The leading space separates the value from its label in the layout.
        appVersion.setText(" " + getVersion());
    }

    private void setWebServiceVersionNo()
    {
        // String.valueOf turns the returned value into text that is used for both the log line and
        // the view.
        String webApi = String.valueOf(QMSWebServiceClient.getLoadedWebApi(getContext()));
        Log.i(TAG, "setWebServiceVersionNo: webApi=" + webApi);
        // This view is looked up through the hosting activity's view tree, not through
        // fragmentView.
        TextView webServiceVersionNo = (TextView) getActivity().findViewById(R.id.webServiceVersionNo);
        webServiceVersionNo.setText(" " + webApi);
    }

    private void setToolbarOptions() {
        // Turns on the action bar for this screen before the toolbar colour is changed.
        setAtionBarEnabled(true);
        // Set the background to be primary dark color
        getToolbar().setBackgroundColor(getResources().getColor(R.color.primary_dark));
    }
}
