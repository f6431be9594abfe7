/*
 * Opens SchoolCardDialog with the dialog theme over a bare Robolectric Activity, checks its fixed
 * title and text, and checks that its yes button closes it. It needs no server or stored state.
 */
package zq.whu.zswd.ui.life.schoolcard;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zq.whu.zswd.ui.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SchoolCardDialogTest {

    @Test
    public void showsTitleAndTextAndClosesOnItsButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SchoolCardDialog dialog = new SchoolCardDialog(activity, R.style.theme_dialog);
        dialog.show();
        assertEquals("校园卡", ((TextView) dialog.findViewById(R.id.life_schoolcard_dialog_title)).getText().toString());
        assertEquals("校园卡的余额与状态以学校卡务中心为准。",
                ((TextView) dialog.findViewById(R.id.life_schoolcard_dialog_text)).getText().toString());
        assertTrue(dialog.isShowing());
        // The yes button alone must dismiss the dialog; the check follows at once, with no looper
        // idling.
        dialog.findViewById(R.id.life_schoolcard_dialog_yes).performClick();
        assertFalse(dialog.isShowing());
    }
}
