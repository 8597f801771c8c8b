/*
 * Gives subclasses one place to write rows. insert, update and delete each open a writable
 * database, start a transaction with this object as listener, call the matching InTransaction
 * method and mark the transaction successful. While applyBatch runs, calls made on the same thread
 * skip their own transaction and join the batch's one, steered by a per-thread flag. Subclasses
 * queue changed URIs with postNotifyUri during a write; onEndTransaction then notifies each one,
 * asking for a network sync where syncToNetwork says so.
 */
package com.dravivio.horizonqms.qmsmobile.data.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * SQLite provider base that runs every write in a transaction. insert, update and delete each
 * run in their own transaction; bulkInsert and applyBatch run all their rows in one, and
 * applyBatch yields the database at operations marked withYieldAllowed. URIs passed to
 * postNotifyUri are notified once the transaction has ended.
 */
public abstract class DbContentProviderBase extends ContentProvider implements SQLiteTransactionListener {

    /**
     * Milliseconds to sleep after yielding, passed to yieldIfContendedSafely between batch
     * operations.
     */
    private static final int SLEEP_AFTER_YIELD_DELAY = 4000;

    private SQLiteOpenHelper mOpenHelper;
    private final Set<Uri> mChangedUris = new HashSet<Uri>();
    /**
     * Protected so subclasses can write through the database of the current transaction; it is
     * reassigned at the start of each write.
     */
    protected SQLiteDatabase mDb;
    /**
     * Kept per thread, so only calls made on the thread running applyBatch join its transaction;
     * other threads still open their own.
     */
    private final ThreadLocal<Boolean> mApplyingBatch = new ThreadLocal<Boolean>();

    @Override
    public boolean onCreate() {
        mOpenHelper = getDatabaseHelper(getContext());
        return true;
    }

    protected abstract SQLiteOpenHelper getDatabaseHelper(Context context);

    /**
     * The helper created once in onCreate.
     */
    public SQLiteOpenHelper getDatabaseHelper() {
        return mOpenHelper;
    }

    protected abstract Uri insertInTransaction(Uri uri, ContentValues values, boolean callerIsSyncAdapter);

    protected abstract int updateInTransaction(Uri uri, ContentValues values, String selection,
                                               String[] selectionArgs, boolean callerIsSyncAdapter);

    protected abstract int deleteInTransaction(Uri uri, String selection, String[] selectionArgs,
                                               boolean callerIsSyncAdapter);

    protected abstract boolean isCallerSyncAdapter(Uri uri);

    /**
     * Whether a change to uri should be sent to the server by the sync adapter.
     */
    protected boolean syncToNetwork(Uri uri) {
        return false;
    }

    /**
     * Queues uri to be notified after the current transaction ends.
     */
    protected void postNotifyUri(Uri uri) {
        synchronized (mChangedUris) {
            mChangedUris.add(uri);
        }
    }

    private boolean applyingBatch() {
        // An unset value on a thread reads as false.
        return mApplyingBatch.get() != null && mApplyingBatch.get();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result;
        boolean callerIsSyncAdapter = isCallerSyncAdapter(uri);
        // Inside a batch the write joins the open transaction, and the batch notifies the queued
        // URIs when it ends.
        if (!applyingBatch()) {
            mDb = mOpenHelper.getWritableDatabase();
            mDb.beginTransactionWithListener(this);
            try {
                result = insertInTransaction(uri, values, callerIsSyncAdapter);
                mDb.setTransactionSuccessful();
            } finally {
                mDb.endTransaction();
            }
            // Notification runs only after the transaction ends without error; if the write
            // throws, the queued URIs wait for the next transaction to end.
            onEndTransaction();
        } else {
            result = insertInTransaction(uri, values, callerIsSyncAdapter);
        }
        return result;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int numValues = values.length;
        boolean callerIsSyncAdapter = isCallerSyncAdapter(uri);
        mDb = mOpenHelper.getWritableDatabase();
        mDb.beginTransactionWithListener(this);
        try {
            for (int i = 0; i < numValues; i++) {
                insertInTransaction(uri, values[i], callerIsSyncAdapter);
                // Yielding lets other threads use the database between rows. When it does yield,
                // it commits the rows inserted so far, so a later failure rolls back only the rows
                // after the last yield.
                mDb.yieldIfContendedSafely();
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
        onEndTransaction();
        // Returns the number of values passed in, whatever each insert returned.
        return numValues;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        boolean callerIsSyncAdapter = isCallerSyncAdapter(uri);
        if (!applyingBatch()) {
            mDb = mOpenHelper.getWritableDatabase();
            mDb.beginTransactionWithListener(this);
            try {
                count = updateInTransaction(uri, values, selection, selectionArgs, callerIsSyncAdapter);
                mDb.setTransactionSuccessful();
            } finally {
                mDb.endTransaction();
            }
            onEndTransaction();
        } else {
            count = updateInTransaction(uri, values, selection, selectionArgs, callerIsSyncAdapter);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        boolean callerIsSyncAdapter = isCallerSyncAdapter(uri);
        if (!applyingBatch()) {
            mDb = mOpenHelper.getWritableDatabase();
            mDb.beginTransactionWithListener(this);
            try {
                count = deleteInTransaction(uri, selection, selectionArgs, callerIsSyncAdapter);
                mDb.setTransactionSuccessful();
            } finally {
                mDb.endTransaction();
            }
            onEndTransaction();
        } else {
            count = deleteInTransaction(uri, selection, selectionArgs, callerIsSyncAdapter);
        }
        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        mDb = mOpenHelper.getWritableDatabase();
        mDb.beginTransactionWithListener(this);
        try {
            mApplyingBatch.set(true);
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                final ContentProviderOperation operation = operations.get(i);
                // There is no yield before the first operation, because nothing has been written
                // yet. Later operations yield only where the caller allowed it.
                if (i > 0 && operation.isYieldAllowed()) {
                    mDb.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY);
                }
                // apply calls back into insert, update or delete on this provider, and those calls
                // see the batch flag. The results array lets an operation use earlier results, by
                // index, as back references.
                results[i] = operation.apply(this, results, i);
            }
            mDb.setTransactionSuccessful();
            return results;
        } finally {
            // This cleanup runs even when an operation throws. The flag is cleared, the
            // transaction ends and rolls back unless it was marked successful, and the queued URIs
            // are still notified.
            mApplyingBatch.set(false);
            mDb.endTransaction();
            onEndTransaction();
        }
    }

    /**
     * The transaction listener callbacks do nothing here; a subclass can override them to react to
     * begin, commit or rollback.
     */
    @Override
    public void onBegin() {
    }

    @Override
    public void onCommit() {
    }

    @Override
    public void onRollback() {
    }

    private void onEndTransaction() {
        Set<Uri> changed;
        synchronized (mChangedUris) {
            // The set is copied and cleared under the lock, so postNotifyUri can go on from other
            // threads while notifications are sent outside it. The set also drops duplicate URIs,
            // so each one is notified once.
            changed = new HashSet<Uri>(mChangedUris);
            mChangedUris.clear();
        }
        ContentResolver resolver = getContext().getContentResolver();
        for (Uri uri : changed) {
            resolver.notifyChange(uri, null, syncToNetwork(uri));
        }
    }
}
