package com.dravivio.horizonqms.qmsmobile.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

public class DocTransferService extends Service {

    private static DocTransferAdapter docTransferAdapter= null;
    private static final Object docTransferAdapterLock = new Object();

    @Override
    public void onCreate() {
        Log.v("DocTransferService","onCreate: started");
        /*
         * Create the sync adapter as a singleton.
         * Set the sync adapter as syncable
         * Disallow parallel syncs
         */
        synchronized (docTransferAdapterLock) {
            // The adapter is static, so every service instance binds the same one. The lock stops
            // two onCreate calls from creating two adapters.
            if (docTransferAdapter == null) {
                docTransferAdapter = new DocTransferAdapter(getApplicationContext(), true);
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Depends on onCreate having set docTransferAdapter. The system calls onCreate before
        // onBind.
        Log.v("DocTransferService","onBind: started");
        /*
         * Get the object that allows external processes
         * to call onPerformSync(). The object is created
         * in the base class code when the adapter
         * constructors call super()
         */
        return docTransferAdapter.getSyncAdapterBinder();
    }
}
