/*
 * Fetches chart series for a dashboard from a remote service, one public method per chart, and
 * returns each as a list of ChartDataPoint or null. Each method builds a query URL from
 * getServiceUrl(), an endpoint path, the registration and user keys kept since construction and,
 * for most charts, the period stored by setPeriod. It hands that URL to
 * HttpsClient.ExecuteSynchronous and unwraps the DataPoints list of the ChartDataPointArray that
 * comes back. Before sending, it logs a copy of the URL with both keys masked. Checked failures
 * are wrapped in QMSWebServiceException, and setPeriod should run before any period-based call.
 */
package com.dravivio.horizonqms.qmsmobile.network;

import android.content.Context;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.models.ChartDataPoint;
import com.dravivio.horizonqms.qmsmobile.models.ChartDataPointArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

/**
 * Extends QMSWebServiceClient, which supplies getServiceUrl and getLoadedWebApi and whose
 * getServiceSvc is overridden below. An instance carries one registration key and one user key for
 * its whole life, so each pair of credentials needs its own client. Only the period can change
 * after construction.
 */
public class DashboardWebServiceClient extends QMSWebServiceClient {

    /**
     * Sent as the registrationKey query value on every request. It is set only in the constructor,
     * and every debug log line prints *** in its place.
     */
    private String registrationKey;
    /**
     * Sent as the UserKey query value. Like registrationKey, it is fixed for the life of the
     * client and masked as *** in the logged URLs.
     */
    private String userKey;
    /**
     * Reporting window appended as &period= by the methods that take one. It is null until
     * setPeriod runs, and Java string concatenation then sends the literal text null, giving
     * &period=null. The pending-request methods never read it.
     */
    private String period;

    /**
     * One tag for every Log call in the class, so filtering on it shows each request's start,
     * masked URL, outcome and end together.
     */
    private static final String TAG = "DashboardWSClient";

    /**
     * Sent as IntervalType=1, but only by the three work breakdown methods. No other request here
     * carries an IntervalType parameter.
     */
    private static  final int IntervalType_Hours = 1;
    /**
     * Sent as Intervals=12 right after IntervalType by the same three work breakdown methods.
     * Their query tail then reads &IntervalType=1&Intervals=12&period=<period>.
     */
    private static  final int Intervals = 12;

    /**
     * Only stores the value and sends nothing. All period-based methods read this one field, so
     * changing it between two calls makes them query different windows. There is no validation, so
     * the text goes into the URL exactly as given, including any characters that have meaning in a
     * query string.
     */
    public void setPeriod(String period) {
        this.period = period;
    }

    /**
     * Chooses the service file name from the web API level the base class reports. A level of 3 or
     * higher yields MobileDashboardService.svc, and anything lower, such as 2, yields online.svc.
     * The comparison is inclusive, so level 3 already selects the newer name.
     */
    @Override
    protected String getServiceSvc(){
        return getLoadedWebApi() >= 3 ? "MobileDashboardService.svc" : "online.svc";
    }

    /**
     * Stores the two keys for every later request without checking for null or empty values. A
     * missing key therefore only shows up as an empty or null query value when a chart method
     * runs. The period is not set here, so a separate setPeriod call is needed.
     */
    public DashboardWebServiceClient(Context context, String RegistrationKey, String userKey)  {
        //Initialize instance variables
        super(context);
        registrationKey = RegistrationKey;
        this.userKey = userKey;

        Log.i(TAG, "constructor initialized");
    }

