/*
 * Collects static dialog helpers. ShowPermissionDialog, getMissingPermissions and
 * openApplicationSettings work together: the OK button checks the four APP_PERMISSIONS again when
 * it is tapped, requests the ones not granted, and otherwise sends the user to the app's settings
 * page. The progress and abort helpers stand alone, and the class keeps no state beyond its
 * constants.
 */
package com.dravivio.horizonqms.qmsmobile.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.components.ProgressDialog;

import java.util.ArrayList;

public class DialogHelper {

    /**
     * The activity gets this code back in its permission result callback.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1;

    /**
     * The runtime permissions the app checks (TelephonyHelper).
     */
    private static final String[] APP_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Builds a non-cancelable spinner dialog with the message. It is not shown; the caller shows
     * and dismisses it.
     */
    public static ProgressDialog getProgressBarDialog(Activity activity, String message) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    /**
     * Explains why permissions are needed. OK asks for the missing ones, or opens the app's
     * settings screen when they cannot be asked for from an activity. If the calling activity
     * finishes straight after this call, the explanation is shown as a toast and the settings
     * screen is opened instead.
     */
    public static void ShowPermissionDialog(Context context, @StringRes final int messageID) {
        // The application context is taken first because it stays usable after the activity
        // finishes, so the toast and the settings launch still work then.
        final Context appContext = context.getApplicationContext();
        // Anything other than a live Activity cannot host the dialog or request permissions, so
        // the toast and settings screen take its place.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            Toast.makeText(appContext, messageID, Toast.LENGTH_LONG).show();
            openApplicationSettings(appContext);
            return;
        }

        final Activity activity = (Activity) context;
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(messageID)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list is built when OK is tapped, so permissions granted in the
                        // meantime are not asked for again.
                        String[] missing = getMissingPermissions(appContext);
                        // With all four granted the list is empty and the settings page opens
                        // instead of a request.
                        if (!activity.isFinishing() && missing.length > 0)
                            ActivityCompat.requestPermissions(activity, missing, PERMISSIONS_REQUEST_CODE);
                        else
                            openApplicationSettings(appContext);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();

        // The posted task runs only after the code that follows this call on the main thread, so a
        // finish() made right after ShowPermissionDialog is already visible through isFinishing().
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    // Dismissing first keeps the dialog window from staying attached to an
                    // activity that is going away.
                    dialog.dismiss();
                    Toast.makeText(appContext, messageID, Toast.LENGTH_LONG).show();
                    openApplicationSettings(appContext);
                }
            }
        });
    }

    /**
     * Asks whether to leave the screen; yes finishes the activity.
     */
    public static void showAbortDialog(final Activity activity) {
        // Tapping no only closes the dialog, since its listener is null.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.discard_changes_message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is saved before finishing; unsaved changes on the screen are
                        // dropped.
                        activity.finish();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    private static String[] getMissingPermissions(Context context) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : APP_PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        // Returns an empty array, never null, when every permission is granted.
        return missing.toArray(new String[missing.size()]);
    }

    private static void openApplicationSettings(Context context) {
        // A package: URI naming this app opens its own details page in the system settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Needed because the context here is the application context, and starting an activity
        // from outside an activity without a new task flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
