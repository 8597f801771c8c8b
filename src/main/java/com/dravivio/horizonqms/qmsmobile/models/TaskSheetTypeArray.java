/*
 * Jackson wrapper whose root name is ArrayOfTaskSheetType and whose TaskSheetType entries bind
 * into TaskSheetTypes. The list is initialised empty, so a missing element leaves it empty rather
 * than null.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName(value = "ArrayOfTaskSheetType")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class TaskSheetTypeArray {
    @JsonProperty("TaskSheetType")
    public ArrayList<TaskSheetType> TaskSheetTypes = new ArrayList<TaskSheetType>();
}
