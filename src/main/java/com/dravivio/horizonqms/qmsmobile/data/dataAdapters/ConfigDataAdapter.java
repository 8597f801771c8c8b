/*
 * Writes configuration records (properties, locations, agents, job types, job state change reasons
 * and minibar items) into the config content provider in two ways. The immediate methods act at
 * once through the inherited resolver or DataAdapter helpers against each table's content URI, and
 * return a row count or a new id. The append methods only add ContentProviderOperations to a list
 * that the caller owns, each tagged with a yield flag computed from the list's current size. The
 * caller later passes that list to commitOperations. Methods keyed by an entity ID (location,
 * agent, job type, reason, minibar item) first ask the ConfigDataReader for the matching row to
 * get its local _ID.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataAdapters;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.data.providers.ConfigProviderContract;
import com.dravivio.horizonqms.qmsmobile.models.Agent;
import com.dravivio.horizonqms.qmsmobile.models.JobStateChangeReason;
import com.dravivio.horizonqms.qmsmobile.models.JobType;
import com.dravivio.horizonqms.qmsmobile.models.Location;
import com.dravivio.horizonqms.qmsmobile.models.MinibarItem;
import com.dravivio.horizonqms.qmsmobile.models.Property;

import java.util.ArrayList;

/*
This class exposes interface for data persistence layer
 */
public class ConfigDataAdapter extends DataAdapter {
    /**
     * Shared limit with three uses: the chunk size given to addBulkItems, the size given to
     * commitOperations, and one of the two list sizes at which an appended operation gets
     * withYieldAllowed set to true.
     */
    private static final int MAX_NUMBER_OF_BULK_ITEMS = 250;
    /**
     * Tag for every Log.v call in this class; it differs from the class name, so filter logcat on
     * this text.
     */
    private static final  String TAG = "ConfigFactory";
    /**
     * Built in the constructor from the same context. It is used only to turn an entity ID into
     * the stored row, whose local _ID then addresses the delete.
     */
    public ConfigDataReader reader;

    /**
     * The base constructor receives the context first, then the reader is built on the same
     * context; both must exist before any method here is called.
     */
    public ConfigDataAdapter(Context context) {
        super(context);
        reader = new ConfigDataReader(context);
    }

    /**
     * Removes every row under the properties URI through the inherited deleteAllItems and returns
     * the count that helper reports.
     */
    public int deleteAllProperties(){
        Uri propertiesUri = ConfigProviderContract.Properties.CONTENT_URI;
        return deleteAllItems(propertiesUri);
    }

    /**
     * _ID is the local row key; the helper's result is returned unchanged, so a missing row shows
     * up only as whatever deleteItem returns for it.
     */
    public int deleteProperty(long _ID) {
        Uri uri = ConfigProviderContract.Properties.CONTENT_URI;
        return deleteItem(uri, _ID);
    }

    /**
     * Inserts the whole list through addBulkItems, capped per chunk by the 250 limit, and returns
     * that helper's int result.
     */
    public int addProperties(ArrayList<Property> properties){
        Uri uri = ConfigProviderContract.Properties.CONTENT_URI;
        return addBulkItems(uri, properties, MAX_NUMBER_OF_BULK_ITEMS);
    }

    /**
     * Single insert; the long returned is whatever addItem reports for the new row.
     */
    public long addProperty(Property property){
        Uri uri = ConfigProviderContract.Properties.CONTENT_URI;
        return addItem(uri, property);
    }

    /**
     * Targets one row by appending _ID to the table URI, e.g. _ID 42 gives CONTENT_URI/42, and
     * writes all of the property's content values there. ContentResolver.update returns the number
     * of rows changed, so 0 means no row had that _ID. A null _ID throws NullPointerException at
     * toString.
     */
    public int updateProperty(Property property, Long _ID){
        ContentValues cv = property.getContentValues();
        Uri uri = ConfigProviderContract.Properties.CONTENT_URI;
        Uri propertyUri = Uri.withAppendedPath(uri, _ID.toString());
        return resolver.update(propertyUri, cv, null, null);
    }

    public int deleteAllLocations() {
        Uri uri = ConfigProviderContract.Locations.CONTENT_URI;
        return deleteAllItems(uri);
    }

    public int deleteLocation(long _ID) {
        Uri uri = ConfigProviderContract.Locations.CONTENT_URI;
        return deleteItem(uri, _ID);
    }

    /**
     * Two steps: the reader looks the location up by its locationID, then the row is deleted by
     * its local _ID. It returns 0 without touching the provider when the reader finds nothing.
     */
    public int deleteLocationByLocationID(long locationID) {
        Location location = reader.getLocationByLocationID(locationID);
        if (location != null)
            return deleteLocation(location.get_ID());
        return 0;
    }

