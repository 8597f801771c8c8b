/*
 * Serves six configuration tables (Locations, JobTypes, Agents, JobStateChangeReasons, Properties
 * and MinibarItems) through one DbContentProvider subclass. For each table, a static block
 * registers three URI shapes with the inherited uriMatcher: the whole table, a row by _ID, and a
 * row by the table's own ID column under a separate path. Every override switches on the matched
 * code. getType and getTableName resolve the MIME type and table name, while OnQuery, OnDeleting
 * and OnUpdating add an equality term for the single-row shapes, taking the value from the URI's
 * last segment. A table added here needs a code trio, three registrations and a case in every
 * switch, or its URIs reach the IllegalArgumentException defaults.
 */
package com.dravivio.horizonqms.qmsmobile.data.providers;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.dravivio.horizonqms.qmsmobile.data.providers.ConfigProviderContract.Agents;
import com.dravivio.horizonqms.qmsmobile.data.providers.ConfigProviderContract.JobStateChangeReason;
import com.dravivio.horizonqms.qmsmobile.data.providers.ConfigProviderContract.JobTypes;
import com.dravivio.horizonqms.qmsmobile.data.providers.ConfigProviderContract.Locations;
import com.dravivio.horizonqms.qmsmobile.data.providers.ConfigProviderContract.MinibarItems;
import com.dravivio.horizonqms.qmsmobile.data.providers.ConfigProviderContract.Properties;

import static com.dravivio.horizonqms.qmsmobile.data.providers.ConfigProviderContract.AUTHORITY;

public class ConfigProvider extends DbContentProvider {

    /**
     * Most tables use a base code, base + 1 for the _ID shape and base + 2 for the own-ID shape;
     * Locations uses 1101, 1102 and 1103.
     */
    private static final int URI_CODE_LOCATIONS = 1101;
    private static final int URI_CODE_LOCATION_BY_ID = URI_CODE_LOCATIONS + 1;
    private static final int URI_CODE_LOCATION_BY_LOCATION_ID = URI_CODE_LOCATIONS + 2;

    private static final int URI_CODE_JOB_TYPES = 1201;
    private static final int URI_CODE_JOB_TYPE_BY_ID = URI_CODE_JOB_TYPES + 1;
    private static final int URI_CODE_JOB_TYPE_BY_JOB_TYPE_ID = URI_CODE_JOB_TYPES + 2;

    private static final int URI_CODE_AGENTS = 1401;
    private static final int URI_CODE_AGENT_BY_ID = URI_CODE_AGENTS + 1;
    /**
     * This code does not follow base + 2. Like 1603 below, it differs from every other code here
     * and from AppNotificationProvider's 1600 to 1602. Within one matcher a repeated code would
     * send two URI shapes down the same branch of every switch.
     */
    private static final int URI_CODE_AGENT_BY_AGENT_ID = 1604;

    private static final int URI_CODE_JOB_STATE_CHANGE_REASONS = 1501;
    private static final int URI_CODE_JOB_STATE_CHANGE_REASON_BY_ID = URI_CODE_JOB_STATE_CHANGE_REASONS + 1;
    /**
     * Also off the base + 2 pattern; every switch below refers to it by name, so only the number
     * differs.
     */
    private static final int URI_CODE_JOB_STATE_CHANGE_REASON_BY_REASON_ID = 1603;

    private static final int URI_CODE_PROPERTIES = 1701;
    private static final int URI_CODE_PROPERTY_BY_ID = URI_CODE_PROPERTIES + 1;
    private static final int URI_CODE_PROPERTY_BY_PROPERTY_ID = URI_CODE_PROPERTIES + 2;

    private static final int URI_CODE_MINIBAR_ITEMS = 2201;
    private static final int URI_CODE_MINIBAR_ITEM_BY_ID = URI_CODE_MINIBAR_ITEMS + 1;
    private static final int URI_CODE_MINIBAR_ITEM_BY_ITEM_ID = URI_CODE_MINIBAR_ITEMS + 2;

