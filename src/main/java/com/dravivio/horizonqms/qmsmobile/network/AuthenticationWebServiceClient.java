/*
 * Wraps the QMS authentication web service for the mobile app: authenticating a registered
 * device's user, logging in and out, changing a password, registering and unregistering a device,
 * reading user permissions and asking for the server's web API level. Each public method follows
 * one path. It builds a GET URL from getServiceUrl(), an endpoint name and URL-encoded query
 * parameters, hands it to HttpsClient.ExecuteSynchronous together with an empty answer model that
 * comes back filled, and wraps the listed checked failures in QMSWebServiceException. It then
 * checks the reply's return value and returns either a model or a string. Methods suffixed _api2,
 * _api5 and _api6 call versioned endpoints. Three of them also send a Firebase token, read through
 * the inherited context field.
 */
package com.dravivio.horizonqms.qmsmobile.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dravivio.horizonqms.qmsmobile.models.Answer;
import com.dravivio.horizonqms.qmsmobile.models.AuthenticationAnswer;
import com.dravivio.horizonqms.qmsmobile.models.LoginUser;
import com.dravivio.horizonqms.qmsmobile.models.LoginUserAnswer;
import com.dravivio.horizonqms.qmsmobile.models.SyncConfig;
import com.dravivio.horizonqms.qmsmobile.models.UserPermission;
import com.dravivio.horizonqms.qmsmobile.models.UserPermissionAnswer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

public class AuthenticationWebServiceClient extends QMSWebServiceClient {

    /**
     * Shared log tag for every message this client writes, whichever method logs it.
     */
    private static final String TAG = "AuthWebServiceClient";

