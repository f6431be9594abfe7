/*
 * Chooses and defines the login/logout strategy for the current Wi-Fi. createWifiUtils checks
 * whether Wi-Fi is on and reads the SSID. It returns WifiStuUtils for the two campus networks and
 * WifiNullUtils otherwise. Subclasses implement login and logout, each returning a message string.
 * The protected helpers read the gateway, IP and MAC through the stored WifiManager, and the IP
 * and MAC helpers refresh wifiInfo on each call.
 */
package zq.whu.zswd.net.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 登录登出操作
 */
public abstract class WifiUtils {
    private WifiManager wifiManager = null;// wifi管理器
    private WifiInfo wifiInfo = null;// wifi信息
    private Context context;// 上下文

    /**
     * 构造器
     * @param context 上下文
     * @param wifiManager wifi管理器
     * @param wifiInfo wifi信息
     */
    public WifiUtils(Context context, WifiManager wifiManager, WifiInfo wifiInfo) {
        this.context = context;
        this.wifiManager = wifiManager;
        this.wifiInfo = wifiInfo;
    }

    /**
     * 根据是否是学生学校网络连接创建相应的连接对象
     *
     * @param context 上下文
     * @return 对应的连接类
     */
    public static WifiUtils createWifiUtils(Context context) {
        WifiUtils wifiUtils;// 结果
        // 获取wifi管理器
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // With Wi-Fi switched off the result is always WifiNullUtils, whichever network was used
        // last.
        if (!wifiManager.isWifiEnabled()) {// wifi未开启
            wifiUtils = new WifiNullUtils();
        } else {// wifi已开启
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String wifiName = wifiInfo.getSSID();// 连接热点的名称

            // The SSID is matched by substring, so the quotes Android may add around it do not
            // matter; both campus SSIDs get the same WifiStuUtils.
            if (wifiName.contains("WHU-STU")) {// 校园网
                wifiUtils = new WifiStuUtils(context, wifiManager, wifiInfo);
            } else if (wifiName.contains("WHU-WLAN")) {// 校园网
                wifiUtils = new WifiStuUtils(context, wifiManager, wifiInfo);
            } else {// 非校园网络
                wifiUtils = new WifiNullUtils();
            }
        }
        return wifiUtils;
    }

    /**
     * 登录操作
     * @param sid 用户名
     * @param pwd 密码
     * @return 登录结果字符串
     */
    public abstract String login(String sid, String pwd);

    /**
     * 登出操作
     * @return 退出结果字符串
     */
    public abstract String logout();

    /**
     * 获取网关
     * @return 网关字符串
     */
    protected String getGatewayAddress() {
        return formatIp(wifiManager.getDhcpInfo().gateway);
    }

    /**
     * 获取本地ip号
     * @return 本地ip
     */
    protected String getIpAddress() {
        // Connection info is fetched again here rather than reusing what the constructor was
        // given.
        wifiInfo = wifiManager.getConnectionInfo();
        int ipInt = wifiInfo.getIpAddress();
        return formatIp(ipInt);
    }

    /**
     * 返回mac地址
     * @return mac地址
     */
    protected String getMacAddress() {
        wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getMacAddress();
    }

    /**
     * 将int型的ip地址转化成字符串
     * @param ipInt 32位ip地址
     * @return ip地址string
     */
    private String formatIp(int ipInt) {
        // The int holds the address low byte first, so the lowest byte becomes the first number;
        // for example 0x0101A8C0 gives 192.168.1.1. The final & 0xFF drops the sign bits that >>
        // 24 copies in for negative values.
        return (ipInt & 0xFF) + "." +
                ((ipInt >> 8) & 0xFF) + "." +
                ((ipInt >> 16) & 0xFF) + "." +
                (ipInt >> 24 & 0xFF);
    }

}
