package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the xUtils ORM library (not served by any registry here), over Android's SQLite,
 * with the calls the app makes. An entity class is one table (its name with '.' -> '_'); each
 * non-static field is a column of the same name; a field "id" is the auto-increment key, given
 * by SQLite when it is 0. One connection per database file is shared by every DbUtils on it
 * (SQLite has one writer at a time), so close() ends this handle only.
 */
public class DbUtils {

	public static class DaoConfig {
		private final Context context;
		private String dbName = "xUtils.db";
		private int dbVersion = 1;

		public DaoConfig(Context context) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}
	}

	private static final Map<String, SQLiteDatabase> OPEN = new HashMap<String, SQLiteDatabase>();

	private final SQLiteDatabase db;
	private boolean allowTransaction;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Each call returns a new DbUtils on the shared connection, so configAllowTransaction affects
	 * only that handle, whereas xUtils hands back one cached DbUtils per database.
	 */
	public static DbUtils create(DaoConfig config) {
		String path = config.context.getDatabasePath(config.dbName).getPath();
		synchronized (OPEN) {
			SQLiteDatabase db = OPEN.get(path);
			if (db == null || !db.isOpen()) {
				config.context.getDatabasePath(config.dbName).getParentFile().mkdirs();
				db = SQLiteDatabase.openOrCreateDatabase(path, null);
				// The version is only written to a new file here: a changed dbVersion on an
				// existing file is ignored, where xUtils upgrades or drops the tables.
				if (db.getVersion() == 0) {
					db.setVersion(config.dbVersion);
				}
				OPEN.put(path, db);
			}
			return new DbUtils(db);
		}
	}

	public DbUtils configAllowTransaction(boolean allow) {
		allowTransaction = allow;
		return this;
	}

	static String table(Class<?> entity) {
		return entity.getName().replace('.', '_');
	}

	private static List<Field> columns(Class<?> entity) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : entity.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()) && !f.isSynthetic()) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private boolean tableExists(Class<?> entity) {
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { table(entity) });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public void createTableIfNotExist(Class<?> entity) throws DbException {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(entity)).append(" (");
		List<Field> cols = columns(entity);
		for (int i = 0; i < cols.size(); i++) {
			Field f = cols.get(i);
			Class<?> t = f.getType();
			sql.append(i == 0 ? "" : ", ").append(f.getName());
			if (f.getName().equals("id")) {
				sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			} else if (t == String.class) {
				sql.append(" TEXT");
			} else if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
				sql.append(" REAL");
			} else {
				sql.append(" INTEGER");
			}
		}
		exec(sql.append(")").toString());
	}

	public void dropTable(Class<?> entity) throws DbException {
		exec("DROP TABLE IF EXISTS " + table(entity));
	}

	private void exec(String sql) throws DbException {
		try {
			db.execSQL(sql);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void saveAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		if (allowTransaction) {
			db.beginTransaction();
		}
		try {
			for (Object e : entities) {
				save(e);
			}
			if (allowTransaction) {
				db.setTransactionSuccessful();
			}
		} finally {
			if (allowTransaction) {
				db.endTransaction();
			}
		}
	}

	private void save(Object entity) throws DbException {
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(entity.getClass())) {
				Object v = f.get(entity);
				if (f.getName().equals("id") && ((Number) v).longValue() == 0) {
					continue;
				}
				if (v == null) {
					values.putNull(f.getName());
				} else if (v instanceof Boolean) {
					values.put(f.getName(), (Boolean) v ? 1 : 0);
				} else {
					values.put(f.getName(), v.toString());
				}
			}
			long id = db.insertOrThrow(table(entity.getClass()), null, values);
			for (Field f : columns(entity.getClass())) {
				if (f.getName().equals("id")) {
					set(f, entity, id);
				}
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** The first row of the entity's table, or null when it is empty or not made yet. */
	public <T> T findFirst(Class<T> entity) throws DbException {
		if (!tableExists(entity)) {
			return null;
		}
		List<T> list = query(entity, null, null, null, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/** The rows the selector picks; an empty list when the table is not made yet. */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<T> entity = (Class<T>) selector.getEntityType();
		if (!tableExists(entity)) {
			return new ArrayList<T>();
		}
		return query(entity, selector.getWhere(), selector.getArgs(), selector.getOrderBy(), null);
	}

	private <T> List<T> query(Class<T> entity, String where, String[] args, String orderBy, String limit) throws DbException {
		List<T> list = new ArrayList<T>();
		Cursor c = null;
		try {
			c = db.query(table(entity), null, where, args, null, null, orderBy, limit);
			List<Field> cols = columns(entity);
			while (c.moveToNext()) {
				T row = entity.getDeclaredConstructor().newInstance();
				for (Field f : cols) {
					int i = c.getColumnIndex(f.getName());
					if (i < 0 || c.isNull(i)) {
						continue;
					}
					Class<?> t = f.getType();
					if (t == String.class) {
						f.set(row, c.getString(i));
					} else if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
						set(f, row, c.getDouble(i));
					} else {
						set(f, row, c.getLong(i));
					}
				}
				list.add(row);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/** Sets a numeric or boolean field from a number read or made by SQLite. */
	private static void set(Field f, Object row, Number n) throws IllegalAccessException {
		Class<?> t = f.getType();
		if (t == int.class || t == Integer.class) {
			f.set(row, n.intValue());
		} else if (t == long.class || t == Long.class) {
			f.set(row, n.longValue());
		} else if (t == short.class || t == Short.class) {
			f.set(row, n.shortValue());
		} else if (t == byte.class || t == Byte.class) {
			f.set(row, n.byteValue());
		} else if (t == boolean.class || t == Boolean.class) {
			f.set(row, n.intValue() != 0);
		} else if (t == float.class || t == Float.class) {
			f.set(row, n.floatValue());
		} else if (t == double.class || t == Double.class) {
			f.set(row, n.doubleValue());
		}
	}

	/**
	 * Empty in this stub, so the shared connection stays open; in xUtils, close removes the
	 * database from its cache and closes it.
	 */
	public void close() {
	}
}
