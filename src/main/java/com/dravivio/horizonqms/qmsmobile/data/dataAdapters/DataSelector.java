package com.dravivio.horizonqms.qmsmobile.data.dataAdapters;

/**
 * Data Layer class that help us to query data with specific aggregation selectors supplied by the client
 */
public abstract class DataSelector {

    /**
     * Returns a where-clause fragment passed as the selection without arguments.
     */
    public abstract String getSelection();

}
