/*
 * Reads and writes per-user appointment settings in a private SharedPreferences file named from
 * the current SID plus "_appointment". These cover login flags, student ID and password, the
 * chosen date, room, booking details and room kind. getInstance returns one shared object but
 * rebinds the static preferences and editor on every call, so values go to the file of whichever
 * SID is current at that moment. Call getInstance before any getter or setter, because both fields
 * stay null until it runs. Every setter commits at once and ignores the success result.
 */
package zq.whu.zswd.ui.life.appointroom;

import android.content.Context;
import android.content.SharedPreferences;

import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.ui.MyApplication;

public class SharedPreferencesUtil {

    /**
     * Static, and replaced by each getInstance call. An object obtained earlier therefore reads
     * and writes the file chosen by the latest call.
     */
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;
    private static SharedPreferencesUtil tool=null;

    private SharedPreferencesUtil(){}

    /**
     * Only object creation is guarded by the null check. The file lookup runs on every call, so
     * after the SID changes, the next call binds to the new user's file.
     */
    public static SharedPreferencesUtil getInstance(){
        if (tool==null){
            tool = new SharedPreferencesUtil();
        }
        preferences = MyApplication.getInstance().getSharedPreferences(SharedPreferencesTools.getInstance().getSID()+"_appointment", Context.MODE_PRIVATE);
        // A fresh editor is taken from the newly bound preferences, so edits land in the same file
        // the getters read.
        editor = preferences.edit();
        return tool;
    }

    //是否已经预约过
    public boolean haveAppointment(){
        // A missing key yields false, so a user with no saved data counts as not having booked.
        return preferences.getBoolean("haveAppointed", false);
    }

    //设置方法
    public void setHaveAppointment(boolean haveAppointment){
        // commit writes to storage synchronously on the calling thread, and its boolean result is
        // discarded.
        editor.putBoolean("haveAppointed", haveAppointment).commit();
    }

    //是否已经看过使用说明
    public boolean haveReadStatement(){
        return preferences.getBoolean("haveReadStatement", false);
    }

    //设置用户是否已经看过使用说明
    public void setHaveReadStatement(boolean haveReadStatement){
        editor.putBoolean("haveReadStatement",haveReadStatement).commit();
    }

    //===============================================================================================================
    //记住密码,选择状态
    public boolean isSavePwd(){
        return preferences.getBoolean("isSavePwd", false);
    }

    //记住密码,设置状态
    public void setIsSavePwd(boolean isSavePwd){
        editor.putBoolean("isSavePwd",isSavePwd).commit();
    }

    //自动登录,选择状态
    public boolean autoLogin(){
        return preferences.getBoolean("isAutoLogin", false);
    }

    //自动登录,设置状态
    public void setAutoLogin(boolean autoLogin){
        editor.putBoolean("isAutoLogin", autoLogin).commit();
    }
    //================================================================================================================

    //获取登录的学号
    public String getSid(){
        return preferences.getString("sid","");
    }

    //保存本次登录时的学号
    public void setSid(String sid){
        editor.putString("sid", sid).commit();
    }

    //================================================================================================================
    //保存密码
    public String getPwd(){
        return preferences.getString("pwd", "");
    }

    public void setPwd(String pwd){
        editor.putString("pwd", pwd).commit();
    }
    //================================================================================================================

    //================================================================================================================
    //保存当期选择的日期
    public String getDay(){
        // Date parts are stored as strings. When never set they default to the text "0", unlike
        // the other string keys, which default to empty.
        return preferences.getString("day", "0");
    }

    public void setDay(String day){
        editor.putString("day", day).commit();
    }

    public String getMonth(){
        return preferences.getString("month", "0");
    }

    public void setMonth(String month){
        editor.putString("month", month).commit();
    }

    public String getYear(){
        return preferences.getString("year", "0");
    }

    public void setYear(String year){
        editor.putString("year", year).commit();
    }
    //================================================================================================================

    //保存选择的研修室的按钮的ID
    public int getButtonId() {
        // Returns 0 when no button ID was ever saved.
        return preferences.getInt("roomButtonId", 0);
    }

    public void setButtonId(int resourceId) {
        editor.putInt("roomButtonId",resourceId).commit();
    }
    //================================================================================================================

    //保存选择的研修室的名称
    public String getRoomName() {
        return preferences.getString("roomName", "");
    }

    public void setRoomName(String roomName) {
        editor.putString("roomName",roomName).commit();
    }
    //================================================================================================================

    //保存当前选择的预约/取消预约的开始时间、结束时间、主题、手机号、邮箱
    public String getStartTime(){
        return preferences.getString("startTime", "");
    }

    public void setStartTime(String startTime){
        editor.putString("startTime",startTime).commit();
    }

    public String getEndTime(){
        return preferences.getString("endTime", "");
    }

    public void setEndTime(String endTime){
        editor.putString("endTime", endTime).commit();
    }

    public String getTheme(){
        return preferences.getString("theme", "");
    }

    public void setTheme(String theme){
        editor.putString("theme", theme).commit();
    }

    public String getPhone(){
        return preferences.getString("phone", "");
    }

    public void setPhone(String phone){
        editor.putString("phone", phone).commit();
    }

    public String getEmail(){
        return preferences.getString("email", "");
    }

    public void setEmail(String email){
        editor.putString("email", email).commit();
    }
    //================================================================================================================

    //保存当前选择的研修室馆别
    public String getKind(){
        return preferences.getString("kind", "");
    }

    public void setKind(String kind){
        editor.putString("kind", kind).commit();
    }
    //================================================================================================================

    //清除数据
    public void clearData(){
        // Removes every key in the current SID's file, including the login flags and saved
        // password, not only the booking fields.
        editor.clear().commit();
    }
}
