/*
 * Keeps, per book index, whether a book is selected for renewal, in one table of the shared app
 * database. insert acts as an upsert: it asks hasRecord first, then either updates the existing
 * row or adds a new one, so writes made through insert leave one row per index. The flag is stored
 * as the text from Boolean.toString. getAllChecks reads it back with Boolean.valueOf and hands
 * callers only the selected indices.
 */
package zq.whu.zswd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库查询图书是否被选中续借
 */
public class CheckBookDatabaseUtils extends CustomDatabaseUtils {
    public static CheckBookDatabaseUtils checkBookDatabaseUtils;
    public static final String TABLE_NAME = TABLE_BOOK_CHECK;

    public CheckBookDatabaseUtils(Context context) {
        super(context);
    }

    /**
     * Lazily creates one shared instance; the Context from the first call is the one kept.
     */
    public static CheckBookDatabaseUtils getInstances(Context context) {
        if (checkBookDatabaseUtils == null) {
            checkBookDatabaseUtils = new CheckBookDatabaseUtils(context);
        }
        return checkBookDatabaseUtils;
    }

    //查找索引所对应的记录是否存在
    public boolean hasRecord(int book_index) {
        // Returns whether at least one row matches, and closes the cursor and database before
        // returning.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, "book_index = ?", new String[]{String.valueOf(book_index)}, null, null, null, null);
        boolean hasNext = cursor.moveToNext();
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return hasNext;
    }

    /**
     * A null book_check makes toString throw inside the try, in both the insert and the update
     * path, so the call returns false without writing anything.
     */
    public boolean insert(int book_index, Boolean book_check) {
        //如果记录存在则更新,不存在则新纪录
        if (hasRecord(book_index))
            return update(book_index, book_check);
        boolean result = false;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("book_index", book_index);
            // Stored as "true" or "false", the form getAllChecks parses.
            contentValues.put("check_status", book_check.toString());
            SQLiteDatabase db = getWritableDatabase();
            db.insert(TABLE_NAME, null, contentValues);
            db.close();
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns true whenever no exception was thrown, including when no row has the given index.
     */
    public boolean update(int book_index, Boolean book_check) {
        boolean result = false;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("book_index", book_index);
            contentValues.put("check_status", book_check.toString());
            SQLiteDatabase db = getWritableDatabase();
            db.update(TABLE_NAME, contentValues, "book_index = ?", new String[]{String.valueOf(book_index)});
            db.close();
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    //根据index删除图书的选中记录
    public boolean deleteCheckByIndex(int target_index) {
        // True only when at least one row was deleted; an index with no record gives false.
        boolean result = false;
        SQLiteDatabase db = getWritableDatabase();
        int rows = db.delete(TABLE_NAME, "book_index = ?", new String[]{String.valueOf(target_index)});
        if (rows != 0) {
            db.close();
            result = true;
        } else {
            db.close();
        }
        return result;
    }

    /**
     * Returns only checked books, keyed by book_index, so every value is true. Unchecked books
     * are absent keys, not false entries. A book_index that fails to parse empties the whole map.
     */
    public Map<Integer, Boolean> getAllChecks() {
        Map<Integer, Boolean> map = new HashMap<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // Boolean.valueOf yields true only for the text "true" in any letter case; null or
                // any other text counts as unselected and the row is skipped.
                Boolean checked = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("check_status")));
                //筛选出已选中的记录
                if (checked) {
                    Integer bookIndex = Integer.parseInt(cursor.getString(cursor.getColumnIndex("book_index")));
                    Boolean bookStatus = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("check_status")));
                    map.put(bookIndex, bookStatus);
                }
            }
        } catch (Exception e) {
            map.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return map;
    }

    /**
     * Clears every selection record.
     */
    public void deleteAllChecks() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
    }
}
