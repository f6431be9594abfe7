/*
 * Hosts three tab fragments in a ViewPager tied to the TabLayout, and rebuilds their views on
 * request. A request comes either as an ACTION_REFRESH broadcast or as the refreshMainPages flag
 * checked on each resume. Because getItemPosition answers POSITION_NONE, notifyDataSetChanged
 * detaches and reattaches every kept fragment. Each fragment's onCreateView then runs again and
 * reads fresh data.
 */
package zq.whu.zswd.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.ui.lesson.LessonTabFragment;
import zq.whu.zswd.ui.me.MeTabFragment;
import zq.whu.zswd.ui.news.NewsTabFragment;

/**
 * 主界面：课程、新闻、我 三个标签页
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Action of the broadcast that rebuilds the pages; the receiver listens for it from onCreate
     * to onDestroy.
     */
    public static final String ACTION_REFRESH = "zq.whu.zswd.refresh";

    /**
     * Page titles in getItem order. The array's length also sets the page count and the offscreen
     * limit.
     */
    private static final String[] TITLES = {"课程", "新闻", "我"};

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private FragmentPagerAdapter mPagerAdapter;

    /* 登录成功或失败后，登录对话框发出的广播 */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshPages();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mViewPager = (ViewPager) findViewById(R.id.main_viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.material_viewpager_tabs);
        mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The adapter calls getItem only when the fragment manager holds no fragment for
                // that position. A refresh therefore reuses the existing instances instead of
                // creating new ones.
                switch (position) {
                    case 0:
                        return new LessonTabFragment();
                    case 1:
                        return new NewsTabFragment();
                    default:
                        return new MeTabFragment();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }

            // 刷新时每页重新走一遍 onCreateView
            @Override
            public int getItemPosition(Object object) {
                return PagerAdapter.POSITION_NONE;
            }
        };
        // A limit of 2 keeps all three pages alive, so switching tabs never rebuilds a page; only
        // a refresh does.
        mViewPager.setOffscreenPageLimit(TITLES.length - 1);
        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // Registered here, not in onResume, so refresh broadcasts are heard even while the
        // activity is paused.
        registerReceiver(refreshReceiver, new IntentFilter(ACTION_REFRESH));
    }

    /**
     * 三个标签页保留各自的根视图，重新创建视图时重建内容
     */
    private void refreshPages() {
        mPagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // 注销或课表刷新后要求刷新主界面
        if (SharedPreferencesTools.getInstance().refreshMainPages()) {
            // The flag is cleared before the rebuild, so one request causes exactly one refresh.
            SharedPreferencesTools.getInstance().setRefreshMainPages(false);
            refreshPages();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }
}
