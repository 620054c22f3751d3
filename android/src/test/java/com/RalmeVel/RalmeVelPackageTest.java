/*
 * Checks that the package registers exactly one manager, named "RalmeVel". That manager must
 * expose the contentInfo and htmlStyles props and the three direct events in order, and a view it
 * creates must show the HTML's text.
 */
package com.RalmeVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RalmeVelPackageTest {
    @Test
    @SuppressWarnings("unchecked")
    public void registeredManagerCreatesAViewThatShowsContentInfo() {
        try (TestHost host = new TestHost()) {
            List<ViewManager> managers = new RalmeVelPackage().createViewManagers(host);
            assertEquals(1, managers.size());
            ViewManager<NativeHTMLView, ?> manager = managers.get(0);
            assertEquals("RalmeVel", manager.getName());
            assertTrue(manager.getNativeProps().keySet().containsAll(List.of("contentInfo", "htmlStyles")));
            // The comparison is between lists, so the order of the exported events matters.
            assertEquals(List.of("onClick", "onLongClick", "onDoubleTap"),
                    List.copyOf(manager.getExportedCustomDirectEventTypeConstants().keySet()));

            NativeHTMLView view = manager.createView(7, host.themed, null, null, null);
            manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(
                    "contentInfo", JavaOnlyMap.of("text", "<p>Hello <b>world</b></p>"),
                    "htmlStyles", JavaOnlyMap.of("fontSize", 18))));
            // trim removes the newlines that the closing paragraph appends.
            assertEquals("Hello world", view.getText().toString().trim());
        }
    }
}
