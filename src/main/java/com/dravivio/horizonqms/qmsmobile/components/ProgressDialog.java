/*
 * A progress dialog that records when it was created and locks the owner activity's screen
 * orientation while shown. On dismiss it gives orientation back to the sensor only when the
 * isTablet resource is true.
 */
package com.dravivio.horizonqms.qmsmobile.components;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.dravivio.horizonqms.qmsmobile.R;

import java.util.Date;

public class ProgressDialog extends android.app.ProgressDialog {

    //region " Variables "

    private Date timeCreated;

    //endregion

    //region " Properties "

    public Date getTimeCreated() {
        return this.timeCreated;
    }

    //endregion

    // region " Default Constructor "

    public ProgressDialog(Activity ownerActivity) {
        super(ownerActivity);
        this.setOwnerActivity(ownerActivity);
        // The time is taken at construction, not when the dialog is shown.
        this.timeCreated = new Date();
    }

    public ProgressDialog(Activity ownerActivity, int theme) {
        super(ownerActivity, theme);
        this.setOwnerActivity(ownerActivity);
        this.timeCreated = new Date();
    }

    //endregion

    //region " Methods "

    @Override
    public void show() {
        // The owner activity must be non-null, and the lock is set before the dialog appears.
        this.getOwnerActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Where isTablet is false, the locked orientation is left in place after dismiss.
        if (this.getOwnerActivity().getResources().getBoolean(R.bool.isTablet)) {
            this.getOwnerActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    //endregion

}
