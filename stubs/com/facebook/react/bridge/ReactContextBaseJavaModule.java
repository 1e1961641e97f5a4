// Stand-in for React Native's ReactContextBaseJavaModule (React Native is the host): a native module
// that keeps its React context and reaches the current activity through it.
package com.facebook.react.bridge;

import android.app.Activity;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    public Activity getCurrentActivity() {
        return reactContext.getCurrentActivity();
    }
}
