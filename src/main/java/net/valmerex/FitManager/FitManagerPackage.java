/*
 * Registers FitManager with React Native: each createNativeModules call builds one new FitManager
 * on the given context, which is also how the tests and the example get the module.
 */
package net.valmerex.FitManager;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Hands FitManager to React Native; it sits beside the module because the module's
 * constructor is package-private.
 */
public class FitManagerPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new FitManager(reactContext));
    }
}
