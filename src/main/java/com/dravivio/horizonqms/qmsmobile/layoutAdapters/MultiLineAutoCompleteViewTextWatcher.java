/*
 * Strips line breaks from an auto-complete field after each edit, keeping the cursor at the same
 * place in the remaining text.
 */
package com.dravivio.horizonqms.qmsmobile.layoutAdapters;

import android.text.Editable;
import android.view.View;
import android.widget.AutoCompleteTextView;

public class MultiLineAutoCompleteViewTextWatcher extends EditableViewTextWatcher {

    public MultiLineAutoCompleteViewTextWatcher(View view) {

        super(view);
    }

    @Override
    public void afterTextChanged(Editable s) {

        super.afterTextChanged(s);
        if (s.toString().contains("\n")) {
            AutoCompleteTextView textView = (AutoCompleteTextView) super.getView();
            String text = s.toString();
            // For "ab\ncd" with the cursor at 3 this gives "abcd" with the cursor at 2; the
            // setText call re-enters this method, which then stops because no newline is left.
            int cursor = Math.min(Math.max(0, textView.getSelectionEnd()), text.length());
            String beforeCursor = text.substring(0, cursor).replace("\n", "");
            textView.setText(text.replace("\n", ""));
            textView.setSelection(beforeCursor.length());
        }
    }
}