    /**
     * Single location insert, returning addItem's long result.
     */
    public long addLocation(Location location) {
        Uri uri = ConfigProviderContract.Locations.CONTENT_URI;
        return addItem(uri, location);
    }

    /**
     * Bulk location insert with the same 250 chunk limit as properties.
     */
    public int addLocations(ArrayList<Location> locations){
        Uri uri = ConfigProviderContract.Locations.CONTENT_URI;
        return addBulkItems(uri, locations, MAX_NUMBER_OF_BULK_ITEMS);
    }

    public int deleteAllAgents() {
        Uri uri = ConfigProviderContract.Agents.CONTENT_URI;
        return deleteAllItems(uri);
    }

    public int deleteAgent(long _ID) {
        Uri uri = ConfigProviderContract.Agents.CONTENT_URI;
        return deleteItem(uri, _ID);
    }

    /**
     * Same lookup-then-delete path as locations. An unknown agentID yields 0, which callers cannot
     * tell apart from a delete that removed nothing.
     */
    public int deleteAgentByAgentID(long agentID) {
        Agent agent = reader.getAgentByAgentID(agentID);
        if (agent != null)
            return deleteAgent(agent.get_ID());
        return 0;
    }

    public long addAgent(Agent agent) {
        Uri uri = ConfigProviderContract.Agents.CONTENT_URI;
        return addItem(uri, agent);
    }

    public int addAgents(ArrayList<Agent> agents){
        Uri uri = ConfigProviderContract.Agents.CONTENT_URI;
        return addBulkItems(uri, agents, MAX_NUMBER_OF_BULK_ITEMS);
    }

    public int deleteAllJobTypes() {
        Uri uri = ConfigProviderContract.JobTypes.CONTENT_URI;
        return deleteAllItems(uri);
    }

    public int deleteJobType(long _ID) {
        Uri uri = ConfigProviderContract.JobTypes.CONTENT_URI;
        return deleteItem(uri, _ID);
    }

    /**
     * Resolves the job type through the reader and deletes by local _ID; returns 0 when no job
     * type has that ID.
     */
    public int deleteJobTypeByJobTypeID(long jobTypeID) {
        JobType jobType = reader.getJobTypeByJobTypeID(jobTypeID);
        if (jobType != null)
            return deleteJobType(jobType.get_ID());
        return 0;
    }

    public long addJobType(JobType jobType) {
        Uri uri = ConfigProviderContract.JobTypes.CONTENT_URI;
        return addItem(uri, jobType);
    }

    public int addJobTypes(ArrayList<JobType> jobTypes){
        Uri uri = ConfigProviderContract.JobTypes.CONTENT_URI;
        return addBulkItems(uri, jobTypes, MAX_NUMBER_OF_BULK_ITEMS);
    }

    /**
     * Cancellation reasons live under the JobStateChangeReason URI, so this empties that whole
     * table.
     */
    public int deleteAllCancellationReasons() {
        Uri uri = ConfigProviderContract.JobStateChangeReason.CONTENT_URI;
        return deleteAllItems(uri);
    }

    public int deleteCancellationReason(long _ID) {
        Uri uri = ConfigProviderContract.JobStateChangeReason.CONTENT_URI;
        return deleteItem(uri, _ID);
    }

    /**
     * The reader call is getCancellationReasonByReasonID, and the delete goes through the same
     * JobStateChangeReason URI; an unknown reasonID returns 0.
     */
    public int deleteCancellationReasonByReasonID(long reasonID) {
        JobStateChangeReason jsc = reader.getCancellationReasonByReasonID(reasonID);
        if (jsc != null)
            return deleteCancellationReason(jsc.get_ID());
        return 0;
    }

    public long addCancellationReason(JobStateChangeReason cancellationReason) {
        Uri uri = ConfigProviderContract.JobStateChangeReason.CONTENT_URI;
        return addItem(uri, cancellationReason);
    }

    public int addCancellationReasons(ArrayList<JobStateChangeReason> cancellationReasons){
        Uri uri = ConfigProviderContract.JobStateChangeReason.CONTENT_URI;
        return addBulkItems(uri, cancellationReasons, MAX_NUMBER_OF_BULK_ITEMS);
    }

