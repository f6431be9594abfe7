/*
 * Tests LessonsContentActivity and the course fetch against the stub server. It checks that
 * fetched courses keep their identifiers and that a bad body leaves the stored timetable as it
 * was. It also checks that an overdue weekly refresh fills the grid, that the week picker changes
 * what the grid shows, and that a refused refresh shows the server's reason. Each test gets new
 * stores and its own server, which tearDown stops and unsets.
 */
package zq.whu.zswd.ui.lesson.content;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import server.CampusServer;
import zq.whu.zswd.db.CoursesDatabaseUtils;
import zq.whu.zswd.db.LessonsDatabaseUtils;
import zq.whu.zswd.net.lesson.LessonsNetUtils;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.ui.lesson.LessonsTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static zq.whu.zswd.ui.lesson.LessonsTestSupport.text;
import static zq.whu.zswd.ui.lesson.LessonsTestSupport.until;

@RunWith(RobolectricTestRunner.class)
public class LessonsContentActivityTest {
    private CampusServer server;
    private LessonsContentActivity activity;

    @Before
    public void setUp() {
        LessonsTestSupport.resetStores();
        server = LessonsTestSupport.startServer();
    }

    @After
    public void tearDown() {
        LessonsTestSupport.stopServer(server);
    }

    /** The grid of the page shown now. */
    static View shownWeek(LessonsContentActivity activity) {
        // The grid belongs to the ViewPager's current page; its fragment is found by the tag
        // FragmentPagerAdapter gives it, android:switcher:<pager id>:<position>.
        int item = ((android.support.v4.view.ViewPager) activity.findViewById(R.id.lessons_content_viewpager))
                .getCurrentItem();
        return activity.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.lessons_content_viewpager + ":" + item).getView();
    }

    /**
     * Opens the week picker, sets the number and presses OK. It then waits until the week label
     * shows that number, since the pages are rebuilt afterwards.
     */
    private void pickWeek(int week) throws Exception {
        activity.findViewById(R.id.lessons_content_week_select).performClick();
        LessonsContentSelecterDialog dialog = (LessonsContentSelecterDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.lessons_content_selecter_numberpicker)).setValue(week);
        dialog.findViewById(R.id.lessons_content_selecter_ok).performClick();
        until(() -> String.valueOf(week).equals(
                ((TextView) activity.findViewById(R.id.lessons_content_week_num)).getText().toString()));
    }

    @Test
    public void fetchKeepsCourseIdentifiersAndABadBodyKeepsTheTimetable() throws Exception {
        // Only the education password is given, which the course fetch needs.
        LessonsTestSupport.signIn("2014301500001", "edu123", "");
        assertEquals(LessonsNetUtils.LESSONS_SUCCEED, LessonsNetUtils.getCourses());
        Context app = RuntimeEnvironment.getApplication();
        // 数据结构 has two time slots this term
        assertEquals("2026CS201", CoursesDatabaseUtils.getInstances(app).getAllCourses().get(0).identifier);
        // Counts the stored lessons now, so that each bad body can be shown to leave them as they
        // were.
        int lessons = LessonsDatabaseUtils.getInstances(app).getAllLessons().size();
        // an entry lacking a key, then one whose credit is no number
        for (String body : new String[]{"[{\"identifier\":\"A\"}]",
                "[{\"identifier\":\"A\",\"name\":\"B\",\"course_type\":\"C\",\"credit\":\"\"}]"}) {
            // serve points zswd.server at a one-body server for this call; finally stops it even
            // if the assertion fails.
            HttpServer bad = LessonsTestSupport.serve(body);
            try {
                assertEquals(LessonsNetUtils.LESSONS_JSON_ERROR, LessonsNetUtils.getCourses());
            } finally {
                bad.stop(0);
            }
            // The count is unchanged, so a body that fails to parse does not replace or clear the
            // stored lessons.
            assertEquals(lessons, LessonsDatabaseUtils.getInstances(app).getAllLessons().size());
        }
    }

    @Test
    public void weeklyRefreshFetchesTheTimetableAndThePickerTurnsTheWeeks() throws Exception {
        LessonsTestSupport.signIn("2014301500001", "edu123", "");
        SharedPreferencesTools sp = SharedPreferencesTools.getInstance();
        sp.setIsFirstTimeGetDate(false);
        // The last fetch was 8 days ago, more than a week, so opening the activity starts a
        // refresh, shown by the loading dialog.
        sp.setDate(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        activity = Robolectric.buildActivity(LessonsContentActivity.class).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        until(() -> !loading.isShowing());

        // 形势与政策 is held in weeks 1-8 only, 操作系统 in weeks 1-24
        pickWeek(3);
        // Week 3 lies inside 形势与政策's weeks 1 to 8, so both courses show.
        until(() -> text(shownWeek(activity), "形势与政策\n@教一楼205") != null);
        assertNotNull(text(shownWeek(activity), "操作系统\n@教五楼203"));
        pickWeek(10);
        // Week 10 is past week 8, so only 操作系统 is left.
        assertNull(text(shownWeek(activity), "形势与政策\n@教一楼205"));
        assertNotNull(text(shownWeek(activity), "操作系统\n@教五楼203"));
    }

    @Test
    public void failedRefreshShowsTheServersReason() throws Exception {
        // signed in with the information password only: the timetable needs the education one
        LessonsTestSupport.signIn("2014301500001", "", "info123");
        activity = Robolectric.buildActivity(LessonsContentActivity.class).setup().get();
        activity.findViewById(R.id.lessons_content_refresh).performClick();
        // The toast carries the server's own message for the missing education password.
        until(() -> "教务系统密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }
}
