package com.dravivio.horizonqms.qmsmobile.fragments;

import android.view.View;
import android.view.WindowManager;

import com.dravivio.horizonqms.qmsmobile.R;

/**
 * Cancel click: always calls onCancel. It then dismisses the dialog on tablets, or finishes the
 * activity elsewhere.
 */
class DialogFragmentBase$2 implements View.OnClickListener {
    final DialogFragmentBase fragment;

    DialogFragmentBase$2(DialogFragmentBase dialogfragmentbase) {
        fragment = dialogfragmentbase;
    }

    @Override
    public void onClick(View v) {
        fragment.iSavable.onCancel();
        if (fragment.getResources().getBoolean(R.bool.isTablet)) {
            fragment.getDialog().dismiss();
            fragment.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            fragment.getActivity().finish();
        }
    }
}