    /**
     * Same URI-building pattern as updateProperty. The local variable named propertyUri holds the
     * job type row URI here, and a null _ID throws NullPointerException in the same way.
     */
    public int updateJobType(JobType jobType, Long _ID){
        ContentValues cv = jobType.getContentValues();
        Uri uri = ConfigProviderContract.JobTypes.CONTENT_URI;
        Uri propertyUri = Uri.withAppendedPath(uri, _ID.toString());
        return resolver.update(propertyUri, cv, null, null);
    }

    /**
     * Writes the location's full content values to CONTENT_URI/_ID and returns the resolver's
     * changed-row count.
     */
    public int updateLocation(Location location, Long _ID){
        ContentValues cv = location.getContentValues();
        Uri uri = ConfigProviderContract.Locations.CONTENT_URI;
        Uri propertyUri = Uri.withAppendedPath(uri, _ID.toString());
        return resolver.update(propertyUri, cv, null, null);
    }

    /**
     * Agent counterpart of the row update; 0 means no agent row had that _ID.
     */
    public int updateAgent(Agent agent, Long _ID){
        ContentValues cv = agent.getContentValues();
        Uri uri = ConfigProviderContract.Agents.CONTENT_URI;
        Uri propertyUri = Uri.withAppendedPath(uri, _ID.toString());
        return resolver.update(propertyUri, cv, null, null);
    }

    /**
     * Updates one row under the JobStateChangeReason URI using the reason's own content values.
     */
    public int updateJobStateChangeReason(JobStateChangeReason jobStateChangeReason, Long _ID) {
        ContentValues cv = jobStateChangeReason.getContentValues();
        Uri uri = ConfigProviderContract.JobStateChangeReason.CONTENT_URI;
        Uri propertyUri = Uri.withAppendedPath(uri, _ID.toString());
        return resolver.update(propertyUri, cv, null, null);
    }

    /**
     * Adds one insert operation without applying it. A null list or null location is a silent
     * no-op that leaves the list unchanged and reports nothing to the caller.
     */
    public void appendLocationAddOperation(ArrayList<ContentProviderOperation> operations, Location location) {
        if (operations != null && location != null) {
            // Only two sizes give true: an empty list (the operation becomes element 0) and a list
            // holding exactly 250 (it becomes element 250, the 251st). For example, sizes 1 to
            // 249, or 251, give false. The flag is handed to getAddItemOperation.
            boolean withYieldAllowed = (operations.size() == MAX_NUMBER_OF_BULK_ITEMS
                    || operations.size() == 0);
            Log.v(TAG, "appendLocationAddOperation: appending with withYieldAllowed=" + withYieldAllowed);
            operations.add(getAddItemOperation(ConfigProviderContract.Locations.CONTENT_URI, location, withYieldAllowed));
            Log.v(TAG, "appendLocationAddOperation: appended, total items in operations=" + operations.size());
        }
    }

    /**
     * Appends one by one, so each call sees the list one longer. In a fresh list, 300 locations
     * yield true for the 1st and 251st operations only. Null elements are skipped by the
     * single-item guard.
     */
    public void appendLocationAddOperations(ArrayList<ContentProviderOperation> operations, ArrayList<Location> locations) {
        if (operations != null && locations != null) {
            for (Location l : locations)
                appendLocationAddOperation(operations, l);
        }
    }

    /**
     * Appends a delete for local row _ID without checking that the row exists; the operation is
     * added either way.
     */
    public void appendLocationDeleteOperation(ArrayList<ContentProviderOperation> operations, long _ID) {
        if (operations != null) {
            boolean withYieldAllowed = (operations.size() == MAX_NUMBER_OF_BULK_ITEMS
                    || operations.size() == 0);
            Log.v(TAG, "appendLocationDeleteOperation: appending with withYieldAllowed=" + withYieldAllowed);
            operations.add(getDeleteItemOperation(ConfigProviderContract.Locations.CONTENT_URI, _ID, withYieldAllowed));
            Log.v(TAG, "appendLocationDeleteOperation: appended, total items in operations=" + operations.size());
        }
    }

    /**
     * Batches apply their operations in list order, so a delete-all placed before add operations
     * empties the table before the new rows are inserted in the same commit.
     */
    public void appendLocationDeleteAllOperation(ArrayList<ContentProviderOperation> operations) {
        if (operations != null) {
            boolean withYieldAllowed = (operations.size() == MAX_NUMBER_OF_BULK_ITEMS
                    || operations.size() == 0);
            Log.v(TAG, "appendLocationDeleteAllOperation: appending with withYieldAllowed=" + withYieldAllowed);
            operations.add(getDeleteAllItemsOperation(ConfigProviderContract.Locations.CONTENT_URI, withYieldAllowed));
            Log.v(TAG, "appendLocationDeleteAllOperation: appended, total items in operations=" + operations.size());
        }
    }
    