    static {
        // The "#" patterns below accept only digit segments. A URI ending in "12" reaches the ID
        // cases, while a non-numeric ending matches nothing and ends in the
        // IllegalArgumentException defaults.
        uriMatcher.addURI(AUTHORITY, Locations.CONTENT_URI.getPath(), URI_CODE_LOCATIONS);
        uriMatcher.addURI(AUTHORITY, Locations.CONTENT_URI.getPath() + "/#", URI_CODE_LOCATION_BY_ID);
        uriMatcher.addURI(AUTHORITY, Locations.CONTENT_URI_BY_LOCATION_ID.getPath() + "/#", URI_CODE_LOCATION_BY_LOCATION_ID);

        uriMatcher.addURI(AUTHORITY, JobTypes.CONTENT_URI.getPath(), URI_CODE_JOB_TYPES);
        uriMatcher.addURI(AUTHORITY, JobTypes.CONTENT_URI.getPath() + "/#", URI_CODE_JOB_TYPE_BY_ID);
        uriMatcher.addURI(AUTHORITY, JobTypes.CONTENT_URI_BY_JOB_TYPE_ID.getPath() + "/#", URI_CODE_JOB_TYPE_BY_JOB_TYPE_ID);

        uriMatcher.addURI(AUTHORITY, Agents.CONTENT_URI.getPath(), URI_CODE_AGENTS);
        uriMatcher.addURI(AUTHORITY, Agents.CONTENT_URI.getPath() + "/#", URI_CODE_AGENT_BY_ID);
        // Registered under 1604; each switch groups it with the other Agents codes, so the unusual
        // number does not change routing.
        uriMatcher.addURI(AUTHORITY, Agents.CONTENT_URI_BY_AGENT_ID.getPath() + "/#", URI_CODE_AGENT_BY_AGENT_ID);

        uriMatcher.addURI(AUTHORITY, JobStateChangeReason.CONTENT_URI.getPath(), URI_CODE_JOB_STATE_CHANGE_REASONS);
        uriMatcher.addURI(AUTHORITY, JobStateChangeReason.CONTENT_URI.getPath() + "/#", URI_CODE_JOB_STATE_CHANGE_REASON_BY_ID);
        uriMatcher.addURI(AUTHORITY, JobStateChangeReason.CONTENT_URI_BY_JOB_STATE_CHANGE_REASON_ID.getPath() + "/#", URI_CODE_JOB_STATE_CHANGE_REASON_BY_REASON_ID);

        uriMatcher.addURI(AUTHORITY, Properties.CONTENT_URI.getPath(), URI_CODE_PROPERTIES);
        uriMatcher.addURI(AUTHORITY, Properties.CONTENT_URI.getPath() + "/#", URI_CODE_PROPERTY_BY_ID);
        uriMatcher.addURI(AUTHORITY, Properties.CONTENT_URI_BY_PROPERTY_ID.getPath() + "/#", URI_CODE_PROPERTY_BY_PROPERTY_ID);

        uriMatcher.addURI(AUTHORITY, MinibarItems.CONTENT_URI.getPath(), URI_CODE_MINIBAR_ITEMS);
        uriMatcher.addURI(AUTHORITY, MinibarItems.CONTENT_URI.getPath() + "/#", URI_CODE_MINIBAR_ITEM_BY_ID);
        // Each registration here needs a case in every switch below; a URI that matches a code no
        // switch lists still reaches a default and throws.
        uriMatcher.addURI(AUTHORITY, MinibarItems.CONTENT_URI_BY_ITEM_ID.getPath() + "/#", URI_CODE_MINIBAR_ITEM_BY_ITEM_ID);
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        String type;
        // For each table, both single-row shapes share the item MIME type, and only the table
        // shape returns the directory type; the constants come from ConfigProviderContract.
        switch (uriMatcher.match(uri)) {
            case URI_CODE_LOCATIONS:
                type = Locations.CONTENT_TYPE_LOCATIONS;
                break;
            case URI_CODE_LOCATION_BY_ID:
            case URI_CODE_LOCATION_BY_LOCATION_ID:
                type = Locations.CONTENT_TYPE_LOCATION;
                break;
            case URI_CODE_JOB_TYPES:
                type = JobTypes.CONTENT_TYPE_JOB_TYPES;
                break;
            case URI_CODE_JOB_TYPE_BY_ID:
            case URI_CODE_JOB_TYPE_BY_JOB_TYPE_ID:
                type = JobTypes.CONTENT_TYPE_JOB_TYPE;
                break;
            case URI_CODE_AGENTS:
                type = Agents.CONTENT_TYPE_AGENTS;
                break;
            case URI_CODE_AGENT_BY_ID:
            // Both Agents row shapes, including the 1604 code, resolve to the single-agent type.
            case URI_CODE_AGENT_BY_AGENT_ID:
                type = Agents.CONTENT_TYPE_AGENT;
                break;
            case URI_CODE_JOB_STATE_CHANGE_REASONS:
                type = JobStateChangeReason.CONTENT_TYPE_JOB_STATE_CHANGE_REASONS;
                break;
            case URI_CODE_JOB_STATE_CHANGE_REASON_BY_ID:
            // The reason-ID code 1603 is grouped here with the JobStateChangeReason _ID code.
            case URI_CODE_JOB_STATE_CHANGE_REASON_BY_REASON_ID:
                type = JobStateChangeReason.CONTENT_TYPE_JOB_STATE_CHANGE_REASON;
                break;
            case URI_CODE_PROPERTIES:
                type = Properties.CONTENT_TYPE_PROPERTIES;
                break;
            case URI_CODE_PROPERTY_BY_ID:
            case URI_CODE_PROPERTY_BY_PROPERTY_ID:
                type = Properties.CONTENT_TYPE_PROPERTY;
                break;
            case URI_CODE_MINIBAR_ITEMS:
                type = MinibarItems.CONTENT_TYPE_MINIBAR_ITEMS;
                break;
            case URI_CODE_MINIBAR_ITEM_BY_ID:
            case URI_CODE_MINIBAR_ITEM_BY_ITEM_ID:
                type = MinibarItems.CONTENT_TYPE_MINIBAR_ITEM;
                break;
            default:
                throw new IllegalArgumentException("Invalid URI: " + uri);
        }
        return type;
    }

