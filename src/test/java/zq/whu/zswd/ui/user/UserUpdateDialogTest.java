/*
 * Checks, under Robolectric against a CampusServer started fresh for each test, that the
 * library-password dialog rejects a wrong password and then binds the right one. setUp sets the
 * zswd.server system property to that server's url and wipes the stored preferences, and tearDown
 * clears the property before stopping the server. The test first gets a token with the education
 * password alone. It then drives UserUpdateDialog through a failed submit and a successful one,
 * checking the latest toast text, whether the dialog is still showing and which permissions are
 * stored afterwards.
 */
package zq.whu.zswd.ui.user;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.CampusServer;
import zq.whu.zswd.net.token.TokenUtils;
import zq.whu.zswd.nodes.user.User;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.ui.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static zq.whu.zswd.ui.user.UserInfoDialogTest.waitFor;

@RunWith(RobolectricTestRunner.class)
public class UserUpdateDialogTest {
    private CampusServer server;

    @Before
    public void setUp() {
        server = CampusServer.start(0);
        // The property is set for each test's own server and cleared in tearDown, so it never
        // outlives the server it names.
        System.setProperty("zswd.server", server.url());
        // Wiping the preferences keeps an SID or permission stored by an earlier test from leaking
        // in; the assertFalse on the library permission below relies on it.
        SharedPreferencesTools.getInstance().clearAll();
    }

    @After
    public void tearDown() {
        System.clearProperty("zswd.server");
        server.stop();
    }

    @Test
    public void bindsTheLibraryPasswordAfterAWrongOne() throws Exception {
        // logged in with the education password only
        SharedPreferencesTools.getInstance().setSID("2014301500001");
        // Only the education password is given, with every other field empty, so the library
        // permission asserted at the end can only come from the dialog.
        assertEquals(TokenUtils.TOKEN_SUCCEED, TokenUtils.getToken(new User("2014301500001", "edu123", "", "", "", "")));
        assertFalse(SharedPreferencesTools.getInstance().hasPermissionLIB());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserUpdateDialog dialog = new UserUpdateDialog(activity, UserUpdateDialog.UPDATE_TYPE_LIB);
        dialog.show();
        // Runs the work queued on the main looper by show(), so the title and SID views are filled
        // in before they are read.
        ShadowLooper.idleMainLooper();
        assertEquals("绑定图书馆密码", ((TextView) dialog.findViewById(R.id.user_update_dialog_input_title)).getText().toString());
        assertEquals("2014301500001", ((TextView) dialog.findViewById(R.id.user_update_dialog_input_sid)).getText().toString());
        EditText pwd = (EditText) dialog.findViewById(R.id.user_update_dialog_input_pwd);

        pwd.setText("wrong");
        dialog.findViewById(R.id.user_update_dialog_input_ok).performClick();
        waitFor(() -> "图书馆密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("图书馆密码错误", ShadowToast.getTextOfLatestToast());
        // A wrong library password leaves the dialog open, so the same input field can be reused
        // for the retry below.
        assertTrue(dialog.isShowing());

        pwd.setText("lib123");
        dialog.findViewById(R.id.user_update_dialog_input_ok).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("绑定成功，请继续操作", ShadowToast.getTextOfLatestToast());
        assertTrue(SharedPreferencesTools.getInstance().hasPermissionLIB());
        // Binding the library password must keep the education permission gained at login, not
        // replace it.
        assertTrue(SharedPreferencesTools.getInstance().hasPermissionEDU());
    }
}
