/*
 * Wraps a list of JobStateChangeReason entries for Jackson, with root
 * "ArrayOfMobileCancellationReason" and elements under "MobileCancellationReason". The list starts
 * empty.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("ArrayOfMobileCancellationReason")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class CancellationReasonArray {
	
	public CancellationReasonArray(){
		cancellationReasons = new ArrayList<>();
	}
	
	@JsonProperty("MobileCancellationReason")
	public ArrayList<JobStateChangeReason> cancellationReasons;

}
