/*
 * Creates views with id 7 through RalmeVelManager, showing "Some text" with a yellow highlight. It
 * checks that gestures reach the host's recorded events with that id, and that htmlStyles become
 * TextView size, spacing, colour, gravity, padding and line spacing. It also checks that the
 * highlight span shifts with the alignment and that fontFamily loads a font or keeps the current
 * typeface.
 */
package com.RalmeVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spanned;
import android.view.Gravity;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ReactStylesDiffMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The view as React Native creates it: its gestures and htmlStyles. */
@RunWith(RobolectricTestRunner.class)
public class NativeHTMLViewTest {
    private static NativeHTMLView create(TestHost host, JavaOnlyMap htmlStyles) {
        RalmeVelManager manager = new RalmeVelManager();
        NativeHTMLView view = manager.createView(7, host.themed, null, null, null);
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(
                "contentInfo", JavaOnlyMap.of("text", "Some text", "highlightColor", "#FFFF00"),
                "htmlStyles", htmlStyles)));
        return view;
    }

    @Test
    public void gesturesReachJsWithTheViewId() {
        try (TestHost host = new TestHost()) {
            NativeHTMLView view = create(host, new JavaOnlyMap());
            view.performClick();
            view.performLongClick();
            TestHost.doubleTap(view);
            // Each gesture yields exactly one event, in this order; the double tap adds only
            // onDoubleTap.
            assertEquals(List.of("onClick 7", "onLongClick 7", "onDoubleTap 7"), host.events);
        }
    }

    @Test
    public void htmlStylesApplyToTheView() {
        try (TestHost host = new TestHost()) {
            NativeHTMLView view = create(host, JavaOnlyMap.of("fontSize", 20, "letterSpacing", 2.0, "color", "#FF0000",
                    "textAlign", "center", "marginTop", 4, "marginBottom", 6, "paddingHorizontal", 8, "lineHeight", 30));
            assertEquals(PixelUtil.toPixelFromSP(20), view.getTextSize(), 0.01);
            // letterSpacing 2 at fontSize 20 is 2 / 20 = 0.1 em.
            assertEquals(0.1f, view.getLetterSpacing(), 0.0001);
            assertEquals(Color.RED, view.getCurrentTextColor());
            assertEquals(Gravity.CENTER_HORIZONTAL, view.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
            // The top and bottom margins become top and bottom padding, and paddingHorizontal
            // becomes the left and right padding.
            assertEquals((int) PixelUtil.toPixelFromDIP(4), view.getPaddingTop());
            assertEquals((int) PixelUtil.toPixelFromDIP(6), view.getPaddingBottom());
            assertEquals((int) PixelUtil.toPixelFromDIP(8), view.getPaddingLeft());
            assertEquals((int) PixelUtil.toPixelFromDIP(8), view.getPaddingRight());
            // The multiplier is lineHeight in pixels divided by the paint's font spacing.
            assertEquals(PixelUtil.toPixelFromSP(30) / view.getPaint().getFontSpacing(), view.getLineSpacingMultiplier(), 0.0001);
            // the highlight is shifted for the alignment: 200 px of content on a 300 px line
            assertEquals(50, highlight(view).getAlignAdjustment(0, 300, 200));
            assertEquals(0, highlight(view).getAlignAdjustment(0, 300, 400));

            view.setStyle(JavaOnlyMap.of("textAlign", "right"));
            // Right alignment shifts by 300 - 200 = 100, while justify gives no shift.
            assertEquals(100, highlight(view).getAlignAdjustment(0, 300, 200));
            view.setStyle(JavaOnlyMap.of("textAlign", "justify"));
            assertEquals(0, highlight(view).getAlignAdjustment(0, 300, 200));
            // letterSpacing is in ems of the default size 14 without a fontSize
            view.setStyle(JavaOnlyMap.of("letterSpacing", 7.0));
            // This call gives no fontSize, so the spacing is 7 / 14 = 0.5 em, not a value based on
            // the earlier 20.
            assertEquals(0.5f, view.getLetterSpacing(), 0.0001);
        }
    }

    /**
     * Returns the first highlight span in the view's text.
     */
    private static PaddingBackgroundColorSpan highlight(NativeHTMLView view) {
        Spanned text = (Spanned) view.getText();
        return text.getSpans(0, text.length(), PaddingBackgroundColorSpan.class)[0];
    }

    @Test
    public void fontFamilyLoadsTheAppFontOrKeepsTheTypeface() {
        try (TestHost host = new TestHost()) {
            NativeHTMLView view = create(host, JavaOnlyMap.of("fontFamily", "DejaVuSans"));
            Typeface font = view.getTypeface();
            assertNotEquals(Typeface.DEFAULT, font);
            view.setStyle(JavaOnlyMap.of("fontFamily", "NoSuchFont"));
            // An unknown family leaves the typeface unchanged, down to the same instance.
            assertSame(font, view.getTypeface());
        }
    }
}
