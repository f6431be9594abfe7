/*
 * Stores Wifi accounts as sid and pwd rows in the wifi table, through one lazily created shared
 * instance. onLoginWifi acts as an upsert keyed on sid: it checks for a row with
 * hasWifiAccountBySid, then calls update or insert. Each of these calls opens and closes its own
 * database handle. Reads return either Wifi objects or maps keyed by sid and pwd.
 */
package zq.whu.zswd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zq.whu.zswd.nodes.wifi.Wifi;

public class WifiDatabaseUtils extends CustomDatabaseUtils {
	public static final String TABLE_NAME = "wifi";

	public static WifiDatabaseUtils wifiDatabaseUtils = null;

	/**
	 * The first caller's Context builds the instance; later calls return the same object and
	 * ignore their argument.
	 */
	public static WifiDatabaseUtils getInstances(Context context) {
		if (wifiDatabaseUtils == null) {
			wifiDatabaseUtils = new WifiDatabaseUtils(context);
		}
		return wifiDatabaseUtils;
	}
	
	public WifiDatabaseUtils(Context context) {
		super(context);
	}

	public WifiDatabaseUtils(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	/**
	 * 功能：登录Wifi，如果账号存在则更新，不存在则创建
	 *
	 * @param wifi 目标Wifi账户
	 */
	public void onLoginWifi(Wifi wifi) {
		onLoginWifi(wifi.sid, wifi.pwd);
	}

	/**
	 * 功能：登录Wifi
	 */
	public void onLoginWifi(String sid, String pwd) {
		// An existing row has its pwd replaced, and otherwise a new row is added. The boolean from
		// update or insert is discarded.
		if (hasWifiAccountBySid(sid)){
			update(sid, pwd);
		} else {
			insert(sid, pwd);
		}
	}

	/**
	 * 功能：插入数据
	 */
	public boolean insert(String sid, String pwd) {
		return insert(new Wifi(sid, pwd));
	}
	
	/**
	 * 功能：插入数据
	 */
	public boolean insert(Wifi wifi) {
		boolean insert_status = true;
		
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("sid", wifi.sid);
			contentValues.put("pwd", wifi.pwd);
			SQLiteDatabase database = this.getWritableDatabase();
			// SQLiteDatabase.insert returns -1 when the row cannot be added, so insert_status is
			// false in that case as well as when an exception is thrown.
			insert_status = database.insert(TABLE_NAME, null, contentValues) != -1;
			database.close();
		} catch (Exception e) {
			insert_status = false;
		}
		
		return insert_status;
	}
	
	/**
	 * 功能：修改数据
	 */
	public boolean update(String sid, String pwd) {
        return update(new Wifi(sid, pwd));
	}

	/**
	 * 功能：修改数据
	 * 		请一定指定sid
	 */
	public boolean update(Wifi wifi) {
		boolean update_status = true;
		try{
			ContentValues contentValues = new ContentValues();
			contentValues.put("sid", wifi.sid);
			contentValues.put("pwd", wifi.pwd);
			
			SQLiteDatabase database = this.getWritableDatabase();
			// True only when at least one row with this sid was changed. The sid column is
			// rewritten with its own value, so in effect only pwd changes.
			update_status = database.update(TABLE_NAME, contentValues, "sid=?", new String[]{wifi.sid}) > 0;
			database.close();
		} catch (Exception e) {
			update_status = false;
		}
		
		return update_status;
	}

	/**
	 * Reports whether at least one row has this sid. Only the first cursor step is checked, so
	 * duplicate rows make no difference.
	 */
	public boolean hasWifiAccountBySid(String sid) {
		boolean has_account = false;
		
		SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query(TABLE_NAME, null, "sid = ?", new String[]{sid}, null, null, null, null);
        if (cursor.moveToNext()) {
            has_account = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        database.close();

        return has_account;
	}
	
	/**
     * 功能：查询所有Wifi账号，以Map形式输出
     */
    public List<Map<String, String>> getAllWifiAccountInMap() {
        // Each map has exactly the keys sid and pwd. A failure while reading returns an empty
        // list, not a partial one.
        List<Map<String, String>> temps = new ArrayList<>();
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                Map<String, String> temp = new HashMap<>();
                temp.put("sid", cursor.getString(cursor.getColumnIndex("sid")));
                temp.put("pwd", cursor.getString(cursor.getColumnIndex("pwd")));
                temps.add(temp);
            }
        } catch (Exception e) {
            temps.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.close();
        }

        return temps;
    }
    
	/**
	 * 功能：查询所有Wifi账号
	 */
	public List<Wifi> getAllWifiAccount() {
        // Returns the same rows as getAllWifiAccountInMap, built as Wifi objects whose sid and pwd
        // fields are set after the no-argument constructor.
        List<Wifi> all_wifi = new ArrayList<>();
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, null);
        try {
        	while (cursor.moveToNext()) {
        		Wifi wifi = new Wifi();
        		wifi.sid = cursor.getString(cursor.getColumnIndex("sid"));
        		wifi.pwd = cursor.getString(cursor.getColumnIndex("pwd"));
        		all_wifi.add(wifi);
        	}
        } catch (Exception e) {
        	all_wifi.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.close();
        }
        
        return all_wifi;
    }
	
	/**
	 * Only wifi.sid is used to pick the rows to delete.
	 */
	public boolean deleteWifiByEntity(Wifi wifi) {
		return deleteWifiBySid(wifi.sid);
	}
	
	public boolean deleteWifiBySid(String sid) {
		boolean delete_status = true;
		
        SQLiteDatabase database = this.getWritableDatabase();
        // Every row with this sid is removed, and delete_status is false when none existed.
        int status = database.delete(TABLE_NAME, "sid = ?", new String[]{sid});
        if (status == 0) {
        	delete_status = false;
        }
        database.close();
        
        return delete_status;
	}

	/**
	 * A null where clause clears the whole wifi table.
	 */
	public void deleteAllWifi() {
		SQLiteDatabase database = this.getWritableDatabase();
		database.delete(TABLE_NAME, null, null);
	}
}
