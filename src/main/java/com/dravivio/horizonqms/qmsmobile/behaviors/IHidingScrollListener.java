package com.dravivio.horizonqms.qmsmobile.behaviors;

/**
 *
 * Interface to make serton ui elements hide on list scrolling
 *
 */
public interface IHidingScrollListener {

    /**
     * Methods
     */

    // Called when ui elements has to show on scroll
    public void onScrollingShow();

    // Called when ui elements has to hide on scroll
    public void onScrollingHide();
}
