/*
 * Wraps the study-mode HTTP calls and keeps their results in static fields shared by all callers.
 * studyStart stores a study token and start time. studySubmit signs and posts durations with that
 * token. studyStatics stores the total time and ratio for the getters. Every call builds headers
 * through getAuthInfo and, on a 401, refreshes the login token once and retries with rebuilt
 * headers. Each method returns one of the STUDY_ codes rather than throwing.
 */
package zq.whu.zswd.net.studymode;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

import zq.whu.zswd.net.TOTPUtils;
import zq.whu.zswd.net.token.TokenUtils;
import zq.whu.zswd.nodes.user.Signature;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.tools.http.HttpResponse;
import zq.whu.zswd.tools.http.HttpTools;

/**
 * 自习室相关网络操作的工具类
 */

public class StudyModeUtils {

    /**
     * Return codes of the three public calls; callers treat only STUDY_SUCCEED as success.
     */
    public static final int STUDY_SUCCEED = 0;
    public static final int STUDY_FAILED = 1;
    public static final int STUDY_NET_ERROR = 2;
    public static final int STUDY_JSON_ERROR = 3;

    /**
     * Written by studyStart and read by studySubmit, so start must succeed first for submit to
     * carry a current token.
     */
    private static String studyToken;
    private static String startTime;

    /**
     * Set only by studyStatics on a 200 reply; they keep their last values when a later call
     * fails.
     */
    private static int totalTime;
    private static double ratio;

    /**
     * 通过自习室认证的操作
     * @return 通过/不通过
     */
    public static int studyStart() {
        // Starts as a network error, so any final status other than 200 returns STUDY_NET_ERROR.
        int responseCode = STUDY_NET_ERROR;

        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> headers = getAuthInfo();
        HttpResponse response = HttpTools
                .newTools()
                .post("https://api.campus-service.example/study_mode/start/", params, headers);

        // Only one refresh and one retry; a second 401 falls through and returns STUDY_NET_ERROR.
        if (response.getResponseCode() == HttpStatus.SC_UNAUTHORIZED) {
            // On success refreshToken has already written the new token to storage, which the
            // rebuilt headers then read.
            int refreshResponse = TokenUtils.refreshToken();
            if (refreshResponse != TokenUtils.TOKEN_SUCCEED) {
                return STUDY_NET_ERROR;
            }
            // 刷新 token 后用新的认证信息重试
            headers = getAuthInfo();
            response = HttpTools.newTools().post("https://api.campus-service.example/study_mode/start/", params, headers);
        }

        if (response.getResponseCode() == HttpStatus.SC_OK) {
            try {
                //  需要得到的主要是 starttime 和 studytoken
                JSONObject object = response.getResponseJsonObject();
                // If start_time is missing, studyToken has already been replaced before
                // STUDY_JSON_ERROR is returned.
                studyToken = object.getString("study_token");
                startTime = object.getString("start_time");
                responseCode = STUDY_SUCCEED;
            } catch (JSONException e) {
                e.printStackTrace();
                return STUDY_JSON_ERROR;
            }
        }

        return responseCode;
    }

    /**
     * 上传日志部分的函数操作
     * @return 状态码，通过/不通过
     */
    public static int studySubmit(String durations) {
        int responseCode = STUDY_NET_ERROR;

        Map<String, String> headers = getAuthInfo();
        // 构建 params
        Map<String, String> params = new HashMap<String, String>();
        // The checksum ties SID, study token and durations together with fixed separator letters;
        // for SID 1, token t and durations 30 the hashed text is z1stw30d.
        String checksum = SHA256("z" +
                SharedPreferencesTools.getInstance().getSID() + "s" +
                studyToken + "w" +
                durations + "d");
        // params are built once and reused on the 401 retry, since none of them depend on the auth
        // headers.
        params.put("checksum", checksum);
        params.put("duration", durations);
        params.put("study_token", studyToken);

        /* 上传 */
        HttpResponse response = HttpTools.newTools().post("https://api.campus-service.example/study_mode/submit/", params, headers);
        if (response.getResponseCode() == HttpStatus.SC_UNAUTHORIZED) {
            int refreshResponse = TokenUtils.refreshToken();
            if (refreshResponse != TokenUtils.TOKEN_SUCCEED) {
                return STUDY_NET_ERROR;
            }
            // 刷新 token 后用新的认证信息重试
            headers = getAuthInfo();
            response = HttpTools.newTools().post("https://api.campus-service.example/study_mode/submit/", params, headers);
        }

        if (response.getResponseCode() == HttpStatus.SC_FORBIDDEN) {
            // 先进行认证
            if (studyStart() == STUDY_SUCCEED) {
            }
        } else if (response.getResponseCode() == HttpStatus.SC_OK) {
            // 上传成功！
            responseCode = STUDY_SUCCEED;
        }

        return responseCode;
    }

