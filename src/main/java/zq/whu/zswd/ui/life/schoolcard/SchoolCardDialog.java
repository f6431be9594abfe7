/*
 * A dialog with a title, a message and one button that closes it, using the theme passed to the
 * constructor. Views are looked up only after onCreate sets the layout.
 */
package zq.whu.zswd.ui.life.schoolcard;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import zq.mdlib.mdwidget.ButtonFlat;
import zq.whu.zswd.ui.R;

public class SchoolCardDialog extends Dialog {
	TextView schoolCardDialogTitle;
	TextView schoolCardDialogText;
	ButtonFlat schoolCardDialogBtn;
	Context mContext = null;
	
	public SchoolCardDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.life_schoolcard_dialog);
		init();
	}
	
	private void init(){
		findViews();
		initBtn();
	}
	
	/**
	 * Must run after setContentView, or findViewById finds nothing.
	 */
	private void findViews(){
		schoolCardDialogTitle = (TextView) findViewById(R.id.life_schoolcard_dialog_title);
		schoolCardDialogText = (TextView) findViewById(R.id.life_schoolcard_dialog_text);
		schoolCardDialogBtn = (ButtonFlat) findViewById(R.id.life_schoolcard_dialog_yes);
	}
	
	private void initBtn(){
		// The button's only job is to close the dialog.
		schoolCardDialogBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();				
			}
		});
	}
}
