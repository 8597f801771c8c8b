/*
 * Drives the job attachment flows: taking a photo, picking a file, listing and downloading a job's
 * documents, and sharing files into the app from another app. DeviceFiles, installed before each
 * test under both the media store and the file picker authorities, plays the phone's files: add
 * writes a file and registers streams for its content URI, and insert gives the camera a fresh URI
 * to write to. Most tests first register, log in and sync through AppTestBase, then open a job's
 * Attachments tab with openJobAttachments. Uploads and downloads happen only when a test runs a
 * documents sync itself. allDocuments and documentDescribed read the JobDocuments table afresh on
 * each call, so they always see the latest state.
 */
package com.dravivio.horizonqms.qmsmobile;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.activities.AttachmentSelectorActivity;
import com.dravivio.horizonqms.qmsmobile.activities.FragmentLoaderActivity;
import com.dravivio.horizonqms.qmsmobile.activities.StartupActivity;
import com.dravivio.horizonqms.qmsmobile.components.AutoCompleteText.AutoCompleteText;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataAdapter;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataReader;
import com.dravivio.horizonqms.qmsmobile.data.providers.JobProviderContract;
import com.dravivio.horizonqms.qmsmobile.fragments.JobDetailsFragment;
import com.dravivio.horizonqms.qmsmobile.models.Job;
import com.dravivio.horizonqms.qmsmobile.models.JobDocument;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// The save dialog shows the picture through ImageView.setImageURI, which needs real image decoding.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachmentsTest extends AppTestBase {

    /**
     * Authority of the external storage documents provider that the file picker hands out;
     * DeviceFiles answers for it, so picked URIs resolve here.
     */
    private static final String PICKER_AUTHORITY = "com.android.externalstorage.documents";
    /**
     * Recreated before every test, so its URI map starts empty and URI numbering restarts at 1.
     */
    private DeviceFiles deviceFiles;

    @Before
    public void installDeviceFiles() {
        // setupContentProvider registers the provider under MediaStore.AUTHORITY, so the app's
        // media store calls reach it.
        deviceFiles = Robolectric.setupContentProvider(DeviceFiles.class, MediaStore.AUTHORITY);
        // The same instance is also registered for the picker authority, so both authorities share
        // one file map.
        ShadowContentResolver.registerProviderInternal(PICKER_AUTHORITY, deviceFiles);
    }

    @Test
    public void takePhotoIsSavedPendingThenUploaded() throws Exception {
        registerLogInAndSync("jdoe", "secret1");
        Activity attachments = openJobAttachments(1002);
        // The take photo button starts AttachmentSelectorActivity, which in turn asks for the
        // camera with startActivityForResult.
        click(attachments, R.id.take_photo_fab);

        Activity selector = startNextActivity();
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(selector).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        takePictureAndSave(selector, camera, "Broken thermostat");

        // Until a documents sync runs, the photo exists only locally: Pending, the job flagged as
        // having attachments, and a documents sync requested.
        JobDocument pending = documentDescribed("Broken thermostat");
        assertEquals("Pending", pending.getSyncStatus());
        assertTrue(jobByJobID(1002).getHasAttach());
        assertNotNull(requestedSync(DOCUMENTS_AUTHORITY));

        runSync(DOCUMENTS_AUTHORITY, new Bundle());
        JobDocument synced = documentDescribed("Broken thermostat");
        // The seeded document has server ID 300, so an uploaded one is expected above it.
        assertTrue(synced.getDocumentID() > 300);
    }

    @Test
    public void photoTakenWhileTheScreenWasRebuiltIsTheOneSaved() throws Exception {
        registerLogInAndSync("jdoe", "secret1");
        click(openJobAttachments(1002), R.id.take_photo_fab);
        // Built by hand instead of through startNextActivity because the controller is needed to
        // recreate the activity.
        ActivityController<AttachmentSelectorActivity> selector = Robolectric.buildActivity(AttachmentSelectorActivity.class,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(selector.get()).getNextStartedActivityForResult();

        // The phone turns while the camera is open, so Android rebuilds the screen behind it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        selector.recreate();
        // The rebuilt selector must not open the camera a second time.
        assertNull(Shadows.shadowOf(selector.get()).getNextStartedActivityForResult());
        // The camera answers the new instance with the original request, and the file it wrote is
        // at the URI the first instance handed out, so that URI has to carry over the rebuild.
        takePictureAndSave(selector.get(), camera, "Thermostat after turning");
        assertEquals("Pending", documentDescribed("Thermostat after turning").getSyncStatus());
    }

    @Test
    public void tooLargeFileIsRefusedAndThePickerReopens() throws Exception {
        registerLogInAndSync("jdoe", "secret1");
        // 10 * 1024 * 1024 + 1 is 10,485,761 bytes, one byte over 10 MiB.
        Activity selector = pickFile(openJobAttachments(1002), deviceFiles.add("survey.pdf", 10 * 1024 * 1024 + 1));

        assertEquals(selector.getString(R.string.maximum_allowed_file_size_exceeded_error), lastToast());
        // After the refusal the selector reopens the chooser instead of finishing.
        assertEquals(Intent.ACTION_CHOOSER, Shadows.shadowOf(selector).getNextStartedActivityForResult().intent.getAction());
        assertFalse(selector.isFinishing());
        // Only the seeded document remains, so nothing was saved.
        assertEquals(1, allDocuments().size());
    }

    @Test
    public void attachmentsTabListsServerAndDeviceDocuments() {
        registerLogInAndSync("jdoe", "secret1");
        // Adds an attachment row with no server document straight to the local database.
        new JobDataAdapter(context()).addNewAttachment(jobByJobID(1002).get_ID(), "fan.jpg", "Fan wiring", "file:///sdcard/fan.jpg", "jpg", "1 KB");

        // The tab lists the seeded server document and the local row together.
        List<String> texts = visibleTexts(openJobAttachments(1002));
        assertTrue(texts.toString(), texts.contains("Thermostat reading"));
        assertTrue(texts.toString(), texts.contains("Fan wiring"));
    }

    @Test
    public void attachmentWithoutTypeIsListedAndDeviceOnlyRowsOfferNoDownload() {
        registerLogInAndSync("jdoe", "secret1");
        JobDataAdapter jobs = new JobDataAdapter(context());
        // Job 1001 has no other attachment, so the untyped one is the first row the list shows.
        jobs.addNewAttachment(jobByJobID(1001).get_ID(), "scan", "Untyped scan", "file:///sdcard/scan", null, "1 KB");
        // The untyped row must still show its description.
        assertTrue(visibleTexts(openJobAttachments(1001)).contains("Untyped scan"));

        // Scrolling past the server's document hands its row, Download button and all, to a device-only one.
        for (int i = 0; i < 12; i++)
            jobs.addNewAttachment(jobByJobID(1002).get_ID(), "fan" + i + ".jpg", "Fan " + i, "file:///sdcard/fan" + i + ".jpg", "jpg", "1 KB");
        Activity attachments = openJobAttachments(1002);
        RecyclerView list = (RecyclerView) attachments.findViewById(R.id.recyclerView);
        // Scrolls far enough that the last row, Fan 11, shows and the server's row is off screen.
        list.scrollBy(0, 5000);
        idle();
        List<String> texts = visibleTexts(attachments);
        assertTrue(texts.toString(), texts.contains("Fan 11") && !texts.contains("Thermostat reading"));
        // No Download button may remain visible, so a reused row must have been rebound without
        // one.
        assertFalse(texts.toString(), texts.contains(attachments.getString(R.string.download)));
    }

    @Test
    public void downloadIsPreparedHandedToDownloadManagerAndMarkedDownloaded() throws Exception {
        registerLogInAndSync("jdoe", "secret1");
        Activity attachments = openJobAttachments(1002);
        JobDocument document = documentDescribed("Thermostat reading");
        // Each Download button is tagged with its document's local _ID, which is how the test
        // finds it.
        View download = attachments.getWindow().getDecorView().findViewWithTag(document.get_ID());
        download.performClick();
        idle();
        // A tap only marks the document Requested, disables the button and asks for a documents
        // sync.
        assertEquals("Requested", documentDescribed("Thermostat reading").getDownloadStatus());
        assertFalse(download.isEnabled());
        assertNotNull(requestedSync(DOCUMENTS_AUTHORITY));

        runSync(DOCUMENTS_AUTHORITY, new Bundle());
        // The sync hands the file to DownloadManager and marks the document In-Progress.
        assertEquals("In-Progress", documentDescribed("Thermostat reading").getDownloadStatus());

        // Android's download manager fetches the file at the enqueued URL, then reports it done.
        ShadowDownloadManager downloads = Shadows.shadowOf((DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE));
        // The reference stored on the document is the DownloadManager id, used to find the queued
        // request.
        long id = documentDescribed("Thermostat reading").getDownloadRefID();
        DownloadManager.Request request = downloads.getRequest(id);
        ShadowDownloadManager.ShadowRequest shadowRequest = Shadows.shadowOf(request);
        // Fetching the enqueued URL from the server shows that the request points at the seeded
        // file's content.
        try (InputStream in = new URL(shadowRequest.getUri().toString()).openStream()) {
            assertEquals("Thermostat shows 27 degrees.", new String(readAll(in), "UTF-8"));
        }
        // The request is marked successful before the broadcast, so the completion the app
        // receives reports success.
        shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        context().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();

        assertEquals("Downloaded", documentDescribed("Thermostat reading").getDownloadStatus());
        assertTrue(lastToast().contains(context().getString(R.string.downloaded_successfully)));
        // The button is enabled again once the file is downloaded.
        assertTrue(attachments.getWindow().getDecorView().findViewWithTag(document.get_ID()).isEnabled());
    }

    @Test
    public void aDownloadRemovedBeforeItsEndIsLeftAsItWas() {
        registerLogInAndSync("jdoe", "secret1");
        Activity attachments = openJobAttachments(1002);
        attachments.getWindow().getDecorView().findViewWithTag(documentDescribed("Thermostat reading").get_ID()).performClick();
        // The sync enqueues the download and records its DownloadManager id on the document.
        runSync(DOCUMENTS_AUTHORITY, new Bundle());
        long id = documentDescribed("Thermostat reading").getDownloadRefID();

        // Cancelling it in Android's downloads removes it, and the completion is reported for it.
        ((DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE)).remove(id);
        context().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        // With the download removed, the completion leaves the status at In-Progress instead of
        // Downloaded.
        assertEquals("In-Progress", documentDescribed("Thermostat reading").getDownloadStatus());
    }

    @Test
    public void sharedFilesBecomeANewJobWithUploadedAttachments() throws Exception {
        registerLogInAndSync("jdoe", "secret1");
        ArrayList<Uri> files = new ArrayList<>();
        files.add(deviceFiles.add("leak.txt", 100));
        files.add(deviceFiles.add("quote.pdf", 2000));
        // Two files are shared together with ACTION_SEND_MULTIPLE and a list in EXTRA_STREAM.
        Activity dialog = share(Intent.ACTION_SEND_MULTIPLE, files);
        // The file names appear only after the dialog has loaded them, so the test polls for the
        // last one.
        waitUntil("the shared files to load", () -> visibleTexts(dialog).contains("quote.pdf"));
        choose((AutoCompleteText) dialog.findViewById(R.id.editTextJobType), "Leaking tap");
        choose((AutoCompleteText) dialog.findViewById(R.id.editTextLocation), "101");
        type(dialog, R.id.editTextDescription, "Water under the sink");
        clickSave(dialog);
        assertTrue(dialog.isFinishing());
        assertNotNull(requestedSync(DOCUMENTS_AUTHORITY));

        // Jobs are synced before documents; afterwards every row, the seeded document and both
        // shared files, must carry a server ID above zero.
        runSync(JOBS_AUTHORITY, new Bundle());
        runSync(DOCUMENTS_AUTHORITY, new Bundle());
        List<JobDocument> documents = allDocuments();
        assertEquals(3, documents.size());
        for (JobDocument document : documents) {
            assertTrue(document.getDocumentName(), document.getDocumentID() > 0);
        }
        // The third row, one of the shared files, leads to the job that the share created.
        Job job = new JobDataReader(context()).getJob(documents.get(2).getJob_ID());
        assertEquals("Water under the sink", job.getJobDescription());
        // The new job must get a server job ID above 1007.
        assertTrue(job.getJobID() > 1007);
    }

    @Test
    public void shareIsRefusedUntilRegisteredLoggedInSyncedAndAllowed() throws Exception {
        ArrayList<Uri> file = new ArrayList<>();
        file.add(deviceFiles.add("leak.txt", 100));
        // With no registration, the share starts no screen and shows the login-first message.
        assertNull(share(Intent.ACTION_SEND, file));
        assertEquals(context().getString(R.string.login_first_required_to_share_attachment_message), lastToast());

        registerDevice("admin", "admin123");
        // A registered device with no user logged in gets the same message.
        assertNull(share(Intent.ACTION_SEND, file));
        assertEquals(context().getString(R.string.login_first_required_to_share_attachment_message), lastToast());

        logIn("ann", "secret2");
        // Logged in but before the first sync, the share is refused with the sync error.
        assertNull(share(Intent.ACTION_SEND, file));
        assertEquals(context().getString(R.string.share_during_sync_error), lastToast());

        runSync(JOBS_AUTHORITY, new Bundle());
        assertNull(share(Intent.ACTION_SEND, file));
        // After syncing, ann is refused with access_denied_error.
        assertEquals(context().getString(R.string.access_denied_error), lastToast());
    }

    @Test
    public void shareIsRefusedForMoreThanTenFilesOrWithoutStorage() throws Exception {
        registerLogInAndSync("jdoe", "secret1");
        ArrayList<Uri> files = new ArrayList<>();
        // Eleven files, one more than the limit of ten the test's name states.
        for (int i = 0; i < 11; i++)
            files.add(deviceFiles.add("page" + i + ".txt", 10));
        assertNull(share(Intent.ACTION_SEND_MULTIPLE, files));
        assertEquals(context().getString(R.string.maximum_share_files_exceeded_error), lastToast());

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Ten files pass the count check, so with storage read permission denied the app asks for
        // it in a dialog.
        assertNull(share(Intent.ACTION_SEND_MULTIPLE, new ArrayList<>(files.subList(0, 10))));
        // android.R.id.message is the message view of a standard alert dialog.
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(context().getString(R.string.storage_permission_request_message), message.getText().toString());
    }

    @Test
    public void uploadOfAMissingFileFailsAndTheServerGetsNothing() {
        registerLogInAndSync("jdoe", "secret1");
        // The attachment points at a cache file that is never written, so the upload has nothing
        // to read.
        new JobDataAdapter(context()).addNewAttachment(jobByJobID(1002).get_ID(), "gone.pdf", "Deleted scan",
                Uri.fromFile(new File(context().getCacheDir(), "gone.pdf")).toString(), "pdf", "1 KB");

        runSync(DOCUMENTS_AUTHORITY, new Bundle());
        assertEquals("Failed", documentDescribed("Deleted scan").getSyncStatus());
        // The failure still pulls the server's list: it holds only the seeded document.
        assertEquals(2, allDocuments().size());
        // The seeded document keeps its server ID 300, so the failed upload left it alone.
        assertEquals(300, documentDescribed("Thermostat reading").getDocumentID());
    }

    // ---- helpers ----

    /** Opens the job's details as the app does after saving a job, on its Attachments tab. */
    private Activity openJobAttachments(long jobID) {
        // jobID is the server's job number; the fragment needs the local row _ID, so the job is
        // looked up first.
        Job job = jobByJobID(jobID);
        // Builds the intent for FragmentLoaderActivity carrying a JobDetailsFragment.
        Activity details = startActivity(FragmentLoaderActivity.getIntent(context(), FragmentLoaderActivity.class,
                JobDetailsFragment.newInstance(job.get_ID())));
        ViewPager pager = (ViewPager) details.findViewById(R.id.viewpager);
        // Finds the Attachments tab by its title, so tab order does not matter; if no title
        // matches, the pager stays on its current page.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (details.getString(R.string.attachments).equals(pager.getAdapter().getPageTitle(i)))
                pager.setCurrentItem(i);
        }
        // Idling lets the selected tab build its content.
        idle();
        return details;
    }

    /** Taps "attach file" and answers the picker with the file, as the system would. */
    private Activity pickFile(Activity attachments, Uri file) {
        click(attachments, R.id.attach_file_fab);
        Activity selector = startNextActivity();
        ShadowActivity.IntentForResult chooser = Shadows.shadowOf(selector).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Answers the chooser with an intent whose data is the picked URI, as a document picker
        // does.
        Shadows.shadowOf(selector).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        idle();
        return selector;
    }

    /** Shares the files to the app, as another app's share sheet does, and returns the next screen if any. */
    private Activity share(String action, ArrayList<Uri> files) {
        // Shares arrive at StartupActivity, which accepts or refuses them.
        Intent intent = new Intent(context(), StartupActivity.class).setAction(action);
        // The form is chosen by count, not by action: one file goes as a single Uri, more as a
        // list, so callers pair one file with ACTION_SEND.
        if (files.size() == 1)
            intent.putExtra(Intent.EXTRA_STREAM, files.get(0));
        else
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        // Drains activities queued by earlier steps, so only an activity started by this share
        // counts.
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
            ;
        Robolectric.buildActivity(StartupActivity.class, intent).setup();
        idle();
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // A refused share starts no activity, or one without a component, and then null is
        // returned.
        return next == null || next.getComponent() == null ? null : startNextActivity();
    }

    /** Types the text and taps the first entry that starts with it in the drop-down. */
    private static void choose(AutoCompleteText field, String text) {
        // Setting the text filters the adapter, and idling lets any posted filtering run before
        // the entries are read.
        field.setText(text);
        idle();
        ListAdapter adapter = field.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (String.valueOf(adapter.getItem(i)).startsWith(text)) {
                field.setText(String.valueOf(adapter.getItem(i)));
                // A ListView over the same adapter is passed as the parent, so the listener gets
                // an AdapterView that holds the entry.
                ListView dropDown = new ListView(field.getContext());
                dropDown.setAdapter(adapter);
                // The position is passed as the id too.
                field.getOnItemClickListener().onItemClick(dropDown, null, i, i);
                return;
            }
        }
        // Thrown when no entry starts with the text, e.g. when the seeded data lacks it.
        throw new AssertionError("no entry " + text);
    }

    private List<JobDocument> allDocuments() {
        List<JobDocument> out = new ArrayList<>();
        // The cursor is closed by the try block; every row of the JobDocuments table is read, in
        // the provider's order.
        try (Cursor cursor = context().getContentResolver().query(JobProviderContract.JobDocuments.CONTENT_URI, null, null, null, null)) {
            // JobDocument.read moves on one row per call, and the loop stops at its null return.
            for (JobDocument d = JobDocument.read(cursor); d != null; d = JobDocument.read(cursor))
                out.add(d);
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop; a partial read copies
        // only n bytes.
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer))
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** The camera writes its picture to the URI the app handed over and reports OK; the picture is saved with the description. */
    private void takePictureAndSave(Activity selector, ShadowActivity.IntentForResult camera, String description) throws Exception {
        // The app puts its target URI into EXTRA_OUTPUT; with DeviceFiles serving the media store,
        // it resolves to a file there.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = context().getContentResolver().openOutputStream(output)) {
            // An 8 by 6 JPEG is enough for the save screen to decode a real image under native
            // graphics.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result data is null, as a camera returns when it writes to EXTRA_OUTPUT.
        Shadows.shadowOf(selector).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Activity save = startNextActivity();
        // The picture loads asynchronously; the description field and the captured_image caption
        // only appear once it has loaded.
        waitUntil("the picture to load", () -> save.findViewById(R.id.image_description) != null
                && visibleTexts(save).contains(save.getString(R.string.captured_image)));
        type(save, R.id.image_description, description);
        clickSave(save);
        assertEquals(save.getString(R.string.attachments_added_successfully), lastToast());
    }

    private void clickSave(Activity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Save is a toolbar menu action, fired directly through the menu.
        toolbar.getMenu().performIdentifierAction(R.id.action_actionSave, 0);
        idle();
    }

    private Job jobByJobID(long jobID) {
        return new JobDataReader(context()).getJobByJobID(jobID);
    }

    private JobDocument documentDescribed(String description) {
        for (JobDocument document : allDocuments()) {
            // Returns the first document with that description, so the tests keep descriptions
            // unique.
            if (description.equals(document.getDocumentDescription()))
                return document;
        }
        throw new AssertionError("no document " + description);
    }

    /** Plays the phone's media store and file picker: files in a folder, served by content URI. */
    public static class DeviceFiles extends ContentProvider {
        /**
         * Maps each served content URI to its file; its size sets the next number, so URIs are
         * numbered 1, 2, 3 in order of creation.
         */
        private final Map<Uri, File> files = new HashMap<>();

        /** A file the user can pick, with the given name and size. */
        Uri add(String name, int size) throws IOException {
            Uri uri = Uri.parse("content://" + PICKER_AUTHORITY + "/document/" + (files.size() + 1));
            // Files live under the app's external files dir in a device folder; a second file with
            // the same name overwrites the first.
            File file = new File(getContext().getExternalFilesDir("device"), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Writes size zero bytes; only the length matters to the flows tested here.
                out.write(new byte[size]);
            }
            return serve(uri, file);
        }

        /** Robolectric's resolver streams content by URI itself, so each file is handed to it. */
        private Uri serve(Uri uri, File file) {
            files.put(uri, file);
            ShadowContentResolver resolver = Shadows.shadowOf(getContext().getContentResolver());
            // Each open gets a fresh stream on the file; a missing file surfaces as an
            // IllegalStateException.
            resolver.registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            // The output supplier lets the camera step write its JPEG through the same URI.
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
            // Nothing to prepare: files appear later through add or insert.
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The next number serves as the id and in the file name; e.g. with two URIs already
            // served, the URI ends in /3 and the file is IMG_3.jpg.
            int n = files.size() + 1;
            return serve(ContentUris.withAppendedId(uri, n), new File(getContext().getExternalFilesDir("device"), "IMG_" + n + ".jpg"));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the display name and size columns are offered, whatever projection is asked
            // for; an unknown URI gives an empty cursor.
            File file = files.get(uri);
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            if (file != null)
                cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported for any URI.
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
