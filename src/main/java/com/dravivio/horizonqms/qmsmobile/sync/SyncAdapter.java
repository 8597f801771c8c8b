package com.dravivio.horizonqms.qmsmobile.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.data.providers.DbTableObserver;
import com.dravivio.horizonqms.qmsmobile.data.providers.JobProviderContract;

/**
 * Define a sync adapter for the app.
 *
 * <p>This class is instantiated in {@link SyncService}, which also binds {@link SyncAdapter}
 * to the system. {@link SyncAdapter} should only be initialized in {@link SyncService}, never
 * anywhere else.
 *
 * <p>The system calls onPerformSync() via an RPC call through the IBinder object supplied by
 * {@link SyncService}.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = "SyncAdapter";

    public static final long SECONDS_PER_MINUTE = 60L;
    // Sync interval in seconds
    public static final long SYNC_INTERVAL =  1 * SECONDS_PER_MINUTE;
    /**
     * The same 60-second period as SYNC_INTERVAL, expressed in minutes. Change both together.
     */
    public static final long SYNC_INTERVAL_IN_MINUTES = 1L;
    /**
     * Extras key for the job stage passed to SyncManager Sync.
     */
    public static final String SYNC_EXTRA_SYNC_STAGE = "syncJobStage";

    ContentResolver mContentResolver;
    /**
     * Set up the sync adapter
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        /*
         * If your app uses a content resolver, get an instance of it
         * from the incoming Context
         */
        mContentResolver = context.getContentResolver();
        Log.i(TAG, "SyncAdapter: constructor initialized.");
    }

    /**
     * Set up the sync adapter, with control over parallel syncs
     */
    public SyncAdapter(
            Context context,
            boolean autoInitialize,
            boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        /*
         * If your app uses a content resolver, get an instance of it
         * from the incoming Context
         */
        mContentResolver = context.getContentResolver();
        Log.i(TAG, "SyncAdapter: constructor initialized.");
    }

    /*
     * Specify the code you want to run in the sync adapter. The entire
     * sync adapter runs in a background thread, so you don't have to set
     * up your own background processing.
     */
    @Override
    public void onPerformSync(
            Account account,
            Bundle extras,
            String authority,
            ContentProviderClient provider,
            SyncResult syncResult) {
        Log.i(TAG, "onPerformSync: start.");

        String db = null;

        // Requests whose extras carry a db value skip the sync below. Only requests without it
        // reach SyncManager.
        if(!extras.isEmpty()) {
            db = extras.getString("db");
        } else {
            Log.i(TAG, "onPerformSync: started for account:" + account.name + ", type:" +
                account.type + ",authority:" + authority);
        }

        // If syncJobStage is absent, getInt returns 0, so a sync with empty extras runs Sync(0).
        if(db == null) {
            // if sync initialized by update local database tables
            //  sync load job stage if it's necessary
            int jobStage = extras.getInt(SYNC_EXTRA_SYNC_STAGE);
            SyncManager manager = new SyncManager(getContext());

            // sync with new stage
            try {
                manager.Sync(jobStage);
            }
            catch (Exception e) {
                // Errors are logged and recorded in syncResult as a soft error, so the framework
                // can schedule a retry.
                Log.e(TAG, "onPerformSync: error " + e.getMessage());
                syncResult.stats.numIoExceptions++;
            }
        }

        Log.i(TAG, "onPerformSync: done.");
    }

    /**
     * Returns the system AccountManager for the given context.
     */
    public static AccountManager getSyncAccountManager(Context context) {
        return (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);
    }

    /**
     * Registers a new observer on the job and job-note tables. Passing true also reports changes
     * to descendant URIs such as single rows. Each call adds another observer, so a second call
     * delivers every change twice.
     */
    public static void RegisterDataContentsObserver(Context context) {
        ContentResolver mResolver = context.getContentResolver();
        DbTableObserver observer = new DbTableObserver(null);
        // content url for observing
        mResolver.registerContentObserver(JobProviderContract.Jobs.CONTENT_URI, true, observer);
        mResolver.registerContentObserver(JobProviderContract.JobNotes.CONTENT_URI, true, observer);
    }

}
