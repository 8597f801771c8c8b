package com.dravivio.horizonqms.qmsmobile;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.dravivio.horizonqms.qmsmobile.network.SyncWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.sync.SyncManager;


import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Helpers for the sync tests: provider row counts, sync extras and a back-office session. */
public abstract class SyncTestBase extends AppTestBase {

    private String officeKeys;
    private String[] officeKeyValues;

    /** Rows the app's own content provider returns for the URI. */
    protected int count(Uri uri) {
        try (Cursor c = context().getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** The extras the app's edit dialogs request a sync with. */
    protected static Bundle stage(int stage) {
        Bundle extras = new Bundle();
        extras.putInt(SyncManager.SYNC_EXTRA_SYNC_STAGE, stage);
        return extras;
    }

    /**
     * Calls the server from a second device where the admin is logged in, as the back office
     * would, and returns its answer.
     */
    protected String backOffice(String method, String params) throws IOException {
        logInBackOffice();
        return call(method, officeKeys + "&" + params);
    }

    private void logInBackOffice() throws IOException {
        if (officeKeys == null) {
            String reg = text(call("RegisterMobileAppDevice_Api5", "DeviceNumber=OFFICE&SerialNumber=1&ModelName=PC&UserName=admin&UserPassword=admin123"));
            String user = text(call("LoginMobileAppDevice_Api6", "RegistrationKey=" + reg + "&UserAccount=admin&UserAccountPassword=admin123"));
            officeKeyValues = new String[] {reg, user};
            officeKeys = "RegistrationKey=" + reg + "&UserKey=" + user;
        }
    }

    /** The app's own sync client on the back-office session: its first pulls return every row. */
    protected SyncWebServiceClient backOfficeClient() throws IOException {
        logInBackOffice();
        return new SyncWebServiceClient(context(), officeKeyValues[0], officeKeyValues[1], null);
    }

    private String call(String method, String params) throws IOException {
        try (InputStream in = new URL(serverUrl() + "MobileSyncService.svc/" + method + "?" + params).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String text(String answer) {
        Matcher m = Pattern.compile("<TextAnswer>([^<]*)</TextAnswer>").matcher(answer);
        if (!m.find())
            throw new AssertionError("no key in " + answer);
        return m.group(1);
    }
}
