/*
 * Platform button that turns its background transparent unless the layout XML sets
 * android:background; one built with null attributes is always transparent.
 */
package zq.mdlib.mdwidget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * A flat text button: no background of its own, the word comes from android:text.
 */
public class ButtonFlat extends android.widget.Button {

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background") == null) {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
