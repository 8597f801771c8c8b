/*
 * Lists the documents attached to one job and lets the user add photos or files and request
 * downloads. The job's local _ID and an actions flag travel in the fragment arguments.
 * initializeFragmentData loads the job, onCreateLoader queries its documents, and bindFragmentData
 * feeds the cursor rows into the recycler view. A download click marks the document "Requested",
 * zeroes its reference ID, requests a transfer sync and greys out the row's button. The receiver
 * registered in onCreateView listens for the documents-changed broadcast and turns that button
 * back on. Camera and file actions are wired to both the action bar buttons and the floating menu,
 * and each checks permissions before opening AttachmentSelectorActivity.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.activities.AttachmentSelectorActivity;
import com.dravivio.horizonqms.qmsmobile.behaviors.IActionbar;
import com.dravivio.horizonqms.qmsmobile.components.RecyclerView.ListRecyclerView;
import com.dravivio.horizonqms.qmsmobile.components.fab.FloatingActionButton;
import com.dravivio.horizonqms.qmsmobile.components.fab.FloatingActionsMenu;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataAdapter;
import com.dravivio.horizonqms.qmsmobile.data.dataParsers.JobDocumentCursorParser;
import com.dravivio.horizonqms.qmsmobile.layoutAdapters.AttachmentsListAdapter;
import com.dravivio.horizonqms.qmsmobile.managers.UserAuthorization;
import com.dravivio.horizonqms.qmsmobile.models.Job;
import com.dravivio.horizonqms.qmsmobile.models.JobDocument;
import com.dravivio.horizonqms.qmsmobile.sync.DocTransferManager;
import com.dravivio.horizonqms.qmsmobile.utils.DialogHelper;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;
import com.dravivio.horizonqms.qmsmobile.utils.TelephonyHelper;

import java.util.ArrayList;

/**
 * Implements IActionbar so it can configure the action bar buttons and floating menu it is handed,
 * and it reports ADJUSTABLE_FLOATING_ACTION_MENU as its style.
 */
public class JobAttachmentsFragment extends FragmentBase implements IActionbar {

    private static final String TAG = "JobAttachFragment";
    /**
     * Key for the job's local _ID in the arguments; the same value keys both the job lookup and
     * the documents loader.
     */
    private static final String BUNDLE_JOB_ID = "_ID";

    /**
     * Loaded in initializeFragmentData; null when no job has the argument _ID, which disables
     * adding attachments and makes the fragment count as empty.
     */
    private Job job;
    private JobDataAdapter jobDataAdapter;

    /**
     * Kept only so onPause can collapse it; stays null until initializeFloatingActionMenu receives
     * a non-null menu.
     */
    private FloatingActionsMenu fabMenu;

    private ListRecyclerView recyclerView;

    UserAuthorization userAuthorization;

