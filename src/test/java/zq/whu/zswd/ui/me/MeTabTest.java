/*
 * Robolectric tests of MainActivity's pager page 2 and the screens its rows open. Each test starts
 * a local CampusServer and publishes its URL in the "zswd.server" system property. It then clears
 * stored preferences, builds MainActivity and turns to page 2 before acting. Settings rows are
 * clicked through clickSetting, which hands back the Intent the click started, and the test builds
 * the target activity from that Intent. Teardown waits for outstanding fetches before clearing the
 * property and stopping the server, so no late answer leaks into the next test.
 */
package zq.whu.zswd.ui.me;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.CampusServer;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.ui.MainActivity;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.ui.me.about.AboutActivity;
import zq.whu.zswd.ui.me.feedback.FeedbackActivity;
import zq.whu.zswd.ui.me.help.HelpActivity;
import zq.whu.zswd.ui.news.NewsTestSupport;
import zq.whu.zswd.ui.user.UserInfoDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MeTabTest {
    private CampusServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = CampusServer.start(0);
        // Set before MainActivity is built, so any request the activity makes during setup already
        // goes to this server.
        System.setProperty("zswd.server", server.url());
        // Cleared before the activity exists, so values written by an earlier test cannot change
        // what page 2 shows.
        SharedPreferencesTools.getInstance().clearAll();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(2, false);
        idle();
    }

    @After
    public void tearDown() throws Exception {
        // Waiting comes first: a fetch still in flight would otherwise fail against a stopped
        // server and post its result into the next test.
        NewsTestSupport.awaitFetches();
        System.clearProperty("zswd.server");
        server.stop();
    }

    @Test
    public void aboutShowsTheAppsName() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, clickSetting(0)).setup().get();
        assertEquals("校园助手", text(about.findViewById(R.id.about_name)));
    }

    @Test
    public void helpSaysWhatEachTabDoes() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, clickSetting(1)).setup().get();
        String text = text(help.findViewById(R.id.help_text));
        assertTrue(text, text.contains("课程：") && text.contains("新闻：") && text.contains("我："));
    }

    @Test
    public void feedbackIsSentAndListedAgain() {
        Intent intent = clickSetting(2);
        // The feedback row must hand a non-empty conversation id to FeedbackActivity.
        assertTrue(intent.getStringExtra("conversation_id").length() > 0);
        ActivityController<FeedbackActivity> first = Robolectric.buildActivity(FeedbackActivity.class, intent).setup();
        EditText input = (EditText) first.get().findViewById(R.id.feedback_input);
        input.setText("希望增加考试安排");
        first.get().findViewById(R.id.feedback_send).performClick();
        // Sending empties the input field.
        assertEquals("", input.getText().toString());
        // The first activity is destroyed before the second is built. The list then holding
        // exactly the one message shows it was kept beyond that activity's life.
        first.pause().stop().destroy();

        FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class, clickSetting(2)).setup().get();
        ListView list = (ListView) again.findViewById(R.id.feedback_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("希望增加考试安排", list.getAdapter().getItem(0));
    }

    @Test
    public void passwordRowOpensTheMorePage() {
        main.findViewById(R.id.me_tab_info_pwd_mag).performClick();
        idle();
        // The click opens a dialog rather than an activity, so it is read from the shadow's latest
        // dialog and expected to be a UserInfoDialog.
        UserInfoDialog dialog = (UserInfoDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, ((ViewPager) dialog.findViewById(R.id.user_info_dialog_viewpager)).getCurrentItem());
    }

    /** Clicks a row of the list 关于, 帮助, 反馈和建议 and returns the activity it starts. */
    private Intent clickSetting(int position) {
        ListView list = (ListView) main.findViewById(R.id.me_tab_setting_list);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return shadowOf(main).getNextStartedActivity();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 100 ms, enough for work the pager posts on a
        // page change.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
}
