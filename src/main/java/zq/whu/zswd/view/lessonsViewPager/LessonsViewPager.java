/*
 * Combines a Gallery of lessons with a panel showing the selected lesson's name and location.
 * onFinishInflate inflates the inner layout and finds its views, so setLessonsList works only
 * after inflation; it builds a LessonsGalleryAdapter over the list and registers selectedListener.
 * Each selection collapses the panel to zero scale, swaps in the new text while it is hidden, then
 * expands it back. setCurrentPosition drives the same path from code.
 */
package zq.whu.zswd.view.lessonsViewPager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import zq.whu.zswd.nodes.lessons.Lessons;
import zq.whu.zswd.ui.R;

public class LessonsViewPager extends FrameLayout {
	/**
	 * Assigned only by the constructors that take attributes; onFinishInflate uses it to inflate
	 * the inner layout and setLessonsList uses it to build the adapter.
	 */
	private Context mContext;
	private Gallery lessonsGallery;//gallery
	private RelativeLayout lessonsRelativeLayout;//课程名称、上课地点所在布局
	private TextView lessonsName, lessonsLocation;//课程名称，上课地点
	private List<Lessons> lessonsList;
	private LessonsGalleryAdapter galleryAdapter;
	private final static int SPACING = 40;
	private final static int ANIM_DURATION = 200;//动画时长（毫秒）
	
	public LessonsViewPager(Context context) {
		super(context);
	}

	public LessonsViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		handleAttributes(context, attrs);
	}

	public LessonsViewPager(Context context, AttributeSet attrs, int defStylerAttr) {
		super(context, attrs, defStylerAttr);
		handleAttributes(context, attrs);
	}

	@TargetApi(21)
	public LessonsViewPager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		handleAttributes(context, attrs);
	}
	
	private void handleAttributes(Context context, AttributeSet attrs) {
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Inflated with attachToRoot false and then added, so the layout params come from this
		// FrameLayout while the child is added exactly once.
		addView(LayoutInflater.from(mContext).inflate(R.layout.lessons_viewpage_base_layout,this,false));

		lessonsGallery = (Gallery) findViewById(R.id.lessons_viewpager_gallery);
		lessonsRelativeLayout = (RelativeLayout) findViewById(R.id.lessons_viewpager_relative);
		lessonsName = (TextView) findViewById(R.id.lessons_viewpager_name);
		lessonsLocation = (TextView) findViewById(R.id.lessons_viewpager_location);
		
	}
	
	public void setLessonsList(List<Lessons> lessonsList) {
		this.lessonsList = lessonsList;
		galleryAdapter = new LessonsGalleryAdapter(mContext, this.lessonsList);
		lessonsGallery.setAdapter(galleryAdapter);
		lessonsGallery.setGravity(Gravity.CENTER_HORIZONTAL);
		lessonsGallery.setSpacing(SPACING);
		// Starts on the first lesson; setUnselectedAlpha below dims every other item to 20%
		// opacity.
		lessonsGallery.setSelection(0);
		lessonsGallery.setOnItemSelectedListener(selectedListener);
		lessonsGallery.setUnselectedAlpha(0.2f);
	}
	
	AdapterView.OnItemSelectedListener selectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			setTextByPosition(position);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	private void setTextByPosition(final int position) {
		// Held in a final local so the end listener shows the lesson chosen at call time, even if
		// another selection arrives while the animation runs.
		final Lessons lessons = lessonsList.get(position);
		// Shrink phase: X and Y scale to 0 over ANIM_DURATION ms with deceleration and are started
		// together below. Each end listener then runs a 200 ms accelerating grow back to 1, so one
		// change takes about 400 ms.
		ObjectAnimator scaleXs = ObjectAnimator.ofFloat(lessonsRelativeLayout, "scaleX", 0.0f).setDuration(ANIM_DURATION);
		scaleXs.setInterpolator(new DecelerateInterpolator());
		scaleXs.addListener(new AnimatorListenerAdapter(){

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// The text changes only after the panel has collapsed in X, which hides the swap
				// from view.
				lessonsName.setText(lessons.name);
				lessonsLocation.setText(lessons.location);
				ObjectAnimator scaleXb = ObjectAnimator.ofFloat(lessonsRelativeLayout, "scaleX", 1.0f).setDuration(ANIM_DURATION);
				scaleXb.setInterpolator(new AccelerateInterpolator());
				scaleXb.start();
			}
			
		});	
		ObjectAnimator scaleYs = ObjectAnimator.ofFloat(lessonsRelativeLayout, "scaleY", 0.0f).setDuration(ANIM_DURATION);
		scaleYs.setInterpolator(new DecelerateInterpolator());
		scaleYs.addListener(new AnimatorListenerAdapter(){

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				ObjectAnimator scaleYb = ObjectAnimator.ofFloat(lessonsRelativeLayout, "scaleY", 1.0f).setDuration(ANIM_DURATION);
				scaleYb.setInterpolator(new AccelerateInterpolator());
				scaleYb.start();
			}
			
		});	
		scaleXs.start();	
		scaleYs.start();	
	}
	
	public void setCurrentPosition(int position){
		// Moves the gallery; the panel text follows through selectedListener when the gallery
		// reports the new selection.
		lessonsGallery.setSelection(position);
	}
	
}
