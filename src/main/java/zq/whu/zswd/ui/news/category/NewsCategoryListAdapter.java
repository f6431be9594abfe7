/*
 * Binds a flat list of news timeline entries to rows that show each entry's title, publish time
 * and small image. Tapping a row opens the detail screen with that entry's id. notifyListChange
 * swaps in a new list and rebinds every row, and the item count follows whichever list is current.
 * Images load asynchronously through the shared ImageLoader, and each listener marks the image
 * view it fills, so the view shows only the result of its newest load.
 */
package zq.whu.zswd.ui.news.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import zq.whu.zswd.nodes.news.NewsTimeLine;
import zq.whu.zswd.tools.DisplayTools;
import zq.whu.zswd.tools.ImageLoaderOptions;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.ui.news.content.NewsContentActivity;
import zq.whu.zswd.view.imageview.RoundRectImageView;

/**
 * RecyclerView的适配器
 */
public class NewsCategoryListAdapter extends RecyclerView.Adapter<NewsCategoryListAdapter.NewsCateListViewHolder>{

    private static final String TAG = "NewsCategoryListAdapter";

    private Context mContext;
    private List<NewsTimeLine> newsList;
    private LayoutInflater layoutInflater;
    /**
     * Highest position animated so far; starting at -1 lets the first call, at any position from 0
     * up, play the animation.
     */
    private int lastAnimatePosition = -1;

    public NewsCategoryListAdapter(Context context, List<NewsTimeLine> list){
        mContext = context;
        newsList = list;
        layoutInflater = LayoutInflater.from(mContext);
    }

    public void notifyListChange(List<NewsTimeLine> list){
        // Keeps a reference to the given list; later changes to that list only show after another
        // notify.
        newsList = list;
        notifyDataSetChanged();
    }

    @Override
    public NewsCateListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewsCateListViewHolder(layoutInflater.inflate(R.layout.news_cate_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(NewsCateListViewHolder holder, int position) {
        holder.newsCateItemTitle.setText(newsList.get(position).title);
        holder.newsCateItemTime.setText(newsList.get(position).published);

        ImageLoader loader = ImageLoader.getInstance();
        // A new listener is made on every bind; the URL comes from the entry's image field through
        // DisplayTools.
        loader.loadImage(DisplayTools.getSmallImageUrl(mContext, newsList.get(position).image),
                ImageLoaderOptions.getInstance(), new CustomImageLoaderListener(holder.newsCateItemImage));
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return newsList.size();
    }

    /**
     * 自定义的ImageLoaderListener
     */
    private class CustomImageLoaderListener implements ImageLoadingListener{

        /**
         * The image view that receives the placeholder drawables and the loaded bitmap. A listener
         * made for a later bind of the same view takes its tag, and the older load then leaves the
         * view alone.
         */
        private RoundRectImageView roundRectImageView;

        public CustomImageLoaderListener(RoundRectImageView imageView){
            roundRectImageView = imageView;
            // Marks this listener as the newest one for the view.
            roundRectImageView.setTag(this);
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // Loading drawable, shown until the load ends.
            roundRectImageView.setImageResource(R.drawable.img_system_pic);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Drops a failure whose view is now tagged by a newer listener.
            if (roundRectImageView.getTag() != this) return;
            roundRectImageView.setImageResource(R.drawable.img_system_pic_l);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (roundRectImageView.getTag() != this) return;
            // Applies the bitmap only if this listener still owns the view.
            roundRectImageView.setImageBitmap(loadedImage);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if (roundRectImageView.getTag() != this) return;
            // Cancelled loads show the same drawable as failed ones.
            roundRectImageView.setImageResource(R.drawable.img_system_pic_l);
        }
    }

    /**
     * ViewHolder
     */
    public class NewsCateListViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout newsCateItem;
        public TextView newsCateItemTitle;
        public TextView newsCateItemTime;
        public RoundRectImageView newsCateItemImage;

        public NewsCateListViewHolder(View itemView){
            super(itemView);

            newsCateItem = (LinearLayout) itemView.findViewById(R.id.news_cate_item);
            newsCateItemTitle = (TextView) itemView.findViewById(R.id.news_cate_item_title);
            newsCateItemTime = (TextView) itemView.findViewById(R.id.news_cate_item_time);
            newsCateItemImage = (RoundRectImageView) itemView.findViewById(R.id.news_cate_item_image);

            newsCateItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, NewsContentActivity.class);

                    // The position at tap time indexes the current newsList, so the id matches the
                    // row being shown.
                    intent.putExtra("news_id", newsList.get(getPosition()).id);
                    // The cast on the next line requires mContext to be an Activity.
                    mContext.startActivity(intent);
                    ((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
            });
        }
    }

    /**
     * 设置当前已经显示的项目的位置以避免再次动画加载
     * @param viewToAnimate 需要动画的视图
     * @param position 当前位置
     */
    public void setAnimation(View viewToAnimate, int position){
        // Strictly greater, so rebinding a position at or below the highest one already animated
        // skips the animation.
        if (position > lastAnimatePosition) {

            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.news_tab_list_anim);
            viewToAnimate.startAnimation(animation);

            lastAnimatePosition = position;
        }
    }
}
