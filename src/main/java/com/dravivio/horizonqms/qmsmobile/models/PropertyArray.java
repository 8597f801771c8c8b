/*
 * Wraps the JSON root ArrayOfProperties, whose Properties entries become Property objects; the
 * list starts empty, so a reply lacking that entry gives an empty list rather than null.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonRootName(value ="ArrayOfProperties")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class PropertyArray{

    @JsonProperty("Properties")
    public ArrayList<Property> properties = new ArrayList<Property>();

}
