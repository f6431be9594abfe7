/*
 * Holds username, type and status strings, each empty by default.
 */
package zq.whu.zswd.nodes.wifi;

public class CampusWifi {
    public String username = "";
    public String type = "";
    public String status = "";
}
