/*
 * Pairs an sid with a pwd; the no-argument constructor sets both to empty strings.
 */
package zq.whu.zswd.nodes.wifi;

public class Wifi {
    public String sid;
    public String pwd;

    public Wifi(String sid, String pwd) {
        this.sid = sid;
        this.pwd = pwd;
    }

    public Wifi() {
        this.sid = "";
        this.pwd = "";
    }
}
