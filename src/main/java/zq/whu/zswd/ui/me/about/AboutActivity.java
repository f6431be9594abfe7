/*
 * Shows the app's version name in the about layout and reports each resume and pause of the screen
 * to the Umeng analytics agent, paired call for call.
 */
package zq.whu.zswd.ui.me.about;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import zq.whu.zswd.ui.R;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView versionText = (TextView) findViewById(R.id.about_version);
        String version = "";
        try {
            // The version is read from the PackageInfo of the running package's own name. A null
            // versionName leaves the text empty rather than showing the label alone.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionText.setText(version == null ? "" : "版本 " + version);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
