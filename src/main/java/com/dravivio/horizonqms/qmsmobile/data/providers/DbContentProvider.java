/*
 * Runs insert, update, delete and query for SQLite-backed content providers and leaves the per-URI
 * decisions to subclasses. Each operation first asks getTableName for its target. It then calls a
 * hook (OnInserting, OnUpdating, OnDeleting or OnQuery) that may change values, replace the
 * selection or rework the query builder, and runs against the database from getDatabaseHelper.
 * Writes notify observers of the URI only when a row changed and the caller is not a sync adapter.
 * The static uriMatcher is one object shared by all subclasses, which register their patterns into
 * it.
 */
package com.dravivio.horizonqms.qmsmobile.data.providers;

import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dravivio.horizonqms.qmsmobile.data.db.DbHelper;

import java.util.List;

public abstract class DbContentProvider extends DbContentProviderBase {

    /**
     * Query parameter read by isCallerSyncAdapter: a URI ending in ?SYNC_ADAPTER=true counts as a
     * sync-adapter call, and a missing parameter counts as false.
     */
    public static final String CALLER_IS_SYNCADAPTER = "SYNC_ADAPTER";
    /**
     * Because this matcher is static, it holds the patterns of every loaded subclass, so match
     * codes must differ across subclasses or one provider's switch would treat another provider's
     * URI as its own.
     */
    protected static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * @param uri the content provider URI
     * @return true if the URI is a call from a sync adapter as identified by the
     *         presence of {@link com.dravivio.horizonqms.qmsmobile.data.providers.DbContentProvider#CALLER_IS_SYNCADAPTER}
     *         query parameter in the URI itself
     */
    @Override
    public boolean isCallerSyncAdapter(Uri uri) {
        return uri.getBooleanQueryParameter(CALLER_IS_SYNCADAPTER, false);
    }

    /**
     * Assume that we do NOT want any sync operations to go back to the backend except for Jobs and JobNotes
     */
    @Override
    protected boolean syncToNetwork(Uri uri) {
        // Only the jobs authority, with a Jobs or JobNotes path segment, returns mSyncToNetwork.
        // Every other URI returns false.
        return "com.dravivio.horizonqms.qmsmobile.data.providers.jobsprovider".equals(uri.getAuthority())
                && (uri.getPathSegments().contains(JobProviderContract.Jobs.CONTENT_URI.getLastPathSegment()) ||
                uri.getPathSegments().contains(JobProviderContract.JobNotes.CONTENT_URI.getLastPathSegment()))
                ? mSyncToNetwork : false;
    }

    private static final String TAG = "ProvidersBase";
    @Override
    public SQLiteOpenHelper getDatabaseHelper(Context context) {
        // Builds a fresh DbHelper over the provider's own context on every call.
        return new DbHelper(getContext());
    }

    /**
     * syncToNetwork returns this flag only for Jobs and JobNotes URIs of the jobs authority; it
     * starts true.
     */
    boolean mSyncToNetwork = true;

    @Override
    public Uri insertInTransaction(Uri uri, ContentValues values, boolean callerIsSyncAdapter) {
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        long rowId = 0;

        final String table = getTableName(uri);
        // Runs before the insert so a subclass can adjust the values that get written.
        OnInserting(uri, values);
        // SQLiteDatabase.insert returns -1 on failure, and getUriForId turns that into an
        // SQLException because it accepts only ids above zero.
        rowId = db.insert(table, null, values);

        if (!callerIsSyncAdapter && (rowId > 0)) {
            // Notify local observers
            postNotifyUri(uri);
        }

        return getUriForId(rowId, uri);
    }

    @Override
    public int updateInTransaction(Uri uri, ContentValues values, String selection,
                                   String[] selectionArgs, boolean callerIsSyncAdapter) {
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        final String table = getTableName(uri);
        // The hook returns the full where clause to use; a null or empty result falls back to the
        // caller's selection, so a subclass returns null when the URI adds no condition.
        String selection_handled = OnUpdating(uri, values, selection);
        selection_handled = !TextUtils.isEmpty(selection_handled) ? selection_handled : selection;
        int retVal = db.update(table, values, selection_handled, selectionArgs);

        if (!callerIsSyncAdapter && (retVal > 0)) {
            // Notify local observers
            postNotifyUri(uri);
        }

        return retVal;
    }

    @Override
    public int deleteInTransaction(Uri uri, String selection, String[] selectionArgs, boolean callerIsSyncAdapter) {
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String table = getTableName(uri);
        String selection_handled = OnDeleting(uri, selection);
        selection_handled = !TextUtils.isEmpty(selection_handled) ? selection_handled : selection;
        // selectionArgs pass through unchanged, so any ? placeholders must come from the caller's
        // selection, not from the hook's added clause.
        int delCount = db.delete(table, selection_handled, selectionArgs);

        if (!callerIsSyncAdapter && delCount > 0) {
            // Notify local observers
            postNotifyUri(uri);
        }

        return delCount;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = getDatabaseHelper().getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        boolean setAuthorityNotification = false;
        String table = getTableName(uri);
        // The table is set first because OnQuery may append where conditions to it or replace it,
        // as a subclass does to query a join.
        qb.setTables(table);
        qb = OnQuery(uri, qb);
        // API 11 and later use the logging form that includes the group-by and having clauses.
        if (Build.VERSION.SDK_INT >= 11) {
            DbHelper.logQuery(qb, projection, selection, sortOrder, getGroupByClauseForUri(uri), getHavingClauseForUri(uri));
        } else {
            // Log with the deprecated form
            DbHelper.logQueryDeprecated(qb, projection, selection, sortOrder);
        }
        // Group-by and having default to null; subclasses override the two getters to add them.
        Cursor cursor = qb.query(db, projection, selection, selectionArgs, getGroupByClauseForUri(uri),
                getHavingClauseForUri(uri), sortOrder);
        //noinspection ConstantConditions
        if (setAuthorityNotification) {
            cursor.setNotificationUri(getContext().getContentResolver(), JobProviderContract.CONTENT_URI);
        } else {
            // The cursor observes the requested URI, so a change notification for that URI reaches
            // the cursor's observers.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    protected abstract SQLiteQueryBuilder OnQuery(Uri uri, SQLiteQueryBuilder qb);

    protected abstract String OnDeleting(Uri uri, String selection);

    protected abstract String OnUpdating(Uri uri, ContentValues values, String selection);

    protected String getGroupByClauseForUri(Uri uri) {
        return null;
    }

    protected String getHavingClauseForUri(Uri uri) {
        return null;
    }

    protected abstract void OnInserting(Uri uri, ContentValues values);

    protected abstract String getTableName(Uri uri);

    @Nullable
    @Override
    public abstract String getType(Uri uri);

    /**
     * For id 7 and a URI ending in /Guests this returns the same URI ending in /Guests/7; zero or
     * a negative id throws.
     */
    protected Uri getUriForId(long id, Uri uri) {
        if (id > 0) {
            return ContentUris.withAppendedId(uri, id);
        }

        throw new SQLException("Problem while inserting into uri: " + uri);
    }

    protected String detectCaller() {
        // Binder.getCallingPid gives the process id of the IPC caller, or this process's own id
        // when no IPC call is being handled.
        int pid = Binder.getCallingPid();
        return getProcessNameFromPid(pid);
    }

    /**
     * Looks through running app processes first and then running services, and returns the first
     * name whose pid matches, or null when neither list has it.
     */
    protected String getProcessNameFromPid(int pid) {
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lstAppInfo = am.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo ai : lstAppInfo) {
            if (ai.pid == pid) {
                return ai.processName;
            }
        }

        List<ActivityManager.RunningServiceInfo> srvInfo = am.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo si : srvInfo) {
            if (si.pid == pid) {
                return si.process;
            }
        }

        return null;
    }
}
