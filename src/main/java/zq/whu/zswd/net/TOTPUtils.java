/*
 * Builds a request signature from the current Unix time in seconds, a TOTP code and a random value
 * from 0 to 999999. The three values are turned into strings, sorted and joined, then hashed with
 * SHA-1 into a lowercase hex digest, and the digest is returned with the time and random value but
 * not the code.
 */
package zq.whu.zswd.net;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import zq.whu.zswd.nodes.user.Signature;
import zq.whu.zswd.tools.totp.TOTP;

public class TOTPUtils {
    //获取随机数生成签名
    public static Signature getSignature(){
        Random random = new SecureRandom();
        long time = System.currentTimeMillis() / 1000;//单位是秒
        // The counter is whole seconds divided by 60 and then by 720, so it changes every 12
        // hours; e.g. time 100000 gives 100000 / 60 = 1666, then 1666 / 720 = 2.
        int code = TOTP.generateTOTP("TOTP_SECRET_PLACEHOLDER".getBytes(), time / 60 / 720, 10, "HmacSHA1");
        long data = Math.abs(random.nextLong() % 1000000);

        String[] parts = new String[3];
        parts[0] = String.valueOf(time);
        parts[1] = String.valueOf(code);
        parts[2] = String.valueOf(data);
        // Sorting compares strings, not numbers: "500000", "42", "7" become "42", "500000", "7"
        // before joining.
        Arrays.sort(parts);
        String sign = SHA1(parts[0] + parts[1] + parts[2]);

        return new Signature(sign,String.valueOf(time),String.valueOf(data));
    }

    public static String SHA1(String input) {
        String SHA1String = "";

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(input.getBytes(), 0, input.length());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            for (int i=0; i<messageDigest.length; i++) {
                // Masking gives 0 to 255; values below 0x10 get a leading zero so every byte is
                // two hex digits, e.g. 0x0a becomes "0a".
                int temp = messageDigest[i] & 0xFF;
                if (temp < 0x10) {
                    SHA1String += "0";
                }
                SHA1String += Integer.toHexString(temp);
            }
            return SHA1String;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
