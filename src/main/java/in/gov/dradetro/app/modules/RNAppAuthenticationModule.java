/*
 * Gives React Native a synchronous check that the installed app's signing certificate matches an
 * expected fingerprint. The caller passes an AES-encrypted fingerprint and its key, and the module
 * decrypts it, hashes the package's first signing certificate with SHA-1, hex-encodes the hash in
 * upper case and compares the two strings. On construction the module registers itself for
 * activity events, but both callbacks do nothing.
 */
package in.gov.dradetro.app.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import in.gov.dradetro.app.utils.AESEncryption;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.annotation.Nonnull;

public class RNAppAuthenticationModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    private final ReactApplicationContext reactContext;
    private static final String TAG = "RNAppAuthModule";

    RNAppAuthenticationModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
        reactContext.addActivityEventListener(this);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * Blocks the JS thread and returns the boolean directly instead of through a promise or
     * callback; a NameNotFoundException is logged and turned into false.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean authenticateAppSignature(String encryptedSignature, String key) {
        try{
            AESEncryption aesEncryption = new AESEncryption();
            // Both inputs are trimmed before decryption, so stray whitespace around the cipher
            // text or key does not change the result.
            String decryptedSignature = aesEncryption.decrypt(encryptedSignature.trim(), key.trim());
            return validateAppSignature(reactContext, decryptedSignature);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "authenticateAppSignature: Failed to authenticate app signature: "+e.getMessage());
        }
        return false;
    }

    // Compares the SHA1 hex of the app's first signing certificate with the expected value.
    private boolean validateAppSignature(Context context, String expectedSign) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageInfo(reactContext.getPackageName(), PackageManager.GET_SIGNATURES);
        Signature[] signatures = packageInfo.signatures;

        // An empty signatures array skips the comparison and the check returns false.
        if (signatures.length > 0) {
            Signature signature = signatures[0];
            String signCurr = null;
            try {
                // If SHA-1 is unavailable, signCurr stays null, equals returns false, and the
                // check fails instead of throwing.
                signCurr = getSHA1(signature.toByteArray());
            } catch (NoSuchAlgorithmException e) {
                Log.e(TAG, "validateAppSignature: Failed to generate SHA1 hash of signature: "+e.getMessage());
            }
            if (expectedSign.equals(signCurr)) {
                return true;
            }

        }
        return false;
    }

    private static String getSHA1(byte[] sig) throws NoSuchAlgorithmException {
        MessageDigest sha1 = MessageDigest.getInstance("SHA1");
        sha1.update(sig);
        return bytesToHex(sha1.digest());
    }

    private static String bytesToHex(byte[] bytes) {
        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a signed byte such as -85 into 171 (0xAB), so v >>> 4 gives
            // 10 ('A') and v & 0x0F gives 11 ('B'). A 20-byte SHA-1 digest becomes 40 upper-case
            // hex characters with no separators, which the decrypted value must match exactly.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    @Nonnull
    @Override
    public String getName() {
        // JS code looks up this module in NativeModules under this name.
        return "RNAppAuthenticationModule";
    }
}