    /**
     * The reader query runs now, at append time, against rows already stored. Rows that only
     * pending operations in this list would add are not visible to it. When no location matches,
     * nothing is appended.
     */
    public void appendLocationDeleteOperationByLocationID(ArrayList<ContentProviderOperation> operations,
                                                          Long locationID) {
        if (operations != null && locationID != null) {
            Log.v(TAG, "appendLocationDeleteOperationByLocationID: getting location for location ID=" + locationID);
            Location location = reader.getLocationByLocationID(locationID);
            if (location != null ) {
                Log.v(TAG, "appendLocationDeleteOperationByLocationID: _ID=" + location.get_ID());
                appendLocationDeleteOperation(operations, location.get_ID());
            }
        }
    }

    /**
     * Unlike updateLocation, this takes no _ID. Which row the update targets is decided by
     * getUpdateItemOperation from the location object itself.
     */
    public void appendLocationUpdateOperation(ArrayList<ContentProviderOperation> operations, Location location) {
        if (operations != null && location != null) {
            boolean withYieldAllowed = (operations.size() == MAX_NUMBER_OF_BULK_ITEMS
                    || operations.size() == 0);
            Log.v(TAG, "appendLocationUpdateOperation: appending with withYieldAllowed=" + withYieldAllowed);
            operations.add(getUpdateItemOperation(ConfigProviderContract.Locations.CONTENT_URI, location, withYieldAllowed));
            Log.v(TAG, "appendLocationUpdateOperation: appended, total items in operations=" + operations.size());
        }
    }

    /**
     * Job type insert operation; the null guard and yield rule match appendLocationAddOperation.
     */
    public void appendJobTypeAddOperation(ArrayList<ContentProviderOperation> operations, JobType jobType) {
        if (operations != null && jobType != null) {
            boolean withYieldAllowed = (operations.size() == MAX_NUMBER_OF_BULK_ITEMS
                    || operations.size() == 0);
            Log.v(TAG, "appendJobTypeAddOperation: appending with withYieldAllowed=" + withYieldAllowed);
            operations.add(getAddItemOperation(ConfigProviderContract.JobTypes.CONTENT_URI, jobType, withYieldAllowed));
            Log.v(TAG, "appendJobTypeAddOperation: appended, total items in operations=" + operations.size());
        }
    }

    /**
     * Loops over job types, so the yield flag shifts with the list's running size, as it does for
     * locations.
     */
    public void appendJobTypeAddOperations(ArrayList<ContentProviderOperation> operations, ArrayList<JobType> jobTypes) {
        if (operations != null && jobTypes != null) {
            for (JobType jt : jobTypes)
                appendJobTypeAddOperation(operations, jt);
        }
    }

    /**
     * Deletes job type row _ID when the batch is applied; it does not check that the row exists.
     */
    public void appendJobTypeDeleteOperation(ArrayList<ContentProviderOperation> operations, long _ID) {
        if (operations != null) {
            boolean withYieldAllowed = (operations.size() == MAX_NUMBER_OF_BULK_ITEMS
                    || operations.size() == 0);
            Log.v(TAG, "appendJobTypeDeleteOperation: appending with withYieldAllowed=" + withYieldAllowed);
            operations.add(getDeleteItemOperation(ConfigProviderContract.JobTypes.CONTENT_URI, _ID, withYieldAllowed));
            Log.v(TAG, "appendJobTypeDeleteOperation: appended, total items in operations=" + operations.size());
        }
    }

    /**
     * Clears the job types table at the point in the list where this operation sits.
     */
    public void appendJobTypeDeleteAllOperation(ArrayList<ContentProviderOperation> operations) {
        if (operations != null) {
            boolean withYieldAllowed = (operations.size() == MAX_NUMBER_OF_BULK_ITEMS
                    || operations.size() == 0);
            Log.v(TAG, "appendJobTypeDeleteAllOperation: appending with withYieldAllowed=" + withYieldAllowed);
            operations.add(getDeleteAllItemsOperation(ConfigProviderContract.JobTypes.CONTENT_URI, withYieldAllowed));
            Log.v(TAG, "appendJobTypeDeleteAllOperation: appended, total items in operations=" + operations.size());
        }
    }

