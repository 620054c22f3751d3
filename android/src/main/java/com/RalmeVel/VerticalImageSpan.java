package com.RalmeVel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Image span whose bottom sits offset px above the baseline, like CSS vertical-align in px; a
 * negative offset puts it below the baseline.
 */
public class VerticalImageSpan extends ImageSpan {
    private final int mOffset;

    public VerticalImageSpan(Drawable drawable, int offset) {
        super(drawable);
        this.mOffset = offset;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect bounds = getDrawable().getBounds();
        if (fm != null) {
            // Widens the line where the shifted image reaches past the font's ascent or descent.
            int top = -mOffset - bounds.height();
            int bottom = -mOffset;
            fm.ascent = Math.min(fm.ascent, top);
            fm.top = Math.min(fm.top, top);
            fm.descent = Math.max(fm.descent, bottom);
            fm.bottom = Math.max(fm.bottom, bottom);
        }
        return bounds.width();
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        canvas.translate(x, y - mOffset - drawable.getBounds().height());
        drawable.draw(canvas);
        canvas.restore();
    }
}
