/*
 * Maps Lessons objects to rows of the lessons table and back, through one lazily created shared
 * instance that getInstances hands out. Every non-text field is written as its String.valueOf form
 * and parsed back with Integer.parseInt or Float.parseFloat, so the write and read sides must
 * agree column for column. getLessonsByWeekDay is the core read: it loads one weekday's rows
 * ordered by class_begin. The two week-filtering methods narrow that list with
 * LessonsTools.isThisWeekLesson. Most methods open their own database handle and close it before
 * returning.
 */
package zq.whu.zswd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import zq.whu.zswd.nodes.lessons.Lessons;
import zq.whu.zswd.tools.DateTools;
import zq.whu.zswd.tools.lessons.LessonsTools;

public class LessonsDatabaseUtils extends CustomDatabaseUtils {
	public static final String TABLE_NAME = TABLE_LESSONS_NAME;

	/**
	 * Holds the single instance returned by getInstances, built with whichever Context the first
	 * caller passed.
	 */
	public static LessonsDatabaseUtils lessonsDatabaseUtils = null;

	/**
	 * Creates the instance only on the first call; later calls ignore their context argument and
	 * return the stored object.
	 */
	public static LessonsDatabaseUtils getInstances(Context context) {
		if (lessonsDatabaseUtils == null) {
			lessonsDatabaseUtils = new LessonsDatabaseUtils(context);
		}
		return lessonsDatabaseUtils;
	}

	public LessonsDatabaseUtils(Context context) {
		super(context);
	}

	public LessonsDatabaseUtils(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Writes every field of lessons as one new row. Returns false only when an exception is
	 * thrown, for example when lessons is null.
	 */
	public boolean insert(Lessons lessons) {
		boolean insert_status = true;

		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("identifier", lessons.identifier);
			contentValues.put("name", lessons.name);
			contentValues.put("course_type", lessons.course_type);
			// Numbers are stored as text: a credit of 2.5f becomes "2.5" and a week_from of 1
			// becomes "1". The read methods parse these strings back, so the format must stay
			// parseable.
			contentValues.put("credit", String.valueOf(lessons.credit));
			contentValues.put("period", String.valueOf(lessons.period));
			contentValues.put("instructor", lessons.instructor);
			contentValues.put("college", lessons.college);
			contentValues.put("major", lessons.major);
			contentValues.put("note", lessons.note);
			contentValues.put("year", String.valueOf(lessons.year));
			contentValues.put("semester", String.valueOf(lessons.semester));
			contentValues.put("grade", String.valueOf(lessons.grade));
			contentValues.put("learning_type", lessons.learning_type);
			// =====================================================
			contentValues.put("class_begin", String.valueOf(lessons.class_begin));
			contentValues.put("class_over", String.valueOf(lessons.class_over));
			contentValues.put("week_from", String.valueOf(lessons.week_from));
			contentValues.put("week_to", String.valueOf(lessons.week_to));
			contentValues.put("location", lessons.location);
			contentValues.put("weekday", String.valueOf(lessons.weekday));
			contentValues.put("repeats", String.valueOf(lessons.repeats));
			// =====================================================
			SQLiteDatabase database = this.getWritableDatabase();
			database.insert(TABLE_NAME, null, contentValues);
			database.close();
		} catch (Exception e) {
			insert_status = false;
		}
		return insert_status;
	}

