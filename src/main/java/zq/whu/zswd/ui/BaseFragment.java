package zq.whu.zswd.ui;

import android.support.v4.app.Fragment;

/**
 * The three tabs of MainActivity extend this fragment.
 */
public abstract class BaseFragment extends Fragment {

    /** Lets a tab refresh its content. */
    public abstract void update();
}
