/*
 * Feeds a RecyclerView with an empty placeholder row at position 0, followed by one card per news
 * category. Each card shows the first two timeline entries of its category: their titles, publish
 * times and small images. Every card position is one ahead of its index in cateList and timeList,
 * so the two lists must run in parallel, and every inner list needs at least two entries. While
 * binding, each card is measured and its height is stored, so the last card can get a bottom
 * margin that fills the window when the cards are shorter than the screen. Tapping a card opens
 * the category screen, and tapping an entry opens that entry's detail screen.
 */
package zq.whu.zswd.ui.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import zq.whu.zswd.nodes.news.NewsCategory;
import zq.whu.zswd.nodes.news.NewsTimeLine;
import zq.whu.zswd.tools.DisplayTools;
import zq.whu.zswd.tools.ImageLoaderOptions;
import zq.whu.zswd.ui.MyApplication;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.ui.news.category.NewsCategoryActivity;
import zq.whu.zswd.ui.news.content.NewsContentActivity;
import zq.whu.zswd.view.imageview.RoundRectImageView;

/**
 * 界面滑动展示新闻的适配器
 */
public class NewsTabRecyclerViewAdapter extends RecyclerView.Adapter<NewsTabRecyclerViewAdapter.NewsCardViewHolder>{

    /**
     * Category names for the cards, indexed by adapter position minus one; its size alone sets the
     * item count.
     */
    private List<NewsCategory> cateList;
    /**
     * Runs parallel to cateList; each inner list is read at indices 0 and 1, so a category with
     * fewer than two entries fails when its card binds.
     */
    private List<List<NewsTimeLine>> timeList;
    private final Context context;
    private final LayoutInflater layoutInflater;
    /**
     * Highest position that has already played the entry animation; it starts at -1 so the first
     * card bound animates. notifyListChange does not reset it, so cards do not animate again after
     * a refresh.
     */
    private int lastAnimatePosition = -1;
    /**
     * Full display height in pixels; the last card's bottom margin pads the cards up to this
     * height.
     */
    private int windowHeight;
    /**
     * Total of measured card heights, each position counted once with its latest height (kept in
     * cardHeights), so rebinds do not add to it again. Both start again when the lists are replaced.
     */
    private int sumHeight;
    /**
     * Position to last measured height; get returns 0 for a position not yet measured, so the
     * first measurement is simply added to sumHeight.
     */
    private SparseIntArray cardHeights = new SparseIntArray();

    /**
     * Only position 0 uses the placeholder type; every other position is a card.
     */
    private static final int TYPE_PLACEHOLDER = 2;
    private static final int TYPE_OTHER = 3;

    /**
     * Indices of the two timeline entries each card shows.
     */
    private static final int DISPLAY_INDEX_1 = 0;
    private static final int DISPLAY_INDEX_2 = 1;

    //传入显示的数据
    public NewsTabRecyclerViewAdapter(Context context, List<NewsCategory> cateList, List<List<NewsTimeLine>> timeList){
        this.context = context;
        this.cateList = cateList;
        this.timeList = timeList;
        layoutInflater = LayoutInflater.from(context);

        // heightPixels is the whole display height, not the height of the RecyclerView.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        windowHeight = dm.heightPixels;

        sumHeight = 0;
    }

