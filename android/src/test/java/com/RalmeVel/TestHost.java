package com.RalmeVel;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.DisplayMetricsHolder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part under Robolectric: the React context that an app gives the views, with JS replaced
 * by an event emitter that records what it receives. Arguments.createMap needs React Native's bridge
 * library, which can't be built here, so it is stood in for with a JavaOnlyMap; close() ends that.
 */
class TestHost extends BridgeReactContext implements RCTEventEmitter, AutoCloseable {
    final List<String> events = new ArrayList<>();
    final ThemedReactContext themed;
    private final MockedStatic<Arguments> arguments = Mockito.mockStatic(Arguments.class);

    TestHost() {
        super(RuntimeEnvironment.getApplication());
        arguments.when(Arguments::createMap).thenAnswer(invocation -> new JavaOnlyMap());
        DisplayMetricsHolder.initDisplayMetricsIfNotInitialized(this);
        themed = new ThemedReactContext(this, this);
    }

    @Override
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(this);
    }

    @Override
    public void receiveEvent(int targetTag, String eventName, WritableMap event) {
        events.add(eventName + " " + targetTag);
    }

    @Override
    public void receiveTouches(String eventName, WritableArray touches, WritableArray changedIndices) {
    }

    /** A double tap as a finger gives it: down, up, down, up within the double-tap timeout. */
    static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        long[] times = {t, t + 50, t + 150, t + 200};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, times[i], actions[i], 5, 5, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Override
    public void close() {
        arguments.close();
    }
}
