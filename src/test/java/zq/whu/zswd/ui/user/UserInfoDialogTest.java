/*
 * Tests UserInfoDialog's sign-in, bind, failure and logout flows against a local CampusServer.
 * Each test starts from cleared preferences and cleared static database instances, with a bare
 * Activity as host. Results are read back from SharedPreferencesTools, the card database,
 * broadcasts, toasts and the dialog's pager page. The one-argument constructor opens page 0; with
 * GET_TOKEN_ALL it opens page 1. Network flows run off the main thread, so tests poll with waitFor
 * until the dialog closes or a toast appears.
 */
package zq.whu.zswd.ui.user;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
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

import java.util.List;
import java.util.function.BooleanSupplier;

import server.CampusServer;
import zq.whu.zswd.db.CardDatabaseUtils;
import zq.whu.zswd.db.CoursesDatabaseUtils;
import zq.whu.zswd.db.LessonsDatabaseUtils;
import zq.whu.zswd.net.info.InfoNetUtils;
import zq.whu.zswd.net.token.TokenUtils;
import zq.whu.zswd.nodes.user.CardInfo;
import zq.whu.zswd.nodes.user.User;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.ui.MainActivity;
import zq.whu.zswd.ui.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserInfoDialogTest {
    private CampusServer server;
    private Activity activity;
    /**
     * One shared instance for every test, which is why setUp clears it each time.
     */
    private final SharedPreferencesTools sp = SharedPreferencesTools.getInstance();

    @Before
    public void setUp() {
        server = CampusServer.start(0);
        System.setProperty("zswd.server", server.url());
        // The static instances are cleared so no database object built in an earlier test carries
        // over.
        LessonsDatabaseUtils.lessonsDatabaseUtils = null;
        CoursesDatabaseUtils.coursesDatabaseUtils = null;
        CardDatabaseUtils.cardDatabaseUtils = null;
        sp.clearAll();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("zswd.server");
        server.stop();
    }

    @Test
    public void logsInStoresTheStudentAndAsksForARefresh() throws Exception {
        UserInfoDialog dialog = open(new UserInfoDialog(activity));
        assertEquals(0, page(dialog));
        type(dialog, R.id.user_info_dialog_edu_sid, "2014301500001");
        type(dialog, R.id.user_info_dialog_edu_pwd, "edu123");
        dialog.findViewById(R.id.user_info_dialog_edu_ok).performClick();
        // Sign-in answers on another thread, so the test polls until the dialog closes rather than
        // idling once.
        waitFor(() -> !dialog.isShowing());

        assertEquals("2014301500001", sp.getSID());
        assertEquals("edu123", sp.getPWD_EDU());
        assertTrue(sp.hasPermissionEDU());
        // The name and college come from the server's reply, not from anything typed.
        assertEquals("张三", sp.getUserName());
        assertEquals("计算机学院", sp.getUserCollege());
        List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the most recent broadcast is checked; earlier ones from the application are
        // ignored.
        assertEquals("zq.whu.zswd.refresh", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void cardDetailIsStored() {
        // Both calls run synchronously on the test thread, so no waiting is needed. getInfoDetail
        // follows the token request and expects it to have succeeded.
        assertEquals(TokenUtils.TOKEN_SUCCEED, TokenUtils.getToken(new User("2014301500001", "", "info123", "", "", "")));
        assertEquals(InfoNetUtils.INFO_SUCCEED, InfoNetUtils.getInfoDetail());
        List<CardInfo> cards = CardDatabaseUtils.getInstances(activity).getAllCardInfo();
        assertEquals(1, cards.size());
        // The balance is stored as the server's text, with two decimals kept.
        assertEquals("56.30", cards.get(0).balance);
        assertEquals("2014301500001", cards.get(0).sid);
    }

    @Test
    public void wrongPasswordShowsTheServersReasonAndStaysOpen() throws Exception {
        UserInfoDialog dialog = open(new UserInfoDialog(activity));
        type(dialog, R.id.user_info_dialog_edu_sid, "2014301500001");
        type(dialog, R.id.user_info_dialog_edu_pwd, "wrong");
        dialog.findViewById(R.id.user_info_dialog_edu_ok).performClick();
        // waitFor does not fail on timeout, so the assertion below is what fails if the toast
        // never appears.
        waitFor(() -> "教务系统密码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("教务系统密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(0, page(dialog));
        // An empty SID shows nothing was stored after the refusal.
        assertEquals("", sp.getSID());
    }

    @Test
    public void refusesAStudentIdThatIsNotThirteenDigits() {
        UserInfoDialog dialog = open(new UserInfoDialog(activity));
        // Eight digits are refused before any request, so a single idle is enough for the toast.
        type(dialog, R.id.user_info_dialog_edu_sid, "20143015");
        type(dialog, R.id.user_info_dialog_edu_pwd, "edu123");
        dialog.findViewById(R.id.user_info_dialog_edu_ok).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("请正确输入学号", ShadowToast.getTextOfLatestToast());
        assertEquals(0, page(dialog));
    }

    @Test
    public void morePageBindsTheFilledInSystemsAndThenShowsThemBound() throws Exception {
        UserInfoDialog dialog = open(new UserInfoDialog(activity, UserInfoDialog.GET_TOKEN_ALL));
        assertEquals(1, page(dialog));
        // With nobody signed in, the logout control is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.user_info_dialog_more_back).getVisibility());
        type(dialog, R.id.user_info_dialog_more_sid, "2014301500001");
        type(dialog, R.id.user_info_dialog_more_edu_pwd, "edu123");
        type(dialog, R.id.user_info_dialog_more_lib_pwd, "lib123");
        type(dialog, R.id.user_info_dialog_more_wifi_pwd, "wifi123");
        dialog.findViewById(R.id.user_info_dialog_more_ok).performClick();
        waitFor(() -> !dialog.isShowing());

        assertTrue(sp.hasPermissionEDU() && sp.hasPermissionLIB() && sp.hasPermissionWIFI());
        // Systems whose passwords were left empty are not granted.
        assertFalse(sp.hasPermissionINFO() || sp.hasPermissionSPORT());
        assertEquals("lib123", sp.getPWD_LIB());

        UserInfoDialog again = open(new UserInfoDialog(activity, UserInfoDialog.GET_TOKEN_ALL));
        assertEquals("2014301500001", text(again, R.id.user_info_dialog_more_sid_login));
        // Once bound, the library password input is hidden and its bound view shown, while the
        // still unbound info password input stays visible.
        assertEquals(View.GONE, again.findViewById(R.id.user_info_dialog_more_lib_pwd).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.user_info_dialog_more_lib_pwd_login).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.user_info_dialog_more_info_pwd).getVisibility());
    }

    @Test
    public void passwordLeftEmptyAtSignInCanBeBoundLater() throws Exception {
        UserInfoDialog first = open(new UserInfoDialog(activity, UserInfoDialog.GET_TOKEN_ALL));
        type(first, R.id.user_info_dialog_more_sid, "2014301500001");
        type(first, R.id.user_info_dialog_more_edu_pwd, "edu123");
        first.findViewById(R.id.user_info_dialog_more_ok).performClick();
        waitFor(() -> !first.isShowing());

        UserInfoDialog manage = open(new UserInfoDialog(activity, UserInfoDialog.GET_TOKEN_ALL));
        // Only the info password is typed. The SID and edu binding come from the earlier sign-in
        // stored in preferences.
        type(manage, R.id.user_info_dialog_more_info_pwd, "info123");
        manage.findViewById(R.id.user_info_dialog_more_ok).performClick();
        waitFor(() -> !manage.isShowing());

        assertFalse(manage.isShowing());
        assertTrue(sp.hasPermissionINFO());
        assertEquals("info123", sp.getPWD_INFO());
        UserInfoDialog again = open(new UserInfoDialog(activity, UserInfoDialog.GET_TOKEN_ALL));
        assertEquals(View.VISIBLE, again.findViewById(R.id.user_info_dialog_more_info_pwd_login).getVisibility());
    }

    @Test
    public void logoutClearsTheAccountAndStartsTheMainPagesAgain() {
        // Preferences are written directly to stand for a signed-in account, so logout needs no
        // server.
        sp.setSID("2014301500001");
        sp.setPWD_EDU("edu123");
        sp.setUserName("张三");
        sp.setPermissionEDU(true);
        UserInfoDialog dialog = open(new UserInfoDialog(activity, UserInfoDialog.GET_TOKEN_ALL));
        TextView logout = (TextView) dialog.findViewById(R.id.user_info_dialog_more_back);
        assertEquals(View.VISIBLE, logout.getVisibility());
        assertEquals("注销", logout.getText().toString());
        logout.performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        assertEquals("", sp.getSID());
        assertEquals("", sp.getUserName());
        assertFalse(sp.hasPermissionEDU());
        // Logout sets the flag asking the main pages to refresh, and also restarts MainActivity.
        assertTrue(sp.refreshMainPages());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
    }

    private static UserInfoDialog open(UserInfoDialog dialog) {
        dialog.show();
        // Idled once so work the dialog posts while showing runs before the caller reads its
        // views.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static int page(UserInfoDialog dialog) {
        return ((ViewPager) dialog.findViewById(R.id.user_info_dialog_viewpager)).getCurrentItem();
    }

    private static void type(UserInfoDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String text(UserInfoDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Up to 200 rounds of idling plus a 50 ms sleep, stopping early once done holds. It never
     * fails on timeout. The final idle delivers whatever the last background result posted, even
     * when done already held before the loop.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }
}
