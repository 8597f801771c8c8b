/*
 * Routes content URIs for the AppNotification table through a DbContentProvider subclass. A static
 * block registers three URI shapes with the inherited uriMatcher: the whole table, one row by _ID,
 * and one row by NotificationID. Each override switches on the matched code. getType and
 * getTableName resolve the MIME type and table name, while OnQuery, OnDeleting and OnUpdating
 * narrow the operation to one row for the two single-row shapes. A URI the matcher does not know
 * reaches a default branch that throws IllegalArgumentException.
 */
package com.dravivio.horizonqms.qmsmobile.data.providers;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.dravivio.horizonqms.qmsmobile.data.providers.AppNotificationProviderContract.AppNotification;

import static com.dravivio.horizonqms.qmsmobile.data.providers.AppNotificationProviderContract.AUTHORITY;

public class AppNotificationProvider extends DbContentProvider {

    /**
     * Match codes 1600 to 1602 do not overlap any code registered by ConfigProvider, which adds
     * its patterns to a matcher of the same name in a static block of its own.
     */
    private static final int URI_CODE_AppNotification = 1600;
    private static final int URI_CODE_URI_CODE_AppNotification_BY_ID = URI_CODE_AppNotification + 1;
    private static final int URI_CODE_AppNotification_BY_Notification_ID = URI_CODE_AppNotification + 2;

    static {
        uriMatcher.addURI(AUTHORITY, AppNotification.CONTENT_URI.getPath(), URI_CODE_AppNotification);
        // The "#" wildcard accepts only a run of digits, so the last path segment that OnQuery,
        // OnDeleting and OnUpdating paste into SQL is numeric; ".../AppNotification/42" yields
        // "_ID = 42", and a non-numeric segment matches nothing.
        uriMatcher.addURI(AUTHORITY, AppNotification.CONTENT_URI.getPath() + "/#", URI_CODE_URI_CODE_AppNotification_BY_ID );
        uriMatcher.addURI(AUTHORITY, AppNotification.CONTENT_URI_BY_Notificayion_ID.getPath() + "/#", URI_CODE_AppNotification_BY_Notification_ID);
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        String type;
        // Both single-row shapes share the item MIME type, and only the full-table URI reports the
        // directory type.
        switch (uriMatcher.match(uri)) {
            case URI_CODE_AppNotification:
                type = AppNotification.CONTENT_TYPE_AppNotifications;
                break;
            case URI_CODE_URI_CODE_AppNotification_BY_ID:
            case URI_CODE_AppNotification_BY_Notification_ID:
                type = AppNotification.CONTENT_TYPE_AppNotification;
                break;
            default:
                throw new IllegalArgumentException("Invalid URI: " + uri);
        }
        return type;
    }

    @Override
    protected String getTableName(Uri uri) {
        String tableName;
        // All three shapes address one table, so this switch only tells a known URI from an
        // unknown one.
        switch (uriMatcher.match(uri)) {
            case URI_CODE_AppNotification:
            case URI_CODE_URI_CODE_AppNotification_BY_ID:
            case URI_CODE_AppNotification_BY_Notification_ID:
                tableName = "AppNotification";
                break;
            default:
                throw new IllegalArgumentException("Invalid URI: " + uri);
        }
        return tableName;
    }

    @Override
    protected SQLiteQueryBuilder OnQuery(Uri uri, SQLiteQueryBuilder sqLiteQueryBuilder) {
        // The WHERE text is appended to the builder passed in, and the same builder is returned;
        // the full-table shape adds no term of its own.
        switch (uriMatcher.match(uri)) {
            case URI_CODE_AppNotification:
                break;
            case URI_CODE_URI_CODE_AppNotification_BY_ID:
                sqLiteQueryBuilder.appendWhere(
                        "_ID = " + uri.getLastPathSegment());
                break;
            // Example: ".../AppNotification/ByNotificationID/7" appends "NotificationID = 7",
            // which SQLiteQueryBuilder ANDs with any selection handed to its query.
            case URI_CODE_AppNotification_BY_Notification_ID:
                sqLiteQueryBuilder.appendWhere(
                        "NotificationID = " + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Invalid URI: " + uri);
        }
        return sqLiteQueryBuilder;
    }

    /**
     * Leaves contentValues untouched for every URI, including the single-row shapes.
     */
    @Override
    protected void OnInserting(Uri uri, ContentValues contentValues) {
    }

    @Override
    protected String OnDeleting(Uri uri, String selection) {
        String newSelection;
        switch (uriMatcher.match(uri)) {
            // The full-table shape returns null instead of the passed selection.
            case URI_CODE_AppNotification:
                newSelection = null;
                break;
            case URI_CODE_URI_CODE_AppNotification_BY_ID:
                String locationIdString = uri.getLastPathSegment();
                // concatenateWhere gives "(_ID = 5) AND (x = ?)" for selection "x = ?", or just
                // "_ID = 5" when selection is null or empty. Selection arguments keep their
                // positions, because the ID term has no placeholder.
                newSelection = DatabaseUtils.concatenateWhere(
                        "_ID = " + locationIdString,
                        selection);
                break;
            case URI_CODE_AppNotification_BY_Notification_ID:
                String notificationIdString = uri.getLastPathSegment();
                newSelection = DatabaseUtils.concatenateWhere(
                        "NotificationID = " + notificationIdString,
                        selection);
                break;
            default:
                throw new IllegalArgumentException("Invalid URI: " + uri);
        }
        return newSelection;
    }

    @Override
    protected String OnUpdating(Uri uri, ContentValues contentValues, String selection) {
        // Builds the same selections as OnDeleting for each code; contentValues is not read.
        String newSelection;
        switch (uriMatcher.match(uri)) {
            case URI_CODE_AppNotification:
                newSelection = null;
                break;
            case URI_CODE_URI_CODE_AppNotification_BY_ID:
                String locationIdString = uri.getLastPathSegment();
                newSelection = DatabaseUtils.concatenateWhere(
                        "_ID = " + locationIdString,
                        selection);
                break;
            case URI_CODE_AppNotification_BY_Notification_ID:
                String notificationIdString = uri.getLastPathSegment();
                newSelection = DatabaseUtils.concatenateWhere(
                        "NotificationID = " + notificationIdString,
                        selection);
                break;
            default:
                throw new IllegalArgumentException("Invalid URI: " + uri);
        }
        return newSelection;
    }
}
