/*
 * Shows a library-borrowing screen with a current tab and a history tab, and runs two network
 * flows: reloading both lists and renewing the books the user checked. Each flow starts with a
 * token refresh thread. The OnFinished callbacks only post a message code to a Handler, so all
 * view work happens in handleMessage. bookHandler drives the reload by starting the current and
 * history fetch threads. renewHandler drives the renew by posting books_index. Mode switches and
 * reload results reach other components as LocalBroadcastManager broadcasts. Checked books are
 * kept in the CheckBookDatabaseUtils table between entering renew mode and confirming it.
 */
package zq.whu.zswd.ui.life.bookborrow;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

import zq.mdlib.mdwidget.ButtonIcon;
import zq.whu.zswd.db.CheckBookDatabaseUtils;
import zq.whu.zswd.db.CurrentBookDatabaseUtils;
import zq.whu.zswd.net.GetInfoThread;
import zq.whu.zswd.net.book.BookNetUtils;
import zq.whu.zswd.net.book.GetCurrentBookThread;
import zq.whu.zswd.net.book.GetHistoryBookThread;
import zq.whu.zswd.net.book.PostRenewBooksThread;
import zq.whu.zswd.net.token.RefreshTokenThread;
import zq.whu.zswd.net.token.TokenUtils;
import zq.whu.zswd.nodes.book.CurrentBook;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.view.dialog.LoadingDialog;
import zq.whu.zswd.view.toast.ToastUtil;

/**
 * Hosts the current and history borrowing tabs. The renew button toggles between a normal mode
 * (isNormalMode true, label 续借) and a renew-selection mode (isNormalMode false, label 确定).
 */
public class BookBorrowActivity extends FragmentActivity {
    private ButtonIcon bookBack;
    private TabLayout tabLayout;
    private LoadingDialog mLoadingDialog;
    private BookBorrowViewpagerAdapter adapter;
    private ViewPager viewPager;
    /**
     * Maps a book index to its checked flag; filled from the check table when a renew selection is
     * confirmed.
     */
    private Map<Integer, Boolean> resultMap;
    /**
     * Comma-separated indices of the checked books. It is set by the confirm click before
     * postRenewBooks runs, and renewHandler reads it once the token refresh succeeds.
     */
    private String books_index = "";
    /**
     * Message text from BookNetUtils after a renew, shown to the user as a toast.
     */
    private String postResult = "";

