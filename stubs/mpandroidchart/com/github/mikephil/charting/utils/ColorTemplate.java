// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): only the members this app calls,
// because the library is not served by the registries here. Keeps data and settings; draws nothing.
// The colour values below are the stand-in's own picks, not the library's.
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    public static final int[] VORDIPLOM_COLORS = {
            0xFFC5E1A5, 0xFFFFF59D, 0xFFFFCC80, 0xFF90CAF9, 0xFFF48FB1
    };
    public static final int[] JOYFUL_COLORS = {
            0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047, 0xFF1E88E5
    };
    public static final int[] COLORFUL_COLORS = {
            0xFF8E24AA, 0xFF00897B, 0xFFF4511E, 0xFF3949AB, 0xFFC0CA33
    };
    public static final int[] LIBERTY_COLORS = {
            0xFF80CBC4, 0xFF4DB6AC, 0xFF26A69A, 0xFF00796B, 0xFF004D40
    };
    public static final int[] PASTEL_COLORS = {
            0xFFB39DDB, 0xFF9FA8DA, 0xFF81D4FA, 0xFFA5D6A7, 0xFFFFE082
    };

    public static int getHoloBlue() {
        return 0xFF33B5E5;
    }
}
