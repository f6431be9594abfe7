/*
 * Stores course records in one table of the shared app database and reads them back as Courses
 * objects. insert and update write the same thirteen columns, with numeric fields turned into
 * text. getAllCourses parses that text back, so both sides must agree on column names and number
 * formats. update and deleteCoursesById find rows by identifier, while deleteCoursebyName matches
 * on name. One shared instance comes from getInstances.
 */
package zq.whu.zswd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import zq.whu.zswd.nodes.lessons.Courses;

public class CoursesDatabaseUtils extends CustomDatabaseUtils {
    public static final String TABLE_NAME = TABLE_COURSES_NAME;
    public static CoursesDatabaseUtils coursesDatabaseUtils;

    /**
     * Lazily creates one shared instance, keeping the Context passed on the first call.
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
     * Adds a row without checking for an existing identifier; returns true when no exception was
     * thrown.
     */
    public boolean insert(Courses courses) {
        boolean result = false;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("identifier", courses.identifier);
            contentValues.put("name", courses.name);
            contentValues.put("course_type", courses.course_type);
            // credit and grade are parsed back as floats and period, year and semester as ints, so
            // for example a credit of 2.5 is stored as "2.5" and read back as 2.5.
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
     * Rewrites every column of the rows whose identifier matches courses.identifier; the
     * identifier column itself gets the same value back.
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
            // The identifier is the only match key, so the other fields of courses are new values,
            // not search criteria.
            db.update(TABLE_NAME, contentValues, "identifier=?", new String[]{courses.identifier});
            db.close();
            // result is set without looking at the affected-row count, so an identifier with no
            // stored row still gives true.
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    public List<Courses> getAllCourses() {
        List<Courses> coursesList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // No ordering is passed, so rows come back in whatever order SQLite returns them.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                Courses courses = new Courses();
                courses.identifier = cursor.getString(cursor.getColumnIndex("identifier"));
                courses.name = cursor.getString(cursor.getColumnIndex("name"));
                courses.course_type = cursor.getString(cursor.getColumnIndex("course_type"));
                // Float.parseFloat and Integer.parseInt throw on null or non-numeric text, which
                // the catch below turns into an empty list.
                courses.credit = Float.parseFloat(cursor.getString(cursor.getColumnIndex("credit")));
                courses.period = Integer.parseInt(cursor.getString(cursor.getColumnIndex("period")));
                courses.instructor = cursor.getString(cursor.getColumnIndex("instructor"));
                courses.college = cursor.getString(cursor.getColumnIndex("college"));
                courses.major = cursor.getString(cursor.getColumnIndex("major"));
                courses.note = cursor.getString(cursor.getColumnIndex("note"));
                courses.year = Integer.parseInt(cursor.getString(cursor.getColumnIndex("year")));
                courses.semester = Integer.parseInt(cursor.getString(cursor.getColumnIndex("semester")));
                courses.grade = Float.parseFloat(cursor.getString(cursor.getColumnIndex("grade")));
                courses.learning_type = cursor.getString(cursor.getColumnIndex("learning_type"));
                coursesList.add(courses);
            }
        } catch (Exception e) {
            // Any failed parse, such as a non-numeric period, discards all rows read so far; the
            // method prints the stack trace and returns an empty list.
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

    /**
     * Deletes by the course's identifier alone; other fields of the argument are ignored.
     */
    public boolean deleteCoursesByEntity(Courses courses) {
        return deleteCoursesById(courses.identifier);
    }

    /**
     * True when at least one row had this identifier; false when none did.
     */
    public boolean deleteCoursesById(String identifier) {
        boolean result = false;
        SQLiteDatabase db = getWritableDatabase();
        int rows = db.delete(TABLE_NAME, "identifier = ?", new String[]{identifier});
        if (rows != 0) {
            db.close();
            result = true;
        } else {
            db.close();
        }
        return result;
    }

    /**
     * Matches on name alone, so every course with that name is removed; true when at least one
     * was.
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

    /**
     * Clears the whole courses table.
     */
    public void deleteAllCourses() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
    }
}
