/*
 * Talks to the token service and keeps the login token, refresh token and per-system permission
 * flags in SharedPreferencesTools. getToken builds a GET query from a SID, a device id and any
 * non-empty passwords. refreshToken and updateToken send a PUT with the stored tokens. Every reply
 * passes through processMessage: on 200 it stores the new tokens and permissions, and on 422 it
 * maps the server's English error text to a TOKEN_ code. getWrongInfo then turns a code into a
 * Chinese message for display.
 */
package zq.whu.zswd.net.token;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
import zq.whu.zswd.nodes.user.User;
import zq.whu.zswd.tools.DeviceTools;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.tools.StringTools;
import zq.whu.zswd.ui.MyApplication;

/**
 *
 * Token工具类
 * 此类中的方法不直接操作 UI
 * 与 Token 相关的网络操作都在这里进行
 *
 */

public class TokenUtils {

    /**
     * Result codes of every public method. The EDU, INFO, LIB, SPORT and WIFI pairs come from
     * processWrongMessage; the rest come from local checks or failed requests.
     */
    public static final int TOKEN_SUCCEED = 0;
    public static final int TOKEN_AT_LEAST_ONE_PWD = 1;
    public static final int TOKEN_EDU_PWD_ERROR = 2;
    public static final int TOKEN_EDU_CAPTCHA_ERROR = 3;
    public static final int TOKEN_EDU_NOT_AVAILABLE = 4;
    public static final int TOKEN_INFO_PWD_ERROR = 5;
    public static final int TOKEN_INFO_NOT_AVAILABLE = 6;
    public static final int TOKEN_LIB_PWD_ERROR = 7;

    public static final int TOKEN_LIB_NOT_AVAILABLE = 8;
    public static final int TOKEN_SPORT_PWD_ERROR = 9;
    public static final int TOKEN_SPORT_NOT_AVAILABLE = 10;
    public static final int TOKEN_NET_ERROR = 11; // 网络错误
    public static final int TOKEN_SID_NULL = 12;   // SID为空
    public static final int TOKEN_JSON_WRONG = 13; // JSON 解析失败了
    public static final int TOKEN_TOKEN_NULL = 14; // 本地token为空

    public static final int TOKEN_REFRESH_FAILED = 15; // 刷新 token 失败了
    public static final int TOKEN_WIFI_PWD_ERROR = 16;
    public static final int TOKEN_WIFI_NOT_AVAILABLE = 17;



    /**
     * Substrings searched for in a 422 reply body. processWrongMessage tests them in a fixed
     * order, so changing one changes which code a reply maps to.
     */
    public static final String TOKEN_EDU_PWD_ERROR_WRONG = "education password error";
    public static final String TOKEN_EDU_CAPTCHA_ERROR_WRONG = "education captcha error, please try again";
    public static final String TOKEN_EDU_NOT_AVAILABLE_WRONG = "education system is not available now";

    public static final String TOKEN_INFO_PWD_ERROR_WRONG = "information password error";
    public static final String TOKEN_INFO_NOT_AVAILABLE_WRONG = "information system is not available now";
    public static final String TOKEN_LIB_PWD_ERROR_WRONG = "library password error";

    public static final String TOKEN_LIB_NOT_AVAILABLE_WRONG = "library system is not available now";
    public static final String TOKEN_SPORT_PWD_ERROR_WRONG = "sport password error";
    public static final String TOKEN_SPORT_NOT_AVAILABLE_WRONG = "sport system is not available now";

    public static final String TOKEN_WIFI_PWD_ERROR_WRONG = "wifi password error";
    public static final String TOKEN_WIFI_NOT_AVAILABLE_WRONG = "wifi system is not available now";

    /**
     * Status the service uses for a rejected request; only this status, besides 200, has its body
     * read.
     */
    public static final int FAIL_STATE_CODE = 422;



