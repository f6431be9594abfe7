/*
 * Checks that the TaoKeLa account page keeps what is typed into it. After the stores are reset the
 * student-number field starts empty, Save finishes the page, and a newly built page shows the
 * saved student number and password again. field reads an EditText's text by id.
 */
package zq.whu.zswd.ui.lesson.taokela;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zq.whu.zswd.ui.R;
import zq.whu.zswd.ui.lesson.LessonsTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TaoKeLaActivityTest {

    private static String field(TaoKeLaActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void keepsTheAccountAndShowsItAgain() {
        LessonsTestSupport.resetStores();
        TaoKeLaActivity first = Robolectric.buildActivity(TaoKeLaActivity.class).setup().get();
        assertEquals("", field(first, R.id.lessons_taokela_sid));
        ((EditText) first.findViewById(R.id.lessons_taokela_sid)).setText("2014301500001");
        ((EditText) first.findViewById(R.id.lessons_taokela_password)).setText("tkl123");
        // Save finishes the page, so the second instance can get the values only from what was
        // stored.
        first.findViewById(R.id.lessons_taokela_save).performClick();
        assertTrue(first.isFinishing());

        TaoKeLaActivity again = Robolectric.buildActivity(TaoKeLaActivity.class).setup().get();
        assertEquals("2014301500001", field(again, R.id.lessons_taokela_sid));
        assertEquals("tkl123", field(again, R.id.lessons_taokela_password));
    }
}
