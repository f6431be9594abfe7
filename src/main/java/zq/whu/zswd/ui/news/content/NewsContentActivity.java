/*
 * Fetches one article on a GetNewsContentThread and fills the header views and body when it
 * arrives. GetContentImpl runs on the worker thread and only posts a message. contentHandler, on
 * the main thread, hides the progress circle and either calls showContent with the thread's result
 * or shows a toast, leaving the views empty. Closing the screen overrides the exit animation.
 */
package zq.whu.zswd.ui.news.content;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import zq.mdlib.mdwidget.ButtonIcon;
import zq.mdlib.mdwidget.ProgressBarCircular;
import zq.whu.zswd.net.GetInfoThread;
import zq.whu.zswd.net.news.GetNewsContentThread;
import zq.whu.zswd.nodes.news.NewsContent;
import zq.whu.zswd.tools.DisplayTools;
import zq.whu.zswd.tools.ImageLoaderOptions;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.view.toast.ToastUtil;

/**
 * One article, by the int extra "news_id": title, author, time and category, the thumbnail when
 * show_thumb, and the HTML body laid out by NewsContentShowUtils.
 */
public class NewsContentActivity extends FragmentActivity {

    private static final String TAG = "NewsContentActivity";

    /**
     * Message codes sent from the worker callbacks to contentHandler.
     */
    private final static int HANDLER_GET_CONTENT_SUCCEED = 1;
    private final static int HANDLER_GET_CONTENT_FAILED = 2;

    private ButtonIcon backButton;
    private TextView titleText;
    private TextView authorText;
    private TextView timeText;
    private TextView categoryText;
    private ImageView thumbImage;
    private LinearLayout contentLayout;
    private ProgressBarCircular mProgressBarCircular;

    private GetNewsContentThread mGetContentThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The bar-background flag lets setStatusBarColor take effect. Both exist only from
            // Lollipop on.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        setContentView(R.layout.news_content_activity);
        init();
    }

    private void init() {
        backButton = (ButtonIcon) findViewById(R.id.news_content_back);
        titleText = (TextView) findViewById(R.id.news_content_title);
        authorText = (TextView) findViewById(R.id.news_content_author);
        timeText = (TextView) findViewById(R.id.news_content_time);
        categoryText = (TextView) findViewById(R.id.news_content_category);
        thumbImage = (ImageView) findViewById(R.id.news_content_thumb);
        contentLayout = (LinearLayout) findViewById(R.id.news_content_layout);
        mProgressBarCircular = (ProgressBarCircular) findViewById(R.id.news_content_progress);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The progress circle stays visible until either answer reaches contentHandler.
        mProgressBarCircular.setVisibility(View.VISIBLE);
        // The id comes from the intent. Without the extra, the fixed default in this call is
        // requested.
        mGetContentThread = new GetNewsContentThread(getIntent().getIntExtra("news_id", 301));
        // The callback is set before start(), so no answer can be missed.
        mGetContentThread.setOnFinishedInterface(new GetContentImpl());
        mGetContentThread.start();
    }

    private void showContent(NewsContent content) {
        titleText.setText(content.title);
        authorText.setText(content.author);
        timeText.setText(content.published);
        categoryText.setText(content.category);
        // When show_thumb is false, the thumbnail keeps whatever visibility the layout gave it.
        // When true, DisplayTools builds the URL from content.imageUrl and the shared ImageLoader
        // loads it asynchronously.
        if (content.show_thumb) {
            thumbImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(DisplayTools.getArticleImageUrl(this, content.imageUrl),
                    thumbImage, ImageLoaderOptions.getInstance());
        }
        // NewsContentShowUtils turns the HTML body into views inside contentLayout.
        NewsContentShowUtils.showContentFromHtml(content.content, contentLayout, this);
    }

    /**
     * Built on the main thread, so handleMessage runs there whichever thread sent the message.
     */
    private Handler contentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Answers that arrive after finish() are dropped, so a closing screen is not filled
            // in.
            if (isFinishing()) {
                return;
            }
            mProgressBarCircular.setVisibility(View.GONE);
            switch (msg.what) {
                case HANDLER_GET_CONTENT_SUCCEED:
                    // getRes is read only here, after the worker has reported success.
                    showContent(mGetContentThread.getRes());
                    break;
                case HANDLER_GET_CONTENT_FAILED:
                    // On failure, the header and body stay empty and nothing is retried.
                    ToastUtil.showSystemToast(NewsContentActivity.this, getResources().getString(R.string.news_content_failed));
                    break;
            }
        }
    };

    class GetContentImpl implements GetInfoThread.OnFinished {

        @Override
        public void onSucceed() {
            Message msg = contentHandler.obtainMessage();
            msg.what = HANDLER_GET_CONTENT_SUCCEED;
            contentHandler.sendMessage(msg);
        }

        @Override
        public void onFailed() {
            Message msg = contentHandler.obtainMessage();
            msg.what = HANDLER_GET_CONTENT_FAILED;
            contentHandler.sendMessage(msg);
        }
    }

    @Override
    public void finish() {
        // overridePendingTransition must come right after finish() to replace the exit animation.
        super.finish();
        // Opened with slide_right_in / slide_left_out, so it leaves the other way.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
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
