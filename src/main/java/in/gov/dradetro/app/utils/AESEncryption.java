package in.gov.dradetro.app.utils;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESEncryption {

    private static final String TAG = "AESEncryption";

    /**
     * Decrypts Base64 text of AES/ECB/PKCS5Padding bytes with the key string's UTF-8 bytes (16, 24
     * or 32 of them). Returns "" when it cannot, such as with a wrong key or bad Base64.
     */
    public String decrypt(String encrypted, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] plain = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "decrypt: Failed to decrypt: " + e.getMessage());
            return "";
        }
    }
}
