/*
 * Declares two no-argument click callbacks, onClick and onViewClickAfterDelay, for implementers.
 */
package com.dravivio.horizonqms.qmsmobile.layoutAdapters;

public interface OnViewClickListener {

    void onClick();
    void onViewClickAfterDelay();
}
