/*
 * A text view that shows HTML content from React Native and reports clicks, long clicks and double
 * taps back to it as events. Content from setNewText and style from setStyle arrive separately and
 * are kept; each triggers redraw, which rebuilds the spanned text with the current horizontal
 * gravity as its alignment. getSpannable is static so the shadow node can build the same text when
 * measuring.
 */
package com.RalmeVel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.PixelUtil;

import java.util.ArrayList;

public class NativeHTMLView extends AppCompatTextView {
    private ReadableMap currentText;
    private Helpers h;
    private Context context;

    public NativeHTMLView(Context context) {
        super(context);
        this.context = context;
        this.h = new Helpers(context);

        // Double taps are detected from the raw touches the touch listener below passes in, and
        // are reported as onDoubleTap.
        final GestureDetector gd = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                h.sendEventToReactNative("onDoubleTap", getId());
                return true;
            }
        });

        // Lets links in the spanned text respond to taps.
        this.setMovementMethod(LinkMovementMethod.getInstance());

        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                h.sendEventToReactNative("onLongClick", getId());
                return true;
            }
        });

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                h.sendEventToReactNative("onClick", getId());
            }
        });

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motion) {
                // Every touch goes through the detector first; its result is what this listener
                // reports as handled.
                return gd.onTouchEvent(motion);
            }
        });
    }

    /**
     * Reads text, highlightColor, primaryColor and scale, defaulting to empty text, no highlight,
     * null and 1. highlightRanges is filled here and passed on, so callers hand in a fresh list.
     */
    static Spanned getSpannable(Context context, ReadableMap info, ArrayList<Pair<Integer, Integer>> highlightRanges, String alignment){
        String text = info.hasKey("text") ?
                info.getString("text") : "";
        String highlightColor = info.hasKey("highlightColor") ?
                info.getString("highlightColor") : "";
        String primaryColor = info.hasKey("primaryColor") ?
                info.getString("primaryColor") : null;
        Double scale = info.hasKey("scale") ?
                info.getDouble("scale") : 1d;

        // padding around images, grows with the content scale
        int imagePadding = (int) (scale * 5f);

        // A non-empty highlight color adds one range over the whole text, for example 0 to 42 for
        // 42 characters.
        if(!highlightColor.equals("")){
            highlightRanges.add(new Pair<>(0, text.length()));
        }
        return Html.fromHtml(text, new LatexParser(context, scale), highlightRanges, highlightColor, primaryColor, imagePadding, alignment);
    }

    public void setNewText(ReadableMap newText){
        this.currentText = newText;
        redraw();
    }

    private void redraw(){
        if(currentText == null) return;
        // Maps the horizontal gravity bits to an alignment name: CENTER_HORIZONTAL gives center,
        // RIGHT gives right, and anything else, including none, gives left.
        String alignment = (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL ? "center" : (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? "right" : "left";
        ArrayList<Pair<Integer, Integer>> highlightRanges = new ArrayList<>();
        setText(getSpannable(getContext(), currentText, highlightRanges, alignment));
    }

    public void setStyle(ReadableMap info){
        if(info.hasKey("fontFamily")){
            Typeface font = this.h.getFontFamily(info.getString("fontFamily"));
            if (font != null) this.setTypeface(font);
        }
        if(info.hasKey("fontSize")) this.setTextSize(info.getInt("fontSize"));
        if(info.hasKey("letterSpacing")) {
            // letterSpacing is divided by the font size to give ems, using 14 when this map has no
            // fontSize; letterSpacing 2 with fontSize 20 gives 0.1.
            float fontSize = info.hasKey("fontSize") ? info.getInt("fontSize") : 14f;
            this.setLetterSpacing((float) info.getDouble("letterSpacing") / fontSize);
        }
        if(info.hasKey("color")) this.setTextColor(Color.parseColor(info.getString("color")));
        if(info.hasKey("textAlign")) {
            switch(info.getString("textAlign")){
                case "center":
                    // Masking keeps only horizontal bits, so this sets CENTER_HORIZONTAL and
                    // clears any vertical gravity; redraw reads it back as the alignment.
                    this.setGravity(Gravity.HORIZONTAL_GRAVITY_MASK & Gravity.CENTER_HORIZONTAL);
                    break;
                case "right":
                    this.setGravity(Gravity.HORIZONTAL_GRAVITY_MASK & Gravity.RIGHT);
                    break;
                case "left":
                    this.setGravity(Gravity.HORIZONTAL_GRAVITY_MASK & Gravity.LEFT);
                    break;
                default:
                    this.setGravity(Gravity.NO_GRAVITY);
                    break;
            }
        }
        // The margin values are applied as top and bottom padding in pixels, leaving the other
        // sides as they are.
        if(info.hasKey("marginTop")) this.setPadding(this.getPaddingLeft(), (int) PixelUtil.toPixelFromDIP(info.getInt("marginTop")), this.getPaddingRight(), this.getPaddingBottom());
        if(info.hasKey("marginBottom")) this.setPadding(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight(), (int) PixelUtil.toPixelFromDIP(info.getInt("marginBottom")));
        if(info.hasKey("paddingHorizontal")) this.setPadding((int) PixelUtil.toPixelFromDIP(info.getInt("paddingHorizontal")), this.getPaddingTop(), (int) PixelUtil.toPixelFromDIP(info.getInt("paddingHorizontal")), this.getPaddingBottom());
        // Line height becomes a spacing multiplier over the paint's font spacing: 30 px over a
        // spacing of 20 px gives 1.5.
        if(info.hasKey("lineHeight")) this.setLineSpacing(0f, PixelUtil.toPixelFromSP(info.getInt("lineHeight")) / this.getPaint().getFontSpacing());

        // Rebuilds the text because the alignment passed to getSpannable comes from the gravity
        // just set.
        redraw();
    }
}
