/*
 * A text field whose suggestions come from a list of DbModelBase items and which keeps the chosen
 * object in the view tag while the text shows only its string. bindAutoCompleteTextView wires
 * everything: the adapter, the stored list, an optional default, a click listener that sets the
 * tag, a validator, validation on focus loss, a text watcher and move-on-Enter. performValidation
 * keeps the tag consistent with whatever text remains after validation. Saving and restoring wrap
 * the parent state in a Bundle together with the tagged item, so the selection survives
 * recreation.
 */
package com.dravivio.horizonqms.qmsmobile.components.AutoCompleteText;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.dravivio.horizonqms.qmsmobile.layoutAdapters.EditableViewTextWatcher;
import com.dravivio.horizonqms.qmsmobile.layoutAdapters.MultiLineAutoCompleteViewTextWatcher;
import com.dravivio.horizonqms.qmsmobile.models.DbModelBase;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

import java.util.ArrayList;

public class AutoCompleteText extends AutoCompleteTextView {

    /* fields */

    private boolean autoDropdownPopup = false;

    /**
     * Set by bindAutoCompleteTextView; while it is null, performValidation does only the parent's
     * validation and leaves the tag untouched.
     */
    private ArrayList<? extends DbModelBase> boundData;

    private static final String TAG = "AutoCompleteText";
    /**
     * Both keys index the Bundle built in onSaveInstanceState, and onRestoreInstanceState must
     * read it with the same keys.
     */
    private static final String SUPER_STATE = "AutoCompleteTextView.superState";
    private static final String SELECTED_ITEM_STATE = "AutoCompleteTextView.selectedItem";

    /* constructors */

    public AutoCompleteText(final Context context) {
        super(context);
    }

    public AutoCompleteText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoCompleteText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /* properties */

    public boolean getAutoDropdownPopup() {
        return autoDropdownPopup;
    }

    public void setAutoDropdownPopup(final boolean value) {
        autoDropdownPopup = value;
    }

    /* overrides */

    @Override
    protected void onFocusChanged(final boolean focused, final int direction, final Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        if (focused && autoDropdownPopup) {
            // keyCode 0 is passed because no key press caused this filtering.
            performFiltering(getText(), 0);
        }
    }

    /**
     * After validation the tag is set to the item whose toString() equals the text, or cleared
     * when none matches.
     */
    @Override
    public void performValidation() {
        // The parent runs the validator first and replaces rejected text with fixText(), so the
        // matching below sees the already corrected text.
        super.performValidation();
        if (boundData == null)
            return;
        String text = getText().toString();
        Object current = getTag();
        // A tag whose string already equals the text is kept, so of two items both shown as "Pump
        // A" the one actually picked stays selected.
        if (current == null || !current.toString().equals(text)) {
            Object selected = null;
            // The first matching item wins and null entries are skipped; if nothing matches, the
            // tag becomes null.
            for (DbModelBase item : boundData) {
                if (item != null && item.toString().equals(text)) {
                    selected = item;
                    break;
                }
            }
            setTag(selected);
        }
    }

    public void bindAutoCompleteTextView(final Window window, ArrayList<? extends DbModelBase> data, DbModelBase defaultSelection, boolean multiline, View nextFocusView) {

        final ArrayAdapter<? extends DbModelBase> listAdapter = new ArrayAdapter<>(window.getContext(),android.R.layout.simple_spinner_dropdown_item,data);
        setAdapter(listAdapter);
        boundData = data;

        //set default selected item
        if(defaultSelection!=null) {
            // A default whose string is empty is not applied, which leaves both tag and text
            // unchanged.
            if (!(defaultSelection.toString().isEmpty())) {
                setTag(defaultSelection);
                // This runs before the text watchers are added below, so they do not see the
                // default text.
                setText(defaultSelection.toString());
            }
        }

        // The chosen object lives in the tag, not the text. Picking sets it; performValidation
        // points it at the item matching typed text.
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
                //set selected value
                setTag(((ListView) parent).getAdapter().getItem(position));
            }
        });
        // The validator is built from the same list, so text is valid only when it equals some
        // bound item's string.
        setValidator(new AutoCompleteTextViewValidator(data));

        setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When focus is lost, text that fails validation is replaced by fixText(), and
                // performValidation points the tag at the text.
                if (!hasFocus) {
                    ((AutoCompleteTextView)v).performValidation();
                }
            }
        });

        if(multiline)
            addTextChangedListener(new MultiLineAutoCompleteViewTextWatcher(this));
        else
            addTextChangedListener(new EditableViewTextWatcher(this));

        if(nextFocusView!=null){
            LayoutHelper.moveNextOnEnter(window,this,nextFocusView);
        }
    }



    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle is unwrapped; any other state goes to the parent unchanged.
        if(state != null && state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            DbModelBase tag = bundle.getParcelable(SELECTED_ITEM_STATE);
            if(tag != null) {
                setTag(tag);
            }
            // The parent must receive its own nested state rather than the wrapper Bundle.
            state = ((Bundle) state).getParcelable(SUPER_STATE);
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        if (getTag() != null) {
            // The cast requires the tag to be a DbModelBase; tags set by this class come from the
            // bound list or the adapter.
            bundle.putParcelable(SELECTED_ITEM_STATE, (DbModelBase) getTag());
        }
        bundle.putParcelable(SUPER_STATE, super.onSaveInstanceState());
        return bundle;
    }
 }
