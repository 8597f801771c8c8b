/*
 * Wraps the list of guests returned as JSON, where the root ArrayOfMobileGuest holds the guests
 * under the MobileGuest key and unknown keys are ignored.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("ArrayOfMobileGuest")
@JsonSerialize(include= JsonSerialize.Inclusion.NON_DEFAULT)
public class GuestArray {
    @JsonProperty("MobileGuest")
    public ArrayList<Guest> Guests = new ArrayList<Guest>();
}
