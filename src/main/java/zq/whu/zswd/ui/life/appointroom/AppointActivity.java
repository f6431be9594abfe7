/*
 * Shows a full-width form anchored to the bottom of the screen for booking the room stored in
 * AppointRoomData.properties on the selected date. On submit it checks its inputs in a fixed
 * order, copies the form values into the *ToSave fields, shows a waiting dialog and starts an
 * appointment thread. When a message whose what is APPOINT_SUCCEEDED reaches the static handler,
 * it saves those copied values together with the selected date and button id through
 * SharedPreferencesUtil, raises the shared refresh flag and closes. The inner and outer use choice
 * is a pair of images kept in step by hand, with the current choice held in radioButtonChecked.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import zq.mdlib.mdwidget.ButtonFlat;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.view.toast.ToastUtil;

public class AppointActivity extends Activity {

    /**
     * Display-only fields, filled in initViews from AppointRoomData and the stored student id;
     * roomName, startTime and endTime are read back into the save fields on submit.
     */
    private TextView roomName, studyNum, startTime, endTime;

    private EditText theme, phone, email;

    private ImageView innerUseImage, outerUseImage;

    private TextView innerUseLabel, outerUseLabel;

    private ButtonFlat submit, cancel;

    /**
     * 1 selects inner use and 2 selects outer use. It starts at 1, so kindToSave is the inner-use
     * label unless the user taps the outer option.
     */
    private int radioButtonChecked = 1;

    /**
     * Copies of the form taken at submit time. The handler writes these copies, not the live
     * views, so they are what gets stored on success.
     */
    private String roomNameToSave = "", startTimeToSave = "", endTimeToSave = "", themeToSave = "",
            phoneToSave = "", emailToSave = "", kindToSave = "";

    /**
     * Static so that code outside this instance can post results to it. Each onCreate replaces it,
     * so it always targets the newest instance.
     */
    public static Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        setContentView(R.layout.appointroom_appoint_activity_layout);
        //修改dialog显示样式
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Together with the bottom gravity, this makes the window span the full width and sit at
        // the bottom.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        // Views must be looked up before initViews and the listeners below use them, or those
        // calls would dereference null fields.
        findViewsById();
        initViews();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Any other message code is ignored, and the activity stays open.
                if (msg.what == AppointRoomData.APPOINT_SUCCEEDED) {
                    SharedPreferencesUtil.getInstance().setRoomName(roomNameToSave);
                    SharedPreferencesUtil.getInstance().setStartTime(startTimeToSave);
                    SharedPreferencesUtil.getInstance().setEndTime(endTimeToSave);
                    SharedPreferencesUtil.getInstance().setTheme(themeToSave);
                    SharedPreferencesUtil.getInstance().setPhone(phoneToSave);
                    SharedPreferencesUtil.getInstance().setEmail(emailToSave);
                    SharedPreferencesUtil.getInstance().setKind(kindToSave);
                    // Storing the date parts and the clicked button id lets AreaFragment mark this
                    // button as booked whenever the same date is shown again.
                    SharedPreferencesUtil.getInstance().setHaveAppointment(true);
                    SharedPreferencesUtil.getInstance().setYear(Integer.toString(AppointRoomData.currentYear));
                    SharedPreferencesUtil.getInstance().setMonth(Integer.toString(AppointRoomData.currentMonth));
                    SharedPreferencesUtil.getInstance().setDay(Integer.toString(AppointRoomData.currentDay));
                    SharedPreferencesUtil.getInstance().setButtonId(AppointRoomData.clickedButtonId);
                    // Raises the shared refresh flag before closing.
                    AppointRoomData.isHaveToRefresh = true;
                    finish();
                }
            }
        };
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isDateExpired = false;
                Calendar calendar = Calendar.getInstance();
                // Calendar.MONTH is zero-based, so 1 is added to match the 1-based currentMonth.
                int nowYear = calendar.get(Calendar.YEAR),
                        nowMonth = calendar.get(Calendar.MONTH) + 1,
                        nowDay = calendar.get(Calendar.DAY_OF_MONTH);
                // Compares year, then month, then day. For example, with equal year and month,
                // today being day 5 and a selected day of 4 counts as expired, while the same day
                // does not.
                if (nowYear > AppointRoomData.currentYear) {
                    isDateExpired = true;
                } else if (nowYear == AppointRoomData.currentYear) {
                    if (nowMonth > AppointRoomData.currentMonth) {
                        isDateExpired = true;
                    } else if (nowMonth == AppointRoomData.currentMonth) {
                        if (nowDay > AppointRoomData.currentDay) {
                            isDateExpired = true;
                        }
                    }
                }
                // Checks run in this order and stop at the first failure. Each failure shows a
                // toast and sends nothing. The email must be non-blank after trimming and must
                // contain "@"; no other format is checked.
                if (!AppointRoomData.isHaveLibraryPwd) {
                    ToastUtil.showSystemToast(AppointActivity.this, "请先在账户管理处登录图书馆~");
                } else if(isDateExpired) {
                    ToastUtil.showSystemToast(AppointActivity.this, "过去了的日期不能预约哟~");
                } else if (!AppointRoomTools.isNetworkAvailable(AppointActivity.this)) {
                    ToastUtil.showSystemToast(AppointActivity.this, "网不行了");
                } else if (email.getText().toString().trim().equals("")) {
                    ToastUtil.showSystemToast(AppointActivity.this, "邮箱地址不能为空");
                } else if (!email.getText().toString().contains("@")) {
                    ToastUtil.showSystemToast(AppointActivity.this, "邮箱地址不合法");
                } else if (theme.getText().toString().trim().equals("")) {
                    ToastUtil.showSystemToast(AppointActivity.this, "研修主题不能为空");
                } else if (phone.getText().toString().trim().equals("")) {
                    ToastUtil.showSystemToast(AppointActivity.this, "联系电话不能为空");
                } else {
                    // Taken only after every check has passed, so a rejected submit leaves the
                    // earlier copies untouched.
                    roomNameToSave = roomName.getText().toString();
                    startTimeToSave = startTime.getText().toString();
                    endTimeToSave = endTime.getText().toString();
                    themeToSave = theme.getText().toString();
                    phoneToSave = phone.getText().toString();
                    emailToSave = email.getText().toString();
                    if (radioButtonChecked == 1) {
                        kindToSave = "内部使用";
                    } else {
                        kindToSave = "外部使用";
                    }
                    // The dialog is shown before the thread starts and is not dismissed here. The
                    // thread gets properties[1] and properties[2] from the clicked button's
                    // description, the selected date as strings, and the untrimmed phone, email
                    // and theme.
                    new WaitingDialog(AppointActivity.this, "预约中...").show();
                    ThreadFactory.createAppointThread(AppointRoomData.properties[1],
                    Integer.toString(AppointRoomData.currentYear), Integer.toString(AppointRoomData.currentMonth),
                    Integer.toString(AppointRoomData.currentDay), AppointRoomData.properties[2], phoneToSave,
                    emailToSave, themeToSave).start();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without saving anything. The stored booking and the refresh flag are left
                // as they were.
                finish();
            }
        });
        // The image and the label of each option share one behaviour: mark this option, blank the
        // other one and set radioButtonChecked.
        innerUseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                innerUseImage.setImageResource(R.drawable.appointroom_radio_marked);
                outerUseImage.setImageResource(R.drawable.appointroom_radio_blank);
                radioButtonChecked = 1;
            }
        });
        innerUseLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                innerUseImage.setImageResource(R.drawable.appointroom_radio_marked);
                outerUseImage.setImageResource(R.drawable.appointroom_radio_blank);
                radioButtonChecked = 1;
            }
        });
        // Mirror of the inner-use listeners; sets the choice to 2.
        outerUseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outerUseImage.setImageResource(R.drawable.appointroom_radio_marked);
                innerUseImage.setImageResource(R.drawable.appointroom_radio_blank);
                radioButtonChecked = 2;
            }
        });
        outerUseLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outerUseImage.setImageResource(R.drawable.appointroom_radio_marked);
                innerUseImage.setImageResource(R.drawable.appointroom_radio_blank);
                radioButtonChecked = 2;
            }
        });
    }

    /**
     * Casts assume the layout declares each id with these widget types. A mismatch fails here,
     * during onCreate.
     */
    private void findViewsById() {
        roomName = (TextView) findViewById(R.id.appointroom_appoint_room_name);
        studyNum = (TextView) findViewById(R.id.appointroom_appoint_study_number);
        startTime = (TextView) findViewById(R.id.appointroom_appoint_start_time);
        endTime = (TextView) findViewById(R.id.appointroom_appoint_end_time);
        theme = (EditText) findViewById(R.id.appointroom_appoint_theme);
        phone = (EditText) findViewById(R.id.appointroom_appoint_phone);
        email = (EditText) findViewById(R.id.appointroom_appoint_email);
        submit = (ButtonFlat) findViewById(R.id.appointroom_appoint_submit);
        cancel = (ButtonFlat) findViewById(R.id.appointroom_appoint_cancel);
        innerUseImage = (ImageView) findViewById(R.id.appointroom_inner_use_image);
        innerUseLabel = (TextView) findViewById(R.id.appointroom_inner_use_label);
        outerUseImage = (ImageView) findViewById(R.id.appointroom_outer_use_image);
        outerUseLabel = (TextView) findViewById(R.id.appointroom_outer_use_label);
    }

    private void initViews() {
        // No zero padding is applied. Year Y, month 3 and day 7 give "Y-3-7" plus three spaces,
        // and the time text from properties[4] or properties[5] is appended.
        String date = AppointRoomData.currentYear + "-" + AppointRoomData.currentMonth + "-" +
        AppointRoomData.currentDay + "   " ;
        // The student number comes from the general settings store, not from
        // SharedPreferencesUtil.
        studyNum.setText(SharedPreferencesTools.getInstance().getSID());
        roomName.setText(AppointRoomData.properties[3]);
        startTime.setText(date + AppointRoomData.properties[4]);
        endTime.setText(date + AppointRoomData.properties[5]);
    }
}
