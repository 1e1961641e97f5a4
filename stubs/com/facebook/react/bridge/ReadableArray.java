// Stand-in for React Native's ReadableArray (React Native is the host): an array passed from JS.
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    String getString(int index);
}
