/*
 * Sync adapter whose onPerformSync runs on the framework's background thread. Each run builds a
 * DocTransferManager from the adapter's context and calls its Sync once, then turns any exception
 * into an I/O error count on SyncResult. The two constructors differ only in the parallel-sync
 * setting, and both store the content resolver. The interval constants give one minute, once in
 * seconds and once in minutes.
 */
package com.dravivio.horizonqms.qmsmobile.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

public class DocTransferAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = "DocTransferAdapter";

    /**
     * Conversion factor: SYNC_INTERVAL = 1 × 60 = 60 seconds.
     */
    public static final long SECONDS_PER_MINUTE = 60L;
    // Sync interval in seconds
    public static final long SYNC_INTERVAL =  1 * SECONDS_PER_MINUTE;
    /**
     * Must agree with SYNC_INTERVAL: 1 minute here equals the 60 seconds there.
     */
    public static final long SYNC_INTERVAL_IN_MINUTES = 1L;

    ContentResolver mContentResolver;

    public DocTransferAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContentResolver = context.getContentResolver();
        Log.i(TAG, "DocTransferAdapter: constructor initialized.");
    }

    public DocTransferAdapter(
            Context context,
            boolean autoInitialize,
            boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        mContentResolver = context.getContentResolver();
        Log.i(TAG, "DocTransferAdapter: constructor initialized.");
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        Log.i(TAG, "onPerformSyncDoc: start.");
        // A new manager is built on every run, from the context the adapter was created with.
        DocTransferManager docTransferManager = new DocTransferManager(getContext());

        try {
            docTransferManager.Sync();
        }
        catch (Exception e) {
            // Failures are logged and counted as an I/O error in syncResult, so the framework
            // records an error for the run and retries it.
            Log.e(TAG, "onPerformSync: error " + e.getMessage());
            syncResult.stats.numIoExceptions++;
        }
        Log.i(TAG, "onPerformSync: done.");
    }
}
