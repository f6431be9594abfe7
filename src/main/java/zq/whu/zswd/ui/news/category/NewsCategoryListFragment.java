/*
 * Loads one category's timeline page by page on GetNewsTimeLineThread workers and appends each
 * page to a RecyclerView. loadPage marks a load in progress and records its page number.
 * GetTimeLineImpl captures that number and the thread and posts them to timeLineHandler. showPage,
 * running on the main thread, then appends the rows and advances page. The scroll listener starts
 * the next load only when none is running, a first page has arrived and the end has not been
 * reached, so at most one request is in flight at a time.
 */
package zq.whu.zswd.ui.news.category;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import zq.mdlib.mdwidget.ProgressBarCircular;
import zq.whu.zswd.net.GetInfoThread;
import zq.whu.zswd.net.news.GetNewsTimeLineThread;
import zq.whu.zswd.net.news.NewsNetUtils;
import zq.whu.zswd.nodes.news.NewsTimeLine;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.view.toast.ToastUtil;

/**
 * The timeline of one category. Page 1 is loaded when the view is made; the next page is loaded
 * whenever the last row comes into view, until a page comes back empty.
 */
public class NewsCategoryListFragment extends Fragment {

    private static final String TAG = "NewsCategoryListFragment";
    private static final String ARG_CATEGORY_ID = "category_id";

    private final static int HANDLER_GET_TIMELINE_SUCCEED = 1;
    private final static int HANDLER_GET_TIMELINE_FAILED = 2;

    /**
     * Read from the arguments in onCreate, so the fragment must be made through getInstance.
     */
    private int categoryId;

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private NewsCategoryListAdapter mAdapter;
    private ProgressBarCircular mProgressBarCircular;

    private List<NewsTimeLine> newsList;
    private GetNewsTimeLineThread mGetTimeLineThread;

    /**
     * Last page shown, the page being loaded, and whether a load runs or the end was reached.
     */
    private int page = 0;
    private int loadingPage;
    private boolean isLoading = false;
    private boolean noMore = false;

    public static NewsCategoryListFragment getInstance(int categoryId) {
        NewsCategoryListFragment fragment = new NewsCategoryListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments survive the fragment being recreated, unlike a constructor parameter.
        categoryId = getArguments().getInt(ARG_CATEGORY_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_category_list_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.news_category_list_recyclerview);
        mProgressBarCircular = (ProgressBarCircular) view.findViewById(R.id.news_category_list_progress);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        newsList = new ArrayList<>();
        mAdapter = new NewsCategoryListAdapter(getActivity(), newsList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Also called after a layout that changes the rows in view, so a first page
                // shorter than the screen pulls in the next one.
                if (!isLoading && !noMore && page > 0
                        && linearLayoutManager.findLastVisibleItemPosition() == mAdapter.getItemCount() - 1) {
                    loadPage(page + 1);
                }
            }
        });
        // Reset here because the view, and with it newsList, is rebuilt each time onCreateView
        // runs, while the fields persist with the fragment.
        page = 0;
        noMore = false;
        mProgressBarCircular.setVisibility(View.VISIBLE);
        loadPage(1);
        return view;
    }

    private void loadPage(int pageNumber) {
        isLoading = true;
        // Must be set before the GetTimeLineImpl below is constructed, or the callback would
        // report the previous page number.
        loadingPage = pageNumber;
        mGetTimeLineThread = new GetNewsTimeLineThread(categoryId, pageNumber);
        // Each page gets a new thread and callback. Because the callback holds its own thread, a
        // later load that replaces mGetTimeLineThread cannot swap the results.
        mGetTimeLineThread.setOnFinishedInterface(new GetTimeLineImpl(mGetTimeLineThread));
        mGetTimeLineThread.start();
    }

    private void showPage(int pageNumber, List<NewsTimeLine> list) {
        // A null or empty page marks the end. page stays at the last page that had rows, so no
        // further loads are started.
        if (list == null || list.isEmpty()) {
            noMore = true;
        } else {
            newsList.addAll(list);
            page = pageNumber;
            mAdapter.notifyListChange(newsList);
        }
    }

    private Handler timeLineHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The result is dropped once the fragment has left its activity.
            if (getActivity() == null || recyclerView == null) {
                return;
            }
            // Also cleared on failure with page unchanged, so the next scroll to the bottom
            // retries the same page.
            isLoading = false;
            mProgressBarCircular.setVisibility(View.GONE);
            switch (msg.what) {
                case HANDLER_GET_TIMELINE_SUCCEED:
                    // arg1 and obj carry the page number and thread captured when this load began.
                    showPage(msg.arg1, ((GetNewsTimeLineThread) msg.obj).getRes());
                    break;
                case HANDLER_GET_TIMELINE_FAILED:
                    ToastUtil.showSystemToast(getActivity(), getActivity().getResources().getString(R.string.get_cate_failed));
                    // Without the network the first page comes from the cache the news tab wrote.
                    if (msg.arg1 == 1 && newsList.isEmpty()) {
                        try {
                            List<NewsTimeLine> cached = NewsNetUtils.getNewsTimeLineFromCache(categoryId, 1);
                            if (cached != null && !cached.isEmpty()) {
                                showPage(1, cached);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    class GetTimeLineImpl implements GetInfoThread.OnFinished {

        private final GetNewsTimeLineThread thread;
        /**
         * Copied at construction, so each callback reports its own page even if loadingPage
         * changes later.
         */
        private final int threadPage;

        GetTimeLineImpl(GetNewsTimeLineThread thread) {
            this.thread = thread;
            threadPage = loadingPage;
        }

        @Override
        public void onSucceed() {
            Message msg = timeLineHandler.obtainMessage();
            msg.what = HANDLER_GET_TIMELINE_SUCCEED;
            msg.arg1 = threadPage;
            msg.obj = thread;
            timeLineHandler.sendMessage(msg);
        }

        @Override
        public void onFailed() {
            Message msg = timeLineHandler.obtainMessage();
            msg.what = HANDLER_GET_TIMELINE_FAILED;
            msg.arg1 = threadPage;
            timeLineHandler.sendMessage(msg);
        }
    }
}
