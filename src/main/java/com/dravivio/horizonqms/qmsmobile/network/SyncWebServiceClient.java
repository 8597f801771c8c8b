/*
 * Wraps the server's mobile sync endpoints in blocking methods, one per call. Most methods build a
 * URL from getServiceUrl, an endpoint name and query parameters, run it through
 * HttpsClient.ExecuteSynchronous with an empty reply object of the expected type, and then read
 * the parsed reply. The registration and user keys given at construction go into every HttpsClient
 * request, and getServiceSvc picks the service file by web API level. List fetches return the list
 * held in the reply, or null. Action calls read an Answer and show failure in different ways: job
 * actions return null on a negative code, task-sheet and room calls throw, and the reset and
 * document calls throw at zero or below. Uploads and downloads go through DocumentUploader and
 * DocumentDownloader instead.
 */
package com.dravivio.horizonqms.qmsmobile.network;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.models.Agent;
import com.dravivio.horizonqms.qmsmobile.models.AgentArray;
import com.dravivio.horizonqms.qmsmobile.models.Answer;
import com.dravivio.horizonqms.qmsmobile.models.AppNotification;
import com.dravivio.horizonqms.qmsmobile.models.CancellationReasonArray;
import com.dravivio.horizonqms.qmsmobile.models.ChartDataPoint;
import com.dravivio.horizonqms.qmsmobile.models.ChartDataPointArray;
import com.dravivio.horizonqms.qmsmobile.models.DeletedItem;
import com.dravivio.horizonqms.qmsmobile.models.DeletedItemArray;
import com.dravivio.horizonqms.qmsmobile.models.Guest;
import com.dravivio.horizonqms.qmsmobile.models.GuestArray;
import com.dravivio.horizonqms.qmsmobile.models.Job;
import com.dravivio.horizonqms.qmsmobile.models.JobArray;
import com.dravivio.horizonqms.qmsmobile.models.JobDocument;
import com.dravivio.horizonqms.qmsmobile.models.JobDocumentArray;
import com.dravivio.horizonqms.qmsmobile.models.JobNote;
import com.dravivio.horizonqms.qmsmobile.models.JobNoteArray;
import com.dravivio.horizonqms.qmsmobile.models.JobStateChangeReason;
import com.dravivio.horizonqms.qmsmobile.models.JobType;
import com.dravivio.horizonqms.qmsmobile.models.JobTypeArray;
import com.dravivio.horizonqms.qmsmobile.models.Location;
import com.dravivio.horizonqms.qmsmobile.models.LocationArray;
import com.dravivio.horizonqms.qmsmobile.models.MinibarItem;
import com.dravivio.horizonqms.qmsmobile.models.MinibarItemArray;
import com.dravivio.horizonqms.qmsmobile.models.NotificationArray;
import com.dravivio.horizonqms.qmsmobile.models.Property;
import com.dravivio.horizonqms.qmsmobile.models.PropertyArray;
import com.dravivio.horizonqms.qmsmobile.models.TaskSheet;
import com.dravivio.horizonqms.qmsmobile.models.TaskSheetArray;
import com.dravivio.horizonqms.qmsmobile.models.TaskSheetTask;
import com.dravivio.horizonqms.qmsmobile.models.TaskSheetTaskArray;
import com.dravivio.horizonqms.qmsmobile.models.TaskSheetType;
import com.dravivio.horizonqms.qmsmobile.models.TaskSheetTypeArray;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

/**
 * Each instance is bound to the keys passed to its constructor. No method changes them, so every
 * request made through one instance carries the same registrationKey and UserKey values.
 */
public class SyncWebServiceClient extends QMSWebServiceClient {

    private static final String TAG = "SyncWebServiceClient";

    /**
     * Interval count sent with the work-volume breakdown request. With the value 12, the query
     * ends in &Intervals=12.
     */
    private static final int HOME_WIDGET_INTERVALS = 12;

    /**
     * Both keys are concatenated into query strings as they are, without encodeQueryValue, so they
     * must already be URL-safe text. A key holding a space or an ampersand would corrupt the
     * query.
     */
    private String registrationKey;
    private String userKey;
    private String lastSyncDateUTC;

    // web API 3 and later expose the sync methods on a dedicated service
    @Override
    protected String getServiceSvc() {
        // getLoadedWebApi comes from the parent class. A loaded level of 2 gives online.svc, and a
        // level of 3 or 4 gives MobileSyncService.svc.
        return getLoadedWebApi() >= 3 ? "MobileSyncService.svc" : "online.svc";
    }

    /**
     * Only stores its arguments and logs. No request is made and no key is checked until one of
     * the call methods runs.
     */
    public SyncWebServiceClient(Context context, String RegistrationKey, String userKey, String lastSyncDateUTC) {
        super(context);

        this.registrationKey = RegistrationKey;
        this.userKey = userKey;
        this.lastSyncDateUTC = lastSyncDateUTC;

        Log.i(TAG, "constructor initialized");
    }

    /**
     * Percent-encodes one query value as UTF-8. Null passes through as null, which the string
     * concatenation at the call sites then writes as the four letters null.
     */
    private static String encodeQueryValue(String value) {
        if (value == null) return null;
        try {
            // URLEncoder does form encoding, which turns a space into a plus sign and a literal
            // plus into %2B. Replacing the remaining plus signs therefore changes only former
            // spaces: "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not reached
            // in practice. It only satisfies the checked exception.
            throw new IllegalStateException(e);
        }
    }


