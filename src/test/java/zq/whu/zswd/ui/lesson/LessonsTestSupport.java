/*
 * Shared helpers for the lesson UI tests. They reset the singleton stores and preferences, start
 * either the stub campus server or a server with one fixed body, sign in through the real token
 * and term calls, and set the term's start so the current week is known. They also build Lessons
 * records, run the main looper until a condition holds, and find shown text. until waits for any
 * GetInfoThread to finish before each looper run, because of the shared connection described on
 * until.
 */
package zq.whu.zswd.ui.lesson;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.concurrent.Callable;

import server.CampusServer;
import zq.whu.zswd.db.AbroadGPADatabaseUtils;
import zq.whu.zswd.db.CoursesDatabaseUtils;
import zq.whu.zswd.db.GPADatabaseUtils;
import zq.whu.zswd.db.GraduateGPADatabaseUtils;
import zq.whu.zswd.db.LessonsDatabaseUtils;
import zq.whu.zswd.net.GetInfoThread;
import zq.whu.zswd.net.info.InfoNetUtils;
import zq.whu.zswd.net.token.TokenUtils;
import zq.whu.zswd.nodes.lessons.Lessons;
import zq.whu.zswd.tools.SharedPreferencesTools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Fresh stores, the replacement server, a signed-in student, polling and finding shown text. */
public final class LessonsTestSupport {

    /** The singletons would keep the stores of an earlier test's application. */
    public static void resetStores() {
        LessonsDatabaseUtils.lessonsDatabaseUtils = null;
        CoursesDatabaseUtils.coursesDatabaseUtils = null;
        GPADatabaseUtils.gpaDatabaseUtils = null;
        GraduateGPADatabaseUtils.graduateGPADatabaseUtils = null;
        AbroadGPADatabaseUtils.abroadGPADatabaseUtils = null;
        // Preferences are shared too, so they are cleared along with the stores.
        SharedPreferencesTools.getInstance().clearAll();
    }

    public static CampusServer startServer() {
        // Port 0 lets the system pick a free port; zswd.server then tells the app where the server
        // is.
        CampusServer s = CampusServer.start(0);
        System.setProperty("zswd.server", s.url());
        return s;
    }

    public static void stopServer(CampusServer s) {
        System.clearProperty("zswd.server");
        s.stop();
    }

    /** A server answering every request with 200 and body; zswd.server points at it until stopped. */
    public static HttpServer serve(String body) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            // The body is fixed, so its byte length is sent as the exact Content-Length.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        // Overwrites zswd.server, so every later request goes here and not to the campus server.
        System.setProperty("zswd.server", "http://127.0.0.1:" + s.getAddress().getPort());
        return s;
    }

    /** Signs in as the login dialog does: a token for the given passwords, then the term settings. */
    public static void signIn(String sid, String eduPwd, String infoPwd) {
        SharedPreferencesTools sp = SharedPreferencesTools.getInstance();
        sp.setSID(sid);
        sp.setPWD_EDU(eduPwd);
        sp.setPWD_INFO(infoPwd);
        // A failed token or term call fails the test here, before any screen depends on it.
        assertEquals(TokenUtils.TOKEN_SUCCEED, TokenUtils.getToken());
        assertEquals(InfoNetUtils.INFO_SUCCEED, InfoNetUtils.getTermInfo());
    }

    /** A term that began a little more than `weeks` weeks ago: this is week weeks + 1. */
    public static void termBeganWeeksAgo(int weeks) {
        // Going back 7 weeks plus 3 days puts today mid-week, not at a week boundary. For weeks =
        // 2 the start is 17 days back, which is day 18 of the term and so week 3; for weeks = 0 it
        // is 3 days back, week 1.
        LocalDate begin = LocalDate.now().minusDays(7L * weeks + 3);
        // Month and day are written without zero padding.
        SharedPreferencesTools.getInstance().setTermBeginDate(begin.getYear() + "-"
                + begin.getMonthValue() + "-" + begin.getDayOfMonth());
    }

    public static Lessons lesson(String name, String location, int weekday, int begin, int over,
                                 int weekFrom, int weekTo) {
        Lessons l = new Lessons();
        // Name, weekday and first period together form the key, e.g. 数据结构 on day 4 from period 3
        // gives 数据结构43, so records that differ in any of these stay distinct.
        l.identifier = name + weekday + begin;
        l.name = name;
        l.instructor = "王建国";
        l.location = location;
        l.weekday = weekday;
        l.class_begin = begin;
        l.class_over = over;
        l.week_from = weekFrom;
        l.week_to = weekTo;
        return l;
    }

    /**
     * Runs the main looper (and its clock) until the condition holds, up to 10 s. The looper runs
     * only while no worker thread of the app is running: the stores close their shared connection
     * after each call, so a read on the main thread during a worker's writes can fail.
     */
    public static void until(Callable<Boolean> condition) throws Exception {
        // Each of the 200 rounds idles 50 ms of looper time and then sleeps 50 ms of real time.
        for (int i = 0; i < 200; i++) {
            while (workerRunning()) Thread.sleep(10);
            // idleFor moves the looper clock forward, so delayed posts come due as well as
            // immediate ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            Thread.sleep(50);
        }
        // Unlike the waitFor helpers elsewhere, a condition that never holds fails the test.
        throw new AssertionError("timed out");
    }

    private static boolean workerRunning() {
        // Checks every live thread in the JVM for an app worker.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof GetInfoThread && t.isAlive()) return true;
        }
        return false;
    }

    /** The shown TextView under root whose text is exactly text, or null. */
    public static TextView text(View root, String text) {
        // Hidden views never match, so a copy of the text on a hidden page is skipped; the first
        // shown match in depth-first order wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)
                && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = text(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
