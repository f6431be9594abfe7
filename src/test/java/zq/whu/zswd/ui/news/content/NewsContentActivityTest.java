/*
 * Tests NewsContentActivity for article 305: header fields, a body built from one view per block
 * of the article, and body images scaled to the body's width. It also tests that GetNewsIdByTile
 * still starts an article when the server is down. A test that stops the server nulls the field,
 * and teardown then only waits for fetches.
 */
package zq.whu.zswd.ui.news.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static zq.whu.zswd.ui.news.NewsTestSupport.until;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.CampusServer;
import zq.whu.zswd.net.news.GetNewsIdByTile;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.ui.news.NewsTestSupport;

@RunWith(RobolectricTestRunner.class)
public class NewsContentActivityTest {

    private CampusServer server;

    @Before
    public void setUp() throws Exception {
        server = NewsTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) NewsTestSupport.stopServer(server);
        else NewsTestSupport.awaitFetches();
        System.clearProperty("zswd.server");
    }

    private static String text(NewsContentActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheArticleTextAndItsImagesFittedToTheWidth() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsContentActivity.class)
                .putExtra("news_id", 305);
        // Downloads wait until the screen is laid out, as on a device, where the first frame comes
        // long before an image arrives; the images are fitted to the body's width when they arrive.
        ImageLoader.getInstance().pause();
        final NewsContentActivity activity = Robolectric.buildActivity(NewsContentActivity.class, intent).setup().get();
        // Resumed after setup returned, so the body already has its laid-out width when the images
        // are decoded.
        ImageLoader.getInstance().resume();
        final LinearLayout body = (LinearLayout) activity.findViewById(R.id.news_content_layout);
        // Three children are expected, with an image at index 1 and the closing paragraph as text
        // at index 2.
        until(() -> body.getChildCount() == 3);
        assertEquals("冬季校园供暖安排", text(activity, R.id.news_content_title));
        assertEquals("后勤保障部", text(activity, R.id.news_content_author));
        assertEquals("2026-11-28 09:00", text(activity, R.id.news_content_time));
        assertEquals("通知公告", text(activity, R.id.news_content_category));
        assertEquals("如遇故障请拨打后勤服务热线。", ((TextView) body.getChildAt(2)).getText().toString());

        final ImageView thumb = (ImageView) activity.findViewById(R.id.news_content_thumb);
        final ImageView image = (ImageView) body.getChildAt(1);
        // Both the body image and the thumbnail must show downloaded bitmaps before the sizes are
        // checked.
        until(() -> NewsTestSupport.showsLoadedImage(image) && NewsTestSupport.showsLoadedImage(thumb));
        assertEquals(View.VISIBLE, thumb.getVisibility());
        // the served image is 120x80: as wide as the body, height in proportion
        int width = body.getWidth();
        // A body wider than the served 120 px means the image was scaled, not left at its natural
        // width.
        assertTrue(width > 120);
        assertEquals(width, image.getLayoutParams().width);
        // Integer arithmetic: a body 300 px wide gives a height of 300 * 80 / 120 = 200.
        assertEquals(width * 80 / 120, image.getLayoutParams().height);
    }

    @Test
    public void aTitleLookedUpWithTheServerDownOpensTheFirstArticle() throws Exception {
        server.stop();
        // Nulled so tearDown only waits for the failed lookup and does not stop the server twice.
        server = null;
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new GetNewsIdByTile(activity).execute("冬季校园供暖安排");
        final Intent[] started = new Intent[1];
        // getNextStartedActivity takes the Intent off the queue, so it is kept in the array. The
        // array also makes the lambda's assignment legal, since captured locals must be
        // effectively final.
        until(() -> (started[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        // With the lookup failing, the started Intent carries article id 301.
        assertEquals(301, started[0].getIntExtra("news_id", -1));
    }
}
