/*
 * Reads the older app's device database, when its file exists, into a new list for
 * DBManager.TransOldDB to merge. The file is opened read-only and only if present, so no empty
 * database gets created. The MAC and password are stored as hex text and are turned into bytes
 * with ByteUtil.hexStrToByte. Columns the old table lacks, such as source type and the extras, are
 * left unset.
 */
package com.sdk.opple.wifi.datebase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.SKUUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device database of the older app version: table "devicelist" with MAC and password as
 * hex text and no extra fields.
 */
public class DBManager_Old {
	public static final String OLD_DB_NAME = "smartdevice.db";
	private static final String TABLE = "devicelist";

	private final Context context;

	public DBManager_Old(Context context) {
		this.context = context;
	}

	/** The old devices, each made for its SKU; an empty list when there is no old database. */
	public List<BaseDevice> ReadDataBase() {
		List<BaseDevice> list = new ArrayList<BaseDevice>();
		File file = context.getDatabasePath(OLD_DB_NAME);
		// Checking the file first avoids opening a missing database; in that case the result is an
		// empty list.
		if (file == null || !file.exists()) {
			return list;
		}
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			// An SQLiteException, for example from a missing table, ends reading; the devices read
			// before it are still returned.
			db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			c = db.query(TABLE, null, null, null, null, null, "rowid");
			while (c.moveToNext()) {
				int classsku = c.getInt(c.getColumnIndexOrThrow("classsku"));
				BaseDevice dev = SKUUtil.getDeiveTypeBySku(classsku);
				dev.setClassSKU(classsku);
				dev.setMac(ByteUtil.hexStrToByte(c.getString(c.getColumnIndexOrThrow("mac"))));
				dev.setLocalIP(c.getString(c.getColumnIndexOrThrow("ip")));
				dev.setAucDesc(c.getString(c.getColumnIndexOrThrow("name")));
				dev.setIDL(c.getInt(c.getColumnIndexOrThrow("idl")));
				dev.setIDH(c.getInt(c.getColumnIndexOrThrow("idh")));
				dev.setLocalPWD(ByteUtil.hexStrToByte(c.getString(c.getColumnIndexOrThrow("pwd"))));
				dev.setVersion(c.getInt(c.getColumnIndexOrThrow("version")));
				dev.setLocalPort(c.getInt(c.getColumnIndexOrThrow("port")));
				list.add(dev);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}
}
