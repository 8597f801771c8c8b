package com.dravivio.horizonqms.qmsmobile.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.widget.ImageView;

import com.dravivio.horizonqms.qmsmobile.network.IAsyncTaskCallbackListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Resolves attachment URIs to readable file paths and describes files by their extension.
 */
public class MediaStoreHelper {

    private static final String TAG = "MediaStoreHelper";

    /**
     * Largest non-image attachment accepted: 10 MB.
     */
    private static final long MAX_DOCUMENT_SIZE = 10L * 1024 * 1024;

    /**
     * Cache subfolder holding copies of content that has no file path of its own.
     */
    private static final String ATTACHMENTS_CACHE_DIR = "attachments";

    /**
     * Longest side, in pixels, of the preview bitmap.
     */
    private static final int MAX_PREVIEW_SIZE = 1024;

    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif");
    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList("mp3", "wav", "m4a", "aac", "ogg", "oga", "amr", "3ga", "flac", "wma", "mid", "midi");
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "3gp", "3gpp", "mkv", "avi", "mov", "webm", "wmv", "m4v", "mpeg", "mpg");

    private static final String[] MIME_TYPES = {
            "image/*",
            "audio/*",
            "video/*",
            "text/plain",
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation"
    };

    /**
     * A readable file path for a file:// or content:// URI, or null. Content without a file path
     * of its own (no _data column) is copied once into the app's cache folder; a non-image larger
     * than the size limit, and Google Drive content, are not copied.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null)
            return null;
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme()))
            return null;

        // An earlier copy of the same URI is reused, so later calls need no access to the source.
        File copyDir = new File(new File(context.getCacheDir(), ATTACHMENTS_CACHE_DIR), Integer.toHexString(uri.toString().hashCode()));
        File[] copies = copyDir.listFiles();
        if (copies != null && copies.length > 0)
            return copies[0].getAbsolutePath();

        String displayName = null;
        long size = -1;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataIndex >= 0 && cursor.getString(dataIndex) != null) {
                    File file = new File(cursor.getString(dataIndex));
                    if (file.canRead())
                        return file.getAbsolutePath();
                }
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0)
                    displayName = cursor.getString(nameIndex);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex))
                    size = cursor.getLong(sizeIndex);
            }
        } catch (Exception e) {
            Log.e(TAG, "getPath: query failed " + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        if (isGoogleDriveUri(uri))
            return null;

        if (displayName == null || displayName.isEmpty())
            displayName = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "attachment";
        displayName = displayName.replace('/', '_');
        String mimeType = resolver.getType(uri);
        boolean isImage = (mimeType != null && mimeType.startsWith("image/")) || getDocumentTypeFromPath(displayName).equals("image");
        if (!isImage && size > MAX_DOCUMENT_SIZE)
            return null;

        return copyToFile(resolver, uri, copyDir, displayName, isImage);
    }

    private static String copyToFile(ContentResolver resolver, Uri uri, File copyDir, String displayName, boolean isImage) {
        File target = new File(copyDir, displayName);
        InputStream in = null;
        OutputStream out = null;
        try {
            if (!copyDir.isDirectory() && !copyDir.mkdirs())
                return null;
            in = resolver.openInputStream(uri);
            if (in == null)
                return null;
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            long total = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                total += read;
                // Content whose size was not reported stops being copied at the limit.
                if (!isImage && total > MAX_DOCUMENT_SIZE) {
                    out.close();
                    out = null;
                    target.delete();
                    return null;
                }
                out.write(buffer, 0, read);
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "copyToFile: error " + e.getMessage());
            target.delete();
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static boolean isGoogleDriveUri(Uri uri) {
        return uri != null && uri.getAuthority() != null
                && uri.getAuthority().startsWith("com.google.android.apps.docs.storage");
    }

    /**
     * True when the file exists and is no larger than 10 MB. Callers exempt images themselves.
     */
    public static boolean isAllowedDocumentSize(String path) {
        if (path == null)
            return false;
        File file = new File(path);
        return file.isFile() && file.length() <= MAX_DOCUMENT_SIZE;
    }

    /**
     * "image", "audio", "video" or "file", from the path's extension.
     */
    public static String getDocumentTypeFromPath(String path) {
        return getDocumentTypeFromExtension(getDocumentExtention(path));
    }

    /**
     * "image", "audio", "video" or "file" for an extension such as "jpg" or ".JPG".
     */
    public static String getDocumentTypeFromExtension(String extension) {
        if (extension == null)
            return "file";
        String ext = extension.trim().toLowerCase(Locale.US);
        if (ext.startsWith("."))
            ext = ext.substring(1);
        if (IMAGE_EXTENSIONS.contains(ext))
            return "image";
        if (AUDIO_EXTENSIONS.contains(ext))
            return "audio";
        if (VIDEO_EXTENSIONS.contains(ext))
            return "video";
        return "file";
    }

    public static String[] getAllMimeTypes() {
        return MIME_TYPES.clone();
    }

    /**
     * The file name with its extension, for example "tap.jpg"; "" for a null path.
     */
    public static String getDocumentName(String path) {
        if (path == null)
            return "";
        return new File(path).getName();
    }

    /**
     * The extension without the dot, for example "jpg"; "" when there is none.
     */
    public static String getDocumentExtention(String path) {
        String name = getDocumentName(path);
        int dot = name.lastIndexOf('.');
        return (dot >= 0 && dot < name.length() - 1) ? name.substring(dot + 1) : "";
    }

    /**
     * The file size for display, for example "512 B", "12.3 KB" or "4.5 MB"; "" when the file
     * is missing.
     */
    public static String getDocumentSize(String path) {
        if (path == null)
            return "";
        File file = new File(path);
        if (!file.isFile())
            return "";
        long bytes = file.length();
        if (bytes < 1024)
            return bytes + " B";
        if (bytes < 1024 * 1024)
            return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
        return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0));
    }

    /**
     * Shows the image down-sampled to at most 1024 pixels a side, turned upright as its EXIF
     * orientation says.
     */
    public static void setImageWithCorrectScaleAndRotation(String path, ImageView imageView) {
        if (path == null || imageView == null)
            return;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return;
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_PREVIEW_SIZE)
            sampleSize *= 2;
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            return;

        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                degrees = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                degrees = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                degrees = 270;
        } catch (IOException e) {
            Log.e(TAG, "setImageWithCorrectScaleAndRotation: " + e.getMessage());
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        imageView.setImageBitmap(bitmap);
    }

    public ProccessInProgressAsyncTask getProccessInProgressAsyncTask(Context context, ArrayList<Uri> uris, IAsyncTaskCallbackListener callbackListener) {
        return new ProccessInProgressAsyncTask(context, uris, callbackListener);
    }

    /**
     * Resolves each URI to a file off the main thread, copying content that has no file path,
     * and hands back a list in the same order: file:// URIs where a file was found, the original
     * URI otherwise. onFinish or onError is called on the main thread.
     */
    public static class ProccessInProgressAsyncTask extends AsyncTask<Void, Void, ArrayList<Uri>> {

        private final Context context;
        private final ArrayList<Uri> uris;
        private final IAsyncTaskCallbackListener callbackListener;
        private Exception backgroundException;

        ProccessInProgressAsyncTask(Context context, ArrayList<Uri> uris, IAsyncTaskCallbackListener callbackListener) {
            this.context = context.getApplicationContext();
            this.uris = uris;
            this.callbackListener = callbackListener;
        }

        @Override
        protected ArrayList<Uri> doInBackground(Void... voids) {
            ArrayList<Uri> result = new ArrayList<>();
            try {
                if (uris != null) {
                    for (Uri uri : uris) {
                        String path = getPath(context, uri);
                        result.add(path != null ? Uri.fromFile(new File(path)) : uri);
                    }
                }
            } catch (Exception e) {
                backgroundException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<Uri> result) {
            if (callbackListener == null)
                return;
            if (backgroundException != null)
                callbackListener.onError(backgroundException);
            else
                callbackListener.onFinish(result);
        }
    }
}
