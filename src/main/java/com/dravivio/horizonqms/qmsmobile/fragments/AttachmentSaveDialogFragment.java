/*
 * Lets the user attach a picked document to a job, using a photo layout or a file layout depending
 * on the document type. The job id and the document URI travel in the argument bundle.
 * initializeDialogFragmentData picks the layout and loads the job. bindFragmentData runs
 * MediaStoreHelper's async processing behind a progress dialog, and its callback fills the name,
 * extension, size and description field. onSave writes the attachment through JobDataAdapter,
 * marks the job as having attachments, and then requests a jobs sync and a document transfer.
 * Loading needs the job and storage permission, and the user must be allowed to attach documents
 * to that job.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.TextInputLayout;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.behaviors.IPreLoadValidator;
import com.dravivio.horizonqms.qmsmobile.behaviors.ISavable;
import com.dravivio.horizonqms.qmsmobile.components.ProgressDialog;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataAdapter;
import com.dravivio.horizonqms.qmsmobile.managers.UserAuthorization;
import com.dravivio.horizonqms.qmsmobile.models.Job;
import com.dravivio.horizonqms.qmsmobile.network.IAsyncTaskCallbackListener;
import com.dravivio.horizonqms.qmsmobile.sync.DocTransferManager;
import com.dravivio.horizonqms.qmsmobile.sync.SyncManager;
import com.dravivio.horizonqms.qmsmobile.utils.DialogHelper;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;
import com.dravivio.horizonqms.qmsmobile.utils.MediaStoreHelper;
import com.dravivio.horizonqms.qmsmobile.utils.TelephonyHelper;

import java.util.ArrayList;

public class AttachmentSaveDialogFragment extends DialogFragmentBase implements ISavable, IPreLoadValidator {

    /**
     * Argument keys: newInstance writes under these keys and the two getters read under the same
     * ones.
     */
    private static final String BUNDLE_JOB_ID = "_ID";
    private static final String BUNDLE_DOCUMENT_URI = "documentUri";
    private static final String TAG = "JobAttachmentDialogFragment";
    public static final Parcelable.Creator<AttachmentSaveDialogFragment> CREATOR = new Parcelable.Creator<AttachmentSaveDialogFragment>() {
        @Override
        public AttachmentSaveDialogFragment createFromParcel(Parcel in) {
            return new AttachmentSaveDialogFragment();
        }

        @Override
        public AttachmentSaveDialogFragment[] newArray(int size) {
            return new AttachmentSaveDialogFragment[size];
        }
    };
    /**
     * Compared with the type that MediaStoreHelper.getDocumentTypeFromPath returns; any other type
     * takes the generic file branches.
     */
    private static final String AUDIO = "audio";
    private static final String IMAGE = "image";
    private static final String VIDEO = "video";
    /**
     * Assigned only in the async onFinish callback, so it stays null if processing fails; onSave
     * checks for that.
     */
    private EditText DocumentDescriptionEditText;
    private String documentName;
    private String documentExtension;
    private String documentSize;
    private String documentPath;
    private JobDataAdapter jobDataAdapter;
    private Job job;
    /**
     * Passed to the async task. Entry 0 is the picked URI, and for images the whole list is
     * replaced by the task's result.
     */
    private ArrayList<Uri> documentUriList = new ArrayList<>();
    private ProgressDialog progressDialog;

    /**
     * Starts as the picked URI; for images the callback swaps it for the first processed URI, and
     * that URI is the one saved.
     */
    Uri documentUri;

    /**
     * Returns 0 when there are no arguments or no job id in them.
     */
    private long get_ID() {
        return  getArguments() != null ? getArguments().getLong(BUNDLE_JOB_ID, 0) : 0;
    }

    private String getDocumentUri() {
        // Returns null when there are no arguments or the key is absent.
        return  getArguments() != null ? getArguments().getString(BUNDLE_DOCUMENT_URI, null) : null;

    }

    /**
     * ID must not be null because putLong unboxes it, and documentURI must not be null because
     * toString is called on it.
     */
    public static AttachmentSaveDialogFragment newInstance(Long ID, Uri documentURI) {
        AttachmentSaveDialogFragment jobAttachmentDialogFragment = new AttachmentSaveDialogFragment();

        Bundle args = new Bundle();
        args.putLong(BUNDLE_JOB_ID, ID);
        args.putString(BUNDLE_DOCUMENT_URI, documentURI.toString());
        jobAttachmentDialogFragment.setArguments(args);

        return jobAttachmentDialogFragment;
    }

    @Override
    public void initializeDialogFragmentData(Context context) {
        // The type is worked out from the resolved path before the view inflates. IMAGE selects
        // the photo layout; every other type selects the file layout.
        String documentPath = MediaStoreHelper.getPath(context, Uri.parse(getDocumentUri()));
        String documentType = MediaStoreHelper.getDocumentTypeFromPath(documentPath);

        // Sets the failed-save message as this dialog's default empty-fragment text.
        setDefaultEmptyFragmentTextId(R.string.failed_save_attachment);
        if (documentType.equals(IMAGE))//image
        {
            setFragmentLayoutID(R.layout.attachment_save_photo_fragment);
        }
        else
        {
            setFragmentLayoutID(R.layout.attachment_save_file_fragment);
        }
        jobDataAdapter = new JobDataAdapter(context);

        // The job is read only when none is set yet, so an instance that already holds a job keeps
        // it.
        if(job == null)
        {
            job = jobDataAdapter.reader.getJob(get_ID());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setToolbarMenuId(R.menu.menu_job_actions);
    }

    @Override
    protected void bindFragmentData() {
        // 3.- Set the soft keyboard
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 4.- Load selected document
        // 4.1 link links with corresponding components
        documentUri = Uri.parse(getDocumentUri());
        // Declared final so that the anonymous callback below can use it.
        final ImageView imageView = (ImageView) dialogView.findViewById(R.id.job_image_view);
        documentPath = MediaStoreHelper.getPath(getContext(), documentUri);
        final String documentType = MediaStoreHelper.getDocumentTypeFromPath(documentPath);

        // Index 0 puts the picked URI first in the list the task receives.
        documentUriList.add(0, documentUri);
        // Created here but shown only just before the task starts.
        progressDialog = DialogHelper.getProgressBarDialog(getActivity(), getContext().getString(R.string.loading_image));
        
        // process the selected document asynchronously
        IAsyncTaskCallbackListener callbackListener = new IAsyncTaskCallbackListener() {
            @Override
            public void onFinish(Object result) {
                
                if (documentType.equals(IMAGE))//image
                {
                    // For images, the task's result replaces the list, and its first entry
                    // supplies the URI and path used from here on, including when saving. The cast
                    // assumes the result is an ArrayList of Uri.
                    documentUriList = (ArrayList<Uri>) result;
                    documentUri = documentUriList.get(0);
                    documentPath = MediaStoreHelper.getPath(getContext(), documentUri);
                }
                //5. Set the selected image to the image view
                if (documentType.equals(IMAGE))//image
                {
                    // Loads the image from the resolved path with scaling and rotation applied.
                    MediaStoreHelper.setImageWithCorrectScaleAndRotation(documentPath, imageView);
                }

                // 6- get the loaded document's name

                documentName = MediaStoreHelper.getDocumentName(documentPath);

                // To set its extension
                documentExtension = MediaStoreHelper.getDocumentExtention(documentPath);

                // to set its size
                documentSize = MediaStoreHelper.getDocumentSize(documentPath);

                // For non-image documents, the name and size appear in disabled fields, so the
                // user can see them but not edit them; only the description is editable.
                if (!documentType.equals(IMAGE))//file
                {
                    AutoCompleteTextView documentNameTextView = (AutoCompleteTextView) dialogView.findViewById(R.id.file_name);
                    AutoCompleteTextView documentSizeTextView = (AutoCompleteTextView) dialogView.findViewById(R.id.file_size);
                    TextInputLayout textInputLayout = (TextInputLayout) dialogView.findViewById(R.id.input_layout_request);
                    TextInputLayout documentSizeTextInputLayout = (TextInputLayout) dialogView.findViewById(R.id.document_size);


                    DocumentDescriptionEditText = (EditText) dialogView.findViewById(R.id.file_description);
                    LayoutHelper.enableContent(textInputLayout, false);
                    LayoutHelper.enableContent(documentSizeTextInputLayout, false);
                    documentNameTextView.setText(documentName);
                    documentSizeTextView.setText(documentSize);
                }
                else
                {
                    // 7- Link with the image description where the user shall write the image description
                    DocumentDescriptionEditText = (EditText) dialogView.findViewById(R.id.image_description);

                    //Set Image into the ImageView
                    imageView.setImageURI(documentUri);
                }

                // Each case checks getActivity() for null before setting the title.
                switch (documentType) {
                    // For example, an audio document gets the selected_audio title, and any type
                    // not listed here gets selected_file.
                    case IMAGE:
                        if (getActivity() != null) {
                            getActivity().setTitle(R.string.captured_image);
                        }
                        break;
                    case AUDIO:
                        if (getActivity() != null) {
                            getActivity().setTitle(R.string.selected_audio);
                        }
                        break;
                    case VIDEO:
                        if (getActivity() != null) {
                            getActivity().setTitle(R.string.selected_video);
                        }
                        break;
                    default:
                        if (getActivity() != null) {
                            getActivity().setTitle(R.string.selected_file);
                        }
                }
                // The dialog is dismissed only after the fields are filled. onError dismisses it
                // and reports the failure, leaving the name, size and description field unset.
                progressDialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable) {
                // Dismissing first clears the blocking dialog before the failure toast appears.
                progressDialog.dismiss();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.failed_save_attachment, Toast.LENGTH_LONG).show();
                }
            }
        };
        // An instance is needed because the task is created through an instance method.
        MediaStoreHelper mediaStoreHelper = new MediaStoreHelper();
        MediaStoreHelper.ProccessInProgressAsyncTask proccessInProgressAsyncTask = mediaStoreHelper.getProccessInProgressAsyncTask(getContext(), documentUriList, callbackListener);

        //show progress dialog to prevent user from any action
        progressDialog.show();
        // Started after show(), so the dialog blocks input for the whole run until a callback
        // dismisses it.
        proccessInProgressAsyncTask.execute();

    }

    @Override
    public void onSave() {
            /****************Save the Document********************/
            if (DocumentDescriptionEditText == null) {
                // Without the description field, processing never finished, so nothing is written.
                Toast.makeText(getActivity(), R.string.failed_save_attachment, Toast.LENGTH_LONG).show();
                return;
            }
            // The description may be empty, because isUserEntriesValid accepts every entry.
            String documentDescription = DocumentDescriptionEditText.getText().toString();

            //Save the document into the database
            long document_id = jobDataAdapter.addNewAttachment(get_ID(), documentName, documentDescription, documentUri.toString(), documentExtension, documentSize);
            // The job is marked only when it was loaded and the insert returned a non-zero id,
            // which is read as a successful insert.
            if (job != null) {
                if (document_id != 0 ) {
                    jobDataAdapter.markJobAsHasAttachment(get_ID());
                }
            }
        // Asks SyncManager for the jobs sync stage; the next call requests a document transfer
        // sync.
        SyncManager.sendSyncRequest(SyncManager.SYNC_STAGE_JOBS);
        //Request doc transfer
        DocTransferManager.requestNewDocTransferSync();

            // The success toast is shown whenever onSave gets past the description check.
            Toast.makeText(getActivity(), R.string.attachments_added_successfully, Toast.LENGTH_LONG).show();

    }

    /**
     * Cancelling has no side effects; nothing has been written to the database at that point.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public boolean isUserEntriesValid() {
        // Always true, so saving is never blocked by the user's entries.
        return true;
    }

    @Override
    public boolean isUserLoginRequired()
    {
        // Login is required before this dialog is shown.
        return true;
    }

    @Override
    public boolean isUserAuthorized(Context context)
    {
        UserAuthorization userAuthorization = new UserAuthorization(context);

        // False when the job failed to load; otherwise the job decides from the user's
        // authorization.
        return job != null && job.canAttachDocuments(userAuthorization);
    }


    @Override
    public boolean isPreLoadDataValid(Context context) {
        // Both the loaded job and storage permission are required, because the document is read
        // from storage.
        return job != null
            &&  TelephonyHelper.hasStoragePermission(context);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing so it does not stay on screen after the
        // fragment is destroyed.
        if (progressDialog !=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
}
