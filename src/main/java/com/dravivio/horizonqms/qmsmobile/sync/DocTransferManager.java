/*
 * Runs the document part of a sync pass. It checks the web API level, authenticates the device
 * user, uploads locally added job documents, mirrors the server's master document list into the
 * local database and queues requested documents for download through Android's DownloadManager.
 * Sync is the entry point: it reads the keys and last sync date from the sync account's user data,
 * builds the shared SyncWebServiceClient, calls authenticateUser, then runs the upload, master
 * pull and download steps unless the FirstSync flag is "1". Download completion arrives later on a
 * broadcast receiver registered by the first Sync call, which sets the document's status to
 * Downloaded or Failed and sends a documents-changed broadcast. The context and web client are
 * static, so every instance shares them.
 */
package com.dravivio.horizonqms.qmsmobile.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataAdapter;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataReader;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationController;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationSingleton;
import com.dravivio.horizonqms.qmsmobile.models.Answer;
import com.dravivio.horizonqms.qmsmobile.models.AuthenticationAnswer;
import com.dravivio.horizonqms.qmsmobile.models.Job;
import com.dravivio.horizonqms.qmsmobile.models.JobDocument;
import com.dravivio.horizonqms.qmsmobile.models.SyncConfig;
import com.dravivio.horizonqms.qmsmobile.network.AuthenticationWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceException;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceReturnValues;
import com.dravivio.horizonqms.qmsmobile.network.SyncWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.utils.MediaStoreHelper;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Objects;

public class DocTransferManager {
    private static final String TAG = "DocTransferManager";
    /**
     * Action of the broadcast sent when a queued download ends as failed or successful; the
     * DownloadManager reference travels in the extra "refID".
     */
    public static final String SYNC_INTENT_DOCUMENTS_CHANGED = "com.dravivio.horizonqms.qmsmobile.SYNC_INTENT_DOCUMENTS_CHANGED";
    /**
     * Status strings written to job document rows. Uploads move a row to In-Progress and then to
     * Synced or Failed; downloads move it to In-Progress and then to Downloaded or Failed.
     */
    public static final String DOCUMENT_STATUS_REQUESTED = "Requested";
    public static final String DOCUMENT_STATUS_IN_PROGRESS = "In-Progress";
    public static final String DOCUMENT_STATUS_FAILED = "Failed";
    public static final String DOCUMENT_STATUS_DOWNLOADED = "Downloaded";
    public static final String DOCUMENT_STATUS_SYNCED = "Synced";
    /**
     * Static, so the download receiver is registered once per process even when several instances
     * call Sync; 1 means not yet registered.
     */
    private static int FIRST_TIME = 1;

    /**
     * Shared by all instances; isFirstSync, sendSyncBroadcast and the sync steps all read it, so a
     * constructor must have set it before any of them run.
     */
    private static Context context;
    private SyncConfig syncConfig;
    private JobDataAdapter jobFactory;
    private JobDataReader jobDataReader;
    /**
     * Built anew at the start of each Sync pass, before authenticateUser reads its loaded API
     * level, so it must be assigned before authentication runs.
     */
    private static SyncWebServiceClient syncWebServiceClient;
    IntentFilter downloadCompletedFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

    /**
     * With a null context, the static context keeps whatever an earlier instance stored, and
     * jobFactory and jobDataReader stay null.
     */
    public DocTransferManager(Context mContext) {
        // set global context
        if (mContext != null) {
            context = mContext;
            this.jobFactory = new JobDataAdapter(context);
            this.jobDataReader = new JobDataReader(context);
        }

        // initialize sync configs
        this.syncConfig = new SyncConfig();
    }

