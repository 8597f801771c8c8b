/*
 * Wraps the JSON root ArrayOfMinibarItem, whose MinibarItem entries fill the list; the list starts
 * empty, so a reply without that entry gives an empty list rather than null.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonRootName(value ="ArrayOfMinibarItem")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class MinibarItemArray{

    @JsonProperty("MinibarItem")
    public ArrayList<MinibarItem> MinibarItems = new ArrayList<MinibarItem>();

}
