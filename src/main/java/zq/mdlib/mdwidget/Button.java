/*
 * Gives layouts a Button type of this package that behaves exactly like the platform button.
 */
package zq.mdlib.mdwidget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's material button: a plain platform button.
 */
public class Button extends android.widget.Button {

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
