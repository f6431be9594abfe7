/*
 * Queries and switches the campus Wi-Fi state through two HTTPS endpoints and reduces each reply
 * to one of the integer result codes declared here. Both public methods send their request through
 * CustomNetUtils and hand the response to processMessage. A 200 body is parsed as JSON and its
 * type and status are saved in SharedPreferencesTools; a 400 body is matched against known error
 * phrases. Anything else, including no response at all, yields ME_NET_ERROR.
 */
package zq.whu.zswd.net.me;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import zq.whu.zswd.net.CustomNetUtils;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.tools.StringTools;

public class MeNetUtils {

    public static final int ME_FAILED = 1;
    /**
     * This is an HTTP status that is compared with the response, not a result code returned to
     * callers.
     */
    public static final int ME_FAILED_CODE = 400;
    public static final int ME_SUCCEED = 0;
    public static final int ME_NET_ERROR = 7;
    /**
     * These phrases are searched for as case-sensitive substrings of a 400 body by
     * processWrongMessage.
     */
    public static final String ME_WIFI_PWD_ERROR_WRONG = "sid does not exist or wrong password";
    public static final String ME_WIFI_SESSION_ERROR_WRONG = "session has been out of date";
    public static final String ME_WIFI_SYSTEM_CRASH_WRONG = "system crash";
    public static final String ME_WIFI_UNKNOW_ERROR_WRONG = "unknown error";
    public static final String ME_WIFI_CAPTCHA_ERROR_WRONG = "captcha error";
    public static final int ME_WIFI_PWD_ERROR = 2;
    public static final int ME_WIFI_CAPTCHA_ERROR = 3;
    public static final int ME_WIFI_SESSION_ERROR = 4;
    public static final int ME_WIFI_SYSTEM_CRASH = 5;
    public static final int ME_WIFI_UNKNOW_ERROR = 6;

    /**
     * ME_SUCCEED means the new type and status are already stored, so callers read them from
     * SharedPreferencesTools.
     */
    public static int getWifiStatus() {
        String URL = "https://api.campus.example/wifi/status/";
        HttpResponse httpResponse = CustomNetUtils.GET_HttpResponse_HEADER(URL);
        return processMessage(httpResponse);
    }

    public static int switchWifiStatus(int status) {
        String URL = "https://api.campus.example/wifi/switch/";
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        // The status goes out as its decimal string, so 1 is sent as "1".
        values.add(new BasicNameValuePair("status", String.valueOf(status)));
        HttpResponse httpResponse = CustomNetUtils.POST_HttpResponse_HEADER(URL, values);
        return processMessage(httpResponse);
    }

    private static int processMessage(HttpResponse httpResponse) {

        int stateCode;
        // Starting at ME_NET_ERROR lets a null response, another status code, or an unreadable or
        // empty body fall through to that code.
        int result = ME_NET_ERROR;
        if (httpResponse != null) {
            String res = "";
            stateCode = httpResponse.getStatusLine().getStatusCode();
            if (stateCode == HttpStatus.SC_OK) {
                try {
                    // If reading fails, res stays empty and the check below leaves the result at
                    // ME_NET_ERROR.
                    res = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!StringTools.isEmpty(res)) {
                    try {
                        processCorrectMessage(res);
                        // This is reached only when parsing did not throw, so a missing field
                        // gives ME_NET_ERROR, not ME_SUCCEED.
                        result = ME_SUCCEED;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (stateCode == ME_FAILED_CODE) {
                try {
                    res = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!StringTools.isEmpty(res)) {
                    result = processWrongMessage(res);
                }
            }
        }
        return result;
    }

    /**
     * All three fields are read before anything is written, so a reply missing any of them stores
     * nothing.
     */
    private static void processCorrectMessage(String res) throws JSONException {
        JSONObject jsonObject = new JSONObject(res);
        String username = jsonObject.getString("username");
        String type = jsonObject.getString("type");
        String status = jsonObject.getString("status");
        SharedPreferencesTools.getInstance().setWifiType(type);
        SharedPreferencesTools.getInstance().setWifiStatus(status);
    }

    private static int processWrongMessage(String res) {
        // The checks run in this order and the first match wins. A body containing "captcha error"
        // returns 3, the session-expired phrase also returns 3, and a body with none of the
        // phrases returns ME_NET_ERROR.
        if (res.indexOf(ME_WIFI_PWD_ERROR_WRONG) != -1) {
            return ME_WIFI_PWD_ERROR;
        } else if (res.indexOf(ME_WIFI_CAPTCHA_ERROR_WRONG) != -1
                || res.indexOf(ME_WIFI_SESSION_ERROR_WRONG) != -1) {
            return ME_WIFI_CAPTCHA_ERROR;
        } else if (res.indexOf(ME_WIFI_SYSTEM_CRASH_WRONG) != -1) {
            return ME_WIFI_SYSTEM_CRASH;
        } else if (res.indexOf(ME_WIFI_UNKNOW_ERROR_WRONG) != -1) {
            return ME_WIFI_UNKNOW_ERROR;
        }
        return ME_NET_ERROR;
    }

}
