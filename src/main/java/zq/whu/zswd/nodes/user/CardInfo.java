/*
 * Plain campus-card record with public fields defaulting to 0 or empty strings; toString shows
 * time, sid and both statuses only.
 */
package zq.whu.zswd.nodes.user;

public class CardInfo {
    public long time = 0;

    public String balance = "";
    public String sid = "";

    public String name = "";
    public String status = "";
    public String froze_status = "";

    @Override
    public String toString() {
        return "[time: " + time + "sid: " + sid + "status: "
                + status + "froze_status: " + froze_status + "]";
    }
}
