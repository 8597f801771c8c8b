package com.dravivio.horizonqms.qmsmobile.fragments;

import android.view.View;
import android.view.WindowManager;

import com.dravivio.horizonqms.qmsmobile.R;

/**
 * Save click: it saves only when the entries are valid. On tablets it then dismisses the dialog
 * and hides the keyboard; on other devices it finishes the activity.
 */
class DialogFragmentBase$1 implements View.OnClickListener {
    final DialogFragmentBase fragment;

    DialogFragmentBase$1(DialogFragmentBase dialogfragmentbase) {
        fragment = dialogfragmentbase;
    }

    @Override
    public void onClick(View v) {
        if (fragment.iSavable.isUserEntriesValid()) {
            fragment.iSavable.onSave();
            if (fragment.getResources().getBoolean(R.bool.isTablet)) {
                fragment.getDialog().dismiss();
                fragment.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            } else {
                fragment.getActivity().finish();
            }
        }
    }
}
