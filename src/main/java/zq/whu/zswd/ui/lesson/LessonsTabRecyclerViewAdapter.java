/*
 * Feeds a fixed three-row RecyclerView: a placeholder, a lesson card and a "more" card of links.
 * The lesson card's layout is chosen by the flag passed to the constructor. onCreateViewHolder
 * maps row type and flag to a layout and a holder kind. The holder constructor then looks up that
 * kind's views, wires its click listeners, and fills the lesson pager with the adapter's list and
 * start page. onBindViewHolder measures each row and records its height. It pads the last row's
 * bottom margin so the rows together reach at least the screen height.
 */
package zq.whu.zswd.ui.lesson;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import zq.whu.zswd.nodes.lessons.Lessons;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.ui.lesson.content.LessonsContentActivity;
import zq.whu.zswd.ui.lesson.grades.GradesActivity;
import zq.whu.zswd.ui.lesson.studymode.StudyModeActivity;
import zq.whu.zswd.ui.lesson.taokela.TaoKeLaActivity;
import zq.whu.zswd.ui.user.UserInfoDialog;
import zq.whu.zswd.view.lessonsViewPager.LessonsViewPager;

/**
 * Adapter of Lessons Tab
 */
public class LessonsTabRecyclerViewAdapter extends
        RecyclerView.Adapter<LessonsTabRecyclerViewAdapter.LessonsCardViewHolder>{

    /**
     * The fragment passes one of these to choose the lesson card. They double as holder kinds,
     * which works because 11 to 13 never equal TYPE_PLACEHOLDER or TYPE_MORE.
     */
    public static final int FLAG_NO_USER = 11;
    public static final int FLAG_NO_LESSONS = 12;
    public static final int FLAG_COMMON = 13;

    private static final int TYPE_PLACEHOLDER = 0;        // placeholder
    private static final int TYPE_LESSONS = 1;          //LessonsCard
    private static final int TYPE_MORE = 2;             //MoreCard

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private List<Lessons> lessonsList;
    private int lessonsViewType;
    private int currentLesson;     // 今天的课程，显示在 LessonsViewPager 的第几页

    private int windowHeight;   //屏幕高度
    private int sumHeight;      // 加载ViewHolder后的总高度
    /**
     * Indexed by adapter position, so its size must match getItemCount. Every entry starts at 0,
     * so a row not yet bound adds nothing to sumHeight.
     */
    private int[] itemHeights = new int[3];   // 每一项最近一次加载时的高度

    /**
     *
     * @param lessonsViewType 需要显示的课程的情况
     *                        1）有用户信息，但今天没课
     *                        2）有用户信息   有课
     *                        3）无用户信息
     * @param currentLesson   第一页Lessons
     */
    public LessonsTabRecyclerViewAdapter(Context context, List<Lessons>
            lessonsList, int lessonsViewType, int currentLesson){
        this.mContext = context;
        // Stores the caller's list itself and later hands it to the LessonsViewPager without
        // copying.
        this.lessonsList = lessonsList;
        this.currentLesson = currentLesson;
        this.lessonsViewType = lessonsViewType;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        DisplayMetrics dm =mContext.getResources().getDisplayMetrics();
        this.windowHeight = dm.heightPixels;
        this.sumHeight = 0;


    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Decided by position alone. With three items, positions 0, 1 and 2 give 0, 1 and 2, and
        // any larger position would also get TYPE_MORE.
        switch (position) {
            case TYPE_PLACEHOLDER:
                viewType = TYPE_PLACEHOLDER;
                break;
            case TYPE_LESSONS:
                viewType = TYPE_LESSONS;
                break;
            default:
                viewType = TYPE_MORE;
                break;
        }
        return viewType;
    }

    @Override
    public LessonsCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LessonsCardViewHolder viewHolder;

        switch (viewType) {
            case TYPE_PLACEHOLDER:
                View placeHolder = mLayoutInflater.inflate(R.layout
                        .material_viewpager_placeholder, parent, false);
                viewHolder = new LessonsCardViewHolder(placeHolder,TYPE_PLACEHOLDER);
                break;
            case TYPE_LESSONS:
                // The flag, not TYPE_LESSONS, goes to the holder so its constructor knows which
                // views to look up. An unrecognised flag falls back to the more card.
                if(lessonsViewType == FLAG_COMMON) {
                    // 有用户信息 且 有课
                    viewHolder = new LessonsCardViewHolder(mLayoutInflater.inflate(R.layout
                                    .lessons_tab_lessons_card, parent, false),
                            FLAG_COMMON
                    );
                } else if(lessonsViewType == FLAG_NO_LESSONS){
                    // 有用户信息 但今天没课
                    viewHolder = new LessonsCardViewHolder(mLayoutInflater.inflate(R.layout
                                    .lessons_tab_lessons_card_nolessons, parent, false),
                            FLAG_NO_LESSONS
                            );

                } else if(lessonsViewType == FLAG_NO_USER){
                    //没有用户信息
                    viewHolder = new LessonsCardViewHolder(mLayoutInflater.inflate(R.layout
                                    .lessons_tab_lessons_card_nouser, parent, false),
                            FLAG_NO_USER
                            );

                } else {
                    viewHolder = new LessonsCardViewHolder(mLayoutInflater.inflate(R.layout
                            .lessons_tab_more_card, parent, false),TYPE_MORE);
                }
                break;
            default:
                viewHolder = new LessonsCardViewHolder(mLayoutInflater.inflate(R.layout
                        .lessons_tab_more_card, parent, false),TYPE_MORE);
                break;
        }
        return viewHolder;
    }

    /**
     * Each bound item is measured unconstrained. A rebound item's new height replaces its old one
     * in sumHeight, so sumHeight stays the sum of the three items' heights.
     */
    @Override
    public void onBindViewHolder(LessonsCardViewHolder holder, int position) {
        // UNSPECIFIED with size 0 lets the row report its natural content height instead of one
        // limited by the RecyclerView.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int  h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.viewOfItem.measure(w, h);
        // For example, if position 1 was measured at 400 and is rebound at 450, sumHeight grows by
        // 50 and itemHeights[1] becomes 450.
        sumHeight += holder.viewOfItem.getMeasuredHeight() - itemHeights[position];
        itemHeights[position] = holder.viewOfItem.getMeasuredHeight();
        // 设置height属性无效，通过设置最后一项的bottomMargin间接填满屏幕
        if(position == this.getItemCount() - 1){
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)
                    holder.viewOfItem.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                    layoutParams.rightMargin,
                    (windowHeight > sumHeight) ? windowHeight - sumHeight : layoutParams
                            .bottomMargin);
            holder.viewOfItem.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getItemCount() {
        // Always three rows however many lessons there are; the lessons are paged inside the
        // lesson card.
        return 3;
    }

    /**
     * A non-static inner class, so its listeners can read mContext, lessonsList, currentLesson and
     * lessonsViewType from the adapter. Only the fields for its own kind are assigned; the rest
     * stay null.
     */
    public class LessonsCardViewHolder extends RecyclerView.ViewHolder{
        public View viewOfItem;

        /** LessonsCard **/
        // common
        public LessonsViewPager lessonsViewPager;
        public TextView lessonsTable;
        // nolessons
        public TextView nolessonsTable;
        // nouser
        public TextView noUserTextView;

        /** MoreCard **/
        public ListView listView;

        /** PlaceHolder Card **/
        public TextView textView;

        /**
         * viewType here is a holder kind (0, 2 or a FLAG_ value), not the RecyclerView view type.
         * A value matching no case wires no views and no listeners.
         */
        public LessonsCardViewHolder(View view, int viewType){
            super(view);
            viewOfItem = view;
            switch(viewType){
                case TYPE_PLACEHOLDER:
                    // 占位符，无需注册点击事件
                    break;
                case FLAG_COMMON:
                    // lessons
                    lessonsViewPager = (LessonsViewPager) view
                            .findViewById(R.id.lessons_tab_lessons_viewpager);
                    lessonsTable = (TextView)
                            view.findViewById(R.id.lessons_tab_lessons_table);
                    // Tapping the table link opens LessonsContentActivity; the no-lessons card
                    // wires the same action.
                    lessonsTable.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext,
                                    LessonsContentActivity.class);
                            mContext.startActivity(intent);
                        }
                    });
                    // The pager is filled once, when the holder is created, from the constructor's
                    // list and start page. Binding does not update it.
                    lessonsViewPager.setLessonsList(lessonsList);
                    lessonsViewPager.setCurrentPosition(currentLesson);
                    break;
                case FLAG_NO_LESSONS:
                    // nolessons
                    nolessonsTable = (TextView)
                            view.findViewById(R.id.lessons_tab_nolessons_table);
                    nolessonsTable.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext,
                                    LessonsContentActivity.class);
                            mContext.startActivity(intent);
                        }
                    });
                    break;
                case FLAG_NO_USER:
                    // nouser
                    noUserTextView = (TextView) view
                            .findViewById(R.id.lessons_tab_lessons_nouser_text);
                    // Without user info this card opens UserInfoDialog instead of any lesson
                    // screen.
                    noUserTextView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v) {
                            // change user info
                            UserInfoDialog userInfoDialog = new UserInfoDialog
                                    (mContext);
                            userInfoDialog.show();
                        }
                    });
                    break;
                case TYPE_MORE:
                    listView = (ListView) view
                            .findViewById(R.id.lesson_tab_more_list);
                    String[] labels = new String[]{"成绩查询","学习模式","淘课啦"};
                    ArrayAdapter<String> adapter =
                            new ArrayAdapter<String>(mContext,R.layout
                                    .tab_more_list_item,labels);
                    listView.setAdapter(adapter);

                    listView.setOnItemClickListener(new AdapterView
                            .OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // Positions follow the order of labels: 0 opens grades, 1 opens
                            // StudyModeActivity, 2 opens TaoKeLaActivity. Grades need user info,
                            // so under FLAG_NO_USER the user dialog is shown instead.
                            switch (position) {
                                case 0:
                                    //成绩查询
                                    if(lessonsViewType == FLAG_NO_USER) {
                                        // change user info
                                        UserInfoDialog userInfoDialog = new
                                                UserInfoDialog
                                                (mContext);
                                        userInfoDialog.show();
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setClass(mContext, GradesActivity
                                                .class);
                                        mContext.startActivity(intent);
                                    }
                                    break;
                                case 1:
                                    //学习模式
                                    Intent intent = new Intent(mContext,
                                            StudyModeActivity.class);
                                    mContext.startActivity(intent);
                                    break;
                                case 2:
                                    //淘课啦
                                    Intent intent1 = new Intent(mContext,
                                            TaoKeLaActivity.class);
                                    mContext.startActivity(intent1);
                                    break;
                            }
                        }
                    });
                    break;
            }
        }
    }


}
