/*
 * Shows a modal sheet pinned to the bottom of the window and fills it with rows appended one at a
 * time. The constructor applies the sheet style, inflates the base layout, writes the title into
 * the header and sizes the window. Callers then call the item and divider methods in the order the
 * rows should appear, since each one appends to the same container. Each item row is either
 * enabled with its click listener, or greyed out with no listener.
 */
package com.dravivio.horizonqms.qmsmobile.components;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

public class BottomSheetDialog extends Dialog {

    /**
     * Fields
     */

    // Dialog title
    private String title;

    /**
     * Constructor
     */
    public BottomSheetDialog(Context context, String title) {
        // The dialog style has to go to the superclass constructor, because a dialog's theme is
        // fixed when it is created.
        super(context, R.style.BottomSheetDialog);

        // Set sheet title
        this.title = title;
        // This sets the window title only; the visible header text view is filled separately
        // below.
        setTitle(title);

        // Set window style and UI
        setContentView(R.layout.component_bottom_sheet);
        setCancelable(true);

        // Update header text
        final TextView bottomSheetHeaderTextView = (TextView)findViewById(R.id.bottom_sheet_header_text);
        // The lookup works only after setContentView; the null check lets a layout without a
        // header still build.
        if(bottomSheetHeaderTextView != null) {
            bottomSheetHeaderTextView.setText(this.title);
        }

        // Is it's tablet
        boolean isTablet = getContext().getResources().getBoolean(R.bool.isTablet);
        // Tablets get a fixed width from dimens and phones span the full width; height wraps
        // content in both, so the sheet grows as rows are added.
        if(isTablet) {

            Resources r = getContext().getResources();
            getWindow().setLayout((int)r.getDimension(R.dimen.bottom_sheet_width), WindowManager.LayoutParams.WRAP_CONTENT );
        } else {

            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT );
        }

        getWindow().setGravity(Gravity.BOTTOM);
    }

    /**
     * Class Methods
     */

    // Add new bottom sheet item
    public void addBottomSheetItem(
            @StringRes int itemText,
            @DrawableRes int itemIcon,
            boolean isEnabled,
            View.OnClickListener onClickListener) {

        // The container is looked up on every call; if it is missing, the item is dropped without
        // error.
        LinearLayout itemsContainerLayout = (LinearLayout)findViewById(R.id.bottom_sheet_items_container);
        if(itemsContainerLayout != null) {

            // The row is inflated detached and then appended, so it lands below every earlier item
            // or divider.
            View childLayout = getLayoutInflater().inflate(R.layout.component_bottom_sheet_item, null, false);
            if(childLayout != null) {

                // Add item to the items container
                itemsContainerLayout.addView(childLayout);

                // Get item layout
                RelativeLayout itemLayout = (RelativeLayout) childLayout.findViewById(R.id.bottom_sheet_item);

                // Load item model data
                ImageView itemIconImage = (ImageView)childLayout.findViewById(R.id.bottom_sheet_item_icon);
                TextView itemTextView = (TextView)childLayout.findViewById(R.id.bottom_sheet_item_text);
                itemTextView.setText(itemText);

                // Setup as enabled or disabled
                itemLayout.setEnabled(isEnabled);
                // Enabled rows use the normal icon and text colours and get the listener; disabled
                // rows use the disabled colour and no listener is attached.
                if(isEnabled) {

                    LayoutHelper.setDrawable(itemIconImage.getContext(), itemIconImage, itemIcon, R.color.icon);
                    itemTextView.setTextColor(LayoutHelper.getColor(itemTextView.getContext(), R.color.text_primary));

                    // Add OnClick listener
                    itemLayout.setOnClickListener(onClickListener);
                } else {

                    LayoutHelper.setDrawable(itemIconImage.getContext(), itemIconImage, itemIcon, R.color.disabled_action);
                    itemTextView.setTextColor(LayoutHelper.getColor(itemTextView.getContext(), R.color.disabled_action));
                }


            }
        }
    }

    // Add bottom sheet divider
    public void addBottomSheetDivider() {

        LinearLayout itemsContainerLayout = (LinearLayout)findViewById(R.id.bottom_sheet_items_container);
        if(itemsContainerLayout != null) {

            // Dividers go into the same container as items, so their position follows call order.
            View childLayout = getLayoutInflater().inflate(R.layout.component_divider_horizontal, null);
            itemsContainerLayout.addView(childLayout);
        }
    }
}
