/*
 * Stores and loads grade records in the grades table, mapping each GPALessons object to one row.
 * Numeric fields are written as their String.valueOf text and parsed back with Integer.parseInt or
 * Float.parseFloat when read. Insert and the readers open the database and close it when done,
 * while deleteAllGrades leaves it open. Callers obtain one shared instance through getInstances.
 */
package zq.whu.zswd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import zq.whu.zswd.nodes.lessons.GPALessons;

/**
 * 数据库工具类，用于管理学生成绩信息表项
 */
public class GPADatabaseUtils extends CustomDatabaseUtils {

    /**
     * Cached instance handed out by getInstances; null until the first call.
     */
    public static GPADatabaseUtils gpaDatabaseUtils;
    public static final String TABLE_NAME = TABLE_GRADES_NAME;

    /**
     * Creates the instance on the first call and returns that same one afterwards; the context
     * argument of later calls is ignored.
     */
    public static GPADatabaseUtils getInstances(Context context) {
        if (gpaDatabaseUtils == null) {
            gpaDatabaseUtils = new GPADatabaseUtils(context);
        }
        return gpaDatabaseUtils;
    }

    public GPADatabaseUtils(Context context) {
        super(context);
    }

    public GPADatabaseUtils(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * 插入查询值
     *
     * @return 错误：false， 正确：true
     */
    public boolean insert(GPALessons gpaLessons) {
        // Stays false if building the values or the insert throws. It becomes true once db.insert
        // returns, whatever row id it returned.
        boolean success = false;
        try {
            ContentValues values = new ContentValues();
            values.put("identifier", gpaLessons.identifier);
            values.put("learning_type", gpaLessons.learning_type);
            values.put("course_type", gpaLessons.course_type);
            // Numbers are stored as text: year 2016 becomes "2016" and a grade_point of 3.7f
            // becomes "3.7". The readers below parse these strings back.
            values.put("year", String.valueOf(gpaLessons.year));
            values.put("semester", String.valueOf(gpaLessons.semester));
            values.put("status", gpaLessons.status);
            values.put("name", gpaLessons.name);
            values.put("grade_point", String.valueOf(gpaLessons.grade_point));
            values.put("credit", String.valueOf(gpaLessons.credit));
            values.put("grade", String.valueOf(gpaLessons.grade));

            // The connection is opened for this call and closed right after the insert, so no
            // handle is held between calls.
            SQLiteDatabase db = getWritableDatabase();
            db.insert(TABLE_NAME, null, values);
            db.close();
            success = true;

        } catch (Exception e) {

        }
        return success;
    }

    /**
     * 按照学年及学期，从数据库中读取数据
     *
     * @param year     学年
     * @param semester 学期
     * @return lessons
     */
    public List<GPALessons> getGradesByYearAndSemester(int year, int semester) {
        List<GPALessons> lessonsList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String selection = "year=? AND semester=?";
        // Year and semester are bound as strings to match the text insert stored. Year 2016 and
        // semester 1 therefore select rows whose columns hold exactly "2016" and "1".
        String[] selectionArgs = {String.valueOf(year), String.valueOf(semester)};
        // A null column list returns every column, which the loop then reads by name through
        // getColumnIndex.
        Cursor cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null, null);

        try {
            while (cursor.moveToNext()) {
                GPALessons gpaLessons = new GPALessons();
                gpaLessons.identifier = cursor.getString(cursor.getColumnIndex("identifier"));
                gpaLessons.learning_type = cursor.getString(cursor.getColumnIndex("learning_type"));
                gpaLessons.course_type = cursor.getString(cursor.getColumnIndex("course_type"));
                // A row whose number columns hold NULL or non-numeric text throws here and ends
                // the loop.
                gpaLessons.year = Integer.parseInt(cursor.getString(cursor.getColumnIndex("year")));
                gpaLessons.semester = Integer.parseInt(cursor.getString(cursor.getColumnIndex("semester")));
                gpaLessons.status = cursor.getString(cursor.getColumnIndex("status"));
                gpaLessons.name = cursor.getString(cursor.getColumnIndex("name"));
                gpaLessons.grade_point = Float.parseFloat(cursor.getString(cursor.getColumnIndex("grade_point")));
                gpaLessons.credit = Float.parseFloat(cursor.getString(cursor.getColumnIndex("credit")));
                gpaLessons.grade = Float.parseFloat(cursor.getString(cursor.getColumnIndex("grade")));

                lessonsList.add(gpaLessons);
            }
        } catch (Exception e) {
            // On any failure the rows read so far are discarded, so callers get either every
            // matching row or an empty list, never part of the result.
            lessonsList.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The database is closed even when the loop threw.
            db.close();
        }

        return lessonsList;

    }

    /**
     * 从数据库中读取数据
     *
     * @return list
     */
    public List<GPALessons> getAllGrades() {
        List<GPALessons> lessonsList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        // year is TEXT, so DESC sorts by characters. For four-digit years this matches numeric
        // order, e.g. "2017" comes before "2016". Rows with the same year come back in no set
        // order.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, "year DESC");

        try {
            while (cursor.moveToNext()) {
                GPALessons gpaLessons = new GPALessons();
                gpaLessons.identifier = cursor.getString(cursor.getColumnIndex("identifier"));
                gpaLessons.learning_type = cursor.getString(cursor.getColumnIndex("learning_type"));
                gpaLessons.course_type = cursor.getString(cursor.getColumnIndex("course_type"));
                gpaLessons.year = Integer.parseInt(cursor.getString(cursor.getColumnIndex("year")));
                gpaLessons.semester = Integer.parseInt(cursor.getString(cursor.getColumnIndex("semester")));
                gpaLessons.status = cursor.getString(cursor.getColumnIndex("status"));
                gpaLessons.name = cursor.getString(cursor.getColumnIndex("name"));
                gpaLessons.grade_point = Float.parseFloat(cursor.getString(cursor.getColumnIndex("grade_point")));
                gpaLessons.credit = Float.parseFloat(cursor.getString(cursor.getColumnIndex("credit")));
                gpaLessons.grade = Float.parseFloat(cursor.getString(cursor.getColumnIndex("grade")));

                lessonsList.add(gpaLessons);
            }
        } catch (Exception e) {
            // Same all-or-nothing rule as above: a single bad row empties the whole result.
            lessonsList.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return lessonsList;
    }

    /**
     * 删除全部数据
     */
    public void deleteAllGrades() {
        // A null where clause deletes every row. Unlike the other methods, this one leaves the
        // database open.
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
    }
}
