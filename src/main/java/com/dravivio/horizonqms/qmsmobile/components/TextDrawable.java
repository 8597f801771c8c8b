/*
 * Draws a circle filled with the colour given to build, then the text in white bold over its
 * centre. The text size is worked out again from the current bounds on every draw. The only way to
 * create one is builder() followed by build(); round() just hands back the same builder.
 */
package com.dravivio.horizonqms.qmsmobile.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * Filled circle in the given colour with short text centred on it, sized to its bounds.
 */
public class TextDrawable extends ShapeDrawable {

    private final Paint textPaint;
    private final String text;

    private TextDrawable(String text, int color) {
        super(new OvalShape());
        this.text = text;
        getPaint().setColor(color);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (text == null)
            return;
        Rect r = getBounds();
        // Text size is the shorter side divided by 2.5, so bounds of 100 by 80 give 32 px.
        textPaint.setTextSize(Math.min(r.width(), r.height()) / 2.5f);
        // Ascent is negative, so moving the baseline by half the sum of descent and ascent centres
        // the glyphs. With ascent -30 and descent 8 the baseline lands 11 px below the centre.
        float y = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, r.exactCenterX(), y, textPaint);
    }

    public static Builder builder() {
        return new Builder();
    }

    public interface IBuilder {
        TextDrawable build(String text, int color);
    }

    public static class Builder implements IBuilder {

        /**
         * The drawable is always a circle; this only returns the builder.
         */
        public IBuilder round() {
            return this;
        }

        @Override
        public TextDrawable build(String text, int color) {
            return new TextDrawable(text, color);
        }
    }
}
