/*
 * Accepts text only when it equals the string of some item in a given list, and fixText turns any
 * rejected text into an empty string.
 */
package com.dravivio.horizonqms.qmsmobile.components.AutoCompleteText;

import android.widget.AutoCompleteTextView;

import com.dravivio.horizonqms.qmsmobile.models.DbModelBase;

import java.util.ArrayList;
import java.util.Collections;

public class AutoCompleteTextViewValidator implements AutoCompleteTextView.Validator {

    ArrayList<? extends DbModelBase> list;
    /**
     * A snapshot taken in the constructor; later changes to the list are not seen.
     */
    ArrayList<String> validationTexts = new ArrayList<>();

    public AutoCompleteTextViewValidator(ArrayList<? extends DbModelBase> list) {
        this.list = list;

        if(list != null) {
            for (DbModelBase object : list) {
                validationTexts.add(object.toString());
            }
        }

        // binarySearch needs a sorted list; a null list leaves it empty, so every text is
        // rejected.
        Collections.sort(validationTexts);
    }

    @Override
    public boolean isValid(CharSequence text) {
        return Collections.binarySearch(validationTexts,text.toString()) >= 0;
    }

    @Override
    public CharSequence fixText(CharSequence invalidText) {
        return "";
    }
}
