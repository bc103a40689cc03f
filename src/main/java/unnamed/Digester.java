/*
 * Hashes a whole byte array with SHA-1 and returns the 20-byte digest.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digests.
 */
public class Digester {
    public static byte[] digest(byte[] input) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(input);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this rethrow should never run.
            throw new IllegalStateException(e);
        }
    }
}