    /**
     * Looks up the job type immediately. A null jobTypeID, or no match, leaves the list untouched,
     * so the batch later simply lacks that delete.
     */
    public void appendJobTypeDeleteOperationByJobTypeID(ArrayList<ContentProviderOperation> operations,
                                                          Long jobTypeID) {
        if (operations != null && jobTypeID != null) {
            Log.v(TAG, "appendJobTypeDeleteOperationByJobTypeID: getting jobType for jobType ID=" + jobTypeID);
            JobType jobType = reader.getJobTypeByJobTypeID(jobTypeID);
            if (jobType != null ) {
                Log.v(TAG, "appendJobTypeDeleteOperationByJobTypeID: _ID=" + jobType.get_ID());
                appendJobTypeDeleteOperation(operations, jobType.get_ID());
            }
        }
    }

    /**
     * Update operation for a job type, with the target row taken from the object by
     * getUpdateItemOperation.
     */
    public void appendJobTypeUpdateOperation(ArrayList<ContentProviderOperation> operations, JobType jobType) {
        if (operations != null && jobType != null) {
            boolean withYieldAllowed = (operations.size() == MAX_NUMBER_OF_BULK_ITEMS
                    || operations.size() == 0);
            Log.v(TAG, "appendJobTypeUpdateOperation: appending with withYieldAllowed=" + withYieldAllowed);
            operations.add(getUpdateItemOperation(ConfigProviderContract.JobTypes.CONTENT_URI, jobType, withYieldAllowed));
            Log.v(TAG, "appendJobTypeUpdateOperation: appended, total items in operations=" + operations.size());
        }
    }

    /**
     * Agent insert operation. If operations is null, nothing happens and the agent is dropped
     * without notice.
     */
    public void appendAgentAddOperation(ArrayList<ContentProviderOperation> operations, Agent agent) {
        if (operations != null && agent != null) {
            boolean withYieldAllowed = (operations.size() == MAX_NUMBER_OF_BULK_ITEMS
                    || operations.size() == 0);
            Log.v(TAG, "appendAgentAddOperation: appending with withYieldAllowed=" + withYieldAllowed);
            operations.add(getAddItemOperation(ConfigProviderContract.Agents.CONTENT_URI, agent, withYieldAllowed));
            Log.v(TAG, "appendAgentAddOperation: appended, total items in operations=" + operations.size());
        }
    }

    /**
     * Bulk form over agents; an empty list appends nothing, and the null checks cover only the two
     * lists, not their elements.
     */
    public void appendAgentAddOperations(ArrayList<ContentProviderOperation> operations, ArrayList<Agent> agents) {
        if (operations != null && agents != null) {
            for (Agent a : agents)
                appendAgentAddOperation(operations, a);
        }
    }

    /**
     * Agent delete by local _ID, flagged like every other appended operation by the list's size at
     * append time.
     */
    public void appendAgentDeleteOperation(ArrayList<ContentProviderOperation> operations, long _ID) {
        if (operations != null) {
            boolean withYieldAllowed = (operations.size() == MAX_NUMBER_OF_BULK_ITEMS
                    || operations.size() == 0);
            Log.v(TAG, "appendAgentDeleteOperation: appending with withYieldAllowed=" + withYieldAllowed);
            operations.add(getDeleteItemOperation(ConfigProviderContract.Agents.CONTENT_URI, _ID, withYieldAllowed));
            Log.v(TAG, "appendAgentDeleteOperation: appended, total items in operations=" + operations.size());
        }
    }

    /**
     * Appends a delete of all agent rows.
     */
    public void appendAgentDeleteAllOperation(ArrayList<ContentProviderOperation> operations) {
        if (operations != null) {
            boolean withYieldAllowed = (operations.size() == MAX_NUMBER_OF_BULK_ITEMS
                    || operations.size() == 0);
            Log.v(TAG, "appendAgentDeleteAllOperation: appending with withYieldAllowed=" + withYieldAllowed);
            operations.add(getDeleteAllItemsOperation(ConfigProviderContract.Agents.CONTENT_URI, withYieldAllowed));
            Log.v(TAG, "appendAgentDeleteAllOperation: appended, total items in operations=" + operations.size());
        }
    }

    /**
     * Resolves agentID through the reader before appending, so the delete uses the local _ID found
     * at this moment.
     */
    public void appendAgentDeleteOperationByAgentID(ArrayList<ContentProviderOperation> operations,
                                                          Long agentID) {
        if (operations != null && agentID != null) {
            Log.v(TAG, "appendAgentDeleteOperationByAgentID: getting agent for agent ID=" + agentID);
            Agent agent = reader.getAgentByAgentID(agentID);
            if (agent != null ) {
                Log.v(TAG, "appendAgentDeleteOperationByAgentID: _ID=" + agent.get_ID());
                appendAgentDeleteOperation(operations, agent.get_ID());
            }
        }
    }

