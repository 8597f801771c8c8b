package com.dravivio.horizonqms.qmsmobile.components.bottombar;

/**
 * Listener for events when a tab within the BottomBar is selected.
 */
public interface OnTabSelectedListener {

    /**
     * Receives a zero-based position rather than a resource id, unlike the other bar listeners.
     */
    void onItemSelected(int newPosition);

}
