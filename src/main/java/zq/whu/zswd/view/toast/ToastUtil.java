/*
 * Shows the given text as a short system toast in the given activity.
 */
package zq.whu.zswd.view.toast;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows short messages as system toasts.
 */
public class ToastUtil {

    public static void showSystemToast(Activity activity, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
