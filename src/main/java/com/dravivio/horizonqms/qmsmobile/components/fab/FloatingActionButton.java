package com.dravivio.horizonqms.qmsmobile.components.fab;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

/**
 * Support-library floating action button with a tinted-icon setter and slide out/in animations
 * for hiding while a list scrolls. The animations move the button and leave its visibility alone.
 */
public class FloatingActionButton extends android.support.design.widget.FloatingActionButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the icon, tinted with the colour, as LayoutHelper.setDrawable does for an ImageView.
     */
    public void setDrawable(@DrawableRes int drawableID, @ColorRes int colorID) {
        LayoutHelper.setDrawable(getContext(), this, drawableID, colorID);
    }

    /**
     * Slides the button below the bottom edge of its parent.
     */
    public void animateFabOut() {
        int bottomMargin = 0;
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
            bottomMargin = ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin;
        animate().translationY(getHeight() + bottomMargin).setInterpolator(new AccelerateInterpolator(2)).start();
    }

    /**
     * Slides the button back to its place.
     */
    public void animateFabIn() {
        animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
    }
}
