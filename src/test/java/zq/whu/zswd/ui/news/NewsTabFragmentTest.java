/*
 * Tests NewsTabFragment hosted in a bare FragmentActivity, fed by the local server from
 * NewsTestSupport. showTab adds the fragment synchronously. cardsOf then waits until the list
 * adapter holds four items, and cardAt scrolls to a position and waits until that holder is bound.
 * The tests cover card contents and click targets, falling back to cached lists when the server is
 * gone, a failure arriving after the fragment is removed, FileCache.clearAllCache on a missing
 * folder, and a card rebound while its old image loads. Tests that stop the server themselves set
 * the field to null, and teardown then only waits for fetches.
 */
package zq.whu.zswd.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static zq.whu.zswd.ui.news.NewsTestSupport.until;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import server.CampusServer;
import zq.whu.zswd.tools.FileCache;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.ui.news.category.NewsCategoryActivity;
import zq.whu.zswd.ui.news.content.NewsContentActivity;

@RunWith(RobolectricTestRunner.class)
public class NewsTabFragmentTest {

    private CampusServer server;

    @Before
    public void setUp() throws Exception {
        server = NewsTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // A null server means the test already stopped it. Fetches are still awaited so a failed
        // one is answered within this test.
        if (server != null) NewsTestSupport.stopServer(server);
        else NewsTestSupport.awaitFetches();
        System.clearProperty("zswd.server");
    }

    private FragmentActivity showTab() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow makes the fragment's view exist when showTab returns; a plain commit would
        // leave it pending on the looper.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new NewsTabFragment()).commitNow();
        return activity;
    }

    private static RecyclerView cardsOf(FragmentActivity activity) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.news_tab_recyclerview);
        // placeholder row + one card per category
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        return list;
    }

    private static View cardAt(final RecyclerView list, final int position) throws Exception {
        // scrollToPosition only requests a layout; until idles the looper so layout runs and the
        // holder gets bound.
        list.scrollToPosition(position);
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void cardPerCategoryWithItsTwoNewestItems() throws Exception {
        FragmentActivity activity = showTab();
        RecyclerView list = cardsOf(activity);
        // Position 1 is the first category card, because position 0 is the placeholder row.
        View card = cardAt(list, 1);
        assertEquals("校园新闻", text(card, R.id.news_tab_card_title));
        assertEquals("图书馆延长期末开放时间", text(card, R.id.news_tab_card_new_title1));
        assertEquals("2026-12-14 09:30", text(card, R.id.news_tab_card_new_content1));
        assertEquals("校运动会圆满落幕", text(card, R.id.news_tab_card_new_title2));
        final ImageView image = (ImageView) card.findViewById(R.id.news_tab_card_image1);
        // Images arrive asynchronously, so the test polls until a downloaded bitmap replaces the
        // placeholder.
        until(() -> NewsTestSupport.showsLoadedImage(image));
        assertEquals(View.GONE, activity.findViewById(R.id.news_tab_progress_bar).getVisibility());
        card.findViewById(R.id.news_tab_card_new2).performClick();
        Intent article = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsContentActivity.class.getName(), article.getComponent().getClassName());
        // The second item on the card opens NewsContentActivity with that article's id, 306.
        assertEquals(306, article.getIntExtra("news_id", -1));

        View last = cardAt(list, 3);
        assertEquals("学术讲座", text(last, R.id.news_tab_card_title));
        last.findViewById(R.id.news_tab_card_card).performClick();
        Intent cate = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsCategoryActivity.class.getName(), cate.getComponent().getClassName());
        // The extra is one less than the adapter position because of the placeholder row: position
        // 3 gives category 2.
        assertEquals(2, cate.getIntExtra("news_cate", -1));
    }

    @Test
    public void serverDownShowsCachedListsElseRetryPanel() throws Exception {
        // The first tab's fetches fill FileCache. They are awaited so nothing is in flight when
        // the server stops.
        cardsOf(showTab());
        NewsTestSupport.awaitFetches();
        server.stop();
        // Nulled so tearDown does not stop an already stopped server.
        server = null;

        // Built with the server down, this tab must show the cached lists and also toast the
        // failure string.
        FragmentActivity cached = showTab();
        RecyclerView list = cardsOf(cached);
        View card = cardAt(list, 2);
        assertEquals("通知公告", text(card, R.id.news_tab_card_title));
        assertEquals("期末考试安排发布", text(card, R.id.news_tab_card_new_title1));
        assertEquals(cached.getString(R.string.get_cate_failed), ShadowToast.getTextOfLatestToast());

        // With the cache emptied there is nothing to fall back on, so the retry panel appears and
        // the list never gets an adapter.
        FileCache.getInstance().clearAllCache();
        FragmentActivity empty = showTab();
        final View retry = empty.findViewById(R.id.news_tab_wrong_info);
        until(() -> retry.getVisibility() == View.VISIBLE);
        assertTrue(((RecyclerView) empty.findViewById(R.id.news_tab_recyclerview)).getAdapter() == null);
    }

    @Test
    public void aFailureAfterTheTabIsGoneIsDropped() throws Exception {
        // The server is down before the tab exists, so its fetch fails. The fragment is removed at
        // once, and awaitFetches then delivers the failure to a fragment no longer attached. The
        // test passes if nothing throws.
        server.stop();
        server = null;
        FragmentActivity activity = showTab();
        activity.getSupportFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().findFragmentById(android.R.id.content)).commitNow();
        NewsTestSupport.awaitFetches(); // the failed fetch answers now
    }

    @Test
    public void clearingAMissingCacheFolderAnswersFalse() {
        FileCache cache = FileCache.getInstance();
        cache.clearAllCache();
        // Deleting the cache folder itself makes the next clearAllCache answer false.
        assertTrue(cache.getFile().delete());
        assertFalse(cache.clearAllCache());
    }

    @Test
    public void aCardReboundWhileItsOldImageLoadsKeepsItsNewImage() throws Exception {
        RecyclerView list = cardsOf(showTab());
        RecyclerView.ViewHolder holder = list.getChildViewHolder(cardAt(list, 1));
        // The first load is awaited so card 1's images sit in the memory cache before the
        // rebinding.
        NewsTestSupport.awaitFetches();
        // the second card's images (articles 307 and 305) must be fetched again
        for (int id : new int[]{307, 305}) {
            // Card 2's image URLs are evicted so that binding to position 2 must start new
            // downloads.
            MemoryCacheUtils.removeFromCache(server.url() + "/static/news" + id + ".png",
                    ImageLoader.getInstance().getMemoryCache());
        }
        // Pausing the loader keeps the card-2 downloads pending while the holder is bound back to
        // position 1.
        ImageLoader.getInstance().pause();
        list.getAdapter().bindViewHolder(holder, 2);
        // Card 1's images are still cached, so they show at once. The pending card-2 download must
        // not overwrite them later.
        list.getAdapter().bindViewHolder(holder, 1);
        ImageView image = (ImageView) holder.itemView.findViewById(R.id.news_tab_card_image1);
        Drawable shown = image.getDrawable();
        ImageLoader.getInstance().resume();
        NewsTestSupport.awaitFetches();
        assertTrue(NewsTestSupport.showsLoadedImage(image));
        // The very same drawable after the pending downloads finish shows the stale load was not
        // delivered to this card.
        assertSame(shown, image.getDrawable());
    }
}
