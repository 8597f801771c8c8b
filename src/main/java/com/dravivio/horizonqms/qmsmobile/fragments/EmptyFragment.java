package com.dravivio.horizonqms.qmsmobile.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.R;

/**
 * Shows a single message on the default layout. Parcelling keeps nothing: CREATOR returns a bare
 * instance with no message argument.
 */
public class EmptyFragment extends DialogFragmentBase {


    /**
     * the following creator is needed to allow our model objects to be converted to bundle
     */
    public static final Parcelable.Creator<EmptyFragment> CREATOR = new Parcelable.Creator<EmptyFragment>() {
        public EmptyFragment createFromParcel(Parcel in) {
            return new EmptyFragment();
        }

        public EmptyFragment[] newArray(int size) {
            return new EmptyFragment[size];
        }
    };


    /**
     * static factory method to create an instance of this class
     *
     * @param message the message to display
     * @return a new instance of this class
     */
    public static EmptyFragment newInstance(String message) {

        EmptyFragment fragment = new EmptyFragment();
        Bundle args = new Bundle();
        // getMessage reads this back under the same key, so both sides must change together.
        args.putString("message", message);
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * get the message from whatever was passed from elsewhere
     *
     * @return the message for this page as a string
     */
    private String getMessage() {
        // Null when no arguments were set, as for an instance built by CREATOR. The text view then
        // shows empty text.
        String message = null;
        if (getArguments() != null) {
            message = getArguments().getString("message");
        }

        return message;
    }

    /**
     * method called by th framework to obtain a title for this fragment.
     *
     * @return the string object which will be used as the title of this fragment
     */
    @Override
    public String getDialogTitle() {
        return getResources().getString(R.string.app_name_short);
    }

    /**
     * overriden method from DialogFragmentBase
     * it is used to initialize data for this fragment
     */
    @Override
    public void initializeDialogFragmentData(Context context) {
        // Forcing default_layout makes the base class skip bindFragmentData.
        setFragmentLayoutID(R.layout.default_layout);
    }

    @Override
    protected void bindFragmentData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * onCreateView overrides the parent class method to show the message passed to this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come first, because the base call inflates dialogView.
        super.onCreateView(inflater, container, savedInstanceState);

        RelativeLayout emptyLayout = (RelativeLayout) dialogView.findViewById(R.id.empty_layout);
        TextView emptyMessageTextView = (TextView) dialogView.findViewById(R.id.text_view_empty_style);

        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.VISIBLE);
        }

        if (emptyMessageTextView != null) {
            // Replaces any text the base class set there, whether the default empty text or a
            // validation message.
            emptyMessageTextView.setText(getMessage());
        }

        return dialogView;
    }

    /**
     * Closes the activity directly instead of showing the base class's abort dialog.
     */
    @Override
    public void onBackPressed(Activity loaderActivity) {
        // close the activity window
        loaderActivity.finish();
    }

}
