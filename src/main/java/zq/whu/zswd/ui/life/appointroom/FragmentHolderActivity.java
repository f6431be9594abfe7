/*
 * Activity that hosts the room-booking screens and shares its state with the rest of the feature
 * through the static fields of AppointRoomData. onCreate sets the status bar colour on Lollipop
 * and later, and loads the default area fragment into fragment_container. It then fills
 * AppointRoomData from stored preferences and from today's date, clears a stored appointment whose
 * date is already past, and registers every seat button ID in AppointRoomData.buttonIds. The place
 * and date labels open selection screens. The refresh button, or onResume when
 * AppointRoomData.isHaveToRefresh is set, rebuilds the fragment that matches
 * AppointRoomData.currentFragmentFlag. initDateData must run before the expiry check and before
 * the date label is written, because both read the date fields it sets.
 */
package zq.whu.zswd.ui.life.appointroom;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Calendar;

import zq.mdlib.mdwidget.ButtonIcon;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.ui.R;

/**
 * FrameLayout，根据选择动态载入碎片
 */

public class FragmentHolderActivity extends ActionBarActivity {

    public static Handler fragmentHandler;

    /**
     * Shows the name of the selected area; refreshAreaFragment rewrites it, and a click opens
     * SelectPlaceActivity.
     */
    private TextView changePlaceTextView;

    /**
     * Shows the selected day as month, day and weekday; onCreate and refreshAreaFragment set it,
     * and a click opens SelectDateActivity.
     */
    private TextView changeDateTextView;

    private ButtonIcon back;

    private ButtonIcon refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices skip this block. The colour
        // only takes effect once FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added, which is why the flag
        // is set first.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //android 5.0以上沉浸状态栏
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        setContentView(R.layout.appointroom_fragmentholder_activity_layout);

        // The flag is true only when the stored library password is a non-empty string.
        AppointRoomData.isHaveLibraryPwd = !SharedPreferencesTools.getInstance().getPWD_LIB().equals("") ;
        // The value is inverted: isReadingStatement is true when the statement has not been read
        // yet.
        AppointRoomData.isReadingStatement = !SharedPreferencesUtil.getInstance().haveReadStatement() ;

        //添加默认fragment
        FragmentManager fm = getFragmentManager();
        // The default fragment uses the same layout as case 1 of refreshAreaFragment. replace
        // leaves at most one fragment in the container, so a later refresh swaps it out instead of
        // stacking another on top.
        fm.beginTransaction().replace(R.id.fragment_container,
                AreaFragmentFactory.getInstance().generateFragment(R.layout.appointroom_personalb1_fragment_layout, "",this))
                .commit();

        //获取界面元素
        changePlaceTextView = (TextView) findViewById(R.id.appointroom_change_place);
        // These lookups must follow setContentView, because findViewById searches the layout
        // inflated there.
        changeDateTextView = (TextView) findViewById(R.id.appointroom_change_date);
        back = (ButtonIcon) findViewById(R.id.appointroom_home_activity_back);
        refresh = (ButtonIcon) findViewById(R.id.appointroom_home_activity_refresh);

        // Paint.setFlags replaces the whole flag set with only UNDERLINE_TEXT_FLAG, which drops
        // anti-aliasing. The next line turns anti-aliasing back on, so the two calls must stay in
        // this order.
        changePlaceTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //TextView下划线实现
        changePlaceTextView.getPaint().setAntiAlias(true);//设置抗锯齿
        changeDateTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        changeDateTextView.getPaint().setAntiAlias(true);

