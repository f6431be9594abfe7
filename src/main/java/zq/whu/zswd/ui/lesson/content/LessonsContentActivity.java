/*
 * Shows the full timetable as a ViewPager with one page per week, where page index is the week
 * minus one, and a header that shows the selected week. The refresh button and the weekly
 * auto-refresh both start a chain of three network threads. Term info comes first, then a token
 * refresh, then the lessons. Each thread's callback posts a message to lessonsHandler, which
 * starts the next step or reports the failure. The loading dialog closes at the end of either
 * path. Two broadcast receivers let other screens jump to a week or request a redraw. They are
 * registered in init and removed in onDestroy.
 */
package zq.whu.zswd.ui.lesson.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import zq.mdlib.mdwidget.ButtonIcon;
import zq.whu.zswd.net.GetInfoThread;
import zq.whu.zswd.net.info.GetTermInfoThread;
import zq.whu.zswd.net.lesson.GetLessonsThread;
import zq.whu.zswd.net.lesson.LessonsNetUtils;
import zq.whu.zswd.net.token.RefreshTokenThread;
import zq.whu.zswd.net.token.TokenUtils;
import zq.whu.zswd.tools.DateTools;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.view.dialog.LoadingDialog;
import zq.whu.zswd.view.toast.ToastUtil;

