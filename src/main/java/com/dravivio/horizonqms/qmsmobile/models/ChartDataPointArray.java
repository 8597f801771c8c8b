/*
 * Wraps chart points for Jackson, with root "ArrayOfChartDataPoint" and elements under
 * "ChartDataPoint". The list starts empty and unknown keys are ignored.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("ArrayOfChartDataPoint")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class ChartDataPointArray {

	@JsonProperty("ChartDataPoint")
	public ArrayList<ChartDataPoint> DataPoints;

	public ChartDataPointArray() {
		this.DataPoints = new ArrayList<>();
	}
}
