/*
 * Static helpers for the room appointment screens: a connectivity check and a date-to-weekday
 * conversion. They keep no state, so any screen with a Context can call them in any order.
 */
package zq.whu.zswd.ui.life.appointroom;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Calendar;

/**
 * 研修室预约用到的小工具
 */
public class AppointRoomTools {

    //当前是否有可用的网络连接
    public static boolean isNetworkAvailable(Context context) {
        // A missing connectivity service or no active network both count as offline instead of
        // throwing.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    //某天是星期几，返回"一"到"日"中的一个字，month从1开始
    public static String getDayOfWeek(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Clearing drops the current time of day and other fields, so only the given date decides
        // the weekday.
        calendar.clear();
        // Calendar months start at 0, so month 3 becomes index 2. Because Calendar is lenient by
        // default, an out-of-range day such as 32 rolls into the next month instead of failing.
        calendar.set(year, month - 1, day);
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                return "一";
            case Calendar.TUESDAY:
                return "二";
            case Calendar.WEDNESDAY:
                return "三";
            case Calendar.THURSDAY:
                return "四";
            case Calendar.FRIDAY:
                return "五";
            case Calendar.SATURDAY:
                return "六";
            default:
                return "日";
        }
    }
}
