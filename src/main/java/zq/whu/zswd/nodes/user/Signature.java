/*
 * Groups a sign, timestamp and nonce as public strings filled by the one constructor; toString
 * prints all three.
 */
package zq.whu.zswd.nodes.user;

public class Signature {
    public String sign;
    public String timestamp;
    public String nonce;

    public Signature(String sign, String timestamp, String nonce) {
        this.sign = sign;
        this.timestamp = timestamp;
        this.nonce = nonce;
    }

    @Override
    public String toString() {
        return "[ signature :" + sign + " timestamp : " + timestamp + " nonce : " + nonce +" ]";
    }
}
