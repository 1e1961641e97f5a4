package in.gov.dradetro.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.microsoft.aad.adal.AuthenticationContext;

import in.gov.dradetro.app.azure.RNAzurePackage;
import in.gov.dradetro.app.modules.RNAppAuthenticationPackage;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does React Native's part for the tests and the example: a real activity, the React context over
 * it, and the modules of the app's packages found by name as JS NativeModules finds them.
 */
class ReactHost {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final ReactApplicationContext reactContext = new ReactApplicationContext(activity);
    private final Map<String, NativeModule> modules = new HashMap<>();

    ReactHost() {
        reactContext.onHostResume(activity);
        for (ReactPackage reactPackage : List.of(new RNAzurePackage(), new RNAppAuthenticationPackage())) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                modules.put(module.getName(), module);
            }
        }
    }

    @SuppressWarnings("unchecked")
    <T extends NativeModule> T module(String name) {
        return (T) modules.get(name);
    }

    /** Plays ADAL's sign-in page that was started: its answer goes back through the activity. */
    void answerSignInPage(int resultCode, Intent answer) {
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        reactContext.onActivityResult(activity, page.requestCode, resultCode, answer);
    }

    /** The page's answer for a signed-in user: a token with this payload, its expiry and the user's name. */
    static Intent signedIn(String payloadJson, long expiresOnMillis, String name) {
        return new Intent().putExtra(AuthenticationContext.EXTRA_TOKEN, jwt(payloadJson))
                .putExtra(AuthenticationContext.EXTRA_EXPIRES_ON, expiresOnMillis)
                .putExtra(AuthenticationContext.EXTRA_NAME, name);
    }

    /** Installs the app's signing certificate, as the package manager gives it. */
    void installSigningCertificate(byte[] certificate) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = reactContext.getPackageName();
        packageInfo.signatures = new Signature[]{new Signature(certificate)};
        shadowOf(reactContext.getPackageManager()).installPackage(packageInfo);
    }

    /** What the app is handed to check: the SHA-1 of a certificate, uppercase hex, AES-encrypted. */
    static String encryptedSignature(byte[] certificate, String key) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(certificate)) {
            hex.append(String.format("%02X", b));
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return android.util.Base64.encodeToString(
                cipher.doFinal(hex.toString().getBytes(StandardCharsets.UTF_8)), android.util.Base64.NO_WRAP);
    }

    /** Runs the task listeners, which Android posts to the main looper. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An unsigned JWT with this payload. */
    static String jwt(String payloadJson) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(payloadJson.getBytes(StandardCharsets.UTF_8)) + ".";
    }

    /** A JS promise: keeps what it was settled with. */
    static class JsPromise implements Promise {
        Object value;
        String rejectCode;
        String rejectMessage;

        @Override
        public void resolve(Object value) {
            this.value = value;
        }

        @Override
        public void reject(String code, String message) {
            rejectCode = code;
            rejectMessage = message;
        }

        @Override
        public String toString() {
            if (rejectCode != null) {
                return "rejected " + rejectCode + ": " + rejectMessage;
            }
            return "resolved " + (value instanceof WritableMap ? ((WritableMap) value).toHashMap() : value);
        }
    }
}
