/*
 * Checks NetManagerActivity against a local CampusServer after a token login with the info and
 * Wi-Fi passwords stored. It waits for the account type and status to load, toggles the switch
 * through its confirmation dialog, and checks the no-network view when the server is down. answer
 * reads the latest AlertDialog, checks its message and presses a button; waitFor alternates
 * main-looper idling with real sleeps so background requests can post their results.
 */
package zq.whu.zswd.ui.life.network;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import server.CampusServer;
import zq.whu.zswd.net.token.TokenUtils;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.ui.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetManagerActivityTest {
    private CampusServer server;
    /**
     * The shared preferences singleton; clearAll in setUp removes whatever an earlier test stored.
     */
    private final SharedPreferencesTools sp = SharedPreferencesTools.getInstance();

    @Before
    public void setUp() {
        server = CampusServer.start(0);
        System.setProperty("zswd.server", server.url());
        sp.clearAll();
        sp.setSID("2014301500001");
        sp.setPWD_INFO("info123");
        sp.setPWD_WIFI("wifi123");
        // A failed login stops the test here, so later failures come from the screen itself.
        assertEquals(TokenUtils.TOKEN_SUCCEED, TokenUtils.getToken());
    }

    @After
    public void tearDown() {
        System.clearProperty("zswd.server");
        server.stop();
    }

    @Test
    public void showsTheAccountAndPausesItAfterConfirming() throws Exception {
        NetManagerActivity activity = Robolectric.buildActivity(NetManagerActivity.class).setup().get();
        TextView status = (TextView) activity.findViewById(R.id.net_manager_status);
        CompoundButton sw = (CompoundButton) activity.findViewById(R.id.net_manager_switch);
        // The type, status and switch are read only after the status text has arrived.
        waitFor(() -> status.getText().length() > 0);
        assertEquals("锐捷", ((TextView) activity.findViewById(R.id.net_manager_type)).getText().toString());
        assertEquals("正常使用", status.getText().toString());
        assertTrue(sw.isChecked());

        sw.performClick();                       // cancelled: the switch goes back
        answer("确定关闭校园网？", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(sw.isChecked());

        sw.performClick();
        answer("确定关闭校园网？", DialogInterface.BUTTON_POSITIVE);
        // Confirming sends the pause, and the status becomes the paused label only once the reply
        // arrives; the switch then stays off.
        waitFor(() -> status.getText().toString().equals("暂停"));
        assertFalse(sw.isChecked());
    }

    @Test
    public void withoutNetworkShowsTheNoNetText() throws Exception {
        // Stopping the server before the screen opens makes every request fail.
        server.stop();
        NetManagerActivity activity = Robolectric.buildActivity(NetManagerActivity.class).setup().get();
        View noNet = activity.findViewById(R.id.net_manager_no_net);
        waitFor(() -> noNet.getVisibility() == View.VISIBLE);
        // The account layout stays hidden while the no-network text shows.
        assertEquals(View.GONE, activity.findViewById(R.id.net_manager_linearlayout).getVisibility());
    }

    private static void answer(String question, int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // Idling runs whatever the button's click posted to the main looper before the caller
        // checks the switch.
        ShadowLooper.idleMainLooper();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
