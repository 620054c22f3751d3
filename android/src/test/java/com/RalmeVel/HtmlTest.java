/*
 * Renders contentInfo maps through NativeHTMLView.getSpannable with no highlight ranges and left
 * alignment, then checks the resulting string and the type and offsets of each span. The highlight
 * is checked twice: as a span, and by counting green pixels in a view drawn to a bitmap. The image
 * test builds a PNG data URI and checks its scaled bounds, its baseline shift, the pixels it draws
 * and the grey placeholder given to a non-data source. Native graphics mode is turned on only for
 * the tests that decode or draw.
 */
package com.RalmeVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.Pair;
import android.view.View;

import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/** contentInfo to spans, through NativeHTMLView.getSpannable as the view and the shadow node call it. */
@RunWith(RobolectricTestRunner.class)
public class HtmlTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Passes an empty range list and "left"; any highlight span in the result therefore comes from
     * getSpannable itself.
     */
    private Spanned render(JavaOnlyMap info) {
        return NativeHTMLView.getSpannable(context, info, new ArrayList<Pair<Integer, Integer>>(), "left");
    }

    /**
     * Asserts that exactly one span of the type exists, naming the type on failure, checks its
     * start and end, and returns it.
     */
    private static <T> T only(Spanned text, Class<T> type, int start, int end) {
        T[] spans = text.getSpans(0, text.length(), type);
        assertEquals(type.getSimpleName(), 1, spans.length);
        assertEquals(start, text.getSpanStart(spans[0]));
        assertEquals(end, text.getSpanEnd(spans[0]));
        return spans[0];
    }

    @Test
    public void tagsBecomeTextAndSpans() {
        Spanned text = render(JavaOnlyMap.of("text",
                "<p>One \n <b>b</b><i>i</i><u>u</u>x<sup>2</sup>y<sub>j</sub> &lt;&amp;&gt;<br>"
                        + "<a href=\"https://a.example\">link</a></p><div>end</div>",
                "primaryColor", "#1E88E5"));
        // Traced through the converter: "One \n " collapses to "One ". The b, i, u, x, sup, y and
        // sub characters take offsets 4 to 10, and " <&>" takes 11 to 14. br adds the newline at
        // 15, the link covers 16-20, the closing p adds "\n\n", the opening div adds nothing after
        // that, and the closing div adds "\n\n".
        assertEquals("One biux2yj <&>\nlink\n\nend\n\n", text.toString());
        // Bold and italic are both StyleSpans, so each is found by the character it covers rather
        // than with only().
        assertEquals(android.graphics.Typeface.BOLD, text.getSpans(4, 5, StyleSpan.class)[0].getStyle());
        assertEquals(android.graphics.Typeface.ITALIC, text.getSpans(5, 6, StyleSpan.class)[0].getStyle());
        only(text, UnderlineSpan.class, 6, 7);
        only(text, SuperscriptSpan.class, 8, 9);
        only(text, SubscriptSpan.class, 10, 11);
        assertEquals("https://a.example", only(text, URLSpan.class, 16, 20).getURL());
        assertEquals(Color.parseColor("#1E88E5"), only(text, ForegroundColorSpan.class, 16, 20).getForegroundColor());

        // without primaryColor a link keeps the link colour
        Spanned plain = render(JavaOnlyMap.of("text", "<a href=\"x\">link</a>"));
        assertEquals(0, plain.getSpans(0, plain.length(), ForegroundColorSpan.class).length);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void highlightColorPaintsBehindTheText() {
        // The HTML is 30 characters long, while the text "Highlighted text\n\n" is 18.
        String html = "<p>Highlighted <b>text</b></p>";
        Spanned text = render(JavaOnlyMap.of("text", html, "highlightColor", "#00FF00"));
        // the range counts the raw HTML; the span ends with the text
        only(text, PaddingBackgroundColorSpan.class, 0, text.length());
        // An empty highlightColor adds no highlight span.
        assertEquals(0, render(JavaOnlyMap.of("text", html, "highlightColor", ""))
                .getSpans(0, text.length(), PaddingBackgroundColorSpan.class).length);

        // #00FF00 is exactly Color.GREEN, so only the highlight can produce these pixels; without
        // a highlightColor none appear.
        assertTrue(greenPixels(JavaOnlyMap.of("text", html, "highlightColor", "#00FF00")) > 100);
        assertEquals(0, greenPixels(JavaOnlyMap.of("text", html)));
    }

    /**
     * Lays the view out at exactly 400 x 200, draws it into a bitmap of the same size and counts
     * pixels that are exactly green.
     */
    private int greenPixels(JavaOnlyMap info) {
        NativeHTMLView view = new NativeHTMLView(context);
        view.setNewText(info);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 200);
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 200; y++) {
                if (bitmap.getPixel(x, y) == Color.GREEN) count++;
            }
        }
        return count;
    }

    @Test
    @Config(qualifiers = "xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inlinePngIsScaledAndShiftedAndOtherSourcesGetThePlaceholder() {
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        // A 4 x 4 red PNG encoded without line breaks, so it fits in one attribute value.
        String src = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        Spanned text = render(JavaOnlyMap.of("scale", 1.5, "text",
                "a<img src=\"" + src + "\" style=\"width: 40px; height: 12px; vertical-align: -3px\">b"));

        // 40 x 12 style px at scale 1.5 and density 2; vertical-align -3px puts the bottom 6 px below the baseline
        ImageSpan span = only(text, ImageSpan.class, 1, 2);
        assertSame(VerticalImageSpan.class, span.getClass());
        // 40 x 12 style px times scale 1.5 times density 2 gives 120 x 36.
        assertEquals(new Rect(0, 0, 120, 36), span.getDrawable().getBounds());
        Layout layout = StaticLayout.Builder.obtain(text, 0, text.length(), new TextPaint(), 500).build();
        // The bottom sits 6 px below the baseline, so the top is at 6 - 36 = -30. getSize widens
        // the line to at least 30 px of ascent and 6 px of descent.
        assertTrue(-layout.getLineAscent(0) >= 30 && layout.getLineDescent(0) >= 6);

        Bitmap canvas = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Drawing at x 10 and baseline y 50 translates to (10, 50 + 6 - 36) = (10, 20), so the
        // image covers y 20 to 55 inclusive. The four pixels probe the first and last red rows and
        // the transparent rows just outside them.
        span.draw(new Canvas(canvas), text, 1, 2, 10, 0, 50, 100, new TextPaint());
        assertEquals(Color.RED, canvas.getPixel(20, 55));
        assertEquals(Color.RED, canvas.getPixel(20, 20));
        assertEquals(0, canvas.getPixel(20, 56));
        assertEquals(0, canvas.getPixel(20, 19));

        // without a style the image keeps its own 4 x 4 px, times the density
        ImageSpan bare = only(render(JavaOnlyMap.of("text", "<img src=\"" + src + "\">")), ImageSpan.class, 0, 1);
        // A 4 x 4 image at density 2 gives bounds of 8 x 8.
        assertEquals(new Rect(0, 0, 8, 8), bare.getDrawable().getBounds());

        // A source that is not a data URI gets a plain ImageSpan around the grey placeholder, with
        // non-empty bounds.
        ImageSpan other = only(render(JavaOnlyMap.of("text", "<img src=\"https://a.example/x.png\">")), ImageSpan.class, 0, 1);
        assertSame(ImageSpan.class, other.getClass());
        assertEquals(Color.GRAY, ((ColorDrawable) other.getDrawable()).getColor());
        assertTrue(!other.getDrawable().getBounds().isEmpty());
    }
}
