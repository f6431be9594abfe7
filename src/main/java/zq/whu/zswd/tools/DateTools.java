/*
 * Derives academic-calendar values from data stored by SharedPreferencesTools: year and semester
 * are read directly, and the term start date string is split on '-' into year, month and day.
 * getNowWeek combines those parts with the current Calendar to give a 1-based teaching week, and
 * getCurrentDay maps Calendar's Sunday-first weekday to a Monday=1 to Sunday=7 scale.
 */
package zq.whu.zswd.tools;

import java.util.Calendar;

public class DateTools {
    /** 从SharedPreference中取到教务处的当前年份 */
    public static int getAcademicYear() {
        return SharedPreferencesTools.getInstance().getTermNowYear();
    }

    /** 从SharedPreference中取到教务处的当前学期 */
    public static int getSemester() {
        return SharedPreferencesTools.getInstance().getTermNowSemester();
    }

    /** 一学期的开始年 */
    public static int getFirstYear() {
        // Expects term_begin_date as year-month-day joined by '-', such as "2015-9-7"; an unset or
        // malformed value makes the split index or parseInt throw.
        return Integer.parseInt(SharedPreferencesTools.getInstance().getTermBeginDate().split("-")[0]);
    }

    /** 一学期的开始月 */
    public static int getFirstMonth() {
        return Integer.parseInt(SharedPreferencesTools.getInstance().getTermBeginDate().split("-")[1]);
    }

    /** 一学期的开始天 */
    public static int getFirstDayOfMonth() {
        return Integer.parseInt(SharedPreferencesTools.getInstance().getTermBeginDate().split("-")[2]);
    }

    /** 得到今天是此学期的第几周 */
    public static int getNowWeek() {
        long elapsedMillis;
        Calendar now = Calendar.getInstance();
        Calendar firstDayOfSemester = (Calendar) now.clone();
        firstDayOfSemester.set(Calendar.YEAR, getFirstYear());
        // The stored month is 1-based while Calendar.MONTH is 0-based.
        firstDayOfSemester.set(Calendar.MONTH, getFirstMonth()-1);
        firstDayOfSemester.set(Calendar.DAY_OF_MONTH, getFirstDayOfMonth());
        elapsedMillis = now.getTimeInMillis() - firstDayOfSemester.getTimeInMillis();
        // A date before the term start gives 0; otherwise whole weeks elapsed plus one, e.g. start
        // 2015-9-7 and today 2015-9-20 is 13 days, 13/7 = 1, so week 2.
        return elapsedMillis < 0 ? 0 : (int)(elapsedMillis/1000/60/60/24/7 + 1);
    }

    /** 得到今天是星期几，星期一为1，星期日为7 */
    public static int getCurrentDay() {
        int day = 1;
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                day = 7;
                break;
            case Calendar.TUESDAY:
                day = 2;
                break;
            case Calendar.WEDNESDAY:
                day = 3;
                break;
            case Calendar.THURSDAY:
                day = 4;
                break;
            case Calendar.FRIDAY:
                day = 5;
                break;
            case Calendar.SATURDAY:
                day = 6;
                break;
            // Calendar.MONDAY lands here and keeps the initial value 1.
            default:
                break;
        }
        return day;
    }
}
