/*
 * Logs a device into and out of a captive-portal wireless network over HTTPS, and returns each
 * outcome as a user-facing message string. Both login and logout depend on isRedirect. It treats a
 * plain-HTTP probe that ends on a different host as a sign that the portal is intercepting
 * traffic, meaning the device is offline. Login first requests the portal page built from the
 * gateway, MAC and IP addresses. It then posts the credentials with that page as Referer and
 * classifies the reply by substring.
 */
package zq.whu.zswd.net.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

@Deprecated
public class WifiWlanUtils extends WifiUtils {
	
	//所需获得的地址
	private final static String SERVER_URL = "https://wlan.whu.edu.cn/";
	
	public WifiWlanUtils(Context ctx,WifiManager wm,WifiInfo wfi) {
		super(ctx,wm,wfi);
	}

	@Override
	public String login(String uid,String pwd) {
		String toReturn;
		WifiHttpUtil.removeCookie();
		// No redirect means the probe reached its real host, so the portal counts as already
		// passed and no login request is sent.
		if(!isRedirect()) {
			toReturn = "已经登录了校园网";
		} else {
			
			//获取登录页面cookie
			String loginPageUrl = getLoginPageCookie();
			
			//准备登录信息
			Map<String,String> params = new HashMap<String,String>();
			Map<String,String> properties = new HashMap<String,String>();
			params.put("username", uid);
			params.put("password", pwd);
			properties.put("Host","wlan.whu.edu.cn");
			properties.put("Referer", loginPageUrl);
			//登录操作
			HttpsURLConnection urlConn = WifiHttpUtil.sslPost("https://wlan.whu.edu.cn/portal/login",
					params, properties);
			
			if(urlConn == null) {
				toReturn = "网络请求失败";
			} else {
				String rtnInfo = WifiHttpUtil.getStringFromResponse(urlConn);
				urlConn.disconnect();
				
				// The checks run in this order, so a reply that matches several markers gets the
				// first message; anything unmatched falls to the unknown-failure message.
				if(rtnInfo.contains("已在线")) {
					toReturn = "同名无线用户已在线";
				} else if(rtnInfo.contains("不存在!")) {
					toReturn = "用户名不存在";
				} else if(rtnInfo.contains("密码不正确")) {
					toReturn = "密码不正确";
				} else if(rtnInfo.contains("信息页面")) {
					toReturn = "登录成功";
				} else {
					toReturn = "由于未知的原因，登录失败";
				}
			}
		}
		return toReturn;
	}

	@Override
	public String logout() {
		Map<String,String> properties = new HashMap<String,String>();
		properties.put("Host","wlan.whu.edu.cn");
		// The short timeout is meant only for this GET and is restored right after it; the
		// response is only closed, never inspected.
		WifiHttpUtil.setTimeout(1000);
		HttpsURLConnection conn = WifiHttpUtil.sslGet("https://wlan.whu.edu.cn/portal/logOff", properties);
		WifiHttpUtil.setTimeout(-1);
		if(conn != null) {
			conn.disconnect();
		}
		
		// Success is judged by the probe, not by the logOff reply: a redirect here means the
		// portal intercepts traffic again, so the device is offline.
		if(isRedirect()) {
			return "下线成功";
		} else {
			return "由于未知的原因，下线失败";
		}
	}
	
	//https://wlan.whu.edu.cn/portal?cmd=login&switchip={gatewayAddress}&mac={macAddress}&ip={localAddress}&essid=WHU-WLAN
	//获取那个Cookie
	private String getLoginPageCookie() {
		// The address parts come from inherited getters and are joined without URL encoding.
		String url =  "https://wlan.whu.edu.cn/portal?cmd=login&switchip="+getGatewayAddress() +
				"&mac="+getMacAddress()+"&ip="+getIpAddress()+"&essid=WHU-WLAN";
		HttpURLConnection conn = WifiHttpUtil.get(url);
		if(conn == null) {
			url = "";
		} else {
			conn.disconnect();
		}
		// Returns the built URL when the GET produced a connection, else an empty string; the
		// response body is never read.
		return url;
	}
	
	//测试强制转向，强制转向返回true
	public static boolean isRedirect() {
		boolean isRedi = false;
		try {
			URL urlToTest = new URL("http://m.baidu.com");
			HttpURLConnection conn = (HttpURLConnection) urlToTest.openConnection();
        	// Reading the stream forces the request, so getURL then reports the host after any
        	// redirect that was followed.
        	conn.getInputStream();
        	String urlString = conn.getURL().getHost();
        	conn.disconnect();
        	if(!urlString.equals("m.baidu.com")) {
        		isRedi = true;
        	}
		} catch(Exception e) {
			e.printStackTrace();
		}
        return isRedi;
	}
	
}
