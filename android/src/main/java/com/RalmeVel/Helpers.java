/*
 * Wraps a context for two jobs shared by the view and its shadow node: sending a named event with
 * an empty payload to React Native for a view id, and loading a typeface from the app's assets.
 */
package com.RalmeVel;

import android.content.Context;
import android.graphics.Typeface;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class Helpers {
    Context context;

    public Helpers(Context context) {
        this.context = context;
    }

    public void sendEventToReactNative(String eventName, Integer id){
        if (context instanceof ReactContext) {
            WritableMap map = Arguments.createMap();
            ((ReactContext) context)
                    .getJSModule(RCTEventEmitter.class)
                    .receiveEvent(id, eventName, map);
        }
    }

    /**
     * Looks up fonts/<name>.ttf; a font that cannot be loaded gives null, which callers skip.
     */
    public Typeface getFontFamily(String fontFamily){
        try {
            String path = "fonts/" + fontFamily + ".ttf";
            return Typeface.createFromAsset(context.getAssets(), path);
        } catch(java.lang.RuntimeException ex) {
            return null;
        }
    }
}
