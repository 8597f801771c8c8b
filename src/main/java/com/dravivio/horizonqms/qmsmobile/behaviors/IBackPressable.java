package com.dravivio.horizonqms.qmsmobile.behaviors;

import android.app.Activity;

/**
 *
 * An interface which is implemented by entity instances
 * which handle device back button click
 *
 */
public interface IBackPressable {

    /**
     * Methods
     */

    // Handle device back button click
    public void onBackPressed(Activity activityContext);
}
