/*
 * Holds one chart point: a label from "XValue", a float from "YValue" and an optional group from
 * "Group". Unknown keys are ignored on reading. Each constructor leaves any field it does not take
 * at null or 0.0f.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class ChartDataPoint {

	public ChartDataPoint() {
	}

	public ChartDataPoint(String description, float value) {
		super();
		Label_Description = description;
		this.value = value;
	}

	public ChartDataPoint(String description, float value, String theGroup) {
		super();
		Label_Description = description;
		this.value = value;
		this.group = theGroup;
	}

	/**
	 * The value stays 0.0f and the group stays null. Under NON_DEFAULT serialization that zero
	 * value is left out when written.
	 */
	public ChartDataPoint(String description) {
		super();
		Label_Description = description;
	}

	@JsonProperty("XValue")
	private String Label_Description;
	public String getLabel_Description() {
		return Label_Description;
	}
	public void setLabel_Description(String label_Description) {
		this.Label_Description = label_Description;
	}

	@JsonProperty("YValue")
	private float value;
	public float getValue() {
		return value;
	}
	public void setValue(float value) {
		this.value = value;
	}

	@JsonProperty("Group")
	private String group;

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

}
