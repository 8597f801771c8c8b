package com.dravivio.horizonqms.qmsmobile.behaviors;

import android.view.View;

import com.dravivio.horizonqms.qmsmobile.models.DbModelBase;

/**
 *
 * An interface which is implemented by the models
 * included into clickable RecyclerView lists
 * in order to handle the view click events
 *
 */
public interface IClickableListItem {

    /**
     * Methods
     */

    // Handle item click events
    public void onListItemClick(View view, int requestCode, DbModelBase item);
}