public class LessonsContentActivity extends AppCompatActivity implements
        View.OnClickListener {

    // handler
    private static final int HANDLER_REFRESH_TOKEN_SUCCEED = 0;
    private static final int HANDLER_REFRESH_TOKEN_FAILED = 1;
    private static final int HANDLER_REFRESH_LESSONS_SUCCEED = 2;
    private static final int HANDLER_REFRESH_LESSONS_FAILED = 3;
    private static final int HANDLER_GET_TERM_INFO_SUCCEED = 4;
    private static final int HANDLER_GET_TERM_INFO_FAILED = 5;

    private ButtonIcon backButton, addButton, refreshButton, listButton;
    private LinearLayout weekSelect;
    private TextView weekNum;
    private ViewPager lessonsViewPager;

    private LoadingDialog mLoadingDialog;

    private DialogFragment mMenuDialogFragment;


    /**
     * Held in fields so the failure callbacks can read getResponseCode from the thread that just
     * finished.
     */
    private RefreshTokenThread mRefreshTokenThread;
    private GetLessonsThread mGetLessonsThread;
    private GetTermInfoThread mGetTermInfoThread;

    private LessonsViewPagerAdapter mLessonsViewPagerAdapter;
    private FragmentManager fragmentManager;

    /**
     * The week number from DateTools at start-up; the matching page index is this minus one.
     */
    private int currentWeek;

    /**
     * Expects an int extra "page" holding a 1-based week. Without it the current week is used. For
     * example, week 5 scrolls, animated, to page index 4.
     */
    BroadcastReceiver selectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int page = intent.getIntExtra("page", currentWeek);
            lessonsViewPager.setCurrentItem(page - 1, true);
        }
    };

    BroadcastReceiver refreshViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshLessonsView();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor needs API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams
                    .FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color
                    .colorPrimary));
        }
        setContentView(R.layout.lessons_content_activity_layout);
        init();
    }

    private void init() {
        findViews();
        // Registering the receivers here pairs them with the unregister calls in onDestroy.
        regBroadcastRecv();
        fragmentManager = getSupportFragmentManager();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LessonsContentActivity.this.finish();
            }
        });
        addButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        currentWeek = DateTools.getNowWeek();
        weekNum.setText("" + currentWeek);
        mLessonsViewPagerAdapter = new LessonsViewPagerAdapter(fragmentManager);
        lessonsViewPager.setAdapter(mLessonsViewPagerAdapter);
        // Keeps one week on each side of the visible page loaded.
        lessonsViewPager.setOffscreenPageLimit(1);
        // Opens on the current week without animation; week 1 is page 0.
        lessonsViewPager.setCurrentItem(currentWeek - 1, false);
        lessonsViewPager.addOnPageChangeListener(new ViewPager
                .OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int
                    positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The header shows the 1-based week of the selected page.
                weekNum.setText("" + (position + 1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        weekSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LessonsContentSelecterDialog lessonsContentSelecterDialog = new
                        LessonsContentSelecterDialog(LessonsContentActivity
                        .this);
                lessonsContentSelecterDialog.show();
            }
        });
        // Created before refreshLessonsOnTime because that call may show this dialog right away.
        mLoadingDialog = new LoadingDialog(this);
        refreshLessonsOnTime();
    }

    private void findViews() {
        backButton = (ButtonIcon) findViewById(R.id.lessons_content_back);
        addButton = (ButtonIcon) findViewById(R.id.lessons_content_add);
        refreshButton = (ButtonIcon) findViewById(R.id.lessons_content_refresh);
        listButton = (ButtonIcon) findViewById(R.id.lessons_content_list);
        weekSelect = (LinearLayout) findViewById(R.id
                .lessons_content_week_select);
        weekNum = (TextView) findViewById(R.id.lessons_content_week_num);
        lessonsViewPager = (ViewPager) findViewById(R.id
                .lessons_content_viewpager);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the menu dialog if it is attached; otherwise it finishes the activity.
        if (mMenuDialogFragment != null && mMenuDialogFragment.isAdded()) {
            mMenuDialogFragment.dismiss();
        } else {
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lessons_content_add:
                // 添加课程
                LessonsContentDialog lessonsContentDialog = new
                        LessonsContentDialog(this);
                lessonsContentDialog.show();
                break;
            case R.id.lessons_content_refresh:
                // 刷新课表
                refreshLessons();
                break;
            case R.id.lessons_content_list:
                // 列表模式
                Intent intent = new Intent(this, LessonsContentListActivity
                        .class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim
                        .slide_left_out);
                break;
        }
    }

    private void regBroadcastRecv() {
        IntentFilter intentFilter = new IntentFilter("zq.whu.zswd.lessons" +
                ".select");
        registerReceiver(selectReceiver, intentFilter);

        IntentFilter refreshFilter = new IntentFilter("zq.whu.zswd.lessons" +
                ".refresh");
        registerReceiver(refreshViewReceiver, refreshFilter);
    }

    /**
     * Handler
     */
    Handler lessonsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The token is refreshed, so the lessons are fetched next. The full order is term
                // info, then token, then lessons.
                case HANDLER_REFRESH_TOKEN_SUCCEED:
                    mGetLessonsThread = new GetLessonsThread();
                    mGetLessonsThread.setOnFinishedInterface(new
                            GetLessonsThreadImpl());
                    mGetLessonsThread.start();
                    break;
                case HANDLER_REFRESH_TOKEN_FAILED:
                    ToastUtil.showSystemToast(LessonsContentActivity.this,
                            TokenUtils.getWrongInfo(msg.arg1));
                    mLoadingDialog.dismiss();
                    break;
                case HANDLER_REFRESH_LESSONS_FAILED:
                    ToastUtil.showSystemToast(LessonsContentActivity.this,
                            LessonsNetUtils.getWrongInfo(msg.arg1));
                    mLoadingDialog.dismiss();
                    break;
                // Final step: redraw the pages and close the dialog that refreshLessons opened.
                case HANDLER_REFRESH_LESSONS_SUCCEED:
                    refreshLessonsView();
                    mLoadingDialog.dismiss();
                    break;
                case HANDLER_GET_TERM_INFO_SUCCEED:
                    // 获取学期信息成功,刷新token
                    mRefreshTokenThread = new RefreshTokenThread();
                    mRefreshTokenThread.setOnFinishedInterface(new
                            RefreshTokenThreadImpl());
                    mRefreshTokenThread.start();
                    break;
                case HANDLER_GET_TERM_INFO_FAILED:
                    ToastUtil.showSystemToast(LessonsContentActivity.this,
                            "获取学期信息失败，请检查网络连接");
                    mLoadingDialog.dismiss();
                    break;
            }
        }
    };


    /**
     * Each OnFinished class only turns a result into a message. On failure, arg1 carries the
     * thread's response code, which TokenUtils or LessonsNetUtils turn into text.
     */
    class GetTermInfoThreadImpl implements GetInfoThread.OnFinished {
        @Override
        public void onSucceed() {
            Message msg = lessonsHandler.obtainMessage();
            msg.what = HANDLER_GET_TERM_INFO_SUCCEED;
            lessonsHandler.sendMessage(msg);
        }

        @Override
        public void onFailed() {
            Message msg = lessonsHandler.obtainMessage();
            msg.what = HANDLER_GET_TERM_INFO_FAILED;
            msg.arg1 = mGetTermInfoThread.getResponseCode();
            lessonsHandler.sendMessage(msg);
        }
    }


    class RefreshTokenThreadImpl implements GetInfoThread.OnFinished {
        @Override
        public void onSucceed() {
            Message msg = lessonsHandler.obtainMessage();
            msg.what = HANDLER_REFRESH_TOKEN_SUCCEED;
            lessonsHandler.sendMessage(msg);
        }

        @Override
        public void onFailed() {
            Message msg = lessonsHandler.obtainMessage();
            msg.what = HANDLER_REFRESH_TOKEN_FAILED;
            msg.arg1 = mRefreshTokenThread.getResponseCode();
            lessonsHandler.sendMessage(msg);
        }
    }

    class GetLessonsThreadImpl implements GetInfoThread.OnFinished {
        @Override
        public void onSucceed() {
            Message msg = lessonsHandler.obtainMessage();
            msg.what = HANDLER_REFRESH_LESSONS_SUCCEED;
            lessonsHandler.sendMessage(msg);
        }

        @Override
        public void onFailed() {
            Message msg = lessonsHandler.obtainMessage();
            msg.what = HANDLER_REFRESH_LESSONS_FAILED;
            msg.arg1 = mGetLessonsThread.getResponseCode();
            lessonsHandler.sendMessage(msg);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(selectReceiver);
        unregisterReceiver(refreshViewReceiver);
    }

    // 刷新 LessonsViewPager
    private void refreshLessonsView() {
        // Asks the pager adapter to update its pages. The stored flag tells the main pages to
        // reload too.
        mLessonsViewPagerAdapter.notifyDataSetChanged();
        // 刷新主页
        SharedPreferencesTools.getInstance().setRefreshMainPages(true);
    }

    // 刷新课表，先获取学期信息
    private void refreshLessons() {
        // The dialog stays up until one of the handler's end cases dismisses it.
        mLoadingDialog.show();
        mGetTermInfoThread = new GetTermInfoThread();
        mGetTermInfoThread.setOnFinishedInterface(new GetTermInfoThreadImpl());
        mGetTermInfoThread.start();
    }

    // 及时刷新课表
    private void refreshLessonsOnTime() {
        // The first visit only stores the time and fetches nothing. A last refresh 8 days ago
        // gives 691200 s. That is at least 604800, seven days of 86400 s, so the lessons are
        // reloaded and the stamp reset. The stamp is written when the refresh starts, before it
        // succeeds.
        long now = new Date().getTime();
        if (SharedPreferencesTools.getInstance().isFirstTimeGetDate()) {
            // 还没有保存过上次刷新课表的时间
            SharedPreferencesTools.getInstance().setDate(now);
        } else {

            long lastRefreshTime = SharedPreferencesTools.getInstance().getDate();
            if ((now - lastRefreshTime) / 1000 >= 604800) {
                // 距上次刷新已超过一星期
                refreshLessons();
                SharedPreferencesTools.getInstance().setDate(now);
            }
        }
    }

    /**
     * umeng
     */
    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so analytics counts this activity's session.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