    /**
     * Agent update operation; the row it changes comes from the agent object, not from a separate
     * _ID.
     */
    public void appendAgentUpdateOperation(ArrayList<ContentProviderOperation> operations, Agent agent) {
        if (operations != null && agent != null) {
            boolean withYieldAllowed = (operations.size() == MAX_NUMBER_OF_BULK_ITEMS
                    || operations.size() == 0);
            Log.v(TAG, "appendAgentUpdateOperation: appending with withYieldAllowed=" + withYieldAllowed);
            operations.add(getUpdateItemOperation(ConfigProviderContract.Agents.CONTENT_URI, agent, withYieldAllowed));
            Log.v(TAG, "appendAgentUpdateOperation: appended, total items in operations=" + operations.size());
        }
    }

    /**
     * Insert operation under the JobStateChangeReason URI for a cancellation reason.
     */
    public void appendCancellationReasonAddOperation(ArrayList<ContentProviderOperation> operations,
                                                     JobStateChangeReason cancellationReason) {
        if (operations != null && cancellationReason != null) {
            boolean withYieldAllowed = (operations.size() == MAX_NUMBER_OF_BULK_ITEMS
                    || operations.size() == 0);
            Log.v(TAG, "appendCancellationReasonAddOperation: appending with withYieldAllowed=" + withYieldAllowed);
            operations.add(getAddItemOperation(ConfigProviderContract.JobStateChangeReason.CONTENT_URI, cancellationReason,
                    withYieldAllowed));
            Log.v(TAG, "appendCancellationReasonAddOperation: appended, total items in operations=" + operations.size());
        }
    }

    /**
     * Appends each reason in turn; the loop variable is named l but holds a JobStateChangeReason.
     */
    public void appendCancellationReasonAddOperations(ArrayList<ContentProviderOperation> operations,
                                                      ArrayList<JobStateChangeReason> cancellationReasons) {
        if (operations != null && cancellationReasons != null) {
            for (JobStateChangeReason l : cancellationReasons)
                appendCancellationReasonAddOperation(operations, l);
        }
    }

    /**
     * Delete of one JobStateChangeReason row by local _ID.
     */
    public void appendCancellationReasonDeleteOperation(ArrayList<ContentProviderOperation> operations, long _ID) {
        if (operations != null) {
            boolean withYieldAllowed = (operations.size() == MAX_NUMBER_OF_BULK_ITEMS
                    || operations.size() == 0);
            Log.v(TAG, "appendCancellationReasonDeleteOperation: appending with withYieldAllowed=" + withYieldAllowed);
            operations.add(getDeleteItemOperation(ConfigProviderContract.JobStateChangeReason.CONTENT_URI, _ID, withYieldAllowed));
            Log.v(TAG, "appendCancellationReasonDeleteOperation: appended, total items in operations=" + operations.size());
        }
    }

    /**
     * Clears all JobStateChangeReason rows when the batch is applied, in list order relative to
     * the other operations.
     */
    public void appendCancellationReasonDeleteAllOperation(ArrayList<ContentProviderOperation> operations) {
        if (operations != null) {
            boolean withYieldAllowed = (operations.size() == MAX_NUMBER_OF_BULK_ITEMS
                    || operations.size() == 0);
            Log.v(TAG, "appendCancellationReasonDeleteAllOperation: appending with withYieldAllowed=" + withYieldAllowed);
            operations.add(getDeleteAllItemsOperation(ConfigProviderContract.JobStateChangeReason.CONTENT_URI,
                    withYieldAllowed));
            Log.v(TAG, "appendCancellationReasonDeleteAllOperation: appended, total items in operations="
                    + operations.size());
        }
    }

    /**
     * Looks up by reason ID via getCancellationReasonByReasonID; on a null ID or no match, the
     * list is unchanged.
     */
    public void appendCancellationReasonDeleteOperationByReasonID(ArrayList<ContentProviderOperation> operations,
                                                                Long reasonID) {
        if (operations != null && reasonID != null) {
            Log.v(TAG, "appendCancellationReasonDeleteOperationByReasonID: getting reason for reason ID=" + reasonID);
            JobStateChangeReason jsc = reader.getCancellationReasonByReasonID(reasonID);
            if (jsc != null ) {
                Log.v(TAG, "appendCancellationReasonDeleteOperationByReasonID: _ID=" + jsc.get_ID());
                appendCancellationReasonDeleteOperation(operations, jsc.get_ID());
            }
        }
    }

