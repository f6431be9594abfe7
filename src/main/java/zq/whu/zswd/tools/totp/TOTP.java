/*
 * Produces HOTP codes from a key, a counter, a digit count and a JCE Mac algorithm name.
 */
package zq.whu.zswd.tools.totp;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One-time codes (HOTP, RFC 4226, of a time-step counter).
 */
public class TOTP {
    /**
     * @return the 31-bit dynamically truncated HMAC of the counter, modulo 10^digits
     */
    public static int generateTOTP(byte[] key, long counter, int digits, String algorithm) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, "RAW"));
            byte[] message = new byte[8];
            // Writes the counter big-endian into 8 bytes, lowest byte at index 7. Counter 1 gives
            // seven zero bytes, then 0x01.
            for (int i = 7; i >= 0; i--) {
                message[i] = (byte) counter;
                counter >>>= 8;
            }
            byte[] hash = mac.doFinal(message);
            // The low four bits of the last hash byte pick a start from 0 to 15. Masking the first
            // chosen byte with 0x7f keeps the value within 31 bits.
            int offset = hash[hash.length - 1] & 0xf;
            long binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            // digits 6 takes the value modulo 1000000. As an int, the result loses any leading
            // zeros.
            return (int) (binary % (long) Math.pow(10, digits));
        } catch (GeneralSecurityException e) {
            // An unknown algorithm name or a rejected key surfaces as an unchecked
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
