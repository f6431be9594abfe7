/*
 * Logs in to the campus network on its own thread: the constructor picks a WifiUtils for the
 * current connection, run() calls its login, and the outcome goes to the inherited onFinished
 * callback and stays readable through getReturnString.
 */
package zq.whu.zswd.net.wifi;

import zq.whu.zswd.net.GetInfoThread;
import zq.whu.zswd.ui.MyApplication;

/**
 * 登录wifi操作
 */
public class LoginWifiThread extends GetInfoThread {
    private String sid;// 用户名
    private String pwd;// 密码
    private WifiUtils wifiUtils;// wifi连接对象
    /**
     * Keeps its failure default until run() has finished, so reading it earlier returns that
     * default.
     */
    private String returnString = "登录失败";// 最近一次登录结果

    /**
     * 构造函数
     * @param sid 用户名
     * @param pwd 密码
     */
    public LoginWifiThread(String sid, String pwd) {
        this.sid = sid;
        this.pwd = pwd;
        wifiUtils = WifiUtils.createWifiUtils(MyApplication.getInstance().getApplicationContext());
    }

    @Override
    public void run() {
        returnString = wifiUtils.login(sid, pwd);// 获取登录信息

        // 发布消息
        if (onFinished != null) {
            if (returnString.equals("登录成功")) {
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
