/*
 * Fetches user data from the campus API and turns each reply into an int result code. The basic
 * profile and the term settings go into SharedPreferencesTools, and the detail reply becomes a
 * CardInfo row in the card database. Each public fetch starts from INFO_NET_ERROR and changes it
 * only when a response arrives: a 200 status with a non-empty body is parsed, and a 400 status
 * with a non-empty body is matched against known English error phrases. Anything else keeps the
 * network error. getWrongInfo maps a result code to the message shown to the user.
 */
package zq.whu.zswd.net.info;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import zq.whu.zswd.db.CardDatabaseUtils;
import zq.whu.zswd.net.CustomNetUtils;
import zq.whu.zswd.nodes.user.CardInfo;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.tools.StringTools;
import zq.whu.zswd.ui.MyApplication;

/**
 * @description: 获取用户信息的网络工具类
 */
public class InfoNetUtils {

    /**
     * The numbers do not follow declaration order: INFO_NET_ERROR is 6 but is declared after 7 and
     * 8.
     */
    public static final int INFO_SUCCEED = 0;//获取成功
    public static final int INFO_EDU_PWD_ERROR = 1;//教务系统密码错误
    /**
     * processWrongMessage searches for each *_WRONG phrase as a substring of a 400 response body.
     */
    public static final String INFO_EDU_PWD_ERROR_WRONG = "educational system password error";
    public static final int INFO_EDU_CAPTCHA_ERROR = 2;//教务系统验证码错误
    public static final String INFO_EDU_CAPTCHA_ERROR_WRONG = "educational system captcha error";
    public static final int INFO_EDU_NOT_AVAILABLE = 3;//教务系统不可用
    public static final String INFO_EDU_NOT_AVAILABLE_WRONG = "educational system is not available now";
    public static final int INFO_UNKNOW_ERROR = 4;//未知错误
    public static final String INFO_UNKNOW_ERROR_WRONG = "unknown error";
    public static final int INFO_JSON_ERROR = 5;//JSON解析错误

    public static final int INFO_INFO_PWD_ERROR = 7;//信息系统密码错误
    public static final String INFO_INFO_PWD_ERROR_WRONG = "information system password error";
    public static final int INFO_INFO_NOT_AVAILABLE = 8;//信息系统不可用
    public static final String INFO_INFO_NOT_AVAILABLE_WRONG = "information system is not available now";

    public static final int INFO_NET_ERROR = 6;//网络错误

    /**
     * This is the status whose body names the reason for a refused request; the body of any other
     * non-200 status is never read.
     */
    public static final int INFO_FAILED_STATE_CODE = 400;

