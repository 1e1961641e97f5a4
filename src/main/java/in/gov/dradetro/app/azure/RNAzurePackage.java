/*
 * Gives React Native one RNAzureModule built over the given React context, and no view managers;
 * ReactHost in the tests collects modules this way and looks each one up by getName().
 */
package in.gov.dradetro.app.azure;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Hands RNAzureModule to React Native; the app lists this package.
 */
public class RNAzurePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new RNAzureModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Empty because the package adds no native views.
        return Collections.emptyList();
    }
}
