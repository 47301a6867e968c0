// Stand-in for React Native's NativeModule: a module is known to JS by its name, and the host calls
// invalidate when it tears the bridge down (a JS reload, for one).
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    default void invalidate() {}
}
