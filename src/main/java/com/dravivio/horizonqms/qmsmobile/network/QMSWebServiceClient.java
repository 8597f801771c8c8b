/*
 * Base class for web-service clients. It reads the server base URL and the stored web API level
 * from the sync account's user data, and each subclass names its own endpoint through
 * getServiceSvc. loadWebApi asks the server for the current web API level through
 * HttpsClient.ExecuteSynchronous, trying MobileAuthenticationService.svc and then online.svc, and
 * stores the level under the "WebApi" key when it changes. getLoadedWebApi reads that stored value
 * back. The remaining static helpers turn numeric or string return codes into localized messages
 * from the string resources.
 */
package com.dravivio.horizonqms.qmsmobile.network;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationSingleton;
import com.dravivio.horizonqms.qmsmobile.models.Answer;
import com.dravivio.horizonqms.qmsmobile.sync.SyncAdapter;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

public abstract class QMSWebServiceClient{

    private static final String TAG = "QMSWebServiceClient";

    /**
     * Read once in the constructor, so a later change to RegistrationURL does not affect an
     * existing instance. It is null if nothing is stored.
     */
    private String serverUrl;
    protected Context context;

    /**
     * Suffix appended directly to the server URL to form this client's endpoint.
     */
    abstract protected String getServiceSvc();

    /**
     * Returns 0 when no "WebApi" value is stored. A stored value that is not numeric throws
     * NumberFormatException. Uses this.context, so it depends on the constructor having assigned
     * it.
     */
    public int getLoadedWebApi(){
        //Get the Web Api
        Object webApi = SyncAdapter.getSyncAccountManager(context).getUserData(ApplicationSingleton.getInstance().syncAccount, "WebApi");
        int webApiValue = 0;
        if(webApi != null)
            webApiValue = Integer.valueOf(SyncAdapter.getSyncAccountManager(context).getUserData(ApplicationSingleton.getInstance().syncAccount, "WebApi"));
        return webApiValue;
    }

    /**
     * Same lookup as the instance method, for callers that have a Context but no client.
     */
    public static int getLoadedWebApi(Context context){
        //Get the Web Api
        Object webApi = SyncAdapter.getSyncAccountManager(context).getUserData(ApplicationSingleton.getInstance().syncAccount, "WebApi");
        int webApiValue = 0;
        if(webApi != null)
            webApiValue = Integer.valueOf(SyncAdapter.getSyncAccountManager(context).getUserData(ApplicationSingleton.getInstance().syncAccount, "WebApi"));
        return webApiValue;
    }

    /**
     * context is assigned before the log line because getLoadedWebApi reads it.
     */
    public QMSWebServiceClient(Context context){
        this.context = context;
        this.serverUrl = SyncAdapter.getSyncAccountManager(context).getUserData(ApplicationSingleton.getInstance().syncAccount, "RegistrationURL");
        Log.i(QMSWebServiceClient.TAG, "constructor: Web API=" + this.getLoadedWebApi());
        Log.i(QMSWebServiceClient.TAG, "constructor: initialized");
    }

    /**
     * Plain concatenation with no separator added: base "B/" and suffix "Foo.svc" give
     * "B/Foo.svc". Returns null when no server URL is stored.
     */
    public String getServiceUrl(){
        return (serverUrl != null) ? serverUrl.concat(getServiceSvc()) : null;
    }

