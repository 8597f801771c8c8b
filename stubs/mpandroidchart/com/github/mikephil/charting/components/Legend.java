// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): only the members this app calls,
// because the library is not served by the registries here. Keeps data and settings; draws nothing.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class Legend extends ComponentBase {

    public enum LegendPosition {BELOW_CHART_LEFT, ABOVE_CHART_RIGHT, PIECHART_CENTER}

    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    private boolean wordWrapEnabled;
    private float xEntrySpace;
    private float yEntrySpace;
    private List<Integer> customColors;
    private List<String> customLabels;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public LegendPosition getPosition() {
        return position;
    }

    public void setWordWrapEnabled(boolean enabled) {
        this.wordWrapEnabled = enabled;
    }

    public boolean isWordWrapEnabled() {
        return wordWrapEnabled;
    }

    public void setXEntrySpace(float space) {
        this.xEntrySpace = space;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public void setYEntrySpace(float space) {
        this.yEntrySpace = space;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }

    /** Keeps copies of the given colours and labels; null until set. */
    public void setCustom(List<Integer> colors, List<String> labels) {
        this.customColors = new ArrayList<>(colors);
        this.customLabels = new ArrayList<>(labels);
    }

    public List<Integer> getCustomColors() {
        return customColors;
    }

    public List<String> getCustomLabels() {
        return customLabels;
    }
}
