/*
 * A progress-only dialog built in code with the theme_dialog style. Its dismiss ignores calls made
 * while it is not showing.
 */
package zq.whu.zswd.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

import zq.whu.zswd.ui.R;

/**
 * A modal dialog with a spinning progress circle, shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.theme_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 24 dp in pixels: at density 2.0 the padding is 48 px on each side.
        int padding = (int) (24 * getContext().getResources().getDisplayMetrics().density);
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        progressBar.setPadding(padding, padding, padding, padding);
        setContentView(progressBar);
        // Touches outside do not close it, but the back key still can, since cancelable is left at
        // its default.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Callers dismiss on every answer, also when the dialog was never shown.
     */
    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }
}
