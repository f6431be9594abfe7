/*
 * Tells user changes apart from programmatic ones with the byUser flag. toggle and onTouchEvent
 * raise the flag around the platform call, and both end in setChecked. setChecked fires the
 * listener only while the flag is raised and the state really changed.
 */
package zq.mdlib.mdwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A two-state switch. setChecked only changes the state; the OnCheckListener hears only the
 * changes the user makes (a tap or a drag of the thumb).
 */
public class Switch extends android.widget.Switch {

    public interface OnCheckListener {
        void onCheck(boolean check);
    }

    private OnCheckListener onCheckListener;
    private boolean byUser;

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckListener(OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

    @Override
    public void setChecked(boolean checked) {
        // This must be read before super.setChecked, because afterwards isChecked already equals
        // checked and no change would be seen.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed && byUser && onCheckListener != null) {
            onCheckListener.onCheck(checked);
        }
    }

    @Override
    public void toggle() {
        // performClick (a tap) toggles
        boolean was = byUser;
        byUser = true;
        try {
            super.toggle();
        } finally {
            byUser = was;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // dragging the thumb ends in setChecked inside onTouchEvent
        boolean was = byUser;
        byUser = true;
        try {
            return super.onTouchEvent(ev);
        } finally {
            byUser = was;
        }
    }
}
