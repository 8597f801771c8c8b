/*
 * Answers every content change by requesting a sync of the jobs provider authority for the
 * application's sync account, passing a "db" extra set to "true"; the changed URI is only logged.
 */
package com.dravivio.horizonqms.qmsmobile.data.providers;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.managers.ApplicationSingleton;

public class DbTableObserver extends ContentObserver {
    public DbTableObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        // The one-argument form delegates with a null URI, so both callbacks request the same
        // sync.
        this.onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Log.v("DbTableObserver", "onChange start: uri:" + (uri != null ? uri.getPath() : null));
        final Bundle bundle = new Bundle();
        bundle.putString("db", "true");
        ContentResolver.requestSync(ApplicationSingleton.getInstance().syncAccount,
                "com.dravivio.horizonqms.qmsmobile.data.providers.jobsprovider", bundle);
        Log.v("DbTableObserver", "onChange end: uri:" + (uri != null ? uri.getPath() : null));
    }
}
