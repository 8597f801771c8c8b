/*
 * Jackson wrapper for an ArrayOfMobileWorkOrder root, collecting its MobileWorkOrder entries into
 * Jobs; unknown properties are ignored and default values are left out on output.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName(value = "ArrayOfMobileWorkOrder")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class JobArray {
    @JsonProperty("MobileWorkOrder")
    public ArrayList<Job> Jobs = new ArrayList<>();
}