    /**
     * One document sync pass, in a fixed order: register the receiver once, read the stored keys,
     * check the API level, build the web client, authenticate, re-read the user key, then upload,
     * pull and download. Every exception is caught and logged here, so the caller never sees a
     * failure.
     */
    public void Sync() {
        Log.i(TAG, "SyncDocTransfer: started");
        // Only the receiver of the instance that makes the first call is registered, and it stays
        // registered with that context for later passes.
        if (FIRST_TIME == 1) {
            // register downloading broadcast to listen for the document download status
            context.registerReceiver(downloadCompletedBroadcastReceiver, downloadCompletedFilter);
            Log.i(TAG, "SyncDocTransfer: broadcast registerd");
            FIRST_TIME = 0;
        }
        // start sync process
        try {
            // Retrieve last updated, user registration and key from account manager
            AccountManager am = SyncAdapter.getSyncAccountManager(context);
            // Any of these may be null; a null key makes authenticateUser throw, which ends the
            // pass in the catch below.
            String lastSyncDateUTC = am.getUserData(ApplicationSingleton.getInstance().syncAccount, "lastSyncDateUTC");
            String RegistrationKey = am.getUserData(ApplicationSingleton.getInstance().syncAccount, "RegistrationID");
            String userKey = am.getUserData(ApplicationSingleton.getInstance().syncAccount, "UserKey");

            // check if device is on the appropriate language format
            ApplicationController.applyApplicationLocale(context);

            // debug info
            Log.i(TAG, "SyncDocTransfer: last sync date: " + lastSyncDateUTC);
            // Logs only whether each key is present, never its value.
            Log.i(TAG, "SyncDocTransfer: before authenticate User RegistrationKey; " + (RegistrationKey != null ? "<set>" : null));
            Log.i(TAG, "SyncDocTransfer: before authenticate User userKey " + (userKey != null ? "<set>" : null));

            // before communicating with web service, determine if the system support document transfer
            QMSWebServiceClient.loadWebApi(context);
            // Document transfer needs web API level 5 or later. With level 4 or lower the pass
            // ends here, before the web client is built or the user is authenticated.
            if (QMSWebServiceClient.getLoadedWebApi(context) < 5) {
                Log.i(TAG, "SyncDocTransfer: sync skipped, api less than 5");
                return;
            }

            // create instance of webservice client
            syncWebServiceClient = new SyncWebServiceClient(context, RegistrationKey, userKey, lastSyncDateUTC);

            // The null check below covers an authentication call that returns no config; a failed
            // authentication throws instead and skips it.
            syncConfig = authenticateUser(RegistrationKey, userKey);

            if (syncConfig == null) {
                throw new QMSWebServiceException("invalid user authentication", null);
            }

            // get userKey from account manager again, after executing authenticateUser
            am = SyncAdapter.getSyncAccountManager(context);
            userKey = am.getUserData(ApplicationSingleton.getInstance().syncAccount, "UserKey");

            Log.i(TAG, "SyncDocTransfer: after authenticate User RegistrationKey; " + (RegistrationKey != null ? "<set>" : null));
            Log.i(TAG, "SyncDocTransfer: after authenticate User userKey " + (userKey != null ? "<set>" : null));

            // When the FirstSync flag is "1", only authentication runs in this pass and no
            // documents move.
            if (!isFirstSync()) {
                // sync job documents
                SyncJobDocuments();

                // download documents
                DownloadJobDocuments();
            }

        } catch (QMSWebServiceException e) {
            Log.e(TAG, "SyncDocTransfer: QMSWebServiceException, " + e.getMessage());
        } catch (Exception ex) {
            Log.e(TAG, "SyncDocTransfer: error " + ex.getMessage());
        }
        Log.i(TAG, "SyncDocTransfer: done.");
    }

