/*
 * Hosts LessonTabFragment in a bare FragmentActivity and checks three states. Logged out, its card
 * and the grades row open the login dialog. Signed in with no lesson today, the card says so. With
 * a lesson today, the card lists it and the more list starts the grades, study mode and 淘课啦
 * screens. Each test resets the stores first, and the pictures of started activities are read from
 * Robolectric's queue of started intents.
 */
package zq.whu.zswd.ui.lesson;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import zq.whu.zswd.db.LessonsDatabaseUtils;
import zq.whu.zswd.tools.DateTools;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.ui.lesson.content.LessonsContentActivity;
import zq.whu.zswd.ui.lesson.grades.GradesActivity;
import zq.whu.zswd.ui.lesson.studymode.StudyModeActivity;
import zq.whu.zswd.ui.lesson.taokela.TaoKeLaActivity;
import zq.whu.zswd.ui.user.UserInfoDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zq.whu.zswd.ui.lesson.LessonsTestSupport.text;
import static zq.whu.zswd.ui.lesson.LessonsTestSupport.until;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class LessonTabFragmentTest {
    private FragmentActivity activity;

    @Before
    public void setUp() {
        LessonsTestSupport.resetStores();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private View showTab() throws Exception {
        // commitNow adds the fragment at once; its content still loads later, so the more list is
        // waited for.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new LessonTabFragment()).commitNow();
        until(() -> activity.findViewById(R.id.lesson_tab_more_list) != null);
        return activity.findViewById(R.id.lessons_tab_recyclerview);
    }

    private String nextStarted() {
        // Each call takes the next started intent off the queue, so it must follow the click that
        // started the activity.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void notLoggedInCardAndGradesAskForLogin() throws Exception {
        View tab = showTab();
        text(tab, "未登录，点击登录").performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UserInfoDialog);
        ShadowDialog.getLatestDialog().dismiss();

        ListView more = (ListView) activity.findViewById(R.id.lesson_tab_more_list);
        // Row 0 is grades, which needs a login, unlike the timetable.
        more.performItemClick(more.getChildAt(0), 0, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UserInfoDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signedInWithNoLessonsTodaySaysSo() throws Exception {
        SharedPreferencesTools.getInstance().setPermissionEDU(true);
        // Makes this week 3, which lies inside the lesson's weeks 1 to 24.
        LessonsTestSupport.termBeganWeeksAgo(2);
        LessonsDatabaseUtils.getInstances(activity).insert(LessonsTestSupport.lesson(
                "数据结构", "教一楼101", DateTools.getCurrentDay() % 7 + 1, 3, 4, 1, 24));
        View tab = showTab();
        assertNotNull(text(tab, "今天没有课"));
        text(tab, "查看课表").performClick();
        assertEquals(LessonsContentActivity.class.getName(), nextStarted());
    }

    @Test
    public void todaysLessonsShowInTheCardAndTheMoreCardOpensItsScreens() throws Exception {
        SharedPreferencesTools.getInstance().setPermissionEDU(true);
        LessonsTestSupport.termBeganWeeksAgo(2);
        LessonsDatabaseUtils.getInstances(activity).insert(LessonsTestSupport.lesson(
                "数据结构", "教一楼101", DateTools.getCurrentDay(), 3, 4, 1, 24));
        View tab = showTab();

        until(() -> text(tab, "教一楼101") != null);
        assertNotNull(text(tab, "数据结构"));
        assertNotNull(text(tab, "3 - 4"));
        // Shows periods 3 to 4 as the time range of those periods.
        assertNotNull(text(tab, "09:50 - 11:25"));

        text(tab, "查看课表").performClick();
        assertEquals(LessonsContentActivity.class.getName(), nextStarted());
        ListView more = (ListView) activity.findViewById(R.id.lesson_tab_more_list);
        Class<?>[] screens = {GradesActivity.class, StudyModeActivity.class, TaoKeLaActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // The rows in order map to grades, study mode and 淘课啦, each checked by the intent it
            // started.
            more.performItemClick(more.getChildAt(i), i, i);
            assertEquals(screens[i].getName(), nextStarted());
        }
    }
}
