/*
 * Returns an empty selection, so readers apply only their own status filter.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataAdapters;

public class NotificationDataSelector extends DataSelector {

    @Override
    public String getSelection() {
        String selection="";

        return selection;
    }
}
