/*
 * Shows the stored TaoKeLa account in two fields. Save writes both values to
 * SharedPreferencesTools, shows a toast and closes; back closes without saving.
 */
package zq.whu.zswd.ui.lesson.taokela;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;

import zq.mdlib.mdwidget.ButtonFlat;
import zq.mdlib.mdwidget.ButtonIcon;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.view.toast.ToastUtil;

/**
 * 淘课啦：显示并保存淘课啦账号
 */
public class TaoKeLaActivity extends AppCompatActivity {

    private ButtonIcon taoKeLaBack;
    private EditText taoKeLaSid;
    private EditText taoKeLaPassword;
    private ButtonFlat taoKeLaSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //改变状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        setContentView(R.layout.lessons_taokela_activity);
        // init must follow setContentView, because findViews looks the widgets up in that layout.
        init();
    }

    private void init() {
        findViews();
        taoKeLaSid.setText(SharedPreferencesTools.getInstance().getTaoKeLaSid());
        taoKeLaPassword.setText(SharedPreferencesTools.getInstance().getTaoKeLaPassword());

        taoKeLaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        taoKeLaSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are stored as typed, so clearing a field stores an empty string.
                SharedPreferencesTools.getInstance().setTaoKeLaSid(taoKeLaSid.getText().toString());
                SharedPreferencesTools.getInstance().setTaoKeLaPassword(taoKeLaPassword.getText().toString());
                ToastUtil.showSystemToast(TaoKeLaActivity.this, "淘课啦账号已保存");
                finish();
            }
        });
    }

    private void findViews() {
        // The casts need the layout to use ButtonIcon and ButtonFlat for these ids; any other type
        // throws ClassCastException.
        taoKeLaBack = (ButtonIcon) findViewById(R.id.lessons_taokela_back);
        taoKeLaSid = (EditText) findViewById(R.id.lessons_taokela_sid);
        taoKeLaPassword = (EditText) findViewById(R.id.lessons_taokela_password);
        taoKeLaSave = (ButtonFlat) findViewById(R.id.lessons_taokela_save);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause of this screen are both reported to the analytics library.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
