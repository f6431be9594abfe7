/*
 * Keeps returned books, each a name and a return date, in the history_book table. insert first
 * calls hasRecord and skips a name and date pair already stored, while update rewrites the date of
 * every row with a given name. Each method opens the database and closes it before returning,
 * except deleteAllHistoryBooks.
 */
package zq.whu.zswd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import zq.whu.zswd.nodes.book.HistoryBook;

/**
 * 数据库工具类，用于管理借阅历史表项
 */
public class HistoryBookDatabaseUtils extends CustomDatabaseUtils {
    public static HistoryBookDatabaseUtils historyBookDatabaseUtils;
    public static final String TABLE_NAME = TABLE_BOOK_HISTORY;

    public HistoryBookDatabaseUtils(Context context) {
        super(context);
    }

    public HistoryBookDatabaseUtils(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Lazily creates one shared instance; context arguments on later calls are ignored.
     */
    public static HistoryBookDatabaseUtils getInstances(Context context) {
        if (historyBookDatabaseUtils == null) {
            historyBookDatabaseUtils = new HistoryBookDatabaseUtils(context);
        }
        return historyBookDatabaseUtils;
    }

    /**
     * Both name and date must match exactly.
     */
    public boolean hasRecord(String name, String date) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, "name = ? AND return_date = ?",
                new String[]{name, date}, null, null, null, null);
        // moveToNext is true only when the cursor has a first row, so this tests for existence
        // without reading any column.
        boolean result = cursor.moveToNext();

        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return result;
    }

    /**
     * 插入查询值
     *
     * @return 错误：false， 正确：true
     */
    public boolean insert(HistoryBook historyBook) {
        boolean success = false;
        // A pair already stored returns false with no write, the same value a failed insert gives,
        // so callers cannot tell the two apart.
        if (!hasRecord(historyBook.name, historyBook.returnDate)) {
            try {
                ContentValues values = new ContentValues();
                values.put("name", historyBook.name);
                values.put("return_date", historyBook.returnDate);

                SQLiteDatabase db = getWritableDatabase();
                db.insert(TABLE_NAME, null, values);
                db.close();
                success = true;

            } catch (Exception e) {

            }
        }
        return success;
    }

    /**
     * 更新值
     *
     * @return 错误：false， 正确：true
     */
    public boolean update(HistoryBook historyBook) {
        boolean success = false;
        try {
            ContentValues values = new ContentValues();
            values.put("name", historyBook.name);
            values.put("return_date", historyBook.returnDate);

            SQLiteDatabase db = getWritableDatabase();
            // Only name is matched, so every row sharing it gets the new date: rows ("X", d1) and
            // ("X", d2) both become ("X", d3).
            db.update(TABLE_NAME, values, "name = ?", new String[]{historyBook.name});
            db.close();
            success = true;

        } catch (Exception e) {

        }
        return success;
    }

    /**
     * 从数据库中读取数据
     *
     * @return ArrayList
     */
    public ArrayList<HistoryBook> getAllHistoryBooks() {
        ArrayList<HistoryBook> books = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // No order is given, so rows come back in no guaranteed order, not sorted by date.
        Cursor cursor = db.query(TABLE_NAME, null, null,
                null, null, null, null, null);

        try {
            while (cursor.moveToNext()) {
                HistoryBook book = new HistoryBook();
                book.name = cursor.getString(cursor.getColumnIndex("name"));
                book.returnDate = cursor.getString(cursor.getColumnIndex("return_date"));
                books.add(book);
            }
        } catch (Exception e) {
            // Any read failure empties the list instead of returning part of it.
            books.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return books;
    }

    /**
     * 删除全部数据
     */
    public void deleteAllHistoryBooks() {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes all rows; the database handle is left open.
        db.delete(TABLE_NAME, null, null);
    }
}
