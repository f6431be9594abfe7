/*
 * Stores the books currently on loan, keyed by their index, in one table of the shared app
 * database. insert adds a book only when hasRecord finds no row for its index. update rewrites the
 * row for an index, and getAllCurrentBooks reads every row back into CurrentBook objects. Callers
 * reach one shared instance through getInstances.
 */
package zq.whu.zswd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import zq.whu.zswd.nodes.book.CurrentBook;

/**
 * 数据库增删改查借阅的记录
 */
public class CurrentBookDatabaseUtils extends CustomDatabaseUtils {
    public static CurrentBookDatabaseUtils currentBookDatabaseUtils;
    public static final String TABLE_NAME = TABLE_BOOK_CURRENT;

    public CurrentBookDatabaseUtils(Context context) {
        super(context);
    }

    public CurrentBookDatabaseUtils(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Lazily creates one shared instance; the Context from the first call is the one kept.
     */
    public static CurrentBookDatabaseUtils getInstances(Context context) {
        if (currentBookDatabaseUtils == null) {
            currentBookDatabaseUtils = new CurrentBookDatabaseUtils(context);
        }
        return currentBookDatabaseUtils;
    }

    /**
     * True when at least one row has this current_index; the cursor and database are closed before
     * returning.
     */
    public boolean hasRecord(int book_index) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, "current_index = ?", new String[]{String.valueOf(book_index)}, null, null, null, null);
        boolean hasNext = cursor.moveToNext();
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return hasNext;
    }

    public boolean insert(CurrentBook currentBook) {
        boolean result = false;
        // Unlike the renewal-selection store, an existing index is not updated here: the call
        // returns false and leaves the stored row as it was.
        if(!hasRecord(currentBook.index)) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("current_index", currentBook.index);
                contentValues.put("name", currentBook.name);
                // should_return_date is stored as given and read back as the same string, with no
                // date parsing.
                contentValues.put("should_return_date", currentBook.shouldReturnDate);

                SQLiteDatabase db = getWritableDatabase();
                db.insert(TABLE_NAME, null, contentValues);
                db.close();
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }


    /**
     * Returns true when no exception was thrown, even if no row has this index.
     */
    public boolean update(CurrentBook currentBook) {
        boolean result = false;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("current_index", currentBook.index);
            contentValues.put("name", currentBook.name);
            contentValues.put("should_return_date", currentBook.shouldReturnDate);

            SQLiteDatabase db = getWritableDatabase();
            db.update(TABLE_NAME, contentValues, "current_index = ?", new String[]{String.valueOf(currentBook.index)});
            db.close();
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    public ArrayList<CurrentBook> getAllCurrentBooks() {
        ArrayList<CurrentBook> currentBooks = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                CurrentBook tempBook = new CurrentBook();
                // current_index is read as text and parsed; a single non-numeric value empties the
                // whole list through the catch below.
                tempBook.index = Integer.parseInt(cursor.getString(cursor.getColumnIndex("current_index")));
                tempBook.name = cursor.getString(cursor.getColumnIndex("name"));
                tempBook.shouldReturnDate = cursor.getString(cursor.getColumnIndex("should_return_date"));
                currentBooks.add(tempBook);
            }
        } catch (Exception e) {
            currentBooks.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return currentBooks;
    }

    /**
     * True only when a row with this index was deleted; an unknown index gives false.
     */
    public boolean deleteCurrentBookByIndex(int index) {
        boolean result = false;
        SQLiteDatabase db = getWritableDatabase();
        int rows = db.delete(TABLE_NAME, "current_index = ?", new String[]{String.valueOf(index)});
        if (rows != 0) {
            db.close();
            result = true;
        } else {
            db.close();
        }
        return result;
    }

    /**
     * Clears every loan record.
     */
    public void deleteAllCurrentBooks() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
    }
}
