package com.dravivio.horizonqms.qmsmobile.data.dataAdapters;

import android.content.ContentResolver;
import android.content.Context;

/**
 * Data Layer helper class that implements most of the difficult/repetitive work of dealing with the ContentResolver.
 * Factory Helpers should be subclasses of this class.
 */
public abstract class DataReader {
    /**
     * Holds the context and a resolver taken once at construction. Subclasses query through the
     * resolver and build loaders with the context.
     */
    protected Context context;
    protected ContentResolver resolver;
    public DataReader(Context context) {
        this.context = context;
        resolver = context.getContentResolver();
    }
}