    /**
     * 获取自习的总时间和比例
     * @return 状态码 STUDY_SUCCEED, STUDY_NET_ERROR等
     */
    public static int studyStatics() {
        // Same refresh-and-retry shape as studyStart; only a 200 reply carrying both total_time
        // and ratio gives STUDY_SUCCEED.
        int responseCode = STUDY_NET_ERROR;

        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> headers = getAuthInfo();
        HttpResponse response = HttpTools.newTools().post("https://api.campus-service.example/study_mode/status/", params, headers);
        if (response.getResponseCode() == HttpStatus.SC_UNAUTHORIZED) {
            int refreshResponse = TokenUtils.refreshToken();
            if (refreshResponse != TokenUtils.TOKEN_SUCCEED) {
                return STUDY_NET_ERROR;
            }
            // 刷新 token 后用新的认证信息重试
            headers = getAuthInfo();
            response = HttpTools.newTools().post("https://api.campus-service.example/study_mode/status/", params, headers);
        }

        if (response.getResponseCode() == HttpStatus.SC_OK) {
            // 200 就成功了
            try {
                JSONObject object = response.getResponseJsonObject();
                // totalTime may already be updated when ratio then fails to parse.
                totalTime = object.getInt("total_time");
                ratio = object.getDouble("ratio");
                responseCode = STUDY_SUCCEED;
            } catch (JSONException e) {
                e.printStackTrace();
                return STUDY_JSON_ERROR;
            }
        }

        return responseCode;
    }

    /**
     * 获取当前的认证，得到 map
     * @return 认证map
     */
    private static Map<String, String> getAuthInfo() {
        /* 首先获取校验 map */
        Map<String, String> headers = new HashMap<String, String>();
        // Signature and token are read at call time, so after a token refresh the map must be
        // built again.
        Signature signature = TOTPUtils.getSignature();
        String token = SharedPreferencesTools.getInstance().getTOKEN();
        String x_zswd_signature = signature.sign;
        String x_zswd_timestamp = signature.timestamp;
        String x_zswd_nonce = signature.nonce;
        // The Authorization value is the stored token after the word Token and a space.
        String authorization = "Token " + token;
        headers.put("x-zswd-signature", x_zswd_signature);
        headers.put("x-zswd-timestamp", x_zswd_timestamp);
        headers.put("x-zswd-nonce", x_zswd_nonce);
        headers.put("Authorization", authorization);
        return headers;
    }


    /**
     * Returns the lowercase hex SHA-256 of the text's bytes in the platform default charset,
     * always 64 characters. Null or empty input, or a missing algorithm, gives null.
     */
    private static String SHA256(String strText) {
        String strResult = null;

        // 是否是有效字符串
        if (strText != null && strText.length() > 0)
        {
            try
            {
                // SHA 加密开始
                // 创建加密对象 并傳入加密类型
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                // 传入要加密的字符串
                messageDigest.update(strText.getBytes());
                // 得到 byte 类型结果
                byte byteBuffer[] = messageDigest.digest();

                // 將 byte 转换为 string
                StringBuffer strHexString = new StringBuffer();
                // 遍歷 byte buffer
                for (int i = 0; i < byteBuffer.length; i++)
                {
                    // Masking with 0xff stops sign extension: byte -10 would print as fffffff6,
                    // but masked it prints f6.
                    String hex = Integer.toHexString(0xff & byteBuffer[i]);
                    // A byte below 16 gives one digit, so a zero is added; 0x0a becomes 0a,
                    // keeping two characters per byte.
                    if (hex.length() == 1)
                    {
                        strHexString.append('0');
                    }
                    strHexString.append(hex);
                }
                // 得到返回結果
                strResult = strHexString.toString();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
        }

        return strResult;
    }

    /**
     * Getters expose the last values stored by the calls above; these are null or zero until a
     * call has parsed them.
     */
    public static String getStudyToken() {
        return studyToken;
    }

    public static String getStartTime() {
        return startTime;
    }

    public static int getTotalTime() {
        return totalTime;
    }

    public static double getRatio() {
        return ratio;
    }
}
