/*
 * Drives EmptyRoomActivity against a local CampusServer by dragging its WheelViews with synthetic
 * touch events, then reads the room list as room number and period range for each row. setUp
 * points the app at the server and saves a choice of all first items, so each screen opens on the
 * first district, building and period unless a test saves another. open waits until the list has
 * an adapter, drag moves one wheel and lets the main looper settle, and texts flattens the row
 * texts in order.
 */
package zq.whu.zswd.ui.life.emptyRoom;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jp.wheelview.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.CampusServer;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.ui.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmptyRoomActivityTest {
    private CampusServer server;

    @Before
    public void setUp() throws Exception {
        server = CampusServer.start(0);
        System.setProperty("zswd.server", server.url());
        // The saved choice is district, building, start and end index, the same order the getters
        // are read back at the end of the first test.
        SharedPreferencesTools.getInstance().setEmptyQuery(0, 0, 0, 0);
    }

    @After
    public void tearDown() {
        System.clearProperty("zswd.server");
        server.stop();
    }

    @Test
    public void firstVisitShowsRoomsFreeInTheChosenPeriodsAndKeepsTheChoice() throws Exception {
        EmptyRoomActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.empty_room);
        // With the network available, the screen stays open.
        assertFalse(activity.isFinishing());

        // 工学部 (its one building, 工学部一教), then periods 6 on: the end follows to 7
        drag((WheelView) activity.findViewById(R.id.district), 1);
        // Index 5 on the start wheel is period 6, so the indexes are zero-based.
        drag((WheelView) activity.findViewById(R.id.from), 5);
        // 104 is in use in periods 6-7 every day
        assertEquals(Arrays.asList("210", "6-7", "312", "6-7"), texts(list));

        activity.findViewById(R.id.empty_room_back).performClick();
        SharedPreferencesTools sp = SharedPreferencesTools.getInstance();
        // Back saves the current wheel indexes: district 1, building 0, start 5 and end 6, which
        // are periods 6 and 7.
        assertEquals(Arrays.asList(1, 0, 5, 6),
                Arrays.asList(sp.getEmptyDistrict(), sp.getEmptyBuilding(), sp.getEmptyFrom(), sp.getEmptyTo()));
    }

    @Test
    public void aStartPastTheEndMovesTheEndUpToIt() throws Exception {
        SharedPreferencesTools.getInstance().setEmptyQuery(1, 0, 5, 4); // 工学部, periods 6 to 5
        EmptyRoomActivity activity = open();
        drag((WheelView) activity.findViewById(R.id.from), 0.45f); // under half an item: it settles on period 6 again
        // The end is lifted to the start, so each free room shows only period 6.
        assertEquals(Arrays.asList("210", "6-6", "312", "6-6"), texts(activity.findViewById(R.id.empty_room)));
    }

    @Test
    public void theStartCanBeDraggedToTheLastPeriod() throws Exception {
        SharedPreferencesTools.getInstance().setEmptyQuery(1, 0, 0, 0);
        EmptyRoomActivity activity = open();
        // Dragging 14 items from index 0 lands on index 14, period 15; the end follows, and at
        // that period all three rooms are free.
        drag((WheelView) activity.findViewById(R.id.from), 14);
        assertEquals(Arrays.asList("104", "15-15", "210", "15-15", "312", "15-15"),
                texts(activity.findViewById(R.id.empty_room)));
    }

    @Test
    public void offlineWithoutCacheCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and nothing cached, the screen finishes itself during setup.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(Robolectric.buildActivity(EmptyRoomActivity.class).setup().get().isFinishing());
    }

    /** Opens the screen and waits for today's rooms. */
    private static EmptyRoomActivity open() throws Exception {
        EmptyRoomActivity activity = Robolectric.buildActivity(EmptyRoomActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.empty_room);
        // Each round runs main-looper tasks and gives the fetch real time; after 200 rounds it
        // returns even without an adapter, and the caller's asserts then fail.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return activity;
    }

    /** Drags the wheel up by this many items, as a finger does. */
    private static void drag(WheelView wheel, float items) {
        // The distance is items times 40 dp, turned into pixels with the screen density; for
        // example, 5 items at density 2 is 400 px.
        float y = 400, dy = items * 40 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // A down, one upward move of dy and an up at the moved point form the drag; moving upward
        // advances the wheel to later items.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, y - dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, y - dy, 0));
        // Gives the wheel 50 ms of main-looper time to settle and refresh the list before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Unlike the book-borrow helper, this one keeps empty texts.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
