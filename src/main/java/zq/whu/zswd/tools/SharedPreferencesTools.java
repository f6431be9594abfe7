/*
 * Wraps the app's private preferences file "zhangshangwuda_sp" in a lazily created singleton that
 * reads and writes account credentials, tokens, per-system permission flags, grade summaries, term
 * dates, query settings and timer settings under fixed string keys. Reads go straight to the
 * SharedPreferences object, while writes go through one Editor created in the constructor and
 * shared by every setter; most setters commit synchronously right after their put, and the two
 * TaoKeLa setters use apply. DateTools parses the term begin date, year and semester stored here.
 */
package zq.whu.zswd.tools;

import android.content.Context;
import android.content.SharedPreferences;

import zq.whu.zswd.ui.MyApplication;

/**
 * 1、存取用户数据（账号密码、Token、用户信息、教务成绩信息）
 * 2、存取应用状态数据（是否是首次打开等）
 */
public class SharedPreferencesTools {
    /**
     * The single instance returned by getInstance, created on first use.
     */
    private static SharedPreferencesTools sharedPreferencesTools;
    private SharedPreferences sharedPreferences;
    /**
     * One editor reused by every setter, so puts made in a call stay pending in it until that
     * call's commit or apply.
     */
    private SharedPreferences.Editor editor;

    public static SharedPreferencesTools getInstance() {
        if (sharedPreferencesTools == null) {
            sharedPreferencesTools = new SharedPreferencesTools();
        }
        return sharedPreferencesTools;
    }

