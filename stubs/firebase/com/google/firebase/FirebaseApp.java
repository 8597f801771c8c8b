// Stand-in for Firebase (com.google.firebase): only the members this app calls, because the old
// artifacts it needs are not served by the registries here. No network; nothing leaves the process.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /** Makes the default app on the first call and returns that same app on later calls. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(context);
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return context;
    }
}
