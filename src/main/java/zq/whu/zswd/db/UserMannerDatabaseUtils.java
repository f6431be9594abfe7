/*
 * Static helpers that reach several table helpers through their shared instances: one empties the
 * card, lessons, courses, GPA and Wifi tables, and the other empties only the card table.
 */
package zq.whu.zswd.db;

import android.content.Context;

/**
 * 功能：与某一用户习惯有关的功能集，以及多个数据库的联用
 */
public class UserMannerDatabaseUtils {
	/**
	 * 功能：清空所有数据库
	 */
	public static void ClearAllDatabase(Context context) {
		CardDatabaseUtils.getInstances(context).deleteAllCard();
		LessonsDatabaseUtils.getInstances(context).deleteAllLessons();
		CoursesDatabaseUtils.getInstances(context).deleteAllCourses();
		GPADatabaseUtils.getInstances(context).deleteAllGrades();
		WifiDatabaseUtils.getInstances(context).deleteAllWifi();
	}

	/**
	 * 功能：清除卡片数据库
	 */
	public static void ClearUnAutoDatabase(Context context) {
		CardDatabaseUtils.getInstances(context).deleteAllCard();
	}
}
