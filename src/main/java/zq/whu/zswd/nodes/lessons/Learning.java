/*
 * Holds one class meeting: week number, weekday and a float time, each -1 until set.
 */
package zq.whu.zswd.nodes.lessons;

public class Learning {
	public int week = -1; //第几周上课
	public int day = -1; //星期
	public float learningTime = -1; //上课时间
	
	public Learning() {}
	
	public String toString() {
        return "learning" + "[" + " week: " + week + " day: " + day + " learningTime: " + learningTime + " ]";
    }
}
