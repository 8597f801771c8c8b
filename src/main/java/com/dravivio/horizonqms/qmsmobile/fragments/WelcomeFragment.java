/*
 * Shows the screen before or after device registration, chosen by a MODE argument. Mode "BEFORE"
 * shows the welcome and registration instructions, and its button opens the registration screen.
 * Any other mode, including an absent argument, shows the success text, hides the language bar,
 * and its button opens the login screen. Either button starts the next screen in
 * FragmentLoaderActivity and finishes the current activity. Back press moves the whole task to the
 * background.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.activities.FragmentLoaderActivity;
import com.dravivio.horizonqms.qmsmobile.behaviors.IBackPressable;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

import java.util.Objects;

public class WelcomeFragment extends FragmentBase implements IBackPressable {


    /**
     * onCreateView skips the language bar only for this value, while loadFragmentData tests for
     * the literal "BEFORE", so this and any other string take the after-registration branch.
     */
    public static final String WELCOME_REGISTER_AFTER = "AFTER";

    public static WelcomeFragment newInstance(String Mode) {
        WelcomeFragment welcomeFragment = new WelcomeFragment();
        Bundle args = new Bundle();
        args.putString("MODE", Mode);
        welcomeFragment.setArguments(args);
        return welcomeFragment;
    }

    public final String getMode() {
        // Returns "" when there are no arguments or no MODE key, never null, so callers can call
        // equals on the result directly.
        if (getArguments() == null)
            return "";
        else
            return getArguments().getString("MODE", "");
    }

    /**
     * Inflate the fragment views and add them to the base class container.
     *
     * @param context - a reference to the context of the hosting activity to use for data access.
     */
    @Override
    protected void initializeFragmentData(Context context) {
        setFragmentLayoutID(R.layout.welcome_fragment);
        // The standard toolbar is hidden because loadFragmentData sets up a custom large toolbar
        // instead.
        getToolbar().setVisibility(View.GONE);
    }

    /**
     * Load fragment dynamic data.
     */
    @Override
    protected void loadFragmentData(boolean restartLoader) {
        super.loadFragmentData(restartLoader);

        TextView mainTextView = fragmentView.findViewById(R.id.main_text_view);
        TextView secondaryTextView = fragmentView.findViewById(R.id.secondary_text_view);
        Button welcomeButton = fragmentView.findViewById(R.id.welcomeButton);
        LayoutHelper.setupCustomLargeToolbar(getContext(), fragmentView, getString(R.string.register), getString(R.string.app_name_short), R.drawable.login_icon);
        // Only the exact string "BEFORE" shows the welcome text; "" and "AFTER" both show the
        // thank-you text.
        if (getMode().equals("BEFORE")) {
            mainTextView.setText(getString(R.string.welcome));
            welcomeButton.setText(getString(R.string.register_now));
            secondaryTextView.setText(getString(R.string.registration_instructions));
        } else {
            mainTextView.setText(getString(R.string.thank_you));
            // The language bar is hidden in every mode except "BEFORE", which matches it not being
            // initialized for "AFTER".
            fragmentView.findViewById(R.id.language_bar).setVisibility(View.GONE);
            welcomeButton.setText(getString(R.string.ok));
            secondaryTextView.setText(getString(R.string.registration_successful));
        }
        welcomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getMode().equals("BEFORE")) {
                    // Finishing the current activity after starting the next one keeps back press
                    // from returning to this screen.
                    Intent intent = FragmentLoaderActivity.getIntent(getContext(), FragmentLoaderActivity.class, new RegistrationFragment());
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    Intent intent = FragmentLoaderActivity.getIntent(getContext(), FragmentLoaderActivity.class, new LoginFragment());
                    startActivity(intent);
                    getActivity().finish();

                }

            }
        });

    }

    public static final Parcelable.Creator<WelcomeFragment> CREATOR = new Parcelable.Creator<WelcomeFragment>() {
        /**
         * Instantiate a new WelcomeFragment.
         *
         * @param source Parcel to read object's data from.
         * @return Returns a new WelcomeFragment object
         */
        @Override
        public WelcomeFragment createFromParcel(Parcel source) {
            return new WelcomeFragment();
        }

        /**
         * Create a new array of WelcomeFragment.
         *
         * @param size Size of the array.
         * @return Returns an array of WelcomeFragment
         */
        @Override
        public WelcomeFragment[] newArray(int size) {
            return new WelcomeFragment[size];
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates fragmentView, which is used and returned here.
        super.onCreateView(inflater, container, savedInstanceState);

        // Objects.equals compares mode to "AFTER"; "BEFORE" and "" both get the language bar
        // initialized.
        if (!Objects.equals(getMode(), WELCOME_REGISTER_AFTER))
            LayoutHelper.initializeLanguageBar(getContext(), fragmentView);

        return fragmentView;
    }


    @Override
    public void onBackPressed(Activity loaderActivity) {
        // Moving the task to the background keeps the activity alive instead of finishing it.
        loaderActivity.moveTaskToBack(true);
    }
}
