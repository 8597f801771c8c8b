/*
 * Jackson wrapper for an ArrayOfMobileWorkOrderDocument root whose MobileWorkOrderDocument entries
 * become jobDocuments; unknown properties are ignored and default values are omitted on output.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName(value = "ArrayOfMobileWorkOrderDocument")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class JobDocumentArray {
    @JsonProperty("MobileWorkOrderDocument")
    public ArrayList<JobDocument> jobDocuments = new ArrayList<>();
}
