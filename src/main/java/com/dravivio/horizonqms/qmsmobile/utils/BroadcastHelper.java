/*
 * Sends app-wide Android broadcasts: one carries a message and a progress float, the other carries
 * only an action. Each builds an Intent whose action is the given string, logs it, and sends it
 * through the supplied Context.
 */
package com.dravivio.horizonqms.qmsmobile.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BroadcastHelper
{
    public static final String LONG_PROCESS_PROGRESS = "com.dravivio.horizonqms.qmsmobile.LONG_PROCESS_PROGRESS";
    private static final String TAG = "BroadcastHelper";

    public static void sendInProgressBroadcast(Context context, String broadcastMessageIntent, String broadcastMessage, float progressPercentage)
    {
        Log.i(TAG, "sendSyncInProgressBroadcast: Sending in-progress broadcast ("+ broadcastMessageIntent + "," + progressPercentage+")");
        Intent intent = new Intent(broadcastMessageIntent);
        // Receivers must read these extras by the exact keys "MESSAGE" and "PROGRESS"; PROGRESS is
        // stored as a float, so it must be read as a float.
        intent.putExtra("MESSAGE", broadcastMessage);
        intent.putExtra("PROGRESS", progressPercentage);
        context.sendBroadcast(intent);
    }

    /**
     * No extras are attached, so receivers can react only to the action string itself.
     */
    public static void sendBroadcast(Context context, String SyncIntent)
    {
        Log.i(TAG, "sendBroadcast: Sending broadcast ("+ SyncIntent+ ")");
        Intent intent = new Intent(SyncIntent);
        context.sendBroadcast(intent);
    }
}
