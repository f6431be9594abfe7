/*
 * Robolectric tests of room booking: the home grid in FragmentHolderActivity, the place and date
 * pickers, the booking form, cancelling and the rules page. setUp starts a CampusServer, signs in
 * with the library password, clears the booking preferences, marks the rules as read and clears
 * AppointRoomData.isHaveToRefresh. Each page opened from home is followed through next, which
 * builds the page from the intent the home started. Returning is done by resumeHome, which pauses
 * and resumes the home and waits for the refresh toast, as openHome does on first load. Error
 * cases either serve a bad body through LessonsTestSupport.serve or stop the server.
 */
package zq.whu.zswd.ui.life.appointroom;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import server.CampusServer;
import zq.whu.zswd.net.token.TokenUtils;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.ui.lesson.LessonsTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking against the replacement server; B1 room 602 at 11:30 is held by the staff every day. */
@RunWith(RobolectricTestRunner.class)
public class AppointRoomTest {
    private CampusServer server;
    private ActivityController<FragmentHolderActivity> home;

    @Before
    public void setUp() {
        server = CampusServer.start(0);
        System.setProperty("zswd.server", server.url());
        SharedPreferencesTools.getInstance().clearAll();
        SharedPreferencesTools.getInstance().setSID("2014301500001");
        SharedPreferencesTools.getInstance().setPWD_LIB("lib123");
        // A token is needed before any booking request; the no-argument getToken is expected to
        // use the SID and library password stored just above.
        assertEquals(TokenUtils.TOKEN_SUCCEED, TokenUtils.getToken());
        SharedPreferencesUtil.getInstance().clearData();
        SharedPreferencesUtil.getInstance().setHaveReadStatement(true);
        // Static flag shared between pages, cleared so a value set in an earlier test does not
        // carry over.
        AppointRoomData.isHaveToRefresh = false;
    }

    @After
    public void tearDown() {
        System.clearProperty("zswd.server");
        server.stop();
    }

    @Test
    public void homeShowsTodaysGridAndRefreshes() throws Exception {
        openHome();
        LocalDate today = LocalDate.now();
        // The date button shows month 月, day 日 and the weekday character in brackets, built here
        // the same way from today.
        assertEquals(today.getMonthValue() + "月" + today.getDayOfMonth() + "日(" + weekday(today) + ")",
                text(R.id.appointroom_change_date));
        assertEquals("空闲", text(R.id.b1p_1_0800));
        assertEquals("不可用", text(R.id.b1p_2_1130));
        // The toast is reset so the wait sees the refresh's own toast, not the one left by
        // openHome.
        ShadowToast.reset();
        home.get().findViewById(R.id.appointroom_home_activity_refresh).performClick();
        waitToast("刷新成功");
    }

    @Test
    public void changingAreaAndDateShowsThatGrid() throws Exception {
        openHome();
        home.get().findViewById(R.id.appointroom_change_place).performClick();
        Activity place = next(SelectPlaceActivity.class);
        drag(place.findViewById(R.id.selectPlacePicker), -100000); // the last one
        place.findViewById(R.id.appointroom_select_place_confirm).performClick();
        assertTrue(place.isFinishing());

        home.get().findViewById(R.id.appointroom_change_date).performClick();
        Activity date = next(SelectDateActivity.class);
        AppointRoomPicker days = (AppointRoomPicker) date.findViewById(R.id.selectDayPicker);
        drag(days, -100000); // the last day of the month
        // The day picker holds one entry per day of the month, so its size is the last day's
        // number; that day's weekday must match the label.
        LocalDate last = LocalDate.now().withDayOfMonth(days.getData().size());
        assertEquals("周" + weekday(last), ((TextView) date.findViewById(R.id.dayOfWeekTextView)).getText().toString());
        date.findViewById(R.id.appointroom_select_date_confirm).performClick();

        // Returning to the home reloads the grid for the chosen area and date.
        resumeHome();
        assertEquals("信学分馆团体研修室", text(R.id.appointroom_change_place));
        assertEquals(last.getMonthValue() + "月" + last.getDayOfMonth() + "日(" + weekday(last) + ")",
                text(R.id.appointroom_change_date));
        assertEquals("不可用", text(R.id.ip_1_0800)); // room 1801 at 8:00, held every day
        assertEquals("空闲", text(R.id.ip_2_0800));
    }