    /**
     * 尝试从本地 SharedPrefernce 获取必要数据，获取 Token
     * @return 返回码，通过 TokenUtils 中的 errorCode 给予信息，以下同
     */
    public static int getToken() {

        // 主要的url
        String url = "https://api.campus-service.example/token/" + "?";
        // 参数
        String sid = SharedPreferencesTools.getInstance().getSID();
        // Every credential is read from local storage, where an empty string counts as not set.
        String pwd_edu = SharedPreferencesTools.getInstance().getPWD_EDU();
        String pwd_info = SharedPreferencesTools.getInstance().getPWD_INFO();
        String pwd_lib = SharedPreferencesTools.getInstance().getPWD_LIB();
        String pwd_sport = SharedPreferencesTools.getInstance().getPWD_SPORT();
        String pwd_wifi = SharedPreferencesTools.getInstance().getPWD_WIFI();
        String device_iden = SharedPreferencesTools.getInstance().getDEVICE_ID();

        // 1. 先根据合法性给出一些基本的错误信息
        /* ZSWD的SID为空 */
        if ("".equals(sid)) {
            // This check runs before any network request is made.
            return TOKEN_SID_NULL;
        }
        /* 密码都为空 */
        if ("".equals(pwd_edu) && "".equals(pwd_info) && "".equals(pwd_lib) && "".equals(pwd_sport) && "".equals(pwd_wifi)) {
            // All five passwords empty means no system could be logged into, so nothing is sent.
            return TOKEN_AT_LEAST_ONE_PWD;  // 不需要继续跑了。因为连密码都是空的！
        }

        // 若有合法的数据，先attach上
        url = url+"sid="+encodeParam(sid);
        // 唯一设备标识符，先检测，再attach
        if ("".equals(device_iden) || device_iden == null) {
            // A missing device id is created once and saved, so later requests reuse the same
            // value.
            device_iden = DeviceTools.getDeviceIden(MyApplication.getInstance());
            SharedPreferencesTools.getInstance().setDEVICE_ID(device_iden);
        }

        // Every value goes through encodeParam. With only pwd_edu set to p&q, the query ends
        // binding_type=0&pwd_edu=p%26q, so the ampersand cannot split the parameter.
        url += "&device_iden="+encodeParam(device_iden);
        // 绑定类型
        url += "&binding_type=0";

        // 附加非空的密码
        if (!StringTools.isEmpty(pwd_edu))
            url += "&pwd_edu="+encodeParam(pwd_edu);
        // Empty passwords are left out of the query entirely rather than sent blank.
        if (!StringTools.isEmpty(pwd_info))
            url += "&pwd_info="+encodeParam(pwd_info);
        if (!StringTools.isEmpty(pwd_lib))
            url += "&pwd_lib="+encodeParam(pwd_lib);
        if (!StringTools.isEmpty(pwd_sport))
            url += "&pwd_sport="+encodeParam(pwd_sport);
        if (!StringTools.isEmpty(pwd_wifi))
            url += "&pwd_wifi="+encodeParam(pwd_wifi);

        // Returns whatever processMessage decides; on success the new tokens are already stored.
        return getToken(url);
    }

    /**
     * Builds the same query as the no-argument getToken, but with credentials from user. There is
     * no SID check here, and whether to send is decided by user.isUseVaild.
     */
    public static int getToken(User user) {
        // 主要的url
        String url = "https://api.campus-service.example/token/" + "?";
        // 参数
        String sid = user.sid;
        String pwd_edu = user.pwd_edu;
        String pwd_info = user.pwd_info;
        String pwd_lib = user.pwd_lib;
        String pwd_sport = user.pwd_sport;
        String pwd_wifi = user.pwd_wifi;
        String device_iden = SharedPreferencesTools.getInstance().getDEVICE_ID();
        // 唯一设备标识符，先检测
        if ("".equals(device_iden) || device_iden == null) {
            // The device id is created and saved before the validity check, so it is stored even
            // when the call returns TOKEN_AT_LEAST_ONE_PWD.
            device_iden = DeviceTools.getDeviceIden(MyApplication.getInstance());
            SharedPreferencesTools.getInstance().setDEVICE_ID(device_iden);
        }

        // 1. 先根据合法性给出一些基本的错误信息
        /* 密码都为空 */
        if (!user.isUseVaild()) {
            return TOKEN_AT_LEAST_ONE_PWD;  // 不需要继续跑了。因为连密码都是空的！
        }

        // 若有合法的数据，先attach上
        url = url+"sid="+encodeParam(sid);

        url += "&device_iden="+encodeParam(device_iden);
        // 绑定类型
        url += "&binding_type=0";

        // 附加非空的密码
        if (!StringTools.isEmpty(pwd_edu))
            url += "&pwd_edu="+encodeParam(pwd_edu);
        // The parameter order differs from the other getToken; only the order in the query
        // changes, not its meaning.
        if (!StringTools.isEmpty(pwd_lib))
            url += "&pwd_lib="+encodeParam(pwd_lib);
        if (!StringTools.isEmpty(pwd_info))
            url += "&pwd_info="+encodeParam(pwd_info);
        if (!StringTools.isEmpty(pwd_sport))
            url += "&pwd_sport="+encodeParam(pwd_sport);
        if (!StringTools.isEmpty(pwd_wifi))
            url += "&pwd_wifi="+encodeParam(pwd_wifi);

        return getToken(url);
    }

