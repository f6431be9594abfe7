/*
 * Bottom-anchored, full-width dialog that lets the user pick a study length, a rest length and a
 * repeat count from three wheels, then hands the parsed values to StudyModeActivity.changeConfig.
 * The activity reference is kept from construction. onCreate inflates the layout, binds the views,
 * then fills the wheels and wires the buttons, so findViews must run before showContent. Values
 * are recovered by cutting digits out of the displayed wheel labels, so the labels and the parsing
 * in the OK handler have to change together.
 */
package zq.whu.zswd.ui.lesson.studymode;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jp.wheelview.WheelView;

import java.util.ArrayList;

import zq.mdlib.mdwidget.ButtonFlat;
import zq.whu.zswd.ui.R;

public class DurationConfigDialog extends Dialog {
    ButtonFlat OKButton;
    ButtonFlat cancelButton;
    WheelView studyTimeWheel;
    WheelView restTimeWheel;
    WheelView repeatWheel;
    StudyModeActivity studyModeActivity;

    /**
     * Package-private, so only code in this package (the activity) builds it. The no-title feature
     * is requested here because it must be set before setContentView runs in onCreate.
     */
    DurationConfigDialog(StudyModeActivity studyModeActivity) {
        super(studyModeActivity, R.style.theme_dialog);
        this.studyModeActivity = studyModeActivity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.lessons_study_mode_dialog);
        findViews();
        showContent();
    }

    private void findViews() {
        OKButton = (ButtonFlat) findViewById(R.id.lessons_study_mode_dialog_ok_button);
        cancelButton = (ButtonFlat) findViewById(R.id.lessons_study_mode_dialog_cancel_button);
        studyTimeWheel = (WheelView) findViewById(R.id.lessons_study_mode_dialog_study_time);
        restTimeWheel = (WheelView) findViewById(R.id.lessons_study_mode_dialog_rest_time);
        repeatWheel = (WheelView) findViewById(R.id.lessons_study_mode_dialog_repeat);
    }

    private void showContent() {

        ArrayList<String> studyTimeText = new ArrayList<>();
        studyTimeText.add("15分钟学习");
        studyTimeText.add("30分钟学习");
        studyTimeText.add("45分钟学习");
        studyTimeText.add("60分钟学习");

        ArrayList<String> restTimeText = new ArrayList<>();
        restTimeText.add("3分钟休息");
        restTimeText.add("5分钟休息");
        restTimeText.add("15分钟休息");

        ArrayList<String> repeatText = new ArrayList<>();
        repeatText.add("循环1次");
        repeatText.add("循环2次");
        repeatText.add("循环3次");
        studyTimeWheel.setData(studyTimeText);
        restTimeWheel.setData(restTimeText);
        repeatWheel.setData(repeatText);

        OKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first two characters of every study label are the minutes, e.g. "45分钟学习"
                // gives 45 * 60 * 1000 = 2700000 ms.
                long studyDuration = Long.parseLong(studyTimeWheel.getSelectedText().substring(0,2))*60*1000;
                long restDuration;
                // Index 2 is the only two-digit rest label ("15分钟休息"). The others have one leading
                // digit, so "5分钟休息" takes the else branch and yields 300000 ms.
                if(restTimeWheel.getSelected()==2){
                    restDuration = Long.parseLong(restTimeWheel.getSelectedText().substring(0,2))*60*1000;
                }else{
                    restDuration = Long.parseLong(restTimeWheel.getSelectedText().substring(0,1))*60*1000;
                }
                // Characters 2..3 of "循环2次" are the digit, giving 2; this parsing holds only while
                // every count stays a single digit.
                int repeatWhole = Integer.parseInt(repeatWheel.getSelectedText().substring(2,3));
                studyModeActivity.changeConfig(studyDuration,restDuration,repeatWhole);
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        // Runs inside onCreate, once the window exists, to pin the dialog to the bottom edge at
        // full screen width.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }
}
