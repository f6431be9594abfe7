/*
 * Screen that runs a study/rest cycle timer: the user sets durations and a repeat count, starts a
 * session, and the UI then follows events posted by StudyService on the default EventBus. Every
 * view change goes through updateUIByState, which picks one of four state views from the static
 * state field plus durationRemain, repeatCur and startTime. Settings are read from and written
 * back to SharedPreferencesTools, and the term begin date is fetched from the server when it is
 * missing. On STATE_FINISH the activity opens StudyModeFinishActivity when online, or a retry
 * dialog otherwise, then finishes itself.
 */
package zq.whu.zswd.ui.lesson.studymode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import zq.mdlib.mdwidget.ButtonFlat;
import zq.mdlib.mdwidget.ButtonIcon;
import zq.mdlib.mdwidget.Switch;
import zq.whu.zswd.net.GetInfoThread;
import zq.whu.zswd.net.info.GetTermInfoThread;
import zq.whu.zswd.tools.NetTools;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.view.processbar.CircularProcessBar;

/**
 * 页面中的所有UI应在这里更新,不应将UI分发,
 * 且数据都存储在状态变量中,按需更新
 */
public class StudyModeActivity extends AppCompatActivity {
    private static final String TAG = "StudyModeActivity";

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers that hold a non-Activity context start this screen.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, StudyModeActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    //state values
    public static final int STATE_NONE = 0;
    public static final int STATE_STUDY = 1;
    public static final int STATE_REST = 2;
    public static final int STATE_FINISH = 3;
    /**
     * Static, so the current phase outlives this activity instance and is seen by any new one. It
     * is changed only by startStudy, updateUI events and stateFinishView.
     */
    private static int state = STATE_NONE;
    //UI components
    @BindView(R.id.lessons_study_mode_start_button)
    ImageView btnStart;
    @BindView(R.id.lessons_study_mode_icon_back)
    ButtonIcon btnBack;
    @BindView(R.id.lessons_study_mode_alarm_switch)
    Switch swAlarm;
    @BindView(R.id.lessons_study_mode_vibrate_switch)
    Switch swVibrate;
    @BindView(R.id.lessons_study_mode_Image_edit)
    ImageView ivEdit;
    @BindView(R.id.lessons_study_mode_state_icon)
    ImageView ivState;
    @BindView(R.id.lessons_study_mode_timer_process)
    CircularProcessBar pbTime;
    @BindView(R.id.lessons_study_mode_time_text)
    TextView tvStudyTime;
    @BindView(R.id.lessons_study_mode_repeat_text)
    TextView tvRestAndRepeat;
    @BindView(R.id.study_mode_statics)
    ImageView btnStatic;
    //to be update value
    private String startTime = "";
    /**
     * Defaults in milliseconds (15 and 5 minutes); initData replaces them with stored values
     * during onCreate.
     */
    private long studyDuration = 15 * 60 * 1000;
    private long restDuration = 5 * 60 * 1000;
    /**
     * Milliseconds left in the current phase, written by updateTime and updateUI.
     */
    private long durationRemain = 0;
    private int repeatCur = 0;
    private int repeatWhole = 3;
    private boolean isVibrate = true;
    private boolean isAlarm = false;
    /**
     * Set in onStart and cleared in onStop. While it is false, updateTime stores the remaining
     * time but leaves the views alone.
     */
    private boolean isVisiable = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        setContentView(R.layout.lessons_study_mode_activity);
        // Registration lasts until onDestroy, so service events still reach this instance while it
        // is stopped.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        swVibrate.setOnCheckListener(new Switch.OnCheckListener() {
            @Override
            public void onCheck(boolean check) {
                //震动开关
                isVibrate = check;
                // Each toggle rewrites the whole config, reusing the current durations and repeat
                // count.
                SharedPreferencesTools.getInstance().setStudyModeConfig(studyDuration, restDuration, repeatWhole, isVibrate, isAlarm);
            }
        });
        swAlarm.setOnCheckListener(new Switch.OnCheckListener() {
            @Override
            public void onCheck(boolean check) {
                //铃声开关
                isAlarm = check;
                SharedPreferencesTools.getInstance().setStudyModeConfig(studyDuration, restDuration, repeatWhole, isVibrate, isAlarm);
            }
        });
        // Must come before updateUIByState so the idle view shows the stored durations rather than
        // the field defaults.
        initData();//根据SP中存储的设置信息恢复UI
        getTerm();//获取学期信息
        updateUIByState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isVisiable = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisiable = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandle = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:     //按了返回键
            case KeyEvent.KEYCODE_HOME:     //按了Home键
                // Both keys are always consumed by returning true, but the screen closes only when
                // no session is running, so during study or rest these keys do nothing.
                if (state == STATE_NONE) {
                    if (StudyService.getInstance() != null)//有可能已经自动结束
                        StudyService.getInstance().stop();  //若无限制地开启service,且无stop
                    finish();
                }
                isHandle = true;
                break;
            default:
                isHandle = false;
        }
        if (isHandle)
            return true;
        else

            return false;
    }

    /**
     * 获取设置信息
     */
    private void initData() {
        studyDuration = SharedPreferencesTools.getInstance().getStudyModeStudyDuration();
        restDuration = SharedPreferencesTools.getInstance().getStudyModeRestDuration();
        repeatWhole = SharedPreferencesTools.getInstance().getStudyModeRepeat();
        isVibrate = SharedPreferencesTools.getInstance().getStudyModeVibrate();
        isAlarm = SharedPreferencesTools.getInstance().getStudyModeAlarm();
        swVibrate.setChecked(isVibrate);
        swAlarm.setChecked(isAlarm);
    }

    /**
     * 获取当前学期信息
     */
    private void getTerm() {
        String termBeginDate=SharedPreferencesTools.getInstance().getTermBeginDate();
        // Offline, the retry dialog shows even when a begin date is already stored. Online, a
        // fetch starts only when the stored date is null or empty.
        if (NetTools.checkConnection(this)) {
            //如果手机中存的学期信息缺失，那么从服务器上获取
            if(termBeginDate==null||termBeginDate.equals("")) {
                GetTermInfoThread termThread = new GetTermInfoThread();
                // The success callback does nothing here; only a failure reopens the retry dialog.
                termThread.setOnFinishedInterface(new TermImpl());
                termThread.start();
            }
        } else {
            showTermNetDialog();            //没有网络，弹出对话框，请检查网络，重试和取消
        }
    }

    class TermImpl implements GetInfoThread.OnFinished {

        @Override
        public void onSucceed() {
        }

        @Override
        public void onFailed() {
            // Runs on the fetch thread: the retry dialog is shown on the UI thread, and the next
            // fetch starts only when the user presses Retry.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing())
                        showTermNetDialog();
                }
            });
        }
    }

    /**
     * 弹出取消后无法操作，只能cancel(重试)
     */
    private void showTermNetDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.lessons_study_mode_term_dialog, null);
        ButtonFlat retryBtn = (ButtonFlat) view.findViewById(R.id.lessons_study_mode_term_dialog_retry_button);
        ButtonFlat cancelBtn = (ButtonFlat) view.findViewById(R.id.lessons_study_mode_term_dialog_cancel_button);
        // Not cancelable, so the user can leave it only through Retry or Cancel.
        dialog.setCancelable(false);
        dialog.setView(view);
        final AlertDialog alertDialog = dialog.create();
        retryBtn.setOnClickListener(new View.OnClickListener() {//按下重试按钮
                @Override
                public void onClick(View v) {
                    if (NetTools.checkConnection(StudyModeActivity.this)) {//如果这时候已经有网络了
                        alertDialog.cancel();
                        alertDialog.dismiss();
                        // Re-runs the whole check, so a fetch starts again only if the date is
                        // still missing.
                        getTerm();//再次调用上面检查本地有没有的逻辑
                    } else {//重试后还是无网络，弹个Toast提醒
                        Toast.makeText(StudyModeActivity.this, "请检查你的网络连接", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        );
        cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel stops any running StudyService and closes the screen.
                    if (StudyService.getInstance() != null)//有可能已经自动结束
                        StudyService.getInstance().stop();
                    alertDialog.dismiss();
                    finish();       //直接finish了，连状态都不会保存
                }
            }
        );
        alertDialog.show();
    }

    /**
     * 在DurationConfigDialog中好，在DialogFragment中更好,此处简单处理
     */
    public void changeConfig(long studyDuration, long restDuration, int repeatWhole) {
        // Called from the OK button of DurationConfigDialog. It persists the new values together
        // with the current switch states and redraws; in STATE_NONE that refreshes the summary
        // text.
        this.studyDuration = studyDuration;
        this.restDuration = restDuration;
        this.repeatWhole = repeatWhole;
        SharedPreferencesTools.getInstance().setStudyModeConfig(studyDuration, restDuration, repeatWhole, isVibrate, isAlarm);
        updateUIByState();
    }

    @OnClick(R.id.lessons_study_mode_Image_edit)
    public void onEditTimeClick(View view) {

        // Blocked only while studying. During rest the icon is already hidden and disabled by
        // editVisiable(false), so in practice editing happens only when idle.
        if (state != STATE_STUDY) {
            DurationConfigDialog durationConfigDialog = new DurationConfigDialog(this);
            durationConfigDialog.show();
        }
    }

    /**
     * 返回按钮
     */
    @OnClick(R.id.lessons_study_mode_icon_back)
    public void onBackClick() {
        // Ignored while a session runs, matching the Back key handling.
        if (state == STATE_NONE) {
            if (StudyService.getInstance() != null)//有可能已经自动结束
                StudyService.getInstance().stop();
            finish();
        }
    }

    /**
     *点击进入统计
     */
    @OnClick(R.id.study_mode_statics)
    public void onStaticClick(){
        // Needs a stored SID and a connection before statistics open; the login check is made
        // first.
        if(TextUtils.isEmpty(  SharedPreferencesTools.getInstance().getSID())){
            Toast.makeText(this, "登录后才能查看学习记录！", Toast.LENGTH_SHORT).show();
        }else if(!NetTools.checkConnection(this)){
            Toast.makeText(this, "网络不可用,请检查网路", Toast.LENGTH_SHORT).show();
        }else{
            startActivity(new Intent(this,StudyModeStaticsActivity.class));
        }

    }

    /**
     * 开始按钮
     */
    @OnClick(R.id.lessons_study_mode_start_button)
    public void onStartClick() {
        showStartDialog();
    }

    private void showStartDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.lessons_study_mode_hint_dialog, null);
        final ButtonFlat okBtn = (ButtonFlat) view.findViewById(R.id.lessons_study_mode_hint_dialog_ok_button);
        final ButtonFlat cancelBtn = (ButtonFlat) view.findViewById(R.id.lessons_study_mode_hint_dialog_cancel_button);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStudy();
                alertDialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void startStudy() {
        // Order matters: state and durationRemain are set and the view is redrawn before the
        // service starts, so the timer shows the full study time until the first tick, e.g. 900000
        // ms gives "15:00".
        state = STATE_STUDY;
        // Wall-clock start time, later passed to the finish screen.
        startTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        repeatCur = 1;
        durationRemain = studyDuration;
        updateUIByState();
        Intent intent = new Intent(this, StudyService.class);
        startService(intent);
    }

    private void updateUIByState() {
        // Shared text is set first; stateNoneView then overwrites both lines with the configured
        // summary.
        tvStudyTime.setText(getTimeFormatted(durationRemain));  //不同状态也能统一的
        tvRestAndRepeat.setText("循环" + repeatCur + "/" + repeatWhole);//不同状态也能统一的
        switch (state) {
            case STATE_NONE:
                stateNoneView();
                break;
            case STATE_STUDY:
                stateStudyView();
                break;
            case STATE_REST:
                stateRestView();
                break;
            case STATE_FINISH:
                stateFinishView();
                break;
            default:
                break;
        }
    }

    /**
     * The edit icon and start button are hidden and disabled together. They are shown only in the
     * idle and finish views.
     */
    private void editVisiable(boolean visiable) {
        ivEdit.setEnabled(visiable);
        btnStart.setEnabled(visiable);
        if (visiable) {
            ivEdit.setVisibility(View.VISIBLE);
            btnStart.setVisibility(View.VISIBLE);
        } else {
            ivEdit.setVisibility(View.GONE);
            btnStart.setVisibility(View.GONE);
        }
    }

    private void stateNoneView() {
        editVisiable(true);
        ivState.setImageResource(R.mipmap.ic_study_mode_study);
        tvStudyTime.setText(studyDuration / 60000 + "分钟");
        // Integer division by 60000, e.g. 300000 ms with 3 repeats gives "5分钟休息 3循环".
        tvRestAndRepeat.setText(restDuration / 60000 + "分钟休息 " + repeatWhole + "循环");//a min break ,b cycles
        pbTime.setColor(Color.parseColor("#26c6da"), Color.parseColor("#b2ebf2"));
        pbTime.setProcess(0.0);
    }

    private void stateStudyView() {
        editVisiable(false);
        ivState.setImageResource(R.mipmap.ic_study_mode_study);
        pbTime.setColor(Color.parseColor("#26c6da"), Color.parseColor("#b2ebf2"));
        // Fraction of the phase already elapsed, e.g. a 900000 ms study with 600000 ms left gives
        // 0.333.
        pbTime.setProcess((double) (studyDuration - durationRemain) / studyDuration);
    }

    private void stateRestView() {
        editVisiable(false);
        ivState.setImageResource(R.mipmap.ic_study_mode_relax);
        pbTime.setColor(Color.parseColor("#388e3c"), Color.parseColor("#aed581"));
        pbTime.setProcess((double) (restDuration - durationRemain) / restDuration);
    }

    /**
     * 学习结束后的显示画面
     */
    private void stateFinishView() {
        editVisiable(true);
        // Reset before anything is launched, so the static state does not stay at finish for a
        // later instance.
        state = STATE_NONE;//初始化本页面中的状态
        if (StudyService.getInstance() != null)
            StudyService.getInstance().stop();   //应该不用再关闭了，但是以防万一
        if (NetTools.checkConnection(this)) {   //有网络时直接弹出结束界面,无网络时弹出对话框
            Intent intent = new Intent(this, StudyModeFinishActivity.class);
            intent.putExtra("startTime", startTime);
            Log.i(TAG, "stateFinishView  studyDuration: " + studyDuration + " repeatWhole: " + repeatWhole);
            // Total study minutes over all cycles, e.g. 900000 * 3 / 60000 = 45; rest time is not
            // counted.
            intent.putExtra("studyTime", studyDuration * repeatWhole / 60000 + "");
            startActivity(intent);
            finish();//不兼容界面更新与用户离开提醒
        } else {
            showFinishNetDialog();
        }
    }

    private void showFinishNetDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.lessons_study_mode_net_dialog, null);
        ButtonFlat retryBtn = (ButtonFlat) view.findViewById(R.id.lessons_study_mode_net_dialog_retry_button);
        ButtonFlat cancelBtn = (ButtonFlat) view.findViewById(R.id.lessons_study_mode_net_dialog_cancel_button);
        dialog.setCancelable(false);
        dialog.setView(view);
        final AlertDialog alertDialog = dialog.create();
        retryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
            public void onClick(View v) {
                        if (NetTools.checkConnection(StudyModeActivity.this)) {
                            //通过反射修改mShowing
                            try {
                                // Looks up mShowing on the direct superclass of the dialog's
                                // class. Any failure is only printed, and the finish screen still
                                // opens.
                                Field field = alertDialog.getClass().getSuperclass().getDeclaredField(
                                        "mShowing");
                                field.setAccessible(true);
                                field.set(alertDialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(StudyModeActivity.this, StudyModeFinishActivity.class);
                            intent.putExtra("startTime", startTime);
                            intent.putExtra("studyTime", studyDuration * repeatWhole / 60000 + "");
                            startActivity(intent);
                            alertDialog.dismiss();
                            finish();
                        } else {//重试后还是无网络，弹个Toast提醒
                            try {
                                // As in the branch above, a failed lookup just prints the stack
                                // trace and the toast still appears.
                                Field field = alertDialog.getClass().getSuperclass().getDeclaredField(
                                        "mShowing");
                                field.setAccessible(true);
                                // 将mShowing变量设为false，表示对话框已关闭
                                field.set(alertDialog, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(StudyModeActivity.this, "请检查你的网络连接", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
        cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stops the service and closes the screen without opening the finish
                        // screen, so no session summary is shown.
                        if (StudyService.getInstance() != null)//有可能已经自动结束
                            StudyService.getInstance().stop();
                        alertDialog.dismiss();
                        finish();
                    }
                }
        );
        alertDialog.show();
    }

    private String getTimeFormatted(long timeInMillSeconds) {
        // Adding 999 ms before dividing rounds partial seconds up: 61001 ms becomes 62000 ms and
        // shows "1:02", while 0 ms stays "0:00".
        StringBuilder timeText = new StringBuilder(String.valueOf((timeInMillSeconds + 999) / 60000));
        timeText.append(":");
        // Seconds within the minute, padded with a leading zero below 10, e.g. 5 becomes "05".
        int seconds = (int) ((timeInMillSeconds + 999) % 60000 / 1000);
        if (seconds < 10)
            timeText.append('0');
        timeText.append(seconds);
        return timeText.toString();
    }

    /**
     * 更新计时器内容,由Service发起,若该Activity可见,则更新UI,若不可见则只存储,供下次绘制前更新调用
     *
     * @param timeRemain 剩余时间
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTime(Long timeRemain) {
        // Stored even when the screen is hidden, so later updateUIByState calls use the latest
        // value.
        durationRemain = timeRemain;
        if (isVisiable) {
            if (state == STATE_STUDY) {
                pbTime.setProcess((double) (studyDuration - durationRemain) / studyDuration);
            } else if (state == STATE_REST) {
                pbTime.setProcess((double) (restDuration - durationRemain) / restDuration);
            }
            String durationText = getTimeFormatted(durationRemain);
            // Skips setText when the formatted m:ss string has not changed.
            if (!tvStudyTime.getText().toString().equals(durationText)) {
                tvStudyTime.setText(durationText);
            }
        }
    }

    /**
     * 与页面能见度无关，状态的更新优先级最高
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUI(UpdateUIEvent event) {
        // Replaces all four session fields from the service event and redraws whether or not the
        // screen is visible. An event carrying STATE_FINISH leads to stateFinishView, which may
        // finish this activity.
        state = event.getState();
        durationRemain = event.getDurationRemain();
        repeatCur = event.getRepeatCur();
        startTime = event.getStartTime();
        updateUIByState();
    }

}
