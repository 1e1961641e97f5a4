package in.gov.dradetro.app.azure.parsers;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class JWTUtils {

    private static final String TAG = "JWTUtils";

    /**
     * Decodes the payload of a JSON Web Token.
     * @param encodedToken the token to decode. Should be JWTEncoded string from <b>AccessToken</b>..
     * @return the decoded payload data of the token.
     */
    public static String decoded(String encodedToken) {
        try {
            // The dot is escaped because split takes a regex. parts[1] is the payload segment. A
            // token with fewer than two segments throws an ArrayIndexOutOfBoundsException, which
            // is not caught here.
            String[] parts = encodedToken.split("\\.");
            return getJson(parts[1]);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "decoded: Exception occurred decoding JWTEncoded string, exception: "+e.getMessage());
            // Returns the four-letter string "null", not a null reference.
            return "null";
        }
    }

    /**
     * Decodes the Base64 encoded segment and returns the JSON code.
     * @param strEncoded the Base64 encoded segment.
     * @return returns the Decoded JSON code.
     * @throws UnsupportedEncodingException if UTF-8 is not supported
     */
    private static String getJson(String strEncoded) throws UnsupportedEncodingException{
        // URL_SAFE decodes with the '-' and '_' alphabet that JWT segments use.
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE | Base64.NO_WRAP);
        return new String(decodedBytes, "UTF-8");
    }
}
