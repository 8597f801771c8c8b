/*
 * Builds the optional WHERE fragment that GuestDataReader loaders append after their own filters;
 * an unset property code yields an empty string.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataAdapters;

import android.database.DatabaseUtils;
import android.text.TextUtils;

public class GuestDataSelector extends DataSelector {

    private String PropertyCode = null;

    @Override
    public String getSelection() {
        String selection = "";

        if(PropertyCode != null){
            selection = selection + " PropertyCode = " + DatabaseUtils.sqlEscapeString(PropertyCode) + " and ";
        }

        if(!TextUtils.isEmpty(selection)){
            // Drops the trailing "and " (4 characters), so " PropertyCode = 'ABC' and " becomes "
            // PropertyCode = 'ABC' ".
            selection = selection.substring(0, selection.length()-4);
        }

        return selection;
    }

    public String getPropertyCode() {
        return PropertyCode;
    }

    public void setPropertyCode(String propertyCode) {
        PropertyCode = propertyCode;
    }
}
