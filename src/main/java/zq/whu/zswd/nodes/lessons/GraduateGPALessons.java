package zq.whu.zswd.nodes.lessons;

/**
 * Grade record without status or learning_type; -1 and empty strings mark unset values.
 */
public class GraduateGPALessons {

    public String course_type = "";

    public int year = -1;
    public int semester = -1;

    public String name = "";
    public float grade_point = -1;//学分绩
    public float credit = -1;//本课学分
    public float grade = -1;//课程分数

    public String identifier = "";

    public GraduateGPALessons() {}

    /**
     * Leaves out credit and identifier.
     */
    public String toString() {
        return "[" + "name: " + name + " course_type: " + course_type + " grade_point: " + grade_point + " grade: " + grade + " year: " + year + " semester: " + semester + "]";
    }
}
