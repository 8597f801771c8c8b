package com.dravivio.horizonqms.qmsmobile.components.bottombar;

import android.support.annotation.IdRes;

/**
 * Listener for events when the already selected tab within the BottomBar is reselected.
 */
public interface OnTabReselectedListener {

    /**
     * Receives the resource id of a tab that was already selected when tapped again.
     */
    void onTabReSelected(@IdRes int tabId);

}
