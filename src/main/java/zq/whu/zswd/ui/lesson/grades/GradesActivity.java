/*
 * Shows a student's grade history: summary figures such as GPA, total credit and average grade,
 * plus a list of grades grouped under year and semester headers. On the first visit, or when
 * refresh is pressed, it refreshes the token and then fetches grades, each on its own thread. The
 * worker callbacks only post messages to gpaHandler, which dismisses the loading dialog, shows
 * errors, or rebuilds the list and views. initData fills lessonsList from the database, and
 * setView pushes stored values and that same list into the screen. The first-time flag in
 * SharedPreferencesTools decides whether opening the screen syncs or reads local data.
 */
package zq.whu.zswd.ui.lesson.grades;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import zq.mdlib.mdwidget.ButtonFlat;
import zq.mdlib.mdwidget.ButtonIcon;
import zq.whu.zswd.db.GPADatabaseUtils;
import zq.whu.zswd.net.GetInfoThread;
import zq.whu.zswd.net.grades.GetGradesThread;
import zq.whu.zswd.net.token.RefreshTokenThread;
import zq.whu.zswd.net.token.TokenUtils;
import zq.whu.zswd.nodes.lessons.GPALessons;
import zq.whu.zswd.tools.DateTools;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.view.dialog.LoadingDialog;
import zq.whu.zswd.view.toast.ToastUtil;

/**
 * 历史成绩界面
 */
public class GradesActivity extends AppCompatActivity {

    private ButtonIcon gradesBack;
    private ButtonIcon gradesRefresh;
    private TextView gpaText;
    private TextView totalCreditText;
    private TextView abroadGPAText;
    private TextView graduateGPAText;
    private TextView doubleGPAText;
    private TextView averageGradeText;
    private ImageView graduateNotice;
    private RecyclerView gradesRecyclerView;
    private GradesRecyclerViewAdapter gradesRecyclerViewAdapter;

    /**
     * This one list instance is handed to the adapter, and initData clears and refills it in
     * place. Reassigning the field would leave the adapter showing the old list.
     */
    private List<GPALessons> lessonsList; //保存所有成绩信息
    private LinearLayoutManager mLinearLayoutManager;
    private GetGradesThread getGradesThread;
    private RefreshTokenThread refreshTokenThread;
    private LoadingDialog mLoadingDialog;

    /**
     * These are the bounds of the year loop in initData, which counts down from begin_year (the
     * current academic year) to end_year (the year taken from the SID).
     */
    private int end_year;
    private int begin_year;

    /**
     * The token codes are sent by RefreshTokenImpl and the refresh codes by GetGradesThreadImpl,
     * and each drives one branch of gpaHandler.
     */
    private static final int HANDLER_REFRESH_SUCCEED = 0x00;
    private static final int HANDLER_REFRESH_FAILED = 0x01;
    private static final int HANDLER_REFRESH_TOKEN_SUCCEED = 0x02;
    private static final int HANDLER_REFRESH_TOKEN_FAILED = 0x03;

