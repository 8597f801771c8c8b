/*
 * Bound service that creates one Authenticator per service instance in onCreate and returns its
 * binder on each bind, so onBind relies on onCreate having run first.
 */
package com.dravivio.horizonqms.qmsmobile.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AuthenticatorService extends Service {

    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        Log.v("AuthenticatorService","onCreate: started");
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.v("AuthenticatorService","onBind: started");
        return mAuthenticator.getIBinder();
    }
}
