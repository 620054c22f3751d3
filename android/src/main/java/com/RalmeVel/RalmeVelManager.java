/*
 * Ties the view and its shadow node to React Native: props named contentInfo and htmlStyles reach
 * the view here and the shadow node through its own ReactProp setters, so drawing and measuring
 * work from the same data.
 */
package com.RalmeVel;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

/**
 * Exposes NativeHTMLView to React Native as "RalmeVel". Its size is measured by
 * NativeHTMLViewShadowNode.
 */
public class RalmeVelManager extends BaseViewManager<NativeHTMLView, NativeHTMLViewShadowNode> {

    public static final String REACT_CLASS = "RalmeVel";

    public RalmeVelManager() {
        super();
    }

    /**
     * Each shadow node starts with a fresh paint and no text until contentInfo arrives.
     */
    public NativeHTMLViewShadowNode createShadowNodeInstance() {
        return new NativeHTMLViewShadowNode();
    }

    @Override
    public Class<NativeHTMLViewShadowNode> getShadowNodeClass() {
        return NativeHTMLViewShadowNode.class;
    }

    /**
     * Return a TextView which will be later hydrated with the provided
     * {@param context}
     */
    @Override
    protected NativeHTMLView createViewInstance(ThemedReactContext context) {
        return new NativeHTMLView(context);
    }

    @ReactProp(name = "contentInfo")
    public void setNewText(NativeHTMLView view, ReadableMap text) {
        // The view stores the map and rebuilds its text at once.
        view.setNewText(text);
    }

    @ReactProp(name = "htmlStyles")
    public void setStyle(NativeHTMLView view, ReadableMap style) {
        // Styles are applied to the view, and its text is rebuilt.
        view.setStyle(style);
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Maps each event name the view sends to the same-named direct-event prop on the
        // JavaScript side.
        return MapBuilder.<String, Object>builder()
                .put("onClick", MapBuilder.of("registrationName", "onClick"))
                .put("onLongClick", MapBuilder.of("registrationName", "onLongClick"))
                .put("onDoubleTap", MapBuilder.of("registrationName", "onDoubleTap"))
                .build();
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public void updateExtraData(NativeHTMLView root, Object extraData) {
    }
}
