/*
 * Runs MainActivity under Robolectric against the local stub server. It checks the three tabs and
 * a login made through the me tab's dialog, a logout picked up on resume, and the shared header
 * following the shown list's scroll. Each test starts from a new server, cleared preferences and
 * nulled database singletons. The helpers pump the main looper, because the app's work is posted
 * there and network replies arrive on other threads.
 */
package zq.whu.zswd.ui;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.CampusServer;
import zq.whu.zswd.ui.news.NewsTestSupport;
import zq.whu.zswd.db.CardDatabaseUtils;
import zq.whu.zswd.db.CoursesDatabaseUtils;
import zq.whu.zswd.db.LessonsDatabaseUtils;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.ui.user.UserInfoDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainActivityTest {
    private CampusServer server;
    /**
     * The preferences object is shared, so a value written here is what the activity reads.
     */
    private final SharedPreferencesTools sp = SharedPreferencesTools.getInstance();

    @Before
    public void setUp() throws Exception {
        server = NewsTestSupport.startServer();
        // Nulls the static database instances so the next getInstances builds stores for this
        // test's application, not an earlier one.
        LessonsDatabaseUtils.lessonsDatabaseUtils = null;
        CoursesDatabaseUtils.coursesDatabaseUtils = null;
        CardDatabaseUtils.cardDatabaseUtils = null;
        sp.clearAll();
    }

    @After
    public void tearDown() throws Exception {
        NewsTestSupport.stopServer(server);
    }

    @Test
    public void startsWithThreeTabsAndALoginShowsTheStudent() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the fragments finish the work they posted while the activity was being set up,
        // before their views are searched.
        idle();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.material_viewpager_tabs);
        assertEquals(3, tabs.getTabCount());
        // Joins the three labels so a single assertion checks both their text and their order.
        assertEquals("课程新闻我", "" + tabs.getTabAt(0).getText() + tabs.getTabAt(1).getText() + tabs.getTabAt(2).getText());
        assertTrue(texts(activity, R.id.lessons_tab_recyclerview).contains("未登录，点击登录"));

        // log in from the me tab as a user does
        ((ViewPager) activity.findViewById(R.id.main_viewpager)).setCurrentItem(2, false);
        idle();
        activity.findViewById(R.id.me_tab_info_name).performClick();
        idle();
        // The latest shown dialog is the one the name click opened.
        UserInfoDialog dialog = (UserInfoDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.user_info_dialog_edu_sid)).setText("2014301500001");
        ((EditText) dialog.findViewById(R.id.user_info_dialog_edu_pwd)).setText("edu123");
        dialog.findViewById(R.id.user_info_dialog_edu_ok).performClick();
        // The login reply comes from the server on another thread, so the looper is pumped until
        // the student's name appears.
        waitFor(() -> texts(activity, R.id.me_tab_recyclerview).contains("张三"));

        List<String> me = texts(activity, R.id.me_tab_recyclerview);
        assertTrue(me.toString(), me.contains("张三") && me.contains("2014301500001"));
        List<String> lessons = texts(activity, R.id.lessons_tab_recyclerview);
        assertFalse(lessons.toString(), lessons.contains("未登录，点击登录"));
        // today's lessons of the student, or the card saying there are none today
        assertTrue(activity.findViewById(R.id.lessons_tab_lessons_table) != null
                || activity.findViewById(R.id.lessons_tab_nolessons_table) != null);
    }

    @Test
    public void resumingAfterALogoutShowsTheMeTabLoggedOut() {
        // Stores a signed-in state before the activity starts, so it opens already logged in
        // without any network call.
        sp.setSID("2014301500001");
        sp.setUserName("张三");
        sp.setPermissionEDU(true);
        sp.setTermBeginDate("2026-09-07");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertTrue(texts(controller.get(), R.id.me_tab_recyclerview).contains("张三"));

        sp.logoutSharedPreferences();
        // Raises the flag the activity checks on resume; the last assertion shows that it is
        // cleared again once the pages are rebuilt.
        sp.setRefreshMainPages(true);
        controller.pause().resume();
        idle();
        assertTrue(texts(controller.get(), R.id.me_tab_recyclerview).contains("未登录，点击登录"));
        assertFalse(sp.refreshMainPages());
    }

    @Test
    public void scrollingTheShownListMovesTheHeaderUpToItsTabStrip() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.main_viewpager)).setCurrentItem(2, false);
        idle();
        View header = activity.findViewById(R.id.material_viewpager_header);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.me_tab_recyclerview);
        list.scrollBy(0, 20);
        // While the header still has room to move up, it follows the shown list one pixel for each
        // pixel scrolled: 20 down gives -20.
        assertEquals(-20f, header.getTranslationY(), 0.5f);
        // a list beside the shown one leaves the header alone
        RecyclerView beside = (RecyclerView) activity.findViewById(R.id.lessons_tab_recyclerview);
        beside.scrollBy(0, 10);
        // The other list really did scroll, so the header staying at -20 shows it does not follow
        // lists that are not shown.
        assertEquals(10, beside.computeVerticalScrollOffset());
        assertEquals(-20f, header.getTranslationY(), 0.5f);
        list.scrollBy(0, 400);
        int tabs = activity.findViewById(R.id.material_viewpager_tabs).getHeight();
        // After a 400-pixel scroll the header stops with only its tab strip left showing: the
        // translation is minus the header height plus the tab height.
        assertEquals(-(header.getHeight() - tabs), header.getTranslationY(), 0.5f);
    }

    /**
     * Gathers the text of every TextView under the view with this id, hidden ones included, in
     * depth-first order.
     */
    private static List<String> texts(MainActivity activity, int id) {
        List<String> out = new ArrayList<>();
        collect(activity.findViewById(id), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void idle() {
        // Runs the posted tasks on the main looper and moves its clock 100 ms ahead, so delayed
        // posts become due.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Tries at most 200 times with a 50 ms sleep each; it never fails on timeout, so the
        // assertions after it have to catch a condition that never came true.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }
}