    @Test
    public void bookingAFreeSlotShowsItBooked() throws Exception {
        openHome();
        book(R.id.b1p_1_0800);
        resumeHome();
        // The slot reads as booked only after the home reloads on resume.
        assertEquals("已订", text(R.id.b1p_1_0800));
    }

    @Test
    public void cancellingOnesBookingFreesTheSlot() throws Exception {
        openHome();
        book(R.id.b1p_1_0800);
        resumeHome();
        // Tapping one's own booked slot opens the cancel page with the room name and the theme
        // typed in the form.
        home.get().findViewById(R.id.b1p_1_0800).performClick();
        Activity cancel = next(CancelAppointmentActivity.class);
        assertEquals("B1个人研修室1号", ((TextView) cancel.findViewById(R.id.appointroom_cancel_appoint_room_name)).getText().toString());
        assertEquals("讨论", ((TextView) cancel.findViewById(R.id.appointroom_cancel_appoint_theme)).getText().toString());
        cancel.findViewById(R.id.appointroom_cancel_appoint_submit).performClick();
        // A successful cancel shows its toast and closes the page; the next reload shows the slot
        // free again.
        waitToast("取消预约成功");
        assertTrue(cancel.isFinishing());
        resumeHome();
        assertEquals("空闲", text(R.id.b1p_1_0800));
    }

