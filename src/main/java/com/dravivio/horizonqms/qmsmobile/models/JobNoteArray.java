/*
 * Jackson wrapper for a list of notes: an ArrayOfMobileWorkorderLog root holding
 * MobileWorkorderLog entries, each bound to a JobNote.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("ArrayOfMobileWorkorderLog")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class JobNoteArray {
	public JobNoteArray() { }
	/**
	 * Starts as an empty list, so callers can iterate it even when no entries were bound.
	 */
	@JsonProperty(value = "MobileWorkorderLog")
	public ArrayList<JobNote> jobNotes = new ArrayList<>();
}
