/*
 * Measures HTML content for React Native's Yoga layout, so the view gets a size before it is
 * drawn. Props arrive as contentInfo and htmlStyles: setNewText builds the spanned text with
 * NativeHTMLView.getSpannable, and setHtmlStyles converts sizes to pixels into the fields and the
 * measuring TextPaint. Both then mark the node updated and dirty, and Yoga calls the measure
 * function, which lays out the text and returns a width and height that include padding, margins
 * and the max-height cap.
 */
package com.RalmeVel;

import android.graphics.Typeface;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Pair;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.yoga.YogaConstants;
import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaMeasureOutput;
import com.facebook.yoga.YogaNode;

import java.util.ArrayList;

import javax.annotation.Nullable;

public class NativeHTMLViewShadowNode extends LayoutShadowNode {
    private ReadableMap mContentInfo;

    /**
     * Paint used only for measuring; its typeface, text size and letter spacing come from
     * setHtmlStyles.
     */
    private TextPaint mTextPaint;
    /**
     * These fields hold pixel values; zero means the style was never given, which for mLineHeight
     * means the font spacing is used and for mMaxHeight means no cap.
     */
    private float mLineHeight;
    private int mMarginTop = 0;
    private int mMarginBottom = 0;
    private int mPaddingLeft = 0;
    private int mPaddingRight = 0;
    private int mMaxHeight = 0;
    private float mFontSize = 0;