    /**
     * The authentication reply's return value as a number. A null or non-numeric value throws
     * QMSWebServiceException, as a failed request does.
     */
    private static int parseReturnValue(String returnValue) throws QMSWebServiceException {
        try {
            return Integer.parseInt(returnValue);
        } catch (NumberFormatException e) {
            Log.e(TAG, "authenticateDeviceUserForMobileApp: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        }
    }

    /**
     * Chooses the service path segment from the inherited getLoadedWebApi() level, testing the
     * highest threshold first. A level of 7 gives
     * "MobileAuthenticationService.svc/MobileAuthenticationService", 4 gives
     * "MobileAuthenticationService.svc", and 2 or 0 gives "online.svc". Changing the thresholds
     * changes which endpoint every method here reaches.
     */
    @SuppressWarnings("all")
    @Override
    protected String getServiceSvc() {
        return getLoadedWebApi() >= 6 ? "MobileAuthenticationService.svc/MobileAuthenticationService" :
            getLoadedWebApi() >= 3 ? "MobileAuthenticationService.svc" : "online.svc";
    }

    /**
     * Only forwards the context to the superclass. Several methods below read an inherited context
     * field, for Firebase initialization and for getReturnedMessage, rather than keeping their own
     * copy.
     */
    public AuthenticationWebServiceClient(Context c){
        super(c);
        Log.i(TAG, "constructor initialized");
    }

    /**
     * Form-encodes one query value so that characters such as '&', '=' or spaces cannot split or
     * corrupt the query string. A null value stays null, and the callers' string concatenation
     * then writes the four letters null into the URL.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            // UTF-8 is a charset every Java platform must support, so the IllegalStateException
            // branch is not expected to run. For example, "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Authenticates a device user against the Api2 endpoint. It maps failures by listing specific
     * negative codes instead of applying a sign test. Unlike the _api5 and _api6 variants, it
     * stores the raw return value, not the text answer, as the user key of the returned
     * SyncConfig.
     */
    public SyncConfig authenticateDeviceUserForMobileApp_api2(String registrationKey, String userKey) throws QMSWebServiceException {
        Log.i(TAG, "authenticateDeviceUserForMobileApp: started");
        AuthenticationAnswer o = new AuthenticationAnswer();
        try {
            Log.d(TAG, "authenticateDeviceUserForMobileApp: executing ...");
            // The registration key and user key are both encoded before concatenation. The log
            // line below prints only the base URL, so the keys stay out of the log.
            o = HttpsClient.ExecuteSynchronous(getServiceUrl() + "/AuthenticateDeviceUserForMobileApp_Api2?RegistrationKey=" + encodeParam(registrationKey) + "&UserKey=" + encodeParam(userKey), o);
            Log.d(TAG, "authenticateDeviceUserForMobileApp: URL ..." + getServiceUrl() + "/AuthenticateDeviceUserForMobileApp_Api2");
            Log.d(TAG, "authenticateDeviceUserForMobileApp: URL executed successfully (response= " + o.getReturnvalue() + ")");
        }
        catch (IOException | ParserConfigurationException | SAXException | JSONException | InterruptedException | ExecutionException ex) {
            Log.e(TAG, "authenticateDeviceUserForMobileApp: error " + ex.getMessage());
            throw new QMSWebServiceException(ex);
        }
        catch (Exception e) {
            Log.e(TAG, "authenticateDeviceUserForMobileApp: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        }

        // Code -6 maps to an invalid registration key. Codes -2 to -5 and -7 to -9 map to an
        // invalid user key. Any other value, including -1 and 0, is treated as success here, so
        // with a reply of "-1" this method still returns a SyncConfig whose UserKey is "-1".
        if(o.getReturnvalue().equals("-6")) {
            Log.d(TAG, "authenticateDeviceUserForMobileApp: Invalid registration key");
            throw new QMSWebServiceException("Invalid registration key", o);
        }
        else if (o.getReturnvalue().equals("-2") || o.getReturnvalue().equals("-3") || o.getReturnvalue().equals("-4") || o.getReturnvalue().equals("-5") || o.getReturnvalue().equals("-7") || o.getReturnvalue().equals("-8") || o.getReturnvalue().equals("-9")){
            Log.d(TAG, "authenticateDeviceUserForMobileApp: Invalid user key (response= " + o.getReturnvalue().toString() + ")");
            throw new QMSWebServiceException("Invalid user key", o);
        }

        Log.d(TAG, "authenticateDeviceUserForMobileApp: webAPI number is" + o.getWebAPI() + ")");
        Log.i(TAG, "authenticateDeviceUserForMobileApp: done.");

        SyncConfig sc;

        // The server may omit the sync configuration. A default SyncConfig keeps callers from
        // receiving null, and either way the user key is written into the object that is returned.
        if(o.getSyncConfig() == null) {
            Log.i(TAG, "authenticateDeviceUserForMobileApp: o.getSyncConfig() is null.");
            sc = new SyncConfig();
        } else {
            Log.i(TAG, "authenticateDeviceUserForMobileApp: o.getSyncConfig() is NOT null.");
            sc = o.getSyncConfig();
        }
        // For this API level, the user key is the numeric return value itself, for example "42".
        sc.UserKey = o.getReturnvalue();

        return sc;
    }

    /**
     * Same flow as the Api2 variant against the Api5 endpoint. Failure is any return value of zero
     * or below, and the user-facing message comes from the inherited getReturnedMessage for that
     * code rather than from a fixed list.
     */
    public SyncConfig authenticateDeviceUserForMobileApp_api5(String registrationKey, String userKey) throws QMSWebServiceException {
        Log.i(TAG, "authenticateDeviceUserForMobileApp: started");
        AuthenticationAnswer o = new AuthenticationAnswer();
        try {
            Log.d(TAG, "authenticateDeviceUserForMobileApp: executing ...");
            o = HttpsClient.ExecuteSynchronous(getServiceUrl() + "/AuthenticateDeviceUserForMobileApp_Api5?RegistrationKey=" + encodeParam(registrationKey) + "&UserKey=" + encodeParam(userKey), o);
            Log.d(TAG, "authenticateDeviceUserForMobileApp: URL ..." + getServiceUrl() + "/AuthenticateDeviceUserForMobileApp_Api5");
            Log.d(TAG, "authenticateDeviceUserForMobileApp: URL executed successfully (response= " + o.getReturnvalue() + ")");
        }
        catch (IOException | ParserConfigurationException | SAXException | JSONException | InterruptedException | ExecutionException ex) {
            Log.e(TAG, "authenticateDeviceUserForMobileApp: error " + ex.getMessage());
            throw new QMSWebServiceException(ex);
        }
        catch (Exception e) {
            Log.e(TAG, "authenticateDeviceUserForMobileApp: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        }

        // parseReturnValue throws QMSWebServiceException for a null or non-numeric value, so that
        // case stops here. A value of "0" or "-4" enters the branch, while "1" passes.
        if(parseReturnValue(o.getReturnvalue()) <= 0) {
            // Parsing again cannot fail, because parseReturnValue has already accepted the same
            // string. The code is looked up so that the exception carries a readable message along
            // with the answer object.
            String msg = getReturnedMessage(context, Integer.parseInt(o.getReturnvalue()));
            Log.d(TAG, "authenticateDeviceUserForMobileApp:" + msg + " (response= " + o.getReturnvalue().toString() + ")");
            throw new QMSWebServiceException(msg, o);
        }

        Log.d(TAG, "authenticateDeviceUserForMobileApp: webAPI number is" + o.getWebAPI() + ")");
        Log.i(TAG, "authenticateDeviceUserForMobileApp: done.");

        SyncConfig sc;

        if(o.getSyncConfig() == null) {
            Log.i(TAG, "authenticateDeviceUserForMobileApp: o.getSyncConfig() is null.");
            sc = new SyncConfig();
        } else {
            Log.i(TAG, "authenticateDeviceUserForMobileApp: o.getSyncConfig() is NOT null.");
            sc = o.getSyncConfig();
        }
        // From Api5 on, the user key comes from the text answer, not the return value, which here
        // only signals success.
        sc.UserKey = o.getTextAnswer();

        return sc;
    }

    /**
     * Api6 authentication adds the device's Firebase Cloud Messaging token to the request.
     * Otherwise it keeps the Api5 rules: a non-positive return value fails with a looked-up
     * message, and the text answer becomes the user key.
     */
    @SuppressLint("HardwareIds")
    public SyncConfig authenticateDeviceUserForMobileApp_api6(String registrationKey, String userKey) throws QMSWebServiceException {
        Log.i(TAG, "authenticateDeviceUserForMobileApp: started");
        AuthenticationAnswer o = new AuthenticationAnswer();

        try {
            Log.d(TAG, "authenticateDeviceUserForMobileApp: executing ...");
            // Initializes Firebase with the inherited context before
            // FirebaseInstanceId.getInstance(), which needs a default Firebase app. Failures from
            // either call fall into the generic Exception catch and are wrapped.
            FirebaseApp.initializeApp(context);
            String fid = FirebaseInstanceId.getInstance().getToken();
            // The token parameter here is named FCMInstanceToken, the same name the Api6 login
            // uses. The Api6 device registration sends it as FCMInstanceTokenID instead.
            o = HttpsClient.ExecuteSynchronous(getServiceUrl() + "/AuthenticateDeviceUserForMobileApp_Api6?RegistrationKey=" + encodeParam(registrationKey) + "&UserKey=" + encodeParam(userKey)  + "&FCMInstanceToken=" + encodeParam(fid), o);
            Log.d(TAG, "authenticateDeviceUserForMobileApp: URL ..." + getServiceUrl() + "/AuthenticateDeviceUserForMobileApp_Api6");
            Log.d(TAG, "authenticateDeviceUserForMobileApp: URL executed successfully (response= " + o.getReturnvalue() + ")");
        }
        catch (IOException | ParserConfigurationException | SAXException | JSONException | InterruptedException | ExecutionException ex) {
            Log.e(TAG, "authenticateDeviceUserForMobileApp: error " + ex.getMessage());
            throw new QMSWebServiceException(ex);
        }
        catch (Exception e) {
            Log.e(TAG, "authenticateDeviceUserForMobileApp: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        }

        // Same rule as in the Api5 variant: only a strictly positive numeric return value counts
        // as success.
        if(parseReturnValue(o.getReturnvalue()) <= 0) {
            String msg = getReturnedMessage(context, Integer.parseInt(o.getReturnvalue()));
            Log.d(TAG, "authenticateDeviceUserForMobileApp:" + msg + " (response= " + o.getReturnvalue().toString() + ")");
            throw new QMSWebServiceException(msg, o);
        }

        Log.d(TAG, "authenticateDeviceUserForMobileApp: webAPI number is" + o.getWebAPI() + ")");
        Log.i(TAG, "authenticateDeviceUserForMobileApp: done.");

        SyncConfig sc;

        if(o.getSyncConfig() == null) {
            Log.i(TAG, "authenticateDeviceUserForMobileApp: o.getSyncConfig() is null.");
            sc = new SyncConfig();
        } else {
            Log.i(TAG, "authenticateDeviceUserForMobileApp: o.getSyncConfig() is NOT null.");
            sc = o.getSyncConfig();
        }
        // As in Api5, the text answer becomes the user key, and the return value is used only for
        // the success check.
        sc.UserKey = o.getTextAnswer();

        return sc;
    }

    /**
     * Authentication without an API suffix, returning a plain string instead of a SyncConfig. It
     * uses the generic Answer model, so there is no sync configuration to extract.
     */
    @SuppressWarnings("all")
    public String authenticateDeviceUserForMobileApp(String registrationKey, String userKey) throws QMSWebServiceException {
        Log.i(TAG, "authenticateDeviceUserForMobileApp: started");
        Answer o = new Answer();
        try {
            Log.d(TAG, "authenticateDeviceUserForMobileApp: executing ...");
            o = HttpsClient.ExecuteSynchronous(getServiceUrl() + "/AuthenticateDeviceUserForMobileApp?RegistrationKey=" + encodeParam(registrationKey) + "&UserKey=" + encodeParam(userKey), o);
            Log.d(TAG, "authenticateDeviceUserForMobileApp: URL ..." + getServiceUrl() + "/AuthenticateDeviceUserForMobileApp");
            Log.d(TAG, "authenticateDeviceUserForMobileApp: URL executed successfully (response= " + o.getReturnvalue() + ")");
        }
        catch (IOException | ParserConfigurationException | SAXException | JSONException | InterruptedException | ExecutionException ex) {
            Log.e(TAG, "authenticateDeviceUserForMobileApp: error " + ex.getMessage());
            throw new QMSWebServiceException(ex);
        }
        catch (Exception e) {
            Log.e(TAG, "authenticateDeviceUserForMobileApp: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        }

        // A non-positive code becomes a QMSWebServiceException with the message from
        // getReturnedMessage. A null or non-numeric code is rejected by parseReturnValue.
        if(parseReturnValue(o.getReturnvalue()) <= 0) {
            String msg = getReturnedMessage(context, Integer.parseInt(o.getReturnvalue()));
            Log.d(TAG, "authenticateDeviceUserForMobileApp:" + msg + " (response= " + o.getReturnvalue().toString() + ")");
            throw new QMSWebServiceException(msg, o);
        }

        Log.d(TAG, "authenticateDeviceUserForMobileApp: webAPI number is" + o.getWebAPI() + ")");
        Log.i(TAG, "authenticateDeviceUserForMobileApp: done.");

        // On success the caller receives the positive return value itself, for example "17",
        // rather than the text answer.
        return o.getReturnvalue();
    }

    /**
     * Logs a user account in on the Api5 endpoint and returns the server's LoginUser, with its
     * user key set from the text answer. Any return value that is null or not greater than zero
     * ends in a generic "Login failed" exception that carries the answer.
     */
    public LoginUser loginUserAccount_api5(String registrationKey, String userName, String password) throws QMSWebServiceException {
        Log.i(TAG, "loginUserAccount: started");

        LoginUserAnswer o = new LoginUserAnswer();
        try {
            Log.d(TAG, "loginUserAccount: executing ...");
            o = HttpsClient.ExecuteSynchronous(getServiceUrl() + "/LoginMobileAppDevice_Api5?RegistrationKey=" + encodeParam(registrationKey) + "&UserAccount=" + encodeParam(userName) + "&UserAccountPassword=" + encodeParam(password) , o);
            Log.d(TAG, "loginUserAccount: URL executed successfully (response= " + o.getReturnvalue() + ")");
        }
        catch (IOException | ParserConfigurationException | SAXException | JSONException | InterruptedException | ExecutionException ex) {
            Log.e(TAG, "loginUserAccount: error " + ex.getMessage());
            throw new QMSWebServiceException(ex);
        }
        catch (Exception ex) {
            Log.e(TAG, "loginUserAccount: error " + ex.getMessage());
            // Exceptions other than the listed checked ones are rethrown unchanged rather than
            // wrapped. This differs from the authentication methods above, so callers may see
            // runtime exceptions from this path.
            throw ex;
        }
        // The null test comes first, so Integer.valueOf is reached only with a non-null string. A
        // non-numeric value throws NumberFormatException out of the method, while "0" or "-1"
        // gives "Login failed".
        if(o.getReturnvalue() == null || Integer.valueOf(o.getReturnvalue()) <=0 ){
            Log.d(TAG, "loginUserAccount: Login failed, negative return value=" + o.getReturnvalue());
            throw new QMSWebServiceException("Login failed", o);
        }
        Log.i(TAG, "loginUserAccount: done.");

        // The returned LoginUser is the object held by the answer, updated in place with the text
        // answer as its key.
        LoginUser r = o.getLoginUser();
        r.setUserKey(o.getTextAnswer());
        return r;
    }

    /**
     * Api6 login adds the Firebase Cloud Messaging token, read after initializing Firebase with
     * the inherited context. The success check and the result are the same as in the Api5 login.
     */
    @SuppressLint("HardwareIds")
    public LoginUser loginUserAccount_api6(String registrationKey, String userName, String password) throws QMSWebServiceException {
        Log.i(TAG, "loginUserAccount: started");


        LoginUserAnswer o = new LoginUserAnswer();
        try {
            Log.d(TAG, "loginUserAccount: executing ...");
            // Must run before FirebaseInstanceId.getInstance() so that a default Firebase app
            // exists. A failure here is rethrown unchanged by the generic catch, not wrapped.
            FirebaseApp.initializeApp(context);

            String fid = FirebaseInstanceId.getInstance().getToken();
            o = HttpsClient.ExecuteSynchronous(getServiceUrl() + "/LoginMobileAppDevice_Api6?RegistrationKey=" + encodeParam(registrationKey) + "&UserAccount=" + encodeParam(userName) + "&UserAccountPassword=" + encodeParam(password) + "&FCMInstanceToken=" + encodeParam(fid), o);
            Log.d(TAG, "loginUserAccount: URL executed successfully (response= " + o.getReturnvalue() + ")");
        }
        catch (IOException | ParserConfigurationException | SAXException | JSONException | InterruptedException | ExecutionException ex) {
            Log.e(TAG, "loginUserAccount: error " + ex.getMessage());
            throw new QMSWebServiceException(ex);
        }
        catch (Exception ex) {
            Log.e(TAG, "loginUserAccount: error " + ex.getMessage());
            throw ex;
        }
        if(o.getReturnvalue() == null || Integer.valueOf(o.getReturnvalue()) <=0 ){
            Log.d(TAG, "loginUserAccount: Login failed, negative return value=" + o.getReturnvalue());
            throw new QMSWebServiceException("Login failed", o);
        }
        Log.i(TAG, "loginUserAccount: done.");

        LoginUser r = o.getLoginUser();
        r.setUserKey(o.getTextAnswer());
        return r;
    }

    /**
     * Unsuffixed login endpoint. It has the same parameters, success rule and user-key handling as
     * the Api5 login, without a Firebase token.
     */
    public LoginUser loginUserAccount(String registrationKey, String userName, String password) throws QMSWebServiceException {
        Log.i(TAG, "loginUserAccount: started");

        LoginUserAnswer o = new LoginUserAnswer();
        try {
            Log.d(TAG, "loginUserAccount: executing ...");
            o = HttpsClient.ExecuteSynchronous(getServiceUrl() + "/LoginMobileAppDevice?RegistrationKey=" + encodeParam(registrationKey) + "&UserAccount=" + encodeParam(userName) + "&UserAccountPassword=" + encodeParam(password), o);
            Log.d(TAG, "loginUserAccount: URL executed successfully (response= " + o.getReturnvalue() + ")");
        }
        catch (IOException | ParserConfigurationException | SAXException | JSONException | InterruptedException | ExecutionException ex) {
            Log.e(TAG, "loginUserAccount: error " + ex.getMessage());
            throw new QMSWebServiceException(ex);
        }
        catch (Exception ex) {
            Log.e(TAG, "loginUserAccount: error " + ex.getMessage());
            throw ex;
        }
        if(o.getReturnvalue() == null || Integer.valueOf(o.getReturnvalue()) <=0 ){
            Log.d(TAG, "loginUserAccount: Login failed, negative return value=" + o.getReturnvalue());
            throw new QMSWebServiceException("Login failed", o);
        }
        Log.i(TAG, "loginUserAccount: done.");

        LoginUser r = o.getLoginUser();
        r.setUserKey(o.getTextAnswer());
        return r;
    }

    /**
     * Changes an account password and returns the server's positive return value. As with login,
     * only null or non-positive codes are turned into QMSWebServiceException here.
     */
    public String changePassword(String registrationKey, String userName, String oldPassword, String newPassword) throws QMSWebServiceException {
        Log.i(TAG, "change password : started");
        Answer o = new Answer();
        try {
            Log.d(TAG, "changePassword: executing ...");
            // The query sends LoginName, then NewPassword, then OldPassword. The order in the
            // method signature (old before new) differs, so argument positions must be kept
            // straight when calling.
            o = HttpsClient.ExecuteSynchronous(getServiceUrl() + "/ChangePasswordForMobileAppDevice?RegistrationKey=" + encodeParam(registrationKey)  + "&LoginName="+ encodeParam(userName) + "&NewPassword="+ encodeParam(newPassword) + "&OldPassword="+ encodeParam(oldPassword) , o);
        }
        catch (IOException | ParserConfigurationException | SAXException | JSONException | InterruptedException | ExecutionException ex) {
            Log.e(TAG, "changePassword: error " + ex.getMessage());
            throw new QMSWebServiceException(ex);
        }
        catch (Exception ex) {
            Log.e(TAG, "changePassword: error " + ex.getMessage());
            throw ex;
        }
        // A null value is rejected before parsing, and "0" or any negative value counts as
        // failure. A non-numeric value throws NumberFormatException instead.
        if(o.getReturnvalue() == null || Integer.valueOf(o.getReturnvalue()) <=0 ){
            Log.d(TAG, "changePassword: change failed, null return value=" + o.getReturnvalue());
            throw new QMSWebServiceException("changePassword failed", o);
        }
        Log.i(TAG, "changePassword: done.");
        return o.getReturnvalue();
    }

    /**
     * Logs a user out and returns the server's return value as given. Unlike the other calls, no
     * sign check is applied.
     */
    public String logoutUserAccount(String registrationKey, String userKey) throws QMSWebServiceException {
        Log.i(TAG, "logoutUserAccount: started");

        Answer o = new Answer();
        try {
            Log.d(TAG, "logoutUserAccount: executing ...");
            o = HttpsClient.ExecuteSynchronous(getServiceUrl() + "/LogoutMobileAppDevice?RegistrationKey=" + encodeParam(registrationKey) + "&UserKey=" + encodeParam(userKey), o);
            Log.d(TAG, "logoutUserAccount: URL executed successfully (response= " + o.getReturnvalue() + ")");
        }
        catch (IOException | ParserConfigurationException | SAXException | JSONException | InterruptedException | ExecutionException ex) {
            Log.e(TAG, "logoutUserAccount: error " + ex.getMessage());
            throw new QMSWebServiceException(ex);
        }
        catch (Exception ex) {
            Log.e(TAG, "logoutUserAccount: error " + ex.getMessage());
            throw ex;
        }
        // Only a missing return value is treated as failure, so a reply of "-3" is returned to the
        // caller as "-3" for it to interpret.
        if(o.getReturnvalue() == null){
            Log.d(TAG, "logoutUserAccount: logout failed, null return value=" + o.getReturnvalue());
            throw new QMSWebServiceException("logout failed", o);
        }
        Log.i(TAG, "logoutUserAccount: done.");
        return o.getReturnvalue();
    }

    /**
     * Unregisters the device, authenticated by a user name and password, and returns the positive
     * return value. Here the parameters are named UserName and UserPassword, not the LoginName
     * used by changePassword.
     */
    public String UnregisterMobileAppDevice(String registrationKey, String userName, String password) throws QMSWebServiceException {
        Log.i(TAG, "unregisterUserAccount: started");
        Answer o = new Answer();
        try {
            Log.d(TAG, "UnregisterAccount: executing ...");
            o = HttpsClient.ExecuteSynchronous(getServiceUrl() + "/UnregisterMobileAppDevice?RegistrationKey=" + encodeParam(registrationKey)  + "&UserName="+ encodeParam(userName) + "&UserPassword="+ encodeParam(password) , o);

        }
        catch (IOException | ParserConfigurationException | SAXException | JSONException | InterruptedException | ExecutionException ex) {
            Log.e(TAG, "UnregisterAccount: error " + ex.getMessage());
            throw new QMSWebServiceException(ex);
        }
        catch (Exception ex) {
            Log.e(TAG, "UnregisterAccount: error " + ex.getMessage());
            throw ex;
        }
        // Same rule as the other account calls: null or non-positive fails with an exception
        // carrying the answer object.
        if(o.getReturnvalue() == null || Integer.valueOf(o.getReturnvalue()) <=0 ){
            Log.d(TAG, "UnregisterAccount: Unregister failed, null return value=" + o.getReturnvalue());
            throw new QMSWebServiceException("UnregisterAccount failed", o);
        }
        Log.i(TAG, "UnregisterAccount: done.");
        return o.getReturnvalue();
    }

    /**
     * Registers the device on the Api6 endpoint with administrator credentials, device number,
     * serial number (the imei argument), model name and Firebase token. Success needs a positive
     * return value, and the method then returns the text answer, not the code.
     */
    @SuppressWarnings("all")
    @SuppressLint("HardwareIds")
    public String registerDevice_api6(String adminUserName, String adminUserPassword, String deviceNo, String imei, String model) throws QMSWebServiceException {
        Log.i(TAG, "registerDevice: started");
        Answer o = new Answer();
        try {
            Log.d(TAG, "registerDevice: executing ...");
            FirebaseApp.initializeApp(context);
            String fid = FirebaseInstanceId.getInstance().getToken();
            // The token parameter here is FCMInstanceTokenID, unlike FCMInstanceToken in the Api6
            // authentication and login calls. Both names must match what each endpoint expects.
            o = HttpsClient.ExecuteSynchronous(getServiceUrl() + "/RegisterMobileAppDevice_Api6?DeviceNumber=" + encodeParam(deviceNo)  + "&SerialNumber="+ encodeParam(imei) + "&FCMInstanceTokenID=" + encodeParam(fid) + "&UserName=" + encodeParam(adminUserName) + "&UserPassword="+ encodeParam(adminUserPassword) + "&ModelName="+ encodeParam(model), o);
            Log.d(TAG, "registerDevice: URL executed successfully (response= " + o.getReturnvalue() + ")");
        }
        catch (IOException | ParserConfigurationException | SAXException | JSONException | InterruptedException | ExecutionException ex) {
            Log.e(TAG, "registerDevice: error1 " + ex.getMessage());

            throw new QMSWebServiceException(ex);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "registerDevice: error2 " + ex.getMessage());
            throw ex;
        }
        if(o.getReturnvalue() == null || Integer.valueOf(o.getReturnvalue()) <=0 ){
            Log.d(TAG, "registerDevice: registration failed, null or negative return value=" + o.getReturnvalue());
            throw new QMSWebServiceException("registration failed", o);
        }
        Log.i(TAG, "registerDevice: done.");

        // The text answer is what callers keep from a registration. The positive return value only
        // signals success.
        return o.getTextAnswer();
    }

    /**
     * Api5 registration. It is the same as the Api6 variant except that there is no Firebase step
     * or token parameter.
     */
    public String registerDevice_api5(String adminUserName, String adminUserPassword, String deviceNo, String imei, String model) throws QMSWebServiceException {
        Log.i(TAG, "registerDevice: started");
        Answer o = new Answer();
        try {
            Log.d(TAG, "registerDevice: executing ...");
            o = HttpsClient.ExecuteSynchronous(getServiceUrl() + "/RegisterMobileAppDevice_Api5?DeviceNumber=" + encodeParam(deviceNo)  + "&SerialNumber="+ encodeParam(imei)  + "&UserName=" + encodeParam(adminUserName) + "&UserPassword="+ encodeParam(adminUserPassword) + "&ModelName="+ encodeParam(model), o);
            Log.d(TAG, "registerDevice: URL executed successfully (response= " + o.getReturnvalue() + ")");
        }
        catch (IOException | ParserConfigurationException | SAXException | JSONException | InterruptedException | ExecutionException ex) {
            Log.e(TAG, "registerDevice: error1 " + ex.getMessage());

            throw new QMSWebServiceException(ex);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "registerDevice: error2 " + ex.getMessage());
            throw ex;
        }
        if(o.getReturnvalue() == null || Integer.valueOf(o.getReturnvalue()) <=0 ){
            Log.d(TAG, "registerDevice: registration failed, null or negative return value=" + o.getReturnvalue());
            throw new QMSWebServiceException("registration failed", o);
        }
        Log.i(TAG, "registerDevice: done.");

        return o.getTextAnswer();
    }

    /**
     * Unsuffixed registration endpoint, with the same parameters and rules as the Api5 variant.
     */
    public String registerDevice(String adminUserName, String adminUserPassword, String deviceNo, String imei, String model) throws QMSWebServiceException {
        Log.i(TAG, "registerDevice: started");
        Answer o = new Answer();
        try {
            Log.d(TAG, "registerDevice: executing ...");
            o = HttpsClient.ExecuteSynchronous(getServiceUrl() + "/RegisterMobileAppDevice?DeviceNumber=" + encodeParam(deviceNo)  + "&SerialNumber="+ encodeParam(imei)  + "&UserName=" + encodeParam(adminUserName) + "&UserPassword="+ encodeParam(adminUserPassword) + "&ModelName="+ encodeParam(model), o);
            Log.d(TAG, "registerDevice: URL executed successfully (response= " + o.getReturnvalue() + ")");
        }
        catch (IOException | ParserConfigurationException | SAXException | JSONException | InterruptedException | ExecutionException ex) {
            Log.e(TAG, "registerDevice: error1 " + ex.getMessage());

            throw new QMSWebServiceException(ex);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "registerDevice: error2 " + ex.getMessage());
            throw ex;
        }
        if(o.getReturnvalue() == null || Integer.valueOf(o.getReturnvalue()) <=0 ){
            Log.d(TAG, "registerDevice: registration failed, null or negative return value=" + o.getReturnvalue());
            throw new QMSWebServiceException("registration failed", o);
        }
        Log.i(TAG, "registerDevice: done.");

        return o.getTextAnswer();
    }

    /**
     * Fetches the permissions for a user key and returns the UserPermission object from the
     * answer. No return-value check is made, so a failed lookup may come back as whatever the
     * answer holds rather than as an exception.
     */
    public UserPermission getUserPermission(String registrationKey, String userKey) throws QMSWebServiceException {
        Log.i(TAG, "getUserPermission: started");
        UserPermissionAnswer o = new UserPermissionAnswer();
        try {
            Log.d(TAG, "getUserPermission: executing ...");
            Log.d(TAG,"getUserPermission:" + getServiceUrl() + "/GetUserPermession");
            // The endpoint name GetUserPermession is used exactly as written, since it forms part
            // of the request URL.
            o = HttpsClient.ExecuteSynchronous(getServiceUrl() + "/GetUserPermession?RegistrationKey=" + encodeParam(registrationKey) + "&UserKey=" + encodeParam(userKey), o);
            Log.d(TAG, "getUserPermission: URL executed successfully (response= " + o.getReturnvalue() + ")");
        }
        catch (IOException | ParserConfigurationException | SAXException | JSONException | InterruptedException | ExecutionException ex) {
            Log.e(TAG, "getUserPermission: error " + ex.getMessage());
            throw new QMSWebServiceException(ex);
        }
        catch (Exception ex) {
            Log.e(TAG, "getUserPermission: error " + ex.getMessage());
            throw ex;
        }
        Log.i(TAG, "getUserPermission: done.");
        // Only transport and parsing failures raise exceptions in this method. Everything else is
        // passed through from the answer model.
        return o.getUserPermission();
    }

    /**
     * Asks the server for its web API level. It returns 0 when the answer is null or its numeric
     * answer is zero or less, and otherwise parses getWebAPI().
     */
    @Deprecated
    public int getWebApi() throws QMSWebServiceException{
        Log.i(TAG, "getWebApi: started");
        Answer o = new Answer();

        try {
            Log.d(TAG, "getWebApi: executing ...");
            // The request carries no parameters, only the trailing '?' after the endpoint name.
            o = HttpsClient.ExecuteSynchronous(getServiceUrl() + "/GetWebApiForMobile?", o);
            Log.d(TAG, "getWebApi: URL executed successfully");


        }
        catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException | InterruptedException ex) {
            Log.e(TAG, "getWebApi: error " + ex.getMessage());
            throw new QMSWebServiceException(ex);
        }
        catch (Exception ex) {
            Log.e(TAG, "getWebApi: error " + ex.getMessage());
            throw ex;
        }
        // When the return value is null, no early return happens, and the method still goes on to
        // parse getWebAPI(). Only a non-null return value leads to the numeric-answer test, which
        // uses getNumericAnswer, not the return value.
        if(o == null){
            Log.d(TAG, "getWebApi: Operation Failed with null as returned value");
            return 0;
        }
        else{
            Log.d(TAG, "getWebApi: returned value=" + o.getReturnvalue());
            if(o.getReturnvalue() == null){
                Log.d(TAG, "getWebApi: returned a null object");
            }
            else if(Integer.valueOf(o.getNumericAnswer()) <= 0){
                Log.d(TAG, "getWebApi: Operation Failed");
                return 0;
            }
        }
        Log.i(TAG, "getWebApi: Done.");
        // Parses the API level from the answer's web API field. A reply with a positive numeric
        // answer and a web API of "6" returns 6.
        return Integer.valueOf(o.getWebAPI());
    }
}