    /**
     * 根据完整的url获取 Token，结果直接保存到本地
     * @param url 完整的 URL
     * @return responseCode
     */
    private static int getToken (String url) {
        // The reply, including a null response, is judged entirely by processMessage.
        HttpResponse response =CustomNetUtils.GET_HttpsResponse(url);
        return processMessage(response);
    }

    /**
     * 对查询参数的值进行 URL 编码
     * @param value 参数值
     * @return 编码后的值
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            // URLEncoder uses form encoding: a space becomes + and & becomes %26.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this path is not expected;
            // it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 用本地保存的 token 和 refresh_token 刷新 Token
     * @return 返回码
     */
    public static int refreshToken() {
        String url = "https://api.campus-service.example/token/";

        /* 先读本地的 token */
        String token = SharedPreferencesTools.getInstance().getTOKEN();
        String refresh_token = SharedPreferencesTools.getInstance().getREFRESH_TOKEN();

        /* 如果token为空，直接返回 TOKEN_TOKEN_NULL */
        if (StringTools.isEmpty(token) || StringTools.isEmpty(refresh_token)) {
            // Both tokens are needed; with either one empty, no request is made.
            return TokenUtils.TOKEN_TOKEN_NULL;
        }

        /* 准备一个数组，开始放数据 */
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("refresh_token", refresh_token));

