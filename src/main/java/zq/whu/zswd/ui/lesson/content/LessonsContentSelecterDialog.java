/*
 * Lets the user pick a week from 1 to 50 and broadcasts the choice. The current week is read from
 * DateTools at construction; it is the picker's start value and what Reset returns to. OK sends
 * "zq.whu.zswd.lessons.select" with the chosen week in the "page" extra, then closes; Cancel only
 * closes.
 */
package zq.whu.zswd.ui.lesson.content;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import zq.mdlib.mdwidget.ButtonFlat;
import zq.whu.zswd.tools.DateTools;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.view.numberpicker.NumberPicker;

public class LessonsContentSelecterDialog extends Dialog {

	private ButtonFlat selectCancel, selectOk, selectReset;
	private NumberPicker selectNumberPicker;
	
	private Context mContext;
	/**
	 * The value 1 stands only until the constructor replaces it with DateTools.getNowWeek().
	 */
	private int currentWeek = 1;
	
	public LessonsContentSelecterDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		// Read once, so a dialog kept open across a week boundary still resets to the week it was
		// built in.
		currentWeek = DateTools.getNowWeek();
	}

	public LessonsContentSelecterDialog(Context context) {
		this(context, R.style.theme_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lessons_content_week_select_dialog);
		init();
	}

	private void init() {
		findViews();
		selectNumberPicker.setMinValue(1);
		// The upper bound of 50 matches the week_to limit that LessonsContentDialog enforces.
		selectNumberPicker.setMaxValue(50);
		selectNumberPicker.setValue(currentWeek);
		
		selectReset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectNumberPicker.setValue(currentWeek);
			}
		});
		
		selectCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		selectOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("zq.whu.zswd.lessons.select");
				// "page" carries the week number itself, starting at 1, not a pager index.
				intent.putExtra("page", selectNumberPicker.getValue());
				mContext.sendBroadcast(intent);
				dismiss();
			}
		});
	}

	private void findViews() {
		selectOk = (ButtonFlat) findViewById(R.id.lessons_content_selecter_ok);
		selectCancel = (ButtonFlat) findViewById(R.id.lessons_content_selecter_cancel);
		selectReset = (ButtonFlat) findViewById(R.id.lessons_content_selecter_current);
		selectNumberPicker = (NumberPicker) findViewById(R.id.lessons_content_selecter_numberpicker);
	}
}
