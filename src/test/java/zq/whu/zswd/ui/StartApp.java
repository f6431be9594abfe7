/*
 * Renders the app's screens to PNG files for a person to view. The single run follows the same
 * steps as a user would, and save() draws a view's window into a bitmap and writes it under the
 * build folder. save() first idles the looper, so what is drawn is the state after posted work has
 * run. The server and its system property are always undone in finally, even after a failed step.
 */
package zq.whu.zswd.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.CampusServer;
import zq.whu.zswd.ui.news.NewsTestSupport;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.ui.user.UserInfoDialog;

/**
 * Starts the program for a person to look at; not one of the tests (its name does not end in Test),
 * run it with {@code mvn -B test -Dtest=StartApp}. It runs the replacement server (stubs/server) on a
 * free local port, points zswd.server at it, starts MyApplication and MainActivity, shows each of
 * the three tabs, logs in as the sample student 2014301500001 through the me tab's dialog and shows
 * the lessons and me tabs again, saving a picture of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        CampusServer server = NewsTestSupport.startServer();
        try {
            // Clears stored preferences so the app opens logged out and the first three pictures
            // show that state.
            SharedPreferencesTools.getInstance().clearAll();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ViewPager pager = (ViewPager) activity.findViewById(R.id.main_viewpager);
            RecyclerView news = (RecyclerView) activity.findViewById(R.id.news_tab_recyclerview);
            // Waits for the news list to get its adapter so that the news picture is not empty.
            waitFor(() -> news.getAdapter() != null);
            String[] names = {"1-lessons", "2-news", "3-me"};
            for (int i = 0; i < names.length; i++) {
                // With smooth scrolling off, the page switches at once, so the picture shows the
                // target page and not a halfway slide.
                pager.setCurrentItem(i, false);
                save(activity.getWindow().getDecorView(), names[i]);
            }

            activity.findViewById(R.id.me_tab_info_name).performClick();
            idle();
            UserInfoDialog dialog = (UserInfoDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.user_info_dialog_edu_sid)).setText("2014301500001");
            ((EditText) dialog.findViewById(R.id.user_info_dialog_edu_pwd)).setText("edu123");
            // Saved before OK is pressed, so the typed student id and password appear in the
            // picture.
            save(dialog.getWindow().getDecorView(), "4-login");
            dialog.findViewById(R.id.user_info_dialog_edu_ok).performClick();
            // Waits for the dialog to close rather than a fixed time, since the login goes to the
            // local server; after about 200 tries it moves on anyway.
            waitFor(() -> !dialog.isShowing());
            save(activity.getWindow().getDecorView(), "5-me-logged-in");
            pager.setCurrentItem(0, false);
            save(activity.getWindow().getDecorView(), "6-lessons-logged-in");
        } finally {
            // Keeps later code in the same JVM from being sent to a server that is about to stop.
            System.clearProperty("zswd.server");
            server.stop();
        }
    }

    /** Draws the view into target/screens/NAME.png (the build folder the test classes are in). */
    private static void save(View view, String name) throws Exception {
        idle();
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // the build folder holds the resources aapt made, as test_config.properties says
        Properties config = new Properties();
        // Robolectric's test_config.properties names the resource APK, whose folder is used as the
        // build folder.
        try (InputStream in = StartApp.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        File buildDir = new File(config.getProperty("android_resource_apk")).getParentFile();
        File file = new File(buildDir, "screens/" + name + ".png");
        // Creates the screens folder on first use; a folder that already exists is fine.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }
}
