/*
 * Gives React Native one RNAppAuthenticationModule built over the given React context, and no view
 * managers; ReactHost registers it beside RNAzurePackage's module and finds it by getName().
 */
package in.gov.dradetro.app.modules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Hands RNAppAuthenticationModule to React Native; the app lists this package.
 */
public class RNAppAuthenticationPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new RNAppAuthenticationModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Empty because the package adds no native views.
        return Collections.emptyList();
    }
}
