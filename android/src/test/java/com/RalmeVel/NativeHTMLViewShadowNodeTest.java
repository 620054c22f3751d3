/*
 * Lays out a fresh shadow node with Yoga for each case and compares the resulting heights and
 * widths. This checks wrapping, horizontal padding, margins, maxHeight, and measurement without
 * lineHeight or fontSize. Every node shows the same one-sentence text.
 */
package com.RalmeVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.yoga.YogaConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Yoga sizes the view through the shadow node's measure function; native graphics wraps lines. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeHTMLViewShadowNodeTest {
    private static final String TEXT = "A formula, some words and more words that wrap on a narrow view";

    /**
     * Puts fontSize 16 and lineHeight 20 into the caller's map before laying out, so every
     * height() call uses the same line metrics.
     */
    private static float height(TestHost host, JavaOnlyMap htmlStyles, float width) {
        htmlStyles.putInt("fontSize", 16);
        htmlStyles.putInt("lineHeight", 20);
        return layout(host, htmlStyles, width).getLayoutHeight();
    }

    /**
     * The height is left undefined, so the node's measure function decides it.
     */
    private static NativeHTMLViewShadowNode layout(TestHost host, JavaOnlyMap htmlStyles, float width) {
        NativeHTMLViewShadowNode node = new RalmeVelManager().createShadowNodeInstance();
        node.setThemedContext(host.themed);
        node.updateProperties(new ReactStylesDiffMap(JavaOnlyMap.of(
                "contentInfo", JavaOnlyMap.of("text", TEXT), "htmlStyles", htmlStyles)));
        node.calculateLayout(width, YogaConstants.UNDEFINED);
        return node;
    }

    @Test
    public void textIsMeasuredAtTheWidthWithPaddingMarginsAndMaxHeight() {
        try (TestHost host = new TestHost()) {
            float wide = height(host, new JavaOnlyMap(), 10000);
            float narrow = height(host, new JavaOnlyMap(), 100);
            // At width 10000 the text fits on one line; at 100 it must take at least three.
            assertTrue(narrow > 2 * wide);
            // horizontal padding narrows the text, so it wraps onto more lines
            assertTrue(height(host, JavaOnlyMap.of("paddingHorizontal", 20), 100) > narrow);

            float margins = height(host, JavaOnlyMap.of("marginTop", 5, "marginBottom", 7), 100);
            // Each margin is converted to whole pixels separately, hence the tolerance of 1.
            assertEquals(narrow + (int) PixelUtil.toPixelFromDIP(5) + (int) PixelUtil.toPixelFromDIP(7), margins, 1);

            float capped = height(host, JavaOnlyMap.of("marginTop", 5, "maxHeight", 30), 100);
            // maxHeight caps the height at 30 dp, and the top margin is still added on top of
            // that.
            assertEquals((int) PixelUtil.toPixelFromDIP(30) + (int) PixelUtil.toPixelFromDIP(5), capped, 1);
        }
    }

    @Test
    public void withoutLineHeightOrFontSizeTheTextIsStillMeasured() {
        try (TestHost host = new TestHost()) {
            float narrow = height(host, new JavaOnlyMap(), 100);
            float noLineHeight = layout(host, JavaOnlyMap.of("fontSize", 16), 100).getLayoutHeight();
            // lines keep the font spacing
            assertEquals(narrow, noLineHeight, narrow / 5);
            // letterSpacing is taken in ems of 14
            float plain = layout(host, new JavaOnlyMap(), YogaConstants.UNDEFINED).getLayoutWidth();
            float spaced = layout(host, JavaOnlyMap.of("letterSpacing", 1), YogaConstants.UNDEFINED).getLayoutWidth();
            assertTrue(spaced > plain && spaced < 2 * plain);
        }
    }
}
