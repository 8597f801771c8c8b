/*
 * Jackson wrapper whose root name is ArrayOfTaskSheetTask and whose TaskSheetTask entries bind
 * into Tasks. The list starts empty, so a missing element gives an empty list.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName(value = "ArrayOfTaskSheetTask")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class TaskSheetTaskArray {
    @JsonProperty("TaskSheetTask")
    public ArrayList<TaskSheetTask> Tasks = new ArrayList<TaskSheetTask>();
}
