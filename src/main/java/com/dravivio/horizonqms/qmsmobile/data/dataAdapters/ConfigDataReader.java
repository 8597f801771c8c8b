/*
 * Read-only queries against the configuration content provider for locations, agents, properties,
 * job types, job state change reasons and minibar items, all sent through the resolver inherited
 * from DataReader. Single-row lookups append a key to a contract URI and hand the cursor to the
 * model's static read method. List lookups go through private query helpers that fix a sort order
 * and pass the cursor to the model's readAll. Each public method that both opens and converts a
 * cursor closes it in a finally block, so only the built models outlive the call;
 * getlocationsWithOfflineChanges returns its cursor open, and the CursorLoader factories leave
 * querying and cursor lifetime to the loader framework.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataAdapters;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.dravivio.horizonqms.qmsmobile.data.providers.ConfigProviderContract;
import com.dravivio.horizonqms.qmsmobile.models.Agent;
import com.dravivio.horizonqms.qmsmobile.models.JobStateChangeReason;
import com.dravivio.horizonqms.qmsmobile.models.JobType;
import com.dravivio.horizonqms.qmsmobile.models.Location;
import com.dravivio.horizonqms.qmsmobile.models.MinibarItem;
import com.dravivio.horizonqms.qmsmobile.models.Property;

import java.util.ArrayList;
import java.util.Objects;

public class ConfigDataReader extends DataReader {
    public ConfigDataReader(Context context) {
        super(context);
    }

    /**
     * Looks up one location by appending _ID as the last path segment of the base locations URI;
     * conversion of the cursor, including the no-row case, is left to Location.read.
     */
    public Location getLocation(long _ID) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(ConfigProviderContract.Locations.CONTENT_URI, String.valueOf(_ID));
            cursor = resolver.query(uri, ConfigProviderContract.Locations.PROJECTION_ALL, null, null, null);
            // The finally block closes the cursor even if Location.read throws, so only the
            // returned model survives the call.
            return Location.read(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same shape as getLocation, but the key goes onto the by-location-ID URI instead of the base
     * URI, so the provider matches it through that route rather than as a row path.
     */
    public Location getLocationByLocationID(long locationID) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(ConfigProviderContract.Locations.CONTENT_URI_BY_LOCATION_ID, String.valueOf(locationID));
            cursor = resolver.query(uri, ConfigProviderContract.Locations.PROJECTION_ALL, null, null, null);
            return Location.read(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns every location, ordered by LocationID descending through getLocations with no
     * filter.
     */
    public ArrayList<Location> getAllLocations() {
        Cursor cursor = null;
        try {
            cursor = getLocations(null);
            return Location.readAll(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Shared list query for locations; a null selection returns all rows, and the caller owns and
     * must close the returned cursor.
     */
    private Cursor getLocations(String selection) {
        return resolver.query(ConfigProviderContract.Locations.CONTENT_URI,
                ConfigProviderContract.Locations.PROJECTION_ALL, selection,
                null, "LocationID DESC");
    }

    /**
     * List query for minibar items sorted by ItemID ascending; the caller closes the cursor.
     */
    private Cursor getMinibarItems(String selection) {
        return resolver.query(ConfigProviderContract.MinibarItems.CONTENT_URI,
                ConfigProviderContract.MinibarItems.PROJECTION_ALL, selection,
                null, "ItemID ASC");
    }


    /**
     * Agents have the same two lookups as locations: this one appends _ID to the base agents URI,
     * getAgentByAgentID uses the by-agent-ID URI.
     */
    public Agent getAgent(long _ID) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(ConfigProviderContract.Agents.CONTENT_URI, String.valueOf(_ID));
            cursor = resolver.query(uri, ConfigProviderContract.Agents.PROJECTION_ALL, null, null, null);
            return Agent.read(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public Agent getAgentByAgentID(long agentID) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(ConfigProviderContract.Agents.CONTENT_URI_BY_AGENT_ID, String.valueOf(agentID));
            cursor = resolver.query(uri, ConfigProviderContract.Agents.PROJECTION_ALL, null, null, null);
            return Agent.read(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Single property lookup through the by-property-ID URI; the cursor is closed before the model
     * is returned.
     */
    public Property getPropertyByPeroertyID(long propertID) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(ConfigProviderContract.Properties.CONTENT_URI_BY_PROPERTY_ID, String.valueOf(propertID));
            cursor = resolver.query(uri, ConfigProviderContract.Properties.PROJECTION_ALL, null, null, null);
            return Property.read(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Builds a plain list of names rather than Property models, using the narrower name projection
     * and sorting by PropertyName ascending; an empty table yields an empty list.
     */
    public ArrayList<String> getPropertyNames(){
        ArrayList<String> names=new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor  = resolver.query(ConfigProviderContract.Properties.CONTENT_URI,
                    ConfigProviderContract.Properties.PROJECTION_PROPERTY_NAMES, null, null, "PropertyName ASC");
            while (cursor.moveToNext()){
                // Reads column 0 only, which is the first column of PROJECTION_PROPERTY_NAMES.
                names.add(cursor.getString(0));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return names;
    }

    public ArrayList<Property> getAllProperties() {
        Cursor cursor = null;
        try {
            cursor = getProperties(null);
            return Property.readAll(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns all agents sorted by AgentName ascending via getAgents; getAllAgentsByDepartmentCode
     * depends on this order.
     */
    public ArrayList<Agent> getAllAgents() {
        Cursor cursor = null;
        try {
            cursor = getAgents(null);
            return Agent.readAll(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    private Cursor getAgents(String selection) {
        return resolver.query(ConfigProviderContract.Agents.CONTENT_URI,
                ConfigProviderContract.Agents.PROJECTION_ALL, selection, null,
                "AgentName ASC");
    }
    private Cursor getProperties(String selection) {
        return resolver.query(ConfigProviderContract.Properties.CONTENT_URI,
                ConfigProviderContract.Properties.PROJECTION_ALL, selection, null,
                "PropertyName ASC");
    }

    /**
     * Filters in memory after loading every agent, so the result keeps the name order from
     * getAllAgents; for example agents in codes A, B, A give two agents for "A", still sorted by
     * name.
     */
    public ArrayList<Agent> getAllAgentsByDepartmentCode(String DepartmentCode) {
        ArrayList<Agent> agentsInDep=new ArrayList<Agent>();
        ArrayList<Agent> agents =getAllAgents();
        for (Agent a:agents ) {
            // Objects.equals lets a null DepartmentCode match agents whose code is null, instead
            // of throwing.
            if(Objects.equals(a.getDepartmentCode(), DepartmentCode)){agentsInDep.add(a);}

        }
        return agentsInDep;
    }

    public JobType getJobType(long _ID) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(ConfigProviderContract.JobTypes.CONTENT_URI, String.valueOf(_ID));
            cursor = resolver.query(uri, ConfigProviderContract.JobTypes.PROJECTION_ALL, null, null, null);
            return JobType.read(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public JobType getJobTypeByJobTypeID(long jobTypeID) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(ConfigProviderContract.JobTypes.CONTENT_URI_BY_JOB_TYPE_ID, String.valueOf(jobTypeID));
            cursor = resolver.query(uri, ConfigProviderContract.JobTypes.PROJECTION_ALL, null, null, null);
            return JobType.read(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public ArrayList<JobType> getAllJobTypes() {
        Cursor cursor = null;
        try {
            cursor = getJobTypes(null);
            return JobType.readAll(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Job types are listed newest key first: sorted by JobTypeID descending.
     */
    private Cursor getJobTypes(String selection) {
        return resolver.query(ConfigProviderContract.JobTypes.CONTENT_URI,
                ConfigProviderContract.JobTypes.PROJECTION_ALL, selection, null,
                "JobTypeID DESC");
    }

    public JobStateChangeReason getCancellationReason(long _ID) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(ConfigProviderContract.JobStateChangeReason.CONTENT_URI, String.valueOf(_ID));
            cursor = resolver.query(uri, ConfigProviderContract.JobStateChangeReason.PROJECTION_ALL, null, null, null);
            return JobStateChangeReason.read(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Reason lookup through the by-reason-ID URI, mirroring the other by-ID lookups.
     */
    public JobStateChangeReason getCancellationReasonByReasonID(long reasonID) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(ConfigProviderContract.JobStateChangeReason.CONTENT_URI_BY_JOB_STATE_CHANGE_REASON_ID, String.valueOf(reasonID));
            cursor = resolver.query(uri, ConfigProviderContract.JobStateChangeReason.PROJECTION_ALL, null, null, null);
            return JobStateChangeReason.read(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    public ArrayList<JobStateChangeReason> getAllCancellationReason() {
        Cursor cursor = null;
        try {
            // A null argument cannot bind to the long overload, so this call resolves to the
            // private String overload, which returns every reason sorted by ChangeReasonName.
            cursor = getCancellationReason(null);
            return JobStateChangeReason.readAll(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private Cursor getCancellationReason(String selection) {
        return resolver.query(ConfigProviderContract.JobStateChangeReason.CONTENT_URI,
                ConfigProviderContract.JobStateChangeReason.PROJECTION_ALL, selection, null,
                "ChangeReasonName ASC");
    }

    /**
     * Builds a loader for locations using the selector's filter, falling back to rooms only when
     * no usable filter is given.
     */
    public CursorLoader getRoomLocationsLoader(RoomsDataSelector roomsDataSelector) {
        String selection = "";

        if (roomsDataSelector != null){
            selection = roomsDataSelector.getSelection();
        }

        // TextUtils.isEmpty is true for both null and "", so a null selector, or one whose
        // getSelection returns null or empty, falls back to the LocationCategoryCode 'RM' filter.
        if (TextUtils.isEmpty(selection)){
            selection = " LocationCategoryCode ='RM' ";
        }

        return getLocationsLoader(selection);

    }

    /**
     * The loader runs the query itself, on the loader framework's schedule, with the same
     * LocationID descending order as getLocations; Selection is passed as a raw SQL fragment with
     * no arguments.
     */
    public CursorLoader getLocationsLoader(String Selection) {
        return new CursorLoader(context,
                ConfigProviderContract.Locations.CONTENT_URI,
                ConfigProviderContract.Locations.PROJECTION_ALL,
                Selection,
                null,
                "LocationID DESC");
    }
    /**
     * Single-location loader built on the same base-URI-plus-_ID path as getLocation.
     */
    public CursorLoader getLocationLoader(long _ID) {
        Uri uri = Uri.withAppendedPath(ConfigProviderContract.Locations.CONTENT_URI, String.valueOf(_ID));
        return new CursorLoader(context,
                uri, ConfigProviderContract.Locations.PROJECTION_ALL, null, null, null);
    }
    /**
     * Returns locations not yet marked as synced; the cursor is handed back open, so the caller
     * must close it.
     */
    public Cursor getlocationsWithOfflineChanges() {
        String selection = "";
        if (TextUtils.isEmpty(selection)) {
            // ifnull maps a null IsSynced to 0, so rows never given a sync flag count as unsynced
            // along with rows explicitly set to 0.
            selection = " ifnull(IsSynced,0) = 0 ";
        } else {
            selection = " ifnull(IsSynced,0) = 0 and " + selection;
        }

        return getLocations(selection);
    }

    private String getLocationSelection(TaskSheetLocationDataSelector Selector){
        String selection = "";
        if (Selector != null){
            selection = Selector.getSelection();
        }
        return selection;
    }

    /**
     * A null itemID skips the query and returns null; otherwise the key goes onto the by-item-ID
     * URI and the cursor is closed before returning.
     */
    public MinibarItem getMinibarItemByItemID(Long itemID) {
        MinibarItem item =null;
        if (itemID != null){
            Cursor cursor =null;
            try {
                Uri uri = Uri.withAppendedPath(ConfigProviderContract.MinibarItems.CONTENT_URI_BY_ITEM_ID, itemID.toString());
                cursor = resolver.query(uri, ConfigProviderContract.MinibarItems.PROJECTION_ALL, null,null, null);
                 item = MinibarItem.read(cursor);

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return item;
    }

    /**
     * Returns every minibar item sorted by ItemID ascending via getMinibarItems.
     */
    public ArrayList<MinibarItem> getAllMinibarItems() {
        Cursor cursor = null;
        try {
            cursor = getMinibarItems(null);
            return MinibarItem.readAll(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
