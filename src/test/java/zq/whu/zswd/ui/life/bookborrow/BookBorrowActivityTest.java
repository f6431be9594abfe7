/*
 * Drives BookBorrowActivity under Robolectric against a local CampusServer: each test logs in
 * through TokenUtils, opens the screen, waits until the background fetch threads have filled the
 * current-loan and history RecyclerViews, then checks card texts, toasts and adapters. setUp
 * resets the three book database helpers and points the app at the server through the zswd.server
 * system property. The helpers chain together: open waits through waitFor, tick and renewAndWait
 * find cards by the strings that texts collects, and idle advances the main looper. Several tests
 * build the adapters directly to check sort order, colours and check-box binding without the
 * activity.
 */
package zq.whu.zswd.ui.life.bookborrow;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.CampusServer;
import zq.whu.zswd.db.CheckBookDatabaseUtils;
import zq.whu.zswd.db.CurrentBookDatabaseUtils;
import zq.whu.zswd.db.HistoryBookDatabaseUtils;
import zq.whu.zswd.net.book.GetCurrentBookThread;
import zq.whu.zswd.net.book.GetHistoryBookThread;
import zq.whu.zswd.net.token.TokenUtils;
import zq.whu.zswd.nodes.book.CurrentBook;
import zq.whu.zswd.nodes.book.HistoryBook;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.ui.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookBorrowActivityTest {
    private CampusServer server;
    /**
     * Kept so closedScreenTakesNoMoreRefreshes can drive the lifecycle through to destroy; it and
     * activity are set only by open.
     */
    private ActivityController<BookBorrowActivity> controller;
    private BookBorrowActivity activity;

    @Before
    public void setUp() throws Exception {
        server = CampusServer.start(0);
        // The property is set after start because url() gives the address of the server just
        // started, and each test gets a new one.
        System.setProperty("zswd.server", server.url());
        // Resetting the static helper instances keeps a helper left by an earlier test from being
        // reused in this one.
        CurrentBookDatabaseUtils.currentBookDatabaseUtils = null;
        HistoryBookDatabaseUtils.historyBookDatabaseUtils = null;
        CheckBookDatabaseUtils.checkBookDatabaseUtils = null;
        // logged in as the app does it: sid and library password stored, then a token
        SharedPreferencesTools.getInstance().clearAll();
        SharedPreferencesTools.getInstance().setSID("2014301500001");
        SharedPreferencesTools.getInstance().setPWD_LIB("lib123");
        // A failed login stops the test here, so a later failure is not a login failure.
        assertEquals(TokenUtils.TOKEN_SUCCEED, TokenUtils.getToken());
    }

    @After
    public void tearDown() {
        // The property is cleared and the server stopped after every test, so the next test's
        // server address is not mixed with this one's.
        System.clearProperty("zswd.server");
        server.stop();
    }

    @Test
    public void showsLoansAndHistoryNewestFirst() throws Exception {
        open();
        // texts walks only the cards the RecyclerView has laid out, so the list may be cut short;
        // the test checks the first card exactly and the others with containsAll.
        List<String> current = texts(activity.findViewById(R.id.book_borrow_current_recycler));
        // latest due first (as many cards as the screen holds)
        assertEquals(Arrays.asList("Java编程思想", "将于2027年02月15日到期"), current.subList(0, 2));
        assertTrue(current.toString(), current.containsAll(Arrays.asList("三体", "深入理解计算机系统")));
        // All three returned books fit on screen, so the whole list is compared: title, then
        // return-date text, with the newest return first.
        assertEquals(Arrays.asList("计算机网络：自顶向下方法", "2026年11月05日已还", "活着", "2026年09月03日已还",
                "C程序设计语言", "2026年06月12日已还"), texts(activity.findViewById(R.id.book_borrow_history_recycler)));
    }

    @Test
    public void renewsTheCheckedBookAndBackLeavesRenewMode() throws Exception {
        open();
        TextView renew = (TextView) activity.findViewById(R.id.book_borrow_renew);
        // The first tap enters renew mode and turns the button text into the confirm label.
        renew.performClick();
        assertEquals("确定", renew.getText().toString());
        tick("三体"); // not confirmed: back drops it
        // Back in renew mode only leaves renew mode; the activity must not finish.
        activity.findViewById(R.id.book_borrow_icon_back).performClick();
        assertEquals("续借", renew.getText().toString());
        assertFalse(activity.isFinishing());

        // Only the book ticked in this second round is reported, which shows the earlier tick of
        // 三体 was dropped.
        assertEquals("成功——Java编程思想", renewAndWait("Java编程思想"));
    }

    @Test
    public void confirmWithNothingCheckedSendsNothing() throws Exception {
        open();
        View renew = activity.findViewById(R.id.book_borrow_renew);
        // The first tap enters renew mode, and the second confirms with no card ticked, which must
        // end in the toast below.
        renew.performClick();
        renew.performClick();
        assertEquals("没有选择任何书籍", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedRenewalShowsTheReason() throws Exception {
        open();
        // The server refuses this book, and the toast gives the reason in parentheses and ends
        // with a newline.
        assertEquals("失败——三体(原因:已达到最大续借次数)\n", renewAndWait("三体"));
    }

    @Test
    public void cardColourFollowsDaysLeftLatestFirst() {
        ArrayList<CurrentBook> books = new ArrayList<>();
        // Due dates one day back, eight days ahead and nine days ahead, written in the yyyyMMdd
        // form that the adapter reads.
        for (int days : new int[]{-1, 8, 9}) {
            CurrentBook b = new CurrentBook();
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, days);
            b.shouldReturnDate = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
            books.add(b);
        }
        // The adapter orders by latest due date first, so positions 0, 1 and 2 hold +9, +8 and -1
        // days.
        CurrentRecordAdapter adapter = new CurrentRecordAdapter(books);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        String[] shown = new String[3];
        // Each position is expected to use a different card layout; findViewById returns null if
        // the layout lacks that remind id, and assertNotNull reports which card failed.
        int[] remindIds = {R.id.green_remind, R.id.yellow_remind, R.id.red_remind};
        for (int i = 0; i < 3; i++) {
            // Each position gets a new holder of the view type the adapter picks for it, so colour
            // and text come only from that one bind.
            RecyclerView.ViewHolder h = adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
            adapter.onBindViewHolder(h, i);
            TextView remind = (TextView) h.itemView.findViewById(remindIds[i]);
            assertNotNull("card " + i, remind);
            shown[i] = remind.getText().toString();
        }
        // nine days ahead: green; eight (7 whole days left): still yellow; yesterday: red, last
        assertEquals(Arrays.asList("剩余8天", "剩余7天", "超期1天"), Arrays.asList(shown));
    }

    @Test
    public void noLoansTextFollowsTheFetchedList() throws Exception {
        open(); // nothing stored before the first fetch
        // The blank text must be hidden once the fetched list holds five loans, even though the
        // database was empty when the screen first read it.
        assertEquals(View.GONE, activity.findViewById(R.id.book_borrow_blank).getVisibility());
    }

    @Test
    public void reopeningShowsTheDueDateAfterARenewal() throws Exception {
        CurrentBook stored = new CurrentBook(); // as stored before the renewal
        stored.index = 3;
        stored.name = "Java编程思想";
        stored.shouldReturnDate = "20270101";
        // The stored row carries an older due date; after the fetch, the card must show the
        // server's later date.
        CurrentBookDatabaseUtils.getInstances(RuntimeEnvironment.getApplication()).insert(stored);
        open();
        assertEquals(Arrays.asList("Java编程思想", "将于2027年02月15日到期"),
                texts(activity.findViewById(R.id.book_borrow_current_recycler)).subList(0, 2));
    }

    @Test
    public void closedScreenTakesNoMoreRefreshes() throws Exception {
        open();
        RecyclerView history = (RecyclerView) activity.findViewById(R.id.book_borrow_history_recycler);
        // If the destroyed screen still reacted to the refresh broadcast, the history list would
        // get a different adapter and assertSame would fail.
        RecyclerView.Adapter shown = history.getAdapter();
        controller.pause().stop().destroy();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("zq.whu.zswd.ui.life.bookborrow.REFRESH_FINISH"));
        // LocalBroadcastManager delivers through the main looper, so idling is needed before the
        // check means anything.
        idle();
        assertSame(shown, history.getAdapter());
    }

    @Test
    public void historyWithBooksReturnedOnTheSameDaysSorts() {
        ArrayList<HistoryBook> books = new ArrayList<>();
        // 32 books share three return dates (i % 3 gives days 1, 2 and 3), which gives the sort
        // many equal keys.
        for (int i = 0; i < 32; i++) {
            HistoryBook b = new HistoryBook();
            b.name = "书" + i;
            b.returnDate = "2026060" + (1 + i % 3);
            books.add(b);
        }
        // The constructor is expected to sort the given list in place, so the order is read back
        // from books.
        new HistoryRecordAdapter(books);
        // Newest date first and oldest last: 20260603 at index 0 and 20260601 at index 31.
        assertEquals("20260603", books.get(0).returnDate);
        assertEquals("20260601", books.get(31).returnDate);
    }

    @Test
    public void recycledRenewCardShowsItsOwnBook() {
        ArrayList<CurrentBook> books = new ArrayList<>();
        for (int days : new int[]{20, 30}) {
            CurrentBook b = new CurrentBook();
            b.index = days;
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, days);
            b.shouldReturnDate = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
            books.add(b);
        }
        RenewRecordAdapter adapter = new RenewRecordAdapter(books, RuntimeEnvironment.getApplication());
        RecyclerView.ViewHolder h = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()),
                adapter.getItemViewType(0));
        // The check box is fetched once; every bind below reuses this same view, the way a
        // recycled card does.
        CheckBox check = (CheckBox) h.itemView.findViewById(R.id.green_check);
        adapter.onBindViewHolder(h, 0);
        // Clicking the card ticks the book at position 0.
        h.itemView.performClick();
        adapter.onBindViewHolder(h, 1); // the card now shows the other, unchecked book
        assertFalse(check.isChecked());
        adapter.onBindViewHolder(h, 0);
        // Rebinding position 0 must restore the tick, so the checked state is kept per book, not
        // per view.
        assertTrue(check.isChecked());
    }

    /** Enters renew mode, checks the card of this book, confirms; returns the toast. */
    private String renewAndWait(String name) throws Exception {
        View renew = activity.findViewById(R.id.book_borrow_renew);
        renew.performClick();
        tick(name);
        renew.performClick();
        // The renewal reply arrives off the main thread, so this polls until a toast exists.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the card of this book in the renew list. */
    private void tick(String name) {
        // Idles first so the list has laid out its renew-mode cards before the search.
        idle();
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.book_borrow_current_recycler);
        View card = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // A card matches when any of its texts equals the name; if several match, the last one
            // wins.
            if (texts(list.getChildAt(i)).contains(name)) card = list.getChildAt(i);
        }
        // Fails with the book's name when no laid-out card shows it, for example when it is
        // scrolled off screen.
        assertNotNull(name, card);
        card.performClick();
    }

    private void open() throws Exception {
        // setup runs create, start, resume and visible, which starts both fetches.
        controller = Robolectric.buildActivity(BookBorrowActivity.class).setup();
        activity = controller.get();
        // both fetches done: all five loans and all three returned books listed
        waitFor(() -> count(R.id.book_borrow_current_recycler) == 5 && count(R.id.book_borrow_history_recycler) == 3);
        // One more idle lets the RecyclerViews lay out the last items.
        idle();
    }

    private int count(int recyclerId) {
        RecyclerView r = (RecyclerView) activity.findViewById(recyclerId);
        // Returns 0 while the view or its adapter is missing, so waitFor can poll before the first
        // adapter is set.
        return r == null || r.getAdapter() == null ? 0 : r.getAdapter().getItemCount();
    }

    private static void idle() {
        // Runs the main-looper tasks that fall due within the next 50 ms of simulated time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Idles the main looper only while no fetch thread runs: the screen's reads on the main thread
     * and a fetch's writes share one SQLiteDatabase that each of them closes.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about ten seconds, before the final assert reports a timeout.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            boolean fetching = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // Any live GetCurrentBookThread or GetHistoryBookThread marks a fetch in progress,
                // and the looper is then left alone for this round.
                fetching |= t.isAlive() && (t instanceof GetCurrentBookThread || t instanceof GetHistoryBookThread);
            }
            if (!fetching) idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Empty texts are skipped so blank labels don't shift positions in the expected lists.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        // Depth-first and in child order, which is the order the asserted lists follow.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
