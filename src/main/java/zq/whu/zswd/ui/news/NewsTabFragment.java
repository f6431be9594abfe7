/*
 * Shows news categories and their timelines in a RecyclerView with pull-to-refresh. Loading is a
 * chain of two steps. A GetNewsCateThread fetches the categories, and its callback stores cateList
 * and posts a message to refreshHandler. The handler then starts a GetNewsAllTimeLineThread for
 * those categories, whose callback stores timeLineList and posts again. On the final success the
 * handler creates or updates the adapter. On any failure it falls back to cached data or shows the
 * retry layout. The first load in init and onRefresh differ only in which callback class they
 * attach, and their message codes are handled alike.
 */
package zq.whu.zswd.ui.news;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import zq.mdlib.mdviewpager.MaterialViewPagerHelper;
import zq.mdlib.mdwidget.ProgressBarCircular;
import zq.whu.zswd.net.GetInfoThread;
import zq.whu.zswd.net.news.GetNewsAllTimeLineThread;
import zq.whu.zswd.net.news.GetNewsCateThread;
import zq.whu.zswd.net.news.NewsNetUtils;
import zq.whu.zswd.nodes.news.NewsCategory;
import zq.whu.zswd.nodes.news.NewsTimeLine;
import zq.whu.zswd.ui.BaseFragment;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.view.toast.ToastUtil;

public class NewsTabFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {


    private final static String TAG = "NewsTabFragment";

    private View rootView;

    /**
     * Codes posted by the three callback classes to refreshHandler. The GET and REFRESH variants
     * for categories take the same branch.
     */
    private final static int HANDLER_GET_CATE_SUCCEED = 1;
    private final static int HANDLER_GET_CATE_FAILED = 2;
    private final static int HANDLER_REFRESH_CATE_SUCCEED = 3;
    private final static int HANDLER_REFRESH_CATE_FAILED = 4;
    private final static int HANDLER_REFRESH_TIME_SUCCEED = 5;
    private final static int HANDLER_REFRESH_TIME_FAILED = 6;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private LinearLayout retryLinearLayout;

    private RecyclerView recyclerView;

    private NewsTabRecyclerViewAdapter recyclerViewAdapter;

    private LinearLayoutManager linearLayoutManager;

    private ProgressBarCircular mProgressBarCircular;

    /**
     * Parallel to timeLineList: timeLineList.get(i) holds the timeline for cateList.get(i), and an
     * adapter is built only when both lists have the same size.
     */
    private List<NewsCategory> cateList;

    private List<List<NewsTimeLine>> timeLineList;

    /**
     * onRefresh replaces this field. The callbacks read getRes from the field, so a result is
     * taken from whichever thread was assigned last.
     */
    private GetNewsCateThread mGetCateThread;

    private GetNewsAllTimeLineThread mGetNewsAllTimeLineThread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The kept root view means init, and with it the first network load, runs once per
        // fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.news_tab_fragment, container, false);
            init();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void init() {
        findViews();
        linearLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        mSwipeRefreshLayout.setOnRefreshListener(this); // 设置下拉刷新的监听
        cateList = new ArrayList<>();
        timeLineList = new ArrayList<>();
        // Both indicators stay visible until refreshHandler receives the final success or a
        // failure.
        mProgressBarCircular.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setRefreshing(true);
        mGetCateThread = new GetNewsCateThread();
        mGetCateThread.setOnFinishedInterface(new GetCateImpl());
        mGetCateThread.start();
        MaterialViewPagerHelper.registerRecyclerView(getActivity(), recyclerView, null);
    }

