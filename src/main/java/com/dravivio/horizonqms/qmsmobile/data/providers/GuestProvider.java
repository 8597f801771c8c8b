/*
 * Serves guest rows, alone or joined to their locations, through the insert, update, delete and
 * query flow of DbContentProvider. A static block registers seven URI patterns under the
 * guestprovider authority. getType, getTableName, OnQuery, OnDeleting and OnUpdating each switch
 * on the matched code and throw IllegalArgumentException for anything else. URIs that filter by a
 * key copy their last path segment into a where clause on the matching column. Queries by property
 * code read Guests joined to Locations, while writes through that URI stay on Guests and select
 * guests through a subquery on Locations.
 */
package com.dravivio.horizonqms.qmsmobile.data.providers;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.Nullable;

public class GuestProvider extends DbContentProvider {
    /**
     * Match codes this provider adds to the shared static uriMatcher; every switch below keys on
     * them, so a new URI needs a code here, a pattern in the static block and a case in each
     * switch.
     */
    private static final int URI_CODE_GUESTS = 1301;
    private static final int URI_CODE_GUEST_BY_ID = 1302;
    private static final int URI_CODE_GUEST_BY_GUEST_ID = 1303;
    private static final int URI_CODE_GUEST_BY_LOCATION_ID = 1304;
    private static final int URI_CODE_GUEST_BY_GUEST_Profile_ID= 1605;
    private static final int URI_CODE_GUEST_LOCATIONS = 1320;
    private static final int URI_CODE_GUEST_LOCATIONS_BY_PROPERTY_CODE = 1321;

    static {
        // Patterns ending in /# match only an all-digit last segment, so a Guests URI ending in
        // /12 matches URI_CODE_GUEST_BY_ID while one ending in /abc matches nothing and every
        // switch throws for it; those digits are what the hooks below copy into their where
        // clauses.
        uriMatcher.addURI(
                "com.dravivio.horizonqms.qmsmobile.data.providers.guestprovider",
                GuestProviderContract.Guests.CONTENT_URI.getPath(),
                URI_CODE_GUESTS);

        uriMatcher.addURI(
                "com.dravivio.horizonqms.qmsmobile.data.providers.guestprovider",
                GuestProviderContract.Guests.CONTENT_URI.getPath() + "/#",
                URI_CODE_GUEST_BY_ID);

        uriMatcher.addURI(
                "com.dravivio.horizonqms.qmsmobile.data.providers.guestprovider",
                GuestProviderContract.Guests.CONTENT_URI_BY_LOCATION_ID.getPath() + "/#",
                URI_CODE_GUEST_BY_LOCATION_ID);

        uriMatcher.addURI(
                "com.dravivio.horizonqms.qmsmobile.data.providers.guestprovider",
                GuestProviderContract.Guests.CONTENT_URI_BY_GUEST_ID.getPath() + "/#",
                URI_CODE_GUEST_BY_GUEST_ID);

        uriMatcher.addURI(
                "com.dravivio.horizonqms.qmsmobile.data.providers.guestprovider",
                GuestProviderContract.Guests.CONTENT_URI_BY_GUEST_Profile_ID.getPath() + "/#",
                URI_CODE_GUEST_BY_GUEST_Profile_ID);

        uriMatcher.addURI(
                "com.dravivio.horizonqms.qmsmobile.data.providers.guestprovider",
                GuestProviderContract.GuestLocations.CONTENT_URI.getPath(),
                URI_CODE_GUEST_LOCATIONS);

        uriMatcher.addURI(
                "com.dravivio.horizonqms.qmsmobile.data.providers.guestprovider",
                GuestProviderContract.GuestLocations.CONTENT_URI_BY_PROPERTY_CODE.getPath() + "/#",
                URI_CODE_GUEST_LOCATIONS_BY_PROPERTY_CODE);
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        // Every single-guest code maps to the item type, and both guest-location codes, including
        // the filtered one, map to the list type.
        switch (uriMatcher.match(uri)) {
            case URI_CODE_GUESTS:
                return GuestProviderContract.Guests.CONTENT_TYPE_GUESTS;
            case URI_CODE_GUEST_BY_ID:
                return GuestProviderContract.Guests.CONTENT_TYPE_GUEST;
            case URI_CODE_GUEST_BY_GUEST_Profile_ID:
                return GuestProviderContract.Guests.CONTENT_TYPE_GUEST;
            case URI_CODE_GUEST_BY_GUEST_ID:
                return GuestProviderContract.Guests.CONTENT_TYPE_GUEST;
            case URI_CODE_GUEST_BY_LOCATION_ID:
                return GuestProviderContract.Guests.CONTENT_TYPE_GUEST;
            case URI_CODE_GUEST_LOCATIONS:
                return GuestProviderContract.GuestLocations.CONTENT_TYPE_GUEST_LOCATIONS;
            case URI_CODE_GUEST_LOCATIONS_BY_PROPERTY_CODE:
                return GuestProviderContract.GuestLocations.CONTENT_TYPE_GUEST_LOCATIONS;
            default:
                throw new IllegalArgumentException("Invalid URI: " + uri);
        }
    }