    @Test
    public void theGridLoadsOnlyAfterTheRulesAreAccepted() throws Exception {
        // With the rules unread the home opens StatementActivity first, and its grid shows
        // placeholders until the rules are accepted and the home is resumed.
        SharedPreferencesUtil.getInstance().setHaveReadStatement(false);
        home = Robolectric.buildActivity(FragmentHolderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FragmentHolderActivity.class)).setup();
        Activity rules = next(StatementActivity.class);
        assertEquals("--", text(R.id.b1p_1_0800));
        rules.findViewById(R.id.appointroom_statement_accept).performClick();
        assertTrue(rules.isFinishing());
        resumeHome();
        assertEquals("空闲", text(R.id.b1p_1_0800));
    }

    @Test
    public void aSlotBookedByAnotherIsRefused() throws Exception {
        openHome();
        assertEquals("研修室已被他人预约", submit(R.id.b1p_2_1130, "a@whu.edu.cn"));
    }

    @Test
    public void aSecondBookingIsRefused() throws Exception {
        openHome();
        book(R.id.b1p_1_0800);
        // With one booking stored, a second slot is refused even though it is a different room at
        // the same time.
        assertEquals("已有已预约的研修室,不能重复预约~", submit(R.id.b1p_3_0800, "a@whu.edu.cn"));
    }

    @Test
    public void aPastDateIsRefused() throws Exception {
        openHome();
        home.get().findViewById(R.id.appointroom_change_date).performClick();
        Activity date = next(SelectDateActivity.class);
        // A long downward drag moves the year wheel to the year noted, which is in the past, so
        // the form refuses the booking.
        drag(date.findViewById(R.id.selectYearPicker), 100000); // 2014
        date.findViewById(R.id.appointroom_select_date_confirm).performClick();
        resumeHome();
        assertEquals("过去了的日期不能预约哟~", submit(R.id.b1p_1_0800, "a@whu.edu.cn"));
    }

    @Test
    public void anEmailWithoutAtIsRefused() throws Exception {
        openHome();
        // An email without @ is refused by the form's own check.
        assertEquals("邮箱地址不合法", submit(R.id.b1p_1_0800, "a.whu.edu.cn"));
    }

    @Test
    public void aTapOnTheYearWheelKeepsThisYear() throws Exception {
        openHome();
        home.get().findViewById(R.id.appointroom_change_date).performClick();
        Activity date = next(SelectDateActivity.class);
        // A drag of zero is a tap and must leave the year unchanged.
        drag(date.findViewById(R.id.selectYearPicker), 0);
        date.findViewById(R.id.appointroom_select_date_confirm).performClick();
        assertEquals(LocalDate.now().getYear(), AppointRoomData.currentYear);
    }

    @Test
    public void anUnreadableStatusIsNotShownAsRefreshed() throws Exception {
        openHome();
        // HTML in place of the expected status makes the refresh report failure instead of
        // success.
        HttpServer busy = LessonsTestSupport.serve("<html>busy</html>");
        try {
            ShadowToast.reset();
            home.get().findViewById(R.id.appointroom_home_activity_refresh).performClick();
            waitToast("刷新失败");
        } finally {
            busy.stop(0);
        }
    }

    // A request that cannot reach the server ends in a notice instead of an endless wait.

    @Test
    public void aFailedStatusLoadIsReported() throws Exception {
        openHome();
        // Stopping the server after the home has loaded makes the next request fail to connect.
        server.stop();
        ShadowToast.reset();
        home.get().findViewById(R.id.appointroom_home_activity_refresh).performClick();
        waitToast("未知错误");
    }

    @Test
    public void aFailedBookingIsReported() throws Exception {
        openHome();
        server.stop();
        assertEquals("未知错误", submit(R.id.b1p_1_0800, "a@whu.edu.cn"));
    }

    @Test
    public void aFailedCancelIsReported() throws Exception {
        openHome();
        book(R.id.b1p_1_0800);
        resumeHome();
        // The server stops only after the booking is made, so the cancel page still opens from the
        // stored booking and only its submit fails.
        server.stop();
        home.get().findViewById(R.id.b1p_1_0800).performClick();
        Activity cancel = next(CancelAppointmentActivity.class);
        ShadowToast.reset();
        cancel.findViewById(R.id.appointroom_cancel_appoint_submit).performClick();
        waitToast("未知错误");
    }

    // ---- helpers ----

    private void openHome() throws Exception {
        // Toasts are reset so the wait matches this load's refresh toast.
        ShadowToast.reset();
        home = Robolectric.buildActivity(FragmentHolderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FragmentHolderActivity.class)).setup();
        waitToast("刷新成功");
    }

    private void resumeHome() throws Exception {
        ShadowToast.reset();
        // pause then resume runs the home's resume path again; the refresh toast awaited
        // afterwards shows that the grid was reloaded.
        home.pause().resume();
        waitToast("刷新成功");
    }

    private void book(int seat) throws Exception {
        assertEquals("预约成功", submit(seat, "a@whu.edu.cn"));
        // Waits until SharedPreferencesUtil reports a booking, which the second-booking and cancel
        // tests depend on.
        waitFor(() -> SharedPreferencesUtil.getInstance().haveAppointment());
    }

    /** Opens the form of a seat, fills it, submits it and gives the toast it ends with. */
    private String submit(int seat, String email) throws Exception {
        home.get().findViewById(seat).performClick();
        Activity form = next(AppointActivity.class);
        ((EditText) form.findViewById(R.id.appointroom_appoint_theme)).setText("讨论");
        ((EditText) form.findViewById(R.id.appointroom_appoint_phone)).setText("13800000000");
        ((EditText) form.findViewById(R.id.appointroom_appoint_email)).setText(email);
        ShadowToast.reset();
        form.findViewById(R.id.appointroom_appoint_submit).performClick();
        // Waits for any toast, because success and each refusal end in different texts; the caller
        // compares them.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private <T extends Activity> T next(Class<T> cls) {
        // Only intents started by the home activity are read, so each page must be opened from the
        // home; the target class is checked before the page is built.
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) home.get().findViewById(id)).getText().toString();
    }

    private static String weekday(LocalDate d) {
        // getValue runs from 1 for Monday to 7 for Sunday, so subtracting one indexes the seven
        // characters starting from Monday.
        return String.valueOf("一二三四五六日".charAt(d.getDayOfWeek().getValue() - 1));
    }

    /**
     * Sends down, a move by dy and up at one x within 20 ms; the sign of dy picks the direction, a
     * very large value carries the wheel to an end, and 0 acts as a tap.
     */
    private static void drag(View picker, float dy) {
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
    }

    private static void waitToast(String text) throws Exception {
        // waitFor never fails on timeout, so this assert is what fails the test when the toast
        // never comes.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // Never asserts: it polls up to 200 times with 50 ms sleeps and then always idles the
        // looper once more, so work posted just as the condition became true still runs.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }
}
