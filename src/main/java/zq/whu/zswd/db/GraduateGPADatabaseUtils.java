/*
 * Writes and clears records in the grades_graduate table, one row per GraduateGPALessons object,
 * through a lazily created shared instance. Numeric fields are stored as their String.valueOf
 * text.
 */
package zq.whu.zswd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import zq.whu.zswd.nodes.lessons.GraduateGPALessons;

/**
 * 数据库工具类，用于管理研究生成绩信息表项
 */
public class GraduateGPADatabaseUtils extends CustomDatabaseUtils {

    public static GraduateGPADatabaseUtils graduateGPADatabaseUtils;
    public static final String TABLE_NAME = TABLE_GRADES_NAME_GRADUATE;

    /**
     * Returns one cached instance; the context given on later calls is ignored.
     */
    public static GraduateGPADatabaseUtils getInstances(Context context) {
        if (graduateGPADatabaseUtils == null) {
            graduateGPADatabaseUtils = new GraduateGPADatabaseUtils(context);
        }
        return graduateGPADatabaseUtils;
    }


    public GraduateGPADatabaseUtils(Context context) {
        super(context);
    }

    public GraduateGPADatabaseUtils(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * 插入查询值
     *
     * @return 错误：false， 正确：true
     */
    public boolean insert(GraduateGPALessons graduateGPALessons) {
        boolean success = false;
        try {
            ContentValues values = new ContentValues();
            // learning_type is not put, so that column is left NULL in every row written here.
            values.put("identifier", graduateGPALessons.identifier);
            values.put("course_type", graduateGPALessons.course_type);
            values.put("year", String.valueOf(graduateGPALessons.year));
            values.put("semester", String.valueOf(graduateGPALessons.semester));
            values.put("name", graduateGPALessons.name);
            values.put("grade_point", String.valueOf(graduateGPALessons.grade_point));
            values.put("credit", String.valueOf(graduateGPALessons.credit));
            values.put("grade", String.valueOf(graduateGPALessons.grade));

            SQLiteDatabase db = getWritableDatabase();
            db.insert(TABLE_NAME, null, values);
            db.close();
            // Set once db.insert returns without throwing, whatever row id it returned.
            success = true;

        } catch (Exception e) {

        }
        return success;
    }


    /**
     * 删除全部数据
     */
    public void deleteAllGrades() {
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause removes every row, and the database is not closed afterwards.
        db.delete(TABLE_NAME, null, null);
    }
}