    /************************* RESET DEVICE ACCOUNT SYNCS  *************************/
    public String resetDeviceAccountSyncs() throws QMSWebServiceException, InterruptedException {
        // Asks the server to reset the sync records for this key pair and returns the server's
        // return value as text. Unlike the list fetches, this method wraps every exception,
        // InterruptedException included, in QMSWebServiceException.
        Log.i(TAG, "resetDeviceAccountSyncs: started");
        Answer result = new Answer();
        final String serviceMethodName = "ResetDeviceAccountSyncs";

        try {
            // The four %s slots take, in order, the service URL, the endpoint name and the two
            // keys. Changing the order of the arguments would swap values in the query.
            final String fullyQualifiedURL = String.format("%s/%s?RegistrationKey=%s&UserKey=%s",
                                                            getServiceUrl(), serviceMethodName, registrationKey, userKey);

            Log.d(TAG, "resetDeviceAccountSyncs: executing ...");
            result = HttpsClient.ExecuteSynchronous(fullyQualifiedURL, result);
            Log.d(TAG, "resetDeviceAccountSyncs: URL executed successfully (response= " + result.getReturnvalue() + ")");
        }
        catch (IOException | ParserConfigurationException | SAXException | JSONException | ExecutionException e) {
            Log.e(TAG, "resetDeviceAccountSyncs: error " +  e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception e){
            Log.e(TAG, "resetDeviceAccountSyncs: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        }

        // Zero counts as failure here, as does any negative value. For example, "0" or "-5" throws
        // with the message getReturnedMessage maps for that number, while "3" is returned as the
        // string "3". The return value must be a decimal integer string for Integer.valueOf to
        // accept it.
        if (Integer.valueOf(result.getReturnvalue()) <= 0) {
            Log.d(TAG, "resetDeviceAccountSyncs: failed to reset syncs table (response= " + result.getReturnvalue().toString() + ")");

            // The text is parsed again to get the int key for the message lookup. The Answer is
            // attached to the exception so a caller can still inspect the raw reply.
            final int errorID = Integer.parseInt(result.getReturnvalue());
            final String returnedMessage        = QMSWebServiceClient.getReturnedMessage(context, errorID);
            throw new QMSWebServiceException(returnedMessage, result);

        } else {
            Log.i(TAG, "resetDeviceAccountSyncs: done.");
            return result.getReturnvalue();
        }
    }

    /************************* GET DELETED ITEMS  *************************/
    public ArrayList<DeletedItem> getMasterDeletedItems() throws QMSWebServiceException, InterruptedException {
        // Fetches the deleted-items list for this key pair. The result is the DeletedItems list of
        // the parsed reply, or null when ExecuteSynchronous gives back no object, so callers must
        // handle null as well as an empty list.
        Log.i(TAG, "getMasterDeletedItems: started");
        DeletedItemArray resultObject = new DeletedItemArray();
        ArrayList<DeletedItem> result = null;

        try {
            Log.d(TAG, "getMasterDeletedItems: executing ...");
            // The empty DeletedItemArray passed in fixes the type the reply is parsed into. The
            // returned value replaces it, and the code below allows for that value being null.
            resultObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                    "/GetDeletedItemsForMobile?registrationKey=" + registrationKey + "&UserKey=" + userKey,
                    resultObject);
            Log.d(TAG, "getMasterDeletedItems: URL executed successfully");

        } catch (IOException | ParserConfigurationException | SAXException | JSONException | ExecutionException e) {
            Log.e(TAG, "getMasterDeletedItems: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception e){
            Log.e(TAG, "getMasterDeletedItems: error " + e.getMessage());
            throw e;
        }

        // A null reply object becomes a null list instead of an empty one.
        if (resultObject != null) {
            Log.d(TAG, "getMasterDeletedItem: casting items from the returned object into array list");
            result = resultObject.DeletedItems; //cast from the object to array list
        } else {
            Log.d(TAG, "getMasterDeletedItem: null return value");
            result = null;
        }

        Log.i(TAG, "getMasterDeletedItem: done.");
        return result;
    }
    
    /************************* GET JOB STATE CHANGE REASONS  *************************/
    public ArrayList<JobStateChangeReason> getMasterJobStateChangeReasons() throws QMSWebServiceException, InterruptedException {
        // Reads JobStateChangeReason items from the cancellation-reasons endpoint. The reply type
        // is CancellationReasonArray, whose cancellationReasons field holds those items.
        Log.i(TAG, "getMasterJobStateChangeReasons: started");
        CancellationReasonArray resultObject = new CancellationReasonArray();
        ArrayList<JobStateChangeReason> result = null;

        try {
            Log.d(TAG, "getMasterJobStateChangeReasons: executing ...");
            // Only the two keys are sent. The server decides which reasons are returned for this
            // account.
            resultObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/GetCancellationReasonsForMobile?registrationKey=" + registrationKey + "&UserKey=" + userKey,
                            resultObject);
            Log.d(TAG, "getMasterJobStateChangeReasons: URL executed successfully");

        } catch (IOException | ParserConfigurationException | SAXException | JSONException | ExecutionException e) {
            Log.e(TAG, "getMasterJobStateChangeReasons: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception e){
            Log.e(TAG, "getMasterJobStateChangeReasons: error " + e.getMessage());
            throw e;
        }

        // As with the other list fetches, no parsed object means a null list, not an empty one.
        if (resultObject != null) {
            Log.d(TAG, "getMasterJobStateChangeReasons: casting items from the returned object into array list");
            result = resultObject.cancellationReasons; //cast from the object to array list
        } else {
            Log.d(TAG, "getMasterJobStateChangeReasons: null return value");
            result = null;
        }

        Log.i(TAG, "getMasterJobStateChangeReasons: done.");
        return result;
    }

    /************************* GET REQUEST TYPES (a.k.a JOB TYPES)  *************************/
    public ArrayList<JobType> getMasterJobTypes() throws QMSWebServiceException, InterruptedException {
        // Job types come from the GetRequestsForMobile endpoint. The same naming shows up in
        // addMasterJob, which sends its jobTypeID as the RequestID parameter.
        Log.i(TAG, "getMasterJobTypes: started");
        JobTypeArray resultObject = new JobTypeArray();
        ArrayList<JobType> result = null;

        try {
            Log.d(TAG, "getMasterJobTypes: executing ...");
            resultObject = HttpsClient.ExecuteSynchronous(getServiceUrl()+
                            "/GetRequestsForMobile?registrationKey="+registrationKey +"&UserKey="+userKey,
                            resultObject);
            Log.d(TAG, "getMasterJobTypes: URL executed successfully");

            } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException e) {
            Log.e(TAG, "getMasterJobTypes: error " + e.getMessage());
            throw new QMSWebServiceException(e);
            } catch (Exception e){
            Log.e(TAG, "getMasterJobTypes: error " + e.getMessage());
            throw e;
            }

        // The jobTypes list of the reply is returned; a missing reply gives null.
        if (resultObject != null) {
            Log.d(TAG, "getMasterJobTypes: casting items from the returned object into array list");
            result = resultObject.jobTypes; //cast from the object to array list
        } else {
            Log.d(TAG, "getMasterJobTypes: null return value");
            result = null;
        }

        Log.i(TAG, "getMasterJobTypes: done.");
        return result;
    }

    /************************* GET LOCATIONS  *************************/
    public ArrayList<Location> getMasterLocations() throws QMSWebServiceException, InterruptedException {
        // Fetches the location list. LocationID is also the query name that addMasterJob and both
        // room status updates use when they send a location back to the server.
        Log.i(TAG, "getMasterLocations: started");
        LocationArray resultObject = new LocationArray();
        ArrayList<Location> result = null;

        try {
            Log.d(TAG, "getMasterLocations: executing ...");
            resultObject = HttpsClient.ExecuteSynchronous(getServiceUrl()+
                            "/GetLocationsForMobile?registrationKey="+ registrationKey +"&UserKey="+userKey,
                            resultObject);
            Log.d(TAG, "getMasterLocations: URL executed successfully");

        } catch (IOException | ParserConfigurationException | JSONException | ExecutionException | SAXException e) {
            Log.e(TAG, "getMasterLocations: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception e) {
            Log.e(TAG, "getMasterLocations: error " + e.getMessage());
            throw e;
        }

        // The Locations field is returned as held by the reply object. A null reply gives a null
        // result.
        if (resultObject != null) {
            Log.d(TAG, "getMasterLocations: casting items from the returned object into array list");
            result = resultObject.Locations; //cast from the object to array list
        } else {
            Log.d(TAG, "getMasterLocations: null return value");
            result = null;
        }

        Log.i(TAG, "getMasterLocations: done.");
        return result;
    }



    /************************* GET AGENTS = WORKORDER ASSIGNEES  *************************/
    public ArrayList<Agent> getMasterAgents() throws QMSWebServiceException, InterruptedException {
        // Fetches agents for this key pair. assignMasterJob and finishMasterJob each send an
        // AgentID parameter alongside the job ID.
        Log.i(TAG, "getMasterAgents: started");
        AgentArray resultObject = new AgentArray();
        ArrayList<Agent> result = null;

        try {
            Log.d(TAG, "getMasterAgents: executing ...");
            resultObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/GetAgentsForMobile?registrationKey=" + registrationKey + "&UserKey=" + userKey,
                            resultObject);
            Log.d(TAG, "getMasterAgents: URL executed successfully");

        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException e) {
            Log.e(TAG, "getMasterAgents: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception e){
            Log.e(TAG, "getMasterAgents: error " + e.getMessage());
            throw e;
        }

        // The Agents field of the parsed reply becomes the result, or null without a reply.
        if (resultObject != null) {
            Log.d(TAG, "getMasterAgents: casting items from the returned object into array list");
            result = resultObject.Agents; //cast from the object to array list
        } else {
            Log.d(TAG, "getMasterAgents: null return value");
            result = null;
        }

        Log.i(TAG, "getMasterAgents: done.");
        return result;
    }

    /************************* GET GUESTS   *************************/
    public ArrayList<Guest> getMasterGuests() throws QMSWebServiceException, InterruptedException {
        // Fetches the guest list through GetGuestsForMobile. The error and null handling are the
        // same as in the other list fetches.
        Log.i(TAG, "getMasterGuests: started");
        GuestArray resultObject = new GuestArray();
        ArrayList<Guest> result = null;

        try {
            Log.d(TAG, "getMasterGuests: executing ...");
            resultObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/GetGuestsForMobile?registrationKey=" + registrationKey + "&UserKey=" + userKey,
                            resultObject);
            Log.d(TAG, "getMasterGuests: URL executed successfully");

        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException e) {
            Log.e(TAG, "getMasterGuests: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception e){
            Log.e(TAG, "getMasterGuests: error " + e.getMessage());
            throw e;
        }

        // Null reply object gives a null list; otherwise the Guests field is handed back.
        if (resultObject != null) {
            Log.d(TAG, "getMasterGuests: casting items from the returned object into array list");
            result = resultObject.Guests; //cast from the object to array list
        } else {
            Log.d(TAG, "getMasterGuests: null return value");
            result = null;
        }

        Log.i(TAG, "getMasterGuests: done.");
        return result;
    }

    /**
     * Fetches notifications for this key pair. changeMasterNotificationStatusToDelivered is the
     * call in this class that takes a notification ID.
     */
    public ArrayList<AppNotification> getMasterNotifications() throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "getMasterNotifications: started");
        NotificationArray resultObject = new NotificationArray();
        ArrayList<AppNotification> result = null;

        try {
            Log.d(TAG, "getMasterNotifications: executing ...");
            resultObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/GetNotificationsForMobile?registrationKey=" + registrationKey + "&UserKey=" + userKey,
                            resultObject);
            Log.d(TAG, "getMasterNotifications: URL executed successfully");

        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException e) {
            Log.e(TAG, "getMasterNotifications: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception e){
            Log.e(TAG, "getMasterNotifications: error " + e.getMessage());
            throw e;
        }

        // The Notifications field is returned, or null when nothing was parsed.
        if (resultObject != null) {
            Log.d(TAG, "getMasterNotifications: casting items from the returned object into array list");
            result = resultObject.Notifications; //cast from the object to array list
        } else {
            Log.d(TAG, "getMasterNotifications: null return value");
            result = null;
        }

        Log.i(TAG, "getMasterNotifications: done.");
        return result;
    }

    /**
     * Fetches the work-order list. The request carries only the two keys, with no date or filter
     * parameter.
     */
    public ArrayList<Job> getMasterJobs() throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "getMasterJobs: started");
        JobArray resultObject = new JobArray();
        ArrayList<Job> result = null;