    private final YogaMeasureFunction mTextMeasureFunction =
            new YogaMeasureFunction() {
                @Override
                public long measure(
                        YogaNode node,
                        float width,
                        YogaMeasureMode widthMode,
                        float height,
                        YogaMeasureMode heightMode) {
                    TextPaint textPaint = mTextPaint;
                    // Throws if Yoga measures before setNewText has prepared the text.
                    Spanned text =
                            Assertions.assertNotNull(
                                    mPreparedSpannableText, "Spannable element has not been prepared in onBeforeLayout");
                    // isBoring returns metrics only for text it can treat as a single plain line
                    // and null otherwise; the desired width is computed only in the null case,
                    // since the boring branch uses boring.width.
                    BoringLayout.Metrics boring = BoringLayout.isBoring(text, textPaint);
                    float desiredWidth = boring == null ? Layout.getDesiredWidth(text, textPaint) : Float.NaN;

                    // a non-positive or NaN width counts as unconstrained
                    boolean unconstrainedWidth =
                            widthMode == YogaMeasureMode.UNDEFINED || width <= 0 || Float.isNaN(width);

                    Layout layout;
                    // mLineHeight is in px, but the layouts take a multiplier, so it is divided by
                    // the paint's font spacing. Without a lineHeight the font spacing itself is used.
                    float lineHeightPx = mLineHeight > 0 ? mLineHeight : textPaint.getFontSpacing();
                    // lineHeight 30 px over a font spacing of 20 px gives 1.5; without lineHeight
                    // the multiplier is 1.
                    float lineSpacingMultiplier = lineHeightPx / textPaint.getFontSpacing();
                    // Fitting is checked with horizontal padding added: a desired width of 180
                    // with 10 px padding on each side fits a width of 200 but not 199.
                    if (boring == null
                            && (unconstrainedWidth
                            || (!YogaConstants.isUndefined(desiredWidth)
                            && desiredWidth + mPaddingLeft + mPaddingRight <= width))) {
                        // Is used when the width is not known and the text is not `boring`, ie. it's not
                        // single line.
                        layout =
                                StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, (int) Math.ceil(desiredWidth))
                                        .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                                        .setLineSpacing(0, lineSpacingMultiplier)
                                        .setIncludePad(true)
                                        .setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
                                        .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE)
                                        .build();
                    } else if (boring != null
                            && (unconstrainedWidth || boring.width + mPaddingLeft + mPaddingRight <= width)) {
                        // Is used for single-line, boring text when the width is either unknown or bigger
                        // than the width of the text.
                        layout =
                                BoringLayout.make(
                                        text,
                                        textPaint,
                                        boring.width,
                                        Layout.Alignment.ALIGN_NORMAL,
                                        lineSpacingMultiplier,
                                        0f /* spacingAdd */,
                                        boring,
                                        true);
                    } else {
                        // Is used when the width is known and the text does not fit on a single line.
                        layout =
                                (StaticLayout.Builder.obtain(
                                        text,
                                        0,
                                        text.length(),
                                        textPaint,
                                        (int) (width - mPaddingLeft - mPaddingRight)))
                                        .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                                        .setLineSpacing(0.0f, lineSpacingMultiplier)
                                        .setIncludePad(true)
                                        .setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
                                        .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE)
                                        .build();
                    }
                    int verticalMargins = mMarginTop + mMarginBottom;
                    // The height adds both margins and the extra line height beyond the font
                    // spacing: layout height 60, margins totalling 10, and lineHeight 30 over
                    // spacing 20 give 60 + 10 + 10 = 80.
                    int textHeight = (int) (layout.getHeight() + verticalMargins + (lineHeightPx - textPaint.getFontSpacing()));
                    // A positive max height caps the text part but keeps the margins: max 50 with
                    // margins 10 turns 80 into 60.
                    textHeight = mMaxHeight > 0 ? Math.min(mMaxHeight + verticalMargins, textHeight) : textHeight;

                    // Width adds both paddings back, since the wrapping branch laid out at the
                    // given width minus padding.
                    return YogaMeasureOutput.make(layout.getWidth() + mPaddingLeft + mPaddingRight, textHeight);
                }
            };

    /**
     * Set by setNewText and read by the measure function; the copy constructor shares it.
     */
    @Nullable private Spanned mPreparedSpannableText;

    /**
     * The paint starts anti-aliased with the default typeface and size until htmlStyles arrives.
     */
    public NativeHTMLViewShadowNode() {
        initMeasureFunction();
        mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    }

    /**
     * Copies every style field, shares the same TextPaint object and prepared text with the source
     * node, then installs the measure function on the new node.
     */
    private NativeHTMLViewShadowNode(NativeHTMLViewShadowNode node) {
        mPreparedSpannableText = node.mPreparedSpannableText;
        mContentInfo = node.mContentInfo;
        mTextPaint = node.mTextPaint;
        mLineHeight = node.mLineHeight;
        mMarginTop = node.mMarginTop;
        mMarginBottom = node.mMarginBottom;
        mPaddingLeft = node.mPaddingLeft;
        mPaddingRight = node.mPaddingRight;
        mMaxHeight = node.mMaxHeight;
        mFontSize = node.mFontSize;

        initMeasureFunction();
    }

    private void initMeasureFunction() { setMeasureFunction(mTextMeasureFunction); }

    @ReactProp(name = "contentInfo")
    public void setNewText(@Nullable ReadableMap text) {
        mContentInfo = text;
        ArrayList<Pair<Integer, Integer>> highlightRanges = new ArrayList<>();

        // Measurement always builds the text with left alignment, whatever textAlign the view was
        // given, and with a fresh highlight list each time.
        mPreparedSpannableText = NativeHTMLView.getSpannable(getThemedContext(), mContentInfo, highlightRanges, "left");
        markUpdated();
    }

    public LayoutShadowNode copy() {
        return new NativeHTMLViewShadowNode(this);
    }

    /**
     * Also dirties the Yoga node so the measure function runs again with the new text or styles.
     */
    @Override
    public void markUpdated() {
        super.markUpdated();
        super.dirty();
    }

    @ReactProp(name = "htmlStyles")
    public void setHtmlStyles(@Nullable ReadableMap info) {
        if(info.hasKey("fontFamily")){
            Helpers h = new Helpers(getThemedContext());
            Typeface font = h.getFontFamily(info.getString("fontFamily"));
            if (font != null) this.mTextPaint.setTypeface(font);
        }
        if(info.hasKey("fontSize")){
            // Font size is given in sp and stored in px, so the letter-spacing division below
            // works in pixels.
            this.mFontSize = PixelUtil.toPixelFromSP(info.getInt("fontSize"));
            this.mTextPaint.setTextSize(this.mFontSize);
        }
        if(info.hasKey("letterSpacing")) {
            // Converted to px and divided by the font size in px to give ems. fontSize is applied
            // above in the same call, or from an earlier call; never given, it counts as 14, as in
            // the view.
            float letterSpacing = PixelUtil.toPixelFromSP(info.getDouble("letterSpacing"));
            this.mTextPaint.setLetterSpacing(letterSpacing / (this.mFontSize > 0 ? this.mFontSize : PixelUtil.toPixelFromSP(14)));
        }
        // Margins, max height and horizontal padding are converted from dp, and lineHeight from
        // sp, to pixels; one paddingHorizontal value sets both sides.
        if(info.hasKey("marginTop")) this.mMarginTop = (int) PixelUtil.toPixelFromDIP(info.getInt("marginTop"));
        if(info.hasKey("marginBottom")) this.mMarginBottom = (int) PixelUtil.toPixelFromDIP(info.getInt("marginBottom"));
        if(info.hasKey("maxHeight")) this.mMaxHeight = (int) PixelUtil.toPixelFromDIP(info.getInt("maxHeight"));
        if(info.hasKey("lineHeight")) this.mLineHeight = PixelUtil.toPixelFromSP(info.getInt("lineHeight"));
        if(info.hasKey("paddingHorizontal")) {
            this.mPaddingLeft = (int) PixelUtil.toPixelFromDIP(info.getInt("paddingHorizontal"));
            this.mPaddingRight = (int) PixelUtil.toPixelFromDIP(info.getInt("paddingHorizontal"));
        }

        markUpdated();
    }
}
