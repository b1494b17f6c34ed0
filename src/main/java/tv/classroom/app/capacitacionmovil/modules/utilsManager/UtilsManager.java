/*
 * Static helper that computes an HMAC-SHA256 digest and writes it as hex text.
 */
package tv.classroom.app.capacitacionmovil.modules.utilsManager;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class UtilsManager {

    /**
     * HMAC-SHA256 of the UTF-8 text keyed by the UTF-8 key, as lowercase hex (64 characters).
     */
    public static String hashSHA256WhithString(String text, String key)
            throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
        byte[] hash = mac.doFinal(text.getBytes("UTF-8"));

        // A SHA-256 digest is 32 bytes, so the text is exactly 64 characters.
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // %02x pads to two digits and prints a signed byte as its unsigned value: -1 gives
            // "ff" and 10 gives "0a".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
