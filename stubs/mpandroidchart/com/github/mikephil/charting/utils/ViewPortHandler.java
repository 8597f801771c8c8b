// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): only the members this app calls,
// because the library is not served by the registries here. Keeps data and settings; draws nothing.
package com.github.mikephil.charting.utils;

/** Used as a parameter type only; the stand-in has no view port. */
public class ViewPortHandler {
}