    public static int getInfoBasic() {
        // Remains the network error when there is no response, when the status is neither 200 nor
        // 400, or when the body cannot be read.
        int resultCode = INFO_NET_ERROR;
        String URL = "https://api.campus.example/information/basic/?update=1";

        HttpResponse response = CustomNetUtils.GET_HttpResponse_HEADER(URL);

        if (response != null) {
            int stateCode = response.getStatusLine().getStatusCode();

            String responseStr = "";
            if (stateCode == HttpStatus.SC_OK) {

                try {
                    // An IOException here leaves responseStr empty, so the method ends with
                    // INFO_NET_ERROR.
                    responseStr = EntityUtils.toString(response.getEntity(), "UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (!StringTools.isEmpty(responseStr)) {
                    try {
                        processCorrectMessage(responseStr);
                        // Set only after name and college have both been read and stored; a
                        // missing key throws JSONException before anything is saved, which gives
                        // INFO_JSON_ERROR.
                        resultCode = INFO_SUCCEED;
                    } catch (JSONException e) {
                        resultCode = INFO_JSON_ERROR;
                        e.printStackTrace();
                    }
                }

            } else if (stateCode == INFO_FAILED_STATE_CODE) {
                try {
                    responseStr = EntityUtils.toString(response.getEntity(), "UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // A 400 body that matches none of the known phrases also ends as INFO_NET_ERROR.
                if (!StringTools.isEmpty(responseStr))
                    resultCode = processWrongMessage(responseStr);
            }
        }

        return resultCode;
    }

    /**
     * Unlike the other fetches, this one uses CustomNetUtils.GET_HttpResponse_TOTP_HEADER and
     * gives no meaning to a 400 status, so every non-200 reply counts as a network error.
     */
    public static int getTermInfo() {
        int resultCode = INFO_NET_ERROR;
        String URL = "https://api.campus.example/settings/?name=term_begin_date,term_now_year,term_now_semester";

        HttpResponse response = CustomNetUtils.GET_HttpResponse_TOTP_HEADER(URL);

        if (response != null) {
            int stateCode = response.getStatusLine().getStatusCode();

            if (stateCode == HttpStatus.SC_OK) {
                String responseStr = "";

                try {
                    responseStr = EntityUtils.toString(response.getEntity(), "UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (!StringTools.isEmpty(responseStr)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseStr);

                        String term_begin_date = jsonObject.getString("term_begin_date");
                        // Year and semester arrive as strings and are parsed here. All three
                        // values are read before any is stored, so a missing key stores nothing.
                        int term_now_year = Integer.parseInt(jsonObject.getString("term_now_year"));
                        int term_now_semester = Integer.parseInt(jsonObject.getString("term_now_semester"));
                        SharedPreferencesTools.getInstance().setTermBeginDate(term_begin_date);
                        SharedPreferencesTools.getInstance().setTermNowYear(term_now_year);
                        SharedPreferencesTools.getInstance().setTermNowSemester(term_now_semester);

                        resultCode = INFO_SUCCEED;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        resultCode = INFO_JSON_ERROR;
                    }
                }

            }
        }

        return resultCode;
    }

    /**
     * Handles statuses the same way as getInfoBasic, but a successful reply is written to the card
     * database instead of to preferences.
     */
    public static int getInfoDetail() {//为了获取卡信息
        int resultCode = INFO_NET_ERROR;
        String URL = "https://api.campus.example/information/detail/?update=1";

        HttpResponse response = CustomNetUtils.GET_HttpResponse_HEADER(URL);

        if (response != null) {
            int stateCode = response.getStatusLine().getStatusCode();

            String responseStr = "";
            if (stateCode == HttpStatus.SC_OK) {
                try {
                    responseStr = EntityUtils.toString(response.getEntity(), "UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (!StringTools.isEmpty(responseStr)) {
                    try {
                        processCorrectMessageDetail(responseStr);
                        resultCode = INFO_SUCCEED;
                    } catch (JSONException e) {
                        resultCode = INFO_JSON_ERROR;
                        e.printStackTrace();
                    }
                }

            } else if (stateCode == INFO_FAILED_STATE_CODE) {

                try {
                    responseStr = EntityUtils.toString(response.getEntity(), "UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (!StringTools.isEmpty(responseStr))
                    resultCode = processWrongMessage(responseStr);
            }
        }

        return resultCode;
    }

    private static void processCorrectMessage(String responseStr) throws JSONException {

        JSONObject jsonObject = new JSONObject(responseStr);

        String name = jsonObject.getString("name");
        String college = jsonObject.getString("college");

        //储存数据到本地
        SharedPreferencesTools.getInstance().setUserName(name);
        SharedPreferencesTools.getInstance().setUserCollege(college);

    }

    /**
     * Builds one CardInfo from five string fields of the reply and stamps it with the device time
     * of the fetch. It is then passed to insert on the card database instance, so each successful
     * call adds a record.
     */
    private static void processCorrectMessageDetail(String responseStr) throws JSONException {

        JSONObject jsonObject = new JSONObject(responseStr);

        String sid = jsonObject.getString("sid");
        String name = jsonObject.getString("name");
        String balance = jsonObject.getString("balance");
        String status = jsonObject.getString("status");
        String froze_status = jsonObject.getString("froze_status");
        long time = System.currentTimeMillis();

        CardInfo cardInfo = new CardInfo();
        cardInfo.sid = sid;
        cardInfo.name = name;
        cardInfo.balance = balance;
        cardInfo.status = status;
        cardInfo.froze_status = froze_status;
        cardInfo.time = time;
        CardDatabaseUtils.getInstances(MyApplication.getInstance()).insert(cardInfo);

    }

    /**
     * Checks the phrases in a fixed order and returns the first hit, so a body that names both an
     * educational-system password error and a captcha error yields INFO_EDU_PWD_ERROR. Matching is
     * case-sensitive, because it uses indexOf.
     */
    private static int processWrongMessage(String responseStr) {

        if(responseStr.indexOf(INFO_EDU_PWD_ERROR_WRONG)!=-1){
            return INFO_EDU_PWD_ERROR;
        }else if(responseStr.indexOf(INFO_EDU_CAPTCHA_ERROR_WRONG)!=-1){
            return INFO_EDU_CAPTCHA_ERROR;
        }else if(responseStr.indexOf(INFO_EDU_NOT_AVAILABLE_WRONG)!=-1){
            return INFO_EDU_NOT_AVAILABLE;
        }else if(responseStr.indexOf(INFO_UNKNOW_ERROR_WRONG)!=-1){
            return INFO_UNKNOW_ERROR;
        }else if(responseStr.indexOf(INFO_INFO_PWD_ERROR_WRONG)!=-1){
            return INFO_INFO_PWD_ERROR;
        }else if(responseStr.indexOf(INFO_INFO_NOT_AVAILABLE_WRONG)!=-1){
            return INFO_INFO_NOT_AVAILABLE;
        }else{
            // Any other 400 body is treated like a network failure.
            return INFO_NET_ERROR;
        }

    }

    /**
     * Codes without a case, including INFO_EDU_CAPTCHA_ERROR, INFO_JSON_ERROR and INFO_SUCCEED,
     * fall through to the default network error text.
     */
    public static String getWrongInfo(int wrongCode){
        String result = "";

        switch (wrongCode){
            case INFO_EDU_PWD_ERROR:
                result = "教务系统密码错误，请到管理登录信息更新";
                break;
            case INFO_EDU_NOT_AVAILABLE:
                result = "教务系统暂时不可用";
                break;
            case INFO_UNKNOW_ERROR:
                result = "未知错误";
                break;
            case INFO_INFO_PWD_ERROR:
                result = "信息门户密码错误，请到管理登录信息更新";
                break;
            case INFO_INFO_NOT_AVAILABLE:
                result = "信息门户暂时不可用";
                break;
            default:
                result = "网络错误";
                break;
        }

        return result;
    }

}
