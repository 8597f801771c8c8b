package com.dravivio.horizonqms.qmsmobile.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.behaviors.IBackPressable;
import com.dravivio.horizonqms.qmsmobile.behaviors.IPreLoadValidator;
import com.dravivio.horizonqms.qmsmobile.behaviors.ISavable;
import com.dravivio.horizonqms.qmsmobile.managers.UserAuthentication;
import com.dravivio.horizonqms.qmsmobile.utils.DialogHelper;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

import java.util.Date;

/**
 * Base for dialog fragments. It inflates the layout a subclass picks, swaps in the default layout
 * with a message when an IPreLoadValidator check fails, and wires Save and Cancel toolbar actions
 * for ISavable subclasses. writeToParcel writes nothing, so parcelling carries no state.
 */
public abstract class DialogFragmentBase extends DialogFragment implements Parcelable, IBackPressable {
    private static final String TAG = "DialogFragmentBase";
    /**
     * Starts at construction time, so before any restore isViewStateRestored compares against the
     * moment the fragment was created.
     */
    private Date lastViewStateRestoreTime = new Date();
    protected View dialogView;
    /**
     * Package-private so the Save and Cancel click listeners can reach it. It is not assigned in
     * this class.
     */
    ISavable iSavable;

    // target layout
    private int fragmentLayoutID = R.layout.default_layout;

    // default menu
    private int toolbarMenuId = R.menu.menu_job_actions;

    /**
     * 0 means there is no default empty text. Every use checks for 0 before resolving the
     * resource.
     */
    private int defaultEmptyFragmentTextId = 0;

    private boolean preLoadValidationFailed = false;
    /**
     * Set once initializeDialogFragmentData has run, so a view recreated for the same instance
     * does not initialize again.
     */
    private boolean fragmentDataInitialized = false;


    /**
     * getFragmentLayoutID
     */
    protected int getFragmentLayoutID() {
        return fragmentLayoutID;
    }

    /**
     * setFragmentLayoutID
     */
    protected void setFragmentLayoutID(int value) {
        this.fragmentLayoutID = value;
    }

    /**
     * getToolbarMenuId
     */
    protected int getToolbarMenuId() {
        return toolbarMenuId;
    }

    /**
     * setToolbarMenuId
     */
    protected void setToolbarMenuId(int value) {
        this.toolbarMenuId = value;
    }

    /**
     * getDefaultEmptyFragmentTextId
     */
    protected int getDefaultEmptyFragmentTextId() { return defaultEmptyFragmentTextId; }

    /**
     * setDefaultEmptyFragmentTextId
     * Gets or sets a reference to a string containing the default empty text for view fragments.
     */
    protected void setDefaultEmptyFragmentTextId(int emptyTextId) { this.defaultEmptyFragmentTextId = emptyTextId; }


    /**
     * convenient accessor to allow us to access this from subclasses
     */
    protected boolean isPreLoadValidationFailed() {
        return preLoadValidationFailed;
    }


    /**
     * isFragmentDataInitialized
     * This method allows the Fragments to be aware of the current state of the data initialization logic.
     *
     * @return the value of the fragmentData property boolean value.
     */
    public boolean isFragmentDataInitialized() {
        return fragmentDataInitialized;
    }

    /**
     * setFragmentDataInitialized
     *
     * @param value a Boolean value to be set for the fragmentDataInitialized property.
     */
    public void setFragmentDataInitialized(boolean value) {
        this.fragmentDataInitialized = value;
    }


    /**
     * Null by default. The title is only applied to the activity when the toolbar-control argument
     * is present.
     */
    protected String getDialogTitle() {
        return null;
    }

