package com.dravivio.horizonqms.qmsmobile.behaviors;

import android.content.Context;

/**
 *
 * An instance which implements this interface
 * will be able to determine if it's preload data is valid
 *
 */
public interface IPreLoadValidator {

    /**
     * Methods
     */

    // Check if preload data is valid
    public boolean isPreLoadDataValid(Context context);

    // Check if there are necessary user authorization data required to load for the entity
    public boolean isUserAuthorized(Context context);

    // Check if user login is required for loading
    public boolean isUserLoginRequired();
}
