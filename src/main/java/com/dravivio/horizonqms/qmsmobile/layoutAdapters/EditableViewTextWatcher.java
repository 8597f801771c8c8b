package com.dravivio.horizonqms.qmsmobile.layoutAdapters;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

/**
 * Clears the validation error of the watched field once its text changes: the error of the
 * enclosing TextInputLayout, or else the field's own error.
 */
public class EditableViewTextWatcher implements TextWatcher {

    private View view;

    public EditableViewTextWatcher(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The field sits inside the layout's own frame, so the layout can be more than one level up.
        ViewParent parent = view.getParent();
        while (parent != null && !(parent instanceof TextInputLayout)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            TextInputLayout inputLayout = (TextInputLayout) parent;
            if (inputLayout.getError() != null) {
                inputLayout.setError(null);
                inputLayout.setErrorEnabled(false);
            }
        } else if (view instanceof TextView && ((TextView) view).getError() != null) {
            ((TextView) view).setError(null);
        }
    }
}