    @Override
    protected String getTableName(Uri uri) {
        String tableName;
        // Every code of a table maps to one table-name literal, so the three shapes of a table all
        // read and write the same table.
        switch (uriMatcher.match(uri)) {
            case URI_CODE_LOCATIONS:
            case URI_CODE_LOCATION_BY_ID:
            case URI_CODE_LOCATION_BY_LOCATION_ID:
                tableName = "Locations";
                break;
            case URI_CODE_JOB_TYPES:
            case URI_CODE_JOB_TYPE_BY_ID:
            case URI_CODE_JOB_TYPE_BY_JOB_TYPE_ID:
                tableName = "JobTypes";
                break;
            case URI_CODE_AGENTS:
            case URI_CODE_AGENT_BY_ID:
            case URI_CODE_AGENT_BY_AGENT_ID:
                tableName = "Agents";
                break;
            case URI_CODE_JOB_STATE_CHANGE_REASONS:
            case URI_CODE_JOB_STATE_CHANGE_REASON_BY_ID:
            case URI_CODE_JOB_STATE_CHANGE_REASON_BY_REASON_ID:
                // The table literal is "JobStateChangeReasons", plural, while the contract class
                // is named JobStateChangeReason.
                tableName = "JobStateChangeReasons";
                break;
            case URI_CODE_PROPERTIES:
            case URI_CODE_PROPERTY_BY_ID:
            case URI_CODE_PROPERTY_BY_PROPERTY_ID:
                tableName = "Properties";
                break;
            case URI_CODE_MINIBAR_ITEMS:
            case URI_CODE_MINIBAR_ITEM_BY_ID:
            case URI_CODE_MINIBAR_ITEM_BY_ITEM_ID:
                tableName = "MinibarItems";
                break;
            default:
                throw new IllegalArgumentException("Invalid URI: " + uri);
        }
        return tableName;
    }

