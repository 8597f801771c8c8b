/*
 * Base for data-layer writers that share one ContentResolver, taken from the context at
 * construction, and offer protected write helpers to subclasses. Writes follow three routes:
 * direct single-row insert and delete calls; a chunked bulkInsert that splits a model list into
 * ContentValues arrays and broadcasts progress between chunks; and ContentProviderOperation
 * builders whose results a subclass gathers into a list for commitOperations. commitOperations
 * applies that list to a provider authority in one or more batches and clears it after success.
 * The abstract single-argument commitOperations is left for each subclass to implement.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataAdapters;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.models.DbModelBase;
import com.dravivio.horizonqms.qmsmobile.utils.BroadcastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Data Layer helper class that implements most of the difficult/repetitive work of dealing with the <b>ContentResolver</b>.
 * Factory Helpers should be subclasses of this class.
 */
@SuppressWarnings("WeakerAccess")
public abstract class DataAdapter {
    private static final String TAG = "FactoryBase";
    protected Context context;
    protected ContentResolver resolver;
    public DataAdapter(Context context) {
        this.context = context;
        resolver = context.getContentResolver();
    }

    /**
     * Deletes one row by appending _ID to the content URI; returns the provider's count of deleted
     * rows.
     */
    protected int deleteItem(Uri contentURI, long _ID) {
        Uri uri = Uri.withAppendedPath(contentURI, String.valueOf(_ID));
        return resolver.delete(uri, null, null);
    }

    /**
     * Passes no selection, so every row the URI covers is deleted.
     */
    protected int deleteAllItems(Uri contentURI) {

        Log.i(TAG, "deleteAllItems: Deleting all items ... ");
        return resolver.delete(contentURI, null, null);

    }

    protected long addItem(Uri contentURI, DbModelBase item) {
        ContentValues cv = item.getContentValues();
        Uri uri = resolver.insert(contentURI, cv);
        // The new id is parsed from the last path segment of the URI that insert returns, so the
        // provider must append a numeric id to it.
        return Long.parseLong(uri.getLastPathSegment());
    }

    protected int addBulkItems(Uri contentURI, List<? extends DbModelBase> items,int bulkSize) {
        Log.i(TAG, "addBulkItems: start converting " + items.size() + " items to bulk content values ");
        ContentValues[][] itemsCV = getContentValuesBulkList(items,bulkSize);
        Log.i(TAG, "addBulkItems: start converting " + items.size() + " items to bulk content values .. ok");
        // Chunk count is ceil(n / bulkSize): 250 items with bulkSize 100 give 3 chunks of 100, 100
        // and 50; an empty list gives 0 chunks and a result of 0.
        Integer Bulk_Splits  = (int)Math.round(Math.ceil(items.size() * 1.0 / bulkSize));
        Log.i(TAG, "addBulkItems: Inserting " + items.size() + " items in "+ Bulk_Splits + " bulks, each bulk with maximum of "+ bulkSize + " items" );
        int totalCreated = 0;
        for (int bulkIndex = 0; bulkIndex < Bulk_Splits; bulkIndex++ ) {
            try {

                Log.v(TAG, "addBulkItems: Inserting bulk #" + bulkIndex + " , items count= "+ itemsCV[bulkIndex].length);
                int rowsCreated = resolver.bulkInsert(contentURI, itemsCV[bulkIndex]);
                // Progress is bulkIndex * 100 / Bulk_Splits in integer arithmetic and is sent
                // after each successful chunk, so 3 chunks report 0, 33 and 66.
                BroadcastHelper.sendInProgressBroadcast(this.context, "com.dravivio.horizonqms.qmsmobile.LONG_PROCESS_PROGRESS",
                        null, bulkIndex * 100 / Bulk_Splits);
                totalCreated += rowsCreated;
                Log.v(TAG, "addBulkItems: Inserting bulk #" + bulkIndex + " , items count= "+ itemsCV[bulkIndex].length + " ok");
            } catch (Exception ex) {
                Log.e(TAG, "addBulkItems: Inserting bulk #" + bulkIndex + " , items count= "+ itemsCV[bulkIndex].length + " error " + ex.getMessage() );
            }

        }
        Log.i(TAG, "addBulkItems: bulk Inserting done ..");
      return totalCreated;
    }

    /**
     * @param originalList original list of items
     * @param bulkSize maximum bulk size
     * @return ContentValues[][], the ContentValues[list of bulks][contentValues for each item in each bulk]
     */
    private ContentValues[][] getContentValuesBulkList(List<? extends DbModelBase> originalList,int bulkSize) {
        Log.i(TAG, "getContentValuesBulkList: start");

        Integer Bulk_Splits  = (int)Math.round(Math.ceil(originalList.size() * 1.0 / bulkSize));

        // Rows start as arrays of length bulkSize but are each replaced by an exactly sized array
        // when a chunk is flushed, so the last chunk may be shorter.
        ContentValues[][] bulkList = new ContentValues[Bulk_Splits][bulkSize];

        ArrayList<ContentValues> TempContentValuesList = new ArrayList<ContentValues>();

        int indexX = 0;
        int indexY = 0;
        Log.i(TAG, "getContentValuesBulkList loop over "+ originalList.size() + " items");
        for (int i=0; i< originalList.size() ; i++) {
            DbModelBase object = originalList.get(i);


            Log.v(TAG, "getContentValuesBulkList converting item #" + i +",  _ID="+ object.get_ID());
            ContentValues cv = object.getContentValues();
            Log.v(TAG, "getContentValuesBulkList item converted successfully");

            TempContentValuesList.add(cv);
            indexY++;
            // Flushes when the chunk is full or the last item is reached: for 250 items and
            // bulkSize 100, flushes happen at i = 99, 199 and 249, filling rows 0 to 2.
            if (indexY == bulkSize || i == originalList.size() - 1){
                ContentValues[] bulk = TempContentValuesList.toArray(new ContentValues[TempContentValuesList.size()]);
                bulkList [indexX] = bulk ;
                TempContentValuesList.clear();
                indexY = 0;
                indexX++;
            }

        }
        Log.i(TAG, "getContentValuesBulkList: done,  total bulks= " + bulkList.length);
        return bulkList;
    }

