/*
 * Tests the campus Wi-Fi login and logout dialogs and WifiUtils against a local CampusServer, with
 * the shadow WifiManager reporting a connected SSID. setUp clears preferences, resets the
 * WifiDatabaseUtils instance, connects to WHU-STU and builds a plain Activity to host the dialogs.
 * Tests click through the dialog's pages (stored-account list, account manager, input page), then
 * wait for a toast or for the dialog to close. probe reads the server root, whose reply the tests
 * expect to start with a script after a logout and not after a login. setWifiPassword changes one
 * password on the server through reflection.
 */
package zq.whu.zswd.ui.life.wifi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.CampusServer;
import zq.whu.zswd.db.WifiDatabaseUtils;
import zq.whu.zswd.net.wifi.WifiHttpUtil;
import zq.whu.zswd.net.wifi.WifiUtils;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.ui.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiDialogTest {
    private CampusServer server;
    private Activity activity;
    private final SharedPreferencesTools sp = SharedPreferencesTools.getInstance();

    @Before
    public void setUp() {
        server = CampusServer.start(0);
        System.setProperty("zswd.server", server.url());
        sp.clearAll();
        WifiDatabaseUtils.wifiDatabaseUtils = null;
        // The dialogs read this SSID to decide whether the phone is on the campus hotspot;
        // offTheCampusWifiSaysSo replaces it.
        connectTo("WHU-STU");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("zswd.server");
        server.stop();
    }

    @Test
    public void logsInWithAKeptAccountAfterDeletingAnother() throws Exception {
        WifiDatabaseUtils db = WifiDatabaseUtils.getInstances(activity);
        db.onLoginWifi("2014301500009", "old");
        // Two stored accounts; the one stored first is expected at the top of the list.
        db.onLoginWifi("2014301500002", "wifi1232");
        WifiLoginDialog dialog = open();
        dialog.findViewById(R.id.life_wifi_dialog_input_more).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = dialog.findViewById(R.id.life_wifi_dialog_more_list);
        // After idling, the list has laid out one row per stored account.
        assertEquals(2, list.getChildCount());
        assertEquals("2014301500009", ((TextView) list.getChildAt(0)).getText().toString());

        // A long click on row 0 opens the manager page for that account; a null view and zero id
        // are enough for the listener.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals("2014301500009", text(dialog, R.id.life_wifi_dialog_manager_sid));
        // Confirming deletes the account, leaving one row.
        dialog.findViewById(R.id.life_wifi_dialog_manager_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getChildCount());

        // Tapping the remaining row fills the input page with its student ID and password.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("2014301500002", text(dialog, R.id.life_wifi_dialog_input_sid));
        assertEquals("wifi1232", text(dialog, R.id.life_wifi_dialog_input_pwd));
        dialog.findViewById(R.id.life_wifi_dialog_input_ok).performClick();
        // Login runs off the main thread, and the dialog closes itself on success.
        waitFor(() -> !dialog.isShowing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // Success makes this account the default and keeps exactly one stored account.
        assertEquals("2014301500002", sp.getDefaultWifiSid());
        assertEquals(1, db.getAllWifiAccount().size());
        assertFalse(probe().startsWith("<script>"));
    }

    @Test
    public void logsOut() throws Exception {
        // Logs in directly through WifiUtils first, so the logout dialog has a session to end.
        assertEquals("登录成功", WifiUtils.createWifiUtils(activity).login("2014301500001", "wifi123"));
        WifiLogoutDialog dialog = new WifiLogoutDialog(activity);
        dialog.show();
        // The logout dialog starts the logout when shown and closes itself when done.
        waitFor(() -> !dialog.isShowing());
        assertEquals("下线成功", ShadowToast.getTextOfLatestToast());
        assertTrue(probe().startsWith("<script>top."));
    }

    @Test
    public void aPasswordWithAmpersandAndPlusLogsIn() throws Exception {
        // The server's password gets an '&' and a '+', which change meaning in a form body unless
        // they are encoded.
        setWifiPassword("wifi&12+3");
        assertEquals("登录成功", WifiUtils.createWifiUtils(activity).login("2014301500001", "wifi&12+3"));
    }

    @Test
    public void formFieldsKeepAmpersandAndPlus() throws Exception {
        setWifiPassword("wifi&12+3");
        Map<String, String> form = new HashMap<String, String>();
        form.put("username", "2014301500001");
        form.put("pwd", "wifi&12+3");
        // Posts the login form straight to the portal URL; the success text in the GBK-decoded
        // reply shows that both characters arrived intact.
        String reply = WifiHttpUtil.getStringFromResponse(
                WifiHttpUtil.post("http://203.0.113.10:8080/eportal/userV2.do?method=login", form, null), "GBK");
        assertTrue(reply, reply.contains("成功连接"));
    }

    @Test
    public void aWrongPasswordSaysSoAndKeepsTheInputPage() throws Exception {
        // Wrong password: a toast appears, the dialog stays open on page index 2, the input page,
        // and no account is stored.
        WifiLoginDialog dialog = login("2014301500001", "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(2, ((ViewPager) dialog.findViewById(R.id.life_wifi_dialog_viewpager)).getCurrentItem());
        assertEquals(0, WifiDatabaseUtils.getInstances(activity).getAllWifiAccount().size());
    }

    @Test
    public void aStudentIdNotOf13DigitsIsNotSent() throws Exception {
        // Twelve digits are rejected before any request, so the toast is already there without
        // waiting.
        WifiLoginDialog dialog = login("201430150000", "wifi123");
        assertEquals("请正确输入学号", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((ViewPager) dialog.findViewById(R.id.life_wifi_dialog_viewpager)).getCurrentItem());
    }

    @Test
    public void offTheCampusWifiSaysSo() throws Exception {
        // Any other SSID counts as being off the campus hotspot, so login stops with a toast.
        connectTo("ChinaNet-5G");
        login("2014301500001", "wifi123");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("尚未连接到校园网热点", ShadowToast.getTextOfLatestToast());
    }

    @SuppressWarnings("unchecked")
    private void setWifiPassword(String pwd) throws Exception {
        // Reaches the server's private students map, keyed by student ID, whose passwords object
        // holds the wifi entry.
        Field students = CampusServer.class.getDeclaredField("students");
        students.setAccessible(true);
        ((Map<String, JSONObject>) students.get(server)).get("2014301500001").getJSONObject("passwords").put("wifi", pwd);
    }

    private static void connectTo(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        // ShadowWifiInfo builds a WifiInfo; it gets this SSID and is then made the manager's
        // current connection.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private WifiLoginDialog open() {
        WifiLoginDialog dialog = new WifiLoginDialog(activity);
        dialog.show();
        // Idling lets the dialog's posted setup run before the test touches its views.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private WifiLoginDialog login(String sid, String pwd) {
        WifiLoginDialog dialog = open();
        ((EditText) dialog.findViewById(R.id.life_wifi_dialog_input_sid)).setText(sid);
        ((EditText) dialog.findViewById(R.id.life_wifi_dialog_input_pwd)).setText(pwd);
        // Only presses OK; callers wait for the outcome themselves.
        dialog.findViewById(R.id.life_wifi_dialog_input_ok).performClick();
        return dialog;
    }

    private static String text(WifiLoginDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private String probe() throws Exception {
        // Reads the whole server root page as UTF-8 for the login-state checks.
        try (InputStream in = new URL(server.url() + "/").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds, before the assert fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