    /**
     * It is built in a field initializer with no Looper argument, so it binds to the looper of the
     * thread that creates the activity. That lets handleMessage touch the dialog and views safely,
     * even though the callbacks fire from worker threads.
     */
    Handler gpaHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_REFRESH_SUCCEED:
                    mLoadingDialog.dismiss();
                    // The first-time flag is cleared only after both steps succeed, so a failed
                    // first sync is tried again the next time the screen opens.
                    SharedPreferencesTools.getInstance().setIsFirstTimeGetGrade(false);
                    initData();
                    setView();
                    break;
                case HANDLER_REFRESH_FAILED:
                    mLoadingDialog.dismiss();
                    ToastUtil.showSystemToast(GradesActivity.this, "获取失败");
                    break;
                // Grades are fetched only after the token refresh succeeds. The loading dialog
                // stays up across both steps and is dismissed in each of the three ending cases.
                case HANDLER_REFRESH_TOKEN_SUCCEED:
                    getGradesThread = new GetGradesThread();
                    getGradesThread.setOnFinishedInterface(new GetGradesThreadImpl());
                    getGradesThread.start();
                    break;
                case HANDLER_REFRESH_TOKEN_FAILED:
                    mLoadingDialog.dismiss();
                    // arg1 holds RefreshTokenThread's response code, which TokenUtils turns into
                    // the text shown to the user.
                    ToastUtil.showSystemToast(GradesActivity.this, TokenUtils.getWrongInfo(msg.arg1));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //改变状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        setContentView(R.layout.lessons_grades_layout);
        // This must come after setContentView, because findViews looks up ids in that layout.
        init();
    }

    private void init() {
        findViews();
        gradesRecyclerView.setHasFixedSize(true);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        gradesRecyclerView.setLayoutManager(mLinearLayoutManager);
        gradesRecyclerView.setNestedScrollingEnabled(false);
        mLoadingDialog = new LoadingDialog(GradesActivity.this);

        begin_year = DateTools.getAcademicYear(); //起始学年
        // The first four characters of the SID are parsed as the earliest year. A SID shorter than
        // four characters throws StringIndexOutOfBoundsException, and a non-numeric prefix throws
        // NumberFormatException, either of which fails onCreate.
        end_year = Integer.parseInt(SharedPreferencesTools.getInstance().getSID().substring(0, 4)); //截止学年

        // The list is created before refreshData or initData can run. Setting up mLoadingDialog
        // earlier matters too, because refreshData shows it right away.
        lessonsList = new ArrayList<GPALessons>();
        // When syncing, nothing is bound until the fetch succeeds: the adapter stays unset and the
        // summary fields stay as the layout left them.
        if (SharedPreferencesTools.getInstance().isFirstTimeGetGrade())
            refreshData();//第一次进入界面，需要同步
        else {
            //直接获取数据
            initData();
            setView();
        }

        gradesBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gradesRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
    }

    private void findViews() {
        gradesBack = (ButtonIcon) findViewById(R.id.lessons_grades_back);
        gradesRefresh = (ButtonIcon) findViewById(R.id.lessons_grades_refresh);
        gpaText = (TextView) findViewById(R.id.lessons_grades_gpa);
        averageGradeText = (TextView) findViewById(R.id.lessons_grades_average_grade);
        totalCreditText = (TextView) findViewById(R.id.lessons_grades_total_credit);
        abroadGPAText = (TextView) findViewById(R.id.lessons_grades_abroad_gpa);
        graduateGPAText = (TextView) findViewById(R.id.lessons_grades_graduate_gpa);
        doubleGPAText = (TextView) findViewById(R.id.lessons_grades_double_gpa);
        graduateNotice = (ImageView) findViewById(R.id.lessons_grades_graduate_notice);
        gradesRecyclerView = (RecyclerView) findViewById(R.id.lessons_grades_recyclerview);
    }

    /**
     * 从数据库中注入数据
     */
    private void initData () {
        lessonsList.clear(); //清空列表
        // For example, with begin_year 2016 and end_year 2014 the loop queries 2016 semester 1,
        // then 2016 semester 0, then 2015 and 2014 in the same way: six queries, newest first. If
        // begin_year is below end_year, the list stays empty.
        for (int i = begin_year; i >= end_year; i --)
            for (int j = 1; j >= 0; j --) {
                List<GPALessons> semesterGrades = GPADatabaseUtils.getInstances(this).getGradesByYearAndSemester(i, j);
                // Semesters with no grades get no header row.
                if (semesterGrades.size() > 0) {
                    GPALessons lessons = new GPALessons();
                    lessons.year = i;
                    lessons.semester = j;
                    // This is a placeholder row that carries only the year and semester. The
                    // adapter tells headers from grades by this identifier, so both places must
                    // change together.
                    lessons.identifier = "233333"; // 标记为学期标题项
                    lessonsList.add(lessons);
                    lessonsList.addAll(semesterGrades);
                }
            }
        //现在，所有的大学所有学年的所有学期，所有成绩信息按序全在lessonList中了
    }

    private void setView() {
        gpaText.setText(String.valueOf(SharedPreferencesTools.getInstance().getGPA()));
        totalCreditText.setText(String.valueOf(SharedPreferencesTools.getInstance().getTotalCredit()));
        averageGradeText.setText(String.valueOf(SharedPreferencesTools.getInstance().getAverageGrade()));
        graduateGPAText.setText(String.valueOf(SharedPreferencesTools.getInstance().getGraduateGPA()));
        // A minor GPA of exactly 0 hides both the double-degree row and the abroad row. The abroad
        // GPA is only ever shown together with the minor GPA.
        if (SharedPreferencesTools.getInstance().getMinorGPA() == 0) {
            findViewById(R.id.lessons_grades_double_gpa_layout).setVisibility(View.GONE);
            findViewById(R.id.lessons_grades_abroad_gpa_layout).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.lessons_grades_double_gpa_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.lessons_grades_abroad_gpa_layout).setVisibility(View.VISIBLE);
            doubleGPAText.setText(String.valueOf(SharedPreferencesTools.getInstance().getMinorGPA()));
            abroadGPAText.setText(String.valueOf(SharedPreferencesTools.getInstance().getAbroadGPA()));
        }

        // Each call to setView sets a new listener, which replaces the earlier one.
        graduateNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(GradesActivity.this);
                View view = View.inflate(GradesActivity.this, R.layout.lessons_grades_graduate_notice_dialog, null);
                ButtonFlat okBtn = (ButtonFlat) view.findViewById(R.id.lessons_graduate_notice_ok_button);
                builder.setView(view);
                final AlertDialog alertDialog = builder.create();
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });

        // The first call creates the adapter over lessonsList. Later calls only notify it, since
        // it already holds the list that initData refilled.
        if (gradesRecyclerView.getAdapter() == null) {
            gradesRecyclerViewAdapter = new GradesRecyclerViewAdapter(this, lessonsList);
            gradesRecyclerView.setAdapter(gradesRecyclerViewAdapter);
        }
        else
            gradesRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新成绩，首次进入和手动刷新的时候使用
     */
    private void refreshData() {
        // Only the ending branches of gpaHandler dismiss this dialog. A token success leaves it
        // showing while grades load.
        mLoadingDialog.show();
        refreshTokenThread = new RefreshTokenThread();
        refreshTokenThread.setOnFinishedInterface(new RefreshTokenImpl());
        refreshTokenThread.start();
    }

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 回调，刷新token完毕
     */
    class RefreshTokenImpl implements GetInfoThread.OnFinished {

        @Override
        public void onSucceed() {
            // These callbacks only post a message, and all UI work waits until handleMessage runs
            // on the handler's thread.
            Message msg = gpaHandler.obtainMessage();
            msg.what = HANDLER_REFRESH_TOKEN_SUCCEED;
            gpaHandler.sendMessage(msg);
        }

        @Override
        public void onFailed() {
            Message msg = gpaHandler.obtainMessage();
            msg.what = HANDLER_REFRESH_TOKEN_FAILED;
            // The code is read from the current refreshTokenThread field, which refreshData
            // replaces on each refresh.
            msg.arg1 = refreshTokenThread.getResponseCode();
            gpaHandler.sendMessage(msg);
        }
    }

    /**
     * 回调
     * 获取成绩完毕
     */
    class GetGradesThreadImpl implements GetInfoThread.OnFinished {

        @Override
        public void onSucceed() {
            Message msg = gpaHandler.obtainMessage();
            msg.what = HANDLER_REFRESH_SUCCEED;
            gpaHandler.sendMessage(msg);
        }

        @Override
        public void onFailed() {
            Message msg = gpaHandler.obtainMessage();
            msg.what = HANDLER_REFRESH_FAILED;
            msg.arg1 = getGradesThread.getResponseCode();
            gpaHandler.sendMessage(msg);
        }
    }


}
