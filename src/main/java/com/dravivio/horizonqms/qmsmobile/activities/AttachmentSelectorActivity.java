package com.dravivio.horizonqms.qmsmobile.activities;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.behaviors.IPreLoadValidator;
import com.dravivio.horizonqms.qmsmobile.fragments.AttachmentSaveDialogFragment;
import com.dravivio.horizonqms.qmsmobile.utils.MediaStoreHelper;

/*
* Activity launched as an intent to upload a file or take a photo
 */
public class AttachmentSelectorActivity extends ActivityBase implements IPreLoadValidator {

    /**
     * Request codes telling onActivityResult which picker returned.
     */
    static final int CAMERA_SELECT_CODE = 1;
    static final int FILE_SELECT_CODE = 2;
    /**
     * These match Activity.RESULT_CANCELED (0) and Activity.RESULT_OK (-1).
     */
    static final int NO_DOCUMENT_SELECTED = 0;
    static final int DOCUMENT_SELECTED = -1;

    private static final String BUNDLE_JOB_ID = "_ID";
    private static final String BUNDLE_SOURCE = "source";

    public static String CAMERA = "JobCamera";
    public static String FILE_CHOOSER = "fileChooser";

    private Uri imageUri;

    /**
     * Called when activity wants to terminate or return back to parent activity.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Get Intent to load this activity
     *
     * @param context
     * Caller activity context
     * @return
     *         Generated Intent
     */
    public static Intent getIntent(Context context, String _SOURCE, long _ID) {
        Intent intent = new Intent(context, AttachmentSelectorActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString(AttachmentSelectorActivity.BUNDLE_SOURCE, _SOURCE);
        bundle.putLong(AttachmentSelectorActivity.BUNDLE_JOB_ID, _ID);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Method to retrieve required id from the parent activity, if the send is an intent sender
     *
     * @return
     *         The id sent by the parent activity, if there is no extra id returns 0
     */
    private long get_id() {
        // Assumes the launching intent carries extras; the job id is 0 when the key is absent.
        return getIntent() != null ? getIntent().getExtras().getLong(AttachmentSelectorActivity.BUNDLE_JOB_ID, 0) : 0;
    }

    /**
     * Method to retrieve the attachment source from the parent activity, if the send is an intent sender
     *
     * @return
     *         The source sent by the parent activity, or null if there is no intent
     */
    private String get_source() {
        return getIntent() == null ? null : getIntent().getExtras().getString(AttachmentSelectorActivity.BUNDLE_SOURCE);
    }

    /**
     * Login is still required, so ActivityBase.onResume restarts the app for a logged-out user;
     * the other two checks always pass.
     */
    @Override
    public boolean isUserLoginRequired() {
        return true;
    }

    @Override
    public boolean isUserAuthorized(Context context) {
        return true;
    }

    /**
     * check the validation at the beginning of onResume for the arguments, warn about invalid arguments
     * and close the activity if error occurs
     * @return
     * True if the checked data is valid, and false otherwise
     */
    @Override
    public boolean isPreLoadDataValid(Context context) {
        return true;
    }

    /*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 * Fragment activity create
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The source extra picks the picker; any other value opens nothing and leaves this
        // activity open.
        if (get_source() != null) {
            if (get_source().equals(AttachmentSelectorActivity.CAMERA)) {
                if (savedInstanceState == null) {
                    showCamera();
                } else {
                    imageUri = savedInstanceState.getParcelable("imageUri");
                }
            } else if (get_source().equals(AttachmentSelectorActivity.FILE_CHOOSER)) {
                // Prevents a second chooser after recreation, since onSaveInstanceState always
                // stores this flag as true.
                if(savedInstanceState == null || !savedInstanceState.getBoolean("isFileChooserOpened")) {
                    showFileChooser();
                }
            }
        }
    }

    @Override
    protected void initializeActivityData() {

    }

    /**
     * Callback to send from the called activity
     *
     * @param requestCode
     * @param resultCode
     *         the state of activity resume whether selected document or not
     * @param data
     *         callback data, whether the selected document itself or result of the called intent data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri fileUri = null;

        if (requestCode == FILE_SELECT_CODE) { //File selector
            if(data != null) {
                fileUri = data.getData();
                String fullFilePath = MediaStoreHelper.getPath(this, fileUri);

                // Google Drive files are rejected and the chooser reopens; returning keeps this
                // activity alive for the new result.
                if(MediaStoreHelper.isGoogleDriveUri(fileUri)) {
                    showFileChooser();
                    Toast.makeText(this, R.string.google_drive_not_supported, Toast.LENGTH_LONG).show();
                    return;
                }

                // The size limit applies only to non-image files; images of any size pass.
                if(!MediaStoreHelper.isAllowedDocumentSize(fullFilePath) && !MediaStoreHelper.getDocumentTypeFromPath(fullFilePath).equals("image")){
                    showFileChooser();
                    Toast.makeText(this, R.string.maximum_allowed_file_size_exceeded_error, Toast.LENGTH_LONG).show();
                    return;
                }
            }
        } else if (requestCode == CAMERA_SELECT_CODE) { //Photo picker
            // The camera writes to the URI handed over in showCamera, so that URI is the result
            // rather than anything in data.
            fileUri = imageUri;
            if (resultCode == NO_DOCUMENT_SELECTED && imageUri != null) {
                getContentResolver().delete(imageUri, null, null);
            }
        }

        // OK opens the save dialog in FragmentLoaderActivity and closes this one; cancel just
        // closes; any other result code leaves it open.
        if (resultCode == DOCUMENT_SELECTED) {
            Class<FragmentLoaderActivity> shareFragmentLoaderActivity = FragmentLoaderActivity.class;
            AttachmentSaveDialogFragment imageFragment = AttachmentSaveDialogFragment.newInstance(get_id(), fileUri);
            Intent intent = FragmentLoaderActivity.getIntent(this, shareFragmentLoaderActivity, imageFragment);
            startActivity(intent);
            finish();
        } else if (resultCode == NO_DOCUMENT_SELECTED) {
            finish();
        }
    }


    /**
     * Called to retrieve per-instance state from an activity before being killed
     * so that the state can be restored in onCreate(Bundle) or onRestoreInstanceState(Bundle) (the Bundle populated by this method will be passed to both).
     *
     * @param outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written whatever the source, so a recreated camera session also carries the flag.
        outState.putBoolean("isFileChooserOpened",true);
        outState.putParcelable("imageUri", imageUri);
    }

    private void showCamera() {
        final ContentValues values = new ContentValues();
        // Inserts an empty MediaStore image row to obtain a target URI for the camera output.
        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        final Intent camraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(camraIntent, CAMERA_SELECT_CODE);
    }

    /**
     * Creates the file chooser and defines the MIME types
     * @see MediaStoreHelper
     */
    private void showFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // The wildcard type is narrowed by EXTRA_MIME_TYPES to the helper's list.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, MediaStoreHelper.getAllMimeTypes());
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(
                    Intent.createChooser(intent, "Select a File to Upload:"),FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, R.string.file_manager_not_found_error, Toast.LENGTH_SHORT).show();
        }
    }
}
