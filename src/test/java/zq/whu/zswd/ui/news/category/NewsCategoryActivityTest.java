/*
 * Tests NewsCategoryActivity opened with a "news_cate" extra: the pager starts on that category,
 * tabs are titled per category, rows open articles, the next page loads at the end, and rebound
 * rows keep their image. openAndListOf builds the activity and waits for the pager's adapter. It
 * then reaches the current page's fragment and waits until its list both counts and lays out the
 * expected number of rows. The activity comes back through the one-element out array, since the
 * method's return value is the list.
 */
package zq.whu.zswd.ui.news.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static zq.whu.zswd.ui.news.NewsTestSupport.until;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.CampusServer;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.ui.news.NewsTestSupport;
import zq.whu.zswd.ui.news.content.NewsContentActivity;

@RunWith(RobolectricTestRunner.class)
public class NewsCategoryActivityTest {

    private CampusServer server;

    @Before
    public void setUp() throws Exception {
        server = NewsTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        NewsTestSupport.stopServer(server);
    }

    /** Opens the screen on card index cate and returns the list of the page shown, once filled. */
    private RecyclerView openAndListOf(int cate, final int rows, NewsCategoryActivity[] out) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsCategoryActivity.class)
                .putExtra("news_cate", cate);
        final NewsCategoryActivity activity = Robolectric.buildActivity(NewsCategoryActivity.class, intent).setup().get();
        out[0] = activity;
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.news_category_viewpager);
        // The pager gets its adapter only after the categories arrive from the server.
        until(() -> pager.getAdapter() != null);
        // Used to reach the fragment of the current page. page.getView() on the next line must not
        // be null, so that page must already be created.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        final RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.news_category_list_recyclerview);
        // Both counts are awaited. The adapter can report the rows before layout creates their
        // views, and title reads the views by child index.
        until(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }

    private static String title(RecyclerView list, int row) {
        // Child index equals row position only while the list sits at its top with every row laid
        // out, which the waits in openAndListOf bring about.
        return ((TextView) list.getChildAt(row).findViewById(R.id.news_cate_item_title)).getText().toString();
    }

    @Test
    public void pagePerCategoryOpenedOnTheTappedCard() throws Exception {
        NewsCategoryActivity[] activity = new NewsCategoryActivity[1];
        RecyclerView list = openAndListOf(1, 3, activity);
        ViewPager pager = (ViewPager) activity[0].findViewById(R.id.news_category_viewpager);
        // Category 1 opens the pager on page 1.
        assertEquals(1, pager.getCurrentItem());
        TabLayout tabs = (TabLayout) activity[0].findViewById(R.id.news_category_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("通知公告", tabs.getTabAt(1).getText().toString());
        assertEquals("期末考试安排发布", title(list, 0));
        assertEquals("关于选课补退选的通知", title(list, 2));
        list.getChildAt(0).performClick();
        Intent article = Shadows.shadowOf(activity[0]).getNextStartedActivity();
        assertEquals(NewsContentActivity.class.getName(), article.getComponent().getClassName());
        // The first row of category 1 opens article 307.
        assertEquals(307, article.getIntExtra("news_id", -1));
    }

    @Test
    public void reachingTheEndLoadsTheNextPage() throws Exception {
        // category 1 has four articles, three a page: the second page brings the oldest
        RecyclerView list = openAndListOf(0, 4, new NewsCategoryActivity[1]);
        // Row 3 is the fourth article, which exists only after the second page has loaded. Waiting
        // for four rows in openAndListOf is what waits for that load.
        assertEquals("新学期开学典礼隆重举行", title(list, 3));
    }

    @Test
    public void aRowReboundWhileItsOldImageLoadsKeepsItsNewImage() throws Exception {
        RecyclerView list = openAndListOf(1, 3, new NewsCategoryActivity[1]);
        RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(0));
        // Earlier loads are awaited so row 0's image is in the memory cache before the rebinding.
        NewsTestSupport.awaitFetches();
        // the second row's image (article 305) must be fetched again
        MemoryCacheUtils.removeFromCache(server.url() + "/static/news305.png", ImageLoader.getInstance().getMemoryCache());
        // Paused so the download started by binding row 1 stays pending while the holder is bound
        // back to row 0.
        ImageLoader.getInstance().pause();
        list.getAdapter().bindViewHolder(holder, 1);
        // Row 0's image is still cached and shows at once; the pending row-1 download must not
        // replace it.
        list.getAdapter().bindViewHolder(holder, 0);
        ImageView image = (ImageView) holder.itemView.findViewById(R.id.news_cate_item_image);
        Drawable shown = image.getDrawable();
        ImageLoader.getInstance().resume();
        NewsTestSupport.awaitFetches();
        assertTrue(NewsTestSupport.showsLoadedImage(image));
        // The unchanged drawable after resuming shows the stale download was dropped for this
        // holder.
        assertSame(shown, image.getDrawable());
    }
}
