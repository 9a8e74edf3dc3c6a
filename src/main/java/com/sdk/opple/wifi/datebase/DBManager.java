/*
 * Keeps DeviceManger's in-memory device list persistent in a local SQLite table with one row per
 * device. ReadDataBase merges the stored rows into the list, building each device through SKUUtil
 * from its class SKU so the matching subclass comes back. WriteDataBase replaces every row with a
 * snapshot of the list inside one transaction. TransOldDB merges the devices DBManager_Old read in
 * the same way. The instance methods are synchronized on the manager, so a read and a write on the
 * same DBManager never interleave.
 */
package com.sdk.opple.wifi.datebase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sdk.opple.wifi.adapter.DeviceManger;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.util.SKUUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local device database: one row per device of DeviceManger's list.
 */
public class DBManager {
	public static final String DB_NAME = "ixvizo_device.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "device";

	/**
	 * SQLiteOpenHelper opens the file on the first getWritableDatabase call; closeDB closes it.
	 */
	private final DBHelper helper;

	public DBManager(Context context) {
		helper = new DBHelper(context);
	}

	/** Adds the stored devices to DeviceManger's list (a MAC already listed is skipped). */
	public synchronized void ReadDataBase() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Ordering by rowid returns rows in insertion order, which WriteDataBase makes equal to
		// the list order, so a read after a write restores the same order.
		Cursor c = db.query(TABLE, null, null, null, null, null, "rowid");
		try {
			while (c.moveToNext()) {
				int classsku = c.getInt(c.getColumnIndexOrThrow("classsku"));
				// The class SKU is read first because it picks the BaseDevice subclass that the
				// remaining columns are set on.
				BaseDevice dev = SKUUtil.getDeiveTypeBySku(classsku);
				dev.setClassSKU(classsku);
				dev.setMac(c.getBlob(c.getColumnIndexOrThrow("mac")));
				dev.setLocalIP(c.getString(c.getColumnIndexOrThrow("ip")));
				dev.setAucDesc(c.getString(c.getColumnIndexOrThrow("name")));
				dev.setIDL(c.getInt(c.getColumnIndexOrThrow("idl")));
				dev.setIDH(c.getInt(c.getColumnIndexOrThrow("idh")));
				dev.setLocalPWD(c.getBlob(c.getColumnIndexOrThrow("pwd")));
				dev.setVersion(c.getInt(c.getColumnIndexOrThrow("version")));
				dev.setLocalPort(c.getInt(c.getColumnIndexOrThrow("port")));
				dev.setSourceType(c.getShort(c.getColumnIndexOrThrow("sourcetype")));
				dev.setAgentFlag(c.getShort(c.getColumnIndexOrThrow("agentflag")));
				dev.setExtra1(c.getBlob(c.getColumnIndexOrThrow("extra1")));
				dev.setExtra2(c.getBlob(c.getColumnIndexOrThrow("extra2")));
				dev.setExtra3(c.getBlob(c.getColumnIndexOrThrow("extra3")));
				dev.setExtra4(c.getBlob(c.getColumnIndexOrThrow("extra4")));
				dev.setExtra5(c.getBlob(c.getColumnIndexOrThrow("extra5")));
				// Merging by MAC means that calling ReadDataBase twice, or after TransOldDB, adds
				// no duplicate entries.
				if (!DeviceManger.isDeviceInlist(dev)) {
					DeviceManger.getDeviceList().add(dev);
				}
			}
		} finally {
			// The finally closes the cursor even when a column is missing and
			// getColumnIndexOrThrow throws.
			c.close();
		}
	}

	/** Replaces the stored rows with DeviceManger's current list. */
	public synchronized void WriteDataBase() {
		// The loop iterates a copy, so other code that changes the shared list during the inserts
		// does not affect it.
		List<BaseDevice> list = new ArrayList<BaseDevice>(DeviceManger.getDeviceList());
		SQLiteDatabase db = helper.getWritableDatabase();
		// The delete and all inserts share one transaction: if anything throws before
		// setTransactionSuccessful, endTransaction rolls the delete back and the old rows stay.
		db.beginTransaction();
		try {
			// Deleting every row first makes the write a full replacement, so a device that has
			// left the list also leaves storage.
			db.delete(TABLE, null, null);
			for (BaseDevice dev : list) {
				db.insert(TABLE, null, toValues(dev));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void closeDB() {
		helper.close();
	}

	/** Adds the devices read from the old app's database to the device list (known MACs skipped). */
	public static void TransOldDB(List<BaseDevice> olddevices) {
		if (olddevices == null) {
			return;
		}
		for (BaseDevice dev : olddevices) {
			if (!DeviceManger.isDeviceInlist(dev)) {
				DeviceManger.getDeviceList().add(dev);
			}
		}
	}

	/**
	 * The column names must match both onCreate and ReadDataBase; byte arrays go in as BLOB and
	 * the int and short fields as INTEGER.
	 */
	private static ContentValues toValues(BaseDevice dev) {
		ContentValues v = new ContentValues();
		v.put("mac", dev.getMac());
		v.put("ip", dev.getLocalIP());
		v.put("name", dev.getAucDesc());
		v.put("idl", dev.getIDL());
		v.put("idh", dev.getIDH());
		v.put("classsku", dev.getClassSKU());
		v.put("pwd", dev.getLocalPWD());
		v.put("version", dev.getVersion());
		v.put("port", dev.getLocalPort());
		v.put("sourcetype", dev.getSourceType());
		v.put("agentflag", dev.getAgentFlag());
		v.put("extra1", dev.getExtra1());
		v.put("extra2", dev.getExtra2());
		v.put("extra3", dev.getExtra3());
		v.put("extra4", dev.getExtra4());
		v.put("extra5", dev.getExtra5());
		return v;
	}

	private static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The table has no key or unique constraint; one row per MAC is kept only by the merge
			// in ReadDataBase and the delete-all rewrite.
			db.execSQL("CREATE TABLE " + TABLE + " (mac BLOB, ip TEXT, name TEXT, idl INTEGER, idh INTEGER,"
					+ " classsku INTEGER, pwd BLOB, version INTEGER, port INTEGER, sourcetype INTEGER,"
					+ " agentflag INTEGER, extra1 BLOB, extra2 BLOB, extra3 BLOB, extra4 BLOB, extra5 BLOB)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
