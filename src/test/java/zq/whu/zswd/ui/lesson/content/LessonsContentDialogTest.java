/*
 * Tests adding, showing, editing and deleting user-entered lessons through the lesson dialog. The
 * checks on bad input run on LessonsContentActivity's add dialog; a good entry appears in the week
 * grid and reopens as a filled detail dialog. List mode, from LessonsContentListActivity, edits
 * and deletes a stored lesson. setUp resets the stores and starts the term 3 days ago, so the
 * current week is 1 and lessons from week 1 show on the page opened first.
 */
package zq.whu.zswd.ui.lesson.content;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zq.whu.zswd.db.LessonsDatabaseUtils;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.ui.lesson.LessonsTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static zq.whu.zswd.ui.lesson.LessonsTestSupport.text;
import static zq.whu.zswd.ui.lesson.LessonsTestSupport.until;

@RunWith(RobolectricTestRunner.class)
public class LessonsContentDialogTest {

    @Before
    public void setUp() {
        LessonsTestSupport.resetStores();
        LessonsTestSupport.termBeganWeeksAgo(0);
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * The add button opens the dialog, which is the latest shown.
     */
    private Dialog openAddDialog(LessonsContentActivity activity) {
        activity.findViewById(R.id.lessons_content_add).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks add and returns the toast it gave. */
    private static String add(Dialog dialog) {
        // Clears earlier toasts, so a click that shows none returns null rather than an older
        // message.
        ShadowToast.reset();
        dialog.findViewById(R.id.lessons_content_dialog_add).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void inputChecksRejectBadLessons() {
        LessonsContentActivity activity = Robolectric.buildActivity(LessonsContentActivity.class).setup().get();
        Dialog dialog = openAddDialog(activity);
        // With every field empty, the name check comes first.
        assertEquals("请输入课程名", add(dialog));
        type(dialog, R.id.lessons_content_dialog_name, "编译原理");
        // Weekday 8 is out of range and rejected before the periods are looked at.
        type(dialog, R.id.lessons_content_dialog_weekday, "8");
        assertEquals("请正确输入日期", add(dialog));
        type(dialog, R.id.lessons_content_dialog_weekday, "2");
        type(dialog, R.id.lessons_content_dialog_begin_week, "1");
        type(dialog, R.id.lessons_content_dialog_end_week, "16");
        type(dialog, R.id.lessons_content_dialog_begin_class, "5");
        // End period 3 comes before begin period 5, which is rejected.
        type(dialog, R.id.lessons_content_dialog_end_class, "3");
        assertEquals("请正确输入课程信息", add(dialog));
        // End period 14 is rejected too, even though it follows the begin.
        type(dialog, R.id.lessons_content_dialog_end_class, "14");
        assertEquals("请正确输入课程信息", add(dialog));
        type(dialog, R.id.lessons_content_dialog_end_class, "6");
        // Periods 5 to 6 are fine now, so week 51 alone causes the rejection.
        type(dialog, R.id.lessons_content_dialog_end_week, "51");
        assertEquals("请正确输入课程信息", add(dialog));
        assertTrue(dialog.isShowing());
        // Rejected input keeps the dialog open and stores nothing.
        assertTrue(LessonsDatabaseUtils.getInstances(activity).getAllLessons().isEmpty());
    }

    @Test
    public void addedLessonShowsInTheWeekAndOpensOnTap() throws Exception {
        LessonsContentActivity activity = Robolectric.buildActivity(LessonsContentActivity.class).setup().get();
        Dialog dialog = openAddDialog(activity);
        type(dialog, R.id.lessons_content_dialog_name, "编译原理");
        type(dialog, R.id.lessons_content_dialog_position, "教三楼101");
        type(dialog, R.id.lessons_content_dialog_weekday, "2");
        type(dialog, R.id.lessons_content_dialog_begin_class, "3");
        type(dialog, R.id.lessons_content_dialog_end_class, "5");
        type(dialog, R.id.lessons_content_dialog_begin_week, "1");
        type(dialog, R.id.lessons_content_dialog_end_week, "16");
        dialog.findViewById(R.id.lessons_content_dialog_add).performClick();
        // Valid input stores the lesson and closes the dialog.
        assertFalse(dialog.isShowing());

        // A grid cell shows the name, a newline, then @ and the place.
        until(() -> text(LessonsContentActivityTest.shownWeek(activity), "编译原理\n@教三楼101") != null);
        text(LessonsContentActivityTest.shownWeek(activity), "编译原理\n@教三楼101").performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        // Tapping a cell opens the same dialog layout, titled for details and filled from the
        // stored lesson.
        assertEquals("课程详细信息", ((TextView) detail.findViewById(R.id.lessons_content_dialog_title)).getText().toString());
        assertEquals("3", ((EditText) detail.findViewById(R.id.lessons_content_dialog_begin_class)).getText().toString());
    }

    @Test
    public void listModeChangesAndDeletesALesson() throws Exception {
        // Stored directly before the activity opens, so the list loads it on start.
        LessonsDatabaseUtils.getInstances(org.robolectric.RuntimeEnvironment.getApplication()).insert(
                LessonsTestSupport.lesson("编译原理", "教三楼101", 2, 3, 5, 1, 16));
        LessonsContentListActivity activity = Robolectric.buildActivity(LessonsContentListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lessons_list_listview);
        until(() -> list.getChildCount() == 1);
        assertNotNull(text(list, "王建国"));
        // A row sums up the repeat step, the weekday and the periods in one line.
        assertNotNull(text(list, "每1周， 周2， 3 - 5 节"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.lessons_content_dialog_name, "编译原理(二)");
        // Saving updates the stored record; the row shows the new name once the list reloads.
        dialog.findViewById(R.id.lessons_content_dialog_save).performClick();
        until(() -> text(list, "编译原理(二)") != null);

        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.lessons_content_dialog_delete).performClick();
        until(() -> list.getAdapter().getCount() == 0);
        // Deleting empties both the list's adapter and the store.
        assertTrue(LessonsDatabaseUtils.getInstances(activity).getAllLessons().isEmpty());
    }
}
