/*
 * Writes guest rows to the guest content provider in one of two ways: directly through the content
 * resolver, or by queuing ContentProviderOperation objects into a list the caller owns.
 * commitOperations later submits that list in batches through the inherited helpers. The shared
 * GuestDataReader turns a guest ID into the local _ID row key before a delete. Callers build one
 * operations list, call any mix of the append methods on it, and then pass the same list to
 * commitOperations.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataAdapters;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.data.providers.GuestProviderContract.Guests;
import com.dravivio.horizonqms.qmsmobile.models.Guest;

import java.util.ArrayList;

public class GuestDataAdapter extends DataAdapter {

    private static final String TAG = "GuestsFactory";

    /**
     * Batch size limit passed to bulk inserts and commits. The append methods also use it to
     * decide where a yield point falls in a queued operations list.
     */
    private static final int MAX_NUMBER_OF_BULK_ITEMS = 250;

    /**
     * Reader used to resolve a guest ID to its local row before deleting.
     */
    public GuestDataReader reader;

    public GuestDataAdapter(Context context){
        super(context);
        this.reader = new GuestDataReader(context);
    }

    public int deleteAllGuests(){
        return this.deleteAllItems(Guests.CONTENT_URI);
    }

    public int deleteGuest(long _ID){
        return this.deleteItem(Guests.CONTENT_URI, _ID);
    }

    /**
     * Resolves the guest ID to the row's _ID first, because deletes address rows by _ID. Returns 0
     * when no stored guest has that guest ID.
     */
    public int deleteGuestByGuestID(long guestID){
        Guest guest = this.reader.getGuestByGuestID(guestID);
        if(guest != null){
            return this.deleteGuest(guest.get_ID());
        } else{
            return 0;
        }
    }

    public long addGuest(Guest guest){
        ContentValues cv = guest.getContentValues();
        // The provider's insert returns the new row's URI, and its last path segment is parsed as
        // the new _ID: a URI ending in "/42" yields 42.
        Uri uri = this.resolver.insert(Guests.CONTENT_URI, cv);
        return Long.parseLong(uri.getLastPathSegment());
    }

    public int addGuests(ArrayList<Guest> guests){
        return this.addBulkItems(Guests.CONTENT_URI, guests, MAX_NUMBER_OF_BULK_ITEMS);
    }

    public int updateGuest(Guest guest, long _ID){
        ContentValues cv = guest.getContentValues();
        // Targets one row by appending _ID to the content URI, so no selection or arguments are
        // passed and the return value is the provider's count of updated rows.
        Uri uri = Uri.withAppendedPath(Guests.CONTENT_URI, String.valueOf(_ID));
        return this.resolver.update(uri, cv, null, null);
    }

    public void appendGuestAddOperation(ArrayList<ContentProviderOperation> operations, Guest guest){
        if(operations != null && guest != null){
            // Yield is allowed only on the first queued operation and on the one appended when
            // exactly 250 are already queued, letting the provider yield its transaction at those
            // points.
            boolean withYieldAllowed = ((operations.size() == this.MAX_NUMBER_OF_BULK_ITEMS) || (operations.size() == 0));
            Log.v(TAG, "appendGuestAddOperation: appending with withYieldAllowed="+withYieldAllowed);
            operations.add(this.getAddItemOperation(Guests.CONTENT_URI, guest, withYieldAllowed));
            Log.v(TAG, "appendGuestAddOperation: appended, total items in operations="+operations.size());
        }
    }

    /**
     * Appends in list order, so each guest's yield flag depends on how many operations were queued
     * before it, including ones added by earlier calls.
     */
    public void appendGuestAddOperations(ArrayList<ContentProviderOperation> operations, ArrayList<Guest> guests){
        if((operations != null) && (guests != null)){
            for(Guest guest: guests){
                appendGuestAddOperation(operations, guest);
            }
        }
    }

    public void appendGuestDeleteOperation(ArrayList<ContentProviderOperation> operations, long _ID){
        if((operations != null)){
            // Same yield rule as the add and update operations, computed from the list size before
            // this delete is appended.
            boolean withYieldAllowed = ((operations.size() == this.MAX_NUMBER_OF_BULK_ITEMS) || (operations.size() == 0));
            Log.v(TAG, "appendGuestDeleteOperation: appending with withYieldAllowed="+withYieldAllowed);
            operations.add(this.getDeleteItemOperation(Guests.CONTENT_URI, _ID, withYieldAllowed));
            Log.v(TAG, "appendGuestDeleteOperation: appended, total items in operations="+operations.size());
        }
    }

    public void appendGuestDeleteAllOperation(ArrayList<ContentProviderOperation> operations){
        if((operations != null)){
            boolean withYieldAllowed = ((operations.size() == this.MAX_NUMBER_OF_BULK_ITEMS) || (operations.size() == 0));
            Log.v(TAG, "appendGuestDeleteAllOperation: appending with withYieldAllowed="+withYieldAllowed);
            operations.add(this.getDeleteAllItemsOperation(Guests.CONTENT_URI, withYieldAllowed));
            Log.v(TAG, "appendGuestDeleteAllOperation: appended, total items in operations="+operations.size());
        }
    }

    /**
     * Does a provider query now, at append time, to find the row's _ID. A null guest ID or an ID
     * matching no stored guest leaves operations unchanged.
     */
    public void appendGuestDeleteOperationByGuestID(ArrayList<ContentProviderOperation> operations, Long guestID){
        if(operations != null && guestID != null){
            Log.v(TAG, "appendGuestDeleteOperationByGuestID: getting guest for guest ID="+guestID);
            Guest guest = this.reader.getGuestByGuestID(guestID);
            if(guest != null){
                Log.v(TAG, "appendGuestDeleteOperationByGuestID: _ID="+guest.get_ID());
                appendGuestDeleteOperation(operations, guest.get_ID());
            }
        }
    }

    public void appendGuestUpdateOperation(ArrayList<ContentProviderOperation> operations, Guest guest){
        if(operations != null && guest != null){
            boolean withYieldAllowed = ((operations.size() == this.MAX_NUMBER_OF_BULK_ITEMS) || (operations.size() == 0));
            Log.v(TAG, "appendGuestUpdateOperation: appending with withYieldAllowed="+withYieldAllowed);
            operations.add(this.getUpdateItemOperation(Guests.CONTENT_URI, guest, withYieldAllowed));
            Log.v(TAG, "appendGuestUpdateOperation: appended, total items in operations="+operations.size());
        }
    }

    /**
     * Submits the queued list to the guest provider authority with the same 250-item batch limit
     * used for yield points.
     */
    @Override
    public int commitOperations(ArrayList<ContentProviderOperation> operations){
        return this.commitOperations("com.dravivio.horizonqms.qmsmobile.data.providers.guestprovider", operations, this.MAX_NUMBER_OF_BULK_ITEMS);
    }
}