        // On success processMessage replaces both stored tokens, so the old refresh_token is not
        // kept.
        HttpResponse response = CustomNetUtils.PUT_HttpResponse(url, params);
        return processMessage(response);

    }

    /**
     * 更新 Token 的权限
     * @return 返回码
     */
    public static int updateToken(User user) {
        String URL = "https://api.campus-service.example/token/update_permissions/";

        /* 先读本地的 token */
        String token = SharedPreferencesTools.getInstance().getTOKEN();
        String refresh_token = SharedPreferencesTools.getInstance().getREFRESH_TOKEN();

        /* 如果token为空，直接返回 TOKEN_TOKEN_NULL */
        if (StringTools.isEmpty(token) || StringTools.isEmpty(refresh_token))
            return TOKEN_TOKEN_NULL;

        /* 准备一个数组，开始放数据 */
        List<NameValuePair> params = new ArrayList<>();
        // Authenticates with the stored tokens and adds only the user's non-empty passwords, so
        // systems left blank are not sent.
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("refresh_token", refresh_token));

        /* 把 user 中非空的密码放入参数 */
        if (!StringTools.isEmpty(user.pwd_edu))
            params.add(new BasicNameValuePair("pwd_edu", user.pwd_edu));
        if (!StringTools.isEmpty(user.pwd_wifi))
            params.add(new BasicNameValuePair("pwd_wifi", user.pwd_wifi));
        if (!StringTools.isEmpty(user.pwd_info))
            params.add(new BasicNameValuePair("pwd_info", user.pwd_info));
        if (!StringTools.isEmpty(user.pwd_lib))
            params.add(new BasicNameValuePair("pwd_lib", user.pwd_lib));
        if (!StringTools.isEmpty(user.pwd_sport))
            params.add(new BasicNameValuePair("pwd_sport", user.pwd_sport));

        // check 一下
        params.add(new BasicNameValuePair("check", "1"));

        HttpResponse response = CustomNetUtils.PUT_HttpResponse(URL, params);
        return processMessage(response);
    }



    /**
     * 处理 HttpResponse 的信息内容
     * @param response 发出的Response
     * @return 返回码
     */
    private static int processMessage(HttpResponse response) {
        // The default covers a null response, any status other than 200 or 422, and a body that is
        // empty or could not be read.
        int result = TOKEN_NET_ERROR;
        String msg = "";
        if (response != null) {
            int stateCode = response.getStatusLine().getStatusCode();
            // Only a 200 reply stores tokens; other success statuses such as 201 are treated as
            // failure.
            if (stateCode == HttpStatus.SC_OK) {
                // 如果是200，保存至本地
                try {
                    // An IOException leaves msg empty, which then falls through to
                    // TOKEN_NET_ERROR.
                    msg= EntityUtils.toString(response.getEntity(), "UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!StringTools.isEmpty(msg)) {
                    // 如果成功了，则将处理这一条correct的消息
                    try {
                        // Success is set only after every field is parsed and stored; a malformed
                        // body gives TOKEN_JSON_WRONG.
                        processCorrectMessage(msg);
                        result = TOKEN_SUCCEED;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = TOKEN_JSON_WRONG;
                    }
                }
            } else if (stateCode == FAIL_STATE_CODE) {
                // 如果处理失败了，则处理这一条错误信息
                try {
                    msg= EntityUtils.toString(response.getEntity(), "UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!StringTools.isEmpty(msg)) {
                    // A 422 body containing none of the known phrases still gives TOKEN_NET_ERROR.
                    result = processWrongMessage(msg);
                }
            }
        }

        return result;
    }

    /**
     * 处理正确的 Response
     * @param msg 收到的Msg
     */
    private static void processCorrectMessage(String msg) throws JSONException {
        // All fields are read before anything is written, so a missing token, refresh_token or
        // permission flag throws without touching stored values.
        JSONObject object = new JSONObject(msg);
        JSONObject permObject = (JSONObject) object.get("permissions");

        String token = object.getString("token");
        String refresh_token = object.getString("refresh_token");

        // permissions must hold all five booleans; getBoolean throws a JSONException for any
        // missing one.
        boolean p_info = permObject.getBoolean("information");
        boolean p_edu = permObject.getBoolean("education");
        boolean p_lib = permObject.getBoolean("library");
        boolean p_sport = permObject.getBoolean("sport");
        boolean p_wifi = permObject.getBoolean("wifi");

        // Tokens are saved before permissions, and the permissions are cleared first so none from
        // an earlier login survive.
        SharedPreferencesTools.getInstance().setTOKEN(token);
        SharedPreferencesTools.getInstance().setREFRESH_TOKEN(refresh_token);
        // 清空
        SharedPreferencesTools.getInstance().resetAllPermission();
        // 重新设定
        SharedPreferencesTools.getInstance().setPermissionEDU(p_edu);
        SharedPreferencesTools.getInstance().setPermissionINFO(p_info);
        SharedPreferencesTools.getInstance().setPermissionLIB(p_lib);
        SharedPreferencesTools.getInstance().setPermissionSPORT(p_sport);
        SharedPreferencesTools.getInstance().setPermissionWIFI(p_wifi);

    }

    /**
     * 处理错误的Response，按顺序返回第一个匹配的错误码
     * @param msg 收到的Msg
     */
    private static int processWrongMessage(String msg) {
        // Checks run top to bottom and the first phrase found wins; a body containing both the
        // education and library password errors returns TOKEN_EDU_PWD_ERROR.
        Log.d("wrong msg", msg);
        int result = TOKEN_NET_ERROR;
        int index;

        /*
        遍历错误信息表，返回相应的码 int
        * */
        index = msg.indexOf(TOKEN_EDU_PWD_ERROR_WRONG);  // 教务系统密码错
        if (index!=-1)
            return TOKEN_EDU_PWD_ERROR;

        // The captcha code is the only one the thread classes retry on, for up to three attempts.
        index = msg.indexOf(TOKEN_EDU_CAPTCHA_ERROR_WRONG);  // 教务系统验证码错
        if (index!=-1)
            return TOKEN_EDU_CAPTCHA_ERROR;

        index = msg.indexOf(TOKEN_EDU_NOT_AVAILABLE_WRONG);  // 教务系统不可用
        if (index!=-1)
            return TOKEN_EDU_NOT_AVAILABLE;

        index = msg.indexOf(TOKEN_INFO_PWD_ERROR_WRONG);  // 信息门户密码错
        if (index!=-1)
            return TOKEN_INFO_PWD_ERROR;

        index = msg.indexOf(TOKEN_INFO_NOT_AVAILABLE_WRONG);  // 信息门户不可用
        if (index!=-1)
            return TOKEN_INFO_NOT_AVAILABLE;

        index = msg.indexOf(TOKEN_LIB_PWD_ERROR_WRONG);  // 图书馆密码错
        if (index!=-1)
            return TOKEN_LIB_PWD_ERROR;

        index = msg.indexOf(TOKEN_LIB_NOT_AVAILABLE_WRONG);  // 图书馆不可用
        if (index!=-1)
            return TOKEN_LIB_NOT_AVAILABLE;

        index = msg.indexOf(TOKEN_SPORT_PWD_ERROR_WRONG);  // 体育系统密码错
        if (index!=-1)
            return TOKEN_SPORT_PWD_ERROR;

        index = msg.indexOf(TOKEN_SPORT_NOT_AVAILABLE_WRONG);  // 体育系统不可用
        if (index!=-1)
            return TOKEN_SPORT_NOT_AVAILABLE;

        index = msg.indexOf(TokenUtils.TOKEN_WIFI_PWD_ERROR_WRONG);
        if (index!=-1)
            return TOKEN_WIFI_PWD_ERROR;

        index = msg.indexOf(TokenUtils.TOKEN_WIFI_NOT_AVAILABLE_WRONG);
        if (index!=-1)
            return TOKEN_WIFI_NOT_AVAILABLE;

        // No phrase matched, so the reply is treated as a network error.
        return result;
    }

    /**
     * 根据 ErrorCode 的编号，来给出相应的错误消息
     * @param errorCode 错误编号
     * @return 错误的文字解释
     */
    public static String getWrongInfo(int errorCode) {
        // Codes without a case here, including TOKEN_EDU_CAPTCHA_ERROR, TOKEN_AT_LEAST_ONE_PWD and
        // TOKEN_SID_NULL, all show the generic network error text.
        String result;

        switch (errorCode) {

            case TokenUtils.TOKEN_EDU_PWD_ERROR:
                result = "教务系统密码错误";
                break;

            case TokenUtils.TOKEN_EDU_NOT_AVAILABLE:
                result = "教务系统暂时不可用";
                break;

            case TokenUtils.TOKEN_INFO_PWD_ERROR:
                result = "信息门户密码错误";
                break;

            case TokenUtils.TOKEN_INFO_NOT_AVAILABLE:
                result = "信息门户暂时不可用";
                break;

            case TokenUtils.TOKEN_LIB_PWD_ERROR:
                result = "图书馆密码错误";
                break;

            case TokenUtils.TOKEN_LIB_NOT_AVAILABLE:
                result = "图书馆暂时不可用";
                break;

            case TOKEN_SPORT_PWD_ERROR:
                result = "体育部密码错误";
                break;

            case TOKEN_SPORT_NOT_AVAILABLE:
                result = "体育部暂时不可用";
                break;

            case TOKEN_WIFI_PWD_ERROR:
                result = "校园网密码错误";
                break;

            case TOKEN_WIFI_NOT_AVAILABLE:
                result = "校园网系统暂时不可用";
                break;

                default:
                    result = "网络错误";
        }

        return result;
    }

}
