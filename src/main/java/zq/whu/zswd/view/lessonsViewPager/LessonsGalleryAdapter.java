/*
 * Supplies the Gallery in LessonsViewPager with one item view per Lessons entry. Each item shows
 * the class period range and, through LessonsTools, the matching start and end times. Item views
 * are recycled with a view holder kept in each view's tag, so the TextView lookups run only when a
 * view is first inflated.
 */
package zq.whu.zswd.view.lessonsViewPager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import zq.whu.zswd.nodes.lessons.Lessons;
import zq.whu.zswd.tools.lessons.LessonsTools;
import zq.whu.zswd.ui.R;

public class LessonsGalleryAdapter extends BaseAdapter {
	private static final String TAG = LessonsGalleryAdapter.class
			.getSimpleName();
	private Context mContext;
	private LayoutInflater layoutInflater;
	private List<Lessons> lessonsList;

	public LessonsGalleryAdapter(Context context, List<Lessons> lessonsList) {
		this.mContext = context;
		this.lessonsList = lessonsList;
		layoutInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return lessonsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the Lessons object; callers that need the lesson read
		// lessonsList by index, as LessonsViewPager does.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LessonsGalleryItemViewHolder lessonsGalleryItemViewHolder;
		// A null convertView means there is nothing to reuse, so a new item view is inflated and
		// its holder is attached as the tag that the else branch reads back.
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.lessons_viewpager_item, null);
			lessonsGalleryItemViewHolder = new LessonsGalleryItemViewHolder();
			lessonsGalleryItemViewHolder.lessonGalleryClasses = (TextView) convertView
					.findViewById(R.id.lessons_viewpager_item_classes);
			lessonsGalleryItemViewHolder.lessonGalleryJie = (TextView) convertView
					.findViewById(R.id.lessons_viewpager_item_jie);
			lessonsGalleryItemViewHolder.lessonGalleryTime = (TextView) convertView
					.findViewById(R.id.lessons_viewpager_item_time);
			convertView.setTag(lessonsGalleryItemViewHolder);
		} else {
			lessonsGalleryItemViewHolder = (LessonsGalleryItemViewHolder) convertView
					.getTag();
		}
		Lessons lessons = lessonsList.get(position);
		// The period numbers are joined as they are, so class_begin 3 and class_over 5 show "3 -
		// 5".
		lessonsGalleryItemViewHolder.lessonGalleryClasses.setText(lessons.class_begin+" - "+lessons.class_over);
		lessonsGalleryItemViewHolder.lessonGalleryTime
				.setText(LessonsTools
						.getStartTime(lessons.class_begin) + " - "
						+ LessonsTools.getEndTime(lessons.class_over));
		return convertView;
	}

	class LessonsGalleryItemViewHolder {
		public TextView lessonGalleryJie;
		public TextView lessonGalleryTime;
		public TextView lessonGalleryClasses;
	}

}
