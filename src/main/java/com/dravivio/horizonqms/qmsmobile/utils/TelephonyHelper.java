/*
 * Reads device identifiers through TelephonyManager and the device model from Build, and checks
 * runtime permissions with ActivityCompat. getIMEI gates its read on hasPhonePermission, while
 * hasAllRequestedPermissions combines the camera, phone and storage checks.
 */
package com.dravivio.horizonqms.qmsmobile.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

public class TelephonyHelper {

    public static String getIMEI(Context context) {
        String IMEI = null;
        // Without READ_PHONE_STATE the read is skipped and null is returned.
        if (hasPhonePermission(context)) {
            TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            IMEI = TelephonyMgr.getDeviceId();
        }
        return IMEI;
    }

    public static String getDeviceType() {
        // Spaces are percent-encoded, so a model such as Model X 2 becomes Model%20X%202.
        return Build.MODEL.replace(" ","%20");
    }

    /**
     * Reads the subscriber ID with no permission check of its own, so callers need
     * READ_PHONE_STATE granted first.
     */
    public static String getDeviceNumber(Context context) {
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return mTelephonyMgr.getSubscriberId();
    }

    public static boolean hasAllRequestedPermissions(Context context) {
        return ( hasCameraPermission(context) && hasPhonePermission(context) && hasStoragePermission(context));
    }

    public static boolean hasPhonePermission(Context context) {
        return (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * True only when both write and read external storage are granted.
     */
    public static boolean hasStoragePermission(Context context) {
        return (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasCameraPermission(Context context) {
        return (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

}