    /**
     * Requests the top requests volume series from /GetTopRequestsVolume. Every chart method below
     * repeats this flow: log start, log a masked URL, send the real URL, translate checked
     * failures, then unwrap DataPoints. The caller receives either the list carried by the
     * response object or null. No empty list is ever created locally.
     */
    public ArrayList<ChartDataPoint> getMasterRequestVolumeChartDataPoints() throws QMSWebServiceException {
        Log.i(TAG, "getMasterRequestVolumeChartDataPoints: started");

        // This empty instance is passed to the call as its second argument, and the local is then
        // overwritten by the return value. What the method returns therefore depends only on what
        // the call gives back, not on this instance.
        ChartDataPointArray result = new ChartDataPointArray();
        // Stays null unless a non-null result comes back. A null return is how callers learn that
        // the call produced no response object.
        ArrayList<ChartDataPoint> resultsArrayList = null;

        try {
            Log.d(TAG, "getMasterRequestVolumeChartDataPoints: executing ...");
            // Logs the same URL as the request below, with both keys replaced by ***, so the
            // credentials stay out of the log. When the request URL changes, this copy has to
            // change with it, or the log will show a request that was never sent.
            Log.d(TAG, "getMasterRequestVolumeChartDataPoints: " + getServiceUrl() +
                    "/GetTopRequestsVolume?" +
                    "registrationKey=***" +
                    "&UserKey=***" +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&period=" + period);
            // Builds the full URL by plain concatenation. PropertyCode and DepartmentCode are
            // always present with empty values. With the period set to 30, the tail reads
            // &PropertyCode=&DepartmentCode=&period=30. The call's return value is used right
            // away, so the method continues only once the call has returned.
            result = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                    "/GetTopRequestsVolume?" +
                    "registrationKey=" + registrationKey +
                    "&UserKey=" + userKey +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&period=" + period, result);
            Log.d(TAG, "getMasterRequestVolumeChartDataPoints: URL executed successfully");
        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException | InterruptedException e) {
            Log.e(TAG, "getMasterRequestVolumeChartDataPoints: error " + e.getMessage());
            throw  new QMSWebServiceException(e);
        } catch (Exception ex)  {
            Log.e(TAG, "getMasterRequestVolumeChartDataPoints: error " + ex.getMessage());
            throw  ex;
        }

        // A null return is not treated as an error. It is logged at debug level and the method
        // returns null instead of throwing, so callers must check for null before drawing.
        if (result != null) {
            Log.d(TAG, "getMasterRequestVolumeChartDataPoints: casting items from the returned object into array list");
            // The cast returns the DataPoints list held by the result object itself, not a copy,
            // so changes the caller makes are also visible through that object. DataPoints must
            // hold an ArrayList for the cast to succeed. Anything else throws ClassCastException
            // here, after the request itself has succeeded.
            resultsArrayList = (ArrayList<ChartDataPoint>) result.DataPoints;
        } else {
            Log.d(TAG, "getMasterRequestVolumeChartDataPoints: null return value");
        }

        Log.i(TAG, "getMasterRequestVolumeChartDataPoints: done.");
        return resultsArrayList;
    }

    /**
     * Same flow as the volume chart, against /GetTopRequestsProcessTimeAverage. Only the path and
     * the log text differ, so a change to the shared flow has to be repeated in this method and in
     * every sibling.
     */
    public ArrayList<ChartDataPoint> getMasterRequestProcessTimeAverageChartDataPoints() throws QMSWebServiceException {
        Log.i(TAG, "getMasterRequestProcessTimeAverageChartDataPoints: started");

        ChartDataPointArray result = new ChartDataPointArray();
        ArrayList<ChartDataPoint> resultsArrayList = null;

        try {
            Log.d(TAG, "getMasterRequestProcessTimeAverageChartDataPoints: executing ...");
            Log.d(TAG, "getMasterRequestProcessTimeAverageChartDataPoints: " + getServiceUrl() +
                    "/GetTopRequestsProcessTimeAverage?" +
                    "registrationKey=***" +
                    "&UserKey=***" +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&period=" + period);
            // Uses the same query shape as /GetTopRequestsVolume. Called back to back with no
            // setPeriod in between, the two charts therefore cover the same period.
            result = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                    "/GetTopRequestsProcessTimeAverage?" +
                    "registrationKey=" + registrationKey +
                    "&UserKey=" + userKey +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&period=" + period, result);
            Log.d(TAG, "getMasterRequestProcessTimeAverageChartDataPoints: URL executed successfully");
        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException | InterruptedException e) {
            Log.e(TAG, "getMasterRequestProcessTimeAverageChartDataPoints: error " + e.getMessage());
            throw  new QMSWebServiceException(e);
        } catch (Exception ex)  {
            Log.e(TAG, "getMasterRequestProcessTimeAverageChartDataPoints: error " + ex.getMessage());
            throw  ex;
        }

        // When result is null, the list stays null. A non-null result whose DataPoints field is
        // null also yields null, because casting a null reference succeeds in Java.
        if (result != null) {
            Log.d(TAG, "getMasterRequestProcessTimeAverageChartDataPoints: casting items from the returned object into array list");
            resultsArrayList = (ArrayList<ChartDataPoint>) result.DataPoints;
        } else {
            Log.d(TAG, "getMasterRequestProcessTimeAverageChartDataPoints: null return value");
        }

        Log.i(TAG, "getMasterRequestProcessTimeAverageChartDataPoints: done.");
        return resultsArrayList;
    }

    /**
     * Fetches the top requests efficiency series from /getTopRequestsEfficiency. Unlike its two
     * siblings, this path begins with a lower-case letter, and the string is sent with exactly
     * that casing.
     */
    public ArrayList<ChartDataPoint> getMasterRequestEfficiencyChartDataPoints() throws QMSWebServiceException {
        Log.i(TAG, "getMasterRequestEfficiencyChartDataPoints: started");

        ChartDataPointArray result = new ChartDataPointArray();
        ArrayList<ChartDataPoint> resultsArrayList = null;

        try {
            Log.d(TAG, "getMasterRequestEfficiencyChartDataPoints: executing ...");
            Log.d(TAG, "getMasterRequestEfficiencyChartDataPoints: " + getServiceUrl() +
                    "/getTopRequestsEfficiency?" +
                    "registrationKey=***" +
                    "&UserKey=***" +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&period=" + period);
            // Query names are concatenated as written: registrationKey starts lower-case, while
            // UserKey, PropertyCode and DepartmentCode start upper-case. Renaming any of them
            // changes the request the service receives.
            result = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                    "/getTopRequestsEfficiency?" +
                    "registrationKey=" + registrationKey +
                    "&UserKey=" + userKey +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&period=" + period, result);
            Log.d(TAG, "getMasterRequestEfficiencyChartDataPoints: URL executed successfully");
        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException | InterruptedException e) {
            Log.e(TAG, "getMasterRequestEfficiencyChartDataPoints: error " + e.getMessage());
            throw  new QMSWebServiceException(e);
        } catch (Exception ex)  {
            Log.e(TAG, "getMasterRequestEfficiencyChartDataPoints: error " + ex.getMessage());
            throw  ex;
        }

        // A response with an empty DataPoints list passes through unchanged as an empty list.
        // Callers therefore see three cases: a list with items, an empty list, or null.
        if (result != null) {
            Log.d(TAG, "getMasterRequestEfficiencyChartDataPoints: casting items from the returned object into array list");
            resultsArrayList = (ArrayList<ChartDataPoint>) result.DataPoints;
        } else {
            Log.d(TAG, "getMasterRequestEfficiencyChartDataPoints: null return value");
        }

        Log.i(TAG, "getMasterRequestEfficiencyChartDataPoints: done.");
        return resultsArrayList;
    }

    /**
     * Category volume series from /GetCategoryVolume. Like the master request charts, it depends
     * on the period stored beforehand and on both keys from the constructor.
     */
    public ArrayList<ChartDataPoint> getCategoryVolumeChartDataPoints() throws QMSWebServiceException {
        Log.i(TAG, "getCategoryVolumeChartDataPoints: started");

        ChartDataPointArray result = new ChartDataPointArray();
        ArrayList<ChartDataPoint> resultsArrayList = null;

        try {
            Log.d(TAG, "getCategoryVolumeChartDataPoints: executing ...");
            Log.d(TAG, "getCategoryVolumeChartDataPoints: " + getServiceUrl() +
                    "/GetCategoryVolume?" +
                    "registrationKey=***" +
                    "&UserKey=***" +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&period=" + period);
            // The return value is assigned directly. If the call throws, result still holds the
            // empty instance, but the catch blocks always rethrow, so that instance is never
            // unwrapped or returned.
            result = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                    "/GetCategoryVolume?" +
                    "registrationKey=" + registrationKey +
                    "&UserKey=" + userKey +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&period=" + period, result);
            Log.d(TAG, "getCategoryVolumeChartDataPoints: URL executed successfully");
        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException | InterruptedException e) {
            Log.e(TAG, "getCategoryVolumeChartDataPoints: error " + e.getMessage());
            // Wrapping keeps one failure type for callers no matter which layer failed, whether
            // network, XML parsing, JSON or thread interruption.
            throw  new QMSWebServiceException(e);
        } catch (Exception ex)  {
            Log.e(TAG, "getCategoryVolumeChartDataPoints: error " + ex.getMessage());
            throw  ex;
        }

        if (result != null) {
            Log.d(TAG, "getCategoryVolumeChartDataPoints: casting items from the returned object into array list");
            resultsArrayList = (ArrayList<ChartDataPoint>) result.DataPoints;
        } else {
            Log.d(TAG, "getCategoryVolumeChartDataPoints: null return value");
        }

        Log.i(TAG, "getCategoryVolumeChartDataPoints: done.");
        return resultsArrayList;
    }

    /**
     * Category average process time from /GetCategoryAverageProcessTime. The method name ends in
     * ProcessTime while the path says AverageProcessTime, so match the service by the path, not
     * the method name.
     */
    public ArrayList<ChartDataPoint> getCategoryProcessTimeChartDataPoints() throws QMSWebServiceException {
        Log.i(TAG, "getCategoryProcessTimeChartDataPoints: started");

        ChartDataPointArray result = new ChartDataPointArray();
        ArrayList<ChartDataPoint> resultsArrayList = null;

        try {
            Log.d(TAG, "getCategoryProcessTimeChartDataPoints: executing ...");
            Log.d(TAG, "getCategoryProcessTimeChartDataPoints: " + getServiceUrl() +
                    "/GetCategoryAverageProcessTime?" +
                    "registrationKey=***" +
                    "&UserKey=***" +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&period=" + period);
            // The URL is built fresh on every call, so a period changed with setPeriod since the
            // previous call is picked up here.
            result = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                    "/GetCategoryAverageProcessTime?" +
                    "registrationKey=" + registrationKey +
                    "&UserKey=" + userKey +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&period=" + period, result);
            Log.d(TAG, "getCategoryProcessTimeChartDataPoints: URL executed successfully");
        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException | InterruptedException e) {
            Log.e(TAG, "getCategoryProcessTimeChartDataPoints: error " + e.getMessage());
            throw  new QMSWebServiceException(e);
        } catch (Exception ex)  {
            Log.e(TAG, "getCategoryProcessTimeChartDataPoints: error " + ex.getMessage());
            throw  ex;
        }

        if (result != null) {
            Log.d(TAG, "getCategoryVolumeChartDataPoints: casting items from the returned object into array list");
            resultsArrayList = (ArrayList<ChartDataPoint>) result.DataPoints;
        } else {
            Log.d(TAG, "getCategoryVolumeChartDataPoints: null return value");
        }

        Log.i(TAG, "getCategoryProcessTimeChartDataPoints: done.");
        return resultsArrayList;
    }

    /**
     * Category efficiency ratio from /getCategoryEfficiencyRatio, another path with a lower-case
     * first letter. No sorting or filtering is applied to what comes back.
     */
    public ArrayList<ChartDataPoint> getCategoryEfficiencyChartDataPoints() throws QMSWebServiceException {
        Log.i(TAG, "getCategoryEfficiencyChartDataPoints: started");

        ChartDataPointArray result = new ChartDataPointArray();
        ArrayList<ChartDataPoint> resultsArrayList = null;

        try {
            Log.d(TAG, "getCategoryEfficiencyChartDataPoints: executing ...");
            Log.d(TAG, "getCategoryEfficiencyChartDataPoints: " + getServiceUrl() +
                    "/getCategoryEfficiencyRatio?" +
                    "registrationKey=***" +
                    "&UserKey=***" +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&period=" + period);
            // Only the path segment differs from the other category requests. The period and the
            // two empty codes are appended in the same order.
            result = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                    "/getCategoryEfficiencyRatio?" +
                    "registrationKey=" + registrationKey +
                    "&UserKey=" + userKey +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&period=" + period, result);
            Log.d(TAG, "getCategoryEfficiencyChartDataPoints: URL executed successfully");
        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException | InterruptedException e) {
            Log.e(TAG, "getCategoryEfficiencyChartDataPoints: error " + e.getMessage());
            throw  new QMSWebServiceException(e);
        } catch (Exception ex)  {
            Log.e(TAG, "getCategoryEfficiencyChartDataPoints: error " + ex.getMessage());
            throw  ex;
        }

        if (result != null) {
            Log.d(TAG, "getCategoryEfficiencyChartDataPoints: casting items from the returned object into array list");
            resultsArrayList = (ArrayList<ChartDataPoint>) result.DataPoints;
        } else {
            Log.d(TAG, "getCategoryEfficiencyChartDataPoints: null return value");
        }

        Log.i(TAG, "getCategoryEfficiencyChartDataPoints: done.");
        return resultsArrayList;
    }

    /**
     * Volume grouped by source, from /getVolumeBySource. This starts a run of four source charts
     * that share one query shape and differ only in path.
     */
    public ArrayList<ChartDataPoint> getMasterSourceVolumeChartDataPoints() throws QMSWebServiceException {
        Log.i(TAG, "getMasterSourceVolumeChartDataPoints: started");

        ChartDataPointArray result = new ChartDataPointArray();
        ArrayList<ChartDataPoint> resultsArrayList = null;

        try {
            Log.d(TAG, "getMasterSourceVolumeChartDataPoints: executing ...");
            Log.d(TAG, "getMasterSourceVolumeChartDataPoints: " + getServiceUrl() +
                    "/getVolumeBySource?" +
                    "registrationKey=***" +
                    "&UserKey=***" +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&period=" + period);
            // Example with the period set to 7: getServiceUrl() followed by
            // /getVolumeBySource?registrationKey=<key>&UserKey=<key>&PropertyCode=&DepartmentCode=&period=7.
            result = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                    "/getVolumeBySource?" +
                    "registrationKey=" + registrationKey +
                    "&UserKey=" + userKey +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&period=" + period, result);
            Log.d(TAG, "getMasterSourceVolumeChartDataPoints: URL executed successfully");
        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException | InterruptedException e) {
            Log.e(TAG, "getMasterSourceVolumeChartDataPoints: error " + e.getMessage());
            throw  new QMSWebServiceException(e);
        } catch (Exception ex)  {
            Log.e(TAG, "getMasterSourceVolumeChartDataPoints: error " + ex.getMessage());
            throw  ex;
        }

        if (result != null) {
            Log.d(TAG, "getMasterSourceVolumeChartDataPoints: casting items from the returned object into array list");
            resultsArrayList = (ArrayList<ChartDataPoint>) result.DataPoints;
        } else {
            Log.d(TAG, "getMasterSourceVolumeChartDataPoints: null return value");
        }

        Log.i(TAG, "getMasterSourceVolumeChartDataPoints: done.");
        return resultsArrayList;
    }

    /**
     * Overdue volume by source, from /GetOverdueBySource. Apart from the keys and the two empty
     * codes, the period is its only input; no threshold or date is sent from here.
     */
    public ArrayList<ChartDataPoint> getMasterSourceOverdueVolumeChartDataPoints() throws QMSWebServiceException {
        Log.i(TAG, "getMasterSourceOverdueVolumeChartDataPoints: started");

        ChartDataPointArray result = new ChartDataPointArray();
        ArrayList<ChartDataPoint> resultsArrayList = null;

        try {
            Log.d(TAG, "getMasterSourceOverdueVolumeChartDataPoints: executing ...");
            Log.d(TAG, "getMasterSourceOverdueVolumeChartDataPoints: " + getServiceUrl() +
                    "/GetOverdueBySource?" +
                    "registrationKey=***" +
                    "&UserKey=***" +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&period=" + period);
            // Checked failures of this request surface as QMSWebServiceException, so a caller
            // loading several charts needs just one catch around each call.
            result = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                    "/GetOverdueBySource?" +
                    "registrationKey=" + registrationKey +
                    "&UserKey=" + userKey +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&period=" + period, result);
            Log.d(TAG, "getMasterSourceOverdueVolumeChartDataPoints: URL executed successfully");
        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException | InterruptedException e) {
            Log.e(TAG, "getMasterSourceOverdueVolumeChartDataPoints: error " + e.getMessage());
            throw  new QMSWebServiceException(e);
        } catch (Exception ex)  {
            Log.e(TAG, "getMasterSourceOverdueVolumeChartDataPoints: error " + ex.getMessage());
            throw  ex;
        }

        if (result != null) {
            Log.d(TAG, "getMasterSourceOverdueVolumeChartDataPoints: casting items from the returned object into array list");
            resultsArrayList = (ArrayList<ChartDataPoint>) result.DataPoints;
        } else {
            Log.d(TAG, "getMasterSourceOverdueVolumeChartDataPoints: null return value");
        }

        Log.i(TAG, "getMasterSourceOverdueVolumeChartDataPoints: done.");
        return resultsArrayList;
    }

    /**
     * Process time by source, from /getProcessTimeBySource, with the standard period query.
     */
    public ArrayList<ChartDataPoint> getMasterSourceProcessTimeChartDataPoints() throws QMSWebServiceException {
        Log.i(TAG, "getMasterSourceProcessTimeChartDataPoints: started");

        ChartDataPointArray result = new ChartDataPointArray();
        ArrayList<ChartDataPoint> resultsArrayList = null;

        try {
            Log.d(TAG, "getMasterSourceProcessTimeChartDataPoints: executing ...");
            Log.d(TAG, "getMasterSourceProcessTimeChartDataPoints: " + getServiceUrl() +
                    "/getProcessTimeBySource?" +
                    "registrationKey=***" +
                    "&UserKey=***" +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&period=" + period);
            // A failure here is wrapped and rethrown before the null check runs. The null branch
            // below therefore only covers a call that returned normally with no object.
            result = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                    "/getProcessTimeBySource?" +
                    "registrationKey=" + registrationKey +
                    "&UserKey=" + userKey +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&period=" + period, result);
            Log.d(TAG, "getMasterSourceProcessTimeChartDataPoints: URL executed successfully");
        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException | InterruptedException e) {
            Log.e(TAG, "getMasterSourceProcessTimeChartDataPoints: error " + e.getMessage());
            throw  new QMSWebServiceException(e);
        } catch (Exception ex)  {
            Log.e(TAG, "getMasterSourceProcessTimeChartDataPoints: error " + ex.getMessage());
            throw  ex;
        }

        if (result != null) {
            Log.d(TAG, "getMasterSourceProcessTimeChartDataPoints: casting items from the returned object into array list");
            resultsArrayList = (ArrayList<ChartDataPoint>) result.DataPoints;
        } else {
            Log.d(TAG, "getMasterSourceProcessTimeChartDataPoints: null return value");
        }

        Log.i(TAG, "getMasterSourceProcessTimeChartDataPoints: done.");
        return resultsArrayList;
    }

    /**
     * Efficiency by source, from /getEfficiencyBySource, the last of the source group. Like the
     * others, it reads the shared period field at call time.
     */
    public ArrayList<ChartDataPoint> getMasterSourceEfficiencyChartDataPoints() throws QMSWebServiceException {
        Log.i(TAG, "getMasterSourceEfficiencyChartDataPoints: started");

        ChartDataPointArray result = new ChartDataPointArray();
        ArrayList<ChartDataPoint> resultsArrayList = null;

        try {
            Log.d(TAG, "getMasterSourceEfficiencyChartDataPoints: executing ...");
            Log.d(TAG, "getMasterSourceEfficiencyChartDataPoints: " + getServiceUrl() +
                    "/getEfficiencyBySource?" +
                    "registrationKey=***" +
                    "&UserKey=***" +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&period=" + period);
            // Same key masking rule as every request: the debug line above prints ***, while this
            // line sends the real keys.
            result = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                    "/getEfficiencyBySource?" +
                    "registrationKey=" + registrationKey +
                    "&UserKey=" + userKey +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&period=" + period, result);
            Log.d(TAG, "getMasterSourceEfficiencyChartDataPoints: URL executed successfully");
        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException | InterruptedException e) {
            Log.e(TAG, "getMasterSourceEfficiencyChartDataPoints: error " + e.getMessage());
            throw  new QMSWebServiceException(e);
        } catch (Exception ex)  {
            Log.e(TAG, "getMasterSourceEfficiencyChartDataPoints: error " + ex.getMessage());
            throw  ex;
        }

        if (result != null) {
            Log.d(TAG, "getMasterSourceEfficiencyChartDataPoints: casting items from the returned object into array list");
            resultsArrayList = (ArrayList<ChartDataPoint>) result.DataPoints;
        } else {
            Log.d(TAG, "getMasterSourceEfficiencyChartDataPoints: null return value");
        }

        Log.i(TAG, "getMasterSourceEfficiencyChartDataPoints: done.");
        return resultsArrayList;
    }

    /**
     * Fetches the series from /GetCourtesyCallVolume with the standard period query and the two
     * empty codes.
     */
    public ArrayList<ChartDataPoint> getMasterCCallChartDataPoints() throws QMSWebServiceException {
        Log.i(TAG, "getMasterCCallChartDataPoints: started");

        ChartDataPointArray result = new ChartDataPointArray();
        ArrayList<ChartDataPoint> resultsArrayList = null;

        try {
            Log.d(TAG, "getMasterCCallChartDataPoints: executing ...");
            Log.d(TAG, "getMasterCCallChartDataPoints: " + getServiceUrl() +
                    "/GetCourtesyCallVolume?" +
                    "registrationKey=***" +
                    "&UserKey=***" +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&period=" + period);
            // The response goes through the same unwrapping as every chart, so this method also
            // returns null when the call returns null.
            result = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                    "/GetCourtesyCallVolume?" +
                    "registrationKey=" + registrationKey +
                    "&UserKey=" + userKey +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&period=" + period, result);
            Log.d(TAG, "getMasterCCallChartDataPoints: URL executed successfully");
        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException | InterruptedException e) {
            Log.e(TAG, "getMasterCCallChartDataPoints: error " + e.getMessage());
            throw  new QMSWebServiceException(e);
        } catch (Exception ex)  {
            Log.e(TAG, "getMasterCCallChartDataPoints: error " + ex.getMessage());
            throw  ex;
        }

        if (result != null) {
            Log.d(TAG, "getMasterCCallChartDataPoints: casting items from the returned object into array list");
            resultsArrayList = (ArrayList<ChartDataPoint>) result.DataPoints;
        } else {
            Log.d(TAG, "getMasterCCallChartDataPoints: null return value");
        }

        Log.i(TAG, "getMasterCCallChartDataPoints: done.");
        return resultsArrayList;
    }

    /**
     * Department volume, from /getDepartmentVolume. DepartmentCode is still sent empty, so the
     * request names no single department.
     */
    public ArrayList<ChartDataPoint> getMasterDepartmentVolumeChartDataPoints() throws QMSWebServiceException {
        Log.i(TAG, "getMasterDepartmentVolumeChartDataPoints: started");

        ChartDataPointArray result = new ChartDataPointArray();
        ArrayList<ChartDataPoint> resultsArrayList = null;

        try {
            Log.d(TAG, "getMasterDepartmentVolumeChartDataPoints: executing ...");
            Log.d(TAG, "getMasterDepartmentVolumeChartDataPoints: " + getServiceUrl() +
                    "/getDepartmentVolume?" +
                    "registrationKey=***" +
                    "&UserKey=***" +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&period=" + period);
            // With the period set to 30, the query is
            // registrationKey=<key>&UserKey=<key>&PropertyCode=&DepartmentCode=&period=30,
            // identical in shape to the source and category charts.
            result = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                    "/getDepartmentVolume?" +
                    "registrationKey=" + registrationKey +
                    "&UserKey=" + userKey +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&period=" + period, result);
            Log.d(TAG, "getMasterDepartmentVolumeChartDataPoints: URL executed successfully");
        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException | InterruptedException e) {
            Log.e(TAG, "getMasterDepartmentVolumeChartDataPoints: error " + e.getMessage());
            throw  new QMSWebServiceException(e);
        } catch (Exception ex)  {
            Log.e(TAG, "getMasterDepartmentVolumeChartDataPoints: error " + ex.getMessage());
            throw ex;
        }

        if (result != null) {
            Log.d(TAG, "getMasterDepartmentVolumeChartDataPoints: casting items from the returned object into array list");
            resultsArrayList = (ArrayList<ChartDataPoint>) result.DataPoints;
        } else {
            Log.d(TAG, "getMasterDepartmentVolumeChartDataPoints: null return value");
        }

        Log.i(TAG, "getMasterDepartmentVolumeChartDataPoints: done.");
        return resultsArrayList;
    }

    /**
     * Department process time, from /getDepartmentProcessTime, the second of four department
     * charts that share this query shape.
     */
    public ArrayList<ChartDataPoint> getMasterDepartmentProcessTimeChartDataPoints() throws QMSWebServiceException {
        Log.i(TAG, "getMasterDepartmentProcessTimeChartDataPoints: started");

        ChartDataPointArray result = new ChartDataPointArray();
        ArrayList<ChartDataPoint> resultsArrayList = null;

        try {
            Log.d(TAG, "getMasterDepartmentProcessTimeChartDataPoints: executing ...");
            Log.d(TAG, "getMasterDepartmentProcessTimeChartDataPoints: " + getServiceUrl() +
                    "/getDepartmentProcessTime?" +
                    "registrationKey=***" +
                    "&UserKey=***" +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&period=" + period);
            // If the period was never set, this request carries &period=null, like every other
            // period-based chart.
            result = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                    "/getDepartmentProcessTime?" +
                    "registrationKey=" + registrationKey +
                    "&UserKey=" + userKey +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&period=" + period, result);
            Log.d(TAG, "getMasterDepartmentProcessTimeChartDataPoints: URL executed successfully");
        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException | InterruptedException e) {
            Log.e(TAG, "getMasterDepartmentProcessTimeChartDataPoints: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception ex) {
            Log.e(TAG, "getMasterDepartmentProcessTimeChartDataPoints: error " + ex.getMessage());
            throw ex;
        }

        if (result != null) {
            Log.d(TAG, "getMasterDepartmentProcessTimeChartDataPoints: casting items from the returned object into array list");
            resultsArrayList = (ArrayList<ChartDataPoint>) result.DataPoints;
        } else {
            Log.d(TAG, "getMasterDepartmentProcessTimeChartDataPoints: null return value");
        }

        Log.i(TAG, "getMasterDepartmentProcessTimeChartDataPoints: done.");
        return resultsArrayList;
    }

    /**
     * Department efficiency, from /getDepartmentEfficiency. Its flow and null handling match the
     * other department requests.
     */
    public ArrayList<ChartDataPoint> getMasterDepartmentEfficiencyChartDataPoints() throws QMSWebServiceException {
        Log.i(TAG, "getMasterDepartmentEfficiencyChartDataPoints: started");

        ChartDataPointArray result = new ChartDataPointArray();
        ArrayList<ChartDataPoint> resultsArrayList = null;

        try {
            Log.d(TAG, "getMasterDepartmentEfficiencyChartDataPoints: executing ...");
            Log.d(TAG, "getMasterDepartmentEfficiencyChartDataPoints: " + getServiceUrl() +
                    "/getDepartmentEfficiency?" +
                    "registrationKey=***" +
                    "&UserKey=***" +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&period=" + period);
            // A runtime exception thrown from this call skips the wrapping and reaches the caller
            // in its original type after being logged.
            result = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                    "/getDepartmentEfficiency?" +
                    "registrationKey=" + registrationKey +
                    "&UserKey=" + userKey +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&period=" + period, result);
            Log.d(TAG, "getMasterDepartmentEfficiencyChartDataPoints: URL executed successfully");
        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException | InterruptedException e) {
            Log.e(TAG, "getMasterDepartmentEfficiencyChartDataPoints: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception ex) {
            Log.e(TAG, "getMasterDepartmentEfficiencyChartDataPoints: error " + ex.getMessage());
            throw ex;
        }

        if (result != null) {
            Log.d(TAG, "getMasterDepartmentEfficiencyChartDataPoints: casting items from the returned object into array list");
            resultsArrayList = (ArrayList<ChartDataPoint>) result.DataPoints;
        } else {
            Log.d(TAG, "getMasterDepartmentEfficiencyChartDataPoints: null return value");
        }

        Log.i(TAG, "getMasterDepartmentEfficiencyChartDataPoints: done.");
        return resultsArrayList;

    }

    /**
     * Overdue volume per department, from /GetDepartmentOverdue. The method name says
     * OverdueVolume while the path says only Overdue.
     */
    public ArrayList<ChartDataPoint> getMasterDepartmentOverdueVolumeChartDataPoints() throws QMSWebServiceException {
        Log.i(TAG, "getMasterDepartmentOverdueVolumeChartDataPoints: started");

        ChartDataPointArray result = new ChartDataPointArray();
        ArrayList<ChartDataPoint> resultsArrayList = null;

        try {
            Log.d(TAG, "getMasterDepartmentOverdueVolumeChartDataPoints: executing ...");
            Log.d(TAG, "getMasterDepartmentOverdueVolumeChartDataPoints: " + getServiceUrl() +
                    "/GetDepartmentOverdue?" +
                    "registrationKey=***" +
                    "&UserKey=***" +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&period=" + period);
            // The URL ends with the period value, just as in the source overdue request, so both
            // overdue charts follow the same setPeriod value.
            result = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                    "/GetDepartmentOverdue?" +
                    "registrationKey=" + registrationKey +
                    "&UserKey=" + userKey +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&period=" + period, result);
            Log.d(TAG, "getMasterDepartmentOverdueVolumeChartDataPoints: URL executed successfully");
        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException | InterruptedException e) {
            Log.e(TAG, "getMasterDepartmentOverdueVolumeChartDataPoints: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception ex) {
            Log.e(TAG, "getMasterDepartmentOverdueVolumeChartDataPoints: error " + ex.getMessage());
            throw ex;
        }

        if (result != null) {
            Log.d(TAG, "getMasterDepartmentOverdueVolumeChartDataPoints: casting items from the returned object into array list");
            resultsArrayList = (ArrayList<ChartDataPoint>) result.DataPoints;
        } else {
            Log.d(TAG, "getMasterDepartmentOverdueVolumeChartDataPoints: null return value");
        }

        Log.i(TAG, "getMasterDepartmentOverdueVolumeChartDataPoints: done.");
        return resultsArrayList;
    }

    /**
     * Work volume breakdown, from /GetWorkVolumeBreakdown. It is the first request that adds
     * IntervalType and Intervals, placing them before the period.
     */
    public ArrayList<ChartDataPoint> getWorkVolumeBreakdownChartDataPoints() throws QMSWebServiceException {
        Log.i(TAG, "getWorkVolumeBreakdownChartDataPoints: started");

        ChartDataPointArray result = new ChartDataPointArray();
        ArrayList<ChartDataPoint> resultsArrayList = null;

        try {
            Log.d(TAG, "getWorkVolumeBreakdownChartDataPoints: executing ...");
            Log.d(TAG, "getWorkVolumeBreakdownChartDataPoints: " + getServiceUrl() +
                    "/GetWorkVolumeBreakdown?" +
                    "registrationKey=***" +
                    "&UserKey=***" +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&IntervalType=" + IntervalType_Hours +
                    "&Intervals=" + Intervals +
                    "&period=" + period);
            // Parameters go in this order: PropertyCode, DepartmentCode, IntervalType, Intervals,
            // period. With the period set to 30, the tail is
            // &DepartmentCode=&IntervalType=1&Intervals=12&period=30. Changing either constant
            // changes all three breakdown requests at once.
            result = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                    "/GetWorkVolumeBreakdown?" +
                    "registrationKey=" + registrationKey +
                    "&UserKey=" + userKey +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&IntervalType=" + IntervalType_Hours +
                    "&Intervals=" + Intervals +
                    "&period=" + period, result);
            Log.d(TAG, "getWorkVolumeBreakdownChartDataPoints: URL executed successfully");
        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException | InterruptedException e) {
            Log.e(TAG, "getWorkVolumeBreakdownChartDataPoints: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception ex) {
            Log.e(TAG, "getWorkVolumeBreakdownChartDataPoints: error " + ex.getMessage());
            throw ex;
        }

        if (result != null) {
            Log.d(TAG, "getWorkVolumeBreakdownChartDataPoints: casting items from the returned object into array list");
            resultsArrayList = (ArrayList<ChartDataPoint>) result.DataPoints;
        } else {
            Log.d(TAG, "getWorkVolumeBreakdownChartDataPoints: null return value");
        }

        Log.i(TAG, "getWorkVolumeBreakdownChartDataPoints: done.");
        return resultsArrayList;
    }

    /**
     * Average process time breakdown, from /GetWorkProcessTimeAverageBreakdown, sent with the same
     * interval parameters as the volume breakdown.
     */
    public ArrayList<ChartDataPoint> getWorkProcessTimeAverageBreakdownChartDataPoints() throws QMSWebServiceException {
        Log.i(TAG, "getWorkProcessTimeAverageBreakdownChartDataPoints: started");

        ChartDataPointArray result = new ChartDataPointArray();
        ArrayList<ChartDataPoint> resultsArrayList = null;

        try {
            Log.d(TAG, "getWorkProcessTimeAverageBreakdownChartDataPoints: executing ...");
            Log.d(TAG, "getWorkProcessTimeAverageBreakdownChartDataPoints: " + getServiceUrl() +
                    "/GetWorkProcessTimeAverageBreakdown?" +
                    "registrationKey=***" +
                    "&UserKey=***" +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&IntervalType=" + IntervalType_Hours +
                    "&Intervals=" + Intervals +
                    "&period=" + period);
            // Both interval values come from the static constants, so callers cannot change the
            // interval count per request. Only the period varies between calls.
            result = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                    "/GetWorkProcessTimeAverageBreakdown?" +
                    "registrationKey=" + registrationKey +
                    "&UserKey=" + userKey +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&IntervalType=" + IntervalType_Hours +
                    "&Intervals=" + Intervals +
                    "&period=" + period, result);
            Log.d(TAG, "getWorkProcessTimeAverageBreakdownChartDataPoints: URL executed successfully");
        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException | InterruptedException e) {
            Log.e(TAG, "getWorkProcessTimeAverageBreakdownChartDataPoints: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception ex) {
            Log.e(TAG, "getWorkProcessTimeAverageBreakdownChartDataPoints: error " + ex.getMessage());
            throw ex;
        }

        if (result != null) {
            Log.d(TAG, "getWorkProcessTimeAverageBreakdownChartDataPoints: casting items from the returned object into array list");
            resultsArrayList = (ArrayList<ChartDataPoint>) result.DataPoints;
        } else {
            Log.d(TAG, "getWorkProcessTimeAverageBreakdownChartDataPoints: null return value");
        }

        Log.i(TAG, "getWorkProcessTimeAverageBreakdownChartDataPoints: done.");
        return resultsArrayList;
    }

    /**
     * Average efficiency breakdown, from /GetWorkEfficiencyAverageBreakdown, the last of the three
     * requests that carry IntervalType and Intervals.
     */
    public ArrayList<ChartDataPoint> getWorkEfficiencyAverageBreakdownChartDataPoints() throws QMSWebServiceException {
        Log.i(TAG, "getWorkEfficiencyAverageBreakdownChartDataPoints: started");

        ChartDataPointArray result = new ChartDataPointArray();
        ArrayList<ChartDataPoint> resultsArrayList = null;

        try {
            Log.d(TAG, "getWorkEfficiencyAverageBreakdownChartDataPoints: executing ...");
            Log.d(TAG, "getWorkEfficiencyAverageBreakdownChartDataPoints: " + getServiceUrl() +
                    "/GetWorkEfficiencyAverageBreakdown?" +
                    "registrationKey=***" +
                    "&UserKey=***" +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&IntervalType=" + IntervalType_Hours +
                    "&Intervals=" + Intervals +
                    "&period=" + period);
            // The interval constants are concatenated as ints, so the query holds their decimal
            // text, 1 and 12.
            result = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                    "/GetWorkEfficiencyAverageBreakdown?" +
                    "registrationKey=" + registrationKey +
                    "&UserKey=" + userKey +
                    "&PropertyCode=" +
                    "&DepartmentCode=" +
                    "&IntervalType=" + IntervalType_Hours +
                    "&Intervals=" + Intervals +
                    "&period=" + period, result);
            Log.d(TAG, "getWorkEfficiencyAverageBreakdownChartDataPoints: URL executed successfully");
        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException | InterruptedException e) {
            Log.e(TAG, "getWorkEfficiencyAverageBreakdownChartDataPoints: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception ex) {
            Log.e(TAG, "getWorkEfficiencyAverageBreakdownChartDataPoints: error " + ex.getMessage());
            throw ex;
        }

        if (result != null) {
            Log.d(TAG, "getWorkEfficiencyAverageBreakdownChartDataPoints: casting items from the returned object into array list");
            resultsArrayList = (ArrayList<ChartDataPoint>) result.DataPoints;
        } else {
            Log.d(TAG, "getWorkEfficiencyAverageBreakdownChartDataPoints: null return value");
        }

        Log.i(TAG, "getWorkEfficiencyAverageBreakdownChartDataPoints: done.");
        return resultsArrayList;
    }

    /**
     * Pending requests by status, from /GetPendingRequestsByStatus. It sends no period, so
     * setPeriod has no effect on it, and it can run before any period is chosen.
     */
    public ArrayList<ChartDataPoint> getPendingRequestByStatusChartDataPoints() throws QMSWebServiceException {
        Log.i(TAG, "getPendingRequestByStatusChartDataPoints: started");

        ChartDataPointArray result = new ChartDataPointArray();
        // Same role as resultsArrayList in the methods above: it stays null until a non-null
        // result is unwrapped.
        ArrayList<ChartDataPoint> PendingRequestsChartDataPoints = null;

        try {
            Log.d(TAG, "getPendingRequestByStatusChartDataPoints: executing ...");
            Log.d(TAG, "getPendingRequestByStatusChartDataPoints: " + getServiceUrl() +
                    "/GetPendingRequestsByStatus?" +
                    "registrationKey=***" +
                    "&UserKey=***" +
                    "&PropertyCode=" +
                    "&DepartmentCode=");
            // The URL ends with &DepartmentCode= and nothing after it, because no period is
            // appended. Two calls therefore send the same URL whatever happens to the period field
            // in between.
            result = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                    "/GetPendingRequestsByStatus?" +
                    "registrationKey=" + registrationKey +
                    "&UserKey=" + userKey +
                    "&PropertyCode=" +
                    "&DepartmentCode=", result);
            Log.d(TAG, "getPendingRequestByStatusChartDataPoints: URL executed successfully");
        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException | InterruptedException e) {
            Log.e(TAG, "getPendingRequestByStatusChartDataPoints: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception ex) {
            Log.e(TAG, "getPendingRequestByStatusChartDataPoints: error " + ex.getMessage());
            throw ex;
        }
        if (result != null) {
            Log.d(TAG, "getPendingRequestByStatusChartDataPoints: casting items from the returned object into array list");
            PendingRequestsChartDataPoints = (ArrayList<ChartDataPoint>) result.DataPoints;
        } else {
            Log.d(TAG, "getPendingRequestByStatusChartDataPoints: null return value");
        }

        Log.i(TAG, "getPendingRequestByStatusChartDataPoints: done.");
        return PendingRequestsChartDataPoints;
    }

    /**
     * Pending work requests by source, from /GetPendingWorkrequestsBySource. This is a different
     * path from /GetPendingRequestsBySource, used further down, and the two are separate
     * endpoints.
     */
    public ArrayList<ChartDataPoint> getPendingWorkRequestsBySourceChartDataPoints() throws QMSWebServiceException {
        Log.i(TAG, "getPendingRequestByStatusChartDataPoints: started");
        
        ChartDataPointArray result = new ChartDataPointArray();
        ArrayList<ChartDataPoint> PendingRequestsChartDataPoints = null;
        
        try {
            Log.d(TAG, "getPendingRequestBySourceChartDataPoints: executing ...");
            Log.d(TAG, "getPendingRequestBySourceChartDataPoints: " + getServiceUrl() +
                    "/GetPendingWorkrequestsBySource?" +
                    "registrationKey=***" +
                    "&UserKey=***" +
                    "&PropertyCode=" +
                    "&DepartmentCode=");
            // The path spells Workrequests with a lower-case r, and it is sent exactly so. Like
            // the other pending requests, it carries no period.
            result = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                    "/GetPendingWorkrequestsBySource?" +
                    "registrationKey=" + registrationKey +
                    "&UserKey=" + userKey +
                    "&PropertyCode=" +
                    "&DepartmentCode=", result);
            Log.d(TAG, "getPendingRequestBySourceChartDataPoints: URL executed successfully");
        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException | InterruptedException e) {
            Log.e(TAG, "getPendingRequestBySourceChartDataPoints: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception ex) {
            Log.e(TAG, "getPendingRequestChartBySourceDataPoints: error " + ex.getMessage());
            throw ex;
        }
        if (result != null) {
            Log.d(TAG, "getPendingRequestBySourceChartDataPoints: casting items from the returned object into array list");
            PendingRequestsChartDataPoints = (ArrayList<ChartDataPoint>) result.DataPoints;
        } else {
            Log.d(TAG, "getPendingRequestBySourceChartDataPoints: null return value");
        }

        Log.i(TAG, "getPendingRequestBySourceChartDataPoints: done.");
        return PendingRequestsChartDataPoints;
    }

    /**
     * Pending work request volume, from /GetPendingWorkrequestsVolume. It is also free of the
     * period, so it depends only on the two keys.
     */
    public ArrayList<ChartDataPoint> getPendingWorkRequestsVolumeChartDataPoints() throws QMSWebServiceException {
        Log.i(TAG, "GetPendingWorkrequestsVolumeChartDataPoints: started");

        ChartDataPointArray result = new ChartDataPointArray();
        ArrayList<ChartDataPoint> countPendingWorkrequestsChartDataPoints = null;

        try {
            Log.d(TAG, "GetPendingWorkrequestsVolumeChartDataPoints: executing ...");
            Log.d(TAG, "GetPendingWorkrequestsVolumeChartDataPoints: " + getServiceUrl() +
                    "/GetPendingWorkrequestsVolume?" +
                    "registrationKey=***" +
                    "&UserKey=***" +
                    "&PropertyCode=" +
                    "&DepartmentCode=");
            // Only the keys and the two empty codes vary between these pending requests and the
            // charts above. The flow after the call is the same unwrap-or-null step.
            result = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                    "/GetPendingWorkrequestsVolume?" +
                    "registrationKey=" + registrationKey +
                    "&UserKey=" + userKey +
                    "&PropertyCode=" +
                    "&DepartmentCode=", result);
            Log.d(TAG, "GetPendingWorkrequestsVolumeChartDataPoints: URL executed successfully");
        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException | InterruptedException e) {
            Log.e(TAG, "GetPendingWorkrequestsVolumeChartDataPoints: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception ex) {
            Log.e(TAG, "GetPendingWorkrequestsVolumeChartDataPoints: error " + ex.getMessage());
            throw ex;
        }
        if (result != null) {
            Log.d(TAG, "GetPendingWorkrequestsVolumeChartDataPoints: casting items from the returned object into array list");
            countPendingWorkrequestsChartDataPoints = (ArrayList<ChartDataPoint>) result.DataPoints;
        } else {
            Log.d(TAG, "GetPendingWorkrequestsVolumeChartDataPoints: null return value");
        }

        Log.i(TAG, "GetPendingWorkrequestsVolumeChartDataPoints: done.");
        return countPendingWorkrequestsChartDataPoints;
    }

    /**
     * Pending requests by source, from /GetPendingRequestsBySource. It is the period-free
     * counterpart of the source charts and is distinct from the work-request variant above.
     */
    public ArrayList<ChartDataPoint> getPendingRequestBySourceChartDataPoints() throws QMSWebServiceException {
        Log.i(TAG, "getPendingRequestBySourceChartDataPoints: started");

        ChartDataPointArray result = new ChartDataPointArray();
        ArrayList<ChartDataPoint> PendingRequestsChartDataPoints = null;

        try {
            Log.d(TAG, "getPendingRequestBySourceChartDataPoints: executing ...");
            Log.d(TAG, "getPendingRequestBySourceChartDataPoints: " + getServiceUrl() +
                    "/GetPendingRequestsBySource?" +
                    "registrationKey=***" +
                    "&UserKey=***" +
                    "&PropertyCode=" +
                    "&DepartmentCode=");
            // The query holds the same four parameters as the other pending requests, with
            // PropertyCode and DepartmentCode empty.
            result = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                    "/GetPendingRequestsBySource?" +
                    "registrationKey=" + registrationKey +
                    "&UserKey=" + userKey +
                    "&PropertyCode=" +
                    "&DepartmentCode=", result);
            Log.d(TAG, "getPendingRequestBySourceChartDataPoints: URL executed successfully");
        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException | InterruptedException e) {
            Log.e(TAG, "getPendingRequestBySourceChartDataPoints: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception ex) {
            Log.e(TAG, "getPendingRequestBySourceChartDataPoints: error " + ex.getMessage());
            throw ex;
        }
        if (result != null) {
            Log.d(TAG, "getPendingRequestBySourceChartDataPoints: casting items from the returned object into array list");
            PendingRequestsChartDataPoints = (ArrayList<ChartDataPoint>) result.DataPoints;
        } else {
            Log.d(TAG, "getPendingRequestChartDataPoints: null return value");
        }

        Log.i(TAG, "getPendingRequestChartDataPoints: done.");
        return PendingRequestsChartDataPoints;
    }

    /**
     * Survey average score, from /GetSurveyAverageScoreChartDataPoints. The survey requests drop
     * PropertyCode and DepartmentCode and send only the two keys and the period.
     */
    public ArrayList<ChartDataPoint> getSurveyAverageScoreChartDataPoints() throws QMSWebServiceException {
        Log.i(TAG, "getSurveyAverageScoreChartDataPoints: started");

        ChartDataPointArray result = new ChartDataPointArray();
        ArrayList<ChartDataPoint> averageSurveyChartDataPoints = null;

        try {
            Log.d(TAG, "getSurveyAverageScoreChartDataPoints: executing ...");
            Log.d(TAG, "getSurveyAverageScoreChartDataPoints: " + getServiceUrl() +
                    "/GetSurveyAverageScoreChartDataPoints?" +
                    "registrationKey=***" +
                    "&UserKey=***" +
                    "&period=" + period);
            // Example with the period set to 30: getServiceUrl() followed by
            // /GetSurveyAverageScoreChartDataPoints?registrationKey=<key>&UserKey=<key>&period=30.
            result = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                    "/GetSurveyAverageScoreChartDataPoints?" +
                    "registrationKey=" + registrationKey +
                    "&UserKey=" + userKey +
                    "&period=" + period, result);
            Log.d(TAG, "getSurveyAverageScoreChartDataPoints: URL executed successfully");
        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException | InterruptedException e) {
            Log.e(TAG, "getSurveyAverageScoreChartDataPoints: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception ex) {
            Log.e(TAG, "getSurveyAverageScoreChartDataPoints: error " + ex.getMessage());
            throw ex;
        }
        if (result != null) {
            Log.d(TAG, "getSurveyAverageScoreChartDataPoints: casting items from the returned object into array list");
            averageSurveyChartDataPoints = (ArrayList<ChartDataPoint>) result.DataPoints;
        } else {
            Log.d(TAG, "getSurveyAverageScoreChartDataPoints: null return value");
        }

        Log.i(TAG, "getSurveyAverageScoreChartDataPoints: done.");
        return averageSurveyChartDataPoints;
    }

    /**
     * Survey response counts, from /GetSurveyResponsesChartDataPoints, using the same
     * three-parameter query as the average score chart.
     */
    public ArrayList<ChartDataPoint> getSurveyResponsesChartDataPoints() throws QMSWebServiceException {
        Log.i(TAG, "getSurveyResponsesChartDataPoints: started");

        ChartDataPointArray result = new ChartDataPointArray();
        ArrayList<ChartDataPoint> CountSurveyChartDataPoints = null;

        try {
            Log.d(TAG, "getSurveyResponsesChartDataPoints: executing ...");
            Log.d(TAG, "getSurveyResponsesChartDataPoints: " + getServiceUrl() +
                    "/GetSurveyResponsesChartDataPoints?" +
                    "registrationKey=***" +
                    "&UserKey=***" +
                    "&period=" + period);
            // As with every chart, a null return from this call leads to a null result for the
            // caller, not an exception.
            result = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                    "/GetSurveyResponsesChartDataPoints?" +
                    "registrationKey=" + registrationKey +
                    "&UserKey=" + userKey +
                    "&period=" + period, result);
            Log.d(TAG, "getSurveyResponsesChartDataPoints: URL executed successfully");
        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException | InterruptedException e) {
            Log.e(TAG, "getSurveyResponsesChartDataPoints: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception ex) {
            Log.e(TAG, "getSurveyResponsesChartDataPoints: error " + ex.getMessage());
            throw ex;
        }
        if (result != null) {
            Log.d(TAG, "getSurveyResponsesChartDataPoints: casting items from the returned object into array list");
            CountSurveyChartDataPoints = (ArrayList<ChartDataPoint>) result.DataPoints;
        } else {
            Log.d(TAG, "getSurveyResponsesChartDataPoints: null return value");
        }

        Log.i(TAG, "getSurveyResponsesChartDataPoints: done.");
        return CountSurveyChartDataPoints;
    }
    /**
     * Survey average score over time, from /GetSurveyAverageScoreTimeLineChartDataPoints. The
     * shared period field selects the window for the timeline.
     */
    public ArrayList<ChartDataPoint> getSurveyAverageScoreTimeLineChartDataPoints() throws QMSWebServiceException {
        Log.i(TAG, "getSurveyAverageScoreTimeLineChartDataPoints: started");

        ChartDataPointArray result = new ChartDataPointArray();
        ArrayList<ChartDataPoint> AverageSurveyScoreChartDataPoints = null;

        try {
            Log.d(TAG, "getSurveyAverageScoreTimeLineChartDataPoints: executing ...");
            Log.d(TAG, "getSurveyAverageScoreTimeLineChartDataPoints: " + getServiceUrl() +
                    "/GetSurveyAverageScoreTimeLineChartDataPoints?" +
                    "registrationKey=***" +
                    "&UserKey=***" +
                    "&DepartmentCode=" +
                    "&period=" + period);
            // The request itself carries only the two keys and the period, with no PropertyCode or
            // DepartmentCode.
            result = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                    "/GetSurveyAverageScoreTimeLineChartDataPoints?" +
                    "registrationKey=" + registrationKey +
                    "&UserKey=" + userKey +
                    "&period=" + period, result);
            Log.d(TAG, "getSurveyAverageScoreTimeLineChartDataPoints: URL executed successfully");
        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException | InterruptedException e) {
            Log.e(TAG, "getSurveyAverageScoreTimeLineChartDataPoints: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception ex) {
            Log.e(TAG, "getSurveyAverageScoreTimeLineChartDataPoints: error " + ex.getMessage());
            throw ex;
        }
        if (result != null) {
            Log.d(TAG, "getSurveyAverageScoreTimeLineChartDataPoints: casting items from the returned object into array list");
            AverageSurveyScoreChartDataPoints = (ArrayList<ChartDataPoint>) result.DataPoints;
        } else {
            Log.d(TAG, "getSurveyAverageScoreTimeLineChartDataPoints: null return value");
        }

        Log.i(TAG, "getSurveyResponsesChartDataPoints: done.");
        return AverageSurveyScoreChartDataPoints;
    }
    /**
     * Survey response counts over time, from /GetSurveyResponsesTimeLineChartDataPoints. It
     * follows the same period rule as the other survey methods.
     */
    public ArrayList<ChartDataPoint> getSurveyResponsesTimeLineChartDataPoints() throws QMSWebServiceException {
        Log.i(TAG, "getSurveyResponsesTimeLineChartDataPoints: started");

        ChartDataPointArray result = new ChartDataPointArray();
        ArrayList<ChartDataPoint> CountSurveyScoreChartDataPoints = null;

        try {
            Log.d(TAG, "getSurveyResponsesTimeLineChartDataPoints: executing ...");
            Log.d(TAG, "getSurveyResponsesTimeLineChartDataPoints: " + getServiceUrl() +
                    "/GetSurveyResponsesTimeLineChartDataPoints?" +
                    "registrationKey=***" +
                    "&UserKey=***" +
                    "&period=" + period);
            // With the period set to 30, the query is
            // registrationKey=<key>&UserKey=<key>&period=30. An unset period sends period=null
            // here too.
            result = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                    "/GetSurveyResponsesTimeLineChartDataPoints?" +
                    "registrationKey=" + registrationKey +
                    "&UserKey=" + userKey +
                    "&period=" + period, result);
            Log.d(TAG, "getSurveyResponsesTimeLineChartDataPoints: URL executed successfully");
        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException | InterruptedException e) {
            Log.e(TAG, "getSurveyResponsesTimeLineChartDataPoints: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception ex) {
            Log.e(TAG, "getSurveyResponsesTimeLineChartDataPoints: error " + ex.getMessage());
            throw ex;
        }
        if (result != null) {
            Log.d(TAG, "getSurveyResponsesTimeLineChartDataPoints: casting items from the returned object into array list");
            CountSurveyScoreChartDataPoints = (ArrayList<ChartDataPoint>) result.DataPoints;
        } else {
            Log.d(TAG, "getSurveyResponsesTimeLineChartDataPoints: null return value");
        }

        Log.i(TAG, "getSurveyResponsesTimeLineChartDataPoints: done.");
        return CountSurveyScoreChartDataPoints;
    }
}
