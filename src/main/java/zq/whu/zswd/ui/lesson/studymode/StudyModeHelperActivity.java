/*
 * Shows a page before study mode, with one of two backgrounds picked at random; its continue
 * button opens the study mode page and closes this one.
 */
package zq.whu.zswd.ui.lesson.studymode;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.Random;

import zq.whu.zswd.ui.R;

public class StudyModeHelperActivity extends Activity {
    ImageView continue_btn;
    View rootLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 21 the status bar is made translucent, so the background shows behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.lessons_study_mode_helper_activity);
        continue_btn = (ImageView) findViewById(R.id.lessons_study_mode_helper_continue);
        rootLayout = findViewById(R.id.lessons_study_mode_helper_root);
        // 开启的图片随机
        Random rand = new Random();
        // nextInt(2) gives 0 or 1, so each background is picked about half the time; 0 picks the
        // chihu image.
        int back = rand.nextInt(2);
        rootLayout.setBackgroundResource(back==0?R.drawable.bg_study_mode_helper_chihu:R.drawable.bg_study_mode_helper_taokela);
        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A running WatcherService opens the page with its own period, remaining time,
                // repeat count and start time; without one, StudyModeActivity starts with no
                // extras.
                if(WatcherService.getInstance()!=null)
                WatcherService.getInstance().showStudyModeActivity();
                else{
                    Intent intent=new Intent(StudyModeHelperActivity.this,StudyModeActivity.class);
                    startActivity(intent);
                }
                // Finishing keeps the helper off the back stack, so back does not return to it.
                StudyModeHelperActivity.this.finish();
            }
        });
    }
}
