/*
 * Queries the guest content provider in three ways: single-guest lookups by _ID, guest ID,
 * location or guest profile; CursorLoader factories for list screens; and lists of stale guests.
 * Each loader method starts from a fixed SQL filter on guest state or dates, ANDs in the optional
 * selection built by a GuestDataSelector, and then queries the guest-locations URI. Lookup methods
 * open a cursor, read one Guest with Guest.read, and close the cursor in a finally block so it is
 * released even when reading throws.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataAdapters;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.dravivio.horizonqms.qmsmobile.data.providers.GuestProviderContract.GuestLocations;
import com.dravivio.horizonqms.qmsmobile.data.providers.GuestProviderContract.Guests;
import com.dravivio.horizonqms.qmsmobile.models.Guest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GuestDataReader extends DataReader {

    public GuestDataReader(Context context){
        super(context);
    }

    public Guest getGuest(long _ID){
        Cursor cursor = null;
        try{
            Uri uri = Uri.withAppendedPath(Guests.CONTENT_URI, String.valueOf(_ID));
            cursor = resolver.query(uri, Guests.PROJECTION_ALL, null, null, null);
            return Guest.read(cursor);
        } finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Uses the by-guest-ID URI, so the appended number is the guest ID rather than the local _ID.
     * GuestDataAdapter depends on this to map a guest ID to a deletable row.
     */
    public Guest getGuestByGuestID(long guestID){
        Cursor cursor = null;
        try{
            Uri uri = Uri.withAppendedPath(Guests.CONTENT_URI_BY_GUEST_ID, String.valueOf(guestID));
            cursor = resolver.query(uri, Guests.PROJECTION_ALL, null, null, null);
            return Guest.read(cursor);
        } finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }

    public Guest getGuestByLocationID(long locationID){
        Cursor cursor = null;
        try{
            Uri uri = Uri.withAppendedPath(Guests.CONTENT_URI_BY_LOCATION_ID, String.valueOf(locationID));
            cursor = resolver.query(uri, Guests.PROJECTION_ALL, null, null, null);
            return Guest.read(cursor);
        } finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }

    public Guest getGuestByGuestProfileID(long GuestProfileID){
        Cursor cursor = null;
        try{
            Uri uri = Uri.withAppendedPath(Guests.CONTENT_URI_BY_GUEST_Profile_ID, String.valueOf(GuestProfileID));
            cursor = resolver.query(uri, Guests.PROJECTION_ALL, null, null, null);
            return Guest.read(cursor);
        } finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Uses the same URI as getGuestByLocationID but keeps only guests with state IN, ordered by
     * GUESTID. When several in-house guests share the location, the one read is the one with the
     * lowest guest ID.
     */
    public Guest getInHouseGuestByLocationID(long locationID){
        Cursor cursor = null;
        try{
            Uri uri = Uri.withAppendedPath(Guests.CONTENT_URI_BY_LOCATION_ID, String.valueOf(locationID));
            cursor = resolver.query(uri, Guests.PROJECTION_ALL, " guestStateCode = 'IN' ", null, "GUESTID ASC");
            return Guest.read(cursor);
        } finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Today means an arrival date on or before, and a departure date on or after, the current
     * local date; comparing with date() ignores times of day. With a selector holding property
     * code ABC, the filter ends "and  PropertyCode = 'ABC' ".
     */
    public CursorLoader getTodayGuestsLoader(GuestDataSelector selector){

        String selection = "";

        if(selector != null){
            selection = selector.getSelection();
        }

        if(TextUtils.isEmpty(selection)){
            selection = " date(ArrivalDate) <= date('now','localtime') and date(DepartureDate) >= date('now','localtime') ";
        } else{
            selection = "  date(ArrivalDate) <= date('now','localtime') and date(DepartureDate) >= date('now','localtime') " + "and " + selection;
        }

        return getGuestsLocationsLoader(selection);
    }

    /**
     * In-house guests have state code IN; any selector condition is joined after it with "and".
     */
    public CursorLoader getInHouseGuestsLoader(GuestDataSelector selector){

        String selection = "";

        if(selector != null){
            selection = selector.getSelection();
        }

        if(TextUtils.isEmpty(selection)){
            selection = "GuestStateCode = 'IN' ";
        } else{
            selection = "GuestStateCode = 'IN' " + "and " + selection;
        }

        return getGuestsLocationsLoader(selection);
    }

    /**
     * Checked-out guests have state code OUT, combined with the selector condition the same way.
     */
    public CursorLoader getCheckedOutGuestsLoader(GuestDataSelector selector){

        String selection = "";

        if(selector != null){
            selection = selector.getSelection();
        }

        if(TextUtils.isEmpty(selection)){
            selection = "GuestStateCode = 'OUT' ";
        } else{
            selection = "GuestStateCode = 'OUT' " + "and " + selection;
        }

        return getGuestsLocationsLoader(selection);
    }

    /**
     * Due-in guests are those with state code R.
     */
    public CursorLoader getDueInGuestsLoader(GuestDataSelector selector){

        String selection = "";

        if(selector != null){
            selection = selector.getSelection();
        }

        if(TextUtils.isEmpty(selection)){
            selection = "GuestStateCode = 'R' ";
        } else{
            selection = "GuestStateCode = 'R' " + "and " + selection;
        }

        return getGuestsLocationsLoader(selection);
    }

    /**
     * Due out means not yet checked out and departing on the current local date, whatever the
     * arrival date.
     */
    public CursorLoader getDueOutGuestsLoader(GuestDataSelector selector){

        String selection = "";

        if(selector != null){
            selection = selector.getSelection();
        }

        if(TextUtils.isEmpty(selection)){
            selection = " GuestStateCode <> 'OUT' and date(DepartureDate) = date('now','localtime')";
        } else{
            selection = " GuestStateCode <> 'OUT' and date(DepartureDate) = date('now','localtime') " + "and " + selection;
        }

        return getGuestsLocationsLoader(selection);
    }

    /**
     * Returns an open cursor sorted by location name; the caller must close it.
     */
    private Cursor getGuests(String selection) {

        return resolver.query(Guests.CONTENT_URI,Guests.PROJECTION_ALL,selection,null,"LocationName ASC" );
    }

    private CursorLoader getGuestsLoader(String selection) {

        return new CursorLoader(context,Guests.CONTENT_URI,Guests.PROJECTION_ALL,selection,null,"LocationName ASC");
    }

    /**
     * Queries the guest-locations URI, projecting every column of the table aliased G and sorting
     * by G.LocationName. Every selection passed here must therefore use column names valid in that
     * query.
     */
    private CursorLoader getGuestsLocationsLoader(String selection) {

        String projection[] = {"G.*"};
        return new CursorLoader(context, GuestLocations.CONTENT_URI,projection,selection,null,"G.LocationName ASC");
    }

    /**
     * Reads guests until Guest.read returns null, sorts them by _ID ascending, then reverses the
     * list so the highest _ID comes first. For example, _IDs 3, 1, 2 come out as 3, 2, 1.
     */
    private ArrayList<Guest> getArrayList(Cursor cursor) {

        ArrayList<Guest> dataset = new ArrayList<Guest>();
        Guest guest = Guest.read(cursor);
        while(guest != null) {
            dataset.add(guest);
            guest = Guest.read(cursor);
        }
        Collections.sort(dataset, new Comparator<Guest>() {
            @Override
            public int compare(Guest o1, Guest o2) {
                return o1.get_ID().compareTo(o2.get_ID());
            }
        });
        Collections.reverse(dataset);
        return dataset;
    }

    /**
     * The loader re-queries the single row addressed by _ID, with no selection or sort order.
     */
    public CursorLoader getGuestLoader(long _ID){
        Uri uri = Uri.withAppendedPath(Guests.CONTENT_URI, String.valueOf(_ID));
        return new CursorLoader(context, uri, Guests.PROJECTION_ALL, null, null, null);
    }

    public ArrayList<Guest> getCheckedOutGuestsOlderThanThreeDays() {
        Cursor cursor = null;
        try {
            // %J gives the Julian day including the time of day, so the difference is in
            // fractional days. A guest who departed 3.5 days before now is returned; one who
            // departed exactly 3 days ago is not.
            cursor = getGuests("GuestStateCode = 'OUT' and strftime('%J','now','localtime') - strftime('%J',DepartureDate) > 3 ");
            // The list is fully read before the finally block closes the cursor.
            return Guest.readAll(cursor);
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    public ArrayList<Guest> getDueINGuestsOlderThanTwoDays() {
        Cursor cursor = null;
        try {
            // Applies the same rule to reserved guests whose arrival is more than 2 days past; an
            // arrival 2.5 days ago qualifies.
            cursor = getGuests("GuestStateCode = 'R' and strftime('%J','now','localtime') - strftime('%J',ArrivalDate) > 2 ");
            return Guest.readAll(cursor);
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }
}
