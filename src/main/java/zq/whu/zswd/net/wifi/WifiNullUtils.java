/*
 * Used when Wi-Fi is off or not a campus network: login and logout only return the not-connected
 * message and touch no network.
 */
package zq.whu.zswd.net.wifi;

/**
 * 直接返回尚未连接的wifi
 */
public class WifiNullUtils extends WifiUtils {


    public WifiNullUtils() {
        super(null, null, null);
    }

    @Override
    public String login(String sid, String pwd) {
        return "尚未连接到校园网热点";
    }

    @Override
    public String logout() {
        return "尚未连接到校园网热点";
    }
}
