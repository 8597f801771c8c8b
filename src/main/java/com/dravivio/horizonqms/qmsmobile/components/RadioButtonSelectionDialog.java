/*
 * A dialog that lists items as radio buttons and builds its content in show(). Tapping a button
 * stores that button's tag as the selection and dismisses the dialog, so the dismiss listener
 * reads the result through getSelectedItem. When keysList has entries, each tag is a KeyValuePair
 * made from the key at the same index and the item's string; otherwise the tag is the item itself.
 * Cancel dismisses without changing the selection.
 */
package com.dravivio.horizonqms.qmsmobile.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.models.KeyValuePair;

import java.util.ArrayList;

public class RadioButtonSelectionDialog extends Dialog {

    private int title;
    private ArrayList<? extends Object> itemsList;
    private ArrayList<? extends Object> keysList;
    private Object selectedItem = null;

    /**
     * The keysList index for the item being added, advanced once per item.
     */
    int counter =0;
    KeyValuePair keyValuePair = null;

    public RadioButtonSelectionDialog(Context context, @StringRes int title, ArrayList<? extends Object> keysList, ArrayList<? extends Object> itemsList,  Object defaultSelectedValue, DialogInterface.OnDismissListener onDismissListener){
        super(context);
        this.title = title;
        this.itemsList = itemsList;
        this.keysList =keysList;
        this.setOnDismissListener(onDismissListener);
        // The selection starts as the default and stays that way if the dialog is cancelled or
        // closed without a tap.
        this.selectedItem =defaultSelectedValue;
    }

    public Object getSelectedItem() {
        return selectedItem;
    }

    @Override
    public void show() {
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.radio_button_list_dialog);

        ScrollView scrollView = (ScrollView)findViewById(R.id.radio_group_scroll_view);
        scrollView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // A fixed height taken from a dimension keeps long lists scrolling inside the dialog.
        scrollView.getLayoutParams().height = (int)(getContext().getResources().getDimension(R.dimen.dialog_height_medium));

        TextView dialogTitle = (TextView) findViewById(R.id.dialog_title);
        TextView cancelText = (TextView) findViewById(R.id.cancel_dialog);
        RadioGroup rg = (RadioGroup) findViewById(R.id.radio_group);
        dialogTitle.setText(title);

        for(final Object item : itemsList) {
            final RadioButton rb = new RadioButton(getContext());
            rb.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,(int)(getContext().getResources().getDimension(R.dimen.radio_button_height))));
            rb.setTextSize(16);
            rb.setText(item.toString());
            // When keysList is not empty, it needs at least as many entries as itemsList, or
            // get(counter) throws.
            if(keysList.size()>0){
                keyValuePair = new KeyValuePair(String.valueOf(keysList.get(counter)), String.valueOf(item));
                rb.setTag(keyValuePair);
            }else{
                rb.setTag(item);
            }
            // The default is compared with the item itself, not the tag; with keys, a tap stores a
            // KeyValuePair instead.
            if(selectedItem != null)
                rb.setChecked(selectedItem.equals(item));
            rg.addView(rb);
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag becomes the selection before dismiss(), so the dismiss listener
                    // already sees the new value.
                    selectedItem = rb.getTag();
                    dismiss();
                }
            });
            counter++;
        }

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The parent show() is called only after every button exists.
        super.show();
    }
}
