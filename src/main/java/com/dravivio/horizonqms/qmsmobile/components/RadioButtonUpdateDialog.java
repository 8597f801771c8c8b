/*
 * A dialog that cannot be cancelled, listing items as radio buttons with an Update action. A tap
 * records the item as pending, and Update is enabled only when the tapped item differs from the
 * committed selection. Pressing Update commits the pending item and calls
 * callbackListener.onFinish, and it does not dismiss the dialog; only the cancel action does. The
 * committed value can also be set from outside through setSelectedItem.
 */
package com.dravivio.horizonqms.qmsmobile.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.network.IAsyncTaskCallbackListener;

import java.util.ArrayList;

public class RadioButtonUpdateDialog extends Dialog {

    private int title;
    private ArrayList<? extends Object> itemsList;
    /**
     * The committed choice: it starts as the default and changes only through Update or
     * setSelectedItem.
     */
    private Object selectedItem = null;
    /**
     * The last tapped item, null until the first tap; Update does nothing while it is null.
     */
    private Object currentItem = null;
    private IAsyncTaskCallbackListener callbackListener;

    public RadioButtonUpdateDialog(Context context, @StringRes int title, ArrayList<? extends Object> itemsList,  Object defaultSelectedValue, DialogInterface.OnDismissListener onDismissListener, IAsyncTaskCallbackListener callbackListener){
        super(context);
        this.title = title;
        this.itemsList = itemsList;
        this.setOnDismissListener(onDismissListener);
        this.selectedItem =defaultSelectedValue;
        this.callbackListener=callbackListener;
    }

    public Object getSelectedItem() {
        return selectedItem;
    }


    public void setSelectedItem(Object selectedItem){
        this.selectedItem = selectedItem;
    }

    @Override
    public void show() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.radio_button_list_dialog);
        // Back and outside taps do not close the dialog, which leaves the cancel action as the way
        // out.
        setCancelable(false);

        TextView dialogTitle = (TextView) findViewById(R.id.dialog_title);
        TextView cancelText = (TextView) findViewById(R.id.cancel_dialog);
        final TextView updateText = (TextView) findViewById(R.id.save_dialog);
        RadioGroup rg = (RadioGroup) findViewById(R.id.radio_group);
        dialogTitle.setText(title);
        updateText.setVisibility(View.VISIBLE);

        for(final Object item : itemsList) {
            final RadioButton rb = new RadioButton(getContext());
            rb.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,(int)(getContext().getResources().getDimension(R.dimen.radio_button_height))));
            rb.setTextSize(16);
            rb.setText(item.toString());
            rb.setTag(item);
            rg.addView(rb);
            if(selectedItem != null) {
                rb.setChecked(selectedItem.equals(item));
                // If the default matches an item, Update starts disabled; if no item matches, it
                // keeps its state from the layout.
                if(selectedItem.equals(item)){
                    updateText.setEnabled(false);
                    updateText.setTextColor(rb.getContext().getResources().getColor(R.color.disabled_action));
                }
            }
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentItem = rb.getTag();
                    // update is only possible when a different item is picked
                    if(selectedItem != null && selectedItem.equals(item)){
                        updateText.setEnabled(false);
                        updateText.setTextColor(rb.getContext().getResources().getColor(R.color.disabled_action));
                    }
                    else {
                        updateText.setEnabled(true);
                        updateText.setTextColor(rb.getContext().getResources().getColor(R.color.accent));
                    }
                }
            });
        }



        updateText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (currentItem == null) {
                    return;
                }
                // The pending item is committed before onFinish is called, so the callback can
                // read it through getSelectedItem.
                selectedItem = currentItem;
                callbackListener.onFinish(getContext());
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The committed selection keeps its last value, including any change made through
                // Update.
                dismiss();
            }
        });

        super.show();
    }
}
