/*
 * Dashboard fragment whose initialization hook sets no layout, toolbar or data.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.content.Context;

public class DashboardFragment extends FragmentBase {

    @Override
    protected void initializeFragmentData(Context context) {
    }
}