    /**
     * Makes a synchronous network call, so it must run off the main thread. With 3 stored and 4
     * from the server, it writes "4" and returns 4. If the server call yields 0, it keeps 3 and
     * returns 3. If nothing is stored and the server call yields 0, it returns 0.
     */
    public static int loadWebApi(Context context){
        Log.i(QMSWebServiceClient.TAG, "loadWebApi: requesting to get web api from web service..");
        int webApiValue = 0;

        //Get the Web API from the web service
        int serverWebApi = getWebApi(context);

        //Get the stored Web Api
        Object webApi = SyncAdapter.getSyncAccountManager(context).getUserData(ApplicationSingleton.getInstance().syncAccount, "WebApi");
        if(webApi != null)
            webApiValue = Integer.valueOf(SyncAdapter.getSyncAccountManager(context).getUserData(ApplicationSingleton.getInstance().syncAccount, "WebApi"));

        //if the server web api > 0 and it changed, store it inside account data
        if(serverWebApi > 0 && webApiValue != serverWebApi) {
            webApiValue = serverWebApi;
            SyncAdapter.getSyncAccountManager(context).setUserData(ApplicationSingleton.getInstance().syncAccount, "WebApi", String.valueOf(webApiValue));
            Log.i(QMSWebServiceClient.TAG, "loadWebApi: New Web API loaded, web api=" + webApiValue);
        } else
            Log.i(QMSWebServiceClient.TAG, "loadWebApi: web API is not changed, web api=" + webApiValue);

        return webApiValue;
    }

    /**
     * Returns 0 when no RegistrationURL is stored, when the answer is null, or when the numeric
     * answer is zero or negative. Otherwise it parses getWebAPI. Failures from the requests are
     * logged rather than thrown.
     */
    private static int getWebApi(Context context){
        Log.i(QMSWebServiceClient.TAG, "loadWebApi: started");

        int webApi = 0;
        String serverUrl = SyncAdapter.getSyncAccountManager(context).getUserData(ApplicationSingleton.getInstance().syncAccount, "RegistrationURL");

        if(serverUrl == null)
            return webApi;

        // Serves as the model template. If a request throws, the assignment never happens, so
        // answer keeps this empty instance.
        Answer answer = new Answer();

        try {

            Log.d(QMSWebServiceClient.TAG, "getWebApi: try executing against MobileAuthenticationService.svc ...");

            String ServiceSvc = "MobileAuthenticationService.svc";
            String ServiceUrl = serverUrl.concat(ServiceSvc);

            try {

                String queryString = "/GetWebApiForMobile?";
                // The resulting URL is the base, then "MobileAuthenticationService.svc", then
                // "/GetWebApiForMobile?".
                answer = HttpsClient.ExecuteSynchronous(ServiceUrl + queryString, answer);

            } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException | InterruptedException e) {
                // Any listed failure against the first endpoint retries once against online.svc.
                // If the retry fails as well, its exception goes to the outer catch.
                Log.e(QMSWebServiceClient.TAG, "getWebApi: error " + e.getMessage());

                Log.d(QMSWebServiceClient.TAG, "getWebApi: try executing against online.svc ...");

                //Fall back to online.svc
                ServiceSvc = "online.svc";
                ServiceUrl = serverUrl.concat(ServiceSvc);

                String queryString = "/GetWebApiForMobile?";
                answer = HttpsClient.ExecuteSynchronous(ServiceUrl + queryString, answer);
            }

            Log.d(QMSWebServiceClient.TAG, "getWebApi: URL executed successfully");

        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException | InterruptedException e) {
            Log.e(QMSWebServiceClient.TAG, "getWebApi: error " + e.getMessage());
        } catch (Exception e){
            // Catches every other exception, including runtime ones from the mapping step.
            Log.e(QMSWebServiceClient.TAG, "getWebApi: error " + e.getMessage());
        }

        if(answer == null) {
            Log.d(QMSWebServiceClient.TAG, "getWebApi: Operation Failed with null as returned value");
            return webApi; //0
        }
        Log.d(QMSWebServiceClient.TAG, "getWebApi: returned value=" + answer.getReturnvalue());

        // When getReturnvalue is null the numeric check is skipped, and the code goes on to read
        // getWebAPI.
        if(answer.getReturnvalue() == null) {
            Log.d(QMSWebServiceClient.TAG, "getWebApi: returned a null object");
        } else if (Integer.valueOf(answer.getNumericAnswer()) <= 0){
            Log.d(QMSWebServiceClient.TAG, "getWebApi: Operation Failed");
            return webApi; //0
        }

