/*
 * Binds the activity's mixed list of GPALessons to a RecyclerView. Rows whose identifier matches
 * the header marker become year/semester headers, and all other rows become lesson rows. Each
 * lesson row shows the course name and grade, with a colour picked from its learning type and
 * status.
 */
package zq.whu.zswd.ui.lesson.grades;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import zq.whu.zswd.nodes.lessons.GPALessons;
import zq.whu.zswd.ui.R;

public class GradesRecyclerViewAdapter extends RecyclerView.Adapter<GradesRecyclerViewAdapter.GradesItemViewHolder>{

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<GPALessons> lessonsList;

    /**
     * These are the two view types. getItemViewType picks between them, and both
     * onCreateViewHolder and the holder constructor read them.
     */
    private static final int TYPE_TIME = 1;
    private static final int TYPE_GRADE = 2;

    public GradesRecyclerViewAdapter(Context mContext, List<GPALessons> lessonsList) {
        this.mContext = mContext;
        this.lessonsList = lessonsList;
        mLayoutInflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getItemViewType(int position) {
        // The marker is the identifier that GradesActivity.initData puts on header rows. Any other
        // value, including a real lesson's identifier, is treated as a grade row.
        if (lessonsList.get(position).identifier.equals("233333")) return TYPE_TIME;
        else return TYPE_GRADE;
    }

    @Override
    public GradesItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GradesItemViewHolder viewHolder;
        switch (viewType) {
            case TYPE_TIME:
                // The holder is told its type so that it looks up only the views that exist in
                // that layout.
                viewHolder = new GradesItemViewHolder(mLayoutInflater.inflate(R.layout.lessons_grades_item_time, parent, false), TYPE_TIME);
                break;
            default:
                viewHolder = new GradesItemViewHolder(mLayoutInflater.inflate(R.layout.lessons_grades_item_lesson, parent, false), TYPE_GRADE);
                break;

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(GradesItemViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_TIME) {
            holder.gradesYear.setText("" + lessonsList.get(position).year);
            // Semester 0 shows as the first term, and any other value shows as the second term.
            holder.gradesSemester.setText(lessonsList.get(position).semester == 0 ? "上学期" : "下学期");
        }
        else {
            holder.gradesLessonsGrade.setText(String.valueOf(lessonsList.get(position).grade));
            // For any learning type other than "普通", the type is appended to the name and the
            // grade turns blue. For example, name A with type B shows "A (B)". The colour is set
            // in both branches because holders are recycled and would otherwise keep the previous
            // row's colour.
            if (!lessonsList.get(position).learning_type.equals("普通")) {
                holder.gradesLessonsName.setText(lessonsList.get(position).name + " (" + lessonsList.get(position).learning_type + ")");
                holder.gradesLessonsGrade.setTextColor(Color.parseColor("#7eb5ee"));
            }
            else {
                holder.gradesLessonsName.setText(lessonsList.get(position).name);
                holder.gradesLessonsGrade.setTextColor(Color.parseColor("#666666"));
            }
            // This check comes after the colour choice, so status "invalid" overrides it with red
            // whatever the learning type.
            if (lessonsList.get(position).status.equals("invalid")) {
                holder.gradesLessonsGrade.setTextColor(Color.parseColor("#e37777"));
            }
        }
    }

    @Override
    public int getItemCount() {
        return lessonsList.size();
    }

    /**
     * Only the fields for the holder's own type are filled, and the other pair stays null.
     * onBindViewHolder relies on the position's type matching the type the holder was created
     * with.
     */
    public class GradesItemViewHolder extends RecyclerView.ViewHolder {

        public TextView gradesYear;
        public TextView gradesSemester;
        public TextView gradesLessonsName;
        public TextView gradesLessonsGrade;

        public GradesItemViewHolder(View itemView, int flag) {
            super(itemView);
            if (flag == TYPE_TIME) {
                gradesYear = (TextView) itemView.findViewById(R.id.lessons_grades_item_time_year);
                gradesSemester = (TextView) itemView.findViewById(R.id.lessons_grades_item_time_semester);
            }
            else {
                //成绩项
                gradesLessonsName = (TextView) itemView.findViewById(R.id.lessons_grades_item_lesson_name);
                gradesLessonsGrade = (TextView) itemView.findViewById(R.id.lessons_grades_item_lesson_grade);
            }
        }
    }
}
