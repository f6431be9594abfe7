/*
 * Logs out of the campus network on its own thread; the inherited onFinished callback hears
 * success only when logout returns exactly "下线成功".
 */
package zq.whu.zswd.net.wifi;

import zq.whu.zswd.net.GetInfoThread;
import zq.whu.zswd.ui.MyApplication;

/**
 * 断开wifi
 */
public class LogoutWifiThread extends GetInfoThread{
    WifiUtils wifiUtils;
    private String returnString = "下线失败";// 下线结果

    @Override
    public void run() {
        // Chosen inside run(), so it reflects the connection at the moment the thread runs rather
        // than when it was created.
        wifiUtils = WifiUtils.createWifiUtils(MyApplication.getInstance().getApplicationContext());
        returnString = wifiUtils.logout();

        // 返回消息
        if (onFinished != null) {
            if (returnString.equals("下线成功")) {
                onFinished.onSucceed();
            } else {
                onFinished.onFailed();
            }
        }
    }

    public String getReturnString() {
        return returnString;
    }
}
