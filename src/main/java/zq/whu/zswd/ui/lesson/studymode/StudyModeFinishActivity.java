/*
 * Shows the result screen after a study session. onCreate reads the session's study time from the
 * intent, uploads it on a background thread, and draws the stored daily study times for a week as
 * a bar chart. Worker threads report back through two callback classes that post messages to an
 * inner Handler, which updates the UI on the main thread. A successful upload triggers a
 * statistics fetch, saves the day's record locally when a session id exists, and redraws the
 * chart. A failed upload opens a retry dialog, or a rest-time notice during early-morning hours,
 * and the arrow buttons page the chart between week 1 and the current week.
 */
package zq.whu.zswd.ui.lesson.studymode;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

import zq.mdlib.mdwidget.ButtonFlat;
import zq.mdlib.mdwidget.ButtonIcon;
import zq.whu.zswd.db.LearningDatabaseUtils;
import zq.whu.zswd.net.GetInfoThread;
import zq.whu.zswd.net.studymode.StudyModeStaticsThread;
import zq.whu.zswd.net.studymode.StudyModeUploadThread;
import zq.whu.zswd.net.studymode.StudyModeUtils;
import zq.whu.zswd.nodes.lessons.Learning;
import zq.whu.zswd.tools.DateTools;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.view.bargraph.BarGraph;

public class StudyModeFinishActivity extends AppCompatActivity {

    private final String BASE_URL = "http://203.0.113.10:8001/";

    private TextView time,rank;
    private ButtonIcon iconBack;
    private BarGraph barGraph;
    private TextView highest,total,weekNum;
    private ImageView leftArrow,rightArrow,refreshBtn;

    private String studyTime;
    private String startTime;

    /**
     * Rebuilt on every drawBarGraph call. Index i holds the learning time recorded for day i+1, or
     * 0 when that day has no record.
     */
    private ArrayList<Float> barGraphTarget;
    /**
     * Session id read from shared preferences. When it is empty, a statistics failure is reported
     * as needing login and the upload-success branch skips saving a local record.
     */
    private String sid;

    /**
     * Both values are fixed when the activity is constructed. The arrows and the success handler
     * use them, not the clock at the moment of the call.
     */
    private int currentWeek = DateTools.getNowWeek();
    private int currentDay = DateTools.getCurrentDay();

    /**
     * The no-argument Handler constructor takes the looper of the constructing thread, here the
     * main thread. Worker-thread callbacks post to this handler to reach the UI.
     */
    private ActivityHandler activityHandler = new ActivityHandler(this);

    /**
     * Handles message codes 0 to 4, which are sent only by StaticsImpl and UploadImpl. As an inner
     * class it reads outer fields such as sid, time and rank directly.
     */
    private class ActivityHandler extends Handler {
        WeakReference<StudyModeFinishActivity> activityRef;
        public static final int MSG_STATICS_FAIL = 0;
        public static final int MSG_STATICS_SUCCESS = 1;
        public static final int MSG_UPLOAD_SUCCESS = 2;
        public static final int MSG_UPLOAD_FAIL = 3;
        public static final int MSG_TIME_REST = 4;


