/*
 * Tracks accumulated learning time per week and day in the learning table, and insertRecord keeps
 * that to one row per pair. insertRecord checks hasLearningRecord, reads the current total with
 * getLearningByWeekAndDay and writes the sum through update, or calls insert for a new pair. Each
 * of those calls opens and closes the database on its own, so the read and the later write are not
 * one transaction. The query methods parse the stored text back into ints and floats.
 */
package zq.whu.zswd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import zq.whu.zswd.nodes.lessons.Learning;

/**
 * 数据库工具类，用于管理学习时长表项
 */
public class LearningDatabaseUtils extends CustomDatabaseUtils {
    public static LearningDatabaseUtils learningDatabaseUtils;
    public static final String TABLE_NAME = TABLE_LEARNING_NAME;

    /**
     * Creates the shared instance on first use; context arguments on later calls are ignored.
     */
    public static LearningDatabaseUtils getInstances(Context context) {
        if (learningDatabaseUtils == null) {
            learningDatabaseUtils = new LearningDatabaseUtils(context);
        }
        return learningDatabaseUtils;
    }

    public LearningDatabaseUtils(Context context) {
        super(context);
    }

    public LearningDatabaseUtils(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    /**
     * 已有同周同天的记录时累加学习时长，否则插入新记录
     */
    public void insertRecord(Learning record) {
        // Chooses between adding to an existing row and creating a new one. For example, a stored
        // 1.5 for week 3, day 2 plus a record of 0.5 leads update to write 2.0.
        if (hasLearningRecord(record.week, record.day)) {
            Learning summedRecord = new Learning();
            summedRecord.week = record.week;
            summedRecord.day = record.day;
            // Reads the current total fresh from the database. If that read fails,
            // getLearningByWeekAndDay returns the object as constructed, and its learningTime goes
            // into the sum.
            summedRecord.learningTime = getLearningByWeekAndDay(record.week, record.day).learningTime
                    + record.learningTime;
            // update matches on week and day, so it rewrites the existing row instead of adding
            // one.
            update(summedRecord);
        } else {
            insert(record);
        }
    }

    /**
     * 插入查询值
     *
     * @return 错误：false， 正确：true
     */
    public boolean insert(Learning learning) {
        boolean success = false;
        try {
            ContentValues values = new ContentValues();
            // The ints and the float go into TEXT columns, where SQLite stores them as text, e.g.
            // week 3 as "3" and 1.5 as "1.5". The WHERE clauses below compare against the same
            // string forms.
            values.put("week", learning.week);
            values.put("day", learning.day);
            values.put("learning_time", learning.learningTime);

            SQLiteDatabase db = getWritableDatabase();
            db.insert(TABLE_NAME, null, values);
            db.close();
            success = true;

        } catch (Exception e) {

        }
        return success;
    }

    /**
     * 更新值
     *
     * @return 错误：false， 正确：true
     */
    public boolean update(Learning learning) {
        boolean success = false;
        try {
            ContentValues values = new ContentValues();
            values.put("week", learning.week);
            values.put("day", learning.day);
            values.put("learning_time", learning.learningTime);

            SQLiteDatabase db = getWritableDatabase();
            // Every row with this week and day gets the new values; while rows are added only
            // through insertRecord there is at most one.
            db.update(TABLE_NAME, values, "week = ? AND day = ?",
                    new String[]{String.valueOf(learning.week), String.valueOf(learning.day)});
            db.close();
            success = true;

        } catch (Exception e) {

        }
        return success;
    }

    /**
     * 按照周和天查询记录的时间
     */
    public Learning getLearningByWeekAndDay(int week, int day) {
        // If no row matches, the object is returned as constructed, with week and day not set from
        // the arguments.
        Learning learning = new Learning();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, "week = ? AND day = ?",
                new String[]{String.valueOf(week), String.valueOf(day)}
                , null, null, null, null);

        try {
            // With several matching rows, the last one read wins; nothing is summed here.
            while (cursor.moveToNext()) {
                learning.week = week;
                learning.day = day;
                learning.learningTime = Float.parseFloat(cursor.getString(cursor.getColumnIndex("learning_time")));
            }
        } catch (Exception e) {
            // A parse failure is only printed, and the object keeps whatever was set before it.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return learning;
    }

    /**
     * 按照周查询记录的时间列表
     */
    public ArrayList<Learning> getLearningOfAWeek(int week) {
        ArrayList<Learning> learnings = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Gives one entry per stored day of that week, in no set order; days with no record are
        // simply absent.
        Cursor cursor = db.query(TABLE_NAME, null, "week = ?",
                new String[]{String.valueOf(week)}
                , null, null, null, null);

        try {
            while (cursor.moveToNext()) {
                Learning learning = new Learning();
                learning.week = week;
                learning.day = Integer.parseInt(cursor.getString(cursor.getColumnIndex("day")));
                learning.learningTime = Float.parseFloat(cursor.getString(cursor.getColumnIndex("learning_time")));
                learnings.add(learning);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return learnings;
    }

    /**
     * Reads every row, parsing week, day and time back from text.
     */
    public ArrayList<Learning> getAllLearning() {
        ArrayList<Learning> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null
                , null, null, null, null);

        try {
            while (cursor.moveToNext()) {
                Learning learning = new Learning();
                learning.week = Integer.parseInt(cursor.getString(cursor.getColumnIndex("week")));
                learning.day = Integer.parseInt(cursor.getString(cursor.getColumnIndex("day")));
                learning.learningTime = Float.parseFloat(cursor.getString(cursor.getColumnIndex("learning_time")));
                result.add(learning);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure on any row empties the list so nothing partial is returned.
            result.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return result;
    }

    /**
     * 按照周和天查询是否已有记录
     */
    public boolean hasLearningRecord(int week, int day) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, "week = ? AND day = ?",
                new String[]{String.valueOf(week), String.valueOf(day)}
                , null, null, null, null);
        // True when at least one row matches; the cursor is only tested, not read.
        boolean result = cursor.moveToNext();

        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return result;
    }


    /**
     * 删除全部数据
     */
    public void deleteAllLearning() {
        // A null where clause removes every row, and the handle stays open.
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
    }
}
