/*
 * Shows the static help layout and reports each resume and pause of the screen to the Umeng
 * analytics agent. It holds no state of its own.
 */
package zq.whu.zswd.ui.me.help;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

import zq.whu.zswd.ui.R;

/**
 * 帮助：三个标签页各做什么
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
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
