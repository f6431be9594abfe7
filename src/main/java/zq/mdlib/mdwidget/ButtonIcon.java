/*
 * ImageButton with the same rule as ButtonFlat: the background becomes transparent when no
 * android:background attribute is given, or when no attributes are passed at all.
 */
package zq.mdlib.mdwidget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An icon button (the back/refresh/add buttons of the top bars): the icon comes from android:src,
 * the background is transparent.
 */
public class ButtonIcon extends ImageButton {

    public ButtonIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background") == null) {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
