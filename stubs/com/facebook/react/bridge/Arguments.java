// Stand-in for React Native's Arguments (React Native is the host): builds the maps and arrays that
// cross between JS and Java.
package com.facebook.react.bridge;

import java.util.List;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableMap();
    }

    public static ReadableArray fromList(final List<String> list) {
        return new ReadableArray() {
            @Override
            public int size() {
                return list.size();
            }

            @Override
            public String getString(int index) {
                return list.get(index);
            }
        };
    }
}
