// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): only the members this app calls,
// because the library is not served by the registries here. Keeps data and settings; draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

public class PieChart extends Chart<PieData> {

    private boolean usePercentValues;
    private boolean drawHoleEnabled = true;
    private boolean holeColorTransparent;
    private int transparentCircleColor;
    private int transparentCircleAlpha;
    /**
     * This stub starts at 0 percent, unlike MPAndroidChart, which starts at 55 percent, so a chart
     * that never sets the radius reads differently here.
     */
    private float transparentCircleRadius;
    private boolean drawCenterText = true;
    /**
     * This stub starts at 0 degrees, unlike MPAndroidChart, which starts at 270.
     */
    private float rotationAngle;
    private boolean rotationEnabled = true;
    private boolean drawSliceText = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHoleEnabled = enabled;
    }

    public boolean isDrawHoleEnabled() {
        return drawHoleEnabled;
    }

    public void setHoleColorTransparent(boolean enabled) {
        this.holeColorTransparent = enabled;
    }

    public boolean isHoleTransparent() {
        return holeColorTransparent;
    }

    public void setTransparentCircleColor(int color) {
        this.transparentCircleColor = color;
    }

    public int getTransparentCircleColor() {
        return transparentCircleColor;
    }

    public void setTransparentCircleAlpha(int alpha) {
        this.transparentCircleAlpha = alpha;
    }

    public int getTransparentCircleAlpha() {
        return transparentCircleAlpha;
    }

    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadius = percent;
    }

    public float getTransparentCircleRadius() {
        return transparentCircleRadius;
    }

    public void setDrawCenterText(boolean enabled) {
        this.drawCenterText = enabled;
    }

    public boolean isDrawCenterTextEnabled() {
        return drawCenterText;
    }

    public void setRotationAngle(float angle) {
        this.rotationAngle = angle;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public void setDrawSliceText(boolean enabled) {
        this.drawSliceText = enabled;
    }

    public boolean isDrawSliceTextEnabled() {
        return drawSliceText;
    }
}
