/*
 * Lets Jackson read an ArrayOfMobileLocation root whose MobileLocation items fill Locations. The
 * list starts empty, so a reply without items gives an empty list, not null.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("ArrayOfMobileLocation")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class LocationArray {


    @JsonProperty("MobileLocation")
    public ArrayList<Location> Locations;

    public LocationArray() {
        Locations = new ArrayList<>();
    }
}
