/*
 * Builds a vertical column whose last child is the main button; addNewButton inserts each labelled
 * row just above it, hidden unless the menu is open. Tapping the main button toggles between
 * expand, which fades every row in, and collapse, which fades the rows out and then hides them.
 * The listener hears each change. setLabelsPosition moves every label to the chosen side of its
 * button, and disabling the menu closes it at once.
 */
package com.dravivio.horizonqms.qmsmobile.components.fab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.R;

import java.util.ArrayList;

/**
 * Vertical menu: a main button at the bottom that expands or collapses a column of labelled
 * buttons above it. The main button's icon is android:src from the layout, or add_icon.
 */
public class FloatingActionsMenu extends LinearLayout {

    public static final int LABELS_ON_LEFT_SIDE = 0;
    public static final int LABELS_ON_RIGHT_SIDE = 1;

    public interface OnFloatingActionsMenuUpdateListener {
        void onMenuExpanded();

        void onMenuCollapsed();
    }

    /**
     * Created here rather than inflated, so it exists before any row is added and stays the last
     * child.
     */
    private final FloatingActionButton mainButton;
    private final ArrayList<LinearLayout> rows = new ArrayList<>();
    /**
     * True from expand until collapse or collapseImmediately; rows added in that time start out
     * visible.
     */
    private boolean expanded = false;
    private int labelsPosition = LABELS_ON_LEFT_SIDE;
    private OnFloatingActionsMenuUpdateListener listener;

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Fixed left-to-right so that child index 0 is always the left side; placeRow relies on
        // this to put each label on the requested side.
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
        setGravity(Gravity.RIGHT | Gravity.BOTTOM);

        mainButton = new FloatingActionButton(context);
        // Reads android:src as a resource id. It is 0 when the attribute is missing or attrs is
        // null, and then the icon falls back to add_icon.
        int src = attrs != null ? attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0) : 0;
        if (src != 0)
            mainButton.setImageResource(src);
        else
            mainButton.setDrawable(R.drawable.add_icon, R.color.icon_fab);
        mainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded)
                    collapse();
                else
                    expand();
            }
        });
        addView(mainButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Adds a hidden button, with its label, above the existing ones.
     *
     * @param mini      whether the button uses the mini size
     * @param showLabel whether the label is shown beside the button
     */
    public FloatingActionButton addNewButton(@IdRes int id, @StringRes int label, @DrawableRes int icon, boolean mini, boolean showLabel) {
        Context context = getContext();
        final FloatingActionButton button = new FloatingActionButton(context);
        button.setId(id);
        button.setSize(mini ? FloatingActionButton.SIZE_MINI : FloatingActionButton.SIZE_NORMAL);
        button.setDrawable(icon, R.color.icon_fab);

        TextView labelView = new TextView(context);
        labelView.setText(label);
        labelView.setTextColor(Color.argb(0xDE, 0, 0, 0));
        int padding = dp(6);
        labelView.setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(4));
        labelView.setBackground(background);
        // A hidden label is GONE and takes no room, but it stays in the row so placeRow can still
        // find it.
        labelView.setVisibility(showLabel ? VISIBLE : GONE);
        // Tapping the label acts as tapping its button and runs whatever click listener the caller
        // sets on the returned button.
        labelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                button.performClick();
            }
        });

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // A row added while the menu is open shows at once; otherwise expand reveals it later.
        row.setVisibility(expanded ? VISIBLE : GONE);
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.setMargins(dp(8), 0, dp(8), 0);
        row.addView(labelView, labelParams);
        row.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        rows.add(row);
        placeRow(row);
        // Each new row goes directly above the main button.
        addView(row, indexOfChild(mainButton), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    /**
     * LABELS_ON_LEFT_SIDE (0, as for a left-to-right layout) or LABELS_ON_RIGHT_SIDE (1). The menu
     * keeps to the side of its buttons: right for 0, left for 1.
     */
    public void setLabelsPosition(int labelsPosition) {
        this.labelsPosition = labelsPosition;
        setGravity((labelsPosition == LABELS_ON_RIGHT_SIDE ? Gravity.LEFT : Gravity.RIGHT) | Gravity.BOTTOM);
        for (LinearLayout row : rows)
            placeRow(row);
    }

    private void placeRow(LinearLayout row) {
        // The label is the row's TextView, while the button is an image button and not a TextView,
        // so this test tells them apart whichever order they are in.
        View label = row.getChildAt(0) instanceof TextView ? row.getChildAt(0) : row.getChildAt(1);
        row.removeView(label);
        // Index 0 puts the label left of the button and index 1 puts it right of the button, since
        // the row is laid out left to right.
        row.addView(label, labelsPosition == LABELS_ON_RIGHT_SIDE ? 1 : 0);
    }

    public Drawable getFabMenuDrawable() {
        return mainButton.getDrawable();
    }

    public void setDrawable(@DrawableRes int drawableID, int colorID) {
        mainButton.setDrawable(drawableID, colorID);
    }

    public void setIcon(Drawable drawable) {
        mainButton.setImageDrawable(drawable);
    }

    public boolean isExpanded() {
        return expanded;
    }

    private void expand() {
        // Opening is skipped when the menu is already open or is disabled.
        if (expanded || !isEnabled())
            return;
        expanded = true;
        for (LinearLayout row : rows) {
            // Alpha is reset to 0 before the row is shown, so a row still fading out from a
            // collapse fades back in from transparent.
            row.setAlpha(0f);
            row.setVisibility(VISIBLE);
            row.animate().alpha(1f).setDuration(150).start();
        }
        if (listener != null)
            listener.onMenuExpanded();
    }

    /**
     * Hides the labelled buttons with a short fade.
     */
    public void collapse() {
        if (!expanded)
            return;
        expanded = false;
        for (final LinearLayout row : rows) {
            row.animate().alpha(0f).setDuration(150).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // The row is hidden only if the menu is still closed when the fade ends, so
                    // expanding during the 150 ms fade leaves the row visible.
                    if (!expanded)
                        row.setVisibility(GONE);
                }
            }).start();
        }
        if (listener != null)
            listener.onMenuCollapsed();
    }

    public void collapseImmediately() {
        if (!expanded)
            return;
        expanded = false;
        for (LinearLayout row : rows) {
            // Cancelling stops a running fade, and its end action then does not run, so the row is
            // hidden here instead.
            row.animate().cancel();
            row.setVisibility(GONE);
        }
        if (listener != null)
            listener.onMenuCollapsed();
    }

    /**
     * A disabled menu collapses and its main button stops responding.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The menu collapses before the main button is disabled, and the listener hears
        // onMenuCollapsed if the menu was open.
        if (!enabled)
            collapseImmediately();
        mainButton.setEnabled(enabled);
        mainButton.setAlpha(enabled ? 1f : 0.5f);
    }

    private int dp(int value) {
        // Converts density-independent pixels to whole pixels and drops the fraction. For example,
        // dp(6) at density 1.5 gives 9, and dp(8) at 1.33 gives 10 (10.64 truncated).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
