/*
 * Logs in to and out of the campus portal over HTTP. login first probes an outside page through
 * getParamValues. When the portal intercepts that probe, its redirect script carries the
 * parameters that are copied into the login request. logout gets its session fragment from a
 * portal page through getUserIndex and sends it with method=logout. Both return fixed Chinese
 * messages, which the thread classes compare as exact strings.
 */
package zq.whu.zswd.net.wifi;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 处理校园网登录登出操作
 *
 */
public class WifiStuUtils extends WifiUtils {
    /**
     * The login, logout and session lookup requests all go to this one endpoint, each with its own
     * method parameter.
     */
    private static final String BASIC_URL = "http://203.0.113.10:8080/eportal/userV2.do";

    public WifiStuUtils(Context context, WifiManager wifiManager, WifiInfo wifiInfo) {
        super(context, wifiManager, wifiInfo);
    }

    @Override
    public String login(String sid, String pwd) {
        // Each login starts without cookies from an earlier session, because WifiHttpUtil's cookie
        // store is shared by the whole process.
        WifiHttpUtil.removeCookie();// 清除之前保存的cookie
        String result = "";// 返回信息

        Map<String, String> paramsMap = getParamValues();// 返回的url附带信息
        // state is always present in the map: "null" when the probe failed, "connected" when the
        // probe got through untouched, and otherwise "disconnected" together with the redirect
        // parameters.
        if (paramsMap.get("state").equals("null")) {
            result = "网络请求失败";
        } else if (paramsMap.get("state").equals("connected")) {
            result = "已经登录了校园网";
        } else {
            // The redirect values are inserted exactly as received, already in URL form; only the
            // user name and password are encoded here.
            String requestUrl = BASIC_URL +
                    "?method=login&param=true" +
                    "&wlanacname=" + paramsMap.get("wlanacname") +
                    "&wlanuserip=" + paramsMap.get("wlanuserip") +
                    "&mac=" + paramsMap.get("mac") +
                    "&t=" + paramsMap.get("t") +
                    "&nasip=" + paramsMap.get("nasip") +
                    "&username=" + Uri.encode(sid) +
                    "&pwd=" + Uri.encode(pwd);
            // The same credentials are sent again in the form body, together with fixed companion
            // fields.
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put("is_auto_land", "false");
            properties.put("usernameHidden", sid);
            properties.put("username_tip", "Username");
            properties.put("username", sid);
            properties.put("strTypeAu", "");
            properties.put("uuidQrCode", "");
            properties.put("authorMode", "");
            properties.put("pwd_tip", "Password");
            properties.put("pwd", pwd);
            // These headers are sent in addition to post's defaults; Host and Origin name the same
            // address as BASIC_URL.
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Cache-Control", "max-age=0");
            headers.put("Host", "203.0.113.10:8080");
            headers.put("Origin", "http://203.0.113.10:8080");
            headers.put("Upgrade-Insecure-Requests", "1");
            HttpURLConnection httpUrlConnection = WifiHttpUtil.post(requestUrl, properties, headers);// 网络传输
            // getStringFromResponse returns "" for a null connection, so reading before the null
            // check below just yields an empty string.
            String returnInfo = WifiHttpUtil.getStringFromResponse(httpUrlConnection, "GBK");

            // 请求是否成功
            if (httpUrlConnection == null) {
                result = "网络请求失败";
            } else {
                httpUrlConnection.disconnect();
                // The page is classified by its text. An empty body counts as a failure, and the
                // two known error phrases map to their own messages. Any other non-empty page
                // counts as a successful login.
                if (returnInfo.isEmpty()) {
                    result = "网络请求失败";
                } else if (returnInfo.contains("用户不存在")) {
                    result = "用户名不存在";
                } else if (returnInfo.contains("密码不匹配")) {
                    result = "密码不正确";
                } else {
                    result = "登录成功";
                }
            }
        }
        return result;
    }

    /**
     * Sends method=logout with the fragment from getUserIndex; if that lookup failed, the fragment
     * is empty and the request is sent without it.
     */
    @Override
    public String logout() {
        // 获取下线按钮对应的参数
        String userIndexString = getUserIndex();

        // 设置get参数
        String requestUrl = BASIC_URL +
                "?method=logout" +
                userIndexString;
        HttpURLConnection httpUrlConnection = WifiHttpUtil.get(requestUrl);// 发送请求
        String result = "";// 返回信息

        if (httpUrlConnection == null) {
            result = "网络请求失败";
        } else {
            String returnInfo = WifiHttpUtil.getStringFromResponse(httpUrlConnection, "GBK");
            httpUrlConnection.disconnect();
            // A response mentioning goToLogout counts as success. Otherwise a fresh probe decides:
            // only a "connected" state is reported as a failure, so a failed probe also counts as
            // logged out.
            if (returnInfo.contains("goToLogout")) {
                result = "下线成功";
            } else {
                if (getParamValues().get("state").equals("connected")) {
                    result = "由于未知的原因，下线失败";
                } else {
                    result = "下线成功";
                }
            }
        }
        return result;
    }

    /**
     * 发送一次get请求，获取url重定向的重要参数
     * @return key-value参数
     */
    private Map<String, String> getParamValues() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        HttpURLConnection httpUrlConnection = WifiHttpUtil.get("http://m.baidu.com");
        String responseString;

        if (httpUrlConnection == null) {
            paramsMap.put("state", "null");
        } else {
            responseString = WifiHttpUtil.getStringFromResponse(httpUrlConnection);
            httpUrlConnection.disconnect();
            // An intercepted probe comes back as a script starting with <script>top.; any other
            // response is taken to mean the device is already online.
            if (responseString.startsWith("<script>top.")) {
                paramsMap.put("state", "disconnected");
                String subString = responseString.substring(
                        responseString.indexOf("?") + 1,
                        responseString.indexOf("'", responseString.indexOf("?")));
                String[] paramsString = subString.split("&");
                // Each pair is split at its first =, so p=1 gives key p and value 1, and any later
                // = stays part of the value.
                for (String paramString: paramsString) {
                    paramsMap.put(
                            paramString.substring(0, paramString.indexOf("=")),
                            paramString.substring(paramString.indexOf("=") + 1));
                }
            } else {
                paramsMap.put("state", "connected");
            }
        }
        return paramsMap;
    }

    /**
     * 获取下线按钮对应的参数
     * @return 参数字符串（以“&user”开头）
     */
    private String getUserIndex() {
        String userIndexString = "";
        // Requests the portal page with fixed nasip and t values; the page text is then searched
        // for the fragment that logout sends.
        String requestUrl = BASIC_URL +
                "?method=login" +
                "&nasip=07e38f2323f330cd5ffcc3a203a63100" +
                "&t=wireless-v2";
        HttpURLConnection conn = WifiHttpUtil.get(requestUrl);

        if (conn == null) {
            userIndexString = "";
        } else {
            String returnInfo = WifiHttpUtil.getStringFromResponse(conn, "GBK");
            if (!returnInfo.isEmpty()) {
                conn.disconnect();
                // Takes the text from the first "&user" up to, but not including, the next &; for
                // example "…&userIndex=ab12&x=1" gives "&userIndex=ab12". If either marker is
                // missing, the result stays empty.
                int begin = returnInfo.indexOf("&user");
                int end = returnInfo.indexOf("&", begin + 1);
                if (begin != -1 && end != -1) {
                    userIndexString = returnInfo.substring(begin, end);// 获取userIndex的值
                }
            }
        }
        return userIndexString;
    }
}