    /**
     * Update operation for a reason under the JobStateChangeReason URI, with the target taken from
     * the object.
     */
    public void appendCancellationReasonUpdateOperation(ArrayList<ContentProviderOperation> operations,
                                                        JobStateChangeReason cancellationReason) {
        if (operations != null && cancellationReason != null) {
            boolean withYieldAllowed = (operations.size() == MAX_NUMBER_OF_BULK_ITEMS
                    || operations.size() == 0);
            Log.v(TAG, "appendCancellationReasonUpdateOperation: appending with withYieldAllowed=" + withYieldAllowed);
            operations.add(getUpdateItemOperation(ConfigProviderContract.JobStateChangeReason.CONTENT_URI, cancellationReason,
                    withYieldAllowed));
            Log.v(TAG, "appendCancellationReasonUpdateOperation: appended, total items in operations=" + operations.size());
        }
    }

    /**
     * Property insert operation. The yield flag is computed before adding, so the first property
     * in an empty list is flagged.
     */
    public void appendPropertyAddOperation(ArrayList<ContentProviderOperation> operations, Property property) {
        if (operations != null && property != null) {
            boolean withYieldAllowed = (operations.size() == MAX_NUMBER_OF_BULK_ITEMS
                    || operations.size() == 0);
            Log.v(TAG, "appendPropertyAddOperation: appending with withYieldAllowed=" + withYieldAllowed);
            operations.add(getAddItemOperation(ConfigProviderContract.Properties.CONTENT_URI, property, withYieldAllowed));
            Log.v(TAG, "appendPropertyAddOperation: appended, total items in operations=" + operations.size());
        }
    }

    /**
     * Bulk property append; null elements are skipped one by one rather than rejecting the whole
     * list.
     */
    public void appendPropertyAddOperations(ArrayList<ContentProviderOperation> operations, ArrayList<Property> properties){
        if (operations != null && properties != null) {
            for (Property p : properties)
                appendPropertyAddOperation(operations, p);
        }
    }

    /**
     * Property delete takes only a local _ID; unlike the other tables, properties offer no
     * ID-lookup variant here.
     */
    public void appendPropertyDeleteOperation(ArrayList<ContentProviderOperation> operations, long _ID) {
        if (operations != null) {
            boolean withYieldAllowed = (operations.size() == MAX_NUMBER_OF_BULK_ITEMS
                    || operations.size() == 0);
            Log.v(TAG, "appendPropertyDeleteOperation: appending with withYieldAllowed=" + withYieldAllowed);
            operations.add(getDeleteItemOperation(ConfigProviderContract.Properties.CONTENT_URI, _ID, withYieldAllowed));
            Log.v(TAG, "appendPropertyDeleteOperation: appended, total items in operations=" + operations.size());
        }
    }

    /**
     * Appends a delete of every property row.
     */
    public void appendPropertyDeleteAllOperation(ArrayList<ContentProviderOperation> operations) {
        if (operations != null) {
            boolean withYieldAllowed = (operations.size() == MAX_NUMBER_OF_BULK_ITEMS
                    || operations.size() == 0);
            Log.v(TAG, "appendPropertyDeleteAllOperation: appending with withYieldAllowed=" + withYieldAllowed);
            operations.add(getDeleteAllItemsOperation(ConfigProviderContract.Properties.CONTENT_URI, withYieldAllowed));
            Log.v(TAG, "appendPropertyDeleteAllOperation: appended, total items in operations=" + operations.size());
        }
    }

    /**
     * Property update operation; the row it targets is decided by getUpdateItemOperation from the
     * property.
     */
    public void appendPropertyUpdateOperation(ArrayList<ContentProviderOperation> operations, Property property) {
        if (operations != null && property != null) {
            boolean withYieldAllowed = (operations.size() == MAX_NUMBER_OF_BULK_ITEMS
                    || operations.size() == 0);
            Log.v(TAG, "appendPropertyUpdateOperation: appending with withYieldAllowed=" + withYieldAllowed);
            operations.add(getUpdateItemOperation(ConfigProviderContract.Properties.CONTENT_URI, property, withYieldAllowed));
            Log.v(TAG, "appendPropertyUpdateOperation: appended, total items in operations=" + operations.size());
        }
    }

    /**
     * Resolves the minibar item by itemID through the reader, then appends a delete for its local
     * _ID. A null itemID or no match appends nothing.
     */
    public void appendMinibarItemDeleteOperationByItemID(ArrayList<ContentProviderOperation> operations,
                                                          Long itemID) {
        if (operations != null && itemID != null) {
            Log.v(TAG, "appendTaskSheetTaskDeleteOperationByTaskID: getting task for task ID=" + itemID);
            MinibarItem minibarItem = reader.getMinibarItemByItemID(itemID);
            if (minibarItem != null ) {
                Log.v(TAG, "appendTaskSheetTaskDeleteOperationByTaskID: _ID=" + minibarItem.get_ID());
                appendMinibarItemDeleteOperation(operations, minibarItem.get_ID());
            }
        }
    }

