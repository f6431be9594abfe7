/*
 * Shows weekly study statistics: a seven-bar graph of per-day study time read from the local
 * learning database, the week's total and highest time, and a server-side total and rank fetched
 * on a background thread. onCreate binds the views, wires the listeners, draws the current week
 * and then starts the fetch. The week on screen is held only in the weekNum label text, which the
 * arrow listeners parse, step and pass to initBarGraph. Fetch results come back through
 * StaticImpl, which packs them into a Message for StaticHandler, so the text views are set on the
 * handler's thread.
 */
package zq.whu.zswd.ui.lesson.studymode;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import zq.mdlib.mdwidget.ButtonIcon;
import zq.whu.zswd.db.LearningDatabaseUtils;
import zq.whu.zswd.net.GetInfoThread;
import zq.whu.zswd.net.studymode.StudyModeStaticsThread;
import zq.whu.zswd.net.studymode.StudyModeUtils;
import zq.whu.zswd.nodes.lessons.Learning;
import zq.whu.zswd.tools.DateTools;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.view.bargraph.BarGraph;

public class StudyModeStaticsActivity extends AppCompatActivity
{
    private TextView time;//总时长
    private TextView rank;//排名
    private ButtonIcon iconBack;//返回按钮
    private TextView total;//学习总时间
    private TextView highest;//本周最长学习时间
    private TextView weekNum;//第几周
    private BarGraph barGraph;
    /**
     * Seven values, one per weekday, indexed from 0; rebuilt on each draw and handed to the graph.
     */
    private ArrayList<Float> barGraphTarget;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ImageView refreshBtn;



    private final String BASE_URL = "http://203.0.113.1:8001/";
    /**
     * Captured once when the activity is created; the right arrow uses it as the upper limit for
     * paging.
     */
    private int currentWeek = DateTools.getNowWeek();
    /**
     * Treated as 1-based, like Learning.day: setToday receives currentDay-1, so day 3 marks bar
     * index 2.
     */
    private int currentDay = DateTools.getCurrentDay();


