package com.dravivio.horizonqms.qmsmobile;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.dravivio.horizonqms.qmsmobile.activities.FragmentLoaderActivity;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataReader;
import com.dravivio.horizonqms.qmsmobile.fragments.JobDetailsFragment;
import com.dravivio.horizonqms.qmsmobile.models.Job;
import com.dravivio.horizonqms.qmsmobile.models.JobDocument;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

// The save dialog shows the picture through ImageView.setImageURI, which needs real image decoding.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachmentsTest extends AppTestBase {

    private static final String PICKER_AUTHORITY = "com.android.externalstorage.documents";
    private DeviceFiles deviceFiles;

    @Before
    public void installDeviceFiles() {
        deviceFiles = Robolectric.setupContentProvider(DeviceFiles.class, MediaStore.AUTHORITY);
        ShadowContentResolver.registerProviderInternal(PICKER_AUTHORITY, deviceFiles);
    }

    @Test
    public void takePhotoIsSavedPendingThenUploaded() throws Exception {
        registerLogInAndSync("jdoe", "secret1");
        Activity attachments = openJobAttachments(1002);
        click(attachments, R.id.take_photo_fab);

        // The camera writes its picture to the URI the app handed over, then reports OK.
        Activity selector = startNextActivity();
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(selector).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = context().getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Shadows.shadowOf(selector).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Activity save = startNextActivity();
        waitUntil("the picture to load", () -> save.findViewById(R.id.image_description) != null
                && visibleTexts(save).contains(save.getString(R.string.captured_image)));
        type(save, R.id.image_description, "Broken thermostat");
        clickSave(save);
        assertEquals(save.getString(R.string.attachments_added_successfully), lastToast());

        JobDocument pending = documentDescribed(1002, "Broken thermostat");
        assertEquals("Pending", pending.getSyncStatus());
        assertTrue(jobByJobID(1002).getHasAttach());
        assertNotNull(requestedSync(DOCUMENTS_AUTHORITY));

        runSync(DOCUMENTS_AUTHORITY, new Bundle());
        JobDocument synced = documentDescribed(1002, "Broken thermostat");
        assertTrue(synced.getDocumentID() > 300);
    }

    // ---- helpers ----

    /** Opens the job's details as the app does after saving a job, on its Attachments tab. */
    private Activity openJobAttachments(long jobID) {
        Job job = jobByJobID(jobID);
        Activity details = startActivity(FragmentLoaderActivity.getIntent(context(), FragmentLoaderActivity.class,
                JobDetailsFragment.newInstance(job.get_ID())));
        ViewPager pager = (ViewPager) details.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (details.getString(R.string.attachments).equals(pager.getAdapter().getPageTitle(i)))
                pager.setCurrentItem(i);
        }
        idle();
        return details;
    }

    private void clickSave(Activity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_actionSave, 0);
        idle();
    }

    private Job jobByJobID(long jobID) {
        return new JobDataReader(context()).getJobByJobID(jobID);
    }

    private JobDocument documentDescribed(long jobID, String description) {
        for (Object o : new JobDataReader(context()).getAllJobDocumentsByJob_ID(jobByJobID(jobID).get_ID())) {
            JobDocument document = (JobDocument) o;
            if (description.equals(document.getDocumentDescription()))
                return document;
        }
        throw new AssertionError("no document " + description);
    }

    /** Plays the phone's media store and file picker: files in a folder, served by content URI. */
    public static class DeviceFiles extends ContentProvider {
        private final Map<Uri, File> files = new HashMap<>();

        /** A file the user can pick, with the given name and size. */
        Uri add(String name, int size) throws IOException {
            Uri uri = Uri.parse("content://" + PICKER_AUTHORITY + "/document/" + (files.size() + 1));
            File file = new File(getContext().getExternalFilesDir("device"), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[size]);
            }
            return serve(uri, file);
        }

        /** Robolectric's resolver streams content by URI itself, so each file is handed to it. */
        private Uri serve(Uri uri, File file) {
            files.put(uri, file);
            ShadowContentResolver resolver = Shadows.shadowOf(getContext().getContentResolver());
            resolver.registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            resolver.registerOutputStreamSupplier(uri, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            return uri;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            int n = files.size() + 1;
            return serve(ContentUris.withAppendedId(uri, n), new File(getContext().getExternalFilesDir("device"), "IMG_" + n + ".jpg"));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            File file = files.get(uri);
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            if (file != null)
                cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
