/*
 * Shows the appointment statement and records the answer. Accepting stores the read flag in
 * SharedPreferencesUtil and sets the shared AppointRoomData flags. Declining only closes the
 * screen and changes no state.
 */
package zq.whu.zswd.ui.life.appointroom;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import zq.mdlib.mdwidget.ButtonFlat;
import zq.whu.zswd.ui.R;

/**
 * 预约须知，同意后才加载研修室使用情况
 */
public class StatementActivity extends Activity {

    private ButtonFlat accept, decline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointroom_statement_activity_layout);

        accept = (ButtonFlat) findViewById(R.id.appointroom_statement_accept);
        decline = (ButtonFlat) findViewById(R.id.appointroom_statement_decline);

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferencesUtil.getInstance().setHaveReadStatement(true);
                // Both static flags are set before finish(), so they are already in place when the
                // previous screen resumes.
                AppointRoomData.isReadingStatement = false;
                //回到预约主界面时刷新
                AppointRoomData.isHaveToRefresh = true;
                finish();
            }
        });

        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
