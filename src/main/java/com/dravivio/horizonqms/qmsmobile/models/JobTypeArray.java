/*
 * Lets Jackson read an ArrayOfMobileRequest root into job types. The list starts empty, so a reply
 * with no MobileRequest items gives an empty list, not null.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("ArrayOfMobileRequest")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class JobTypeArray {
    @JsonProperty("MobileRequest")
    public ArrayList<JobType> jobTypes;

    public JobTypeArray() {
        jobTypes = new ArrayList<>();
    }
}
