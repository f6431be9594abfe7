/*
 * Writes abroad-grade lessons as rows of one table in the shared app database and can wipe that
 * table. Callers get one shared instance through getInstances and call insert once per lesson.
 * Numeric lesson fields are stored as text.
 */
package zq.whu.zswd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import zq.whu.zswd.nodes.lessons.AbroadGPALessons;

public class AbroadGPADatabaseUtils extends CustomDatabaseUtils {
    public static final String TABLE_NAME = TABLE_GRADES_NAME_ABROAD;
    public static AbroadGPADatabaseUtils abroadGPADatabaseUtils;

    /**
     * Lazily creates a single shared instance; the Context passed on the first call is the one
     * kept, and later Contexts are ignored.
     */
    public static AbroadGPADatabaseUtils getInstances(Context context) {
        if (abroadGPADatabaseUtils == null) {
            abroadGPADatabaseUtils = new AbroadGPADatabaseUtils(context);
        }
        return abroadGPADatabaseUtils;
    }

    public AbroadGPADatabaseUtils(Context context) {
        super(context);
    }

    public AbroadGPADatabaseUtils(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Returns true when building and writing the row threw no exception; the row id returned by
     * db.insert is not inspected.
     */
    public boolean insert(AbroadGPALessons abroadGPALessons) {
        boolean result = false;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("identifier", abroadGPALessons.identifier);
            contentValues.put("learning_type", abroadGPALessons.learning_type);
            contentValues.put("course_type", abroadGPALessons.course_type);
            // year, semester, grade_point, credit and grade are stored as their String.valueOf
            // text rather than as numbers.
            contentValues.put("year", String.valueOf(abroadGPALessons.year));
            contentValues.put("semester", String.valueOf(abroadGPALessons.semester));
            contentValues.put("status", abroadGPALessons.status);
            contentValues.put("name", abroadGPALessons.name);
            contentValues.put("grade_point", String.valueOf(abroadGPALessons.grade_point));
            contentValues.put("credit", String.valueOf(abroadGPALessons.credit));
            contentValues.put("grade", String.valueOf(abroadGPALessons.grade));
            SQLiteDatabase db = getWritableDatabase();
            db.insert(TABLE_NAME, null, contentValues);
            db.close();
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Removes every row of the table, since no where clause is given.
     */
    public void deleteAllGrades() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
    }
}
