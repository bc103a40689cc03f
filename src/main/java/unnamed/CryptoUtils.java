package unnamed;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OAuth signing helpers.
 */
public class CryptoUtils {
    private static final SecureRandom random = new SecureRandom();

    /**
     * A random hex string that is used once per request.
     */
    public static String generateNonce() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
    }

    /**
     * The keyed hash of text with the given MAC algorithm, e.g. "HmacSHA1".
     */
    public static byte[] hmac(String algorithm, String key, String text) {
        try {
            final Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), algorithm));
            return mac.doFinal(text.getBytes("UTF-8"));
        } catch (GeneralSecurityException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Joins the pairs as key=value, each value wrapped in quote and URL-encoded when encode is
     * set, e.g. a="1", b="2" for separator ", " and quote "\"".
     */
    public static String join(List<KeyValuePair> pairs, String separator, String quote, boolean encode) {
        final StringBuilder builder = new StringBuilder();
        for (KeyValuePair pair : pairs) {
            if (builder.length() > 0) {
                builder.append(separator);
            }
            final String value = encode ? EncodingUtils.encodeUrl(pair.getValue()) : pair.getValue();
            builder.append(pair.getKey()).append('=').append(quote).append(value).append(quote);
        }
        return builder.toString();
    }
}