        Log.i(QMSWebServiceClient.TAG, "getWebApi: Done.");
        webApi = Integer.valueOf(answer.getWebAPI());

        return webApi;
    }

    /**
     * Looks up a string resource by name in the app package, for example 5 gives "P5", 0 gives
     * "P0" and -3 gives "N3". A missing name falls back to operation_failed_error_message.
     * Negating Integer.MIN_VALUE overflows back to itself, so that input gives the id
     * "N-2147483648".
     */
    public static String getReturnedMessage(Context context, int returnedValue){
        String id = "";

        //Resource names can't start with a number, so 'P' prefixes non-negative values
        //and 'N' prefixes negative values
        if (returnedValue >= 0)
            id = "P" + returnedValue;
        else
            id = "N" + (returnedValue * -1);

        int resourceId = context.getResources().getIdentifier(id, "string", context.getPackageName());
        if (resourceId == 0)
            resourceId = R.string.operation_failed_error_message;

        return context.getResources().getString(resourceId);
    }

    /**
     * Matches the exact strings "-1" through "-8". Any other value, including "0" or a positive
     * code, returns the generic operation-failed message, and a null ReturnValue throws
     * NullPointerException.
     */
    public static String getDeviceRegistrationMessage(Context context, String ReturnValue){
        String message = context.getResources().getString(R.string.operation_failed_error_message);

        if(ReturnValue.equals("-1"))
            message = context.getResources().getString(R.string.invalid_web_service_args_error_message);
        else if(ReturnValue.equals("-2"))
            message = context.getResources().getString(R.string.invalid_user_password_error);
        else if(ReturnValue.equals("-3"))
            message = context.getResources().getString(R.string.inactive_user_error);
        else if(ReturnValue.equals("-4"))
            message = context.getResources().getString(R.string.blocked_user_error);
        else if(ReturnValue.equals("-5"))
            message = context.getResources().getString(R.string.expired_password_error);
        else if(ReturnValue.equals("-6"))
            message = context.getResources().getString(R.string.inactive_device_error);
        else if(ReturnValue.equals("-7"))
            message = context.getResources().getString(R.string.access_denied_error);
        else if(ReturnValue.equals("-8"))
            message = context.getResources().getString(R.string.device_name_not_available_error);

        return message;
    }

    /**
     * Matches the exact strings "-1" through "-11". Unmatched values fall back to network_error
     * rather than the generic failure message, and a null ReturnValue throws NullPointerException.
     */
    public static String getDeviceLoginMessage(Context context, String ReturnValue){
        String message = context.getResources().getString(R.string.network_error);

        if(ReturnValue.equals("-1"))
            message = context.getResources().getString(R.string.invalid_web_service_args_error_message);
        else if(ReturnValue.equals("-2"))
            message = context.getResources().getString(R.string.invalid_user_password_error);
        else if(ReturnValue.equals("-3"))
            message = context.getResources().getString(R.string.inactive_user_error);
        else if(ReturnValue.equals("-4"))
            message = context.getResources().getString(R.string.blocked_user_error);
        else if(ReturnValue.equals("-5"))
            message = context.getResources().getString(R.string.expired_password_error);
        else if(ReturnValue.equals("-6"))
            message = context.getResources().getString(R.string.invalid_device_registration_error);
        else if(ReturnValue.equals("-7"))
            message = context.getResources().getString(R.string.user_without_employee_error);
        else if(ReturnValue.equals("-8"))
            message = context.getResources().getString(R.string.user_already_logged_in_error);
        else if(ReturnValue.equals("-9"))
            message = context.getResources().getString(R.string.inactive_device_error);
        else if(ReturnValue.equals("-10"))
            message = context.getResources().getString(R.string.system_maintenance_in_progress_error);
        else if(ReturnValue.equals("-11"))
            message = context.getResources().getString(R.string.properties_permission_error);

        return message;
    }

}
