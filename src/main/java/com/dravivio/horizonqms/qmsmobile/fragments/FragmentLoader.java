/*
 * Decides which fragment is actually shown and where it goes. getValidatedFragment runs the
 * caller's fragment through its IPreLoadValidator checks and swaps in an EmptyFragment with a
 * message when the fragment is null, the user is logged out, access is denied or the preload data
 * is invalid. loadFragment passes the result to attachFragment. attachFragment replaces the
 * content of a layout placeholder through the FragmentManager given to the constructor, unless a
 * fragment with the same tag is already attached and attaching is not forced. showDialogFragment
 * instead wraps the validated fragment in an Intent for FragmentLoaderActivity and starts that
 * activity. The toolbar-control flag reaches the fragment as a Bundle argument.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.activities.FragmentLoaderActivity;
import com.dravivio.horizonqms.qmsmobile.behaviors.IPreLoadValidator;
import com.dravivio.horizonqms.qmsmobile.managers.UserAuthentication;

/*
 * Class for validating fragments and loading them into layout placeholders or into a separate activity
 */

public class FragmentLoader {
    //region constants
    private static final String BUNDLE_HAS_TOOLBAR_CONTROL = "has_toolbar_control"; //used to pass to fragment what it can control toolbar
    public static final int TABLET_DIALOG_POPUP_STYLE = 1;//show dialog windows as a dialog (popup window) for tablet
    public static final int TABLET_DIALOG_FULL_SCREEN_STYLE = 2;//show dialog windows as a full screen (in Activity in particular) for tablet
    /**
     * Fixed to the full-screen value (2), so tablets get the same activity-hosted dialogs as
     * phones.
     */
    public static final int dialogStyle = FragmentLoader.TABLET_DIALOG_FULL_SCREEN_STYLE;//default style for dialog windows on tablets
    private static final String TAG = "FragmentLoader";
    //endregion

    //region Static methods
    public static void setHasToolbarControlBundleArgument(Fragment fragment, boolean has_toolbar_control) {
        // Reuses the fragment's existing Bundle so that other arguments, such as an id set by a
        // newInstance factory, are kept alongside the flag.
        Bundle bundle = fragment.getArguments();
        // Arguments are only written before the fragment is added; on an added fragment the call
        // does nothing and the flag keeps its earlier value.
        if (!fragment.isAdded()) {
            if (bundle == null)
                bundle = new Bundle();
            bundle.putBoolean(BUNDLE_HAS_TOOLBAR_CONTROL, has_toolbar_control);
            fragment.setArguments(bundle);
        }
    }
    /**
     * Gives false when the fragment has no arguments or the key was never set.
     */
    public static boolean getHasToolbarControlBundleArgument(Fragment fragment) {
        boolean has_toolbar_control = false;
        Bundle bundle = fragment.getArguments();
        if (bundle != null) {
            has_toolbar_control = bundle.getBoolean(BUNDLE_HAS_TOOLBAR_CONTROL, false);
        }
        return has_toolbar_control;
    }
    //endregion

    //region Private fields
    private FragmentManager fragmentManager;
    //endregion

    //region Constructors
    public FragmentLoader(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
    //endregion

    /**
     * Validates dialogFragment and shows it inside a new FragmentLoaderActivity.
     */
    public Fragment showDialogFragment(Context context, DialogFragmentBase dialogFragment) {
        // The validated fragment may differ from the one passed in, and the activity is started
        // with that validated one. The flag is forced to true because the fragment gets an
        // activity and toolbar of its own.
        DialogFragmentBase fragment = (DialogFragmentBase) getValidatedFragment(context, dialogFragment, dialogFragment.getDefaultEmptyFragmentTextId());
        boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            //tablets use the same full screen activity as phones
        }
        setHasToolbarControlBundleArgument(fragment, true);
        Intent intent = FragmentLoaderActivity.getIntent(context, FragmentLoaderActivity.class, fragment);
        context.startActivity(intent);
        return fragment;
    }

