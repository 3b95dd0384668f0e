/*
 * Small string helpers for the SDK: the path of a URL, Base64 over UTF-8 without line breaks, and
 * MD5 as hex. ApiRequest uses the path, Uploader the encoding, and CacheHelper the hash and
 * decoding.
 */
package cn.bmob.v3.core.util;

import android.util.Base64;

import java.net.URI;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CodecUtil {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * The path of a URL, without host and query.
     */
    public static String getPath(String url) {
        return URI.create(url).getPath();
    }

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String encoded) {
        return new String(Base64.decode(encoded, Base64.NO_WRAP), UTF_8);
    }

    /**
     * The MD5 of the text, in lower-case hex.
     */
    public static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))) {
                // b & 0xFF maps the signed byte to 0..255, so -1 prints "ff", and %02x pads 10 to
                // "0a"; the 16 digest bytes give 32 characters.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so in practice this isn't reached.
            throw new IllegalStateException(e);
        }
    }
}
