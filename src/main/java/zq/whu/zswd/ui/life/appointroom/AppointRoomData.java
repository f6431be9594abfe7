/*
 * Static state shared by the room-booking screens, plus the message codes used on their Handlers.
 * AreaFragment fills properties, clickedButtonId and status and reads buttonIds by index range.
 * AppointActivity reads the selected date and properties and checks isHaveLibraryPwd before
 * submitting.
 */
package zq.whu.zswd.ui.life.appointroom;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every member is static, so values persist across activities and fragments until overwritten.
 * currentMonth is 1-based. buttonIds must hold at least 184 entries, because AreaFragment indexes
 * it up to 183.
 */
public class AppointRoomData {

    /**
     * Fragment flag
     */
    public static int currentFragmentFlag = 0;

    /**
     * attributes of book room you choose
     */
    public static String[] properties;

    /**
     * 是否刷新界面
     */
    public static boolean isHaveToRefresh = false;

    /**
     * 是否登录图书馆
     */
    public static boolean isHaveLibraryPwd = false;

    /**
     * is first in this function
     */
    public static boolean isFirstIn = true;

    /**
     * 是否需要阅读预约须知
     */
    public static boolean isReadingStatement = false;

    /**
     * 当前选中日期
     */
    public static int currentYear = 0, currentMonth = 0, currentDay = 0;

    /**
     * 当前选中星期
     */
    public static String dayOfWeek = "";

    /**
     * 预约界面不同区域的状态Map
     */
    public static HashMap<Integer, ArrayList<String>> status;

    /**
     * 传送检测房间数据时的空间传递Result
     */
    public static String result = "";

    /**
     * 预约界面所有Button id的保存表
     */
    public static ArrayList<Integer> buttonIds = new ArrayList<>();

    /**
     * 用户点击的button id
     */
    public static int clickedButtonId = 0;

    /**
     * 请求结果消息码
     */
    public static final int GET_CHECK_INFO_SUCCEEDED = 5632,
            UNKNOWN_ERROR = 5633,
            REFRESH_AREA_FRAGMENT = 5634,
            REQUEST_FORBIDDEN = 5635,
            STATUS_CODE_422 = 5636,
            REQUEST_UNAUTHORIZED = 5637,
            STATUS_CODE_404 = 5638,
            GET_APPOINT_INFO_SUCCEEDED = 5639,
            STATUS_CODE_400 = 5640,
            GET_CANCEL_INFO_SUCCEEDED = 5641,
            APPOINT_SUCCEEDED = 5648,
            CANCEL_SUCCEEDED = 5649;
}
