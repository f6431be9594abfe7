/*
 * Carries a student id and separate passwords for the edu, info, lib, sport and wifi systems as
 * public fields. isUseVaild and toString look only at the first four passwords, and toString
 * writes "null" for any null field instead of failing.
 */
package zq.whu.zswd.nodes.user;

import zq.whu.zswd.tools.StringTools;

public class User {
    public String sid = "";
    public String pwd_edu = "";
    public String pwd_info = "";
    public String pwd_lib = "";
    public String pwd_sport = "";
    public String pwd_wifi = "";


    /**
     * Only the sid is set here; every password keeps its field initializer.
     */
    public User(String sid) {
        this.sid = sid;
    }

    /**
     * Assigns each argument as given, nulls included.
     */
    public User(String sid, String pwd_edu, String pwd_info, String pwd_lib, String pwd_sport, String pwd_wifi) {
        this.sid = sid;
        this.pwd_edu = pwd_edu;
        this.pwd_info = pwd_info;
        this.pwd_lib = pwd_lib;
        this.pwd_sport = pwd_sport;
        this.pwd_wifi = pwd_wifi;
    }

    /** 判断当前用户是否有效，即学号是否非空，是否至少有一个密码*/
    public boolean isUseVaild() {
        // Valid means sid is non-null and non-empty and at least one of pwd_edu, pwd_lib, pwd_sport
        // or pwd_info is neither null nor empty. pwd_wifi is never checked.
        return sid != null && !"".equals(sid)
                && (pwd_edu != null || pwd_lib != null || pwd_sport != null || pwd_info != null)
                && (!StringTools.isEmpty(pwd_edu) || !StringTools.isEmpty(pwd_lib) || !StringTools.isEmpty(pwd_info) || !StringTools.isEmpty(pwd_sport));
    }

    @Override
    public String toString() {
        return  "( sid = " + (null == sid ? "null" : sid)
                + "pwd_edu = " + (null == pwd_edu ? "null" : pwd_edu)
                + "pwd_info = " + (null == pwd_info ? "null" : pwd_info)
                + "pwd_lib = " + (null == pwd_lib ? "null" : pwd_lib)
                + "pwd_sport = " + (null == pwd_sport ? "null" : pwd_sport) + ")";
    }
}
