/*
 * Keeps the activity's shared header in step with the vertical scroll of each registered
 * RecyclerView and forwards every scroll event to an optional listener. The header and tab views
 * are looked up once, at registration, so registerRecyclerView must be called after the activity's
 * layout is set. Each scroll recomputes the translation from the list's total offset, not from dy.
 */
package zq.mdlib.mdviewpager;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zswd.zq.materiallib.R;

/**
 * Joins the lists of the tabs to the header of the activity: each list begins with the header-high
 * row material_viewpager_placeholder, and while a list scrolls the header moves up with it, until
 * only its tab strip is left.
 */
public class MaterialViewPagerHelper {

    public static void registerRecyclerView(Activity activity, RecyclerView recyclerView,
                                            final RecyclerView.OnScrollListener onScrollListener) {
        final View header = activity.findViewById(R.id.material_viewpager_header);
        final View tabs = activity.findViewById(R.id.material_viewpager_tabs);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only the list on screen moves the header (the pager keeps the others beside it).
                if (header != null && recyclerView.getGlobalVisibleRect(new Rect())) {
                    // max is how far the header may slide: its height less the tab strip, so the
                    // tabs stay on screen. With a 300 px header and 48 px tabs, offset 500 gives
                    // translation -252 and offset 100 gives -100. A negative max, or a negative
                    // offset, leaves the header at 0.
                    int max = header.getHeight() - (tabs == null ? 0 : tabs.getHeight());
                    int offset = recyclerView.computeVerticalScrollOffset();
                    header.setTranslationY(-Math.max(0, Math.min(offset, max)));
                }
                if (onScrollListener != null) {
                    onScrollListener.onScrolled(recyclerView, dx, dy);
                }
            }
        });
    }
}
