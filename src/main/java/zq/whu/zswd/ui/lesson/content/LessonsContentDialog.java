/*
 * Creates a new lesson or shows, edits and deletes an existing one, depending on whether mLessons
 * is null. onCreate inflates the layout, and init finds the views and bolds the labels. For an
 * existing lesson it then fills the fields and wires Save and Delete; otherwise it wires Add. Add
 * and Save read every field, fall back on defaults for empty text, check ranges and write through
 * LessonsDatabaseUtils. After any database write a refresh broadcast is sent so the lesson list
 * reloads, and the dialog closes.
 */
package zq.whu.zswd.ui.lesson.content;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import zq.mdlib.mdwidget.ButtonFlat;
import zq.whu.zswd.db.LessonsDatabaseUtils;
import zq.whu.zswd.nodes.lessons.Lessons;
import zq.whu.zswd.tools.DateTools;
import zq.whu.zswd.tools.StringTools;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.view.toast.ToastUtil;

public class LessonsContentDialog extends Dialog {

	private TextView lessonsDialogTitle;
	private TextView lessonsDialogNameText;
	private TextView lessonsDialogTeacherText;
	private TextView lessonsDialogPositionText;
	private TextView lessonsDialogTimeText;
	private TextView lessonsDialogCreditText;
	
	/**
	 * Every field except name, teacher and position is parsed as a number when Add or Save is
	 * pressed: Integer.parseInt, or Float.parseFloat for credit.
	 */
	private EditText lessonsDialogName, lessonsDialogTeacher, lessonsDialogPosition, lessonsDialogWeekday, lessonsDialogClassBegin,
						lessonsDialogClassEnd, lessonsDialogWeekBegin, lessonsDialogWeekEnd, lessonsDialogCredit, lessonsDialogRepeat;
	
	private ButtonFlat lessonsDialogSave, lessonsDialogAdd, lessonsDialogDelete;
	
	/**
	 * Cast to Activity for every toast, so the dialog must be built with an Activity context.
	 */
	private Context mContext=null;
	/**
	 * Null selects add mode in init; non-null selects detail mode, and this object is the source
	 * for Save's fallbacks and the target of Delete.
	 */
	private Lessons mLessons = null;
	
	/**
	 * Both public constructors funnel here with R.style.theme_dialog, so every instance uses that
	 * theme.
	 */
	private LessonsContentDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	/**
	 * Passing null here also gives add mode, because init only tests mLessons for null.
	 */
	public LessonsContentDialog(Context context, Lessons lessons) {
		this(context);
		this.mLessons = lessons;
	}
	
	public LessonsContentDialog(Context context) {
		this(context, R.style.theme_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lessons_content_dialog);
		init();
	}

	/**
	 * 初始化
	 * 
	 */
	private void init() {
		findViews();
		initTextPaint();
		// The mode is decided once, in onCreate, so changing mLessons after the dialog is created
		// does not switch the buttons.
		if (mLessons == null) {
			// 添加课程
			lessonsDialogSave.setVisibility(View.INVISIBLE);
			lessonsDialogDelete.setVisibility(View.INVISIBLE);
			lessonsDialogAdd.setVisibility(View.VISIBLE);
			lessonsDialogTitle.setText("添加课程");
			initAddButton();
		} else {
			// 显示详细信息
			lessonsDialogSave.setVisibility(View.VISIBLE);
			lessonsDialogDelete.setVisibility(View.VISIBLE);
			lessonsDialogAdd.setVisibility(View.INVISIBLE);
			lessonsDialogTitle.setText("课程详细信息");
			initLessonsData();
			initSaveButton();
			initDeleteButton();
		}
	}
	
	/**
	 * Fake bold is drawn by the TextPaint, so it applies without a bold font being set in the
	 * layout.
	 */
	private void initTextPaint() {
		// 粗体设置
			TextPaint tpTitle = lessonsDialogTitle.getPaint();
			tpTitle.setFakeBoldText(true);
			TextPaint tpName = lessonsDialogNameText.getPaint();
			tpName.setFakeBoldText(true);
			TextPaint tpTeacher = lessonsDialogTeacherText.getPaint();
			tpTeacher.setFakeBoldText(true);
			TextPaint tpPosition = lessonsDialogPositionText.getPaint();
			tpPosition.setFakeBoldText(true);
			TextPaint tpTime = lessonsDialogTimeText.getPaint();
			tpTime.setFakeBoldText(true);
			TextPaint tpCredit = lessonsDialogCreditText.getPaint();
			tpCredit.setFakeBoldText(true);
	}

