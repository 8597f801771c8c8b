package com.dravivio.horizonqms.qmsmobile.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.behaviors.IBackPressable;
import com.dravivio.horizonqms.qmsmobile.fragments.FragmentLoader;

public class FragmentLoaderActivity extends ActivityBase {

    private boolean showStatusBar = false;
    /**
     * Static hand-off from getIntent to the next instance created; cleared in
     * initializeActivityData so only one launch uses it.
     */
    private static boolean enableSystemStatusBar = false;
    Fragment loadedFragment;

    public static Intent getIntent(Context context, Class cls, Fragment fragment) {
        Intent intent = new Intent(context, cls);
        Bundle extras = new Bundle();
        // The fragment must implement Parcelable or this cast throws; its arguments travel as the
        // second element and are reattached in getBundleFragment.
        Parcelable[] parcelables = {(Parcelable) fragment, fragment.getArguments()};
        extras.putParcelableArray("PracelArray", parcelables);
        intent.putExtras(extras);
        return intent;
    }

    public static Intent getIntent(Context context, Class cls, Fragment fragment, boolean showSystemStatusBar) {
        // Set at intent creation, so the intent must be started before another getIntent call
        // overwrites the flag.
        enableSystemStatusBar = showSystemStatusBar;
        Intent intent = new Intent(context, cls);
        Bundle extras = new Bundle();
        Parcelable[] parcelables = {(Parcelable) fragment, fragment.getArguments()};
        extras.putParcelableArray("PracelArray", parcelables);
        intent.putExtras(extras);
        return intent;
    }

    @Override
    protected void initializeActivityData() {
        setActivityLayoutID(R.layout.fragment_loader_activity);
        setSystemStatusBarEnabled(enableSystemStatusBar);
        // Only ever raised here, never cleared, so a restored true value survives.
        if(!this.showStatusBar)
            this.showStatusBar = enableSystemStatusBar;
        this.setTitle("");
        enableSystemStatusBar = false;
    }

    /**
     * Called when activity is resumed. This occurs when returning from other activity or intent.
     */
    @Override
    protected void onResume() {

        super.onResume();

        FragmentLoader fragmentLoader = new FragmentLoader(getSupportFragmentManager());
        // The fragment is loaded again on every resume, and the back handler uses the newest one.
        this.loadedFragment = fragmentLoader.loadFragment(getApplicationContext(), this.getBundleFragment(), R.id.fragment_container_layout, false, true);
    }

    /**
     * Called when activity wants to terminate or return back to parent activity.
     */
    @Override
    public void onBackPressed() {
        // With no loaded fragment, back does nothing.
        if(this.loadedFragment != null) {
            if (this.loadedFragment instanceof IBackPressable) {
                IBackPressable loadedFragmentBackPressable = (IBackPressable)this.loadedFragment;
                loadedFragmentBackPressable.onBackPressed(this);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Called to retrieve per-instance state from an activity before being killed
     * so that the state can be restored in onCreate(Bundle) or onRestoreInstanceState(Bundle) (the Bundle populated by this method will be passed to both).
     *
     * @param outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("showStatusBar",showStatusBar);
    }

    /**
     * Gets called on activity state restores.
     * @param savedInstanceState
     *            Save state container
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the restored flag does not restart the periodic checkup; it only
        // affects status bar setup in onResume.
        this.showStatusBar = savedInstanceState.getBoolean("showStatusBar");
        this.setSystemStatusBarEnabled(savedInstanceState.getBoolean("showStatusBar"));
    }

    /**
     * @return
     * the corresponding fragment containing all passed bundles
     * @see FragmentLoaderActivity#getIntent(Context, Class, Fragment)
     */
    protected Fragment getBundleFragment() {
        Intent fragmentActivityIntent = getIntent();
        Bundle fragmentLoaderActivityBundleSet =   fragmentActivityIntent.getExtras();
        Parcelable[] activityParcelables = fragmentLoaderActivityBundleSet.getParcelableArray("PracelArray");

        Fragment loadedFragment = null;
        if (activityParcelables != null) {
            // Element 0 is the fragment and element 1 is its argument bundle, matching the order
            // used in getIntent.
            loadedFragment = (Fragment) activityParcelables[0];
            Bundle loadedFragmentBundle = (Bundle) activityParcelables[1];
            loadedFragment.setArguments(loadedFragmentBundle);
        }
        return loadedFragment;
    }
}
