/*
 * Wraps the agent list for Jackson under the root "ArrayOfMobileAgent", with each element under
 * "MobileAgent" and unknown keys ignored; the list starts empty.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("ArrayOfMobileAgent")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class AgentArray  {

    @JsonProperty("MobileAgent")
    public ArrayList<Agent> Agents;

    public AgentArray(){
        Agents = new ArrayList<>();
    }
}