	/**
	 * Must run before initTextPaint and the init methods, which dereference every view found here.
	 */
	private void findViews() {
		// Bottom按钮
		lessonsDialogSave = (ButtonFlat) findViewById(R.id.lessons_content_dialog_save);
		lessonsDialogAdd = (ButtonFlat) findViewById(R.id.lessons_content_dialog_add);
		lessonsDialogDelete = (ButtonFlat) findViewById(R.id.lessons_content_dialog_delete);
		// Title
		lessonsDialogTitle = (TextView) findViewById(R.id.lessons_content_dialog_title);
		// Text
		lessonsDialogNameText = (TextView) findViewById(R.id.lessons_content_dialog_name_text);
		lessonsDialogTeacherText = (TextView) findViewById(R.id.lessons_content_dialog_teacher_text);
		lessonsDialogPositionText = (TextView) findViewById(R.id.lessons_content_dialog_position_text);
		lessonsDialogTimeText = (TextView) findViewById(R.id.lessons_content_dialog_time_text);
		lessonsDialogCreditText = (TextView) findViewById(R.id.lessons_content_dialog_credit_text);
		// EditText
		lessonsDialogName = (EditText) findViewById(R.id.lessons_content_dialog_name);
		lessonsDialogTeacher = (EditText) findViewById(R.id.lessons_content_dialog_teacher);
		lessonsDialogPosition = (EditText) findViewById(R.id.lessons_content_dialog_position);
		lessonsDialogWeekday = (EditText) findViewById(R.id.lessons_content_dialog_weekday);
		lessonsDialogClassBegin = (EditText) findViewById(R.id.lessons_content_dialog_begin_class);
		lessonsDialogClassEnd = (EditText) findViewById(R.id.lessons_content_dialog_end_class);
		lessonsDialogWeekBegin = (EditText) findViewById(R.id.lessons_content_dialog_begin_week);
		lessonsDialogWeekEnd = (EditText) findViewById(R.id.lessons_content_dialog_end_week);
		lessonsDialogCredit = (EditText) findViewById(R.id.lessons_content_dialog_credit);
		lessonsDialogRepeat = (EditText) findViewById(R.id.lessons_content_dialog_repeat);
	}

	/**
	 * 加载数据
	 * 
	 */
	private void initLessonsData() {
		// Numbers are shown with String.valueOf, so Save can parse them back unchanged if the user
		// does not edit them.
		lessonsDialogName.setText(mLessons.name);
		lessonsDialogTeacher.setText(mLessons.instructor);
		lessonsDialogPosition.setText(mLessons.location);
		lessonsDialogWeekday.setText(String.valueOf(mLessons.weekday));
		lessonsDialogClassBegin.setText(String.valueOf(mLessons.class_begin));
		lessonsDialogClassEnd.setText(String.valueOf(mLessons.class_over));
		lessonsDialogWeekBegin.setText(String.valueOf(mLessons.week_from));
		lessonsDialogWeekEnd.setText(String.valueOf(mLessons.week_to));
		lessonsDialogCredit.setText(String.valueOf(mLessons.credit));
		lessonsDialogRepeat.setText(String.valueOf(mLessons.repeats));
	}
	