        //设置点击事件监听
        changePlaceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is requested from the selection screen. On return, onResume rebuilds
                // the fragment only if AppointRoomData.isHaveToRefresh is true at that moment.
                Intent intent = new Intent(FragmentHolderActivity.this,SelectPlaceActivity.class);
                startActivity(intent);
            }
        });

        changeDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FragmentHolderActivity.this, SelectDateActivity.class);
                startActivity(intent);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this activity without touching the shared AppointRoomData state.
                finish() ;
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the current area's fragment unconditionally, unlike onResume, which
                // first checks isHaveToRefresh.
                refreshAreaFragment() ;
            }
        });

        // Must come before the comparison below and before the date label text, since both read
        // currentYear, currentMonth, currentDay and dayOfWeek.
        initDateData() ;

        /*如果原本预约的日期早于当前日期，清除预约**/
        int year_appointed = Integer.valueOf(SharedPreferencesUtil.getInstance().getYear()) ;
        int month_appointed = Integer.valueOf(SharedPreferencesUtil.getInstance().getMonth()) ;
        int day_appointed = Integer.valueOf(SharedPreferencesUtil.getInstance().getDay()) ;
        // Compares (year, month, day) in order, so a later field matters only when the earlier
        // ones are equal. Example: stored month 3, day 10 and current month 3, day 11 in the same
        // year pass the year and month checks as equal, and day 11 > 10 sets isChanged. If today
        // equals the stored day, or is earlier, isChanged stays false.
        boolean isChanged = false;
        if (AppointRoomData.currentYear > year_appointed)
            isChanged = true ;
        else if(AppointRoomData.currentYear == year_appointed){
            if(AppointRoomData.currentMonth > month_appointed)
                isChanged = true;
            else if(AppointRoomData.currentMonth ==month_appointed){
                if (AppointRoomData.currentDay > day_appointed)
                    isChanged = true;
            }
        }
        // Data is cleared only when both hold: an appointment is recorded, and its date is
        // strictly before today. An appointment for today is kept.
        if (SharedPreferencesUtil.getInstance().haveAppointment() && isChanged){
            //如果有过预约且跨日了，则清除预约
            SharedPreferencesUtil.getInstance().clearData() ;
        }
        //登记所有座位按钮的R.id
        AppointRoomData.buttonIds.add(R.id.b1p_1_0800);
        AppointRoomData.buttonIds.add(R.id.b1p_2_0800);
        AppointRoomData.buttonIds.add(R.id.b1p_3_0800);
        AppointRoomData.buttonIds.add(R.id.b1p_4_0800);
        AppointRoomData.buttonIds.add(R.id.b1p_5_0800);
        AppointRoomData.buttonIds.add(R.id.b1p_6_0800);
        AppointRoomData.buttonIds.add(R.id.b1p_7_0800);
        AppointRoomData.buttonIds.add(R.id.b1p_1_1130);
        AppointRoomData.buttonIds.add(R.id.b1p_2_1130);
        AppointRoomData.buttonIds.add(R.id.b1p_3_1130);
        AppointRoomData.buttonIds.add(R.id.b1p_4_1130);
        AppointRoomData.buttonIds.add(R.id.b1p_5_1130);
        AppointRoomData.buttonIds.add(R.id.b1p_6_1130);
        AppointRoomData.buttonIds.add(R.id.b1p_7_1130);
        AppointRoomData.buttonIds.add(R.id.b1p_1_1500);
        AppointRoomData.buttonIds.add(R.id.b1p_2_1500);
        AppointRoomData.buttonIds.add(R.id.b1p_3_1500);
        AppointRoomData.buttonIds.add(R.id.b1p_4_1500);
        AppointRoomData.buttonIds.add(R.id.b1p_5_1500);
        AppointRoomData.buttonIds.add(R.id.b1p_6_1500);
        AppointRoomData.buttonIds.add(R.id.b1p_7_1500);
        AppointRoomData.buttonIds.add(R.id.b1p_1_1830);
        AppointRoomData.buttonIds.add(R.id.b1p_2_1830);
        AppointRoomData.buttonIds.add(R.id.b1p_3_1830);
        AppointRoomData.buttonIds.add(R.id.b1p_4_1830);
        AppointRoomData.buttonIds.add(R.id.b1p_5_1830);
        AppointRoomData.buttonIds.add(R.id.b1p_6_1830);
        AppointRoomData.buttonIds.add(R.id.b1p_7_1830);
        // b1t has 5 seats per suffix, 20 entries, placed right after the 28 b1p entries.
        AppointRoomData.buttonIds.add(R.id.b1t_1_0800);
        AppointRoomData.buttonIds.add(R.id.b1t_2_0800);
        AppointRoomData.buttonIds.add(R.id.b1t_3_0800);
        AppointRoomData.buttonIds.add(R.id.b1t_4_0800);
        AppointRoomData.buttonIds.add(R.id.b1t_5_0800);
        AppointRoomData.buttonIds.add(R.id.b1t_1_1130);
        AppointRoomData.buttonIds.add(R.id.b1t_2_1130);
        AppointRoomData.buttonIds.add(R.id.b1t_3_1130);
        AppointRoomData.buttonIds.add(R.id.b1t_4_1130);
        AppointRoomData.buttonIds.add(R.id.b1t_5_1130);
        AppointRoomData.buttonIds.add(R.id.b1t_1_1500);
        AppointRoomData.buttonIds.add(R.id.b1t_2_1500);
        AppointRoomData.buttonIds.add(R.id.b1t_3_1500);
        AppointRoomData.buttonIds.add(R.id.b1t_4_1500);
        AppointRoomData.buttonIds.add(R.id.b1t_5_1500);
        AppointRoomData.buttonIds.add(R.id.b1t_1_1830);
        AppointRoomData.buttonIds.add(R.id.b1t_2_1830);
        AppointRoomData.buttonIds.add(R.id.b1t_3_1830);
        AppointRoomData.buttonIds.add(R.id.b1t_4_1830);
        AppointRoomData.buttonIds.add(R.id.b1t_5_1830);
        // b2p repeats the 7-per-suffix pattern of b1p, 28 entries.
        AppointRoomData.buttonIds.add(R.id.b2p_1_0800);
        AppointRoomData.buttonIds.add(R.id.b2p_2_0800);
        AppointRoomData.buttonIds.add(R.id.b2p_3_0800);
        AppointRoomData.buttonIds.add(R.id.b2p_4_0800);
        AppointRoomData.buttonIds.add(R.id.b2p_5_0800);
        AppointRoomData.buttonIds.add(R.id.b2p_6_0800);
        AppointRoomData.buttonIds.add(R.id.b2p_7_0800);
        AppointRoomData.buttonIds.add(R.id.b2p_1_1130);
        AppointRoomData.buttonIds.add(R.id.b2p_2_1130);
        AppointRoomData.buttonIds.add(R.id.b2p_3_1130);
        AppointRoomData.buttonIds.add(R.id.b2p_4_1130);
        AppointRoomData.buttonIds.add(R.id.b2p_5_1130);
        AppointRoomData.buttonIds.add(R.id.b2p_6_1130);
        AppointRoomData.buttonIds.add(R.id.b2p_7_1130);
        AppointRoomData.buttonIds.add(R.id.b2p_1_1500);
        AppointRoomData.buttonIds.add(R.id.b2p_2_1500);
        AppointRoomData.buttonIds.add(R.id.b2p_3_1500);
        AppointRoomData.buttonIds.add(R.id.b2p_4_1500);
        AppointRoomData.buttonIds.add(R.id.b2p_5_1500);
        AppointRoomData.buttonIds.add(R.id.b2p_6_1500);
        AppointRoomData.buttonIds.add(R.id.b2p_7_1500);
        AppointRoomData.buttonIds.add(R.id.b2p_1_1830);
        AppointRoomData.buttonIds.add(R.id.b2p_2_1830);
        AppointRoomData.buttonIds.add(R.id.b2p_3_1830);
        AppointRoomData.buttonIds.add(R.id.b2p_4_1830);
        AppointRoomData.buttonIds.add(R.id.b2p_5_1830);
        AppointRoomData.buttonIds.add(R.id.b2p_6_1830);
        AppointRoomData.buttonIds.add(R.id.b2p_7_1830);
        // pp has 5 per suffix (20 entries) and pt, below, has 4 per suffix (16 entries).
        AppointRoomData.buttonIds.add(R.id.pp_1_0800);
        AppointRoomData.buttonIds.add(R.id.pp_2_0800);
        AppointRoomData.buttonIds.add(R.id.pp_3_0800);
        AppointRoomData.buttonIds.add(R.id.pp_4_0800);
        AppointRoomData.buttonIds.add(R.id.pp_5_0800);
        AppointRoomData.buttonIds.add(R.id.pp_1_1130);
        AppointRoomData.buttonIds.add(R.id.pp_2_1130);
        AppointRoomData.buttonIds.add(R.id.pp_3_1130);
        AppointRoomData.buttonIds.add(R.id.pp_4_1130);
        AppointRoomData.buttonIds.add(R.id.pp_5_1130);
        AppointRoomData.buttonIds.add(R.id.pp_1_1500);
        AppointRoomData.buttonIds.add(R.id.pp_2_1500);
        AppointRoomData.buttonIds.add(R.id.pp_3_1500);
        AppointRoomData.buttonIds.add(R.id.pp_4_1500);
        AppointRoomData.buttonIds.add(R.id.pp_5_1500);
        AppointRoomData.buttonIds.add(R.id.pp_1_1830);
        AppointRoomData.buttonIds.add(R.id.pp_2_1830);
        AppointRoomData.buttonIds.add(R.id.pp_3_1830);
        AppointRoomData.buttonIds.add(R.id.pp_4_1830);
        AppointRoomData.buttonIds.add(R.id.pp_5_1830);
        AppointRoomData.buttonIds.add(R.id.pt_1_0800);
        AppointRoomData.buttonIds.add(R.id.pt_2_0800);
        AppointRoomData.buttonIds.add(R.id.pt_3_0800);
        AppointRoomData.buttonIds.add(R.id.pt_4_0800);
        AppointRoomData.buttonIds.add(R.id.pt_1_1130);
        AppointRoomData.buttonIds.add(R.id.pt_2_1130);
        AppointRoomData.buttonIds.add(R.id.pt_3_1130);
        AppointRoomData.buttonIds.add(R.id.pt_4_1130);
        AppointRoomData.buttonIds.add(R.id.pt_1_1500);
        AppointRoomData.buttonIds.add(R.id.pt_2_1500);
        AppointRoomData.buttonIds.add(R.id.pt_3_1500);
        AppointRoomData.buttonIds.add(R.id.pt_4_1500);
        AppointRoomData.buttonIds.add(R.id.pt_1_1830);
        AppointRoomData.buttonIds.add(R.id.pt_2_1830);
        AppointRoomData.buttonIds.add(R.id.pt_3_1830);
        AppointRoomData.buttonIds.add(R.id.pt_4_1830);
        // ep has 5 per suffix (20 entries). et and el each have 2 per suffix (8 entries each), and
        // etr has a single seat per suffix (4 entries).
        AppointRoomData.buttonIds.add(R.id.ep_1_0800);
        AppointRoomData.buttonIds.add(R.id.ep_2_0800);
        AppointRoomData.buttonIds.add(R.id.ep_3_0800);
        AppointRoomData.buttonIds.add(R.id.ep_4_0800);
        AppointRoomData.buttonIds.add(R.id.ep_5_0800);
        AppointRoomData.buttonIds.add(R.id.ep_1_1130);
        AppointRoomData.buttonIds.add(R.id.ep_2_1130);
        AppointRoomData.buttonIds.add(R.id.ep_3_1130);
        AppointRoomData.buttonIds.add(R.id.ep_4_1130);
        AppointRoomData.buttonIds.add(R.id.ep_5_1130);
        AppointRoomData.buttonIds.add(R.id.ep_1_1500);
        AppointRoomData.buttonIds.add(R.id.ep_2_1500);
        AppointRoomData.buttonIds.add(R.id.ep_3_1500);
        AppointRoomData.buttonIds.add(R.id.ep_4_1500);
        AppointRoomData.buttonIds.add(R.id.ep_5_1500);
        AppointRoomData.buttonIds.add(R.id.ep_1_1830);
        AppointRoomData.buttonIds.add(R.id.ep_2_1830);
        AppointRoomData.buttonIds.add(R.id.ep_3_1830);
        AppointRoomData.buttonIds.add(R.id.ep_4_1830);
        AppointRoomData.buttonIds.add(R.id.ep_5_1830);
        AppointRoomData.buttonIds.add(R.id.et_1_0800);
        AppointRoomData.buttonIds.add(R.id.et_2_0800);
        AppointRoomData.buttonIds.add(R.id.et_1_1130);
        AppointRoomData.buttonIds.add(R.id.et_2_1130);
        AppointRoomData.buttonIds.add(R.id.et_1_1500);
        AppointRoomData.buttonIds.add(R.id.et_2_1500);
        AppointRoomData.buttonIds.add(R.id.et_1_1830);
        AppointRoomData.buttonIds.add(R.id.et_2_1830);
        AppointRoomData.buttonIds.add(R.id.el_1_0800);
        AppointRoomData.buttonIds.add(R.id.el_2_0800);
        AppointRoomData.buttonIds.add(R.id.el_1_1130);
        AppointRoomData.buttonIds.add(R.id.el_2_1130);
        AppointRoomData.buttonIds.add(R.id.el_1_1500);
        AppointRoomData.buttonIds.add(R.id.el_2_1500);
        AppointRoomData.buttonIds.add(R.id.el_1_1830);
        AppointRoomData.buttonIds.add(R.id.el_2_1830);
        AppointRoomData.buttonIds.add(R.id.etr_1_0800);
        AppointRoomData.buttonIds.add(R.id.etr_1_1130);
        AppointRoomData.buttonIds.add(R.id.etr_1_1500);
        AppointRoomData.buttonIds.add(R.id.etr_1_1830);
        // ip is the last and largest group, with 8 per suffix (32 entries), bringing the list to
        // 184 IDs added by this method.
        AppointRoomData.buttonIds.add(R.id.ip_1_0800);
        AppointRoomData.buttonIds.add(R.id.ip_2_0800);
        AppointRoomData.buttonIds.add(R.id.ip_3_0800);
        AppointRoomData.buttonIds.add(R.id.ip_4_0800);
        AppointRoomData.buttonIds.add(R.id.ip_5_0800);
        AppointRoomData.buttonIds.add(R.id.ip_6_0800);
        AppointRoomData.buttonIds.add(R.id.ip_7_0800);
        AppointRoomData.buttonIds.add(R.id.ip_8_0800);
        AppointRoomData.buttonIds.add(R.id.ip_1_1130);
        AppointRoomData.buttonIds.add(R.id.ip_2_1130);
        AppointRoomData.buttonIds.add(R.id.ip_3_1130);
        AppointRoomData.buttonIds.add(R.id.ip_4_1130);
        AppointRoomData.buttonIds.add(R.id.ip_5_1130);
        AppointRoomData.buttonIds.add(R.id.ip_6_1130);
        AppointRoomData.buttonIds.add(R.id.ip_7_1130);
        AppointRoomData.buttonIds.add(R.id.ip_8_1130);
        AppointRoomData.buttonIds.add(R.id.ip_1_1500);
        AppointRoomData.buttonIds.add(R.id.ip_2_1500);
        AppointRoomData.buttonIds.add(R.id.ip_3_1500);
        AppointRoomData.buttonIds.add(R.id.ip_4_1500);
        AppointRoomData.buttonIds.add(R.id.ip_5_1500);
        AppointRoomData.buttonIds.add(R.id.ip_6_1500);
        AppointRoomData.buttonIds.add(R.id.ip_7_1500);
        AppointRoomData.buttonIds.add(R.id.ip_8_1500);
        AppointRoomData.buttonIds.add(R.id.ip_1_1830);
        AppointRoomData.buttonIds.add(R.id.ip_2_1830);
        AppointRoomData.buttonIds.add(R.id.ip_3_1830);
        AppointRoomData.buttonIds.add(R.id.ip_4_1830);
        AppointRoomData.buttonIds.add(R.id.ip_5_1830);
        AppointRoomData.buttonIds.add(R.id.ip_6_1830);
        AppointRoomData.buttonIds.add(R.id.ip_7_1830);
        AppointRoomData.buttonIds.add(R.id.ip_8_1830);

        // currentMonth is already 1-based from initDateData. For example, month 3, day 11 and a
        // dayOfWeek string w produce "3月11日(w)".
        changeDateTextView.setText(Integer.toString(AppointRoomData.currentMonth) + "月"
                + Integer.toString(AppointRoomData.currentDay) + "日(" + AppointRoomData.dayOfWeek + ")");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared after the rebuild, so later resumes skip the fragment transaction
        // until something sets it again.
        if(AppointRoomData.isHaveToRefresh){
            refreshAreaFragment() ;
            AppointRoomData.isHaveToRefresh = false;
        }
    }

    /**
     * Without the super call nothing goes into the bundle. A recreated activity therefore restores
     * no fragments, and onCreate's replace supplies the only one.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        //不保存状态
    }

    /**
     * 初始化默认日期数据
     */
    private void initDateData(){
        // Calendar.getInstance uses the device's default time zone, so "today" and the expiry
        // check in onCreate follow the local clock.
        Calendar calendar = Calendar.getInstance() ;
        AppointRoomData.currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January (0) is stored as 1. This matches the 1-based
        // month that onCreate compares against the stored appointment month.
        AppointRoomData.currentMonth = calendar.get(Calendar.MONTH) + 1;
        AppointRoomData.currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        //确定当前日期是一星期的第几天用于界面显示
        AppointRoomData.dayOfWeek = AppointRoomTools.getDayOfWeek(AppointRoomData.currentYear,
                AppointRoomData.currentMonth,AppointRoomData.currentDay);
    }

    /**
     * Maps AppointRoomData.currentFragmentFlag values 1 to 10 to an area. Each case sets the place
     * label, rewrites the date label from the shared date fields, and replaces the container's
     * fragment with a new one built from that area's layout. Any other flag value matches no case,
     * so the labels and the current fragment stay as they are.
     */
    private void refreshAreaFragment(){
        switch (AppointRoomData.currentFragmentFlag) {
            case 1:
                // Flag 1 uses the same layout that onCreate loads by default.
                changePlaceTextView.setText("B1个人研修室");
                changeDateTextView.setText(AppointRoomData.currentMonth + "月"
                        + AppointRoomData.currentDay + "日(" + AppointRoomData.dayOfWeek + ")");
                // FragmentTransaction.commit is asynchronous, so the new fragment is attached on a
                // later pass of the main thread, not before this method returns.
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container,
                                AreaFragmentFactory.getInstance().generateFragment(R.layout.appointroom_personalb1_fragment_layout, "",FragmentHolderActivity.this))
                        .commit();
                break;
            // Flags 2 to 10 follow the same three steps as case 1 and differ only in the label
            // text and layout resource.
            case 2:
                changePlaceTextView.setText("B1团体研修室");
                changeDateTextView.setText(AppointRoomData.currentMonth + "月"
                        + AppointRoomData.currentDay + "日(" + AppointRoomData.dayOfWeek + ")");
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container,
                                AreaFragmentFactory.getInstance().generateFragment(R.layout.appointroom_teamb1_fragment_layout, "",FragmentHolderActivity.this))
                        .commit();
                break;
            case 3:
                changePlaceTextView.setText("B2个人研修室");
                changeDateTextView.setText(AppointRoomData.currentMonth + "月"
                        + AppointRoomData.currentDay + "日(" + AppointRoomData.dayOfWeek + ")");
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container,
                                AreaFragmentFactory.getInstance().generateFragment(R.layout.appointroom_personalb2_fragment_layout, "",FragmentHolderActivity.this))
                        .commit();
                break;
            case 4:
                changePlaceTextView.setText("医学分馆个人研修室");
                changeDateTextView.setText(AppointRoomData.currentMonth + "月"
                        + AppointRoomData.currentDay + "日(" + AppointRoomData.dayOfWeek + ")");
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container,
                                AreaFragmentFactory.getInstance().generateFragment(R.layout.appointroom_physic_personal_fragment_layout, "",FragmentHolderActivity.this))
                        .commit();
                break;
            case 5:
                changePlaceTextView.setText("医学分馆团体研修室");
                changeDateTextView.setText(AppointRoomData.currentMonth + "月"
                        + AppointRoomData.currentDay + "日(" + AppointRoomData.dayOfWeek + ")");
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container,
                                AreaFragmentFactory.getInstance().generateFragment(R.layout.appointroom_physic_team_fragment_layout, "",FragmentHolderActivity.this))
                        .commit();
                break;
            // Flags 6 to 9 all use engineering layouts, each with a different room type.
            case 6:
                changePlaceTextView.setText("工学分馆个人研修室");
                changeDateTextView.setText(AppointRoomData.currentMonth + "月"
                        + AppointRoomData.currentDay + "日(" + AppointRoomData.dayOfWeek + ")");
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container,
                                AreaFragmentFactory.getInstance().generateFragment(R.layout.appointroom_engineering_personal_fragment_layout, "",FragmentHolderActivity.this))
                        .commit();
                break;
            case 7:
                changePlaceTextView.setText("工学分馆团体研修室");
                changeDateTextView.setText(AppointRoomData.currentMonth + "月"
                        + AppointRoomData.currentDay + "日(" + AppointRoomData.dayOfWeek + ")");
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container,
                                AreaFragmentFactory.getInstance().generateFragment(R.layout.appointroom_engineering_team_fragment_layout, "",FragmentHolderActivity.this))
                        .commit();
                break;
            case 8:
                changePlaceTextView.setText("工学分馆学习共享空间");
                changeDateTextView.setText(AppointRoomData.currentMonth + "月"
                        + AppointRoomData.currentDay + "日(" + AppointRoomData.dayOfWeek + ")");
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container,
                                AreaFragmentFactory.getInstance().generateFragment(R.layout.appointroom_engineering_learningshare_fragment_layout, "",FragmentHolderActivity.this))
                        .commit();
                break;
            case 9:
                changePlaceTextView.setText("工学分馆培训教室");
                changeDateTextView.setText(AppointRoomData.currentMonth + "月"
                        + AppointRoomData.currentDay + "日(" + AppointRoomData.dayOfWeek + ")");
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container,
                                AreaFragmentFactory.getInstance().generateFragment(R.layout.appointroom_engineering_training_fragment_layout, "",FragmentHolderActivity.this))
                        .commit();
                break;
            // Flag 10 is the highest value handled; a flag above 10 leaves the screen unchanged.
            case 10:
                changePlaceTextView.setText("信学分馆团体研修室");
                changeDateTextView.setText(AppointRoomData.currentMonth + "月"
                        + AppointRoomData.currentDay + "日(" + AppointRoomData.dayOfWeek + ")");
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container,
                                AreaFragmentFactory.getInstance().generateFragment(R.layout.appointroom_information_team_fragment_layout, "",FragmentHolderActivity.this))
                        .commit();
                break;
        }
    }
}
