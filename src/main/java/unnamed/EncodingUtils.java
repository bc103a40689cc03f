package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utilities related to data encoding and hashing
 */
public class EncodingUtils {

    /**
     * Form-encodes with UTF-8, so spaces become '+' and reserved characters become %XX; every Java
     * platform must support UTF-8, so the catch is not expected to run.
     */
    public static String encodeUrl(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Digests a byte array using a digest algorithm.
     *
     * @param input The input byte array
     * @return The digested byte array
     */
    public static byte[] digestBytes(byte[] input) {
        return Digester.digest(input);
    }

    /**
     * Digests a string using the SHA-1 algorithm and returns the result as hex.
     *
     * @param input The input string to digest
     * @return The digest string as hex
     */
    public static String sha1Hex(String input) {
        // A SHA-1 digest is 20 bytes, so the result is 40 hex characters.
        return hexDigest("SHA1", input);
    }

    /**
     * Digest the input message with the algorithm
     *
     * @param algorithmName The name of the digest algorithm
     * @param message       The message to digest
     * @return The digested string as hex, or null if the algorithm is not available
     */
    private static String hexDigest(String algorithmName, String message) {
        // getBytes() uses the platform default charset, so non-ASCII input hashes according to
        // that charset.
        byte[] buffer = message.getBytes();
        StringBuffer sb = new StringBuffer();
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance(algorithmName);
            md5.reset();
            md5.update(buffer);
            byte[] digest = md5.digest();
            for (int i = 0; i < digest.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so
                // each byte yields exactly two digits, e.g. 0x0a -> 0x10a -> "10a" -> "0a".
                sb.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
            }
        } catch (NoSuchAlgorithmException e) {
            AppLogger.getLogger().severe(
                    new StringBuilder().append("encoding failed, message: ").append(e.getMessage()).toString());
            // Callers of sha1Hex must handle this null.
            return null;
        }

        return sb.toString();
    }
}