    /**
     * job_id is unboxed into the Bundle by putLong, so it must not be null. With isActionsEnabled
     * false, the action bar buttons are hidden and the floating menu's visibility is left
     * untouched.
     */
    public static JobAttachmentsFragment newInstance(Long job_id, boolean isActionsEnabled) {
        JobAttachmentsFragment fragment = new JobAttachmentsFragment();
        Bundle args = new Bundle();
        args.putLong(BUNDLE_JOB_ID, job_id);
        args.putBoolean("IsActionsEnabled", isActionsEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected void initializeFragmentData(Context context) {
        jobDataAdapter = new JobDataAdapter(context);
        userAuthorization = new UserAuthorization(context);
        setFragmentLayoutID(R.layout.job_attachments_fragment);

        // The job is read by local _ID, and updateJobDocumentsWithJob_ID runs only when the job
        // exists and has a non-zero JobID; otherwise its documents are left as they are.
        job = jobDataAdapter.reader.getJob(getJob_ID());
        if(job != null && job.getJobID() != 0) {
            jobDataAdapter.updateJobDocumentsWithJob_ID(job);
        }
    }

    /**
     * Returns 0 when the fragment has no arguments, as with an instance built by CREATOR, so
     * lookups then use _ID 0.
     */
    private long getJob_ID() {
        long job_id = 0;
        if (getArguments() != null) {
            job_id = getArguments().getLong(BUNDLE_JOB_ID);
        }
        return job_id;
    }

    /**
     * Defaults to true only when there are no arguments at all; arguments that lack the key give
     * false, because Bundle.getBoolean falls back to false.
     */
    private boolean isActionsEnabled() {
        boolean isActionsEnabled = true;
        if (getArguments() != null) {
            isActionsEnabled = getArguments().getBoolean("IsActionsEnabled");
        }
        return isActionsEnabled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base call must come first, because fragmentView is read right after it.
        super.onCreateView(inflater, container, savedInstanceState);

        recyclerView = (ListRecyclerView) fragmentView.findViewById(R.id.recyclerView);
        // This one download listener is handed to the adapter and receives the clicked row's view.
        recyclerView.attach(this, new AttachmentsListAdapter(getOnDownloadClickListener()), true, true);

        // Registered against the activity; onDestroy unregisters it when the fragment is
        // destroyed.
        getActivity().registerReceiver(syncDocumentsChangedBroadcastReceiver, syncIntentDocumentsChangedFilter);
        return fragmentView;
    }

    /**
     * Matches only this single action, and the filter is shared by all instances.
     */
    private static final String SYNC_INTENT_DOCUMENTS_CHANGED = "com.dravivio.horizonqms.qmsmobile.SYNC_INTENT_DOCUMENTS_CHANGED";
    private static IntentFilter syncIntentDocumentsChangedFilter = new IntentFilter(SYNC_INTENT_DOCUMENTS_CHANGED);

    /**
     * Undoes the disabled state that the download listener puts on a button. The broadcast carries
     * the document's reference ID in refID (0 if absent). The matching document's _ID is used as a
     * view tag to find its row, and that row's download button is re-enabled and recoloured
     * primary. Nothing happens when no adapter is bound, when no document matches, or when the row
     * is not currently inflated.
     */
    private BroadcastReceiver syncDocumentsChangedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long reference = intent.getLongExtra("refID", 0);
            Log.d(TAG, "syncDocumentsChangedBroadcastReceiver: reference" + reference);

            if(recyclerView.getListAdapter() != null) {
                JobDocument jobDocument = jobDataAdapter.reader.getJobDocumentFromReferenceID(String.valueOf(reference));
                if (jobDocument != null) {
                    // enable the download button and change it back to primary
                    Log.d(TAG, "syncDocumentsChangedBroadcastReceiver: doc found with _id=" + jobDocument.get_ID());
                    View searchedView = fragmentView.findViewWithTag(jobDocument.get_ID());
                    Button downloadButton = null;
                    if (searchedView != null) {
                        downloadButton = (Button) searchedView.findViewById(R.id.download);
                    }
                    if (downloadButton != null) {
                        downloadButton.setEnabled(true);
                        downloadButton.setBackgroundResource(R.color.primary);
                    }
                }
            }
        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.v(TAG, "onCreateLoader: started for loader#" + id);
        // The loader returned here produces the cursor that is later passed to bindFragmentData.
        return jobDataAdapter.reader.getDocumentsLoaderByJob_ID(getJob_ID());
    }

    @Override
    protected void bindFragmentData(Loader<Cursor> loader, Cursor data) {
        super.bindFragmentData(loader, data);
        Log.d(TAG, "bindFragmentData: started");

        // The clear-cache flag is passed as true on every reload.
        final boolean CLEAR_RECYCLERVIEW_CACHE = true;
        recyclerView.bindListAdapter(data, new JobDocumentCursorParser(), CLEAR_RECYCLERVIEW_CACHE);
    }

    @Override
    protected boolean isFragmentDataEmpty() {
        // the fragment data is considered empty when the recyclerView is empty or
        // there is no job
        return recyclerView.isEmpty() || job == null;
    }

    @Override
    public void onPause() {
        // Collapses without animation before pausing, so the menu is not left open when the
        // fragment returns.
        if (fabMenu != null && fabMenu.isExpanded()) {
            fabMenu.collapseImmediately();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (syncDocumentsChangedBroadcastReceiver != null) {
            // Unregister since the fragment is being destroyed.
            getContext().unregisterReceiver(syncDocumentsChangedBroadcastReceiver);
        }
    }

    @Override
    public void initializeActionbarButtons(ArrayList<RelativeLayout> buttons) {
        // Fixed positions: the list must hold at least four entries, with index 3 for the photo
        // button and index 2 for the file button.
        RelativeLayout itemAddPhoto = buttons.get(3);
        RelativeLayout itemAttachment = buttons.get(2);
        // Looked up in fragmentView, so this must run after onCreateView.
        RelativeLayout buttonsLayout = (RelativeLayout) fragmentView.findViewById(R.id.actionbar_buttons_layout);

        if (!isActionsEnabled()) {
            // Hide buttons
            buttonsLayout.setVisibility(View.GONE);
        } else {
            // The buttons are disabled when the job is missing, the user may not attach documents
            // or the job state code is "F", but they still get styles and listeners.
            if (job == null || !userAuthorization.canAttachDocuments() ||
                    job.getJobStateCode().equals("F")) {
                itemAddPhoto.setEnabled(false);
                itemAttachment.setEnabled(false);
            }

            LayoutHelper.setActionBarButtonStyle(getContext(), itemAddPhoto,
                    R.drawable.take_photo_icon, R.string.take_photo);
            LayoutHelper.setActionBarButtonStyle(getContext(), itemAttachment,
                    R.drawable.attach_file_icon, R.string.attach_file);

            // Taking a photo needs both camera and storage permission; if either is missing, only
            // the permission dialog appears.
            itemAddPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TelephonyHelper.hasCameraPermission(getContext())
                            || !TelephonyHelper.hasStoragePermission(getContext())) {
                        // Show Permission dialog
                        DialogHelper.ShowPermissionDialog(getContext(), R.string.take_photo_permission_request_message);
                    } else {
                        // Take Photo
                        Intent intent = AttachmentSelectorActivity.getIntent(getContext(), "JobCamera", job.get_ID());

                        startActivity(intent);
                    }
                }
            });

