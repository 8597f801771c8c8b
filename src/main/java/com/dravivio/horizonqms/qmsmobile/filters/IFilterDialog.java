/*
 * Filter dialog contract: showFilterDialog opens and returns the dialog, and the rest comes from
 * ISavable.
 */
package com.dravivio.horizonqms.qmsmobile.filters;

import android.app.Dialog;

import com.dravivio.horizonqms.qmsmobile.behaviors.ISavable;

public interface IFilterDialog extends ISavable {

    Dialog showFilterDialog();

}