    private void findViews() {
        // 下拉刷新
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.news_tab_swipelayout);
        mProgressBarCircular = (ProgressBarCircular) rootView.findViewById(R.id.news_tab_progress_bar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.news_tab_recyclerview);
        retryLinearLayout = (LinearLayout) rootView.findViewById(R.id.news_tab_wrong_info);
    }

    /**
     * Reads the cached categories and then one cached timeline per category into a new
     * timeLineList. Returns true only when there is exactly one timeline for each category. A
     * JSONException part way through, or a category with no cached timeline, leaves the counts
     * unequal.
     */
    private boolean getListContentFromCache() {
        // Starts a fresh list so that timelines from an earlier load are not counted. For example,
        // with 3 cached categories and one of them missing its timeline, only 2 lists are added
        // and the method returns false.
        timeLineList = new ArrayList<>();
        try {
            cateList = NewsNetUtils.getNewsCategoryFromCache();
            if (cateList != null) {
                for (int i = 0; i < cateList.size(); i++) {
                    List<NewsTimeLine> list = NewsNetUtils.getNewsTimeLineFromCache(cateList.get(i).id, 1);
                    if (list != null) {
                        timeLineList.add(list);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cateList != null && timeLineList != null && timeLineList.size() == cateList.size();
    }

    @Override
    public void onRefresh() {
        // No progress bar is shown here because the SwipeRefreshLayout already shows its own
        // indicator while the user pulls.
        mGetCateThread = new GetNewsCateThread();
        mGetCateThread.setOnFinishedInterface(new RefreshCateImpl());
        mGetCateThread.start();
    }

    /**
     * A Handler built without a looper runs handleMessage on the thread that created the fragment,
     * so view changes from the worker callbacks go through here.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_GET_CATE_SUCCEED:
                case HANDLER_REFRESH_CATE_SUCCEED:
                    // The timeline thread receives the cateList that the category callback stored
                    // just before posting.
                    mGetNewsAllTimeLineThread = new GetNewsAllTimeLineThread(cateList);
                    mGetNewsAllTimeLineThread.setOnFinishedInterface(new RefreshTimeLineImpl());
                    mGetNewsAllTimeLineThread.start();
                    break;

                case HANDLER_GET_CATE_FAILED:
                case HANDLER_REFRESH_CATE_FAILED:
                // A timeline failure and a size mismatch both end here, as a category failure
                // does.
                case HANDLER_REFRESH_TIME_FAILED:
                    mProgressBarCircular.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                    // As on success, the result is dropped once the fragment is detached.
                    if (getActivity() == null) {
                        break;
                    }
                    ToastUtil.showSystemToast(getActivity(), getActivity().getResources().getString(R.string.get_cate_failed));
                    // The cache is tried only when no adapter is attached yet. If data is already
                    // shown, a failed refresh leaves it in place and only shows the toast.
                    if (recyclerViewAdapter == null || recyclerView.getAdapter() == null) {
                        if (getListContentFromCache()) {
                            // getListContentFromCache has already replaced cateList and
                            // timeLineList with the cached lists used here.
                            recyclerViewAdapter = new NewsTabRecyclerViewAdapter(getActivity(), cateList, timeLineList);
                            recyclerView.setAdapter(recyclerViewAdapter);
                        } else {
                            retryLinearLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                case HANDLER_REFRESH_TIME_SUCCEED:
                    mProgressBarCircular.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                    retryLinearLayout.setVisibility(View.GONE);
                    if (getActivity() != null) {
                        // A mismatch between category count and timeline count is posted again as
                        // a failure, so it goes through the cache fallback.
                        if (cateList.size() != timeLineList.size()) {
                            Message msg_timeline = refreshHandler.obtainMessage();
                            msg_timeline.what = HANDLER_REFRESH_TIME_FAILED;
                            refreshHandler.sendMessage(msg_timeline);
                        } else {
                            if (recyclerViewAdapter == null || recyclerView.getAdapter() == null) {
                                recyclerViewAdapter = new NewsTabRecyclerViewAdapter(getActivity(), cateList, timeLineList);
                                recyclerView.setAdapter(recyclerViewAdapter);
                                ToastUtil.showSystemToast(getActivity(), getActivity().getResources().getString(R.string.refresh_cate_succeed));
                            } else {
                                // The data is replaced only once the first item is fully visible.
                                // Otherwise the update waits for the scroll to reach the top.
                                recyclerView.smoothScrollToPosition(0);
                                if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                                    recyclerViewAdapter.notifyListChange(cateList, timeLineList);
                                    ToastUtil.showSystemToast(getActivity(), getActivity().getResources().getString(R.string.refresh_cate_succeed));
                                } else {
                                    // 等待滚动到顶部后再通知刷新
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                while (linearLayoutManager.findFirstCompletelyVisibleItemPosition() != 0);
                                                Message msg = refreshHandler.obtainMessage();
                                                msg.what = HANDLER_REFRESH_TIME_SUCCEED;
                                                refreshHandler.sendMessage(msg);
                                            } catch (Exception e) {
                                                Message msg = refreshHandler.obtainMessage();
                                                msg.what = HANDLER_REFRESH_TIME_FAILED;
                                                refreshHandler.sendMessage(msg);
                                            }
                                        }
                                    }).start();
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    class RefreshCateImpl implements GetInfoThread.OnFinished {

        @Override
        public void onSucceed() {
            Message msg = refreshHandler.obtainMessage();
            msg.what = HANDLER_REFRESH_CATE_SUCCEED;
            // cateList is assigned on the worker thread before sendMessage, so the handler reads
            // the new list when it processes the message.
            cateList = mGetCateThread.getRes();
            refreshHandler.sendMessage(msg);
        }

        @Override
        public void onFailed() {
            Message msg = refreshHandler.obtainMessage();
            msg.what = HANDLER_REFRESH_CATE_FAILED;
            refreshHandler.sendMessage(msg);
        }
    }

    class GetCateImpl implements GetInfoThread.OnFinished {

        @Override
        public void onSucceed() {
            Message msg = refreshHandler.obtainMessage();
            msg.what = HANDLER_GET_CATE_SUCCEED;
            cateList = mGetCateThread.getRes();
            refreshHandler.sendMessage(msg);
        }

        @Override
        public void onFailed() {
            Message msg = refreshHandler.obtainMessage();
            msg.what = HANDLER_GET_CATE_FAILED;
            refreshHandler.sendMessage(msg);
        }
    }

    class RefreshTimeLineImpl implements GetInfoThread.OnFinished {

        @Override
        public void onSucceed() {
            Message msg = refreshHandler.obtainMessage();
            msg.what = HANDLER_REFRESH_TIME_SUCCEED;
            // As with cateList, timeLineList is set before posting, so the size check and adapter
            // update in the handler see the new timelines.
            timeLineList = mGetNewsAllTimeLineThread.getRes();
            refreshHandler.sendMessage(msg);
        }

        @Override
        public void onFailed() {
            Message msg = refreshHandler.obtainMessage();
            msg.what = HANDLER_REFRESH_TIME_FAILED;
            refreshHandler.sendMessage(msg);
        }
    }

    @Override
    public void update() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // TAG also serves as the page name for tracking, matching onPageEnd in onPause.
        MobclickAgent.onPageStart(TAG);//统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
