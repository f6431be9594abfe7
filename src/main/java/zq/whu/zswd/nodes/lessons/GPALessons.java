package zq.whu.zswd.nodes.lessons;

/**
 * Plain grade record with the same fields as the study-abroad variant; numeric fields start at -1
 * so an unset score differs from a real zero.
 */
public class GPALessons {
    public String learning_type = "";

    public String course_type = "";

    public int year = -1;
    public int semester = -1;

    public String status = "";
    public String name = "";
    public float grade_point = -1;//学分绩
    public float credit = -1;//本课学分
    public float grade = -1;//课程分数

    public String identifier = "";

    public GPALessons() {}

    /**
     * Leaves out credit and identifier.
     */
    public String toString() {
        return "[" + "name: " + name + " course_type: " + course_type + " learning_type: " + learning_type + " grade_point: " + grade_point + " grade: " + grade + " status: " + status + " year: " + year + " semester: " + semester + "]";
    }
}
