/*
 * Wraps another RecyclerView adapter and shows one extra row, a static placeholder layout, above
 * the wrapped adapter's items. Every position and count is shifted by one row: the placeholder
 * owns position 0, and each wrapped item appears one position lower than it does in the wrapped
 * adapter. View types decide the split, so creating and binding the placeholder happen here and
 * all other rows go to the wrapped adapter.
 */
package zq.mdlib.mdviewpager.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zswd.zq.materiallib.R;

public class RecyclerViewMaterialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Reserved view type for the placeholder; the wrapped adapter must not return this value for
     * its own rows, or they would be inflated as placeholders.
     */
    static final int TYPE_PLACEHOLDER = Integer.MIN_VALUE;
    final static int PLACEHOLDER_SIZE = 1;
    private RecyclerView.Adapter mAdapter;

    public RecyclerViewMaterialAdapter(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return TYPE_PLACEHOLDER;
            default:
                // With a wrapped adapter of 5 items, position 3 here maps to wrapped position 2.
                return mAdapter.getItemViewType(position - PLACEHOLDER_SIZE);
        }
    }

    @Override
    public int getItemCount() {
        // A wrapped adapter with 0 items still gives a count of 1, so the placeholder always
        // shows.
        return mAdapter.getItemCount() + PLACEHOLDER_SIZE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_PLACEHOLDER: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.material_viewpager_placeholder, parent, false);
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough to
                // hold the inflated placeholder view.
                return new RecyclerView.ViewHolder(view) {
                };
            }
            default:
                return mAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_PLACEHOLDER:
                // No Bind Action Needed
                break;
            default:
                mAdapter.onBindViewHolder(holder, position - PLACEHOLDER_SIZE);
                break;
        }
    }

}