    private SharedPreferencesTools() {
        // MyApplication's instance must exist before the first getInstance call; MODE_PRIVATE
        // keeps the file to this app.
        sharedPreferences = MyApplication.getInstance().getSharedPreferences("zhangshangwuda_sp", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /** 读写用户的 OA/WIFI 账号和密码 */
    public void setSID(String sid) { editor.putString("sid", sid); editor.commit(); }
    /**
     * String getters return "" for unset keys, so a caller cannot tell a missing value from one
     * stored as "".
     */
    public String getSID() { return sharedPreferences.getString("sid", ""); }

    public void setPWD_EDU(String pwd) { editor.putString("pwd_edu", pwd); editor.commit(); }
    public String getPWD_EDU() { return sharedPreferences.getString("pwd_edu",""); }
    public void setPWD_INFO(String pwd) { editor.putString("pwd_info", pwd); editor.commit(); }
    public String getPWD_INFO() { return sharedPreferences.getString("pwd_info",""); }
    public void setPWD_LIB(String pwd) { editor.putString("pwd_lib", pwd); editor.commit(); }
    public String getPWD_LIB() { return sharedPreferences.getString("pwd_lib",""); }
    public void setPWD_SPORT(String pwd) { editor.putString("pwd_sport", pwd); editor.commit(); }
    public String getPWD_SPORT() { return sharedPreferences.getString("pwd_sport",""); }

    /**
     * The WiFi id and password use their own keys; logoutSharedPreferences clears pwd_wifi but
     * leaves wifi_id untouched.
     */
    public void setWIFI_ID(String id) { editor.putString("wifi_id", id); editor.commit(); }
    public String getWIFI_ID() { return sharedPreferences.getString("wifi_id", ""); }
    public void setPWD_WIFI(String pwd) { editor.putString("pwd_wifi", pwd); editor.commit(); }
    public String getPWD_WIFI() { return sharedPreferences.getString("pwd_wifi", ""); }

    /** 读写用户的 OAuth认证 Token */
    public void setTOKEN(String token) { editor.putString("token", token); editor.commit(); }
    /**
     * logoutSharedPreferences clears token and refresh_token but keeps device_iden.
     */
    public String getTOKEN() { return sharedPreferences.getString("token", ""); }
    public void setREFRESH_TOKEN(String token) { editor.putString("refresh_token", token); editor.commit(); }
    public String getREFRESH_TOKEN() { return sharedPreferences.getString("refresh_token", ""); }
    public void setDEVICE_ID(String id) { editor.putString("device_iden", id); editor.commit(); }
    public String getDEVICE_ID() { return sharedPreferences.getString("device_iden", ""); }


    /** 获取软件第一次启动 */
    public boolean isFirstOpen() {
        // Reads and consumes the flag in one call: on a fresh or reset store the first call
        // returns true and writes false, and every later call returns false until resetFirstOpen.
        boolean res = sharedPreferences.getBoolean("first_open", true);
        if (res) {
            editor.putBoolean("first_open", false);
            editor.commit();
        }
        return res;
    }

    /** 重置第一次启动 */
    public void resetFirstOpen() { editor.putBoolean("first_open", true); editor.commit(); }


    public void clearAll() {
        // Removes every key in the file, so each getter falls back to its default, including
        // first_open and is_first_time_get_date, which then read true again.
        editor.clear();editor.commit();
    }

    public void resetAllPermission() {
        // Sets all five prm_* flags to false in one commit without touching credentials.
        editor.putBoolean("prm_edu", false);
        editor.putBoolean("prm_lib", false);
        editor.putBoolean("prm_info", false);
        editor.putBoolean("prm_sport", false);
        editor.putBoolean("prm_wifi", false);
        editor.commit();
    }

    public void logoutSharedPreferences() {

        // Unlike clearAll, this resets only account data: permissions, sid, every password, both
        // tokens and the user's name and college, while term dates, wifi_id, device id, default
        // WiFi, grades and study settings survive.
        editor.putBoolean("prm_edu", false);
        editor.putBoolean("prm_lib", false);
        editor.putBoolean("prm_info", false);
        editor.putBoolean("prm_sport", false);
        editor.putBoolean("prm_wifi", false);

        editor.putString("sid", "");
        editor.putString("pwd_edu","");
        editor.putString("pwd_info","");
        editor.putString("pwd_lib","");
        editor.putString("pwd_sport", "");
        editor.putString("pwd_wifi", "");
        editor.putString("token", "");
        editor.putString("refresh_token", "");
        editor.putString("user_name","");
        editor.putString("user_college","");

        // Setting first_grade back to true makes the next isFirstTimeGetGrade call return true.
        editor.putBoolean("first_grade", true);

        editor.commit();
    }

    /** 读写各系统的权限状态 */
    public void setPermissionEDU(boolean permission) { editor.putBoolean("prm_edu", permission); editor.commit();}
    /**
     * Permission flags default to false, so a system never set counts as not permitted.
     */
    public boolean hasPermissionEDU() { return sharedPreferences.getBoolean("prm_edu", false); }
    public void setPermissionINFO(boolean permission) { editor.putBoolean("prm_info", permission); editor.commit(); }
    public boolean hasPermissionINFO() { return sharedPreferences.getBoolean("prm_info", false); }
    public void setPermissionLIB(boolean permission) { editor.putBoolean("prm_lib", permission); editor.commit(); }
    public boolean hasPermissionLIB() { return sharedPreferences.getBoolean("prm_lib", false); }
    public void setPermissionSPORT(boolean permission) { editor.putBoolean("prm_sport", permission); editor.commit(); }
    public boolean hasPermissionSPORT() { return sharedPreferences.getBoolean("prm_sport", false); }
    public void setPermissionWIFI(boolean permission) { editor.putBoolean("prm_wifi", permission); editor.commit(); }
    public boolean hasPermissionWIFI() { return sharedPreferences.getBoolean("prm_wifi", false); }

    /* 是否开启动画 */
    public void setIsAnim(boolean isAnim) { editor.putBoolean("is_anim",isAnim); editor.commit();}
    public boolean isAnim() {return sharedPreferences.getBoolean("is_anim",false);}

    /* 用户的名字和学院 */
    public String getUserName() {return sharedPreferences.getString("user_name","");}
    public void setUserName(String name) {editor.putString("user_name", name); editor.commit();}
    public String getUserCollege() {return sharedPreferences.getString("user_college","");}
    public void setUserCollege(String college) {editor.putString("user_college", college); editor.commit();}

    /** 默认网络 */
    public String getDefaultWifiSid() { return sharedPreferences.getString("default_wifi_sid", ""); }
    public void setDefaultWifiSid(String sid) { editor.putString("default_wifi_sid", sid); editor.commit(); }
    public String getDefaultWifiPwd() { return sharedPreferences.getString("default_wifi_pwd", ""); }
    public void setDefaultWifiPwd(String pwd) { editor.putString("default_wifi_pwd", pwd); editor.commit(); }

    /** MainActivity页面数据已改变*/
    public boolean refreshMainPages() { return sharedPreferences.getBoolean("refresh_main_pages", false);}
    /**
     * Defaults to false; reading it does not reset it, only setRefreshMainPages changes it.
     */
    public void setRefreshMainPages(boolean refresh) { editor.putBoolean("refresh_main_pages", refresh);editor.commit();}

    /** 联网类型，套餐，以及校园卡网络状态 */
    public String getWifiType() {return sharedPreferences.getString("wifi_type","");}
    public void setWifiType(String type) {editor.putString("wifi_type", type); editor.commit();}
    public String getWifiStatus() {return sharedPreferences.getString("wifi_status","");}
    public void setWifiStatus(String status) {editor.putString("wifi_status", status); editor.commit();}

    /* 教务成绩信息 */
    public float getGPA() { return sharedPreferences.getFloat("gpa", 0f); }
    public void setGPA(float gpa) { editor.putFloat("gpa", gpa);editor.commit();}
    public float getAverageGrade() { return sharedPreferences.getFloat("average_grade", 0f); }
    public void setAverageGrade(float grade) { editor.putFloat("average_grade", grade);editor.commit();}
    public float getMinorGPA() { return sharedPreferences.getFloat("minor_gpa", 0f); }
    public void setMinorGPA(float minorGPA) { editor.putFloat("minor_gpa", minorGPA);editor.commit();}
    public float getTotalCredit() { return sharedPreferences.getFloat("total_credit", 0f); }
    public void setTotalCredit(float credit) { editor.putFloat("total_credit", credit);editor.commit();}
    public float getGraduateGPA() { return sharedPreferences.getFloat("graduate_gpa", 0f); }
    public void setGraduateGPA(float graduateGPA) { editor.putFloat("graduate_gpa", graduateGPA);editor.commit();}
    public float getAbroadGPA() { return sharedPreferences.getFloat("abroad_gpa", 0f); }
    public void setAbroadGPA(float abroadGPA) { editor.putFloat("abroad_gpa", abroadGPA);editor.commit();}
    /**
     * Defaults to true, and logoutSharedPreferences sets it back to true.
     */
    public boolean isFirstTimeGetGrade() { return sharedPreferences.getBoolean("first_grade", true); }
    public void setIsFirstTimeGetGrade(boolean firstTime) { editor.putBoolean("first_grade", firstTime);editor.commit();}

    /**
     * Storing a date also clears the first-time flag, so isFirstTimeGetDate turns false after the
     * first setDate.
     */
    public void setDate(long time) {
        editor.putLong("date", time); editor.commit();
        setIsFirstTimeGetDate(false);
    }
    public Boolean isFirstTimeGetDate() {
        return sharedPreferences.getBoolean("is_first_time_get_date", true); }
    public long getDate() {
        // An unset date reads as 1, not 0; isFirstTimeGetDate tells whether a real value was
        // stored.
        return sharedPreferences.getLong("date", 1);
    }
    public void setIsFirstTimeGetDate(Boolean firstTime){
        editor.putBoolean("is_first_time_get_date", firstTime); editor.commit();
    }

    /** 获取开学时间 */
    public String getTermBeginDate() {return sharedPreferences.getString("term_begin_date","");}
    /**
     * The value must be year-month-day joined by '-', such as "2015-9-7", because DateTools splits
     * it on '-' and parses three integers; an unset value cannot be parsed there.
     */
    public void setTermBeginDate(String beginDate) {editor.putString("term_begin_date", beginDate); editor.commit();}
    /**
     * Year and semester fall back to fixed defaults when unset and are read by
     * DateTools.getAcademicYear and getSemester.
     */
    public int getTermNowYear() {return sharedPreferences.getInt("term_now_year",2015);}
    public void setTermNowYear(int year) {editor.putInt("term_now_year", year); editor.commit();}
    public int getTermNowSemester() {return sharedPreferences.getInt("term_now_semester",0);}
    public void setTermNowSemester(int semester) {editor.putInt("term_now_semester", semester); editor.commit();}

    /** 获取 OA 用户的 Index */
    public String getUserIndex() {return sharedPreferences.getString("userIndex", "");}
    public void setUserIndex(String index) {editor.putString("userIndex", index); editor.commit();}

    /** 查询条件：校区、楼栋、起止时间 */
    public void setEmptyQuery(int district, int building, int from, int to) {
        // All four query values are written under one commit; each getter falls back to 0.
        editor.putInt("empty_district", district);
        editor.putInt("empty_building", building);
        editor.putInt("empty_from",from);
        editor.putInt("empty_to",to);
        editor.commit();
    }
    public int getEmptyDistrict() {return sharedPreferences.getInt("empty_district", 0);}
    public int getEmptyBuilding() {return sharedPreferences.getInt("empty_building", 0);}
    public int getEmptyFrom() {return sharedPreferences.getInt("empty_from", 0);}
    public int getEmptyTo() {return sharedPreferences.getInt("empty_to", 0);}

    /** 专心模式计时器设置 */
    public void setStudyModeConfig(long studyDuration, long restDuration, int repeat, boolean isVibrate, boolean isAlarm) {
        editor.putLong("study_mode_study_duration", studyDuration);
        editor.putLong("study_mode_rest_duration", restDuration);
        editor.putInt("study_mode_repeat", repeat);
        editor.putBoolean("study_mode_vibrate", isVibrate);
        editor.putBoolean("study_mode_alarm", isAlarm);
        editor.commit();
    }

    /**
     * Durations are milliseconds: the defaults are 15 * 60 * 1000 = 900000 (15 minutes) of study
     * and 300000 (5 minutes) of rest, with 2 repeats, vibration off and alarm on.
     */
    public long getStudyModeStudyDuration() {return sharedPreferences.getLong("study_mode_study_duration", 15 * 60 * 1000);}
    public long getStudyModeRestDuration() {return sharedPreferences.getLong("study_mode_rest_duration", 5 * 60 * 1000);}
    public int getStudyModeRepeat() { return sharedPreferences.getInt("study_mode_repeat", 2); }
    public boolean getStudyModeVibrate() { return sharedPreferences.getBoolean("study_mode_vibrate", false);}
    public boolean getStudyModeAlarm() { return sharedPreferences.getBoolean("study_mode_alarm", true); }

    public void setTaoKeLaSid(String sid) {
        editor.putString("taokela_sid", sid);
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // unlike the blocking commit used by the other setters.
        editor.apply();
    }

    public void setTaoKeLaPassword(String pwd){
        editor.putString("taokela_password",pwd);
        editor.apply();
    }

    public String getTaoKeLaSid(){
        return sharedPreferences.getString("taokela_sid","");
    }

    public String getTaoKeLaPassword(){
        return sharedPreferences.getString("taokela_password","");
    }


}
