package com.dravivio.horizonqms.qmsmobile.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * Define a Service that returns an IBinder for the
 * sync adapter class, allowing the sync adapter framework to call
 * onPerformSync().
 */
public class SyncService extends Service {

    /*
     * Storage for an instance of the sync adapter
     */
    private static SyncAdapter sSyncAdapter = null;
    /*
     * Object to use as a thread-safe lock
     */
    private static final Object sSyncAdapterLock = new Object();

    /*
     * Instantiate the sync adapter object.
     */
    @Override
    public void onCreate() {
        Log.v("SyncService","onCreate: started");
        /*
         * Create the sync adapter as a singleton.
         * Set the sync adapter as syncable
         * Disallow parallel syncs
         */
        synchronized (sSyncAdapterLock) {
            // The adapter is static, so every service instance binds the same one. The lock stops
            // concurrent onCreate calls from building two adapters.
            if (sSyncAdapter == null) {
                // The application context is passed, so the static adapter does not keep this
                // service instance alive.
                sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    /**
     *  Return an object that allows the system to invoke
     * the sync adapter.
     *
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Depends on onCreate having set sSyncAdapter. The system calls onCreate before onBind.
        Log.v("SyncService","onBind: started");
        /*
         * Get the object that allows external processes
         * to call onPerformSync(). The object is created
         * in the base class code when the SyncAdapter
         * constructors call super()
         */
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
