/*
 * Plain holder for a course's catalogue data without any timetable fields, using -1 and empty
 * strings as unset markers.
 */
package zq.whu.zswd.nodes.lessons;

public class Courses {

	public String identifier = "";//唯一性的标识
	public String name = "";//课程名称
	public String course_type = "";//课程类别
	public float credit = -1;//学分
	public int period = -1;//学时
	public String instructor = "";//本课授课老师
	public String college = "";//开课学院
	public String major = "";//开课专业
	public String note = "";//冲突信息
	public int year = -1;
	public int semester = -1;
	public float grade = -1;//课程分数
	public String learning_type = "";

	public Courses() {}

    /**
     * Copies only the course-level fields of a Lessons. Its class periods, weeks, location,
     * weekday and repeats are dropped, and the String fields refer to the same instances as the
     * source.
     */
    public Courses(Lessons lessons) {
        this.identifier = lessons.identifier;
        this.name = lessons.name;
        this.course_type = lessons.course_type;
        this.credit = lessons.credit;
        this.period = lessons.period;
        this.instructor = lessons.instructor;
        this.college = lessons.college;
        this.major = lessons.major;
        this.note = lessons.note;
        this.year = lessons.year;
        this.semester = lessons.semester;
        this.grade = lessons.grade;
        this.learning_type = lessons.learning_type;
    }
	
	/**
	 * Prints only the name, so two different courses with the same name look identical in logs.
	 */
	public String toString() {
		return "course[" + " name: " + name + " ]";
	}
}
