package com.dravivio.horizonqms.qmsmobile.network;

import android.content.Context;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.models.Answer;

import java.net.URLEncoder;

/**
 * Client for the PMS (HTNG extension) endpoints. Every call is a GET built from getServiceUrl(),
 * an endpoint name and the registration and user keys, and waits for the parsed Answer. A
 * transport or parse failure is thrown as QMSWebServiceException with the cause; a missing or
 * non-positive return value is thrown as QMSWebServiceException carrying the Answer and no cause.
 */
public class HTNGExtWebServiceClient extends QMSWebServiceClient {

    private static final String TAG = "HTNGExtWebServiceClient";

    private String registrationKey;
    private String userKey;

    @Override
    protected String getServiceSvc() {
        return "HTNGExtService.svc";
    }

    public HTNGExtWebServiceClient(Context context, String registrationKey, String userKey) {
        super(context);

        this.registrationKey = registrationKey;
        this.userKey = userKey;

        Log.i(TAG, "constructor initialized");
    }

    /************************* FETCH TASK SHEETS FROM PMS  *************************/
    public Answer FetchTaskSheets(String propertyCode, Boolean changeOldPendingQMSTasksStatusToMissed, Boolean overwriteQMSTodayTaskSheets) throws QMSWebServiceException {
        Log.i(TAG, "FetchTaskSheets: started");
        Answer result = new Answer();

        try {
            Log.d(TAG, "FetchTaskSheets: executing ...");
            result = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/FetchTaskSheets?RegistrationKey=" + registrationKey + "&UserKey=" + userKey +
                            "&PropertyCode=" + URLEncoder.encode(String.valueOf(propertyCode), "UTF-8").replace("+", "%20") +
                            "&ChangeOldPendingQMSTasksStatusToMissed=" + changeOldPendingQMSTasksStatusToMissed +
                            "&OverwriteQMSTodayTaskSheets=" + overwriteQMSTodayTaskSheets,
                    result);
            Log.d(TAG, "FetchTaskSheets: URL executed successfully");
        } catch (Exception e) {
            Log.e(TAG, "FetchTaskSheets: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        }

        checkAnswer("FetchTaskSheets", result);
        Log.i(TAG, "FetchTaskSheets: done.");
        return result;
    }

    /************************* POST MINIBAR ITEMS  *************************/
    public Answer postMinibarItems(long locationID, long minibarItemID, int quantity) throws QMSWebServiceException {
        Log.i(TAG, "postMinibarItems: started");
        Answer result = new Answer();

        try {
            Log.d(TAG, "postMinibarItems: executing ... location id=" + locationID);
            result = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/PostMinibarItems?RegistrationKey=" + registrationKey + "&UserKey=" + userKey +
                            "&LocationID=" + locationID + "&MinibarItemID=" + minibarItemID + "&Quantity=" + quantity,
                    result);
            Log.d(TAG, "postMinibarItems: URL executed successfully");
        } catch (Exception e) {
            Log.e(TAG, "postMinibarItems: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        }

        checkAnswer("postMinibarItems", result);
        Log.i(TAG, "postMinibarItems: done.");
        return result;
    }

    /**
     * A null Answer or return value is thrown with no Answer attached, so callers never parse a
     * null return value.
     */
    private void checkAnswer(String method, Answer result) throws QMSWebServiceException {
        if (result == null || result.getReturnvalue() == null) {
            Log.d(TAG, method + ": Operation Failed with null as returned value");
            Answer none = null;
            throw new QMSWebServiceException(method + " failed", none);
        }
        Log.d(TAG, method + ": returned value=" + result.getReturnvalue());

        final int returnValue;
        try {
            returnValue = Integer.parseInt(result.getReturnvalue().trim());
        } catch (NumberFormatException e) {
            throw new QMSWebServiceException(e);
        }
        if (returnValue <= 0) {
            final String returnedMessage = QMSWebServiceClient.getReturnedMessage(context, returnValue);
            throw new QMSWebServiceException(returnedMessage, result);
        }
    }
}
