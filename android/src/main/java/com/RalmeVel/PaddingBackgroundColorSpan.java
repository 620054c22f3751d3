/*
 * Paints a solid background behind each line of a spanned text, sized to the line's text plus its
 * images and shifted for center or right alignment, so the highlight covers the content rather
 * than the full line width.
 */
package com.RalmeVel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.text.style.LineBackgroundSpan;

public class PaddingBackgroundColorSpan implements LineBackgroundSpan {

    private Spannable mSpan;
    private int mBackgroundColor;
    private int mPadding;
    private Rect mBgRect;
    private String mAlignment;

    public PaddingBackgroundColorSpan(int backgroundColor, int padding, Spannable span, String alignment) {
        this.mAlignment = alignment;
        this.mBackgroundColor = backgroundColor;
        this.mPadding = padding;
        this.mBgRect = new Rect();
        this.mSpan = span;
    }

    /**
     * Adds the drawable bounds width of every ImageSpan overlapping the line range; the result is
     * 0 when there are none.
     */
    public static int getImagesWidth(Spannable span, int lineStart, int lineEnd) {
        ImageSpan spans[] = span.getSpans(lineStart, lineEnd, ImageSpan.class);
        int width = 0;
        for(ImageSpan spn: spans) {
            width += spn.getDrawable().getBounds().width();
        }
        return width;
    }

    /**
     * Returns the left shift for the alignment: with left 0, right 300 and width 100, center gives
     * 100, right gives 200, and left or no spare room gives 0.
     */
    public int getAlignAdjustment(int left, int right, int width) {
        int adjustFactor = right - left - width;
        if(this.mAlignment.equals("center") && adjustFactor > 0) {
            return adjustFactor / 2;
        } else if(this.mAlignment.equals("right") && adjustFactor > 0){
            return adjustFactor;
        } else {
            return 0;
        }
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom, CharSequence charSequence, int lineStart, int lineEnd, int lineNumber) {
        int textWidth = Math.round(paint.measureText(charSequence, lineStart, lineEnd));
        int imagesWidth = PaddingBackgroundColorSpan.getImagesWidth(this.mSpan, lineStart, lineEnd);
        int color = paint.getColor();

        textWidth = textWidth + imagesWidth;

        int widthAdjustment = this.getAlignAdjustment(left, right, textWidth);

        // The rectangle extends mPadding past the content on the right; on the last line it also
        // reaches mPadding below the bottom, while other lines stop mPadding above it.
        mBgRect.set(left + widthAdjustment, top, left + textWidth + widthAdjustment + this.mPadding, bottom + (lineEnd == mSpan.length() ? this.mPadding : -this.mPadding));
        paint.setColor(this.mBackgroundColor);
        canvas.drawRect(this.mBgRect, paint);
        // Restores the paint's own color so the caller's paint is left as it was.
        paint.setColor(color);
    }
}