    //通知界面的更新
    public void notifyListChange(List<NewsCategory> cateList, List<List<NewsTimeLine>> timeList){
        this.cateList = cateList;
        this.timeList = timeList;
        // Heights measured for the old lists must not count toward the margin of the new last
        // card.
        sumHeight = 0;
        cardHeights.clear();

        // Rebinds every visible row, so the cards are measured again and the height totals are
        // rebuilt.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        switch ( position ) {
            case 0:
                return TYPE_PLACEHOLDER;
            default:
                return TYPE_OTHER;
        }
    }

    @Override
    public NewsCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NewsCardViewHolder holder;

        if(viewType == TYPE_PLACEHOLDER){
            // The placeholder holder gets none of the card views, so all of its card fields stay
            // null.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.material_viewpager_placeholder, parent, false);
            holder = new NewsCardViewHolder(v, viewType);
        }
        else{
            holder = new NewsCardViewHolder(layoutInflater.inflate(R.layout.news_tab_card, parent, false), viewType);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(NewsCardViewHolder holder, int position){
        // Skipping position 0 keeps every position - 1 index below at 0 or more.
        if(getItemViewType(position) != TYPE_PLACEHOLDER){
            holder.NewsCardTitle.setText(cateList.get(position - 1).category);
            holder.NewsCardNewsTitle1.setText(timeList.get(position - 1).get(DISPLAY_INDEX_1).title);
            holder.NewsCardNewsTitle2.setText(timeList.get(position - 1).get(DISPLAY_INDEX_2).title);
            holder.NewsCardNewsContent1.setText(timeList.get(position - 1).get(DISPLAY_INDEX_1).published);
            holder.NewsCardNewsContent2.setText(timeList.get(position - 1).get(DISPLAY_INDEX_2).published);

            // Each bind starts two asynchronous loads; a listener for a recycled holder that
            // finishes late leaves the view to the newer listener.
            ImageLoader loader = ImageLoader.getInstance();

            loader.loadImage(DisplayTools.getSmallImageUrl(context, timeList.get(position - 1).get(DISPLAY_INDEX_1).image),
                    ImageLoaderOptions.getInstance(), new CustomImageLoaderListener(holder.NewsCardNewsImage1));
            loader.loadImage(DisplayTools.getSmallImageUrl(context, timeList.get(position - 1).get(DISPLAY_INDEX_2).image),
                    ImageLoaderOptions.getInstance(), new CustomImageLoaderListener(holder.NewsCardNewsImage2));

            // Animates a card only the first time the list reaches a new, higher position.
            setAnimation(holder.NewsCardView, position);

            // UNSPECIFIED with a size of 0 lets the card take its natural size, unconstrained by
            // the parent.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
            holder.viewOfItem.measure(widthMeasureSpec, heightMeasureSpec);
            // Swaps this position's old height for the new one. Example: position 2 first measured
            // at 300 adds 300; a rebind at 320 adds 320 - 300 = 20. The placeholder's height is
            // never counted.
            sumHeight = sumHeight + holder.viewOfItem.getMeasuredHeight() - cardHeights.get(position);
            cardHeights.put(position, holder.viewOfItem.getMeasuredHeight());
            // Only the last card gets padding. Example: with a 1920 px window and cards summing to
            // 1500 px, the bottom margin is 420; when the sum reaches the window height, the
            // card's existing bottom margin is kept.
            if(position == getItemCount() - 1){
                RecyclerView.LayoutParams mlp = (RecyclerView.LayoutParams) holder.viewOfItem.getLayoutParams();
                mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, windowHeight > sumHeight ?
                        windowHeight - sumHeight : mlp.bottomMargin);
                holder.viewOfItem.setLayoutParams(mlp);
            }
        }
    }

    @Override
    public int getItemCount(){
        // The extra item is the placeholder, so an empty cateList still yields one row.
        return cateList.size() + 1;
    }

    /**
     * ViewHolder——用以初始化界面
     */
    public class NewsCardViewHolder extends RecyclerView.ViewHolder {

        /**
         * Root view of the row; onBindViewHolder measures it and changes its layout params.
         */
        public View viewOfItem;

        public TextView NewsCardTitle;
        public TextView NewsCardMore;
        public TextView NewsCardNewsTitle1;
        public TextView NewsCardNewsTitle2;
        public TextView NewsCardNewsContent1;
        public TextView NewsCardNewsContent2;

        public RoundRectImageView NewsCardNewsImage1;
        public RoundRectImageView NewsCardNewsImage2;

        public RelativeLayout NewsCardNews1;
        public RelativeLayout NewsCardNews2;

        public CardView NewsCardView;

        public NewsCardViewHolder(View itemView, int type){
            super(itemView);

            viewOfItem = itemView;

            // Placeholder rows look up no card views and attach no listeners.
            if(type != TYPE_PLACEHOLDER){
                NewsCardTitle = (TextView) itemView.findViewById(R.id.news_tab_card_title);
                NewsCardMore = (TextView) itemView.findViewById(R.id.news_tab_card_more);

                NewsCardNewsTitle1 = (TextView) itemView.findViewById(R.id.news_tab_card_new_title1);
                NewsCardNewsTitle2 = (TextView) itemView.findViewById(R.id.news_tab_card_new_title2);

                NewsCardNewsContent1 = (TextView) itemView.findViewById(R.id.news_tab_card_new_content1);
                NewsCardNewsContent2 = (TextView) itemView.findViewById(R.id.news_tab_card_new_content2);

                NewsCardNewsImage1 = (RoundRectImageView) itemView.findViewById(R.id.news_tab_card_image1);
                NewsCardNewsImage2 = (RoundRectImageView) itemView.findViewById(R.id.news_tab_card_image2);

                NewsCardNews1 = (RelativeLayout) itemView.findViewById(R.id.news_tab_card_new1);
                NewsCardNews2 = (RelativeLayout) itemView.findViewById(R.id.news_tab_card_new2);

                NewsCardView = (CardView) itemView.findViewById(R.id.news_tab_card_card);

                NewsCardView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();

                        // The position at tap time minus one is the category index passed as
                        // "news_cate".
                        intent.putExtra("news_cate", getPosition() - 1);
                        intent.setClass(MyApplication.getInstance(), NewsCategoryActivity.class);
                        context.startActivity(intent);
                    }
                });

                NewsCardNews1.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyApplication.getInstance(), NewsContentActivity.class);

                        // The entry is read from the current timeList when tapped, so after
                        // notifyListChange it comes from the new data.
                        intent.putExtra("news_id", timeList.get(getPosition() - 1).get(DISPLAY_INDEX_1).id);
                        // The cast on the next line requires the adapter's context to be an
                        // Activity.
                        context.startActivity(intent);
                        ((Activity)context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                });

                NewsCardNews2.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyApplication.getInstance(), NewsContentActivity.class);

                        intent.putExtra("news_id", timeList.get(getPosition() - 1).get(DISPLAY_INDEX_2).id);
                        context.startActivity(intent);
                        ((Activity)context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                });
            }
        }
    }

    /**
     * 自定义的ImageLoaderListener
     */
    private class CustomImageLoaderListener implements ImageLoadingListener{

        /**
         * Shows img_system_pic while loading and img_system_pic_l when loading fails or is
         * cancelled. Only a completed load puts the fetched bitmap in. A listener made for a later
         * bind of the same view takes its tag, and the older load then leaves the view alone.
         */
        private RoundRectImageView roundRectImageView;

        public CustomImageLoaderListener(RoundRectImageView imageView){
            roundRectImageView = imageView;
            // Each newer listener for the same view replaces this tag.
            roundRectImageView.setTag(this);
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // The loading drawable is set before any check of the tag.
            roundRectImageView.setImageResource(R.drawable.img_system_pic);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (roundRectImageView.getTag() != this) return;
            roundRectImageView.setImageResource(R.drawable.img_system_pic_l);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (roundRectImageView.getTag() != this) return;
            roundRectImageView.setImageBitmap(loadedImage);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if (roundRectImageView.getTag() != this) return;
            roundRectImageView.setImageResource(R.drawable.img_system_pic_l);
        }
    }

    /**
     * 设置当前已经显示的项目的位置以避免再次动画加载
     * @param viewToAnimate 需要动画的视图
     * @param position 当前位置
     */
    public void setAnimation(View viewToAnimate, int position){
        // Strictly greater, so binding the same or an earlier position again does not replay the
        // animation.
        if (position > lastAnimatePosition) {

            Animation animation = AnimationUtils.loadAnimation(context, R.anim.news_tab_list_anim);
            viewToAnimate.startAnimation(animation);

            lastAnimatePosition = position;
        }
    }
}
