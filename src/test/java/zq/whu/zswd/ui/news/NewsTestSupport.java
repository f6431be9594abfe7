/*
 * Shared setup and waiting helpers for the news tests. startServer points FileCache at the current
 * test's storage, starts a CampusServer and publishes its URL. stopServer undoes that in the
 * opposite order after waiting. until is a bounded polling loop over the main looper. awaitFetches
 * builds on it by scanning every other thread's stack for app or image-loader frames.
 */
package zq.whu.zswd.ui.news;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import server.CampusServer;
import zq.whu.zswd.tools.FileCache;

/** The replacement server, a fresh FileCache on the test's storage, polling and waiting for fetches. */
public final class NewsTestSupport {

    public static CampusServer startServer() throws Exception {
        // FileCache writes under external storage when mounted; a new instance takes this test's
        // directory (the singleton would keep a directory of an earlier test).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Reflection on the private static field "fileCache". Renaming that field makes this throw
        // NoSuchFieldException and fails every news test at setup.
        Field f = FileCache.class.getDeclaredField("fileCache");
        f.setAccessible(true);
        f.set(null, null);
        CampusServer s = CampusServer.start(0);
        // Set only after start, since the URL, port included, is known only then.
        System.setProperty("zswd.server", s.url());
        return s;
    }

    public static void stopServer(CampusServer s) throws Exception {
        // Order matters: in-flight fetches are answered while the server still runs, and only then
        // is the property cleared and the server stopped.
        awaitFetches();
        System.clearProperty("zswd.server");
        s.stop();
    }

    /** Idles the main looper until the condition holds, up to 10 s. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds with a 50 ms sleep each, so about 10 s plus idling time. A condition
        // already true after the first idle returns without sleeping.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Waits until no other thread runs the app's code or an image download, running on the main looper
     * what they posted, so that a test's fetches answer before it stops the server and nothing of
     * them is delivered in the next test.
     */
    public static void awaitFetches() throws Exception {
        until(() -> {
            // A thread seen busy means not done yet. Otherwise the looper is idled and the threads
            // are checked again, because posted results can start new fetches.
            if (fetching()) return false;
            ShadowLooper.idleMainLooper(); // what the last ones posted may start further fetches
            return !fetching();
        });
    }

    private static boolean fetching() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            // The calling thread is skipped because its own stack holds the test classes, which
            // are also under zq.whu.zswd.
            if (e.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : e.getValue()) {
                String c = frame.getClassName();
                // Any frame of the app's packages or of the image loader's load task counts, so a
                // thread merely blocked inside app code also counts as fetching.
                if (c.startsWith("zq.whu.zswd.")
                        || c.equals("com.nostra13.universalimageloader.core.LoadAndDisplayImageTask")) return true;
            }
        }
        return false;
    }

    /** True once an image view shows a downloaded bitmap rather than a placeholder resource. */
    public static boolean showsLoadedImage(ImageView v) {
        Drawable d = v.getDrawable();
        // The Robolectric shadow reports -1 for a drawable not created from a resource id, which
        // separates a decoded download from a placeholder resource.
        return d instanceof BitmapDrawable && Shadows.shadowOf(d).getCreatedFromResId() == -1;
    }
}
