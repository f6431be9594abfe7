/*
 * Shows a full-width picker of ten study-room places at the bottom of the screen. It preselects
 * the place that matches the shared AppointRoomData.currentFragmentFlag. On confirm it writes the
 * chosen place back into that flag, sets AppointRoomData.isHaveToRefresh and finishes. Flag N
 * always corresponds to list index N-1, so the data list, the preselect switch and the confirm
 * chain must stay in the same order when a place is added or moved. Cancel finishes without
 * touching the shared state.
 */
package zq.whu.zswd.ui.life.appointroom;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import zq.mdlib.mdwidget.ButtonFlat;
import zq.whu.zswd.ui.R;

public class SelectPlaceActivity extends Activity {

    private ButtonFlat confirm,cancel;
    private AppointRoomPicker picker;
    /**
     * Holds the last text reported by the picker listener. It starts empty, so confirming before
     * any selection event matches no branch and leaves the flag and the refresh marker as they
     * were.
     */
    private String selectedPlace = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status-bar color call exists only from Lollipop on. The window must also be told to
        // draw system bar backgrounds for that color to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        setContentView(R.layout.appointroom_select_place_activity_layout);

        // The attributes are changed after setContentView, so the activity sits at the bottom at
        // full screen width instead of centered.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        //设置对话框宽度为屏幕宽度
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        //设置对话框在底部显示
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);

        confirm = (ButtonFlat) findViewById(R.id.appointroom_select_place_confirm);
        cancel = (ButtonFlat) findViewById(R.id.appointroom_select_place_cancel);
        picker = (AppointRoomPicker) findViewById(R.id.selectPlacePicker);
        // The list order defines the picker indices: index 0 is the first place and index 9 the
        // last, matching flags 1 to 10.
        List<String> data = new ArrayList<>();
        data.add("B1个人研修室");
        data.add("B1团体研修室");
        data.add("B2个人研修室");
        data.add("医学分馆个人研修室");
        data.add("医学分馆团体研修室");
        data.add("工学分馆个人研修室");
        data.add("工学分馆团体研修室");
        data.add("工学分馆学习共享空间");
        data.add("工学分馆培训教室");
        data.add("信学分馆团体研修室");
        picker.setData(data);

        // Flag N selects index N-1; for example, flag 3 selects index 2, the third entry. Any
        // value outside 1 to 10 leaves the picker's own initial selection.
        switch (AppointRoomData.currentFragmentFlag){
            case 1:
                picker.setSelected(0);
                break;
            case 2:
                picker.setSelected(1);
                break;
            case 3:
                picker.setSelected(2);
                break;
            case 4:
                picker.setSelected(3);
                break;
            case 5:
                picker.setSelected(4);
                break;
            case 6:
                picker.setSelected(5);
                break;
            case 7:
                picker.setSelected(6);
                break;
            case 8:
                picker.setSelected(7);
                break;
            case 9:
                picker.setSelected(8);
                break;
            case 10:
                picker.setSelected(9);
                break;
        }

        picker.setOnSelectListener(new AppointRoomPicker.onSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedPlace = text;
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The strings here must match the data list entries exactly; for example, the
                // third entry sets flag 3. Every matched branch also sets isHaveToRefresh so the
                // place is reloaded.
                if (selectedPlace.equals("B1个人研修室")){
                    AppointRoomData.currentFragmentFlag = 1;
                    AppointRoomData.isHaveToRefresh = true;
                }else if(selectedPlace.equals("B1团体研修室")){
                    AppointRoomData.currentFragmentFlag = 2;
                    AppointRoomData.isHaveToRefresh = true;
                }else if(selectedPlace.equals("B2个人研修室")){
                    AppointRoomData.currentFragmentFlag = 3;
                    AppointRoomData.isHaveToRefresh = true;
                }else if(selectedPlace.equals("医学分馆个人研修室")){
                    AppointRoomData.currentFragmentFlag = 4;
                    AppointRoomData.isHaveToRefresh = true;
                }else if(selectedPlace.equals("医学分馆团体研修室")){
                    AppointRoomData.currentFragmentFlag = 5;
                    AppointRoomData.isHaveToRefresh = true;
                }else if(selectedPlace.equals("工学分馆个人研修室")){
                    AppointRoomData.currentFragmentFlag = 6;
                    AppointRoomData.isHaveToRefresh = true;
                }else if(selectedPlace.equals("工学分馆团体研修室")){
                    AppointRoomData.currentFragmentFlag = 7;
                    AppointRoomData.isHaveToRefresh = true;
                }else if(selectedPlace.equals("工学分馆学习共享空间")){
                    AppointRoomData.currentFragmentFlag = 8;
                    AppointRoomData.isHaveToRefresh = true;
                } else if (selectedPlace.equals("工学分馆培训教室")) {
                    AppointRoomData.currentFragmentFlag = 9;
                    AppointRoomData.isHaveToRefresh = true;
                }else if(selectedPlace.equals("信学分馆团体研修室")){
                    AppointRoomData.currentFragmentFlag = 10;
                    AppointRoomData.isHaveToRefresh = true;
                }
                // Runs whether or not a place matched, so confirm always closes the screen.
                finish();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
}
