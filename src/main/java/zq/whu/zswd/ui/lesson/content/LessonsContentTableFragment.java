/*
 * Builds the week grid by hand. A column of period numbers comes first, then seven FrameLayout
 * columns, one per day. Each lesson read from LessonsDatabaseUtils becomes a TextView, placed by
 * its top margin, that opens LessonsContentDialog when tapped.
 */
package zq.whu.zswd.ui.lesson.content;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import zq.whu.zswd.db.LessonsDatabaseUtils;
import zq.whu.zswd.nodes.lessons.Lessons;
import zq.whu.zswd.ui.R;

/**
 * One page of LessonsContentActivity: the grid of one teaching week, days 1-7 by class periods
 * 1-13. The lessons are read in onCreateView, so the activity's notifyDataSetChanged redraws them.
 */
public class LessonsContentTableFragment extends Fragment {

    /**
     * Bundle key for the week. getInstance writes it and onCreateView reads it, so the week
     * survives fragment recreation.
     */
    private static final String WEEK = "week";
    private static final int DAYS = 7;
    private static final int CLASSES = 13;

    private int week;

    public static LessonsContentTableFragment getInstance(int week) {
        LessonsContentTableFragment fragment = new LessonsContentTableFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(WEEK, week);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment must be made through getInstance; with a bare constructor, getArguments is
        // null.
        week = getArguments().getInt(WEEK);
        View rootView = inflater.inflate(R.layout.lessons_content_table_fragment, container, false);
        int cellHeight = getResources().getDimensionPixelSize(R.dimen.lessons_table_cell_height);

        // 节次
        LinearLayout classesLayout = (LinearLayout) rootView.findViewById(R.id.lessons_content_table_classes);
        for (int i = 1; i <= CLASSES; i++) {
            TextView classText = new TextView(getActivity());
            classText.setText(String.valueOf(i));
            classText.setGravity(Gravity.CENTER);
            classText.setTextColor(getResources().getColor(R.color.lessons_text_secondary));
            classesLayout.addView(classText, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
        }

        // 周一到周日，每天一列
        LinearLayout daysLayout = (LinearLayout) rootView.findViewById(R.id.lessons_content_table_days);
        // The gap around each block: with cellHeight 56 px it is 2 px, and the text padding is
        // twice that.
        int margin = cellHeight / 28;
        for (int day = 1; day <= DAYS; day++) {
            FrameLayout dayLayout = new FrameLayout(getActivity());
            // Width 0 with weight 1 splits the row into seven equal columns. The height spans all
            // 13 periods, so a block can sit at any period.
            daysLayout.addView(dayLayout, new LinearLayout.LayoutParams(0, cellHeight * CLASSES, 1));
            List<Lessons> lessonsList = LessonsDatabaseUtils.getInstances(getActivity())
                    .getLessonsOfWeekAndDay(day, week);
            for (final Lessons lessons : lessonsList) {
                // Lessons outside periods 1-13, or beginning after they end, are skipped, because
                // their block would fall outside the column or have a negative height.
                if (lessons.class_begin < 1 || lessons.class_over > CLASSES
                        || lessons.class_begin > lessons.class_over) {
                    continue;
                }
                TextView lessonsText = new TextView(getActivity());
                lessonsText.setText(lessons.name + "\n@" + lessons.location);
                lessonsText.setTextSize(12);
                lessonsText.setTextColor(getResources().getColor(R.color.lessons_text_on_primary));
                lessonsText.setBackgroundResource(R.drawable.lessons_table_item_bg);
                lessonsText.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
                // Traced with cellHeight 56 and margin 2: periods 3-4 get height 2×56−4 = 108 and
                // top margin 2×56+2 = 114. The block leaves 2 px free at each end of its 112 px
                // slot.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (lessons.class_over - lessons.class_begin + 1) * cellHeight - 2 * margin);
                params.setMargins(margin, (lessons.class_begin - 1) * cellHeight + margin, margin, margin);
                // lessons is final, so each listener opens the dialog for its own block's lesson.
                lessonsText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new LessonsContentDialog(getActivity(), lessons).show();
                    }
                });
                dayLayout.addView(lessonsText, params);
            }
        }
        return rootView;
    }
}
