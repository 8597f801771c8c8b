/*
 * Wraps deletion records for Jackson, with root "ArrayOfMobileDeletedItem" and elements under
 * "MobileDeletedItem". The list starts empty and unknown keys are ignored.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("ArrayOfMobileDeletedItem")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class DeletedItemArray {

	@JsonProperty("MobileDeletedItem")
	public ArrayList<DeletedItem> DeletedItems;

	public DeletedItemArray() {
		this.DeletedItems = new ArrayList<>();
	}
}