    /**
     * Minibar items are written only through these append methods. This adds a delete for one
     * MinibarItems row by _ID.
     */
    public void appendMinibarItemDeleteOperation(ArrayList<ContentProviderOperation> operations, long _ID) {
        if (operations != null) {
            boolean withYieldAllowed = (operations.size() == MAX_NUMBER_OF_BULK_ITEMS
                    || operations.size() == 0);
            Log.v(TAG, "appendMinibarItemDeleteOperation: appending with withYieldAllowed=" + withYieldAllowed);
            operations.add(getDeleteItemOperation(ConfigProviderContract.MinibarItems.CONTENT_URI, _ID,
                    withYieldAllowed));
            Log.v(TAG, "appendMinibarItemDeleteOperation: appended, total items in operations=" + operations.size());
        }
    }

    /**
     * Appends a delete of every MinibarItems row.
     */
    public void appendMinibarItemDeleteAllOperation(ArrayList<ContentProviderOperation> operations) {
        if (operations != null) {
            boolean withYieldAllowed = (operations.size() == MAX_NUMBER_OF_BULK_ITEMS
                    || operations.size() == 0);
            Log.v(TAG, "appendMinibarItemDeleteAllOperation: appending with withYieldAllowed=" + withYieldAllowed);
            operations.add(getDeleteAllItemsOperation(ConfigProviderContract.MinibarItems.CONTENT_URI,
                    withYieldAllowed));
            Log.v(TAG, "appendMinibarItemDeleteAllOperation: appended, total items in operations=" + operations.size());
        }
    }

    /**
     * Bulk minibar insert. It calls the single-item method defined below, which is fine in Java
     * since method order in a class does not matter.
     */
    public void appendMinibarItemAddOperations(ArrayList<ContentProviderOperation> operations,
                                               ArrayList<MinibarItem> minibarItems){
        if (operations != null && minibarItems != null) {
            for (MinibarItem item : minibarItems)
                appendMinibarItemAddOperation(operations, item);
        }
    }

    /**
     * Minibar insert operation, guarded and flagged like the other add operations.
     */
    public void appendMinibarItemAddOperation(ArrayList<ContentProviderOperation> operations, MinibarItem minibarItem) {
        if (operations != null && minibarItem != null) {
            boolean withYieldAllowed = (operations.size() == MAX_NUMBER_OF_BULK_ITEMS
                    || operations.size() == 0);
            Log.v(TAG, "appendMinibarItemAddOperation: appending with withYieldAllowed=" + withYieldAllowed);
            operations.add(getAddItemOperation(ConfigProviderContract.MinibarItems.CONTENT_URI, minibarItem,
                    withYieldAllowed));
            Log.v(TAG, "appendMinibarItemAddOperation: appended, total items in operations=" + operations.size());
        }
    }

    /**
     * Minibar update operation, with the row decided by getUpdateItemOperation from the item.
     */
    public void appendMinibarItemUpdateOperation(ArrayList<ContentProviderOperation> operations,
                                                 MinibarItem minibarItem) {
        if (operations != null && minibarItem != null) {
            boolean withYieldAllowed = (operations.size() == MAX_NUMBER_OF_BULK_ITEMS
                    || operations.size() == 0);
            Log.v(TAG, "appendMinibarItemUpdateOperation: appending with withYieldAllowed=" + withYieldAllowed);
            operations.add(getUpdateItemOperation(ConfigProviderContract.MinibarItems.CONTENT_URI, minibarItem,
                    withYieldAllowed));
            Log.v(TAG, "appendMinibarItemUpdateOperation: appended, total items in operations=" + operations.size());
        }
    }

    /**
     * Last step after the append calls. It overrides the base entry point by fixing this
     * provider's authority and the 250 limit, and returns the base method's int result for the
     * caller's list.
     */
    @Override
    public int commitOperations(ArrayList<ContentProviderOperation> operations) {
        // This authority string must match the one under which the config provider is registered;
        // otherwise the batch cannot reach the tables whose URIs were used above.
        return commitOperations("com.dravivio.horizonqms.qmsmobile.data.providers.configprovider", operations,
                MAX_NUMBER_OF_BULK_ITEMS);
    }
}
