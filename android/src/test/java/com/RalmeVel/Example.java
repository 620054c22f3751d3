package com.RalmeVel;

import android.graphics.Rect;
import android.text.SpanWatcher;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.yoga.YogaConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Iterator;

/**
 * The README's example. It does the host's part the way React Native does: takes the manager from
 * RalmeVelPackage, creates the view and the shadow node, hands both the props contentInfo and
 * htmlStyles (JSON from -DcontentInfo and -DhtmlStyles), lays the node out with Yoga at -Dwidth and
 * prints the text, its spans, the measured size and the events JS gets for a click, a long click and
 * a double tap. It is not one of the tests: run it with -Dtest=Example.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {
    @Test
    public void run() throws Exception {
        JavaOnlyMap props = JavaOnlyMap.of(
                "contentInfo", map(System.getProperty("contentInfo", "{}")),
                "htmlStyles", map(System.getProperty("htmlStyles", "{}")));
        float width = Float.parseFloat(System.getProperty("width", "300"));
        try (TestHost host = new TestHost()) {
            RalmeVelManager manager = (RalmeVelManager) new RalmeVelPackage().createViewManagers(host).get(0);
            NativeHTMLView view = manager.createView(1, host.themed, null, null, null);
            manager.updateProperties(view, new ReactStylesDiffMap(props));
            NativeHTMLViewShadowNode node = manager.createShadowNodeInstance();
            node.setThemedContext(host.themed);
            node.updateProperties(new ReactStylesDiffMap(props));
            node.calculateLayout(width, YogaConstants.UNDEFINED);

            Spanned text = (Spanned) view.getText();
            System.out.println("text: " + text.toString().replace("\n", "\\n").replace('\uFFFC', '#'));
            for (Object span : text.getSpans(0, text.length(), Object.class)) {
                if (span instanceof SpanWatcher) continue; // the TextView's own
                String size = "";
                if (span instanceof ImageSpan) {
                    Rect bounds = ((ImageSpan) span).getDrawable().getBounds();
                    size = " " + bounds.width() + "x" + bounds.height() + " px";
                }
                System.out.println("span " + span.getClass().getSimpleName() + " " + text.getSpanStart(span)
                        + "-" + text.getSpanEnd(span) + size);
            }
            System.out.println("measured at width " + width + ": " + node.getLayoutWidth() + " x " + node.getLayoutHeight() + " px");

            view.performClick();
            view.performLongClick();
            TestHost.doubleTap(view);
            System.out.println("events to JS: " + host.events);
        }
    }

    private static JavaOnlyMap map(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        JavaOnlyMap map = new JavaOnlyMap();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = object.get(key);
            if (value instanceof Number) map.putDouble(key, ((Number) value).doubleValue());
            else map.putString(key, String.valueOf(value));
        }
        return map;
    }
}