	/**
	 * Add监听
	 * 
	 */
	private void initAddButton() {
		lessonsDialogAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Name is the only required field; the check runs before any parsing, so an empty
				// name stops the handler before any number is parsed.
				String name = lessonsDialogName.getText().toString();
				if (StringTools.isEmpty(name)) {
					ToastUtil.showSystemToast((Activity)mContext, "请输入课程名");
					return;
				}
				Lessons lessons = new Lessons();
				lessons.name = name;
				// Empty teacher, position and numeric fields keep the value a fresh Lessons
				// already holds; parseInt and parseFloat throw NumberFormatException on
				// non-numeric text, and nothing here catches it.
				lessons.instructor = StringTools.isEmpty(lessonsDialogTeacher.getText().toString())?lessons.instructor:lessonsDialogTeacher.getText().toString();
				lessons.location = StringTools.isEmpty(lessonsDialogPosition.getText().toString())?lessons.location:lessonsDialogPosition.getText().toString();
				lessons.weekday = StringTools.isEmpty(lessonsDialogWeekday.getText().toString())?lessons.weekday:Integer.parseInt(lessonsDialogWeekday.getText().toString());
				lessons.class_begin = StringTools.isEmpty(lessonsDialogClassBegin.getText().toString())?lessons.class_begin:Integer.parseInt(lessonsDialogClassBegin.getText().toString());
				lessons.class_over = StringTools.isEmpty(lessonsDialogClassEnd.getText().toString())?lessons.class_over:Integer.parseInt(lessonsDialogClassEnd.getText().toString());
				lessons.week_from = StringTools.isEmpty(lessonsDialogWeekBegin.getText().toString())?lessons.week_from:Integer.parseInt(lessonsDialogWeekBegin.getText().toString());
				lessons.week_to = StringTools.isEmpty(lessonsDialogWeekEnd.getText().toString())?lessons.week_to:Integer.parseInt(lessonsDialogWeekEnd.getText().toString());
				lessons.credit = StringTools.isEmpty(lessonsDialogCredit.getText().toString())?lessons.credit:Float.parseFloat(lessonsDialogCredit.getText().toString());
				// Repeats falls back on 1, not on the object's default, so an empty field always
				// passes the repeats >= 1 check below.
				lessons.repeats = StringTools.isEmpty(lessonsDialogRepeat.getText().toString())?1:Integer.parseInt(lessonsDialogRepeat.getText().toString());
				// Weekday must lie in 1..7; an empty field keeps the fresh object's default, so it
				// passes only if that default is in range.
				if (lessons.weekday < 1 || lessons.weekday > 7) {
					ToastUtil.showSystemToast((Activity)mContext, "请正确输入日期");
					return;
				}
				// With class_begin >= 1, class_begin <= class_over and class_over <= 13, both
				// periods fall in 1..13; the week checks bound both weeks to 1..50 the same way.
				// For example, begin 3 and end 2 is rejected.
				if (lessons.class_begin < 1 || lessons.class_over > 13 || lessons.week_from <1 
						|| lessons.week_to > 50 || lessons.class_begin > lessons.class_over ||  
						lessons.week_from > lessons.week_to || lessons.repeats < 1) {
					ToastUtil.showSystemToast((Activity)mContext, "请正确输入课程信息");
					return;
				}
				// 写入标识以及年月信息
				lessons.identifier = String.valueOf(System.currentTimeMillis());
				// Year and semester come from DateTools at the moment of adding, not from the
				// form.
				lessons.year = DateTools.getAcademicYear();
				lessons.semester = DateTools.getSemester();
				// 存入数据库
				LessonsDatabaseUtils.getInstances(mContext).insert(lessons);
				refreshLessonsTable();
				dismiss();
			}
		});
	}
	
	private void initSaveButton() {
		lessonsDialogSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name = lessonsDialogName.getText().toString();
				if (StringTools.isEmpty(name)) {
					ToastUtil.showSystemToast((Activity)mContext, "请输入课程名");
					return;
				}
				// Starts from new Lessons(mLessons), so fields the form never sets keep whatever
				// that constructor gives them before update writes the record.
				Lessons lessons = new Lessons(mLessons);
				lessons.name = name;
				// Unlike Add, empty fields fall back on the shown lesson's values, so clearing a
				// field leaves it unchanged.
				lessons.instructor = StringTools.isEmpty(lessonsDialogTeacher.getText().toString())?mLessons.instructor:lessonsDialogTeacher.getText().toString();
				lessons.location = StringTools.isEmpty(lessonsDialogPosition.getText().toString())?mLessons.location:lessonsDialogPosition.getText().toString();
				lessons.weekday = StringTools.isEmpty(lessonsDialogWeekday.getText().toString())?mLessons.weekday:Integer.parseInt(lessonsDialogWeekday.getText().toString());
				lessons.class_begin = StringTools.isEmpty(lessonsDialogClassBegin.getText().toString())?mLessons.class_begin:Integer.parseInt(lessonsDialogClassBegin.getText().toString());
				lessons.class_over = StringTools.isEmpty(lessonsDialogClassEnd.getText().toString())?mLessons.class_over:Integer.parseInt(lessonsDialogClassEnd.getText().toString());
				lessons.week_from = StringTools.isEmpty(lessonsDialogWeekBegin.getText().toString())?mLessons.week_from:Integer.parseInt(lessonsDialogWeekBegin.getText().toString());
				lessons.week_to = StringTools.isEmpty(lessonsDialogWeekEnd.getText().toString())?mLessons.week_to:Integer.parseInt(lessonsDialogWeekEnd.getText().toString());
				lessons.credit = StringTools.isEmpty(lessonsDialogCredit.getText().toString())?mLessons.credit:Float.parseFloat(lessonsDialogCredit.getText().toString());
				// Repeats is the exception: an empty field resets it to 1 instead of keeping
				// mLessons.repeats.
				lessons.repeats = StringTools.isEmpty(lessonsDialogRepeat.getText().toString())?1:Integer.parseInt(lessonsDialogRepeat.getText().toString());
				if (lessons.weekday < 1 || lessons.weekday > 7) {
					ToastUtil.showSystemToast((Activity)mContext, "请正确输入日期");
					return;
				}
				if (lessons.class_begin < 1 || lessons.class_over > 13 || lessons.week_from <1 
						|| lessons.week_to > 50 || lessons.class_begin > lessons.class_over ||  
						lessons.week_from > lessons.week_to || lessons.repeats < 1) {
					ToastUtil.showSystemToast((Activity)mContext, "请正确输入课程信息");
					return;
				}
				// The range checks are the same as in Add, so an edit can never store values that
				// Add would refuse.
				LessonsDatabaseUtils.getInstances(mContext).update(lessons);
				refreshLessonsTable();
				dismiss();
			}
		});
	}
	
	private void initDeleteButton() {
		lessonsDialogDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 删除数据并更新数据库
				LessonsDatabaseUtils.getInstances(mContext).deleteLessonsByEntity(mLessons);
				refreshLessonsTable();
				dismiss();
			}
		});
	}
		
	/**
	 * 发送广播通知课程表刷新
	 * 
	 */
	private void refreshLessonsTable() {
		// The action string must match the filter registered in LessonsContentListActivity, or the
		// list will not reload.
		Intent intent = new Intent("zq.whu.zswd.lessons.refresh");
		mContext.sendBroadcast(intent);
	}
}