        try {
            Log.d(TAG, "getMasterJobs: executing ...");
            resultObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/GetWorkOrdersForMobile?registrationKey=" + registrationKey + "&UserKey=" + userKey,
                            resultObject);
            Log.d(TAG, "getMasterJobs: URL executed successfully");

        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException e) {
            Log.e(TAG, "getMasterJobs: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception e){
            Log.e(TAG, "getMasterJobs: error " + e.getMessage());
            throw e;
        }

        // The Jobs field of the reply is returned as the result, or null without a reply.
        if (resultObject != null) {
            Log.d(TAG, "getMasterJobs: casting items from the returned object into array list");
            result = resultObject.Jobs; //cast from the object to array list
        } else {
            Log.d(TAG, "getMasterJobs: null return value");
            result = null;
        }

        Log.i(TAG, "getMasterJobs: done.");
        return result;
    }

    /**
     * Fetches notes for all jobs from GetWorkordersLogForMobile, with "Workorders" in the plural.
     * getMasterJobNotesForJob calls the singular GetWorkorderLogForMobile with a WorkOrderID. The
     * two endpoint names differ by one letter.
     */
    public ArrayList<JobNote> getMasterJobNotes() throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "getMasterJobNotes: started");
        JobNoteArray resultObject = new JobNoteArray();
        ArrayList<JobNote> result = null;

        try {
            Log.d(TAG, "getMasterJobNotes: executing ...");
            resultObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/GetWorkordersLogForMobile?registrationKey=" + registrationKey + "&UserKey=" + userKey,
                            resultObject);
            Log.d(TAG, "getMasterJobNotes: URL executed successfully");

        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException e) {
            Log.e(TAG, "getMasterJobNotes: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception e){
            Log.e(TAG, "getMasterJobNotes: error " + e.getMessage());
            throw e;
        }

        // Both note fetches read the jobNotes field of a JobNoteArray, so the result type is the
        // same whichever endpoint is used.
        if (resultObject != null) {
            Log.d(TAG, "getMasterJobNotes: casting items from the returned object into array list");
            result = resultObject.jobNotes; //cast from the object to array list
        } else {
            Log.d(TAG, "getMasterJobNotes: null return value");
            result = null;
        }

        Log.i(TAG, "getMasterJobNotes: done.");
        return result;
    }

    /**
     * Fetches the notes of a single job. Its log lines use the getMasterJobNotes label, so in the
     * log its calls look the same as those of the all-jobs fetch.
     */
    public ArrayList<JobNote> getMasterJobNotesForJob(long jobID) throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "getMasterJobNotes: started");
        JobNoteArray resultObject = new JobNoteArray();
        ArrayList<JobNote> result = null;

        try {
            Log.d(TAG, "getMasterJobNotes: executing ...");
            // jobID is a long and is appended as plain decimal digits, so no encoding is needed
            // for it.
            resultObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/GetWorkorderLogForMobile?registrationKey=" + registrationKey + "&UserKey=" + userKey +
                             "&WorkOrderID=" + jobID,
                            resultObject);
            Log.d(TAG, "getMasterJobNotes: URL executed successfully");

            } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException e) {
            Log.e(TAG, "getMasterJobNotes: error " + e.getMessage());
            throw new QMSWebServiceException(e);
            } catch (Exception e){
            Log.e(TAG, "getMasterJobNotes: error " + e.getMessage());
            throw e;
            }

        // A null reply gives null, otherwise the jobNotes of that one job.
        if (resultObject != null) {
            Log.d(TAG, "getMasterJobNotes: casting items from the returned object into array list");
            result = resultObject.jobNotes; //cast from the object to array list
        } else {
            Log.d(TAG, "getMasterJobNotes: null return value");
            result = null;
        }

        Log.i(TAG, "getMasterJobNotes: done.");
        return result;
    }

    /**
     * Calls UpdateDeviceLastSyncUTC with only the two keys. The reply is read into an Answer and
     * then ignored, so a negative return value does not fail this call; only exceptions reach the
     * caller.
     */
    public void updateMasterDeviceLastSyncDateUTC() throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "updateMasterDeviceLastSyncDateUTC: started");

        Answer resultObject = new Answer();

        try {
            Log.d(TAG, "updateMasterDeviceLastSyncDateUTC: executing ...");
            // The assignment keeps the parsed Answer, but nothing below reads it.
            resultObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/UpdateDeviceLastSyncUTC?registrationKey=" + registrationKey + "&UserKey=" + userKey,
                    resultObject);
            Log.d(TAG, "updateMasterDeviceLastSyncDateUTC: URL executed successfully");

        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException e) {
            Log.e(TAG, "updateMasterDeviceLastSyncDateUTC: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception e){
            Log.e(TAG, "updateMasterDeviceLastSyncDateUTC: error " + e.getMessage());
            throw e;
        }

        Log.i(TAG, "updateMasterDeviceLastSyncDateUTC: Done");
    }

    /**
     * Works like updateMasterDeviceLastSyncDateUTC but also sends the caller's stage number as
     * Stage. The reply is likewise not checked, so any stage value the server rejects goes
     * unnoticed unless an exception is thrown.
     */
    public void updateMasterAccountLastSyncDateUTC(int stage) throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "updateMasterAccountLastSyncDateUTC: started, stage=" + stage);

        Answer resultObject = new Answer();

        try {
            Log.d(TAG, "updateMasterAccountLastSyncDateUTC: executing ...");
            // stage is an int and is appended as decimal digits, for example &Stage=2.
            resultObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                    "/UpdateAccountLastSyncDateUTC?registrationKey=" + registrationKey + "&UserKey=" + userKey +
                    "&Stage=" + stage,
                    resultObject);
            Log.d(TAG, "updateMasterAccountLastSyncDateUTC: URL executed successfully");

        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException e) {
            Log.e(TAG, "updateMasterAccountLastSyncDateUTC: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception e){
            Log.e(TAG, "updateMasterAccountLastSyncDateUTC: error " + e.getMessage());
            throw e;
        }

        Log.i(TAG, "updateMasterAccountLastSyncDateUTC: Done");
    }

    /**
     * Creates a job and returns the Job carried in the reply. A negative return value yields null
     * after the mapped message is logged, so callers see a rejected job as a null result, not as
     * an exception; only transport and parse errors throw.
     */
    public Job addMasterJob(long jobTypeID, long locationID, String jobDescription) throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "addMasterJob: started");
        // Objects.equals with null is true only for a null reference, so this block runs for any
        // non-null description, including an empty one. An empty description stays empty after
        // both replacements and the encoding.
        if (!Objects.equals(jobDescription, null))
        {
            Log.d(TAG, "addMasterJob: filter special characters before from job description text, old job description= "+ jobDescription);
            // The description may contain the XML character reference for a carriage return. It is
            // turned into a real newline first, so the next step expands it together with the
            // other newlines. Each newline then becomes "\n\r" before encoding. Example: "a&#xd;b"
            // becomes "a\nb", then "a\n\rb", and goes out in the URL as "a%0A%0Db".
            jobDescription = jobDescription.replace("&#xd;", "\n");
            jobDescription = encodeQueryValue(jobDescription.replace("\n", "\n\r"));
            Log.d(TAG, "addMasterJob: special characters filtered. new job description="+ jobDescription);
        }


        Answer returnedObject = new Answer();
        Job returnedJob = null;

        try {
            // The description logged here is already in its encoded form.
            Log.d(TAG, "addMasterJob: executing ... LocationID="+ locationID +", RequestID=" + jobTypeID + ", Description="+ jobDescription);
            returnedObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/AddNewWorkOrderForMobileApp?RegistrationKey=" + registrationKey + "&UserKey=" + userKey +
                             "&LocationID=" + locationID +
                             "&RequestID=" + jobTypeID +
                             "&Description=" + jobDescription,
                            returnedObject);
            Log.d(TAG, "addMasterJob: URL executed successfully");

        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException e) {
            Log.e(TAG, "addMasterJob: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception e){
            Log.e(TAG, "addMasterJob: error " + e.getMessage());
            throw e;
        }

        //extract the job from the returned object
        if (returnedObject == null){
            Log.d(TAG, "addMasterJob: Operation Failed with null as returned value");
            returnedJob = null;
        } else {
            Log.d(TAG, "addMasterJob: returned value=" + returnedObject.getReturnvalue());

            if (returnedObject.getReturnvalue() == null){
                Log.d(TAG, "addMasterJob: returned a null object");
            } else {
                // Example: a return value of "-7" is parsed, its message is looked up and logged,
                // and null is returned. A value of "12" skips this block and the job from the
                // reply is returned.
                if (Integer.parseInt(returnedObject.getReturnvalue()) < 0) {
                    int errorID = Integer.parseInt(returnedObject.getReturnvalue());
                    String returnMessage = QMSWebServiceClient.getReturnedMessage(context, errorID);
                    Log.d(TAG, returnMessage);
                    return null;
                }
            }

            Log.i(TAG, "addMasterJob: Done.");
            returnedJob = returnedObject.getJobAnswer();
        }

        return returnedJob;
    }

    /**
     * Adds a note to a job and returns the numeric answer of the reply as a string. The result is
     * null when no Answer was parsed or when the server returns a negative code.
     */
    public String addMasterJobNote(long jobID, String noteTypeCode, String noteText) throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "addMasterJobNote: started");
        // noteTypeCode is encoded here and later sent under the query name ActionGroup, not under
        // a name derived from the parameter.
        if ( noteTypeCode != null ) noteTypeCode    = encodeQueryValue(noteTypeCode);
        // Newlines become single spaces before encoding, so the note is sent on one line. For
        // example, "leak\nroom 4" becomes "leak room 4" and then "leak%20room%204". Carriage
        // returns are left as they are and get percent-encoded.
        if ( noteText != null )     noteText        = encodeQueryValue(noteText.replace("\n", " "));


        Answer returnedObject = new Answer();
        String returnedMasterJobNoteCode = null;

        try {
            Log.d(TAG, "addMasterJobNote: executing ... job id="+ jobID
                    +", noteTypeCode=" + noteTypeCode
                    +", noteText="+ noteText);
            returnedObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/AddWorkOrderNoteForMobileApp?registrationKey=" + registrationKey + "&UserKey=" + userKey +
                            "&WorkOrderID=" + jobID +
                            "&Note=" + noteText +
                            "&ActionGroup=" + noteTypeCode,
                            returnedObject);
            Log.d(TAG, "addMasterJobNote: URL executed successfully");

        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException e) {
            Log.e(TAG, "addMasterJobNote: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception e){
            Log.e(TAG, "addMasterJobNote: error " + e.getMessage());
            throw e;
        }

        //extract the note code from the returned object
        if (returnedObject == null){
            Log.d(TAG, "addMasterJobNote: Operation Failed with null as returned value");
            returnedMasterJobNoteCode = null;
        } else {
            Log.d(TAG, "addMasterJobNote: returned value=" + returnedObject.getReturnvalue());

            // A null return value is only logged. The method then still returns getNumericAnswer
            // below, so null is not a failure signal here.
            if (returnedObject.getReturnvalue() == null){
                Log.d(TAG, "addMasterJobNote: returned a null object");
            } else {
                // A negative code such as "-2" is logged through its mapped message and gives
                // null; "0" and above go on to the numeric answer.
                if (Integer.parseInt(returnedObject.getReturnvalue()) < 0) {
                    int errorID = Integer.parseInt(returnedObject.getReturnvalue());
                    String returnMessage = QMSWebServiceClient.getReturnedMessage(context, errorID);
                    Log.d(TAG, returnMessage);
                    return null;
                }
            }

            Log.i(TAG, "addMasterJobNote: Done.");
            returnedMasterJobNoteCode = returnedObject.getNumericAnswer();
        }

        return returnedMasterJobNoteCode;
    }

    /**
     * Replaces a job's description and returns the updated Job from the reply. Negative codes
     * return null after logging, as in addMasterJob.
     */
    public Job updateMasterJobDescription(Long jobID, String jobDescription) throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "updateMasterJobDescription: started");
        if ( jobDescription != null)
        {
            // Same text preparation as addMasterJob: carriage-return references become newlines,
            // each newline becomes a newline plus a carriage return, and the result is
            // percent-encoded. Both methods must keep matching steps if the server is to see new
            // and edited descriptions in the same form.
            jobDescription = jobDescription.replace("&#xd;", "\n");
            jobDescription = encodeQueryValue(jobDescription.replace("\n", "\n\r"));
        }

        Answer returnedObject = new Answer();
        Job returnedJob = null;

        try {
            // jobID is a boxed Long here, unlike the primitive long in the other job calls; its
            // string form goes into the URL.
            Log.d(TAG, "updateMasterJobDescription: executing ... job id="+ jobID+", jobDescription="+jobDescription);
            returnedObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/UpdateWorkOrderDescriptionForMobileApp?registrationKey=" + registrationKey + "&UserKey=" + userKey +
                             "&WorkOrderID=" + jobID +
                             "&Description=" + jobDescription,
                            returnedObject);
            Log.d(TAG, "updateMasterJobDescription: URL executed successfully");

            } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException e) {
            Log.e(TAG, "updateMasterJobDescription: error " + e.getMessage());
            throw new QMSWebServiceException(e);
            } catch (Exception e){
            Log.e(TAG, "updateMasterJobDescription: error " + e.getMessage());
            throw e;
            }

        //extract the job from the returned object
        if (returnedObject == null){
            Log.d(TAG, "updateMasterJobDescription: Operation Failed with null as returned value");
            returnedJob = null;
        } else {
            Log.d(TAG, "updateMasterJobDescription: returned value=" + returnedObject.getReturnvalue());

            // A null return value falls through to getJobAnswer, just as in addMasterJob.
            if (returnedObject.getReturnvalue() == null){
                Log.d(TAG, "updateMasterJobDescription: returned a null object");
            } else {
                if (Integer.parseInt(returnedObject.getReturnvalue()) < 0) {
                    int errorID = Integer.parseInt(returnedObject.getReturnvalue());
                    String returnMessage = QMSWebServiceClient.getReturnedMessage(context, errorID);
                    Log.d(TAG, returnMessage);
                    return null;
                }
            }

            Log.i(TAG, "updateMasterJobDescription: Done.");
            returnedJob = returnedObject.getJobAnswer();
        }

        return returnedJob;
    }

    /**
     * Returns the ReturnMessage text of the reply as it is. The return value is never parsed as a
     * number, so a failure code does not change the result; only an exception or a null Answer
     * (giving null) marks failure.
     */
    public String changeMasterNotificationStatusToDelivered(long notificationID) throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "changeMasterNotificationStatusToDelivered: started");
        Answer result = new Answer();
        String returnMessage = null;

        try {
            Log.d(TAG, "changeMasterNotificationStatusToDelivered: executing ... notificationID="+ notificationID);
            // notificationID is a long and needs no encoding. The endpoint name is used exactly as
            // written.
            result = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/ChangeStautsForMobileToDelivred?registrationKey=" + registrationKey + "&UserKey=" + userKey +
                             "&NotificationID=" + notificationID,
                            result);
            Log.d(TAG, "changeMasterNotificationStatusToDelivered: URL executed successfully");

        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException e) {
            Log.e(TAG, "changeMasterNotificationStatusToDelivered: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception e){
            Log.e(TAG, "changeMasterNotificationStatusToDelivered: error " + e.getMessage());
            throw e;
        }

        //extract the message from the returned object
        if (result == null){
            Log.d(TAG, "changeMasterNotificationStatusToDelivered: Operation Failed with null as returned value");
            returnMessage = null;
        } else {
            Log.d(TAG, "changeMasterNotificationStatusToDelivered: returned value="+ result.ReturnMessage);

            Log.i(TAG, "changeMasterNotificationStatusToDelivered: Done.");
            returnMessage = result.ReturnMessage;
        }

        return returnMessage;
    }

    /**
     * Assigns a job to an agent with a free-text description and returns the updated Job. Reply
     * handling matches addMasterJob: negative codes are logged and give null, a null return value
     * still yields getJobAnswer.
     */
    public Job assignMasterJob(long jobID, Long agentID, String description) throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "assignMasterJob: started.");
        Answer returnedObject = new Answer();
        Job returnedJob = null;

        try {
            Log.d(TAG, "addMasterJobNote: executing ... job id="+ jobID+", agentID="+agentID+", description="+description);
            returnedObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/AssignWorkOrderForMobileApp?RegistrationKey=" + registrationKey + "&UserKey=" + userKey +
                             "&WorkOrderID=" + jobID +
                             "&AgentID=" + agentID +
                             "&Description=" + encodeQueryValue(description),
                            returnedObject);
            Log.d(TAG, "assignMasterJob: URL executed successfully");

            } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException e) {
            Log.e(TAG, "assignMasterJob: error " + e.getMessage());
            throw new QMSWebServiceException(e);
            } catch (Exception e){
            Log.e(TAG, "assignMasterJob: error " + e.getMessage());
            throw e;
            }

        //extract the job from the returned object
        if (returnedObject == null){
            Log.d(TAG, "assignMasterJob: Operation Failed with null as returned value");
            returnedJob = null;
        } else {
            Log.d(TAG, "assignMasterJob: returned value=" + returnedObject.getReturnvalue());

            if (returnedObject.getReturnvalue() == null){
                Log.d(TAG, "assignMasterJob: returned a null object");
            } else {
                // Example: "-1" looks up and logs the message for -1 and returns null; "0" returns
                // the job from the reply.
                if (Integer.parseInt(returnedObject.getReturnvalue()) < 0) {
                    int errorID = Integer.parseInt(returnedObject.getReturnvalue());
                    String returnMessage = QMSWebServiceClient.getReturnedMessage(context, errorID);
                    Log.d(TAG, returnMessage);
                    return null;
                }
            }

            Log.i(TAG, "assignMasterJob: Done.");
            returnedJob = returnedObject.getJobAnswer();
        }

        return returnedJob;
    }

    /**
     * Same URL shape and reply rules as assignMasterJob, sent to FinishWorkOrderForMobileApp. A
     * negative code gives null instead of an exception.
     */
    public Job finishMasterJob(long jobID, Long agentID, String description) throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "finishMasterJob: started.");
        Answer returnedObject = new Answer();
        Job returnedJob = null;

        try {
            Log.d(TAG, "finishMasterJob: executing ... job id="+ jobID+", agentID="+agentID+", description="+description);
            returnedObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/FinishWorkOrderForMobileApp?RegistrationKey=" + registrationKey + "&UserKey=" + userKey +
                             "&WorkOrderID=" + jobID +
                             "&AgentID=" + agentID +
                             "&Description=" + encodeQueryValue(description),
                            returnedObject);
            Log.d(TAG, "finishMasterJob: URL executed successfully");

            } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException e) {
            Log.e(TAG, "finishMasterJob: error " + e.getMessage());
            throw new QMSWebServiceException(e);
            } catch (Exception e){
            Log.e(TAG, "finishMasterJob: error " + e.getMessage());
            throw e;
            }

        //extract the job from the returned object
        if (returnedObject == null){
            Log.d(TAG, "finishMasterJob: Operation Failed with null as returned value");
            returnedJob = null;
        } else {
            Log.d(TAG, "finishMasterJob: returned value=" + returnedObject.getReturnvalue());

            if (returnedObject.getReturnvalue() == null){
                Log.d(TAG, "finishMasterJob: returned a null object");
            } else {
                // For "-4" the mapped message is logged and null returned. Any value from zero
                // upward gives the Job from the reply.
                if (Integer.parseInt(returnedObject.getReturnvalue()) < 0) {
                    int errorID = Integer.parseInt(returnedObject.getReturnvalue());
                    String returnMessage = QMSWebServiceClient.getReturnedMessage(context, errorID);
                    Log.d(TAG, returnMessage);
                    return null;
                }
            }

            Log.i(TAG, "finishMasterJob: done.");
            returnedJob = returnedObject.getJobAnswer();
        }

        return returnedJob;
    }

    /**
     * Cancels a job with a numeric reason and free text and returns the updated Job. Negative
     * codes are logged and give null, as in the other job actions.
     */
    public Job cancelMasterJob(long jobID, long reasonID, String description) throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "cancelMasterJob: started.");
        Answer returnedObject = new Answer();
        Job returnedJob = null;

        try {
            Log.d(TAG, "cancelMasterJob: executing ... job id="+ jobID + ", reasonID=" + reasonID + ", description=" + description);
            returnedObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/CancelWorkOrderForMobileApp?RegistrationKey=" + registrationKey + "&UserKey=" + userKey +
                             "&WorkOrderID=" + jobID +
                             "&ReasonID=" + reasonID +
                             "&Description=" + encodeQueryValue(description),
                            returnedObject);
            Log.d(TAG, "cancelMasterJob: URL executed successfully");

            } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException e) {
            Log.e(TAG, "cancelMasterJob: error " + e.getMessage());
            throw new QMSWebServiceException(e);
            } catch (Exception e){
            Log.e(TAG, "cancelMasterJob: error " + e.getMessage());
            throw e;
            }

        //extract the job from the returned object
        if (returnedObject == null){
            Log.d(TAG, "cancelMasterJob: Operation Failed with null as returned value");
            returnedJob = null;
        } else {
            Log.d(TAG, "cancelMasterJob: returned value=" + returnedObject.getReturnvalue());

            if (returnedObject.getReturnvalue() == null){
                Log.d(TAG, "cancelMasterJob: returned a null object");
            } else {
                // Example: "-3" leads to a logged message and a null result; "1" returns
                // getJobAnswer.
                if (Integer.parseInt(returnedObject.getReturnvalue()) < 0) {
                    int errorID = Integer.parseInt(returnedObject.getReturnvalue());
                    String returnMessage = QMSWebServiceClient.getReturnedMessage(context, errorID);
                    Log.d(TAG, returnMessage);
                    return null;
                }
            }

            Log.i(TAG, "cancelMasterJob: done.");
            returnedJob = returnedObject.getJobAnswer();
        }

        return returnedJob;
    }

    /**
     * Postpones a job with only a description; no agent or reason is sent. Reply handling matches
     * the other job actions.
     */
    public Job postponeMasterJob(long jobID, String description) throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "postponeMasterJob: started.");
        Answer returnedObject = new Answer();
        Job returnedJob = null;

        try {
            Log.d(TAG, "postponeMasterJob: executing ... job id="+ jobID + ", description=" + description);
            returnedObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/PostPoneWorkOrderForMobileApp?RegistrationKey=" + registrationKey + "&UserKey=" + userKey +
                            "&WorkOrderID=" + jobID +
                            "&Description=" + encodeQueryValue(description),
                            returnedObject);
            Log.d(TAG, "postponeMasterJob: URL executed successfully");

        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException e) {
            Log.e(TAG, "postponeMasterJob: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception e){
            Log.e(TAG, "postponeMasterJob: error " + e.getMessage());
            throw e;
        }

        //extract the job from the returned object
        if (returnedObject == null){
            Log.d(TAG, "postponeMasterJob: Operation Failed with null as returned value");
            returnedJob = null;
        } else {
            Log.d(TAG, "postponeMasterJob: returned value=" + returnedObject.getReturnvalue());

            if (returnedObject.getReturnvalue() == null){
                Log.d(TAG, "postponeMasterJob: returned a null object");
            } else {
                // The mapped error message is logged at info level here, while the other job
                // actions log it at debug level.
                if (Integer.parseInt(returnedObject.getReturnvalue()) < 0) {
                    int errorID = Integer.parseInt(returnedObject.getReturnvalue());
                    String returnMessage = QMSWebServiceClient.getReturnedMessage(context, errorID);
                    Log.i(TAG, returnMessage);
                    return null;
                }
            }

            Log.i(TAG, "postponeMasterJob: Done.");
            returnedJob = returnedObject.getJobAnswer();
        }

        return returnedJob;
    }

    /************************* GET PROPERTIES   *************************/
    public ArrayList<Property> getMasterProperties() throws QMSWebServiceException, InterruptedException {
        // Fetches the property list. The properties field of the reply is returned, or null when
        // no object was parsed.
        Log.i(TAG, "getMasterProperties: started");
        PropertyArray resultObject = new PropertyArray();
        ArrayList<Property> result = null;

        try {
            Log.d(TAG, "getMasterProperties: executing ...");
            resultObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/GetPropertiesForMobile?registrationKey=" + registrationKey + "&UserKey=" + userKey,
                            resultObject);
            Log.d(TAG, "getMasterProperties: URL executed successfully");

        } catch (IOException | ParserConfigurationException | SAXException | JSONException | ExecutionException e) {
            Log.e(TAG, "getMasterProperties: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception e){
            Log.e(TAG, "getMasterProperties: error " + e.getMessage());
            throw e;
        }

        if (resultObject != null) {
            Log.d(TAG, "getMasterProperties: casting items from the returned object into array list");
            result = resultObject.properties; //cast from the object to array list
        } else {
            Log.d(TAG, "getMasterProperties: null return value");
            result = null;
        }

        Log.i(TAG, "getMasterProperties: done.");
        return result;
    }

    /**
     * Fetches chart points for the work-volume breakdown. The interval count comes from
     * HOME_WIDGET_INTERVALS, so changing that constant changes the request for every caller.
     */
    public ArrayList<ChartDataPoint> getWorkVolumeBreakdownChartDataPoints() throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "getWorkVolumeBreakdownChartDataPoints: started");
        ChartDataPointArray resultObject = new ChartDataPointArray();
        ArrayList<ChartDataPoint> result = null;

        try {
            Log.d(TAG, "getWorkVolumeBreakdownChartDataPoints: executing ...");
            // The logged URL leaves out both keys, so it is not the exact request that is sent.
            Log.d(TAG, "getWorkVolumeBreakdownChartDataPoints: " + getServiceUrl() +
                        "/GetWorkVolumeHourlyBreakdown?Intervals=" + HOME_WIDGET_INTERVALS);
            resultObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/GetWorkVolumeHourlyBreakdown?registrationKey=" + registrationKey + "&UserKey=" + userKey +
                                "&Intervals=" + HOME_WIDGET_INTERVALS, resultObject);
            Log.d(TAG, "getWorkVolumeBreakdownChartDataPoints: URL executed successfully");

        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException e) {
            Log.e(TAG, "getWorkVolumeBreakdownChartDataPoints: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception e){
            Log.e(TAG, "getWorkVolumeBreakdownChartDataPoints: error " + e.getMessage());
            throw e;
        }

        // The DataPoints field is returned, or null without a reply.
        if (resultObject != null) {
            Log.d(TAG, "getWorkVolumeBreakdownChartDataPoints: casting items from the returned object into array list");
            result = resultObject.DataPoints; //cast from the object to array list
        } else {
            Log.d(TAG, "getWorkVolumeBreakdownChartDataPoints: null return value");
            result = null;
        }

        Log.i(TAG, "getWorkVolumeBreakdownChartDataPoints: done.");
        return result;
    }
    
    /**
     * Unlike the other list fetches, this one lists InterruptedException in the multi-catch and
     * wraps it in QMSWebServiceException. This is why the method does not declare
     * InterruptedException.
     */
    public ArrayList<JobDocument> getMasterJobDocuments() throws QMSWebServiceException {
        Log.i(TAG, "getMasterJobDocuments: started");
        JobDocumentArray resultObject = new JobDocumentArray();
        ArrayList<JobDocument> result = null;

        try {
            Log.d(TAG, "getMasterJobDocuments: executing ...");
            resultObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/GetWorkordersDocumentForMobile?registrationKey=" + registrationKey + "&UserKey=" + userKey,
                            resultObject);
            // This log line runs after the call and shows the endpoint without its query string.
            Log.d(TAG, "getMasterJobDocuments: URL is: " + getServiceUrl() +
                        "/GetWorkordersDocumentForMobile");
            Log.d(TAG, "getMasterJobDocuments: URL executed successfully");

        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException |
                InterruptedException e) {
            Log.e(TAG, "getMasterJobDocuments: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception e){
            // Only runtime exceptions can reach this catch, since every checked type is handled
            // above.
            Log.e(TAG, "getMasterJobDocuments: error " + e.getMessage());
            throw e;
        }

        // A null reply gives null; otherwise the jobDocuments list is returned.
        if (resultObject != null) {
            Log.d(TAG, "getMasterJobDocuments: casting items from the returned object into array list");
            result = resultObject.jobDocuments; //cast from the object to array list
        } else {
            Log.d(TAG, "getMasterJobDocuments: null return value");
            result = null;
        }

        Log.i(TAG, "getMasterJobDocuments: done.");
        return result;
    }

    /**
     * Asks the server to prepare a document for download and returns its Answer. A return value of
     * zero or below throws with the mapped message. A missing reply also throws.
     */
    public Answer requestDocumentToDownload(long documentID) throws QMSWebServiceException {
        Log.i(TAG, "requestDocumentToDownload: started");
        Answer resultObject = new Answer();


        try {
            Log.d(TAG, "requestDocumentToDownload: executing ...");
            // The logged URL shows only documentID; the sent one also carries both keys.
            Log.d(TAG, "requestDocumentToDownload: URL is: " + getServiceUrl() +
                "/PrepareWorkOrderDocumentToDownload?documentID=" + documentID);


            resultObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/PrepareWorkOrderDocumentToDownload?RegistrationKey=" + registrationKey + "&UserKey=" + userKey +
                            "&documentID=" + documentID,
                            resultObject);
            Log.d(TAG, "requestDocumentToDownload: URL executed successfully (response= " + resultObject.getReturnvalue() + ")");

        } catch (IOException | ParserConfigurationException | SAXException | JSONException |
                InterruptedException | ExecutionException e) {
            Log.e(TAG, "requestDocumentToDownload: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception e){
            Log.e(TAG, "requestDocumentToDownload: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        }

        if (resultObject == null) {
            Log.d(TAG, "requestDocumentToDownload: Operation Failed with null as returned value");
        } else if (Integer.valueOf(resultObject.getReturnvalue()) <= 0) {
            Log.d(TAG, "requestDocumentToDownload: failed to request document (response= " + resultObject.getReturnvalue().toString() + ")");

            final int errorID = Integer.parseInt(resultObject.getReturnvalue());
            final String returnedMessage = QMSWebServiceClient.getReturnedMessage(context, errorID);
            throw new QMSWebServiceException(returnedMessage, resultObject);

        }

        Log.i(TAG, "requestDocumentToDownload: done.");
        return resultObject;
    }

    /**
     * Calls removeDownloadedImage for one document ID and returns nothing. A reply of zero or
     * below throws with the mapped message, just like requestDocumentToDownload.
     */
    public void removeDownloadedImage(long DocumentID) throws QMSWebServiceException {
        Log.i(TAG, "removeDownloadedImage: started");
        Answer resultObject = new Answer();


        try {
            Log.d(TAG, "removeDownloadedImage: executing ...");
            // The logged URL omits both keys; the request below carries them.
            Log.d(TAG, "removeDownloadedImage: URL is: " + getServiceUrl() +
                    "/removeDownloadedImage?documentID=" + DocumentID);


            resultObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/removeDownloadedImage?RegistrationKey=" + registrationKey + "&UserKey=" + userKey +
                            "&documentID=" + DocumentID,
                    resultObject);
            Log.d(TAG, "removeDownloadedImage: URL executed successfully (response= " + resultObject.getReturnvalue() + ")");

        } catch (IOException | ParserConfigurationException | SAXException | JSONException |
                InterruptedException | ExecutionException e) {
            Log.e(TAG, "removeDownloadedImage: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception e){
            Log.e(TAG, "removeDownloadedImage: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        }

        if (resultObject == null) {
            Log.d(TAG, "removeDownloadedImage: Operation Failed with null as returned value");
        } else if (Integer.valueOf(resultObject.getReturnvalue()) <= 0) {
            Log.d(TAG, "removeDownloadedImage: failed to remove document (response= " + resultObject.getReturnvalue().toString() + ")");

            final int errorID = Integer.parseInt(resultObject.getReturnvalue());
            final String returnedMessage = QMSWebServiceClient.getReturnedMessage(context, errorID);
            throw new QMSWebServiceException(returnedMessage, resultObject);

        }

        Log.i(TAG, "removeDownloadedImage: done.");
    }

    /**
     * Uploads a local file through DocumentUploader instead of HttpsClient, so none of the reply
     * checks used elsewhere apply. The result is the string Sending returns, and neither key is
     * passed to the uploader.
     */
    public String uploadJobDocument(String documentName, String documentDescription, String documentPath, long jobID, String userCode) throws FileNotFoundException, NetworkErrorException {
        // Keeps the service URL up to and including its last slash and appends FileUpload.aspx. A
        // service URL ending in /app/online.svc thus gives one ending in /app/FileUpload.aspx.
        final String fullPath = getServiceUrl().substring(0, getServiceUrl().lastIndexOf("/")+1) + "FileUpload.aspx";

        DocumentUploader httpFileUpload = new DocumentUploader(
                fullPath
                , documentName
                , documentDescription
                , documentPath
                , jobID
                , userCode);
        String stringJsonResult = null;
        if ( httpFileUpload != null ) {
            stringJsonResult = httpFileUpload.Sending();
        }
        return stringJsonResult;
    }

    /**
     * Downloads a job document through DocumentDownloader and returns the number Downloading
     * reports. The context parameter shadows the inherited field, and it is the parameter that is
     * passed to Downloading.
     */
    public long downloadJobDocument(String documentName, String fileDescription, String fileTitle, long documentID, Context context) {

        // The download path is built from the directory part of the service URL, followed by the
        // downloads/jobs folder and the document name, which is not encoded.
        final String fullPath = getServiceUrl().substring(0, getServiceUrl().lastIndexOf("/")+1) + "/downloads/jobs/" + documentName;

        DocumentDownloader httpFileDownload = new DocumentDownloader(
                fullPath
                , fileDescription
                , fileTitle
                , documentID
        );
        // -1 is the starting value; the method returns what Downloading gives back.
        long longRetuCodeDownload = -1;
        if ( httpFileDownload != null ) {
            longRetuCodeDownload = httpFileDownload.Downloading(context);
        }
        return longRetuCodeDownload;
    }

    /**
     * Fetches task-sheet types. The TaskSheetTypes field of the reply is returned, or null when
     * nothing was parsed.
     */
    public ArrayList<TaskSheetType> getMasterTaskSheetTypes() throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "getMasterTaskSheetTypes: started");
        TaskSheetTypeArray resultObject = new TaskSheetTypeArray();
        ArrayList<TaskSheetType> result = null;

        try {
            Log.d(TAG, "getMasterTaskSheetTypes: executing ...");
            // Logs the endpoint without the query string that carries the keys.
            Log.d(TAG, "getMasterTaskSheetTypes: URL is: " + getServiceUrl() +
                    "/GetTaskSheetTypes");
            resultObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/GetTaskSheetTypes?registrationKey=" + registrationKey + "&UserKey=" + userKey,
                            resultObject);
            Log.d(TAG, "getMasterTaskSheetTypes: URL executed successfully");

        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException e) {
            Log.e(TAG, "getMasterTaskSheetTypes: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception e){
            Log.e(TAG, "getMasterTaskSheetTypes: error " + e.getMessage());
            throw e;
        }

        if (resultObject != null) {
            Log.d(TAG, "getMasterTaskSheetTypes: casting items from the returned object into array list");
            result = resultObject.TaskSheetTypes; //cast from the object to array list
        } else {
            Log.d(TAG, "getMasterTaskSheetTypes: null return value");
            result = null;
        }

        Log.i(TAG, "getMasterTaskSheetTypes: done.");
        return result;
    }

    /**
     * Fetches task sheets with the same pattern: wrapped checked failures, other exceptions
     * rethrown, null when no object came back.
     */
    public ArrayList<TaskSheet> getMasterTaskSheets() throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "getMasterTaskSheets: started");
        TaskSheetArray resultObject = new TaskSheetArray();
        ArrayList<TaskSheet> result = null;

        try {
            Log.d(TAG, "getMasterTaskSheets: executing ...");
            Log.d(TAG, "getMasterTaskSheets: URL is: " + getServiceUrl() +
                    "/GetTaskSheets");
            resultObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/GetTaskSheets?registrationKey=" + registrationKey + "&UserKey=" + userKey,
                            resultObject);
            Log.d(TAG, "getMasterTaskSheets: URL executed successfully");

        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException e) {
            Log.e(TAG, "getMasterTaskSheets: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception e){
            Log.e(TAG, "getMasterTaskSheets: error " + e.getMessage());
            throw e;
        }

        if (resultObject != null) {
            Log.d(TAG, "getMasterTaskSheets: casting items from the returned object into array list");
            // The TaskSheets field of the reply is the result.
            result = resultObject.TaskSheets; //cast from the object to array list
        } else {
            Log.d(TAG, "getMasterTaskSheets: null return value");
            result = null;
        }

        Log.i(TAG, "getMasterTaskSheets: done.");
        return result;
    }

    /**
     * Fetches the tasks of all task sheets for this key pair and returns the Tasks field of the
     * reply, or null.
     */
    public ArrayList<TaskSheetTask> getMasterTaskSheetTasks() throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "getMasterTaskSheetTasks: started");
        TaskSheetTaskArray resultObject = new TaskSheetTaskArray();
        ArrayList<TaskSheetTask> result = null;

        try {
            Log.d(TAG, "getMasterTaskSheetTasks: executing ...");
            Log.d(TAG, "getMasterTaskSheetTasks: URL is: " + getServiceUrl() +
                    "/GetTaskSheetTasks");
            resultObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/GetTaskSheetTasks?registrationKey=" + registrationKey + "&UserKey=" + userKey,
                            resultObject);
            Log.d(TAG, "getMasterTaskSheetTasks: URL executed successfully");

        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException e) {
            Log.e(TAG, "getMasterTaskSheetTasks: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception e){
            Log.e(TAG, "getMasterTaskSheetTasks: error " + e.getMessage());
            throw e;
        }

        if (resultObject != null) {
            Log.d(TAG, "getMasterTaskSheetTasks: casting items from the returned object into array list");
            result = resultObject.Tasks; //cast from the object to array list
        } else {
            Log.d(TAG, "getMasterTaskSheetTasks: null return value");
            result = null;
        }

        Log.i(TAG, "getMasterTaskSheetTasks: done.");
        return result;
    }

    /**
     * Starts a task-sheet task and returns the server's numeric result. Unlike the job methods, a
     * negative code throws. 0 means no reply was parsed. A null return value is logged and then
     * throws QMSWebServiceException.
     */
    public int startMasterTaskSheet(long TaskID) throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "startMasterTaskSheet: started.");
        Answer returnedObject = new Answer();
        int returnedID = 0;

        try {
            Log.d(TAG, "startMasterTaskSheet: executing ... task id="+ TaskID);
            // TaskID is a long and goes into the query as plain digits.
            returnedObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/StartTaskSheetTaskForMobileApp?RegistrationKey=" + registrationKey + "&UserKey=" + userKey +
                            "&TaskID=" + TaskID,
                            returnedObject);
            Log.d(TAG, "startMasterTaskSheet: URL executed successfully");

        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException e) {
            Log.e(TAG, "startMasterTaskSheet: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception e){
            Log.e(TAG, "startMasterTaskSheet: error " + e.getMessage());
            throw e;
        }

        //extract the returned value from the returned object
        if (returnedObject == null){
            Log.d(TAG, "startMasterTaskSheet: Operation Failed with null as returned value");
            returnedID = 0;
        } else {
            Log.d(TAG, "startMasterTaskSheet: returned value=" + returnedObject.getReturnvalue());

            if (returnedObject.getReturnvalue() == null){
                Log.d(TAG, "startMasterTaskSheet: returned a null object");
                throw new QMSWebServiceException("startMasterTaskSheet failed", returnedObject);
            } else {
                // Example: "-2" has its message looked up and logged, then throws. The exception
                // carries the fixed text "startMasterTaskSheet failed" and the Answer, so the
                // mapped message only reaches the log.
                if (Integer.parseInt(returnedObject.getReturnvalue()) < 0) {
                    int errorID = Integer.parseInt(returnedObject.getReturnvalue());
                    String returnMessage = QMSWebServiceClient.getReturnedMessage(context, errorID);
                    Log.d(TAG, returnMessage);
                    throw new QMSWebServiceException("startMasterTaskSheet failed", returnedObject);
                }
            }

            Log.i(TAG, "startMasterTaskSheet: done.");
            // The return value is parsed a second time to produce the int result; "7" returns 7
            // and "0" returns 0.
            returnedID = Integer.parseInt(returnedObject.getReturnvalue());
        }

        return returnedID;
    }

    /**
     * Same return rules as startMasterTaskSheet: a negative code throws, 0 means no reply, and a
     * null return value throws QMSWebServiceException.
     */
    public int activateMasterTaskSheet(long TaskID) throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "activateMasterTaskSheet: started.");
        Answer returnedObject = new Answer();
        int returnedID = 0;

        try {
            Log.d(TAG, "activateMasterTaskSheet: executing ... task id="+ TaskID);
            returnedObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/ActivateTaskSheetTaskForMobileApp?RegistrationKey=" + registrationKey + "&UserKey=" + userKey +
                            "&TaskID=" + TaskID,
                            returnedObject);
            Log.d(TAG, "activateMasterTaskSheet: URL executed successfully");

        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException e) {
            Log.e(TAG, "startMasterTaskSheet: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception e){
            Log.e(TAG, "activateMasterTaskSheet: error " + e.getMessage());
            throw e;
        }

        //extract the returned value from the returned object
        if (returnedObject == null){
            Log.d(TAG, "activateMasterTaskSheet: Operation Failed with null as returned value");
            returnedID = 0;
        } else {
            Log.d(TAG, "activateMasterTaskSheet: returned value=" + returnedObject.getReturnvalue());

            if (returnedObject.getReturnvalue() == null){
                Log.d(TAG, "activateMasterTaskSheet: returned a null object");
                throw new QMSWebServiceException("activateMasterTaskSheet failed", returnedObject);
            } else {
                // For "-1" the mapped message is logged and the exception with the Answer is
                // thrown; "4" returns 4.
                if (Integer.parseInt(returnedObject.getReturnvalue()) < 0) {
                    int errorID = Integer.parseInt(returnedObject.getReturnvalue());
                    String returnMessage = QMSWebServiceClient.getReturnedMessage(context, errorID);
                    Log.d(TAG, returnMessage);
                    throw new QMSWebServiceException("activateMasterTaskSheet failed", returnedObject);
                }
            }

            Log.i(TAG, "activateMasterTaskSheet: done.");
            returnedID = Integer.parseInt(returnedObject.getReturnvalue());
        }

        return returnedID;
    }

    /**
     * Finishes a task-sheet task and follows the same return rules as startMasterTaskSheet: a
     * negative code or a null return value throws, 0 is returned when no Answer was parsed, and
     * any other value is returned as an int.
     */
    public int finishMasterTaskSheet(long TaskID) throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "finishMasterTaskSheet: started.");
        Answer returnedObject = new Answer();
        int returnedID = 0;

        try {
            Log.d(TAG, "finishMasterTaskSheet: executing ... task id="+ TaskID);
            returnedObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/FinishTaskSheetTaskForMobileApp?RegistrationKey=" + registrationKey + "&UserKey=" + userKey +
                            "&TaskID=" + TaskID,
                            returnedObject);
            Log.d(TAG, "finishMasterTaskSheet: URL executed successfully");

        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException e) {
            Log.e(TAG, "finishMasterTaskSheet: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception e){
            Log.e(TAG, "finishMasterTaskSheet: error " + e.getMessage());
            throw e;
        }

        //extract the returned value from the returned object
        if (returnedObject == null){
            Log.d(TAG, "finishMasterTaskSheet: Operation Failed with null as returned value");
            returnedID = 0;
        } else {
            Log.d(TAG, "finishMasterTaskSheet: returned value=" + returnedObject.getReturnvalue());

            if (returnedObject.getReturnvalue() == null){
                Log.d(TAG, "finishMasterTaskSheet: returned a null object");
                throw new QMSWebServiceException("finishMasterTaskSheet failed", returnedObject);
            } else {
                // Example: "-3" is logged through its mapped message and throws
                // "finishMasterTaskSheet failed" with the Answer; "9" returns 9.
                if (Integer.parseInt(returnedObject.getReturnvalue()) < 0) {
                    int errorID = Integer.parseInt(returnedObject.getReturnvalue());
                    String returnMessage = QMSWebServiceClient.getReturnedMessage(context, errorID);
                    Log.d(TAG, returnMessage);
                    throw new QMSWebServiceException("finishMasterTaskSheet failed", returnedObject);
                }
            }

            Log.i(TAG, "finishMasterTaskSheet: done.");
            returnedID = Integer.parseInt(returnedObject.getReturnvalue());
        }

        return returnedID;
    }

    /**
     * Cancels a task-sheet task with the same return rules as startMasterTaskSheet. Negative codes
     * throw, so callers cannot tell a rejected cancel from a reply of 0 only by the return value.
     */
    public int cancelMasterTaskSheet(long TaskID) throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "cancelMasterTaskSheet: started.");
        Answer returnedObject = new Answer();
        int returnedID = 0;

        try {
            Log.d(TAG, "cancelMasterTaskSheet: executing ... task id="+ TaskID);
            returnedObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/CancelTaskSheetTaskForMobileApp?RegistrationKey=" + registrationKey + "&UserKey=" + userKey +
                            "&TaskID=" + TaskID,
                            returnedObject);
            Log.d(TAG, "cancelMasterTaskSheet: URL executed successfully");

        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException e) {
            Log.e(TAG, "cancelMasterTaskSheet: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception e){
            Log.e(TAG, "cancelMasterTaskSheet: error " + e.getMessage());
            throw e;
        }

        //extract the returned value from the returned object
        if (returnedObject == null){
            Log.d(TAG, "cancelMasterTaskSheet: Operation Failed with null as returned value");
            returnedID = 0;
        } else {
            Log.d(TAG, "cancelMasterTaskSheet: returned value=" + returnedObject.getReturnvalue());

            if (returnedObject.getReturnvalue() == null){
                Log.d(TAG, "cancelMasterTaskSheet: returned a null object");
                throw new QMSWebServiceException("cancelMasterTaskSheet failed", returnedObject);
            } else {
                // A code such as "-5" throws after logging; zero and above are returned as
                // numbers.
                if (Integer.parseInt(returnedObject.getReturnvalue()) < 0) {
                    int errorID = Integer.parseInt(returnedObject.getReturnvalue());
                    String returnMessage = QMSWebServiceClient.getReturnedMessage(context, errorID);
                    Log.d(TAG, returnMessage);
                    throw new QMSWebServiceException("cancelMasterTaskSheet failed", returnedObject);
                }
            }

            Log.i(TAG, "cancelMasterTaskSheet: done.");
            returnedID = Integer.parseInt(returnedObject.getReturnvalue());
        }

        return returnedID;
    }

    /**
     * Moves a task to another task sheet by sending both TaskID and the target TaskSheetID. Return
     * rules match startMasterTaskSheet.
     */
    public int moveMasterTaskSheet(long TaskID, long taskSheetID) throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "moveMasterTaskSheet: started.");
        Answer returnedObject = new Answer();
        int returnedID = 0;

        try {
            // Only the task ID is logged; the target sheet ID is sent but not logged.
            Log.d(TAG, "moveMasterTaskSheet: executing ... task id="+ TaskID);
            returnedObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/MoveTaskSheetTaskForMobileApp?RegistrationKey=" + registrationKey + "&UserKey=" + userKey +
                            "&TaskID=" + TaskID + "&TaskSheetID=" + taskSheetID,
                            returnedObject);
            Log.d(TAG, "moveMasterTaskSheet: URL executed successfully");

        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException e) {
            Log.e(TAG, "moveMasterTaskSheet: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception e){
            Log.e(TAG, "moveMasterTaskSheet: error " + e.getMessage());
            throw e;
        }

        //extract the returned value from the returned object
        if (returnedObject == null){
            Log.d(TAG, "moveMasterTaskSheet: Operation Failed with null as returned value");
            returnedID = 0;
        } else {
            Log.d(TAG, "moveMasterTaskSheet: returned value=" + returnedObject.getReturnvalue());

            if (returnedObject.getReturnvalue() == null){
                Log.d(TAG, "moveMasterTaskSheet: returned a null object");
                throw new QMSWebServiceException("moveMasterTaskSheet failed", returnedObject);
            } else {
                // Example: "-8" throws "moveMasterTaskSheet failed" with the Answer attached after
                // the mapped message is logged; "2" returns 2.
                if (Integer.parseInt(returnedObject.getReturnvalue()) < 0) {
                    int errorID = Integer.parseInt(returnedObject.getReturnvalue());
                    String returnMessage = QMSWebServiceClient.getReturnedMessage(context, errorID);
                    Log.d(TAG, returnMessage);
                    throw new QMSWebServiceException("moveMasterTaskSheet failed", returnedObject);
                }
            }

            Log.i(TAG, "moveMasterTaskSheet: done.");
            returnedID = Integer.parseInt(returnedObject.getReturnvalue());
        }

        return returnedID;
    }

    /**
     * Sends a housekeeping status for one location and returns the server's number. Negative codes
     * throw. A null return value also throws, but without an Answer attached to the exception.
     */
    public int updateRoomHousekeepingStatus(long LocationID, String houseKeepingStatus) throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "updateRoomHousekeepingStatus: started.");
        Answer returnedObject = new Answer();
        int returnedID = 0;

        try {
            Log.d(TAG, "updateRoomHousekeepingStatus: executing ... location id="+ LocationID + ", housekeeping status=" + houseKeepingStatus);
            returnedObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/UpdateRoomHouseKeepingStatus?RegistrationKey=" + registrationKey + "&UserKey=" + userKey +
                            "&LocationID=" + LocationID + "&HSKStatus=" + encodeQueryValue(houseKeepingStatus),
                            returnedObject);
            Log.d(TAG, "updateRoomHousekeepingStatus: URL executed successfully");

        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException e) {
            Log.e(TAG, "updateRoomGuestServiceStatus: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception e){
            Log.e(TAG, "updateRoomHousekeepingStatus: error " + e.getMessage());
            throw e;
        }

        //extract the returned value from the returned object
        if (returnedObject == null){
            Log.d(TAG, "updateRoomHousekeepingStatus: Operation Failed with null as returned value");
            returnedID = 0;
        } else {
            Log.d(TAG, "updateRoomHousekeepingStatus: returned value=" + returnedObject.getReturnvalue());

            if (returnedObject.getReturnvalue() == null){
                Log.d(TAG, "updateRoomHousekeepingStatus: returned a null object");
                // Null is passed as the Answer here, so a caller catching this exception gets no
                // reply object on this path.
                throw new QMSWebServiceException("updateRoomHousekeepingStatus failed", null);
            } else {
                // Example: "-1" throws "updateRoomHousekeepingStatus failed" with the Answer; "1"
                // returns 1.
                if (Integer.parseInt(returnedObject.getReturnvalue()) < 0) {
                    int errorID = Integer.parseInt(returnedObject.getReturnvalue());
                    String returnMessage = QMSWebServiceClient.getReturnedMessage(context, errorID);
                    Log.d(TAG, returnMessage);
                    throw new QMSWebServiceException("updateRoomHousekeepingStatus failed", returnedObject);
                }
            }

            Log.i(TAG, "updateRoomHousekeepingStatus: done.");
            returnedID = Integer.parseInt(returnedObject.getReturnvalue());
        }

        return returnedID;
    }

    /**
     * Same flow as updateRoomHousekeepingStatus, but sends the status as GuestServiceStatus to
     * UpdateRoomGuestServiceStatus. Negative codes and a null return value throw.
     */
    public int updateRoomGuestServiceStatus(long LocationID, String guestServiceStatus) throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "updateRoomGuestServiceStatus: started.");
        Answer returnedObject = new Answer();
        int returnedID = 0;

        try {
            Log.d(TAG, "updateRoomGuestServiceStatus: executing ... location id="+ LocationID + ", guest service status=" + guestServiceStatus);
            returnedObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/UpdateRoomGuestServiceStatus?RegistrationKey=" + registrationKey + "&UserKey=" + userKey +
                            "&LocationID=" + LocationID + "&GuestServiceStatus=" + encodeQueryValue(guestServiceStatus),
                            returnedObject);
            Log.d(TAG, "updateRoomGuestServiceStatus: URL executed successfully");

        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException e) {
            Log.e(TAG, "updateRoomGuestServiceStatus: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception e){
            Log.e(TAG, "updateRoomGuestServiceStatus: error " + e.getMessage());
            throw e;
        }

        //extract the returned value from the returned object
        if (returnedObject == null){
            Log.d(TAG, "updateRoomGuestServiceStatus: Operation Failed with null as returned value");
            returnedID = 0;
        } else {
            Log.d(TAG, "updateRoomGuestServiceStatus: returned value=" + returnedObject.getReturnvalue());

            if (returnedObject.getReturnvalue() == null){
                Log.d(TAG, "updateRoomGuestServiceStatus: returned a null object");
                // As in the housekeeping update, the exception on a null return value carries no
                // Answer.
                throw new QMSWebServiceException("updateRoomGuestServiceStatus failed", null);
            } else {
                // "-2" throws after the mapped message is logged; "0" or above is parsed and
                // returned.
                if (Integer.parseInt(returnedObject.getReturnvalue()) < 0) {
                    int errorID = Integer.parseInt(returnedObject.getReturnvalue());
                    String returnMessage = QMSWebServiceClient.getReturnedMessage(context, errorID);
                    Log.d(TAG, returnMessage);
                    throw new QMSWebServiceException("updateRoomGuestServiceStatus failed", returnedObject);
                }
            }

            Log.i(TAG, "updateRoomGuestServiceStatus: done.");
            returnedID = Integer.parseInt(returnedObject.getReturnvalue());
        }

        return returnedID;
    }

    /**
     * Fetches minibar items through GetMinibarItems. The MinibarItems field of the reply is
     * returned, or null when no object was parsed.
     */
    public ArrayList<MinibarItem> getMasterMinibarItems() throws QMSWebServiceException, InterruptedException {
        Log.i(TAG, "getMasterMinibarItems: started");
        MinibarItemArray resultObject = new MinibarItemArray();
        ArrayList<MinibarItem> result = null;

        try {
            Log.d(TAG, "getMasterMinibarItems: executing ...");
            // The logged endpoint omits the query string, so the keys do not appear in this line.
            Log.d(TAG, "getMasterMinibarItems: URL is: " + getServiceUrl() +
                    "/GetMinibarItems");
            resultObject = HttpsClient.ExecuteSynchronous(getServiceUrl() +
                            "/GetMinibarItems?registrationKey=" + registrationKey + "&UserKey=" + userKey,
                            resultObject);
            Log.d(TAG, "getMasterMinibarItems: URL executed successfully");

        } catch (IOException | ParserConfigurationException | SAXException | ExecutionException | JSONException e) {
            Log.e(TAG, "getMasterMinibarItems: error " + e.getMessage());
            throw new QMSWebServiceException(e);
        } catch (Exception e){
            Log.e(TAG, "getMasterMinibarItems: error " + e.getMessage());
            throw e;
        }

        if (resultObject != null) {
            Log.d(TAG, "getMasterMinibarItems: casting items from the returned object into array list");
            result = resultObject.MinibarItems; //cast from the object to array list
        } else {
            Log.d(TAG, "getMasterMinibarItems: null return value");
            result = null;
        }

        Log.i(TAG, "getMasterMinibarItems: done.");
        return result;
    }
}