    /**
     * Manually requests android system to sync job documents
     */
    public static void requestNewDocTransferSync() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(ApplicationSingleton.getInstance().syncAccount,
                "com.dravivio.horizonqms.qmsmobile.data.providers.jobdocumentsprovider",
                bundle);
    }

    /**
     * Uploads run before the master pull because the local count decides whether the pull runs at
     * all. The returned total is ignored by Sync.
     */
    private int SyncJobDocuments() throws QMSWebServiceException, FileNotFoundException, InterruptedException {
        Log.i(TAG, "syncJobDocuments: started");

        // sync local job documents
        int localSynced = SyncLocalJobDocuments();

        // sync master job documents
        int masterSynced = SyncMasterJobDocuments(localSynced);

        if (masterSynced > 0 || localSynced > 0) {
            Log.d(TAG, "syncJobDocuments: " + masterSynced + " " + localSynced);
        }

        Log.i(TAG, "syncJobDocuments: done, " + masterSynced + " master items synced, and " + localSynced + " local items synced.");
        return (masterSynced + localSynced);
    }

    /**
     * Pulls the server's master job document list and writes each document whose job exists
     * locally as one batch of provider operations. Returns the value reported by commitOperations,
     * or 0 when the pull is skipped, returns null or fails to commit.
     */
    private int SyncMasterJobDocuments(int localSyncedItemCount) throws QMSWebServiceException, InterruptedException {
        Job localJob = null;
        int masterSynced = 0;
        // no need to try to synchronize when sync flag is false, and no changes were made on quality db.
        Log.i(TAG, "syncMasterJobDocuments: started");
        Log.i(TAG, "syncMasterJobDocuments: local changes: " + localSyncedItemCount);
        Log.i(TAG, "syncMasterJobDocuments: sync? " + this.syncConfig.getSyncDocuments());

        // The pull is skipped only when both hold. For example, getSyncDocuments false with
        // localSyncedItemCount 2 still runs it, because uploads just changed the server's list.
        if ((!this.syncConfig.getSyncDocuments()) && (localSyncedItemCount == 0)) {
            Log.d(TAG, "syncMasterJobDocuments: skip, zero items synced.");
        } else {
            Log.i(TAG, "syncMasterJobDocuments: localChanges: " + localSyncedItemCount);

            ArrayList<JobDocument> masterJobDocuments = syncWebServiceClient.getMasterJobDocuments();
            // A null list is treated as nothing to sync and returns 0.
            if (masterJobDocuments == null) {
                Log.d(TAG, "syncMasterJobDocuments: done, " + "zero items synced.");
            } else {
                JobDocument rjd = null;
                ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();
                Log.d(TAG, "syncMasterJobDocuments: loop over " +
                        masterJobDocuments.size() + " master job documents and update local database");

                localJob = null;
                // A master document whose JobID has no local job is skipped, because its local row
                // needs that job's _ID as parent.
                for (JobDocument jd : masterJobDocuments) {
                    Log.v(TAG, "syncMasterJobDocuments: syncing item with document id= " +
                            jd.getDocumentID() + ", and job id=" + jd.getJobID());

                    localJob = jobFactory.reader.getJobByJobID(jd.getJobID());
                    Log.v(TAG, "syncMasterJobDocuments: Local job " + localJob);

                    // can only proceed to add job, given it's availability in local location
                    if (localJob != null) {
                        Log.v(TAG, "syncMasterJobDocuments: Adding master job document with document id= " +
                                jd.getDocumentID() + ", and job id=" + jd.getJobID() + " to local array for addition");

                        // change master job documents local job id with API id, just to parent document with local records.
                        jd.setJob_ID(localJob.get_ID());

                        // An existing row with the same DocumentID is deleted and added again
                        // rather than updated, and the delete is appended first so the batch
                        // removes before it inserts. For example, three master documents, one
                        // already local, give four operations.
                        rjd = jobDataReader.getJobDocumentByDocumentID(jd.getDocumentID());
                        if (rjd == null) {
                            jobFactory.appendJobDocumentAddOperation(cpos, jd);
                        } else {
                            jobFactory.appendJobDocumentDeleteOperation(cpos, rjd.get_ID());
                            jobFactory.appendJobDocumentAddOperation(cpos, jd);
                        }
                    }
                }

                // A commit failure is logged and returns 0 without advancing the last-sync date,
                // so the next sync pulls the same documents again.
                try {
                    // Operations are committed together, so the count reflects the whole batch.
                    masterSynced = jobFactory.commitOperations(cpos);
                } catch (Exception ex) {
                    Log.e(TAG, "syncMasterJobDocuments: Error while try to Bulk commit " + cpos.size() + " items error " + ex.getMessage());
                    return masterSynced;
                }

                // finally sync master job documents
                Log.i(TAG, "syncMasterJobDocuments: done, " + masterSynced + " items synced.");
                if (localJob != null) {
                    syncWebServiceClient.updateMasterAccountLastSyncDateUTC(13);
                }
            }
        }
        return masterSynced;
    }


    /**
     * Uploads each local document not yet synced to the server. The count sums the return values
     * of changeJobDocumentSyncStatus for both the Synced and Failed outcomes, so failed uploads
     * add to it as well.
     */
    private int SyncLocalJobDocuments() throws QMSWebServiceException, FileNotFoundException {
        JobDocument localJobDocument = null;
        Job job = null;
        String UserCode = "";

        Log.i(TAG, "syncLocalJobDocuments started ");

        Cursor cursor = null;
        int allSynced = 0;
        try {
            cursor = jobFactory.reader.getJobDocumentsNotSynced();
            if (cursor != null) {
                Log.d(TAG, "syncLocalJobDocuments: loop over " + cursor.getCount() + " local job documents and update master database");

                // JobDocument.read serves as a cursor iterator here: it yields null once the rows
                // run out, which ends the loop.
                localJobDocument = JobDocument.read(cursor);
                while (localJobDocument != null) {
                    job = jobFactory.reader.getJob(localJobDocument.getJob_ID());
                    // parse local UserCode from account manager
                    AccountManager am = SyncAdapter.getSyncAccountManager(context.getApplicationContext());
                    // UserCode is read from the sync account for every document and sent with the
                    // upload.
                    UserCode = am.getUserData(ApplicationSingleton.getInstance().syncAccount, "UserCode");

                    if (job != null) {
                        // A document whose job is missing or has JobID 0 keeps its status, because
                        // the upload needs the job's JobID.
                        if (job.getJobID() != 0) {
                            Log.v(TAG, "syncLocalJobDocuments: syncing document for JobID " + job.getJobID());
                            try {
                                Log.v(TAG, "syncLocalJobDocuments: changing job document sync status to InProgress ");
                                // The row is marked In-Progress before the upload, and each
                                // outcome below overwrites that with Synced or Failed.
                                jobFactory.changeJobDocumentSyncStatus(localJobDocument.get_ID(), DOCUMENT_STATUS_IN_PROGRESS);
                                // The stored content Uri is resolved to a file path, because the
                                // upload takes a path.
                                String localPath = MediaStoreHelper.getPath(context, Uri.parse(localJobDocument.getDocumentUri()));
                                Log.v(TAG, "syncLocalJobDocuments: uploading job document status to: " + localPath);
                                String returnedDocumentID = syncWebServiceClient.uploadJobDocument(localJobDocument.getDocumentName(),
                                        localJobDocument.getDocumentDescription()
                                        , localPath,
                                        job.getJobID(), UserCode);
                                Log.v(TAG, "syncLocalJobDocuments: returned document ID is " + returnedDocumentID);
                                // A null ID means the upload failed. A returned ID is parsed as a
                                // long and stored first; a non-numeric ID throws
                                // NumberFormatException before the Synced status is set, and the
                                // generic catch marks the row Failed.
                                if (returnedDocumentID != null) {
                                    Log.v(TAG, "syncLocalJobDocuments: changing document download status to " + DOCUMENT_STATUS_SYNCED);
                                    jobFactory.updateJobDocumentWithDocumentID(localJobDocument.get_ID(), Long.parseLong(returnedDocumentID));
                                    allSynced += jobFactory.changeJobDocumentSyncStatus(localJobDocument.get_ID(), DOCUMENT_STATUS_SYNCED);
                                } else {
                                    Log.v(TAG, "syncLocalJobDocuments: changing document Sync status to " + DOCUMENT_STATUS_FAILED);
                                    allSynced += jobFactory.changeJobDocumentSyncStatus(localJobDocument.get_ID(), DOCUMENT_STATUS_FAILED);
                                }
                            } catch (FileNotFoundException e) {
                                allSynced += jobFactory.changeJobDocumentSyncStatus(localJobDocument.get_ID(), DOCUMENT_STATUS_FAILED);
                                Log.d(TAG, "syncLocalJobDocuments: File not found: " + e.toString());
                            } catch (NetworkErrorException e) {
                                allSynced += jobFactory.changeJobDocumentSyncStatus(localJobDocument.get_ID(), DOCUMENT_STATUS_FAILED);
                                Log.d(TAG, "syncLocalJobDocuments: Network error: " + e.toString());
                            } catch (Exception e) {
                                allSynced += jobFactory.changeJobDocumentSyncStatus(localJobDocument.get_ID(), DOCUMENT_STATUS_FAILED);
                                Log.d(TAG, "syncLocalJobDocuments: Done with error: " + e.toString());
                            }
                        }
                    }
                    localJobDocument = JobDocument.read(cursor);
                }
            } else {
                Log.d(TAG, "syncLocalJobDocuments: no local documents found");
                return 0;
            }
        } catch (Exception ex) {
            Log.e(TAG, "syncLocalJobNotes: error " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG, "syncLocalJobDocuments: done," + allSynced + " items synced.");
        return allSynced;
    }

    /* Remove Particular Document From The Server After Downloading it successfully to The Local Devices */
    private void RemoveDownloadedDocument(Long DocumentID) {
        Log.i(TAG, "removeDownloadDocument: started");
        if (syncWebServiceClient != null && DocumentID != null) {
            Log.i(TAG, "removeDownloadDocument: documentID " + DocumentID);
        }
        try {
            Log.i(TAG, "removeDownloadDocument: removing");
            syncWebServiceClient.removeDownloadedImage(DocumentID);
        } catch (QMSWebServiceException e) {
            Log.i(TAG, "removeDownloadDocument: failed");
        }
    }

    /**
     * Walks the documents marked downloaded and asks the server to remove each. A web service
     * failure is logged for that document and the loop continues. Always returns 0.
     */
    private int RemoveDownloadedDocuments() {
        JobDocument donwnloadedJobDocument = null;

        Log.i(TAG, "RemoveDownloadedDocuments: started");

        Cursor cursor = null;
        try {
            cursor = jobFactory.reader.getDownloadedJobDocuments();
            if (cursor != null) {
                Log.d(TAG, "RemoveDownloadedDocuments: loop over " + cursor.getCount() + " local job documents and update master database");

                donwnloadedJobDocument = JobDocument.read(cursor);
                while (donwnloadedJobDocument != null) {
                    try {
                        if (syncWebServiceClient != null) {
                            Log.i(TAG, "RemoveDownloadedDocuments: removing: " + donwnloadedJobDocument.getDocumentID());
                            syncWebServiceClient.removeDownloadedImage(donwnloadedJobDocument.getDocumentID());
                        }
                    } catch (QMSWebServiceException e) {
                        Log.i(TAG, "RemoveDownloadedDocuments: failed");
                    }
                    Log.i(TAG, "RemoveDownloadedDocuments: removed: " + donwnloadedJobDocument.getDocumentID());
                    donwnloadedJobDocument = JobDocument.read(cursor);
                }
            } else {
                Log.d(TAG, "RemoveDownloadedDocuments: no local documents found");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * For each document requested for download, asks the server to prepare it. On return value "1"
     * it hands the file to DownloadManager through the web client, stores the returned reference
     * and marks the row In-Progress. Completion is handled later by
     * downloadCompletedBroadcastReceiver, which finds the row by that stored reference.
     */
    private void DownloadJobDocuments() {
        JobDocument localJobDocument = null;
        Answer myAnswer;
        long DownloadManagerRef;

        Log.i(TAG, "downloadJobDocuments started");
        Cursor cursor = null;
        try {
            cursor = jobFactory.reader.getJobDocumentsRequestedForDownload();
            // An empty cursor is handled like a missing one, and nothing is requested.
            if (cursor != null && cursor.getCount() != 0) {
                Log.d(TAG, "downloadJobDocuments: loop over " + cursor.getCount() + " local job documents and update master database");
                localJobDocument = JobDocument.read(cursor);
                while (localJobDocument != null) {
                    Log.d(TAG, "downloadJobDocuments: " + localJobDocument.getDownloadStatus());
                    try {
                        myAnswer = syncWebServiceClient.requestDocumentToDownload(localJobDocument.getDocumentID());
                        Log.d(TAG, "downloadJobDocuments: Preparing Document");
                        // Any return value other than "1" leaves the row's status unchanged.
                        if (myAnswer.getReturnvalue().equals("1")) {
                            Log.d(TAG, "downloadJobDocuments: Prepared successfully");
                            // Spaces are encoded only in the name passed first, while the raw text
                            // goes as the third argument; for example "Site Plan.pdf" becomes
                            // "Site%20Plan.pdf".
                            String documentName = myAnswer.getTextAnswer().replaceAll(" ", "%20");
                            Log.d(TAG, "downloadJobDocuments: Dcoument name: " + documentName);
                            DownloadManagerRef = syncWebServiceClient.downloadJobDocument(documentName, "Downloading", myAnswer.getTextAnswer(), localJobDocument.getDocumentID(), context);
                            Log.d(TAG, "downloadJobDocuments: Dcoument Download Manager Ref id after downloading : " + DownloadManagerRef);
                            // With -1 no reference is stored, yet the row is still marked
                            // In-Progress below.
                            if (DownloadManagerRef != -1) {
                                jobFactory.updateJobDocumentWithDownloadReferenceID(localJobDocument.get_ID(), DownloadManagerRef);
                            }
                            jobFactory.changeJobDocumentDownloadStatus(localJobDocument.get_ID(), DOCUMENT_STATUS_IN_PROGRESS);
                            Log.d(TAG, "downloadJobDocuments: Dcoument Download REF : " + DownloadManagerRef);
                        }
                    } catch (QMSWebServiceException e) {
                        Log.e(TAG, "downloadJobDocuments: failed");
                        jobFactory.changeJobDocumentDownloadStatus(localJobDocument.get_ID(), DOCUMENT_STATUS_FAILED);
                    }
                    localJobDocument = JobDocument.read(cursor);
                }
                Log.d(TAG, "downloadJobDocuments: done");
            } else {
                Log.d(TAG, "downloadJobDocuments: no local documents found");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Picks the authentication call by the loaded API level: 6 and up use api6, exactly 5 uses
     * api5, 2 to 4 use api2, and anything lower uses the plain call. For example, level 7 takes
     * the api6 branch and level 3 the api2 branch. On success the returned user key goes into both
     * "UserKey" and "Authentication_Feedback". On failure the stored keys may be cleared, and the
     * method always throws rather than returning.
     */
    private SyncConfig authenticateUser(String RegistrationKey, String userKey) throws QMSWebServiceException {
        String message;

        Log.i(TAG, "authenticateUser: started");

        AuthenticationWebServiceClient inst = new AuthenticationWebServiceClient(context);
        SyncConfig instructions = new SyncConfig();

        // Both keys are needed; if either is null it throws "Missing device registration" without
        // calling the authentication service.
        if ((RegistrationKey != null) && (userKey != null)) {
            try {
                // before authenticating user, check the compatibility of this api to the existing version
                if (syncWebServiceClient.getLoadedWebApi() >= 6) {
                    Log.d(TAG, "authenticateUser: api version (" + 6 + ") or a compatible version detected.");
                    instructions = inst.authenticateDeviceUserForMobileApp_api6(RegistrationKey, userKey);
                } else if (syncWebServiceClient.getLoadedWebApi() == 5) {
                    Log.d(TAG, "authenticateUser: api version (" + 5 + ") or a compatible version detected.");
                    instructions = inst.authenticateDeviceUserForMobileApp_api5(RegistrationKey, userKey);
                } else if (syncWebServiceClient.getLoadedWebApi() >= 2) {
                    Log.d(TAG, "authenticateUser: api version (" + 2 + ") or a compatible version detected.");
                    instructions = inst.authenticateDeviceUserForMobileApp_api2(RegistrationKey, userKey);
                } else {
                    Log.d(TAG, "authenticateUser: api version (" + 1 + ") or a compatible version detected.");
                    // The plain call yields only a user key, so the other config fields keep their
                    // SyncConfig defaults.
                    instructions.UserKey = inst.authenticateDeviceUserForMobileApp(RegistrationKey, userKey);
                }

                Log.d(TAG, "authenticateUser: valid user, returned key=" + (instructions.UserKey != null ? "<set>" : null));

                // save user key to account manager
                AccountManager am = SyncAdapter.getSyncAccountManager(context);
                am.setUserData(ApplicationSingleton.getInstance().syncAccount, "UserKey", instructions.UserKey);
                am.setUserData(ApplicationSingleton.getInstance().syncAccount, "Authentication_Feedback", instructions.UserKey);

                Log.i(TAG, "authenticateUser: done.");
            } catch (QMSWebServiceException e) {
                // An exception with a cause is rethrown with the stored keys untouched. One
                // without a cause is treated as a negative return value and read from its answer.
                if (e.getCause() != null) {
                    Log.e(TAG, "authenticateUser: QMSWebServiceException!");
                    throw e;
                } else {
                    Log.i(TAG, "authenticateUser: negative return value!");
                    AuthenticationAnswer answer = (AuthenticationAnswer) e.getAnswer();
                    if (answer == null) {
                        Log.i(TAG, "authenticateUser: invalid operation with null answer!");
                        throw e;
                    } else {
                        // return value -6 indicates an invalid registration key
                        if (Integer.parseInt(answer.getReturnvalue()) == QMSWebServiceReturnValues.INVALID_REGISTRATION_KEY) {
                            Log.i(TAG, "authenticateUser: invalid registration key!");

                            // reset registration and user key to null, in order to stop further sync communications
                            AccountManager am = SyncAdapter.getSyncAccountManager(context);
                            // With RegistrationID and UserKey cleared, the next authenticateUser
                            // call throws at the null-key check until new values are stored.
                            am.setUserData(ApplicationSingleton.getInstance().syncAccount, "RegistrationID", null);
                            am.setUserData(ApplicationSingleton.getInstance().syncAccount, "UserKey", null);
                            am.setUserData(ApplicationSingleton.getInstance().syncAccount, "Authentication_Feedback", answer.getReturnvalue());
                            throw e;
                        } else {
                            // Any other negative code clears only UserKey and keeps
                            // RegistrationID. The raw code goes into Authentication_Feedback in
                            // both branches.
                            message = QMSWebServiceClient.getReturnedMessage(context, Integer.parseInt(answer.getReturnvalue()));
                            if (message != null) {
                                Log.i(TAG, "authenticateUser: " + message);
                            } else {
                                Log.i(TAG, "authenticateUser: invalid User key!");
                            }
                            // reset user key to null, in order to stop further sync communications
                            AccountManager am = SyncAdapter.getSyncAccountManager(context);
                            am.setUserData(ApplicationSingleton.getInstance().syncAccount, "UserKey", null);
                            am.setUserData(ApplicationSingleton.getInstance().syncAccount, "Authentication_Feedback", answer.getReturnvalue());
                            throw e;
                        }
                    }
                }
            }
        } else {
            Log.i(TAG, "authenticateUser: nullable registration or user key!");
            Log.i(TAG, "authenticateUser: user key=" + (userKey != null ? "<set>" : null));
            Log.i(TAG, "authenticateUser: registration key=" + (RegistrationKey != null ? "<set>" : null));
            throw new QMSWebServiceException("Missing device registration", null);
        }
        return instructions;
    }


    /**
     * Listens for completed downloads: shows the download result,
     * updates the job document's download status and notifies the UI.
     */
    BroadcastReceiver downloadCompletedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Falls back to -1 when the extra is absent; the lookup below then runs with "-1" as
            // the reference.
            long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            JobDocument jobDocument = jobDataReader.getJobDocumentFromReferenceID(String.valueOf(reference));
            Log.d(TAG, "DownloadJobDocuments: Reference " + reference);

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(reference);

            //get the download manager service
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            if (downloadManager != null) {
                //get query result
                Cursor cursor = downloadManager.query(query);
                // A cancelled or removed download is no longer listed.
                if (!cursor.moveToFirst()) return;
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = cursor.getInt(columnIndex);
                int columnName = cursor.getColumnIndex(DownloadManager.COLUMN_TITLE);
                String Name = cursor.getString(columnName);
                int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                int reason = cursor.getInt(columnReason);
                // A download with no matching job document returns here, after the status is read
                // but before any toast or status change.
                if (jobDocument == null) return;
                // Paused and pending only show a toast, and running does nothing; these leave the
                // row at In-Progress.
                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                        Toast.makeText(context, context.getString(R.string.downloading_attachment) + Name + context.getString(R.string.paused), Toast.LENGTH_LONG).show();
                        break;
                    case DownloadManager.STATUS_FAILED:
                        // The document description is preferred in the message, and the download
                        // title is used when the description is null or empty.
                        if (jobDocument.getDocumentDescription() != null && !(jobDocument.getDocumentDescription().equals(""))) {
                            Toast.makeText(context, context.getString(R.string.attachment) + jobDocument.getDocumentDescription() + context.getString(R.string.failed_to_download) + reason, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, context.getString(R.string.attachment) + Name + context.getString(R.string.failed_to_download) + reason, Toast.LENGTH_LONG).show();
                        }
                        jobFactory.changeJobDocumentDownloadStatus(jobDocument.get_ID(), DOCUMENT_STATUS_FAILED);
                        // send broadcast
                        sendSyncBroadcast(SYNC_INTENT_DOCUMENTS_CHANGED, reference);
                        break;
                    case DownloadManager.STATUS_PENDING:
                        Toast.makeText(context, context.getString(R.string.downloading_attachment) + Name + context.getString(R.string.pending), Toast.LENGTH_LONG).show();
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        if (jobDocument.getDocumentDescription() != null && !(jobDocument.getDocumentDescription().equals(""))) {
                            Toast.makeText(context, context.getString(R.string.attachment) + " " + jobDocument.getDocumentDescription() + " " + context.getString(R.string.downloaded_successfully), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, context.getString(R.string.attachment) + " " + Name + " " + context.getString(R.string.downloaded_successfully), Toast.LENGTH_LONG).show();
                        }
                        jobFactory.changeJobDocumentDownloadStatus(jobDocument.get_ID(), DOCUMENT_STATUS_DOWNLOADED);
                        // Stores the reference again, so a row reaches Downloaded with the
                        // reference that finished.
                        jobFactory.updateJobDocumentWithDownloadReferenceID(jobDocument.get_ID(), reference);

                        sendSyncBroadcast(SYNC_INTENT_DOCUMENTS_CHANGED, reference);
                        break;
                }
            }
            Log.d(TAG, "DownloadJobDocuments: Status: " + jobDocument.getDownloadStatus());
        }

    };

    /**
     * The parameter named Intent holds the action string; in new Intent(Intent) the first Intent
     * names the class and the argument is this string.
     */
    private void sendSyncBroadcast(String Intent, long RefID) {
        Log.i(TAG, "sendSyncBroadcast: Sending sync broadcast (" + Intent + ")");
        // notify result to application broadcast
        Intent intent = new Intent(Intent);
        // Listeners read the DownloadManager reference from the "refID" extra.
        intent.putExtra("refID", RefID);
        context.sendBroadcast(intent);
    }

    /**
     * Checks if this is the first time the Application has Synced with Master Account.
     * based on flag saved into Account Manager.
     *
     * @return true if it is the first time to sync
     * false otherwise
     */
    public static Boolean isFirstSync() {
        // read first sync flag from account manager
        AccountManager am = SyncAdapter.getSyncAccountManager(context.getApplicationContext());
        String firstSync = am.getUserData(ApplicationSingleton.getInstance().syncAccount, "FirstSync");

        // Only the exact string "1" counts as a first sync. Objects.equals treats a missing flag
        // (null) as not equal, so it returns false.
        if (Objects.equals(firstSync, "1")) {
            return true;
        } else {
            return false;
        }
    }
}
