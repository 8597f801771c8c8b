package com.dravivio.horizonqms.qmsmobile.components.bottombar;

import android.support.annotation.IdRes;

/**
 * Listener for events when a menu item within the BottomBar is selected.
 */
public interface OnMenuTabSelectedListener {

    /**
     * Receives the resource id of the selected menu item, not its position.
     */
    void onMenuItemSelected(@IdRes int menuItemId);

}
