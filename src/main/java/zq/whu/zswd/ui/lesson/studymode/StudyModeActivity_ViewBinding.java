/*
 * Binds StudyModeActivity's views and click handlers from a layout root. The constructor looks up
 * each required view by id and casts it into the activity's field. For four of those views it also
 * installs a debouncing click listener that calls a method on the activity. unbind reverses this
 * once: it nulls the activity fields and detaches those four listeners, and a second call throws.
 */
package zq.whu.zswd.ui.lesson.studymode;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import zq.mdlib.mdwidget.ButtonIcon;
import zq.mdlib.mdwidget.Switch;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.view.processbar.CircularProcessBar;

public class StudyModeActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the bindings as already
   * released.
   */
  private StudyModeActivity target;

  /**
   * Each of these four View fields pairs with one click listener set in the constructor and is
   * kept only so unbind can detach it.
   */
  private View view2131296687;

  private View view2131296934;

  private View view2131296675;

  private View view2131296695;

  @UiThread
  public StudyModeActivity_ViewBinding(StudyModeActivity target) {
    // Binds against the window's decor view, so every id must be present somewhere in the
    // activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StudyModeActivity_ViewBinding(final StudyModeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, and the description string only feeds that
    // error message. The same view then serves both the field and the click binding.
    view = Utils.findRequiredView(source, R.id.lessons_study_mode_icon_back, "field 'btnBack' and method 'onBackClick'");
    target.btnBack = Utils.castView(view, R.id.lessons_study_mode_icon_back, "field 'btnBack'", ButtonIcon.class);
    view2131296687 = view;
    // DebouncingOnClickListener filters repeated clicks fired in quick succession, so a rapid
    // double tap does not call the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.study_mode_statics, "field 'btnStatic' and method 'onStaticClick'");
    target.btnStatic = Utils.castView(view, R.id.study_mode_statics, "field 'btnStatic'", ImageView.class);
    view2131296934 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStaticClick();
      }
    });
    // Views without a handler are looked up and cast in one step. No reference to them is kept
    // here, because unbind only needs to null them in the activity.
    target.pbTime = Utils.findRequiredViewAsType(source, R.id.lessons_study_mode_timer_process, "field 'pbTime'", CircularProcessBar.class);
    target.tvStudyTime = Utils.findRequiredViewAsType(source, R.id.lessons_study_mode_time_text, "field 'tvStudyTime'", TextView.class);
    target.ivState = Utils.findRequiredViewAsType(source, R.id.lessons_study_mode_state_icon, "field 'ivState'", ImageView.class);
    target.tvRestAndRepeat = Utils.findRequiredViewAsType(source, R.id.lessons_study_mode_repeat_text, "field 'tvRestAndRepeat'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lessons_study_mode_Image_edit, "field 'ivEdit' and method 'onEditTimeClick'");
    target.ivEdit = Utils.castView(view, R.id.lessons_study_mode_Image_edit, "field 'ivEdit'", ImageView.class);
    view2131296675 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the other three handlers, onEditTimeClick receives the clicked view.
        target.onEditTimeClick(p0);
      }
    });
    target.swVibrate = Utils.findRequiredViewAsType(source, R.id.lessons_study_mode_vibrate_switch, "field 'swVibrate'", Switch.class);
    target.swAlarm = Utils.findRequiredViewAsType(source, R.id.lessons_study_mode_alarm_switch, "field 'swAlarm'", Switch.class);
    view = Utils.findRequiredView(source, R.id.lessons_study_mode_start_button, "field 'btnStart' and method 'onStartClick'");
    target.btnStart = Utils.castView(view, R.id.lessons_study_mode_start_button, "field 'btnStart'", ImageView.class);
    view2131296695 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartClick();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    StudyModeActivity target = this.target;
    // The target is cleared before anything else, so a second unbind fails fast instead of running
    // the cleanup again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.btnStatic = null;
    target.pbTime = null;
    target.tvStudyTime = null;
    target.ivState = null;
    target.tvRestAndRepeat = null;
    target.ivEdit = null;
    target.swVibrate = null;
    target.swAlarm = null;
    target.btnStart = null;

    // The anonymous listeners capture the activity, so removing them stops these views from
    // keeping it reachable.
    view2131296687.setOnClickListener(null);
    view2131296687 = null;
    view2131296934.setOnClickListener(null);
    view2131296934 = null;
    view2131296675.setOnClickListener(null);
    view2131296675 = null;
    view2131296695.setOnClickListener(null);
    view2131296695 = null;
  }
}