    /**
     * method called by the android SDK when this fragment is ready for display.
     * its purpose is to obtain the view that should be displayed at this point
     *
     * @param inflater           a LayoutInflater used to inflate the layout
     * @param container          a view so we know how to inflate the layout
     * @param savedInstanceState a bundle to help us restore the state of this fragment
     * @return the view that should be inflated
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Must run before inflation, because subclasses choose their layout in
        // initializeDialogFragmentData.
        if (!isFragmentDataInitialized()) {
            initializeDialogFragmentData(getContext());
            setFragmentDataInitialized(true);
        }

        String feedbackMessage = "";
        if (this instanceof IPreLoadValidator) {
            IPreLoadValidator validator = (IPreLoadValidator) this;

            // first we check for login status
            UserAuthentication userAuthentication = new UserAuthentication(getContext());
            // Checks run in order: login, then authorization, then preload data. The first failing
            // check picks the message. A data failure with no default text id leaves the message
            // empty.
            if ((validator.isUserLoginRequired() && !userAuthentication.IsLoggedIn())
                    || !validator.isUserAuthorized(getContext()) || !validator.isPreLoadDataValid(getContext())) {

                Log.d(TAG, "onCreateView: IPreLoadValidator failed");

                preLoadValidationFailed = true;

                if (validator.isUserLoginRequired() && !userAuthentication.IsLoggedIn()) {
                    feedbackMessage = getResources().getString(R.string.you_are_logged_out_message);
                } else if (!validator.isUserAuthorized(getContext())) {
                    feedbackMessage = getResources().getString(R.string.access_denied_error);
                } else if (!validator.isPreLoadDataValid(getContext())
                        && (getDefaultEmptyFragmentTextId() != 0)) {

                    feedbackMessage = getString(getDefaultEmptyFragmentTextId());
                }

                // Any failure replaces the subclass layout. This also stops onViewCreated from
                // calling bindFragmentData.
                setFragmentLayoutID(R.layout.default_layout);
            }
        }

        dialogView = inflater.inflate(getFragmentLayoutID(), container, false);

        // A subclass that chose default_layout itself also gets the default empty text here. A
        // validation message takes precedence over it.
        if (getFragmentLayoutID() == R.layout.default_layout) {
            TextView emptyMessageTextView = (TextView) dialogView.findViewById(R.id.text_view_empty_style);
            if (emptyMessageTextView != null) {
                if (!feedbackMessage.isEmpty()) {
                    emptyMessageTextView.setText(feedbackMessage);
                } else if (getDefaultEmptyFragmentTextId() != 0) {
                    emptyMessageTextView.setText(getDefaultEmptyFragmentTextId());
                }
            }
        }

        setupDialogLayout(dialogView);

        return dialogView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Binding only happens for a subclass layout, because the default layout has no widgets to
        // bind.
        if (getFragmentLayoutID() != R.layout.default_layout)
            bindFragmentData();

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {

        super.onViewStateRestored(savedInstanceState);
        // Without a saved bundle, as on first creation, the timestamp is left untouched.
        if (savedInstanceState != null) {

            lastViewStateRestoreTime = new Date();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LayoutHelper.hideKeyboard(getActivity().getWindow());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (getActivity() != null) {
            // Items come from the activity's menu inflater. With no attached activity, no items
            // are added.
            getActivity().getMenuInflater().inflate(getToolbarMenuId(), menu);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Sets the activity title when the toolbar-control argument is present. For ISavable fragments
     * it routes the activity toolbar's Save and Cancel items. The activity must have a view with
     * id toolbar.
     */
    private void setupDialogLayout(View view) {

        if (getResources().getBoolean(R.bool.isTablet)) {}

        // get the title for the fragment
        if (FragmentLoader.getHasToolbarControlBundleArgument(this)) {

            getActivity().setTitle(getDialogTitle());
        }

        // configure toolbar actions when we are on editable fragment
        if (this instanceof ISavable) {
            final ISavable savableFragment = (ISavable) this;

            // get toolbar instance
            Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

            // set the menu event handler
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // save menu item was clicked
                    if (item.getItemId() == R.id.action_actionSave) {

                        // Invalid entries keep the screen open and nothing is saved. Cancel, by
                        // contrast, always finishes.
                        if (savableFragment.isUserEntriesValid()) {
                            savableFragment.onSave();

                            // Requests the soft keyboard hidden before the activity finishes.
                            getActivity().getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                            getActivity().finish();
                        }
                    } else if (item.getItemId() == R.id.action_actionCancel) {
                        savableFragment.onCancel();
                        getActivity().getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                        getActivity().finish();
                    }

                    // Returns false for every item, Save and Cancel included, so the click is
                    // reported as not consumed.
                    return false;
                }
            });
        }
    }

    /**
     * This method should be overridden by subclasses.
     *
     * @param context context is a Context reference.
     */
    public abstract void initializeDialogFragmentData(Context context);

    /**
     * Override this method to bind data to the view widgets on the target layout. This is useful
     * where we want to bind data to the respective fragments and display to the screen.
     * <p/>
     * Ensure that you do not place this in the flow while working with default layouts.
     */
    protected abstract void bindFragmentData();

    /**
     * onBackPressed. This method may be overriden in subclasses in order to amend what
     * should happen whenever the back button is pressed on this fragment.
     */
    @Override
    public void onBackPressed(Activity loaderActivity) {
        DialogHelper.showAbortDialog(loaderActivity);
    }

    /**
     * isViewStateRestored. Verifies if the views in this Fragment have been restored
     *
     * @param pinpointTime the time to compare the last view state restore against
     * @return Returns true if the View is restored, false otherwise.
     */
    protected boolean isViewStateRestored(Date pinpointTime) {

        // The restore must be strictly later than pinpointTime. For example, a restore at 1000 ms
        // with pinpoint 999 gives true, and with pinpoint 1000 gives false.
        if (lastViewStateRestoreTime.getTime() - pinpointTime.getTime() > 0) {

            return true;
        }

        return false;

    }

    /**
     * After a Save or Cancel click: dismisses the dialog and hides the keyboard on tablets, or
     * finishes the activity on other devices.
     */
    void closeAfterButtonClick() {
        if (getResources().getBoolean(R.bool.isTablet)) {
            getDialog().dismiss();
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            getActivity().finish();
        }
    }

    /**
     * Save click: it saves only when the entries are valid. On tablets it then dismisses the dialog
     * and hides the keyboard; on other devices it finishes the activity.
     */
    static class SaveClickListener implements View.OnClickListener {
        final DialogFragmentBase fragment;

        SaveClickListener(DialogFragmentBase dialogfragmentbase) {
            fragment = dialogfragmentbase;
        }

        @Override
        public void onClick(View v) {
            if (fragment.iSavable.isUserEntriesValid()) {
                fragment.iSavable.onSave();
                fragment.closeAfterButtonClick();
            }
        }
    }

    /**
     * Cancel click: always calls onCancel. It then dismisses the dialog on tablets, or finishes the
     * activity elsewhere.
     */
    static class CancelClickListener implements View.OnClickListener {
        final DialogFragmentBase fragment;

        CancelClickListener(DialogFragmentBase dialogfragmentbase) {
            fragment = dialogfragmentbase;
        }

        @Override
        public void onClick(View v) {
            fragment.iSavable.onCancel();
            fragment.closeAfterButtonClick();
        }
    }
}
