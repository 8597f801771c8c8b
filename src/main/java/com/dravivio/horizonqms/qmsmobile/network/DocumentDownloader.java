package com.dravivio.horizonqms.qmsmobile.network;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

/**
 * Hands one document download to the system DownloadManager. The file goes to the app's external
 * files directory, under Downloads, named after the title.
 */
public class DocumentDownloader {

    private static final String TAG = "DocumentDownloader";

    private String url;
    private String description;
    private String title;
    private long documentID;

    public DocumentDownloader(String url, String description, String title, long documentID) {
        this.url = url;
        this.description = description;
        this.title = title;
        this.documentID = documentID;
    }

    /**
     * Returns the DownloadManager id of the enqueued download, or -1 when it could not be enqueued.
     */
    public long Downloading(Context context) {
        try {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            if (downloadManager == null)
                return -1;

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(title);
            request.setDescription(description);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
                    title != null ? title.replace('/', '_') : String.valueOf(documentID));

            long id = downloadManager.enqueue(request);
            Log.d(TAG, "Downloading: document " + documentID + " enqueued as " + id);
            return id;
        } catch (Exception e) {
            Log.e(TAG, "Downloading: error " + e.getMessage());
            return -1;
        }
    }
}
