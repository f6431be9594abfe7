/*
 * Robolectric tests of the grades page and the grades network code, run against a local
 * CampusServer that is started before each test and stopped after it. Each test signs a student in
 * through LessonsTestSupport. It then either builds GradesActivity and polls with until for the
 * GPA view to show the expected figure, or calls GetGradesThread and GradesNetUtils directly and
 * checks what they store. The shown helper returns text only for visible views, so the minor and
 * abroad GPA rows are checked as hidden through a null result.
 */
package zq.whu.zswd.ui.lesson.grades;

import android.app.Dialog;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import server.CampusServer;
import zq.whu.zswd.db.AbroadGPADatabaseUtils;
import zq.whu.zswd.net.grades.GetGradesThread;
import zq.whu.zswd.net.grades.GradesNetUtils;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.ui.lesson.LessonsTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static zq.whu.zswd.ui.lesson.LessonsTestSupport.text;
import static zq.whu.zswd.ui.lesson.LessonsTestSupport.until;

@RunWith(RobolectricTestRunner.class)
public class GradesActivityTest {
    private CampusServer server;
    private GradesActivity activity;

    @Before
    public void setUp() {
        // Stores are reset so state left by an earlier test cannot leak in;
        // laterVisitsShowTheStoredGradesUntilRefreshed relies on this to read 0.0 as the stored
        // GPA.
        LessonsTestSupport.resetStores();
        server = LessonsTestSupport.startServer();
    }

    @After
    public void tearDown() {
        LessonsTestSupport.stopServer(server);
    }

    /**
     * Returns null rather than the text when the view is not shown, so a test can tell a hidden
     * row from an empty one; isShown is also false when an ancestor is hidden.
     */
    private String shown(int id) {
        TextView view = (TextView) activity.findViewById(id);
        return view.isShown() ? view.getText().toString() : null;
    }

    @Test
    public void firstVisitFetchesTheGrades() throws Exception {
        LessonsTestSupport.signIn("2014301500002", "edu1232", "");
        activity = Robolectric.buildActivity(GradesActivity.class).setup().get();
        // The figures arrive asynchronously, so the test polls until the GPA reads 3.38 instead of
        // asserting right after setup.
        until(() -> "3.38".equals(shown(R.id.lessons_grades_gpa)));
        assertNotNull(text(activity.findViewById(R.id.lessons_grades_recyclerview), "常微分方程"));
        // no minor: the minor and abroad rows stay hidden
        assertNull(shown(R.id.lessons_grades_double_gpa));
        assertNull(shown(R.id.lessons_grades_abroad_gpa));

        // The graduate notice opens a dialog, and its OK button must dismiss it.
        activity.findViewById(R.id.lessons_grades_graduate_notice).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.lessons_graduate_notice_ok_button).performClick();
        assertFalse(notice.isShowing());
    }

    @Test
    public void laterVisitsShowTheStoredGradesUntilRefreshed() throws Exception {
        LessonsTestSupport.signIn("2014301500001", "edu123", "");
        // Marking the first fetch as done makes the page show stored figures instead of fetching,
        // so with empty stores the GPA reads 0.0 and the minor row stays hidden.
        SharedPreferencesTools.getInstance().setIsFirstTimeGetGrade(false);
        activity = Robolectric.buildActivity(GradesActivity.class).setup().get();
        assertEquals("0.0", shown(R.id.lessons_grades_gpa));
        assertNull(shown(R.id.lessons_grades_double_gpa));

        // Only the refresh button fetches here; afterwards every row, the minor and abroad GPA
        // included, becomes visible and the list gains the later-term header and the course marked
        // as minor.
        activity.findViewById(R.id.lessons_grades_refresh).performClick();
        until(() -> "2.97".equals(shown(R.id.lessons_grades_gpa)));
        assertEquals("81.15", shown(R.id.lessons_grades_average_grade));
        assertEquals("30.0", shown(R.id.lessons_grades_total_credit));
        assertEquals("2.91", shown(R.id.lessons_grades_graduate_gpa));
        assertEquals("3.85", shown(R.id.lessons_grades_double_gpa));
        assertEquals("2.62", shown(R.id.lessons_grades_abroad_gpa));
        View list = activity.findViewById(R.id.lessons_grades_recyclerview);
        assertNotNull(text(list, "下学期"));
        assertNotNull(text(list, "经济学原理 (辅修)"));
    }

    @Test
    public void theThreadFetchesAllThreeKindsWithoutAListener() {
        LessonsTestSupport.signIn("2014301500001", "edu123", "");
        // run is called on the test thread, not start, so the fetch completes before the asserts;
        // with no listener set it must still store both the graduate GPA and the ordinary GPA,
        // compared within 0.001 to absorb float rounding.
        new GetGradesThread().run();
        assertEquals(2.91f, SharedPreferencesTools.getInstance().getGraduateGPA(), 0.001f);
        assertEquals(2.97f, SharedPreferencesTools.getInstance().getGPA(), 0.001f);
    }

    /**
     * Counts the rows of the abroad-GPA table, used to tell whether a failed fetch wiped the
     * stored grades.
     */
    private static long abroadRows() {
        return DatabaseUtils.queryNumEntries(AbroadGPADatabaseUtils.getInstances(
                RuntimeEnvironment.getApplication()).getReadableDatabase(), AbroadGPADatabaseUtils.TABLE_NAME);
    }

    @Test
    public void aGradeThatIsNoNumberIsAnErrorAndKeepsTheStoredGrades() throws Exception {
        LessonsTestSupport.signIn("2014301500001", "edu123", "");
        // A first normal fetch must succeed and fill the abroad table, so the later comparison is
        // made against a non-zero count.
        assertEquals(GradesNetUtils.GRADES_SUCCEED, GradesNetUtils.getGradesNormal());
        long rows = abroadRows();
        assertNotEquals(0, rows);
        // The body's only course has an empty grade field, which the next normal fetch is expected
        // to reject as a JSON error.
        HttpServer bad = LessonsTestSupport.serve("{\"gpa\":\"3\",\"total_courses\":\"1\",\"available_courses\":\"1\","
                + "\"total_credit\":\"3\",\"average_grade\":\"80\",\"detail\":[{\"learning_type\":\"普通\","
                + "\"course_type\":\"必修\",\"year\":\"2015\",\"semester\":\"0\",\"status\":\"\",\"name\":\"x\","
                + "\"grade_point\":\"3\",\"credit\":\"3\",\"grade\":\"\",\"identifier\":\"1\"}]}");
        // The finally stops the extra server even when the assertion fails; stop(0) closes it
        // without waiting for open exchanges.
        try {
            assertEquals(GradesNetUtils.GRADES_JSON_ERROR, GradesNetUtils.getGradesNormal());
        } finally {
            bad.stop(0);
        }
        // An unchanged count shows that the JSON error left the stored abroad rows in place rather
        // than clearing them before parsing.
        assertEquals(rows, abroadRows());
    }
}
