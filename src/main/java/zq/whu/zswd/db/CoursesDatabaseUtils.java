package zq.whu.zswd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import zq.whu.zswd.nodes.lessons.Courses;

/**
 * Numeric course fields go in as strings and are parsed back when read, so stored text must stay
 * parseable.
 */
public class CoursesDatabaseUtils extends CustomDatabaseUtils {
    public static final String TABLE_NAME = "courses";
    public static CoursesDatabaseUtils coursesDatabaseUtils;

    /**
     * Lazy and unsynchronized. The first Context passed builds the instance returned to every
     * later caller.
     */
    public static CoursesDatabaseUtils getInstances(Context context) {
        if (coursesDatabaseUtils == null) {
            coursesDatabaseUtils = new CoursesDatabaseUtils(context);
        }
        return coursesDatabaseUtils;
    }

    public CoursesDatabaseUtils(Context context) {
        super(context);
    }

    public CoursesDatabaseUtils(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Does not check for an existing identifier, so inserting the same course twice gives
     * duplicate rows. update and deleteCoursesById then act on all of them. True only means no
     * exception was thrown.
     */
    public boolean insert(Courses courses) {
        boolean result = false;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("identifier", courses.identifier);
            contentValues.put("name", courses.name);
            contentValues.put("course_type", courses.course_type);
            // Floats round-trip as text. For example, credit 2.5 becomes "2.5" and
            // Float.parseFloat reads it back. Year, semester and period go through
            // Integer.parseInt, so they must stay whole numbers.
            contentValues.put("credit", String.valueOf(courses.credit));
            contentValues.put("period", String.valueOf(courses.period));
            contentValues.put("instructor", courses.instructor);
            contentValues.put("college", courses.college);
            contentValues.put("major", courses.major);
            contentValues.put("note", courses.note);
            contentValues.put("year", String.valueOf(courses.year));
            contentValues.put("semester", String.valueOf(courses.semester));
            contentValues.put("grade", String.valueOf(courses.grade));
            contentValues.put("learning_type", courses.learning_type);

            SQLiteDatabase db = getWritableDatabase();
            db.insert(TABLE_NAME, null, contentValues);
            db.close();
            result = true;
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Rewrites every column, identifier included, of each row whose identifier matches. If nothing
     * matches, no row changes but true is still returned.
     */
    public boolean update(Courses courses) {
        boolean result = false;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("identifier", courses.identifier);
            contentValues.put("name", courses.name);
            contentValues.put("course_type", courses.course_type);
            contentValues.put("credit", String.valueOf(courses.credit));
            contentValues.put("period", String.valueOf(courses.period));
            contentValues.put("instructor", courses.instructor);
            contentValues.put("college", courses.college);
            contentValues.put("major", courses.major);
            contentValues.put("note", courses.note);
            contentValues.put("year", String.valueOf(courses.year));
            contentValues.put("semester", String.valueOf(courses.semester));
            contentValues.put("grade", String.valueOf(courses.grade));
            contentValues.put("learning_type", courses.learning_type);
            SQLiteDatabase db = getWritableDatabase();
            db.update(TABLE_NAME, contentValues, "identifier=?", new String[]{courses.identifier});
            db.close();
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * A missing or non-numeric credit, period, year, semester or grade in any row empties the
     * whole result, so one bad row hides every course.
     */
    public List<Courses> getAllCourses() {
        List<Courses> coursesList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                Courses courses_tmp = new Courses();
                courses_tmp.identifier = cursor.getString(cursor.getColumnIndex("identifier"));
                courses_tmp.name = cursor.getString(cursor.getColumnIndex("name"));
                courses_tmp.course_type = cursor.getString(cursor.getColumnIndex("course_type"));
                courses_tmp.credit = Float.parseFloat(cursor.getString(cursor.getColumnIndex("credit")));
                courses_tmp.period = Integer.parseInt(cursor.getString(cursor.getColumnIndex("period")));
                courses_tmp.instructor = cursor.getString(cursor.getColumnIndex("instructor"));
                courses_tmp.college = cursor.getString(cursor.getColumnIndex("college"));
                courses_tmp.major = cursor.getString(cursor.getColumnIndex("major"));
                courses_tmp.note = cursor.getString(cursor.getColumnIndex("note"));
                courses_tmp.year = Integer.parseInt(cursor.getString(cursor.getColumnIndex("year")));
                courses_tmp.semester = Integer.parseInt(cursor.getString(cursor.getColumnIndex("semester")));
                courses_tmp.grade = Float.parseFloat(cursor.getString(cursor.getColumnIndex("grade")));
                courses_tmp.learning_type = cursor.getString(cursor.getColumnIndex("learning_type"));
                coursesList.add(courses_tmp);
            }
        } catch (Exception e) {
            // Unlike the other tables, the failure is printed before the list is cleared.
            e.printStackTrace();
            coursesList.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return coursesList;
    }

    public boolean deleteCoursesByEntity(Courses courses) {
        return deleteCoursesById(courses.identifier);
    }

    /**
     * True when at least one row was removed. Duplicate identifiers are all removed together.
     */
    public boolean deleteCoursesById(String courses_id) {
        boolean result = false;
        SQLiteDatabase db = getWritableDatabase();
        int rows = db.delete(TABLE_NAME, "identifier = ?", new String[]{courses_id});
        if (rows != 0) {
            db.close();
            result = true;
        } else {
            db.close();
        }
        return result;
    }

    /**
     * Removes every course that shares this name, not just one.
     */
    public boolean deleteCoursebyName(String name) {
        boolean result = false;
        SQLiteDatabase db = getWritableDatabase();
        int rows = db.delete(TABLE_NAME, "name = ?", new String[]{name});
        if (rows != 0) {
            db.close();
            result = true;
        } else {
            db.close();
        }
        return result;
    }

    public void deleteAllCourses() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
    }
}