    protected ContentProviderOperation getAddItemOperation(Uri contentURI, DbModelBase item, boolean withYieldAllowed) {
        ContentValues cv = item.getContentValues();
        // withYieldAllowed marks the operation as a point where a batch may yield its transaction
        // to other work.
        return ContentProviderOperation.newInsert(contentURI).withValues(cv).withYieldAllowed(withYieldAllowed).build();
    }

    protected ContentProviderOperation getDeleteItemOperation(Uri contentURI, long _ID, boolean withYieldAllowed) {
        Uri uri = Uri.withAppendedPath(contentURI, String.valueOf(_ID));
        return ContentProviderOperation.newDelete(uri).withYieldAllowed(withYieldAllowed).build();
    }

    protected ContentProviderOperation getDeleteAllItemsOperation(Uri contentURI, boolean withYieldAllowed) {
        return ContentProviderOperation.newDelete(contentURI).withYieldAllowed(withYieldAllowed).build();
    }

    protected ContentProviderOperation getUpdateItemOperation(Uri contentURI, DbModelBase item, boolean withYieldAllowed) {
        // Updates target the row path built from the item's own _ID, with all of its content
        // values.
        Uri uri = Uri.withAppendedPath(contentURI, String.valueOf(item.get_ID()));
        ContentValues cv = item.getContentValues();
        return ContentProviderOperation.newUpdate(uri).withValues(cv).withYieldAllowed(withYieldAllowed).build();
    }

    protected int commitOperations(String authority , ArrayList<ContentProviderOperation> operations , int maxBulkSize) {
        Log.v(TAG, "commitOperations: started");
        int affectedRows = 0;
        if (operations != null && operations.size() != 0){
            try {

                // With a positive maxBulkSize the count is ceil(size / maxBulkSize): 250
                // operations and a maximum of 100 give 3 batches.
                int bulkListsCount =1;
                if ( maxBulkSize > 0){
                    bulkListsCount = (int)Math.ceil(operations.size() / ((double)maxBulkSize));
                }

                Log.v(TAG, "commitOperations: bulkListsCount=" + bulkListsCount + ", total operations=" + operations.size());

                if(operations.size() > maxBulkSize){

                    for (int i=0; i<bulkListsCount;i++){

                        int subsetFrom = i*maxBulkSize;
                        int subsetTo = (i+1)*maxBulkSize;

                        if(subsetTo > operations.size()){
                            subsetTo = operations.size();
                        }
                        // subList is copied into a new ArrayList because applyBatch takes an
                        // ArrayList; slices for the example are [0,100), [100,200) and [200,250).
                        ArrayList<ContentProviderOperation> bulkOperations = new ArrayList<>(operations.subList(subsetFrom ,subsetTo ));
                        Log.v(TAG, "commitOperations: applying batch for bulk#" + i + " with total operations=" + bulkOperations.size());

                        // Each slice is applied as its own batch, so slices already applied stay
                        // applied if a later one throws, while the method then returns 0.
                        ContentProviderResult[] results = resolver.applyBatch(authority, bulkOperations); // commit all operations ..

                        // Counts one per result entry, that is the operations applied, not the row
                        // counts inside each result.
                        int count = getContentProviderResultsTotalCount(results);

                        Log.v(TAG, "commitOperations: batch applied for bulk#" + i + " with total operations=" + bulkOperations.size() + ", affected records=" + count);
                        affectedRows += count;

                    }
                }else{
                    ContentProviderResult[] results = resolver.applyBatch(authority, operations);
                    affectedRows = getContentProviderResultsTotalCount(results);
                }

                Log.v(TAG, "commitOperations: total affected items=" + affectedRows );
                Log.v(TAG, "commitOperations: clearing operations" );
                // The caller's list is emptied only after every batch succeeds; on an exception it
                // still holds all its operations.
                operations.clear();
                Log.v(TAG, "commitOperations: operations cleared" );
            }
            catch (RemoteException e) {
                Log.v(TAG, "commitOperations: error RemoteException");
                e.printStackTrace();
                affectedRows = 0;
            } catch (OperationApplicationException e) {
                Log.v(TAG, "commitOperations: error OperationApplicationException");
                e.printStackTrace();
                affectedRows = 0;
            }

        }else{
            Log.v(TAG, "commitOperations: operations is empty; exit without commit");
        }
        return affectedRows ;
    }

    public abstract  int commitOperations(ArrayList<ContentProviderOperation> operations);

    private int getContentProviderResultsTotalCount(ContentProviderResult[] results) {
        int count = 0;
        if (results != null){
            count = results.length;
        }
        return count;
    }
}
