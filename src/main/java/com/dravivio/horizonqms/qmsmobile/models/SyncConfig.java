/*
 * Holds one switch per kind of data a sync may fetch, from deleted items and locations to task
 * sheets and minibar items, plus a user key. The constructor turns every switch on, so a caller
 * turns off only the kinds it wants to skip. The fields are public, and each getter and setter
 * reads or assigns one of them directly.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * In the codehaus Jackson used here, NON_DEFAULT writes a property only when it differs from a
 * newly constructed instance; because the constructor sets all switches true, only switches turned
 * off appear in the output, and on reading, a switch missing from the JSON stays true.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class SyncConfig {
	@JsonProperty("SyncDeletedItems")
	public boolean SyncDeletedItems;

	@JsonProperty("SyncCancellationReasons")
	public boolean SyncCancellationReasons;

	@JsonProperty("SyncLocations")
	public boolean SyncLocations;

	@JsonProperty("SyncJobTypes")
	public boolean SyncJobTypes;

	@JsonProperty("SyncAgents")
	public boolean SyncAgents;

	@JsonProperty("SyncGuest")
	public boolean SyncGuest;
	
	@JsonProperty("SyncJobs")
	public boolean SyncJobs;

	@JsonProperty("SyncJobNotes")
	public boolean SyncJobNotes;
	
	@JsonProperty("SyncNotifications")
	public boolean SyncNotifications;

	@JsonProperty("SyncDocuments")
	public boolean SyncDocuments;
	
	@JsonProperty("SyncTaskSheetTypes")
	public boolean SyncTaskSheetTypes;

	@JsonProperty("SyncTaskSheets")
	public boolean SyncTaskSheets;
	
	@JsonProperty("SyncTaskSheetTasks")
	public boolean SyncTaskSheetTasks;

	@JsonProperty("SyncMinibarItems")
	public boolean SyncMinibarItems;
	
	/**
	 * Has no JSON annotation, so Jackson uses the field name UserKey for this public field; it
	 * starts null, the constructor leaves it so, and NON_DEFAULT then omits it until it is set.
	 */
	public String UserKey;
	
	/**
	 * Sets all fourteen switches to true through their setters; a switch left out of this list
	 * would start false, unlike the rest.
	 */
	public SyncConfig()
	{
		setSyncDeletedItems(true);
		setSyncCancellationReasons(true);
		setSyncLocations(true);
		setSyncJobTypes(true);
		setSyncAgents(true);
		setSyncGuest(true);
		setSyncJobs(true);
		setSyncJobNotes(true);
		setSyncNotifications(true);
		setSyncDocuments(true);
		setSyncTaskSheetTypes(true);
		setSyncTaskSheets(true);
		setSyncTaskSheetTasks(true);
		setSyncMinibarItems(true);
	}

	public boolean getSyncDeletedItems() {
		return SyncDeletedItems;
	}

	public void setSyncDeletedItems(boolean syncDeletedItems) {
		SyncDeletedItems = syncDeletedItems;
	}

	public boolean getSyncCancellationReasons() {
		return SyncCancellationReasons;
	}

	public void setSyncCancellationReasons(boolean syncCancellationReasons) {
		SyncCancellationReasons = syncCancellationReasons;
	}

	public boolean getSyncLocations() {
		return SyncLocations;
	}

	public void setSyncLocations(boolean syncLocations) {
		SyncLocations = syncLocations;
	}

	public boolean getSyncJobTypes() {
		return SyncJobTypes;
	}

	public void setSyncJobTypes(boolean syncJobTypes) {
		SyncJobTypes = syncJobTypes;
	}

	public boolean getSyncAgents() {
		return SyncAgents;
	}

	public void setSyncAgents(boolean syncAgents) {
		SyncAgents = syncAgents;
	}

	public boolean getSyncGuest() {
		return SyncGuest;
	}

	public void setSyncGuest(boolean syncGuest) {
		SyncGuest = syncGuest;
	}

	public boolean getSyncJobs() {
		return SyncJobs;
	}

	public void setSyncJobs(boolean syncJobs) {
		SyncJobs = syncJobs;
	}

	public boolean getSyncJobNotes() {
		return SyncJobNotes;
	}

	public void setSyncJobNotes(boolean syncJobNotes) {
		SyncJobNotes = syncJobNotes;
	}

	public boolean getSyncNotifications() {
		return SyncNotifications;
	}

	public void setSyncNotifications(boolean syncNotifications) {
		SyncNotifications = syncNotifications;
	}

	public boolean getSyncDocuments() {
		return SyncDocuments;
	}

	public boolean getSyncTaskSheetTypes() {
		return SyncTaskSheetTypes;
	}

	public void setSyncTaskSheetTypes(boolean syncTaskSheetTypes) {
		SyncTaskSheetTypes = syncTaskSheetTypes;
	}

	public boolean getSyncTaskSheets() {
		return SyncTaskSheets;
	}

	public void setSyncTaskSheets(boolean syncTaskSheets) {
		SyncTaskSheets = syncTaskSheets;
	}

	public void setSyncDocuments(boolean syncDocuments) {
		SyncDocuments = syncDocuments;
	}

	public boolean getSyncTaskSheetTasks() {
		return SyncTaskSheetTasks;
	}

	public void setSyncTaskSheetTasks(boolean syncTaskSheetTasks) {
		SyncTaskSheetTasks = syncTaskSheetTasks;
	}

	public boolean getSyncMinibarItems() {
		return SyncMinibarItems;
	}

	public void setSyncMinibarItems(boolean syncMinibarItems) {
		SyncMinibarItems = syncMinibarItems;
	}
	
}