    @Override
    protected SQLiteQueryBuilder OnQuery(Uri uri, SQLiteQueryBuilder sqLiteQueryBuilder) {
        // The six table shapes fall through to one break and add no WHERE term of their own.
        switch (uriMatcher.match(uri)) {
            case URI_CODE_LOCATIONS:
            case URI_CODE_JOB_TYPES:
            case URI_CODE_AGENTS:
            case URI_CODE_JOB_STATE_CHANGE_REASONS:
            case URI_CODE_PROPERTIES:
            case URI_CODE_MINIBAR_ITEMS:
                break;
            // Each row shape appends "column = lastSegment" to the builder, which
            // SQLiteQueryBuilder ANDs with any selection passed to its query.
            case URI_CODE_LOCATION_BY_ID:
                sqLiteQueryBuilder.appendWhere(
                        "_ID = " + uri.getLastPathSegment());
                break;
            case URI_CODE_LOCATION_BY_LOCATION_ID:
                // Example: a URI ending in 15 under the LocationID path appends "LocationID = 15".
                sqLiteQueryBuilder.appendWhere(
                        "LocationID = " + uri.getLastPathSegment());
                break;
            case URI_CODE_JOB_TYPE_BY_ID:
                sqLiteQueryBuilder.appendWhere(
                        "_ID = " + uri.getLastPathSegment());
                break;
            case URI_CODE_JOB_TYPE_BY_JOB_TYPE_ID:
                sqLiteQueryBuilder.appendWhere(
                        "JobTypeID = " + uri.getLastPathSegment());
                break;
            case URI_CODE_AGENT_BY_ID:
                sqLiteQueryBuilder.appendWhere(
                        "_ID = " + uri.getLastPathSegment());
                break;
            // Agents are filtered on the AgentID column for the 1604 code.
            case URI_CODE_AGENT_BY_AGENT_ID:
                sqLiteQueryBuilder.appendWhere(
                        "AgentID = " + uri.getLastPathSegment());
                break;
            case URI_CODE_JOB_STATE_CHANGE_REASON_BY_ID:
                sqLiteQueryBuilder.appendWhere(
                        "_ID = " + uri.getLastPathSegment());
                break;
            case URI_CODE_JOB_STATE_CHANGE_REASON_BY_REASON_ID:
                // Reasons are matched on ReasonID and minibar items on ItemID below, so the column
                // literal in each case is not derived from the table name and must be kept in step
                // with the schema by hand.
                sqLiteQueryBuilder.appendWhere(
                        "ReasonID = " + uri.getLastPathSegment());
                break;
            case URI_CODE_PROPERTY_BY_ID:
                sqLiteQueryBuilder.appendWhere(
                        "_ID = " + uri.getLastPathSegment());
                break;
            case URI_CODE_PROPERTY_BY_PROPERTY_ID:
                sqLiteQueryBuilder.appendWhere(
                        "PropertyID = " + uri.getLastPathSegment());
                break;
            case URI_CODE_MINIBAR_ITEM_BY_ID:
                sqLiteQueryBuilder.appendWhere(
                        "_ID = " + uri.getLastPathSegment());
                break;
            case URI_CODE_MINIBAR_ITEM_BY_ITEM_ID:
                // The last row shape; a new table's cases belong before the default, or its URIs
                // throw here.
                sqLiteQueryBuilder.appendWhere(
                        "ItemID = " + uri.getLastPathSegment());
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
        // Takes the same shapes as OnQuery but returns a selection string instead of changing a
        // builder.
        switch (uriMatcher.match(uri)) {
            case URI_CODE_LOCATIONS:
            case URI_CODE_JOB_TYPES:
            case URI_CODE_AGENTS:
            case URI_CODE_JOB_STATE_CHANGE_REASONS:
            case URI_CODE_PROPERTIES:
            case URI_CODE_MINIBAR_ITEMS:
                // The six table shapes return null, not the passed selection.
                newSelection = null;
                break;
            case URI_CODE_LOCATION_BY_ID:
                // concatenateWhere gives "(_ID = 5) AND (x = ?)" for selection "x = ?", or "_ID =
                // 5" alone when selection is null or empty.
                newSelection = DatabaseUtils.concatenateWhere(
                        "_ID = " + uri.getLastPathSegment(),
                        selection);
                break;
            case URI_CODE_LOCATION_BY_LOCATION_ID:
                newSelection = DatabaseUtils.concatenateWhere(
                        "LocationID = " + uri.getLastPathSegment(),
                        selection);
                break;
            case URI_CODE_JOB_TYPE_BY_ID:
                newSelection = DatabaseUtils.concatenateWhere(
                        "_ID = " + uri.getLastPathSegment(),
                        selection);
                break;
            case URI_CODE_JOB_TYPE_BY_JOB_TYPE_ID:
                newSelection = DatabaseUtils.concatenateWhere(
                        "JobTypeID = " + uri.getLastPathSegment(),
                        selection);
                break;
            case URI_CODE_AGENT_BY_ID:
                newSelection = DatabaseUtils.concatenateWhere(
                        "_ID = " + uri.getLastPathSegment(),
                        selection);
                break;
            case URI_CODE_AGENT_BY_AGENT_ID:
                // With selection "x = ?", a URI ending in 4 under the agent-ID path gives
                // "(AgentID = 4) AND (x = ?)".
                newSelection = DatabaseUtils.concatenateWhere(
                        "AgentID = " + uri.getLastPathSegment(),
                        selection);
                break;
            case URI_CODE_JOB_STATE_CHANGE_REASON_BY_ID:
                newSelection = DatabaseUtils.concatenateWhere(
                        "_ID = " + uri.getLastPathSegment(),
                        selection);
                break;
            case URI_CODE_JOB_STATE_CHANGE_REASON_BY_REASON_ID:
                // The ID term carries no "?" placeholder, so the caller's selection arguments
                // still line up with the caller's own placeholders.
                newSelection = DatabaseUtils.concatenateWhere(
                        "ReasonID = " + uri.getLastPathSegment(),
                        selection);
                break;
            case URI_CODE_PROPERTY_BY_ID:
                newSelection = DatabaseUtils.concatenateWhere(
                        "_ID = " + uri.getLastPathSegment(),
                        selection);
                break;
            case URI_CODE_PROPERTY_BY_PROPERTY_ID:
                newSelection = DatabaseUtils.concatenateWhere(
                        "PropertyID = " + uri.getLastPathSegment(),
                        selection);
                break;
            case URI_CODE_MINIBAR_ITEM_BY_ID:
                newSelection = DatabaseUtils.concatenateWhere(
                        "_ID = " + uri.getLastPathSegment(),
                        selection);
                break;
            case URI_CODE_MINIBAR_ITEM_BY_ITEM_ID:
                // Example: a URI ending in 3 under the item-ID path, with a null selection,
                // returns "ItemID = 3".
                newSelection = DatabaseUtils.concatenateWhere(
                        "ItemID = " + uri.getLastPathSegment(),
                        selection);
                break;
            default:
                // Unregistered URIs, and registered codes missing from this switch, both throw
                // here.
                throw new IllegalArgumentException("Invalid URI: " + uri);
        }
        return newSelection;
    }

    @Override
    protected String OnUpdating(Uri uri, ContentValues contentValues, String selection) {
        // Builds the same selection as OnDeleting for each code; contentValues is not read, so the
        // condition depends only on the URI and the passed selection.
        String newSelection;
        switch (uriMatcher.match(uri)) {
            case URI_CODE_LOCATIONS:
            case URI_CODE_JOB_TYPES:
            case URI_CODE_AGENTS:
            case URI_CODE_JOB_STATE_CHANGE_REASONS:
            case URI_CODE_PROPERTIES:
            case URI_CODE_MINIBAR_ITEMS:
                // As in OnDeleting, the table shapes return null instead of the passed selection.
                newSelection = null;
                break;
            case URI_CODE_LOCATION_BY_ID:
                newSelection = DatabaseUtils.concatenateWhere(
                        "_ID = " + uri.getLastPathSegment(),
                        selection);
                break;
            case URI_CODE_LOCATION_BY_LOCATION_ID:
                // Example: a URI ending in 15 under the LocationID path, with selection "x = ?",
                // gives "(LocationID = 15) AND (x = ?)".
                newSelection = DatabaseUtils.concatenateWhere(
                        "LocationID = " + uri.getLastPathSegment(),
                        selection);
                break;
            case URI_CODE_JOB_TYPE_BY_ID:
                newSelection = DatabaseUtils.concatenateWhere(
                        "_ID = " + uri.getLastPathSegment(),
                        selection);
                break;
            case URI_CODE_JOB_TYPE_BY_JOB_TYPE_ID:
                newSelection = DatabaseUtils.concatenateWhere(
                        "JobTypeID = " + uri.getLastPathSegment(),
                        selection);
                break;
            case URI_CODE_AGENT_BY_ID:
                newSelection = DatabaseUtils.concatenateWhere(
                        "_ID = " + uri.getLastPathSegment(),
                        selection);
                break;
            case URI_CODE_AGENT_BY_AGENT_ID:
                newSelection = DatabaseUtils.concatenateWhere(
                        "AgentID = " + uri.getLastPathSegment(),
                        selection);
                break;
            case URI_CODE_JOB_STATE_CHANGE_REASON_BY_ID:
                newSelection = DatabaseUtils.concatenateWhere(
                        "_ID = " + uri.getLastPathSegment(),
                        selection);
                break;
            case URI_CODE_JOB_STATE_CHANGE_REASON_BY_REASON_ID:
                // Reasons are again matched on ReasonID, so updates and deletes touch the same
                // rows that OnQuery returns for a given URI.
                newSelection = DatabaseUtils.concatenateWhere(
                        "ReasonID = " + uri.getLastPathSegment(),
                        selection);
                break;
            case URI_CODE_PROPERTY_BY_ID:
                newSelection = DatabaseUtils.concatenateWhere(
                        "_ID = " + uri.getLastPathSegment(),
                        selection);
                break;
            case URI_CODE_PROPERTY_BY_PROPERTY_ID:
                newSelection = DatabaseUtils.concatenateWhere(
                        "PropertyID = " + uri.getLastPathSegment(),
                        selection);
                break;
            case URI_CODE_MINIBAR_ITEM_BY_ID:
                newSelection = DatabaseUtils.concatenateWhere(
                        "_ID = " + uri.getLastPathSegment(),
                        selection);
                break;
            case URI_CODE_MINIBAR_ITEM_BY_ITEM_ID:
                // The column literals in this switch have to match those in OnQuery and
                // OnDeleting, or one URI would pick different rows per operation.
                newSelection = DatabaseUtils.concatenateWhere(
                        "ItemID = " + uri.getLastPathSegment(),
                        selection);
                break;
            default:
                // Any URI this switch does not list throws before an update can run.
                throw new IllegalArgumentException("Invalid URI: " + uri);
        }
        return newSelection;
    }
}
