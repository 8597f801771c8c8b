/*
 * Draws the TextView as usual. When the count set through setBadgeCount is above zero, it also
 * paints a filled circle with the count on it near the top of the tab. removeBadge sets the count
 * back to zero, which hides the badge.
 */
package com.dravivio.horizonqms.qmsmobile.components.bottombar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One BottomBar tab: a TextView (title and icon from its layout) that can draw a count badge at
 * its top end.
 */
public class BottomBarTab extends TextView {

    private int badgeCount = 0;
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BottomBarTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        badgePaint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
        badgeTextPaint.setColor(Color.WHITE);
        badgeTextPaint.setTextAlign(Paint.Align.CENTER);
        // The size is 11 scaled pixels, so the badge text follows the user's font size setting.
        badgeTextPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setBadgeCount(int count) {
        badgeCount = count;
        invalidate();
    }

    public void removeBadge() {
        setBadgeCount(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (badgeCount <= 0)
            return;
        // Counts above 99 show as 99+, which keeps the badge small.
        String text = badgeCount > 99 ? "99+" : String.valueOf(badgeCount);
        // The radius is 0.8 of the text size, grown to half the text width plus 4 px when the text
        // is wider, as with 99+.
        float radius = Math.max(badgeTextPaint.getTextSize() * 0.8f, badgeTextPaint.measureText(text) / 2 + 4);
        // Placed a little toward the middle from the top end corner.
        float cx = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? getWidth() / 4f : getWidth() * 3 / 4f;
        float cy = radius + getPaddingTop() / 2f;
        canvas.drawCircle(cx, cy, radius, badgePaint);
        canvas.drawText(text, cx, cy - (badgeTextPaint.descent() + badgeTextPaint.ascent()) / 2, badgeTextPaint);
    }
}