            // Picking a file needs storage permission alone; the mode string passed to
            // AttachmentSelectorActivity is what separates this path from the camera path.
            itemAttachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TelephonyHelper.hasStoragePermission(getContext())) {
                        // Show Permission dialog
                        DialogHelper.ShowPermissionDialog(getContext(), R.string.storage_permission_request_message);
                    } else {
                        Intent intent = AttachmentSelectorActivity.getIntent(getContext(), "fileChooser", job.get_ID());

                        startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public void initializeFloatingActionButton(FloatingActionButton fab_add) {
        // do nothing
    }

    /**
     * Unlike the action bar path, enabling here depends on job.canAttachDocuments, and a false
     * actions flag leaves the menu's visibility as it was instead of hiding it.
     */
    @Override
    public void initializeFloatingActionMenu(final FloatingActionsMenu fabMenu) {

        Log.d(TAG, "initializeFloatingActionMenu: started");
        if (fabMenu != null) {
            this.fabMenu = fabMenu;

            Log.d(TAG, "initializeFloatingActionMenu: setting visibility");

            if (isActionsEnabled()) {
                fabMenu.setVisibility(View.VISIBLE);
            }

            if (job == null || !job.canAttachDocuments(userAuthorization)) {
                fabMenu.setEnabled(false);
            }

            final FloatingActionButton cameraJobFab = fabMenu.addNewButton(R.id.take_photo_fab,
                    R.string.take_photo, R.drawable.take_photo_icon, true, true);
            final FloatingActionButton attachmentJobFab = fabMenu.addNewButton(R.id.attach_file_fab,
                    R.string.attach_file, R.drawable.attach_file_fab_icon, true, true);

            cameraJobFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Collapses first, so the menu closes whether or not the permission dialog
                    // follows.
                    fabMenu.collapse();

                    if (!TelephonyHelper.hasCameraPermission(getContext())
                            || !TelephonyHelper.hasStoragePermission(getContext())) {
                        // Show Permission dialog
                        DialogHelper.ShowPermissionDialog(getContext(), R.string.take_photo_permission_request_message);
                    } else {
                        Intent intent = AttachmentSelectorActivity.getIntent(getContext(), "JobCamera", job.get_ID());
                        startActivity(intent);
                    }
                }
            });

            attachmentJobFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fabMenu.collapse();

                    if (!TelephonyHelper.hasStoragePermission(getContext())) {
                        // Show Permission dialog
                        DialogHelper.ShowPermissionDialog(getContext(), R.string.storage_permission_request_message);
                    } else {
                        Intent intent = AttachmentSelectorActivity.getIntent(getContext(), "fileChooser", job.get_ID());
                        startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public ActionbarStyle getActionbarStyle() {
        return ActionbarStyle.ADJUSTABLE_FLOATING_ACTION_MENU;
    }

    /**
     * The clicked row's view holds a download button whose tag is the document _ID; the same _ID
     * is the row tag that the receiver searches for.
     */
    private View.OnClickListener getOnDownloadClickListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Button downloadButton = (Button) view.findViewById(R.id.download);
                // disable the download button if clicked and downloadButton.isEnabled ensures it is enabled currently
                if (downloadButton != null && downloadButton.isEnabled()) {

                    // The tag must hold a Long; the cast unboxes it and throws if the tag is null
                    // or of another type.
                    long doc_id = (long) downloadButton.getTag();
                    Log.d(TAG, "onClick: doc_id" + doc_id);

                    if(!TelephonyHelper.hasStoragePermission(getContext())) {
                        // Show Permission dialog
                        DialogHelper.ShowPermissionDialog(getContext(), R.string.download_storage_permission_request_message);
                    }
                    else {
                        // Status, reference reset and sync request all run before the button is
                        // disabled; when a documents-changed broadcast later arrives whose refID
                        // maps to this document, the receiver re-enables the button.
                        jobDataAdapter.changeJobDocumentDownloadStatus(doc_id, "Requested");

                        // make sure the referenceId is set to zero
                        jobDataAdapter.updateJobDocumentWithDownloadReferenceID(doc_id, 0L);

                        DocTransferManager.requestNewDocTransferSync();

                        // Disabling blocks repeat requests, since the isEnabled check above skips
                        // disabled buttons.
                        downloadButton.setEnabled(false);
                        downloadButton.setBackgroundResource(R.color.disabled_action);
                    }
                }
            }
        };
    }

    /**
     * Reads nothing from the parcel: the new instance has no arguments, so it uses _ID 0 and
     * treats actions as enabled.
     */
    public static final Parcelable.Creator<JobAttachmentsFragment> CREATOR
            = new Parcelable.Creator<JobAttachmentsFragment>() {
        public JobAttachmentsFragment createFromParcel(Parcel in) {
            return new JobAttachmentsFragment();
        }
        public JobAttachmentsFragment[] newArray(int size) {
            return new JobAttachmentsFragment[size];
        }
    };

}
