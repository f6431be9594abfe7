/*
 * Builds fragments for booking areas by storing the layout, room info and host activity in static
 * fields and then creating an AreaFragment, which reads them when its view is created. In
 * onCreateView the fragment maps its layout to a slice of AppointRoomData.buttonIds and an area
 * id. It wires each button to open either the booking or the cancel screen, installs the refresh
 * handler on FragmentHolderActivity and marks the user's saved booking. Finally it either asks for
 * the statement screen or starts a room-status check, whose result is applied when
 * REFRESH_AREA_FRAGMENT arrives.
 */
package zq.whu.zswd.ui.life.appointroom;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

import zq.whu.zswd.ui.R;
import zq.whu.zswd.view.toast.ToastUtil;

public class AreaFragmentFactory{

    /**
     * Shared by the factory and every AreaFragment. generateFragment overwrites them, and each
     * fragment reads the current values only when its view is created.
     */
    private static Activity activity;
    private static int layoutRes;
    private static String roomInfo;
    private static AreaFragmentFactory factory = null;

    private AreaFragmentFactory(){}

    /**
     * Lazily created on first call and reused afterwards.
     */
    public static AreaFragmentFactory getInstance() {
        if (factory == null) {
            factory = new AreaFragmentFactory();
        }
        return factory;
    }

    /**
     * The fields are set before the fragment exists, but they are read later in onCreateView. If
     * this is called again before the earlier fragment's view is created, that fragment uses the
     * newer layout and activity.
     */
    public Fragment generateFragment(int layoutRes, String roomInfo, Activity activity) {
        AreaFragmentFactory.activity = activity;
        AreaFragmentFactory.layoutRes = layoutRes;
        AreaFragmentFactory.roomInfo = roomInfo;
        return new AreaFragment();
    }

    /**
     * Static nested class, so it reaches the factory's data only through the static fields.
     */
    public static class AreaFragment extends Fragment {

