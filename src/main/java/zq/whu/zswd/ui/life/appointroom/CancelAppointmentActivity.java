/*
 * Shows the saved room appointment in a full-width window pinned to the bottom of the screen, and
 * lets the user cancel it. When the activity is created, each field is filled from
 * SharedPreferencesUtil. Pressing submit checks the library login flag and the network, then shows
 * a waiting dialog and starts a cancel thread with the saved date. The result arrives through the
 * public static handler. A CANCEL_SUCCEEDED message clears the stored appointment, sets
 * AppointRoomData.isHaveToRefresh and closes the activity.
 */
package zq.whu.zswd.ui.life.appointroom;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import zq.mdlib.mdwidget.ButtonFlat;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.view.toast.ToastUtil;

public class CancelAppointmentActivity extends Activity {
    private TextView roomName;
    private TextView studyNum;
    private TextView startTime;
    private TextView endTime;
    private TextView theme;
    private TextView phone;
    private TextView email;
    private TextView kind;
    private ButtonFlat submit;
    private ButtonFlat cancel;
    /**
     * Public and static so code outside this activity can post to it. It is replaced with a new
     * handler on every onCreate, so only the latest instance reacts to messages.
     */
    public static Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        setContentView(R.layout.appointroom_cancel_appointment_activity_layout);

        // Stretches the window to full width and anchors it to the bottom, so the activity appears
        // as a panel rising from the bottom edge.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);

        roomName = (TextView)findViewById(R.id.appointroom_cancel_appoint_room_name);
        studyNum = (TextView)findViewById(R.id.appointroom_cancel_appoint_study_number);
        startTime = (TextView)findViewById(R.id.appointroom_cancel_appoint_start_time);
        endTime = (TextView)findViewById(R.id.appointroom_cancel_appoint_end_time);
        theme = (TextView)findViewById(R.id.appointroom_cancel_appoint_theme);
        phone = (TextView)findViewById(R.id.appointroom_cancel_appoint_phone);
        email = (TextView)findViewById(R.id.appointroom_cancel_appoint_email);
        kind = (TextView)findViewById(R.id.appointroom_cancel_appoint_kind);
        submit = (ButtonFlat)findViewById(R.id.appointroom_cancel_appoint_submit);
        cancel = (ButtonFlat)findViewById(R.id.appointroom_cancel_appoint_cancel);

        // Every field except the study number comes from the stored appointment; the study number
        // is always shown as "0".
        roomName.setText(SharedPreferencesUtil.getInstance().getRoomName());
        studyNum.setText("0");
        startTime.setText(SharedPreferencesUtil.getInstance().getStartTime());
        endTime.setText(SharedPreferencesUtil.getInstance().getEndTime());
        theme.setText(SharedPreferencesUtil.getInstance().getTheme());
        phone.setText(SharedPreferencesUtil.getInstance().getPhone());
        email.setText(SharedPreferencesUtil.getInstance().getEmail());
        kind.setText(SharedPreferencesUtil.getInstance().getKind());

        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Any other what value is ignored, so the activity stays open and the stored
                // appointment is kept.
                if (msg.what == AppointRoomData.CANCEL_SUCCEEDED){
                    SharedPreferencesUtil.getInstance().clearData();
                    AppointRoomData.isHaveToRefresh = true;
                    CancelAppointmentActivity.this.finish();
                }
            }
        };

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order, library login first and network second, and a cancel
                // thread starts only when both pass.
                if (!AppointRoomData.isHaveLibraryPwd){
                    ToastUtil.showSystemToast(CancelAppointmentActivity.this, "请先在账户管理处登录图书馆~");
                } else if (!AppointRoomTools.isNetworkAvailable(CancelAppointmentActivity.this)){
                    ToastUtil.showSystemToast(CancelAppointmentActivity.this, "当前网络不可用");
                } else {
                    new WaitingDialog(CancelAppointmentActivity.this, "正在取消...").show();
                    // The thread gets the stored appointment's year, month and day plus two
                    // entries of AppointRoomData.properties. Nothing is returned here; completion
                    // is observed only through the handler.
                    ThreadFactory.createCancelThread(
                            AppointRoomData.properties[1],
                            SharedPreferencesUtil.getInstance().getYear(),
                            SharedPreferencesUtil.getInstance().getMonth(),
                            SharedPreferencesUtil.getInstance().getDay(),
                            AppointRoomData.properties[2]
                    ).start();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CancelAppointmentActivity.this.finish();
            }
        });
    }
}
