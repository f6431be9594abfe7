/*
 * Platform ProgressBar switched to indeterminate mode after the attributes are applied, so a
 * determinate setting in the layout is overridden.
 */
package zq.mdlib.mdwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * An indeterminate circular progress view (the platform's default progress bar style).
 */
public class ProgressBarCircular extends ProgressBar {

    public ProgressBarCircular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