    /**
     * Created during field initialisation, so it binds to the looper of the thread constructing
     * the activity; it holds the activity only weakly.
     */
    private StaticHandler handler = new StaticHandler(this);
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));//状态栏颜色
        }

        setContentView(R.layout.lessons_study_mode_finish);
        findViews();
        init();
        // Needs the views found above, and is the only draw that marks today's bar.
        drawStatics();
        // Runs after the local graph is drawn, so database figures are on screen while the network
        // fetch is pending.
        getData();
    }

    private void findViews()
    {
        time = (TextView) findViewById(R.id.study_mode_week_time_big);
        rank = (TextView) findViewById(R.id.lessons_study_mode_rank);
        iconBack = (ButtonIcon) findViewById(R.id.lessons_study_mode_icon_back);
        barGraph = (BarGraph)findViewById(R.id.bargraph);
        highest = (TextView) findViewById(R.id.study_mode_highest_time);
        total = (TextView) findViewById(R.id.study_mode_week_time);
        weekNum =(TextView) findViewById(R.id.study_mode_week_num);
        leftArrow = (ImageView)findViewById(R.id.study_mode_left);
        rightArrow = (ImageView)findViewById(R.id.study_mode_right);
        refreshBtn = (ImageView)findViewById(R.id.study_mode_refresh);

    }
    private void init()
    {
        // This label is the only record of which week is shown; the arrow handlers read it back
        // with parseInt.
        weekNum.setText(String.valueOf(currentWeek));
        iconBack.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        refreshBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Re-fetches rank and total from the server; the graph refresh redraws the bar
                // data already set, without reloading it from the database.
                getData();
                barGraph.refresh();
            }
        });
        leftArrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Week 1 is the lower bound; above it, the display steps back one week.
                if(Integer.parseInt(weekNum.getText().toString())!=1)
                {
                    int showingWeek = Integer.parseInt(weekNum.getText().toString())-1;
                    weekNum.setText(String.valueOf(showingWeek));
                    initBarGraph(showingWeek);
                    // 8 matches none of the bar indices 0 to 6, so no bar is marked; a week before
                    // the current one cannot contain today.
                    barGraph.setToday(8);
                    barGraph.refresh();

                }else
                {
                    // Already at week 1, so the label stays and week 1 is loaded again, with today
                    // marked when week 1 is the current week.
                    barGraph.setToday(currentWeek == 1 ? currentDay-1 : 8);
                    initBarGraph(1);

                }

            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // currentWeek is the upper bound, so paging never goes into future weeks.
                if(Integer.parseInt(weekNum.getText().toString())!=currentWeek)
                {
                    int showingWeek = Integer.parseInt(weekNum.getText().toString())+1;
                    weekNum.setText(String.valueOf(showingWeek));
                    initBarGraph(showingWeek);
                    // When the step lands on the current week, today's bar is marked again;
                    // otherwise 8 leaves every bar unmarked.
                    barGraph.setToday(showingWeek == currentWeek ? currentDay-1 : 8);
                    barGraph.refresh();
                }else
                {
                    // Already at the current week: today is re-marked and the week reloaded, with
                    // no refresh call in this branch.
                    barGraph.setToday(currentDay-1);
                    initBarGraph(currentWeek);
                }
            }
        });

    }
    private void getData()
    {
        final String sid = SharedPreferencesTools.getInstance().getSID();
        // This progress toast is shown even when the SID check below then shows the not-logged-in
        // toast.
        Toast.makeText(StudyModeStaticsActivity.this, "正在获取数据，请稍等", Toast.LENGTH_SHORT).show();
        if(!sid.isEmpty())
        {
            StudyModeStaticsThread thread = new StudyModeStaticsThread();
            // StaticImpl does no UI work itself; it forwards results to the handler as messages.
            thread.setOnFinishedInterface(new StaticImpl());
            thread.start();
        }else
        {
            Toast.makeText(StudyModeStaticsActivity.this, "尚未登陆，无法获取到统计数据", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Fills the seven daily slots for currentWeek with a cursor j over the records, so records
     * must arrive in ascending day order, one per day. Days 2 and 5 with 1.5 and 3.0 give [0, 1.5,
     * 0, 0, 3.0, 0, 0]. A record whose day matches no remaining slot holds j, so it and every
     * later record stay at zero.
     */
    private void drawStatics()
    {
        LearningDatabaseUtils learningDatabaseUtils = LearningDatabaseUtils.getInstances(this);
        ArrayList<Learning> currentWeekRecords = learningDatabaseUtils.getLearningOfAWeek(currentWeek);
        barGraphTarget = new ArrayList<Float>();

        int j=0;
        for(int i=0;i<7;i++)
        {
            if(j<currentWeekRecords.size())
            {
                if(i==currentWeekRecords.get(j).day-1)
                {
                    barGraphTarget.add(currentWeekRecords.get(j).learningTime);
                    j++;
                }else
                {
                    barGraphTarget.add(0f);
                }
            }else
            {
                barGraphTarget.add(0f);
            }
        }

        // Both figures come from the raw record list, not from the slots, so they count every
        // record returned for the week.
        float highestTime = getMaxOfRecords(currentWeekRecords);
        float totalTime = getTotalRecords(currentWeekRecords);
        highest.setText(String.valueOf(highestTime));
        total.setText(String.valueOf(totalTime));
        barGraph.setRespectTargetNum(barGraphTarget);
        barGraph.setTotalBarNum(7);
        // The longest day sets the graph's scale; a week with no records passes 0.
        barGraph.setMax(highestTime);
        barGraph.setBarWidth(100);
        barGraph.setHorizontalLineNum(4);
        // Only this initial draw marks today; initBarGraph leaves that to the arrow handlers.
        barGraph.setToday(currentDay-1);

    }

    /**
     * Same slot merge and labels as drawStatics for any week, but without setToday; callers set
     * today themselves and, on arrow steps, call refresh.
     */
    private void initBarGraph(int week)
    {
        LearningDatabaseUtils learningDatabaseUtils = LearningDatabaseUtils.getInstances(this);
        ArrayList<Learning> currentWeekRecords = learningDatabaseUtils.getLearningOfAWeek(week);
        barGraphTarget = new ArrayList<Float>();

        int j=0;
        for(int i=0;i<7;i++)
        {
            if(j<currentWeekRecords.size())
            {
                if(i==currentWeekRecords.get(j).day-1)
                {
                    barGraphTarget.add(currentWeekRecords.get(j).learningTime);
                    j++;
                }else
                {
                    barGraphTarget.add(0f);
                }
            }else
            {
                barGraphTarget.add(0f);
            }
        }

        float highestTime = getMaxOfRecords(currentWeekRecords);
        float totalTime = getTotalRecords(currentWeekRecords);
        highest.setText(String.valueOf(highestTime));
        total.setText(String.valueOf(totalTime));
        barGraph.setRespectTargetNum(barGraphTarget);
        barGraph.setTotalBarNum(7);
        barGraph.setMax(highestTime);
        barGraph.setBarWidth(100);
        barGraph.setHorizontalLineNum(4);
    }


    /**
     * Starts from 0, so an empty list returns 0 and negative times never become the maximum.
     */
    private float getMaxOfRecords(ArrayList<Learning> learningArrayList)
    {
        float max = 0;
        for(int i=0;i<learningArrayList.size();i++)
        {
            if(learningArrayList.get(i).learningTime>max)
            {
                max = learningArrayList.get(i).learningTime;
            }
        }
        return max;
    }
    /**
     * Plain float sum; an empty list gives 0.
     */
    private float getTotalRecords(ArrayList<Learning> learningArrayList)
    {
        float total = 0;
        for(int i=0;i<learningArrayList.size();i++)
        {
            total += learningArrayList.get(i).learningTime;
        }
        return total;
    }

    /**
     * Callback for StudyModeStaticsThread; it reads the results from StudyModeUtils at callback
     * time, turns them into strings and hands them to the handler in a Bundle.
     */
    class StaticImpl implements GetInfoThread.OnFinished
    {
        @Override
        public void onSucceed()
        {
            Message msg = handler.obtainMessage();
            msg.what = StaticHandler.MES_SUCCESS;
            Bundle bundle = new Bundle();
            // The keys "studytime" and "rank" must match the ones read in handleMessage.
            bundle.putString("studytime",String.valueOf(StudyModeUtils.getTotalTime()));
            bundle.putString("rank", String.valueOf(StudyModeUtils.getRatio()));
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

        @Override
        public void onFailed()
        {
            // Failure carries no data, only the what code.
            handler.sendEmptyMessage(StaticHandler.MES_FAIL);
        }
    }
    /**
     * Static and holding a WeakReference, so queued messages do not keep a closed activity
     * reachable; messages that arrive after it is collected are dropped.
     */
    static class StaticHandler extends Handler
    {
        public final static int MES_SUCCESS = 0;
        public final static int MES_FAIL = 1;
        WeakReference<StudyModeStaticsActivity> activityRef;
        StaticHandler(StudyModeStaticsActivity activity)
        {activityRef = new WeakReference<>(activity);}
        @Override
        public void handleMessage(Message msg)
        {
            StudyModeStaticsActivity activity = activityRef.get();
            if(activity != null)
            {
                // Any other what code falls through the switch and is ignored.
                switch (msg.what)
                {
                    case MES_SUCCESS:
                        activity.time.setText(msg.getData().getString("studytime"));
                        // The ratio is shown as received with a percent sign appended; no scaling
                        // happens here.
                        activity.rank.setText(msg.getData().getString("rank") + "%");
                        Toast.makeText(activity,"获取数据成功", Toast.LENGTH_SHORT).show();

                        break;
                    case MES_FAIL:
                        Toast.makeText(activity,"获取数据失败，请重试", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }
}
