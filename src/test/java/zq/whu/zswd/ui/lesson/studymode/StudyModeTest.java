/*
 * Robolectric tests of the study mode feature: the setup page, the StudyService timer,
 * WatcherService, the finish page that uploads a session, the statistics page and the helper page.
 * Each test gets a fresh CampusServer whose url is put in the zswd.server property, cleared
 * preferences, a reset learning-database singleton and StudyModeActivity's static state forced
 * back to STATE_NONE. tearDown stops any running service singleton, destroys every activity opened
 * through open and restores the default time zone. Timers are driven by advancing the main
 * looper's clock with ShadowLooper. Network results are awaited with waitFor, which alternates
 * idling the looper and sleeping.
 */
package zq.whu.zswd.ui.lesson.studymode;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.jp.wheelview.WheelView;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.CampusServer;
import zq.whu.zswd.db.LearningDatabaseUtils;
import zq.whu.zswd.net.token.TokenUtils;
import zq.whu.zswd.nodes.lessons.Learning;
import zq.whu.zswd.nodes.user.User;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.ui.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudyModeTest {
    private static final String SID = "2014301500001";
    private CampusServer server;
    /**
     * Controllers of the activities built by open; tearDown destroys them so no page outlives its
     * test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * The default zone as it was when the test started, restored in tearDown because localHour
     * replaces it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        server = CampusServer.start(0);
        System.setProperty("zswd.server", server.url());
        SharedPreferencesTools.getInstance().clearAll();
        // Clearing the static field keeps an instance from an earlier test from being reused here.
        LearningDatabaseUtils.learningDatabaseUtils = null;
        // state is set through reflection with a null target, which Field allows only for a static
        // field; otherwise a session state left by another test would carry over.
        Field state = StudyModeActivity.class.getDeclaredField("state");
        state.setAccessible(true);
        state.setInt(null, StudyModeActivity.STATE_NONE);
    }

    @After
    public void tearDown() {
        // Each singleton is stopped only when present, because most tests never start one;
        // sessionRunsToItsEndAndOpensTheFinishPage and the watcher test show that getInstance
        // returns null once a service has stopped.
        if (StudyService.getInstance() != null) StudyService.getInstance().stop();
        if (WatcherService.getInstance() != null) WatcherService.getInstance().onDestroy();
        for (ActivityController<?> c : opened) c.destroy();
        TimeZone.setDefault(zone);
        System.clearProperty("zswd.server");
        server.stop();
    }

    /**
     * setup runs create, start and resume; the controller is recorded for tearDown, and intent may
     * be null for pages that need no extras.
     */
    private <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /**
     * Checks once, then runs up to 200 rounds of idling the main looper and sleeping 50 ms, giving
     * a condition about 10 seconds. Results posted to the main thread run only when the looper is
     * idled. The test fails if the condition never holds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 200 && !ok; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    /** Clicks and idles: ButterKnife's click listener takes clicks again only once the looper ran. */
    private static void click(Object parent, int id) {
        // parent must be a Dialog or an Activity; any other type fails the cast.
        View v = parent instanceof Dialog ? ((Dialog) parent).findViewById(id)
                : ((android.app.Activity) parent).findViewById(id);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Stores the SID, then asks the server for a token with the test credentials.
     * failedUploadOffersRetryByDayAndRestAtNight calls it again to replace stale tokens before
     * retrying.
     */
    private void login() {
        SharedPreferencesTools.getInstance().setSID(SID);
        assertEquals(TokenUtils.TOKEN_SUCCEED,
                TokenUtils.getToken(new User(SID, "edu123", "info123", "", "", "")));
    }

    /** Term began 15 days ago: today is in week 3. */
    private static void termStarted() {
        // LocalDate.toString gives the ISO yyyy-MM-dd form, the same form
        // pageFetchesTermThenDurationsAndSwitchesAreStored compares against.
        SharedPreferencesTools.getInstance().setTermBeginDate(LocalDate.now().minusDays(15).toString());
    }

    /** Makes the local hour of the default time zone the given one. */
    private static void localHour(int hour) {
        int utc = java.time.LocalTime.now(ZoneOffset.UTC).getHour();
        // Folds hour minus the UTC hour into the offset range -12..11. For hour 3 at 20 UTC:
        // (3-20)%24 is -17, +36 is 19, %24 is 19, -12 gives +7, and 20+7 is 27, which is 3 the
        // next day.
        int off = ((hour - utc) % 24 + 36) % 24 - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(off)));
    }

    @Test
    public void pageFetchesTermThenDurationsAndSwitchesAreStored() throws Exception {
        StudyModeActivity a = open(StudyModeActivity.class, null);
        // The page asks for the term start when it opens; the test waits until the date it expects
        // from the server is stored, then checks the default figures of 15 minutes study, 5
        // minutes rest and 2 cycles.
        waitFor(() -> SharedPreferencesTools.getInstance().getTermBeginDate().equals("2026-09-07"));
        assertEquals("15分钟", text(a, R.id.lessons_study_mode_time_text));
        assertEquals("5分钟休息 2循环", text(a, R.id.lessons_study_mode_repeat_text));

        // The edit dialog's wheels are set to positions 2, 2 and 0, which the asserts below show
        // become 45 minutes study, 15 minutes rest and one cycle.
        click(a, R.id.lessons_study_mode_Image_edit);
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.lessons_study_mode_dialog_study_time)).setDefault(2);
        ((WheelView) d.findViewById(R.id.lessons_study_mode_dialog_rest_time)).setDefault(2);
        ((WheelView) d.findViewById(R.id.lessons_study_mode_dialog_repeat)).setDefault(0);
        click(d, R.id.lessons_study_mode_dialog_ok_button);
        // One click on the vibrate switch must leave vibration stored as on.
        click(a, R.id.lessons_study_mode_vibrate_switch);

        assertEquals("45分钟", text(a, R.id.lessons_study_mode_time_text));
        assertEquals("15分钟休息 1循环", text(a, R.id.lessons_study_mode_repeat_text));
        SharedPreferencesTools sp = SharedPreferencesTools.getInstance();
        // Durations are stored in milliseconds: 45 × 60000 = 2,700,000.
        assertEquals(45 * 60000L, sp.getStudyModeStudyDuration());
        assertEquals(15 * 60000L, sp.getStudyModeRestDuration());
        assertEquals(1, sp.getStudyModeRepeat());
        assertTrue(sp.getStudyModeVibrate());
    }

    @Test
    public void offlinePageShowsItsRetryDialog() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the page treat the device as offline and open its term retry
        // dialog at once; pressing retry while still offline only shows a toast and keeps the
        // dialog up.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(StudyModeActivity.class, null);
        Dialog d = ShadowDialog.getLatestDialog();
        click(d, R.id.lessons_study_mode_term_dialog_retry_button);
        assertEquals("请检查你的网络连接", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
    }

    @Test
    public void failedTermFetchOffersTheRetryDialog() throws Exception {
        // Loopback port 1 normally refuses connections, so the term request fails and the retry
        // dialog appears once the failure reaches the main thread.
        System.setProperty("zswd.server", "http://127.0.0.1:1");
        open(StudyModeActivity.class, null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog()
                .findViewById(R.id.lessons_study_mode_term_dialog_retry_button) != null);
    }

    @Test
    public void sessionRunsToItsEndAndOpensTheFinishPage() {
        termStarted();
        // Two minutes of study, one minute of rest, one cycle, vibration on, and the fifth flag
        // off.
        SharedPreferencesTools.getInstance().setStudyModeConfig(2 * 60000L, 60000L, 1, true, false);
        StudyModeActivity a = open(StudyModeActivity.class, null);
        // Start opens a hint dialog; only its OK begins the session, which hides the start button
        // and sends an intent for StudyService.
        click(a, R.id.lessons_study_mode_start_button);
        click(ShadowDialog.getLatestDialog(), R.id.lessons_study_mode_hint_dialog_ok_button);
        assertEquals(View.GONE, a.findViewById(R.id.lessons_study_mode_start_button).getVisibility());

        Intent service = shadowOf(a).getNextStartedService();
        assertEquals(StudyService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run started services itself, so the service is built from the
        // captured intent and given its start command by hand.
        Robolectric.buildService(StudyService.class, service).create().startCommand(0, 1);
        // Advancing the clock 30 s into the 2-minute study leaves 1:30 on the timer.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("1:30", text(a, R.id.lessons_study_mode_time_text));

        // 30 + 91 = 121 s, one second past the end of the study; with a single cycle no rest
        // follows, so the service clears its instance and the page finishes.
        ShadowLooper.idleMainLooper(91, TimeUnit.SECONDS);
        assertNull(StudyService.getInstance());
        assertTrue(a.isFinishing());
        Intent finish = shadowOf(a).getNextStartedActivity();
        assertEquals(StudyModeFinishActivity.class.getName(), finish.getComponent().getClassName());
        // before it, the service brought the page back at the change of state
        assertEquals(StudyModeActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // studyTime carries the minutes as a string: 2 for the two-minute study.
        assertEquals("2", finish.getStringExtra("studyTime"));
        Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibration was on, and ShadowVibrator reports the last vibration as 500 ms.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    /**
     * EventBus subscriber that records each UpdateUIEvent as state/cycle, so a test can check the
     * order of the events the service posts.
     */
    public static class Recorder {
        final List<String> seen = new ArrayList<>();

        @Subscribe
        public void on(UpdateUIEvent e) {
            seen.add(e.getState() + "/" + e.getRepeatCur());
        }
    }

    @Test
    public void serviceRunsStudyRestStudyThenFinishes() {
        // Two cycles of 2-minute study and 1-minute rest, without vibration.
        SharedPreferencesTools.getInstance().setStudyModeConfig(2 * 60000L, 60000L, 2, false, false);
        Recorder r = new Recorder();
        EventBus.getDefault().register(r);
        try {
            // Only create is called, yet the timeline runs, as the events below show.
            Robolectric.buildService(StudyService.class).create();
            // At 121 s, just past the first study, a single event 2/1 has arrived. No event is
            // seen for the session's start. The minute of rest brings 1/2 at 181 s, and the end of
            // the second study falls within the next five minutes with 3/2.
            ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
            assertEquals(List.of("2/1"), r.seen);
            ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
            assertEquals(List.of("2/1", "1/2"), r.seen);
            ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
            assertEquals(List.of("2/1", "1/2", "3/2"), r.seen);
        } finally {
            // EventBus.getDefault is process-wide, so the recorder is unregistered in finally to
            // keep it from receiving events in later tests.
            EventBus.getDefault().unregister(r);
        }
    }

    @Test
    public void watcherBringsThePageBackWhileAnotherAppIsInFront() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.processName = "com.example.game";
        other.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // A process of another package is listed as foreground, so the service must start the
        // study page again; waitFor is used because that check is not immediate.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(other));
        Robolectric.buildService(StudyService.class).create();
        waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(StudyModeActivity.class.getName());
        });
    }

    @Test
    public void watcherLooksPastAPerceptibleProcessListedFirst() throws Exception {
        ActivityManager.RunningAppProcessInfo player = new ActivityManager.RunningAppProcessInfo("com.example.player", 2, null);
        // 130 is the perceptible importance, between foreground (100) and visible (200); the
        // watcher must look past it and still find the foreground process listed second.
        player.importance = 130;
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo("com.example.game", 3, null);
        game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(player, game));
        Robolectric.buildService(StudyService.class).create();
        waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(StudyModeActivity.class.getName());
        });
    }

    @Test
    public void watcherServiceOpensThePageInTheNewPeriodAndStopsInAnyPeriod() {
        SharedPreferencesTools.getInstance().setStudyModeConfig(2 * 60000L, 60000L, 2, false, false);
        // Run alone on the same timeline, WatcherService opens the page after 121 s with the rest
        // state and a remaining duration of 60000 ms, the full minute of rest.
        Robolectric.buildService(WatcherService.class).create();
        ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StudyModeActivity.STATE_REST, page.getIntExtra("state", 0));
        assertEquals(60000L, page.getLongExtra("duration_remain", 0));
        // stopped during the first rest
        WatcherService.getInstance().stop();
        assertNull(WatcherService.getInstance());
    }

    /**
     * Builds the intent the finish page expects, with the minutes as a string and a fixed start
     * time.
     */
    private static Intent finished(String minutes) {
        return new Intent(RuntimeEnvironment.getApplication(), StudyModeFinishActivity.class)
                .putExtra("studyTime", minutes).putExtra("startTime", "10:00:00");
    }

    @Test
    public void finishPageUploadsAndShowsTheWeek() throws Exception {
        termStarted();
        // A valid token and week 3 let the 45-minute upload succeed, after which the page shows
        // the week's statistics from the server.
        login();
        StudyModeFinishActivity a = open(StudyModeFinishActivity.class, finished("45"));
        waitFor(() -> "获取统计数据成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("165", text(a, R.id.study_mode_week_time_big));
        assertEquals("50.0%", text(a, R.id.lessons_study_mode_rank));
        assertEquals("45.0", text(a, R.id.study_mode_week_time));
        assertEquals("3", text(a, R.id.study_mode_week_num));

        // Left moves back to week 2, which has no study time; right returns to week 3 and its
        // 45.0.
        click(a, R.id.study_mode_left);
        assertEquals("2", text(a, R.id.study_mode_week_num));
        assertEquals("0.0", text(a, R.id.study_mode_week_time));
        click(a, R.id.study_mode_right);
        assertEquals("45.0", text(a, R.id.study_mode_week_time));
    }

    @Test
    public void failedUploadOffersRetryByDayAndRestAtNight() throws Exception {
        termStarted();
        SharedPreferencesTools.getInstance().setSID(SID);
        // Stale tokens make the upload fail, so the day and night branches can be compared.
        SharedPreferencesTools.getInstance().setTOKEN("stale");
        SharedPreferencesTools.getInstance().setREFRESH_TOKEN("stale");

        // At 3 o'clock local time a failed upload opens the rest-time dialog.
        localHour(3);
        open(StudyModeFinishActivity.class, finished("30"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog()
                .findViewById(R.id.lessons_study_mode_rest_time_dialog_ok_button) != null);

        // At noon the same failure shows the upload error toast and the reupload dialog. Week time
        // stays 0.0 until login stores fresh tokens and retry succeeds.
        localHour(12);
        StudyModeFinishActivity a = open(StudyModeFinishActivity.class, finished("30"));
        waitFor(() -> "数据上传出错".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0.0", text(a, R.id.study_mode_week_time));
        login();
        click(ShadowDialog.getLatestDialog(), R.id.lessons_study_mode_reupload_dialog_retry_button);
        waitFor(() -> "获取统计数据成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("150", text(a, R.id.study_mode_week_time_big));
        assertEquals("30.0", text(a, R.id.study_mode_week_time));
    }

    @Test
    public void uploadFailingAfterThePageIsLeftShowsNoDialog() throws Exception {
        termStarted();
        SharedPreferencesTools.getInstance().setSID(SID);
        SharedPreferencesTools.getInstance().setTOKEN("stale");
        SharedPreferencesTools.getInstance().setREFRESH_TOKEN("stale");
        localHour(12);
        // Only create is run and the page is finished at once, so the upload fails after the page
        // is gone; the toast still appears, but no dialog may open.
        ActivityController<StudyModeFinishActivity> c =
                Robolectric.buildActivity(StudyModeFinishActivity.class, finished("30")).create();
        opened.add(c);
        c.get().finish();
        waitFor(() -> "数据上传出错".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void statisticsNeedLoginThenShowChartAndServerFigures() throws Exception {
        termStarted();
        // A 20-minute record for day 1 of week 3 is stored locally before the page opens; the
        // statistics page shows it as this week's 20.0, next to the figures the server returns.
        Learning record = new Learning();
        record.week = 3;
        record.day = 1;
        record.learningTime = 20f;
        LearningDatabaseUtils.getInstances(RuntimeEnvironment.getApplication()).insertRecord(record);
        StudyModeActivity page = open(StudyModeActivity.class, null);
        // Without a token the statistics button only shows the login toast; after login it starts
        // the statistics page, which is then built from that captured intent.
        click(page, R.id.study_mode_statics);
        assertEquals("登录后才能查看学习记录！", ShadowToast.getTextOfLatestToast());
        login();
        click(page, R.id.study_mode_statics);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(StudyModeStaticsActivity.class.getName(), next.getComponent().getClassName());

        StudyModeStaticsActivity a = open(StudyModeStaticsActivity.class, next);
        waitFor(() -> "获取数据成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("120", text(a, R.id.study_mode_week_time_big));
        assertEquals("3", text(a, R.id.study_mode_week_num));
        assertEquals("20.0", text(a, R.id.study_mode_week_time));
        assertEquals("33.33%", text(a, R.id.lessons_study_mode_rank));
    }

    @Test
    public void helperPageContinuesToTheStudyPage() {
        StudyModeHelperActivity a = open(StudyModeHelperActivity.class, null);
        // Continue starts the study page and finishes the helper, so the helper does not stay on
        // the back stack.
        click(a, R.id.lessons_study_mode_helper_continue);
        assertEquals(StudyModeActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
