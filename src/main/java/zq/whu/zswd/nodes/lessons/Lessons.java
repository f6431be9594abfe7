package zq.whu.zswd.nodes.lessons;

/**
 * Holds one course together with a single timetable slot: periods class_begin to class_over on
 * weekday, over weeks week_from to week_to, at location. Unlike the other lesson types, credit
 * starts at 0 rather than -1, so an unset credit is not marked as missing.
 */
public class Lessons {

    public String identifier = "";//唯一性的标识
    public String name = "";//课程名称
    public String course_type = "";//课程类别
    public float credit = 0;//学分
    public int period = -1;//学时
    public String instructor = "";//本课授课老师
    public String college = "";//开课学院
    public String major = "";//开课专业
    public String note = "";//冲突信息
    public int year = -1;
    public int semester = -1;
    public float grade = -1;//课程分数
    public String learning_type = "";

    //记录上课时间
    public int class_begin = -1;
    public int class_over = -1;
    public int week_from = -1;
    public int week_to = -1;
    public String location = "";
    public int weekday = -1;

    //默认是只有一节课，每周只上一次的
    public int repeats = 1;

    public Lessons() {}

    /**
     * Field-by-field copy covering both course and timetable fields; the copy refers to the same
     * String instances as the source.
     */
    public Lessons(Lessons lesson) {
        this.identifier = lesson.identifier;
        this.name = lesson.name;
        this.course_type = lesson.course_type;
        this.credit = lesson.credit;
        this.period = lesson.period;
        this.instructor = lesson.instructor;
        this.college = lesson.college;
        this.major = lesson.major;
        this.note = lesson.note;
        this.year = lesson.year;
        this.semester = lesson.semester;
        this.grade = lesson.grade;
        this.learning_type = lesson.learning_type;

        this.class_begin = lesson.class_begin;
        this.class_over = lesson.class_over;
        this.week_from = lesson.week_from;
        this.week_to = lesson.week_to;
        this.location = lesson.location;
        this.weekday = lesson.weekday;

        this.repeats = lesson.repeats;
    }

    /**
     * Restores only the timetable fields to their defaults, including repeats back to 1. Course
     * identity, grade and note are kept, so the object can take a new slot without losing its
     * course data.
     */
    public void resetTime() {
        this.class_begin = -1;
        this.class_over = -1;
        this.week_from = -1;
        this.week_to = -1;
        this.location = "";
        this.weekday = -1;
        this.repeats = 1;
    }

    /**
     * Prints name, weekday and starting period only.
     */
    public String toString() {
        return "lessons[" + " name: " + this.name + " day: " + this.weekday + " class_begin: " + this.class_begin + " ]";
    }
}
