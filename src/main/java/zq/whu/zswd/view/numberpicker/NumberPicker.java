/*
 * Adds nothing to the platform NumberPicker. It gives layouts a picker under this package name,
 * inflated through the attribute constructor.
 */
package zq.whu.zswd.view.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The week picker: the platform NumberPicker (setMinValue, setMaxValue, setValue, getValue).
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
