/*
 * Fetches task sheets for a property from the web service off the main thread and reports the
 * outcome to a listener. PMSOperation holds the Context and lazily builds one
 * HTNGExtWebServiceClient, which every TaskSheetsAsyncTask it creates shares because the task is
 * an inner class. getTaskSheetAsyncTask only constructs the task, so the caller must execute it.
 * doInBackground then makes the call, and onPostExecute chooses onFinish or onError from the
 * recorded outcome.
 */
package com.dravivio.horizonqms.qmsmobile.managers;

import android.content.Context;
import android.os.AsyncTask;

import com.dravivio.horizonqms.qmsmobile.network.HTNGExtWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.network.IAsyncTaskCallbackListener;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceException;

public class PMSOperation {
    private static final String TAG = "PMSOperation";
    protected Context context;
    /**
     * Built on first use and then kept for the lifetime of this PMSOperation.
     */
    private HTNGExtWebServiceClient htngExtWebServiceClient;

    public PMSOperation(Context mContext) {
        context = mContext;
    }

    /**
     * Returns the cached client when one exists, so keys passed on later calls are ignored: a
     * client made with key A is still used when a later task passes key B. loadWebApi runs only
     * when the client is first created.
     */
    private HTNGExtWebServiceClient getHTNGExtWebServiceClientInstance(String registrationKey, String userKey) {
        if (htngExtWebServiceClient != null)
            return htngExtWebServiceClient;
        htngExtWebServiceClient = new HTNGExtWebServiceClient(context, registrationKey, userKey);
        QMSWebServiceClient.loadWebApi(context);
        return htngExtWebServiceClient;
    }

    public TaskSheetsAsyncTask getTaskSheetAsyncTask(String registrationKey, String userKey, String propertyCode,
                                                     Boolean changeOldPendingQMSTasksStatusToMissed, Boolean overwriteQMSTodayTaskSheets, IAsyncTaskCallbackListener callbackListener) {
        return new TaskSheetsAsyncTask(registrationKey, userKey, propertyCode,
                changeOldPendingQMSTasksStatusToMissed, overwriteQMSTodayTaskSheets, callbackListener);
    }

    public class TaskSheetsAsyncTask extends AsyncTask<Void, Void, Void> {

        private String registrationKey;
        private String userKey;
        private String propertyCode;
        private Boolean changeOldPendingQMSTasksStatusToMissed;
        private Boolean overwriteQMSTodayTaskSheets;
        /**
         * Written on the background thread and read in onPostExecute, which AsyncTask runs on the
         * main thread after doInBackground returns.
         */
        private boolean hasError = false;
        private Exception backgroundException;
        private IAsyncTaskCallbackListener callbackListener;

        public TaskSheetsAsyncTask(String registrationKey, String userKey, String propertyCode,
                                   Boolean changeOldPendingQMSTasksStatusToMissed, Boolean overwriteQMSTodayTaskSheets, IAsyncTaskCallbackListener callbackListener) {
            this.registrationKey = registrationKey;
            this.userKey = userKey;
            this.callbackListener = callbackListener;
            this.overwriteQMSTodayTaskSheets = overwriteQMSTodayTaskSheets;
            this.changeOldPendingQMSTasksStatusToMissed = changeOldPendingQMSTasksStatusToMissed;
            this.propertyCode = propertyCode;
        }

        @Override
        protected Void doInBackground(Void... urls) {
            try {
                HTNGExtWebServiceClient webServiceClient = getHTNGExtWebServiceClientInstance(registrationKey, userKey);
                // Only QMSWebServiceException is captured for the listener; any other exception
                // thrown here is not caught by this method.
                webServiceClient.FetchTaskSheets(propertyCode,
                        changeOldPendingQMSTasksStatusToMissed, overwriteQMSTodayTaskSheets);
            } catch (QMSWebServiceException ex) {
                hasError = true;
                backgroundException = ex;
            }
            // The Void result is always null, so onFinish receives null.
            return null;
        }

        protected void onPostExecute(Void arg) {
            // True means backgroundException holds the caught exception and is passed to onError
            // instead of calling onFinish.
            if (!hasError) {
                callbackListener.onFinish(arg);
            } else {
                callbackListener.onError(backgroundException);
            }
        }
    }
}