        ActivityHandler(StudyModeFinishActivity activity){
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            StudyModeFinishActivity activity = activityRef.get();
            if(activity != null){
                switch (msg.what){
                    case MSG_STATICS_FAIL:
                        // With no session id, the failure is reported as needing login. In either
                        // case the week time and rank fall back to 0 and 0%.
                        if(TextUtils.isEmpty(sid)){
                            Toast.makeText(activity,"登录后才能上传成绩",Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(activity,"获取统计数据失败，请刷新试试",Toast.LENGTH_SHORT).show();
                        }
                        time.setText("0");
                        rank.setText("0%");
                        break;
                    case MSG_STATICS_SUCCESS:
                        Toast.makeText(activity,"获取统计数据成功",Toast.LENGTH_SHORT).show();
                        // The values come from the bundle that StaticsImpl fills. The rank gets a
                        // percent sign appended, so "37" is shown as "37%".
                        time.setText(msg.getData().getString("StudyTime"));
                        rank.setText(msg.getData().getString("Rank")+"%");
                        break;
                    case MSG_UPLOAD_SUCCESS:
                        Toast.makeText(activity,"数据上传成功",Toast.LENGTH_SHORT).show();

                        // Statistics are requested here, after a successful upload, rather than in
                        // onCreate.
                        StudyModeStaticsThread thread = new StudyModeStaticsThread();
                        thread.setOnFinishedInterface(new StaticsImpl());
                        thread.start();
                        if (!sid.isEmpty()) {
                            LearningDatabaseUtils learningDatabaseUtils = LearningDatabaseUtils.getInstances(StudyModeFinishActivity.this);
                            Learning currentDayRecord = new Learning();
                            currentDayRecord.week = activity.currentWeek;
                            currentDayRecord.day = activity.currentDay;
                            // studyTime is the intent extra parsed as a float. A non-numeric extra
                            // makes Float.parseFloat throw NumberFormatException.
                            currentDayRecord.learningTime = Float.parseFloat(activity.studyTime);
                            learningDatabaseUtils.insertRecord(currentDayRecord);
                        }

                        // Redrawn after the insert so the chart for the current week includes the
                        // new record.
                        drawBarGraph(activity.currentWeek);
                        break;
                    case MSG_UPLOAD_FAIL:
                        Toast.makeText(activity,"数据上传出错",Toast.LENGTH_SHORT).show();
                        // This inner handler keeps the activity reachable, so activity is never
                        // null here; a screen already left gets no dialog, as it has no window.
                        if (!activity.isFinishing())
                            retryDialog(activity);
                        break;
                    case MSG_TIME_REST:
                        if (!activity.isFinishing())
                            restTimeDialog(activity);
                        break;

                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar colouring needs API 21. Older versions keep the theme's default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        setContentView(R.layout.lessons_study_mode_finish);

        // studyTime is later both sent by upload and parsed for the local record.
        studyTime = getIntent().getStringExtra("studyTime");
        startTime = getIntent().getStringExtra("startTime");
        sid = SharedPreferencesTools.getInstance().getSID();

        //查找控件，初始化
        findViews();
        initView();

        // upload reports back later through UploadImpl. The chart is drawn right away from the
        // stored records without waiting for it.
        upload();
        drawBarGraph(currentWeek);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving this screen stops the study service, if an instance exists.
        if(StudyService.getInstance() != null)
            StudyService.getInstance().stop();
    }

    private void findViews(){
        time = (TextView)findViewById(R.id.study_mode_week_time_big);
        rank = (TextView)findViewById(R.id.lessons_study_mode_rank);
        iconBack = (ButtonIcon)findViewById(R.id.lessons_study_mode_icon_back);

        barGraph = (BarGraph) findViewById(R.id.bargraph);

        highest = (TextView)findViewById(R.id.study_mode_highest_time);
        total = (TextView)findViewById(R.id.study_mode_week_time);
        weekNum = (TextView) findViewById(R.id.study_mode_week_num);
        leftArrow = (ImageView)findViewById(R.id.study_mode_left);
        rightArrow = (ImageView)findViewById(R.id.study_mode_right);
        refreshBtn = (ImageView)findViewById(R.id.study_mode_refresh);
    }

    private void initView(){

        weekNum.setText(String.valueOf(currentWeek));

        iconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Refreshes the chart view and requests the statistics again. The upload is not repeated.
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                barGraph.refresh();
                StudyModeStaticsThread thread = new StudyModeStaticsThread();
                thread.setOnFinishedInterface(new StaticsImpl());
                thread.start();
            }
        });

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int showingWeek;
                // Week 1 is the lower bound. Past weeks are drawn with setToday(8), while only the
                // current week, week 1 included, passes currentDay-1.
                if(Integer.parseInt(weekNum.getText().toString())!=1){
                    // The week currently shown lives only in weekNum's text, which is parsed on
                    // each click.
                    showingWeek = Integer.parseInt(weekNum.getText().toString())-1;
                    weekNum.setText(String.valueOf(showingWeek));
                    drawBarGraph(showingWeek);
                    barGraph.setToday(8);
                    barGraph.refresh();
                }else{
                      barGraph.setToday(currentWeek == 1 ? currentDay-1 : 8);
                      drawBarGraph(1);
                }
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int showingWeek;
                // currentWeek is the upper bound. With currentWeek 5 and week 4 shown, a click
                // shows week 5 and passes currentDay-1 to setToday. If week 5 is already shown,
                // the click only redraws it.
                if(Integer.parseInt(weekNum.getText().toString())!=currentWeek){
                    showingWeek = Integer.parseInt(weekNum.getText().toString())+1;
                    weekNum.setText(String.valueOf(showingWeek));
                    drawBarGraph(showingWeek);
                    barGraph.setToday(showingWeek == currentWeek ? currentDay-1 : 8);
                    barGraph.refresh();
                }else{
                    barGraph.setToday(currentDay-1);
                    drawBarGraph(currentWeek);
                }
            }
        });
    }

    private void upload(){
        Toast.makeText(this,"请稍等，正在上传",Toast.LENGTH_SHORT).show();
        // Each upload uses a new thread. retryDialog starts another one with the same studyTime.
        StudyModeUploadThread thread = new StudyModeUploadThread(studyTime);
        thread.setOnFinishedInterface(new UploadImpl());
        thread.start();
    }

    private class StaticsImpl implements GetInfoThread.OnFinished{

        @Override
        public void onSucceed() {
            // obtainMessage takes a pooled Message already targeted at this handler. The totals
            // are read from StudyModeUtils on the worker thread and passed as strings.
            Message msg = activityHandler.obtainMessage();
            msg.what = ActivityHandler.MSG_STATICS_SUCCESS;
            Bundle bundle = new Bundle();
            bundle.putString("StudyTime",String.valueOf(StudyModeUtils.getTotalTime()));
            bundle.putString("Rank",String.valueOf(StudyModeUtils.getRatio()));
            msg.setData(bundle);
            activityHandler.sendMessage(msg);
        }

        @Override
        public void onFailed() {
            activityHandler.sendEmptyMessage(ActivityHandler.MSG_STATICS_FAIL);
        }
    }

    private class UploadImpl implements GetInfoThread.OnFinished{
        @Override
        public void onSucceed() {
            activityHandler.sendEmptyMessage(ActivityHandler.MSG_UPLOAD_SUCCESS);
        }

        @Override
        public void onFailed() {
            // Uses the device clock at the time of failure. HOUR_OF_DAY 2 through 6 covers 02:00
            // to 06:59, so a failure at 06:45 shows the rest-time dialog and one at 07:00 shows
            // the retry dialog.
            Calendar calendar = Calendar.getInstance();
            int hours = calendar.get(Calendar.HOUR_OF_DAY);
            if(hours>=2&&hours<=6)
                activityHandler.sendEmptyMessage(ActivityHandler.MSG_TIME_REST);
            else
                activityHandler.sendEmptyMessage(ActivityHandler.MSG_UPLOAD_FAIL);
        }
    }


    /**
     * Retry starts a fresh upload whose outcome arrives again through UploadImpl, so another
     * failure opens another dialog. Both buttons dismiss this dialog.
     */
    private void retryDialog(Activity activity){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = View.inflate(activity,R.layout.lessons_study_mode_reupload_dialog,null);

        ButtonFlat retryBtn = (ButtonFlat)view.findViewById(R.id.lessons_study_mode_reupload_dialog_retry_button);
        ButtonFlat cancelBtn = (ButtonFlat)view.findViewById(R.id.lessons_study_mode_reupload_dialog_cancel_button);

        builder.setView(view);
        final AlertDialog alertDialog = builder.create();

        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StudyModeUploadThread thread = new StudyModeUploadThread(studyTime);
                thread.setOnFinishedInterface(new UploadImpl());
                thread.start();
                alertDialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Offers only an OK button that dismisses the dialog; no retry is started from here.
     */
    private void restTimeDialog(Activity activity){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = View.inflate(activity,R.layout.lessons_study_mode_reset_time_dialog,null);

        ButtonFlat btnOk = (ButtonFlat)view.findViewById(R.id.lessons_study_mode_rest_time_dialog_ok_button);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * 按天绘制指定周的学习时长柱状图
     * @param week 周数
     */
    private void drawBarGraph(int week){

        LearningDatabaseUtils learningDatabaseUtils = LearningDatabaseUtils.getInstances(this);
        // The records returned for the given week feed the bars and the highest and total figures.
        ArrayList<Learning> currentWeekRecords = learningDatabaseUtils.getLearningOfAWeek(week);

        barGraphTarget = new ArrayList<>();
        // Builds the bars in a single pass, expecting the records to be sorted by day with at most
        // one per day: j advances only when record j matches day i+1. For example, records for day
        // 2 (1.5) and day 5 (3.0) give [0, 1.5, 0, 0, 3.0, 0, 0].
        int j = 0;
        for(int i = 0;i<7;i++){
            if(j<currentWeekRecords.size()) {
                if(i==currentWeekRecords.get(j).day-1) {
                    barGraphTarget.add(currentWeekRecords.get(j).learningTime);
                    j++;
                }else{
                    barGraphTarget.add(0.f);
                }
            }else{
                barGraphTarget.add(0.f);
            }
        }

        // Both figures are computed over every returned record. With no records, both are 0, and
        // so is the chart maximum.
        float highestTime = getMaxOfRecords(currentWeekRecords);
        float totalTime = getTotalRecords(currentWeekRecords);

        highest.setText(String.valueOf(highestTime));
        total.setText(String.valueOf(totalTime));

        barGraph.setRespectTargetNum(barGraphTarget);
        barGraph.setTotalBarNum(7);
        // The tallest bar sets the chart's scale.
        barGraph.setMax(highestTime);
        barGraph.setBarWidth(100);
        barGraph.setHorizontalLineNum(4);
    }

    private float getMaxOfRecords(ArrayList<Learning> records){
        // Starts from 0, so an empty list, or one whose times are all 0 or below, returns 0.
        float max = 0.f;
        for(int i = 0;i<records.size();i++){
            if(records.get(i).learningTime>max){
                max = records.get(i).learningTime;
            }
        }
        return max;
    }

    private float getTotalRecords(ArrayList<Learning> records){
        // Returns the plain sum of the learning times, which is 0 for an empty list.
        float total = 0.f;
        for(int i =0;i<records.size();i++){
            total+=records.get(i).learningTime;
        }
        return total;
    }
}
