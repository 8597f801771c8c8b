/*
 * Wraps a list of TaskSheet records for Jackson under the root ArrayOfTaskSheetHeader, with each
 * TaskSheetHeader entry bound to the list, which starts empty.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonRootName("ArrayOfTaskSheetHeader")
@JsonSerialize(include= JsonSerialize.Inclusion.NON_DEFAULT)
public class TaskSheetArray {
    @JsonProperty("TaskSheetHeader")
    public ArrayList<TaskSheet> TaskSheets;

    public TaskSheetArray() {
        TaskSheets = new ArrayList<>();
    }
}
