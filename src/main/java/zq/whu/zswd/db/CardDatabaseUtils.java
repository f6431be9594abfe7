/*
 * Stores snapshots of card information and reads them back for display. insert writes one snapshot
 * per call with its timestamp. getAllCardInfo returns every snapshot newest first.
 * getCardListForDisplay thins that list so that a run of consecutive snapshots with an unchanged
 * balance shows up only once. Reads and writes go through one shared instance from getInstances.
 */
package zq.whu.zswd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import zq.whu.zswd.nodes.user.CardInfo;

public class CardDatabaseUtils extends CustomDatabaseUtils {
    public static final String TABLE_NAME = "card";
    public static CardDatabaseUtils cardDatabaseUtils;

    /**
     * Lazily creates one shared instance, keeping the Context from the first call.
     */
    public static CardDatabaseUtils getInstances(Context context) {
        if (cardDatabaseUtils == null) {
            cardDatabaseUtils = new CardDatabaseUtils(context);
        }
        return cardDatabaseUtils;
    }

    public CardDatabaseUtils(Context context) {
        super(context);
    }

    public CardDatabaseUtils(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * True means no exception was thrown; the row id from db.insert is not checked.
     */
    public boolean insert(CardInfo cardInfo) {
        boolean result = false;
        try {
            ContentValues contentValues = new ContentValues();
            // time is stored as text and parsed back with Long.parseLong in getAllCardInfo, so it
            // must stay a plain decimal number.
            contentValues.put("time", String.valueOf(cardInfo.time));
            contentValues.put("sid", cardInfo.sid);
            contentValues.put("name", cardInfo.name);
            contentValues.put("status", cardInfo.status);
            contentValues.put("froze_status", cardInfo.froze_status);
            contentValues.put("balance", cardInfo.balance);
            SQLiteDatabase db = getWritableDatabase();
            db.insert(TABLE_NAME, null, contentValues);
            db.close();
            result = true;
        } catch(Exception e) {
        }
        return result;
    }

    /**
     * Works on the newest-first list from getAllCardInfo, so within each run of equal balances
     * only the first row, the newest one, is kept.
     */
    public List<CardInfo> getCardListForDisplay() {
        List<CardInfo> cardInfoSortedList = getAllCardInfo();
        List<CardInfo> cardInfoList = new ArrayList<>();
        String cur_balance = "";
        for(int i = 0; i < cardInfoSortedList.size(); i++) {
            CardInfo cardInfo = cardInfoSortedList.get(i);
            // Each row is compared with the row just before it, not with all earlier rows:
            // balances 10, 10, 8, 10 yield 10, 8, 10.
            if(!cardInfo.balance.equals(cur_balance)) {
                cardInfoList.add(cardInfo);
            }
            cur_balance = cardInfo.balance;
        }
        return cardInfoList;
    }

    public List<CardInfo> getAllCardInfo() {
        List<CardInfo> cardInfoList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Sorted by time descending so the newest snapshot comes first, which the balance thinning
        // in getCardListForDisplay relies on.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, "time DESC");
        try {
            while (cursor.moveToNext()) {
                CardInfo cardInfo = new CardInfo();
                cardInfo.time = Long.parseLong(cursor.getString(cursor.getColumnIndex("time")));
                cardInfo.sid = cursor.getString(cursor.getColumnIndex("sid"));
                cardInfo.name = cursor.getString(cursor.getColumnIndex("name"));
                cardInfo.balance = cursor.getString(cursor.getColumnIndex("balance"));
                cardInfo.froze_status = cursor.getString(cursor.getColumnIndex("froze_status"));
                cardInfo.status = cursor.getString(cursor.getColumnIndex("status"));
                cardInfoList.add(cardInfo);
            }
        } catch (Exception e) {
            // A single unparsable time empties the whole result instead of returning a partial
            // list.
            cardInfoList.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return cardInfoList;
    }

    /**
     * Clears every stored card snapshot.
     */
    public void deleteAllCard() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
    }
}
