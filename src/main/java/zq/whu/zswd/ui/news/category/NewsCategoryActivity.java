/*
 * Fetches the news categories on a GetNewsCateThread, then shows one ViewPager page per category
 * with tabs, opening on the requested index. The worker thread reports through GetCateImpl, which
 * only posts a message. cateHandler then runs on the main thread, hides the progress circle and
 * shows either the fetched list or the cached one. The callback is attached before the thread
 * starts, and the thread's result is read only after the success message arrives.
 */
package zq.whu.zswd.ui.news.category;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;

import zq.mdlib.mdwidget.ButtonIcon;
import zq.mdlib.mdwidget.ProgressBarCircular;
import zq.whu.zswd.net.GetInfoThread;
import zq.whu.zswd.net.news.GetNewsCateThread;
import zq.whu.zswd.net.news.NewsNetUtils;
import zq.whu.zswd.nodes.news.NewsCategory;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.view.toast.ToastUtil;

/**
 * A page per news category, opened on the page at the int extra "news_cate" (the index of the
 * tapped card in the category list). The categories are fetched again; when that fails the
 * cached list of the news tab is used.
 */
public class NewsCategoryActivity extends FragmentActivity {

    private static final String TAG = "NewsCategoryActivity";

    /**
     * Message codes passed from the worker callbacks to cateHandler.
     */
    private final static int HANDLER_GET_CATE_SUCCEED = 1;
    private final static int HANDLER_GET_CATE_FAILED = 2;

    private ButtonIcon backButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ProgressBarCircular mProgressBarCircular;

    private NewsCategoryAdapter mAdapter;
    private GetNewsCateThread mGetCateThread;

    /**
     * Index of the page to open, from the intent.
     */
    private int cateIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Drawing the system bar backgrounds is needed for setStatusBarColor to take effect.
            // Both calls exist only from Lollipop on, hence the version check.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        setContentView(R.layout.news_category_activity);
        init();
    }

    private void init() {
        backButton = (ButtonIcon) findViewById(R.id.news_category_back);
        tabLayout = (TabLayout) findViewById(R.id.news_category_tabs);
        viewPager = (ViewPager) findViewById(R.id.news_category_viewpager);
        mProgressBarCircular = (ProgressBarCircular) findViewById(R.id.news_category_progress);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Defaults to page 0 when the extra is missing. An out-of-range index is checked later in
        // showCategories.
        cateIndex = getIntent().getIntExtra("news_cate", 0);
        mProgressBarCircular.setVisibility(View.VISIBLE);
        mGetCateThread = new GetNewsCateThread();
        // The callback is attached before start(), so a fast answer cannot finish before anyone
        // listens.
        mGetCateThread.setOnFinishedInterface(new GetCateImpl());
        mGetCateThread.start();
    }

    private void showCategories(List<NewsCategory> cateList) {
        mAdapter = new NewsCategoryAdapter(this, cateList, getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        // The tabs take their titles from the adapter set just before, so setupWithViewPager must
        // follow setAdapter.
        tabLayout.setupWithViewPager(viewPager);
        // With 5 categories, an index of 5 or -1 is ignored and the pager stays on its first page.
        if (cateIndex >= 0 && cateIndex < cateList.size()) {
            viewPager.setCurrentItem(cateIndex);
        }
    }

    /**
     * Created with the main thread's looper, so handleMessage runs where views may be changed,
     * whichever thread sent the message.
     */
    private Handler cateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A result that arrives after the user has left is dropped, so no views of a closing
            // activity are changed.
            if (isFinishing()) {
                return;
            }
            mProgressBarCircular.setVisibility(View.GONE);
            switch (msg.what) {
                case HANDLER_GET_CATE_SUCCEED:
                    showCategories(mGetCateThread.getRes());
                    break;
                case HANDLER_GET_CATE_FAILED:
                    List<NewsCategory> cached = null;
                    try {
                        // A JSONException from the cache leaves cached null, which ends in the
                        // failure toast.
                        cached = NewsNetUtils.getNewsCategoryFromCache();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (cached != null) {
                        showCategories(cached);
                    } else {
                        ToastUtil.showSystemToast(NewsCategoryActivity.this, getResources().getString(R.string.get_cate_failed));
                    }
                    break;
            }
        }
    };

    class GetCateImpl implements GetInfoThread.OnFinished {

        @Override
        public void onSucceed() {
            Message msg = cateHandler.obtainMessage();
            msg.what = HANDLER_GET_CATE_SUCCEED;
            cateHandler.sendMessage(msg);
        }

        @Override
        public void onFailed() {
            Message msg = cateHandler.obtainMessage();
            msg.what = HANDLER_GET_CATE_FAILED;
            cateHandler.sendMessage(msg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