    /**
     * Validates dialogFragment and shows it inside a new FragmentLoaderActivity.
     */
    public Fragment showDialogFragment(Context context, DialogFragmentBase dialogFragment, boolean enableSystemStatusBar) {
        // Same path as the overload above, except that enableSystemStatusBar is passed on to
        // FragmentLoaderActivity.getIntent.
        DialogFragmentBase fragment = (DialogFragmentBase) getValidatedFragment(context, dialogFragment, dialogFragment.getDefaultEmptyFragmentTextId());
        boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            //tablets use the same full screen activity as phones
        }
        setHasToolbarControlBundleArgument(fragment, true);
        Intent intent = FragmentLoaderActivity.getIntent(context, FragmentLoaderActivity.class, fragment, enableSystemStatusBar);
        context.startActivity(intent);
        return fragment;
    }

    public Fragment loadFragment(Context context, Fragment fragment, int placeholderLayoutID, boolean forceAttach, boolean has_toolbar_control) {
        // The tag defaults to the class's simple name. For example, a second load of a
        // GuestDetailsFragment into any placeholder finds the tag "GuestDetailsFragment" already
        // present and is skipped unless forceAttach is true.
        return loadFragment(context, fragment, placeholderLayoutID, forceAttach, fragment.getClass().getSimpleName(), has_toolbar_control);
    }

    public Fragment loadFragment(Context context, Fragment fragment, int placeholderLayoutID, boolean forceAttach, String fragmentTag, boolean has_toolbar_control) {
        Fragment validatedFragment = null;
        // A zero or negative placeholder id returns null without validating or attaching anything.
        if (placeholderLayoutID <= 0)
            return validatedFragment;
        // Stays 0 for fragments that are neither FragmentBase nor DialogFragmentBase.
        // getValidatedFragment reads 0 as "use the generic invalid-data message".
        int defaultEmptyTextId = 0;
        if (fragment instanceof FragmentBase)
            defaultEmptyTextId = ((FragmentBase) fragment).getDefaultEmptyFragmentTextId();
        else if (fragment instanceof DialogFragmentBase)
            defaultEmptyTextId = ((DialogFragmentBase) fragment).getDefaultEmptyFragmentTextId();
        validatedFragment = getValidatedFragment(context, fragment, defaultEmptyTextId);
        attachFragment(validatedFragment, placeholderLayoutID, forceAttach, fragmentTag, has_toolbar_control);
        return validatedFragment;
    }

    public boolean isFragmentAttached(String tag) {
        boolean result = false;
        // A null or empty tag counts as not attached, so attachFragment always attaches in that
        // case.
        if (tag != null && !tag.isEmpty()) {
            Fragment fragmentToCheck = fragmentManager.findFragmentByTag(tag);
            if (fragmentToCheck != null)
                result = true;
        }
        return result;
    }

    private void attachFragment(Fragment fragment, int placeholerId, boolean forceAttach, String tag, boolean has_toolbar_control)
    {
        Log.d(TAG, "attachFragment: start");
        if (fragment == null || placeholerId <= 0)
            return;
        //attach fragment if forced or if no fragment with this tag is attached yet
            if (forceAttach || !isFragmentAttached(tag)) {
                Log.d(TAG, "attachFragment: attaching fragment " + fragment.getClass().getSimpleName());
                // The flag is set before the transaction, while the fragment is still unadded, so
                // the argument write is not skipped.
                setHasToolbarControlBundleArgument(fragment, has_toolbar_control);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // replace removes whatever fragment currently fills the placeholder, so only one
                // fragment sits in it at a time.
                fragmentTransaction.replace(placeholerId, fragment, tag);
                // Allows the commit even after the activity has saved its state, at the risk that
                // this change is lost if the activity is later restored.
                fragmentTransaction.commitAllowingStateLoss();
            } else
                Log.d(TAG, "attachFragment: fragment " + fragment.getClass().getSimpleName() + " already attached, skip");
    }

    private Fragment getEmptyFragment(String emptyFragmentText) {
        return EmptyFragment.newInstance(emptyFragmentText);
    }

    /**
     * Checks run in a fixed order, and the first failure picks the message: null fragment, then
     * login, then authorization, then preload data. Fragments that do not implement
     * IPreLoadValidator pass through unchanged.
     */
    private Fragment getValidatedFragment(Context context, Fragment fragmentToValidate, int fragmentDefaultEmptyTextId) {
        Fragment fragment = fragmentToValidate;
        if (fragment == null)
            fragment = getEmptyFragment(context.getString(R.string.invalid_data_or_argument_error));

        if (fragment instanceof IPreLoadValidator) {
            Log.d(TAG, "getValidatedFragment: IPreLoadValidator");
            // Data is initialized only for a fragment not yet attached to a host (no context of
            // its own) and only when a context was supplied. This happens before validation, so
            // the validator sees fields filled here.
            if (fragment.getContext() == null && context != null && fragment instanceof DialogFragmentBase)
            {
                Log.d(TAG, "getValidatedFragment: calling initializeDialogFragmentData");
                ((DialogFragmentBase)fragment).initializeDialogFragmentData(context);
                ((DialogFragmentBase)fragment).setFragmentDataInitialized(true);
            }
            else if (fragment.getContext() == null && context != null && fragment instanceof FragmentBase)
            {
                Log.d(TAG, "getValidatedFragment: calling initializeFragmentData");
                ((FragmentBase)fragment).initializeFragmentData(context);
                ((FragmentBase)fragment).setFragmentDataInitialized(true);
            }
            IPreLoadValidator validator = (IPreLoadValidator) fragment;
            UserAuthentication authentication = new UserAuthentication(context);
            // The login check comes first, so a logged-out user sees the logged-out message even
            // if authorization would also fail.
            if (validator.isUserLoginRequired() && !authentication.IsLoggedIn())
                fragment = getEmptyFragment(context.getString(R.string.you_are_logged_out_message));
            else if (!validator.isUserAuthorized(context))
                fragment = getEmptyFragment(context.getString(R.string.access_denied_error));
            else if (!validator.isPreLoadDataValid(context))
            {
                // A fragment-specific text wins. For example, GuestDetailsFragment sets
                // R.string.guest_details_not_found, so a missing guest shows that message instead
                // of the generic invalid-data error.
                if (fragmentDefaultEmptyTextId != 0)
                    fragment = getEmptyFragment(context.getString(fragmentDefaultEmptyTextId));
                else
                    fragment = getEmptyFragment(context.getString(R.string.invalid_data_or_argument_error));
            }
        }
        return fragment;
    }
}