        //相对于该校区的预约Button范围下标
        private int roomStartIndex, roomEndIndex;
        //区域ID，对应房间状态Map的键
        private int currentAreaID;
        /**
         * Button id saved after a successful booking. It is compared with entries of buttonIds.
         */
        private int roomAppointed;
        private String haveAppointedYear, haveAppointedMonth, haveAppointedDay;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated without a parent, so root layout params from the XML are not applied to a
            // container.
            final View view = inflater.inflate(layoutRes, null, false);
            // Maps each layout to an inclusive index range in buttonIds and an area id key into
            // status. For example, the B1 personal layout uses indices 0..27, which is 28 buttons,
            // with area 6. Any other layout leaves the range at 0..0 and the area at 0, and leaves
            // currentFragmentFlag unchanged.
            switch (layoutRes) {
                case R.layout.appointroom_engineering_learningshare_fragment_layout:
                    AppointRoomData.currentFragmentFlag = 8;
                    roomStartIndex = 140;
                    roomEndIndex = 147;
                    currentAreaID = 19;
                    break;
                case R.layout.appointroom_engineering_team_fragment_layout:
                    AppointRoomData.currentFragmentFlag = 7;
                    roomStartIndex = 132;
                    roomEndIndex = 139;
                    currentAreaID = 17;
                    break;
                case R.layout.appointroom_engineering_personal_fragment_layout:
                    AppointRoomData.currentFragmentFlag = 6;
                    roomStartIndex = 112;
                    roomEndIndex = 131;
                    currentAreaID = 16;
                    break;
                case R.layout.appointroom_engineering_training_fragment_layout:
                    AppointRoomData.currentFragmentFlag = 9;
                    roomStartIndex = 148;
                    roomEndIndex = 151;
                    currentAreaID = 20;
                    break;
                case R.layout.appointroom_information_team_fragment_layout:
                    AppointRoomData.currentFragmentFlag = 10;
                    roomStartIndex = 152;
                    roomEndIndex = 183;
                    currentAreaID = 18;
                    break;
                case R.layout.appointroom_personalb1_fragment_layout:
                    AppointRoomData.currentFragmentFlag = 1;
                    roomStartIndex = 0;
                    roomEndIndex = 27;
                    currentAreaID = 6;
                    break;
                case R.layout.appointroom_physic_personal_fragment_layout:
                    AppointRoomData.currentFragmentFlag = 4;
                    roomStartIndex = 76;
                    roomEndIndex = 95;
                    currentAreaID = 12;
                    break;
                case R.layout.appointroom_physic_team_fragment_layout:
                    AppointRoomData.currentFragmentFlag = 5;
                    roomStartIndex = 96;
                    roomEndIndex = 111;
                    currentAreaID = 14;
                    break;
                case R.layout.appointroom_personalb2_fragment_layout:
                    AppointRoomData.currentFragmentFlag = 3;
                    roomStartIndex = 48;
                    roomEndIndex = 75;
                    currentAreaID = 9;
                    break;
                case R.layout.appointroom_teamb1_fragment_layout:
                    AppointRoomData.currentFragmentFlag = 2;
                    roomStartIndex = 28;
                    roomEndIndex = 47;
                    currentAreaID = 8;
                    break;
            }
            // Saved values are strings produced by Integer.toString, so comparing them with
            // Integer.toString of the current date matches exactly when the numbers are equal.
            haveAppointedYear = SharedPreferencesUtil.getInstance().getYear();
            haveAppointedMonth = SharedPreferencesUtil.getInstance().getMonth();
            haveAppointedDay = SharedPreferencesUtil.getInstance().getDay();
            roomAppointed = SharedPreferencesUtil.getInstance().getButtonId();
            // Position i in this list corresponds to buttonIds[roomStartIndex + i] and to
            // areaStatus.get(i) in the refresh handler.
            final ArrayList<Button> buttons = new ArrayList<>();
            for (int i = roomStartIndex; i <= roomEndIndex; i++) {
                buttons.add((Button) view.findViewById(AppointRoomData.buttonIds.get(i)));
            }
            // One listener for all buttons. It splits the button's content description on "%" into
            // properties and records the button id for AppointActivity. The button text then
            // decides the target: the booked text opens the cancel screen, and any other text
            // opens the booking screen.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View buttonView) {
                    Button b = (Button)buttonView;
                    //获取点击部分的属性数组
                    AppointRoomData.properties = b.getContentDescription().toString().split("%");
                    AppointRoomData.clickedButtonId = buttonView.getId();
                    if (b.getText().equals("已订")) {
                        Intent intent = new Intent(activity, CancelAppointmentActivity.class);
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, AppointActivity.class);
                        activity.startActivity(intent);
                    }
                }
            };
            for (int i = 0; i < buttons.size(); i++) {
                buttons.get(i).setOnClickListener(listener);
            }
            // Replaces the holder's static handler, so the fragment whose view was created last
            // handles every refresh, using its own buttons and range.
            FragmentHolderActivity.fragmentHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case AppointRoomData.REFRESH_AREA_FRAGMENT:
                            // If parsing fails, the buttons are left as they are and the refresh
                            // is reported as failed.
                            try {
                                // Parses the raw response that was left in AppointRoomData.result.
                                AppointRoomData.status = RoomInfoParser.parseRoomInfo(AppointRoomData.result);
                            } catch (Exception e) {
                                System.out.println("Parse room info failed!");
                                ToastUtil.showSystemToast(activity, "刷新失败");
                                break;
                            }
                            //无该楼研修室预约信息
                            if (!AppointRoomData.status.containsKey(currentAreaID)) {
                                for (int i = 0; i < buttons.size(); i++) {
                                    buttons.get(i).setBackgroundResource(R.drawable.appointroom_button_unable);
                                    buttons.get(i).setTextColor(Color.GRAY);
                                    buttons.get(i).setText("不可用");
                                }
                            //有研修室预约信息
                            } else {
                                // Statuses are read by position and must have at least as many
                                // entries as there are buttons. "empty" enables a button as free;
                                // any other value gets the unavailable style.
                                ArrayList<String> areaStatus = AppointRoomData.status.get(currentAreaID);
                                for (int i = 0; i < buttons.size(); i++) {
                                    //可用
                                    if (areaStatus.get(i).equals("empty")) {
                                        buttons.get(i).setText("空闲");
                                        buttons.get(i).setEnabled(true);
                                    //不可用
                                    } else {
                                        buttons.get(i).setBackgroundResource(R.drawable.appointroom_button_unable);
                                        buttons.get(i).setTextColor(Color.GRAY);
                                        buttons.get(i).setText("不可用");
                                    }
                                }
                            }
                            //若该研修室已经被该用户预约，则显示为已订
                            if (haveAppointedYear.equals(Integer.toString(AppointRoomData.currentYear)) &&
                                haveAppointedMonth.equals(Integer.toString(AppointRoomData.currentMonth)) &&
                                haveAppointedDay.equals(Integer.toString(AppointRoomData.currentDay))) {
                                // Runs after the status pass, so the user's own booking overrides
                                // the unavailable styling. It marks the button only if the saved
                                // id lies in this area's slice. For example, an id stored at index
                                // 30 falls within the 28..47 team range, but not within 0..27.
                                for (int i = roomStartIndex; i <= roomEndIndex; i++) {
                                    if (AppointRoomData.buttonIds.get(i).equals(roomAppointed)) {
                                        Button b = (Button) view.findViewById(roomAppointed);
                                        b.setBackgroundResource(R.drawable.appointroom_appointed_button);
                                        b.setTextColor(Color.WHITE);
                                        b.setText("已订");
                                        b.setEnabled(true);
                                    }
                                }
                            }
                            // Reached only when parsing succeeded; a parse failure breaks out
                            // earlier with the failure toast.
                            ToastUtil.showSystemToast(activity, "刷新成功");
                            break;
                    }
                }
            };
            //若该研修室已经被该用户预约，则显示为已订
            if (haveAppointedYear.equals(Integer.toString(AppointRoomData.currentYear)) &&
                haveAppointedMonth.equals(Integer.toString(AppointRoomData.currentMonth)) &&
                    haveAppointedDay.equals(Integer.toString(AppointRoomData.currentDay))) {
                // Same marking as in the refresh handler, applied once to the freshly inflated
                // view before any status arrives.
                for (int i = roomStartIndex; i <= roomEndIndex; i++) {
                    if (AppointRoomData.buttonIds.get(i).equals(roomAppointed)) {
                        Button b = (Button) view.findViewById(roomAppointed);
                        b.setBackgroundResource(R.drawable.appointroom_appointed_button);
                        b.setTextColor(Color.WHITE);
                        b.setText("已订");
                        b.setEnabled(true);
                    }
                }
            }
            // Checked in this order: library login, then network, then whether the statement must
            // be read. Only when all three pass is the waiting dialog shown and a status check for
            // the selected date started.
            if (!AppointRoomData.isHaveLibraryPwd) {
                ToastUtil.showSystemToast(activity, "请先在账户管理处登录图书馆~");
            } else if (!AppointRoomTools.isNetworkAvailable(activity)) {
                ToastUtil.showSystemToast(activity, "网不行了");
            } else if (AppointRoomData.isReadingStatement) {
                Intent intent = new Intent(activity, StatementActivity.class);
                activity.startActivity(intent);
            } else {
                new WaitingDialog(activity, "正在刷新...").show();
                ThreadFactory.createCheckRoomThread(Integer.toString(AppointRoomData.currentYear),
                        Integer.toString(AppointRoomData.currentMonth),
                        Integer.toString(AppointRoomData.currentDay)).start();
            }
            // Returned immediately; the button states change later, when the refresh message is
            // handled.
            return view;
        }
    }
}