	/**
	 * Rewrites every column of the row whose identifier equals lessons.identifier, with the
	 * identifier column set to its own value. Like insert, it returns false only when an exception
	 * is thrown, so a call that matched no row still returns true.
	 */
	public boolean update(Lessons lessons) {
		boolean update_status = true;

		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("identifier", lessons.identifier);
			contentValues.put("name", lessons.name);
			contentValues.put("course_type", lessons.course_type);
			contentValues.put("credit", String.valueOf(lessons.credit));
			contentValues.put("period", String.valueOf(lessons.period));
			contentValues.put("instructor", lessons.instructor);
			contentValues.put("college", lessons.college);
			contentValues.put("major", lessons.major);
			contentValues.put("note", lessons.note);
			contentValues.put("year", String.valueOf(lessons.year));
			contentValues.put("semester", String.valueOf(lessons.semester));
			contentValues.put("grade", String.valueOf(lessons.grade));
			contentValues.put("learning_type", lessons.learning_type);
			// =====================================================
			contentValues.put("class_begin", String.valueOf(lessons.class_begin));
			contentValues.put("class_over", String.valueOf(lessons.class_over));
			contentValues.put("week_from", String.valueOf(lessons.week_from));
			contentValues.put("week_to", String.valueOf(lessons.week_to));
			contentValues.put("location", lessons.location);
			contentValues.put("weekday", String.valueOf(lessons.weekday));
			contentValues.put("repeats", String.valueOf(lessons.repeats));
			// =====================================================
			SQLiteDatabase database = this.getWritableDatabase();
			database.update(TABLE_NAME, contentValues, "identifier=?", new String[]{lessons.identifier});
			database.close();
		} catch (Exception e) {
			update_status = false;
		}
		return update_status;
	}

	/**
	 * Gives the same result as getLessonsOfWeekAndDay(DateTools.getCurrentDay(),
	 * DateTools.getNowWeek()): today's weekday rows, kept only if they belong to the week from
	 * getNowWeek.
	 */
	public List<Lessons> getLessonsOfCurrentDate() {
		int weekday = DateTools.getCurrentDay();
		int current_week = DateTools.getNowWeek();
		List<Lessons> all_lessons = getLessonsByWeekDay(weekday);
		List<Lessons> lessons = new ArrayList<Lessons>();
		// =====================================================
		for (int lesson_index = 0; lesson_index < all_lessons.size(); lesson_index++) {
			Lessons lesson = all_lessons.get(lesson_index);
			if (LessonsTools.isThisWeekLesson(lesson, current_week)) {
				lessons.add(lesson);
			}
		}
		// =====================================================
		return lessons;
	}

	/**
	 * Caller-supplied version of getLessonsOfCurrentDate. weekday selects the stored rows, and
	 * current_week is passed to LessonsTools.isThisWeekLesson for each of them.
	 */
	public List<Lessons> getLessonsOfWeekAndDay(int weekday, int current_week) {
		List<Lessons> all_lessons = getLessonsByWeekDay(weekday);
		List<Lessons> lessons = new ArrayList<Lessons>();
		// =====================================================
		for (int lesson_index = 0; lesson_index < all_lessons.size(); lesson_index++) {
			Lessons lesson = all_lessons.get(lesson_index);
			if (LessonsTools.isThisWeekLesson(lesson, current_week)) {
				lessons.add(lesson);
			}
		}
		// =====================================================
		return lessons;
	}

	/**
	 * Loads all rows whose stored weekday equals String.valueOf(weekday) and returns them sorted
	 * ascending by class_begin. If any row holds a null or non-numeric value in a numeric column,
	 * the catch empties the list, so the caller gets no lessons rather than part of a day.
	 */
	public List<Lessons> getLessonsByWeekDay(int weekday) {
		List<Lessons> lessons = new ArrayList<Lessons>();
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = null;
		// The weekday argument is bound as a string because insert and update write the column as
		// a string value.
		cursor = database.query(TABLE_NAME, null, "weekday = ?", new String[]{String.valueOf(weekday)}, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				Lessons lesson = new Lessons();
				lesson.identifier = cursor.getString(cursor.getColumnIndex("identifier"));
				lesson.name = cursor.getString(cursor.getColumnIndex("name"));
				lesson.course_type = cursor.getString(cursor.getColumnIndex("course_type"));
				lesson.credit = Float.parseFloat(cursor.getString(cursor.getColumnIndex("credit")));
				lesson.period = Integer.parseInt(cursor.getString(cursor.getColumnIndex("period")));
				lesson.instructor = cursor.getString(cursor.getColumnIndex("instructor"));
				lesson.college = cursor.getString(cursor.getColumnIndex("college"));
				lesson.major = cursor.getString(cursor.getColumnIndex("major"));
				lesson.note = cursor.getString(cursor.getColumnIndex("note"));
				lesson.year = Integer.parseInt(cursor.getString(cursor.getColumnIndex("year")));
				lesson.semester = Integer.parseInt(cursor.getString(cursor.getColumnIndex("semester")));
				lesson.grade = Float.parseFloat(cursor.getString(cursor.getColumnIndex("grade")));
				lesson.learning_type = cursor.getString(cursor.getColumnIndex("learning_type"));
				// =====================================================
				lesson.class_begin = Integer.parseInt(cursor.getString(cursor.getColumnIndex("class_begin")));
				lesson.class_over = Integer.parseInt(cursor.getString(cursor.getColumnIndex("class_over")));
				lesson.week_from = Integer.parseInt(cursor.getString(cursor.getColumnIndex("week_from")));
				lesson.week_to = Integer.parseInt(cursor.getString(cursor.getColumnIndex("week_to")));
				lesson.location = cursor.getString(cursor.getColumnIndex("location"));
				lesson.weekday = Integer.parseInt(cursor.getString(cursor.getColumnIndex("weekday")));
				lesson.repeats = Integer.parseInt(cursor.getString(cursor.getColumnIndex("repeats")));
				// =====================================================
				// 使用了插入排序，按 class_begin 升序
				int lesson_index;
				// Insertion sort that skips past every entry whose class_begin is less than or
				// equal to the new one, so lessons with the same class_begin keep the order the
				// cursor returned them in. Example: begins [1, 3, 3, 5] and a new lesson with
				// begin 3 stop at index 3, giving [1, 3, 3, 3, 5] with the new lesson just before
				// the 5.
				for (lesson_index = 0;
						 lesson_index < lessons.size() && lessons.get(lesson_index).class_begin <= lesson.class_begin;
						 lesson_index++);
				lessons.add(lesson_index, lesson);
				// =====================================================
			}
		} catch (Exception e) {
			e.printStackTrace();
			lessons.clear();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// The finally block closes the cursor and the database on both the success path and
			// the failure path.
			database.close();
		}
		return lessons;
	}

	/**
	 * Reads every row with the same column parsing as getLessonsByWeekDay, but keeps the order the
	 * query returns, with no sorting. Any parse failure clears the whole list.
	 */
	public List<Lessons> getAllLessons() {
		List<Lessons> lessons = new ArrayList<Lessons>();
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = null;
		cursor = database.query(TABLE_NAME, null, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				Lessons lesson = new Lessons();
				lesson.identifier = cursor.getString(cursor.getColumnIndex("identifier"));
				lesson.name = cursor.getString(cursor.getColumnIndex("name"));
				lesson.course_type = cursor.getString(cursor.getColumnIndex("course_type"));
				lesson.credit = Float.parseFloat(cursor.getString(cursor.getColumnIndex("credit")));
				lesson.period = Integer.parseInt(cursor.getString(cursor.getColumnIndex("period")));
				lesson.instructor = cursor.getString(cursor.getColumnIndex("instructor"));
				lesson.college = cursor.getString(cursor.getColumnIndex("college"));
				lesson.major = cursor.getString(cursor.getColumnIndex("major"));
				lesson.note = cursor.getString(cursor.getColumnIndex("note"));
				lesson.year = Integer.parseInt(cursor.getString(cursor.getColumnIndex("year")));
				lesson.semester = Integer.parseInt(cursor.getString(cursor.getColumnIndex("semester")));
				lesson.grade = Float.parseFloat(cursor.getString(cursor.getColumnIndex("grade")));
				lesson.learning_type = cursor.getString(cursor.getColumnIndex("learning_type"));
				// =====================================================
				lesson.class_begin = Integer.parseInt(cursor.getString(cursor.getColumnIndex("class_begin")));
				lesson.class_over = Integer.parseInt(cursor.getString(cursor.getColumnIndex("class_over")));
				lesson.week_from = Integer.parseInt(cursor.getString(cursor.getColumnIndex("week_from")));
				lesson.week_to = Integer.parseInt(cursor.getString(cursor.getColumnIndex("week_to")));
				lesson.location = cursor.getString(cursor.getColumnIndex("location"));
				lesson.weekday = Integer.parseInt(cursor.getString(cursor.getColumnIndex("weekday")));
				lesson.repeats = Integer.parseInt(cursor.getString(cursor.getColumnIndex("repeats")));
				// =====================================================
				lessons.add(lesson);
			}
		} catch (Exception e) {
			e.printStackTrace();
			lessons.clear();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}
		return lessons;
	}

	/**
	 * Deletes by the entity's identifier only; the other fields of lessons are ignored.
	 */
	public boolean deleteLessonsByEntity(Lessons lessons) {
		return deleteLessonsById(lessons.identifier);
	}

	/**
	 * Returns false when no row had that identifier, since delete reports the number of rows it
	 * removed.
	 */
	public boolean deleteLessonsById(String identifier) {
		boolean result = true;
		SQLiteDatabase database = this.getWritableDatabase();
		int status = database.delete(TABLE_NAME, "identifier = ?", new String[]{identifier});
		if (status == 0) {
			result = false;
		}
		database.close();
		return result;
	}

	/**
	 * Removes every row with exactly this name, which can be several rows, and returns true if at
	 * least one was removed.
	 */
	public boolean deleteLessonByName(String name) {
		boolean result = true;
		SQLiteDatabase database = this.getWritableDatabase();
		int status = database.delete(TABLE_NAME, "name = ?", new String[]{name});
		if (status == 0) {
			result = false;
		}
		database.close();
		return result;
	}

	/**
	 * A null where clause makes SQLiteDatabase.delete remove every row in the table.
	 */
	public void deleteAllLessons() {
		SQLiteDatabase database = this.getWritableDatabase();
		database.delete(TABLE_NAME, null, null);
	}
}
