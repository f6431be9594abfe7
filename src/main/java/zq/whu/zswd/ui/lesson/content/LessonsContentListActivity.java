/*
 * Lists every stored lesson once per distinct name, with a teacher and one time line per stored
 * entry. initData reads all lessons and merges entries that share a name into one row whose time
 * text grows a line per entry. lessonsRowList keeps the first Lessons of each row, so a click
 * opens LessonsContentDialog on it. A receiver registered in init and removed in onDestroy listens
 * for the dialog's refresh action; it rebuilds the rows in place and notifies the adapter.
 */
package zq.whu.zswd.ui.lesson.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zq.mdlib.mdwidget.ButtonIcon;
import zq.whu.zswd.db.LessonsDatabaseUtils;
import zq.whu.zswd.nodes.lessons.Lessons;
import zq.whu.zswd.ui.R;

public class LessonsContentListActivity extends ActionBarActivity {
	
	private ButtonIcon lessonsListBack;
	private ListView lessonsListView;
	private SimpleAdapter lessonsListAdapter;
	private List<Lessons> lessonsList;
	// 与lessonsMapList每一行对应的课程
	private List<Lessons> lessonsRowList;
	private List<Map<String, String>> lessonsMapList;
	
	/**
	 * Triggered by the broadcast LessonsContentDialog sends after insert, update or delete.
	 */
	BroadcastReceiver refreshViewReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 刷新lessonsListView
			refreshView();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status bar is requested only on Lollipop and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.lessons_list_activity);
		init();
	}

	private void init() {
		findViews();
		// Both lists are created once, before the adapter: refreshView clears and refills these
		// same objects, so the adapter's reference stays valid.
		lessonsMapList = new ArrayList<Map<String,String>>();
		lessonsRowList = new ArrayList<Lessons>();
		initData();
		// 返回键监听
		lessonsListBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lessonsListAdapter = new SimpleAdapter(this, lessonsMapList, R.layout.lessons_list_item,
				new String[] {"name", "teacher", "time"},
				new int[] {R.id.lessons_list_item_name, R.id.lessons_list_item_teacher, R.id.lessons_list_item_time});
		lessonsListView.setAdapter(lessonsListAdapter);
		// ListView点击事件监听
		lessonsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes lessonsRowList, so for a merged name the dialog shows only the
				// first stored entry.
				new LessonsContentDialog(LessonsContentListActivity.this, lessonsRowList.get(position)).show();
			}
		});
		// 注册广播
		regBroadcastRecv();
	}
	
	private void initData() {
		lessonsList = LessonsDatabaseUtils.getInstances(this).getAllLessons();
		lessonsMapList.clear();
		lessonsRowList.clear();
		for(int i = 0; i < lessonsList.size(); i++) {
			Lessons lessons = lessonsList.get(i);
			String name = lessons.name;
			// 查找lessonsMapList是否有相同名称课程
			boolean hasSmae = false;
			// Linear search over the rows built so far, so building the list takes quadratic time
			// in the number of lessons.
			for (int j = 0; j < lessonsMapList.size(); j++) {
				Map<String, String> tmp = lessonsMapList.get(j);
				if (!tmp.get("name").equals(name)) {
					continue;
				} else {
					hasSmae = true;
				}
				// 处理Time
				String time = tmp.get("time");
				// A merged entry adds a new line. For example, two entries named A on weekday 1
				// (periods 1-2) and weekday 3 (periods 3-4), repeating weekly, give "每1周， 周1， 1 -
				// 2 节\n每1周， 周3， 3 - 4 节".
				time += "\n";
				time = processTimeString(time, lessons);
				tmp.put("time", time);
				lessonsMapList.set(j, tmp);
				break;
			}
			if (hasSmae) {
				continue;
			}
			else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", lessons.name);
				// Teacher comes from the first entry of the name; later entries with another
				// instructor do not change it.
				map.put("teacher", lessons.instructor);
				String time = "";
				time = processTimeString(time, lessons);
				map.put("time", time);
				lessonsMapList.add(map);
				lessonsRowList.add(lessons);
			}
		}
	}
	
	/***
	 * 处理Time字符串.
	 */
	private String processTimeString(String time, Lessons lessons) {
		// Builds "每{repeats}周， ", then "周{weekday}， " unless weekday is -1, then "{begin} - {end}
		// 节" unless either period is -1. For example, repeats 2, weekday 5 and periods 3-4 give
		// "每2周， 周5， 3 - 4 节".
		time += "每";
		time += lessons.repeats;
		time += "周， ";

		if (lessons.weekday != -1) {
			time += "周";
			time += lessons.weekday;
			time += "， ";
		}
		if (lessons.class_begin != -1 && lessons.class_over != -1) {
			time += lessons.class_begin;
			time += " - ";
			time += lessons.class_over;
			time += " 节";
		}
		return time;
	}

	private void findViews() {
		lessonsListBack = (ButtonIcon) findViewById(R.id.lessons_list_back);
		lessonsListView = (ListView) findViewById(R.id.lessons_list_listview);	
	}
	
	/**
	 * 刷新一次ListView.
	 * 
	 */
	private void refreshView() {
		// Rebuilding before notifying matters, because the adapter reads lessonsMapList directly.
		initData();
		lessonsListAdapter.notifyDataSetChanged();
	}
	
	private void regBroadcastRecv() {
		IntentFilter refreshFilter = new IntentFilter();
		refreshFilter.addAction("zq.whu.zswd.lessons.refresh");
		// Registered once in init; it must be unregistered in onDestroy.
		registerReceiver(refreshViewReceiver, refreshFilter);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Runs for every finish, including the back button in the toolbar, so the exit always
		// slides.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with regBroadcastRecv; without it, the receiver would keep referencing the
		// destroyed activity.
		unregisterReceiver(refreshViewReceiver);
	}
	
	// ------------------------友盟统计----------------------
	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent session tracking needs onResume and onPause called in pairs, on every
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