    private SwipeRefreshLayout swipeRefresh;
    /**
     * Visible only while the current tab is selected and the current-books table is empty.
     */
    private TextView blankText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            this.getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        setContentView(R.layout.life_book_borrow_activity);
        init();
    }

    private void init() {
        blankText = (TextView) findViewById(R.id.book_borrow_blank);
        // Assigned before refreshData runs, because the handlers reached from refreshData
        // broadcast through it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        adapter = new BookBorrowViewpagerAdapter(getSupportFragmentManager());
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.book_swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        viewPager = (ViewPager) findViewById(R.id.book_borrow_slide_viewpager);
        viewPager.setAdapter(adapter);
        tabLayout = (TabLayout) findViewById(R.id.book_borrow_slide_tabs);
        // Tab labels come from the adapter's getPageTitle, in page order.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Read once here for the blank text shown before the first fetch. The tab listener and
        // bookHandler read the table again, so the text follows the data that arrives.
        final ArrayList<CurrentBook> currentBooks = CurrentBookDatabaseUtils.getInstances(this).getAllCurrentBooks();
        mLoadingDialog = new LoadingDialog(this);
        bookBack = (ButtonIcon) findViewById(R.id.book_borrow_icon_back);
        renewButton = (TextView) findViewById(R.id.book_borrow_renew);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is hidden at once; the loading dialog shown by refreshData
                // marks progress instead.
                swipeRefresh.setRefreshing(false);
                // The current-books table is emptied before the reload, so the list and blank text
                // reflect only what the new fetch stores.
                CurrentBookDatabaseUtils.getInstances(BookBorrowActivity.this).deleteAllCurrentBooks();
                refreshData();
            }
        });
        bookBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        renewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 续借
                if (isNormalMode) {
                    renewButton.setText("确定");
                    // Receivers registered for this action switch the list into its selectable
                    // renew form.
                    Intent intent = new Intent("zq.whu.zswd.ui.life.bookborrow.CHANGE_TO_RENEW");
                    localBroadcastManager.sendBroadcast(intent);
                    // The renew list starts with nothing checked, so checks left from an earlier
                    // selection that was not confirmed are dropped.
                    CheckBookDatabaseUtils.getInstances(BookBorrowActivity.this).deleteAllChecks();
                    // 取消刷新
                    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            swipeRefresh.setRefreshing(false);
                        }
                    });
                    // 左上角返回
                    setBackIcon();
                    isNormalMode = false;
                } else {
                    // 确定
                    renewButton.setText("续借");
                    isNormalMode = true;
                    // Unlike the listener set in init, this one reloads without first clearing the
                    // current-books table.
                    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            swipeRefresh.setRefreshing(false);
                            refreshData();
                        }
                    });
                    bookBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                    // Tells receivers to leave renew mode. LocalBroadcastManager delivers it later
                    // on the main thread, after this click handler returns.
                    Intent intent = new Intent("zq.whu.zswd.ui.life.bookborrow.CHANGE_TO_CURRENT");
                    localBroadcastManager.sendBroadcast(intent);
                    resultMap = CheckBookDatabaseUtils.getInstances(BookBorrowActivity.this).getAllChecks();
                    // Nothing checked means nothing to post; the user is told and the check table
                    // is cleared.
                    if (resultMap.isEmpty()) {
                        Toast.makeText(BookBorrowActivity.this, "没有选择任何书籍", Toast.LENGTH_SHORT).show();
                        CheckBookDatabaseUtils.getInstances(BookBorrowActivity.this).deleteAllChecks();
                    } else {
                        String joinedIndices = "";
                        // Only entries whose flag is true are joined. For example, {3:true,
                        // 5:false, 7:true} gives "3,7," here, and the next line cuts the trailing
                        // comma to give "3,7". Order follows the map's key iteration.
                        for (int index : resultMap.keySet()) {
                            if (resultMap.get(index))
                                joinedIndices = joinedIndices + index + ",";
                        }
                        books_index = joinedIndices.substring(0, joinedIndices.length() - 1);
                        // The table is cleared once books_index holds the selection, so the next
                        // renew starts empty.
                        CheckBookDatabaseUtils.getInstances(BookBorrowActivity.this).deleteAllChecks();
                        // 续借操作
                        postRenewBooks();
                    }
                }
            }
        });
        // Starts the first reload. The blank text is then set from the table contents read before
        // this call.
        refreshData();
        if (currentBooks.size() != 0)
            blankText.setVisibility(View.GONE);
        else
            blankText.setVisibility(View.VISIBLE);
        Log.v("s", "ss");
        // The history tab hides the renew button and blank text. The current tab re-reads the
        // table so the blank text matches any data stored since init.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == HistoryRecordFragment.PAGE) {
                    // 历史借阅
                    renewButton.setVisibility(View.GONE);
                    blankText.setVisibility(View.GONE);
                } else {
                    // 当前借阅
                    renewButton.setVisibility(View.VISIBLE);
                    if (CurrentBookDatabaseUtils.getInstances(BookBorrowActivity.this).getAllCurrentBooks().size() != 0)
                        blankText.setVisibility(View.GONE);
                    else
                        blankText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Makes back, while in renew mode, broadcast CHANGE_TO_CURRENT, reset the label and isNormalMode,
     * restore pull-to-refresh reloading, and then re-arm back to finish().
     */
    private void setBackIcon() {
        bookBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving renew mode by back does not read or clear the check table. Those checks
                // are dropped the next time renew mode is entered.
                Intent intent = new Intent("zq.whu.zswd.ui.life.bookborrow.CHANGE_TO_CURRENT");
                localBroadcastManager.sendBroadcast(intent);
                renewButton.setText("续借");
                isNormalMode = true;
                // Restores the normal-mode pull handler. Like the confirm path, it reloads without
                // clearing the table first.
                swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        swipeRefresh.setRefreshing(false);
                        refreshData();
                    }
                });
                // Back leaves the activity again once normal mode is restored.
                bookBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Carries CHANGE_TO_RENEW, CHANGE_TO_CURRENT and REFRESH_FINISH broadcasts within this app
     * process.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Starts in normal mode. It is flipped only by the renew button and, in renew mode, by back.
     */
    private boolean isNormalMode = true;
    private TextView renewButton;

    /**
     * Uses its own token thread field and callback, so token success goes to renewHandler and
     * starts the renew post rather than the list fetches. RefreshTokenImplForPost reads the
     * failure code from this field.
     */
    private void postRenewBooks() {
        mLoadingDialog.show();
        refreshTokenThreadForPost = new RefreshTokenThread();
        refreshTokenThreadForPost.setOnFinishedInterface(new RefreshTokenImplForPost());
        refreshTokenThreadForPost.start();
    }

    /**
     * The token thread's callback posts to bookHandler. On success that handler starts both fetch
     * threads; the dialog is dismissed by whichever result message arrives.
     */
    private void refreshData() {
        mLoadingDialog.show();
        refreshTokenThread = new RefreshTokenThread();
        refreshTokenThread.setOnFinishedInterface(new RefreshTokenImpl());
        refreshTokenThread.start();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Session start and end for MobclickAgent analytics follow the activity's resume and
        // pause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Message codes shared by both handlers. Codes 2 and 3 mean token refresh results in both, and
     * each handler acts on them for its own flow.
     */
    private static final int HANDLER_REFRESH_SUCCEED = 0;
    private static final int HANDLER_REFRESH_FAILED = 1;
    private static final int HANDLER_REFRESH_TOKEN_SUCCEED = 2;
    private static final int HANDLER_REFRESH_TOKEN_FAILED = 3;
    private static final int HANDLER_RENEW_SUCCEED = 4;
    private static final int HANDLER_RENEW_FAILED = 5;

    private GetCurrentBookThread getCurrentBookThread;
    private RefreshTokenThread refreshTokenThread;
    private RefreshTokenThread refreshTokenThreadForPost;
    private PostRenewBooksThread postRenewBooksThread;
    private GetHistoryBookThread getHistoryBookThread;
    /**
     * Built with the no-argument Handler constructor during activity construction, so it uses the
     * main thread's Looper and handleMessage may touch views.
     */
    Handler bookHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Each fetch thread posts this code on success, so it can be handled twice per
                // reload. The first one dismisses the dialog even if the other fetch is still
                // running.
                case HANDLER_REFRESH_SUCCEED:
                    Intent intent = new Intent("zq.whu.zswd.ui.life.bookborrow.REFRESH_FINISH");
                    localBroadcastManager.sendBroadcast(intent);
                    // The blank text is left alone on the history tab, where the tab listener
                    // keeps it hidden.
                    if (tabLayout.getSelectedTabPosition() == CurrentRecordFragment.PAGE)
                        blankText.setVisibility(CurrentBookDatabaseUtils.getInstances(BookBorrowActivity.this).getAllCurrentBooks().size() != 0 ? View.GONE : View.VISIBLE);
                    mLoadingDialog.dismiss();
                    swipeRefresh.setRefreshing(false);
                    break;
                case HANDLER_REFRESH_FAILED:
                    mLoadingDialog.dismiss();
                    swipeRefresh.setRefreshing(false);
                    ToastUtil.showSystemToast(BookBorrowActivity.this, "获取失败");
                    break;
                case HANDLER_REFRESH_TOKEN_SUCCEED:
                    // 获取当前借阅信息
                    getCurrentBookThread = new GetCurrentBookThread();
                    getCurrentBookThread.setOnFinishedInterface(new GetCurrentBooksThreadImpl());
                    getCurrentBookThread.start();
                    // 获取历史借阅信息
                    getHistoryBookThread = new GetHistoryBookThread();
                    getHistoryBookThread.setOnFinishedInterface(new GetHistoryBooksThreadImpl());
                    getHistoryBookThread.start();
                    break;
                case HANDLER_REFRESH_TOKEN_FAILED:
                    mLoadingDialog.dismiss();
                    swipeRefresh.setRefreshing(false);
                    // The token thread's response code, carried in arg1, is turned into a message
                    // by TokenUtils.
                    Toast.makeText(BookBorrowActivity.this, TokenUtils.getWrongInfo(msg.arg1), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Handles the renew flow: the token result leads to the post, and the post result leads to a
     * toast and a reload broadcast.
     */
    Handler renewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_RENEW_SUCCEED:
                    // Receivers for REFRESH_FINISH react here too, so views listening for it can
                    // refresh after a renew.
                    Intent intent = new Intent("zq.whu.zswd.ui.life.bookborrow.REFRESH_FINISH");
                    localBroadcastManager.sendBroadcast(intent);
                    postResult = BookNetUtils.getPostResult();
                    mLoadingDialog.dismiss();
                    Toast.makeText(BookBorrowActivity.this, postResult, Toast.LENGTH_LONG).show();
                    break;
                case HANDLER_RENEW_FAILED:
                    mLoadingDialog.dismiss();
                    ToastUtil.showSystemToast(BookBorrowActivity.this, "请求失败");
                    break;
                case HANDLER_REFRESH_TOKEN_SUCCEED:
                    // Reads books_index as the confirm click left it. It must be set before
                    // postRenewBooks runs.
                    postRenewBooksThread = new PostRenewBooksThread(books_index);
                    postRenewBooksThread.setOnFinishedInterface(new PostRenewBooksThreadImpl());
                    postRenewBooksThread.start();
                    break;
                case HANDLER_REFRESH_TOKEN_FAILED:
                    mLoadingDialog.dismiss();
                    Toast.makeText(BookBorrowActivity.this, TokenUtils.getWrongInfo(msg.arg1), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    // 刷新令牌
    class RefreshTokenImpl implements GetInfoThread.OnFinished {
        @Override
        public void onSucceed() {
            Message msg = bookHandler.obtainMessage();
            msg.what = HANDLER_REFRESH_TOKEN_SUCCEED;
            bookHandler.sendMessage(msg);
        }

        @Override
        public void onFailed() {
            Message msg = bookHandler.obtainMessage();
            msg.what = HANDLER_REFRESH_TOKEN_FAILED;
            msg.arg1 = refreshTokenThread.getResponseCode();
            bookHandler.sendMessage(msg);
        }
    }

    // 获取当前借阅信息
    class GetCurrentBooksThreadImpl implements GetInfoThread.OnFinished {
        @Override
        public void onSucceed() {
            Message msg = bookHandler.obtainMessage();
            msg.what = HANDLER_REFRESH_SUCCEED;
            bookHandler.sendMessage(msg);
        }

        @Override
        public void onFailed() {
            Message msg = bookHandler.obtainMessage();
            msg.what = HANDLER_REFRESH_FAILED;
            msg.arg1 = getCurrentBookThread.getResponseCode();
            bookHandler.sendMessage(msg);
        }
    }

    // 获取历史借阅信息
    class GetHistoryBooksThreadImpl implements GetInfoThread.OnFinished {
        @Override
        public void onSucceed() {
            Message msg = bookHandler.obtainMessage();
            msg.what = HANDLER_REFRESH_SUCCEED;
            bookHandler.sendMessage(msg);
        }

        @Override
        public void onFailed() {
            Message msg = bookHandler.obtainMessage();
            msg.what = HANDLER_REFRESH_FAILED;
            msg.arg1 = getHistoryBookThread.getResponseCode();
            bookHandler.sendMessage(msg);
        }
    }

    /**
     * Mirrors RefreshTokenImpl but targets renewHandler, so the same HANDLER_REFRESH_TOKEN_SUCCEED
     * code starts the renew post instead of the fetches.
     */
    class RefreshTokenImplForPost implements GetInfoThread.OnFinished {
        @Override
        public void onSucceed() {
            Message msg = renewHandler.obtainMessage();
            msg.what = HANDLER_REFRESH_TOKEN_SUCCEED;
            renewHandler.sendMessage(msg);
        }

        @Override
        public void onFailed() {
            Message msg = renewHandler.obtainMessage();
            msg.what = HANDLER_REFRESH_TOKEN_FAILED;
            msg.arg1 = refreshTokenThreadForPost.getResponseCode();
            renewHandler.sendMessage(msg);
        }
    }

    /**
     * Reports the renew post result to renewHandler. The response code goes in arg1 on failure.
     */
    class PostRenewBooksThreadImpl implements GetInfoThread.OnFinished {
        @Override
        public void onSucceed() {
            Message msg = renewHandler.obtainMessage();
            msg.what = HANDLER_RENEW_SUCCEED;
            renewHandler.sendMessage(msg);
        }

        @Override
        public void onFailed() {
            Message msg = renewHandler.obtainMessage();
            msg.what = HANDLER_RENEW_FAILED;
            msg.arg1 = postRenewBooksThread.getResponseCode();
            renewHandler.sendMessage(msg);
        }
    }

}