    @Override
    protected String getTableName(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case URI_CODE_GUESTS:
            case URI_CODE_GUEST_BY_ID:
            case URI_CODE_GUEST_BY_GUEST_Profile_ID:
            case URI_CODE_GUEST_BY_GUEST_ID:
            case URI_CODE_GUEST_BY_LOCATION_ID:
            // SQLite updates and deletes one table, so by property code writes Guests. Its
            // query reads the join below (see OnQuery).
            case URI_CODE_GUEST_LOCATIONS_BY_PROPERTY_CODE:
                return "Guests";

            case URI_CODE_GUEST_LOCATIONS:
                // Join text handed to setTables, with G and L as aliases; both tables carry
                // LocationID, so a where clause on this join has to name a column that only one
                // table has, as PropertyCode does.
                return "Guests" + " G " +
                        "inner join " + "Locations" + " L " +
                        "on G." + "LocationID" + "=" +
                            "L." + "LocationID";

            default:
                throw new IllegalArgumentException("Invalid URI: " + uri);
        }
    }

    @Override
    protected SQLiteQueryBuilder OnQuery(Uri uri, SQLiteQueryBuilder qb) {
        // DbContentProvider.query calls this after setting the table from getTableName;
        // appendWhere adds a condition that SQLiteQueryBuilder ANDs with the caller's selection,
        // so a by-guest-ID URI ending in 42 queries GuestID = 42 plus whatever the caller passed.
        switch (uriMatcher.match(uri)) {
            case URI_CODE_GUESTS:
            case URI_CODE_GUEST_LOCATIONS:
                // no modifications
                break;

            case URI_CODE_GUEST_BY_ID:
                qb.appendWhere("_ID" + " = " + uri.getLastPathSegment());
                break;

            case URI_CODE_GUEST_BY_GUEST_ID:
                qb.appendWhere("GuestID" + " = " + uri.getLastPathSegment());
                break;

            case URI_CODE_GUEST_BY_LOCATION_ID:
                qb.appendWhere("LocationID" + " = " + uri.getLastPathSegment());
                break;

            case URI_CODE_GUEST_LOCATIONS_BY_PROPERTY_CODE:
                // getTableName gives Guests for this code so that writes hit one table; the query
                // swaps in the join by asking for the table of the unfiltered guest-locations URI.
                qb.setTables(getTableName(GuestProviderContract.GuestLocations.CONTENT_URI));
                // PropertyCode is left unqualified, which works because only Locations in the join
                // has that column.
                qb.appendWhere("PropertyCode" + " = " + uri.getLastPathSegment());
                break;
            case URI_CODE_GUEST_BY_GUEST_Profile_ID:
                // PMSProfileCode is compared with a bare number, since the pattern only admits
                // digits.
                qb.appendWhere("PMSProfileCode" + " = " + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Invalid URI: " + uri);
        }
        return qb;
    }

    /**
     * Leaves values unchanged before every insert.
     */
    @Override
    protected void OnInserting(Uri uri, ContentValues values) {
    }

    @Override
    protected String OnDeleting(Uri uri, String selection) {
        // Returns the where clause DbContentProvider deletes with. concatenateWhere wraps both
        // parts in parentheses joined by AND and returns just the first part when the caller's
        // selection is empty, so row 5 with selection Status = ? becomes (_ID = 5) AND (Status =
        // ?). The whole-table code returns null so the caller's selection is used as is; the
        // guest-locations list code has no case and throws.
        switch (uriMatcher.match(uri)) {
            case URI_CODE_GUESTS:
                return null;

            case URI_CODE_GUEST_BY_ID:
                String rowId = uri.getLastPathSegment();
                return DatabaseUtils.concatenateWhere("_ID" + " = " + rowId, selection);

            case URI_CODE_GUEST_BY_GUEST_ID:
                String guestId = uri.getLastPathSegment();
                return DatabaseUtils.concatenateWhere("GuestID" + " = " + guestId, selection);

            case URI_CODE_GUEST_BY_LOCATION_ID:
                String locationId = uri.getLastPathSegment();
                return DatabaseUtils.concatenateWhere("LocationID" + " = " + locationId, selection);

            case URI_CODE_GUEST_LOCATIONS_BY_PROPERTY_CODE:
                String propertyCode = uri.getLastPathSegment();
                return DatabaseUtils.concatenateWhere(inLocationsOfPropertyCode(propertyCode), selection);
            case URI_CODE_GUEST_BY_GUEST_Profile_ID:
                String pmsProfileCodeString = uri.getLastPathSegment();
                return DatabaseUtils.concatenateWhere("PMSProfileCode" + " = " + pmsProfileCodeString, selection);

            default:
                throw new IllegalArgumentException("Invalid URI: " + uri);
        }
    }

    @Override
    protected String OnUpdating(Uri uri, ContentValues values, String selection) {
        // Builds the update where clause the same way as OnDeleting, with the same conditions for
        // each code and the same throw for the guest-locations list code.
        switch (uriMatcher.match(uri)) {
            case URI_CODE_GUESTS:
                return null;

            case URI_CODE_GUEST_BY_ID:
                String rowId = uri.getLastPathSegment();
                return DatabaseUtils.concatenateWhere("_ID" + " = " + rowId, selection);

            case URI_CODE_GUEST_BY_GUEST_ID:
                String guestId = uri.getLastPathSegment();
                return DatabaseUtils.concatenateWhere("GuestID" + " = " + guestId, selection);

            case URI_CODE_GUEST_BY_LOCATION_ID:
                String locationId = uri.getLastPathSegment();
                return DatabaseUtils.concatenateWhere("LocationID" + " = " + locationId, selection);

            case URI_CODE_GUEST_LOCATIONS_BY_PROPERTY_CODE:
                String propertyCode = uri.getLastPathSegment();
                return DatabaseUtils.concatenateWhere(inLocationsOfPropertyCode(propertyCode), selection);

            case URI_CODE_GUEST_BY_GUEST_Profile_ID:
                String pmsProfileCodeString = uri.getLastPathSegment();
                return DatabaseUtils.concatenateWhere("PMSProfileCode" + " = " + pmsProfileCodeString, selection);
            default:
                throw new IllegalArgumentException("Invalid URI: " + uri);
        }
    }

    /**
     * Guests has no PropertyCode column, so writes by property code pick the guests whose location
     * has it.
     */
    private static String inLocationsOfPropertyCode(String propertyCode) {
        // For property code 3 this gives LocationID in (select LocationID from Locations where
        // PropertyCode = 3), which the caller then ANDs with any selection.
        return "LocationID" + " in (select " + "LocationID" + " from "
                + "Locations" + " where " + "PropertyCode" + " = " + propertyCode + ")";
    }

}
