/*
 * url must not be null, since clearURL reads its chars directly.
 */
package zq.whu.zswd.tools;

public class StringTools {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * A file-name-safe key for a URL: letters and digits stay, every other character becomes "_"
     * and its four hex digits, so distinct URLs give distinct keys.
     */
    public static String clearURL(String url) {
        StringBuilder key = new StringBuilder();
        for (char c : url.toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                key.append(c);
            } else {
                // Every other char becomes a fixed four-digit code: '/' (0x2f) gives "_002f" and
                // '_' itself gives "_005f". That keeps the mapping reversible.
                key.append('_').append(String.format("%04x", (int) c));
            }
        }
        return key.toString();
    }
}
