// Stand-in for xUtils 2 DbUtils: written from this app's callers, over Android's SQLite.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * One table per entity class, one column per plain field; an int/long field named "id" or "_id"
 * is the auto-increment key (set on save). Values always go in as bound parameters.
 */
public class DbUtils {
	private static DbUtils last;
	private final Context context;
	private final SQLiteDatabase db;

	private DbUtils(Context context) {
		this.context = context;
		db = context.openOrCreateDatabase("xutils.db", Context.MODE_PRIVATE, null);
	}

	public static synchronized DbUtils create(Context context) {
		Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
		if (last == null || last.context != app) last = new DbUtils(app);
		return last;
	}

	public <T> List<T> findAll(Class<T> type) throws DbException {
		List<T> list = new ArrayList<T>();
		try {
			Constructor<T> make = type.getDeclaredConstructor();
			make.setAccessible(true);
			// Because table() creates the table when it is missing, a class that was never saved
			// gives an empty list here, whereas xUtils gives null when the entity's table does not
			// exist.
			Cursor c = db.rawQuery("SELECT * FROM " + table(type) + " ORDER BY rowid", null);
			try {
				while (c.moveToNext()) {
					T e = make.newInstance();
					for (Field f : columns(type)) {
						int i = c.getColumnIndex(f.getName());
						if (i >= 0 && !c.isNull(i)) f.set(e, read(c, i, f.getType()));
					}
					list.add(e);
				}
			} finally {
				c.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
		return list;
	}

	public void save(Object entity) throws DbException {
		try {
			String table = table(entity.getClass());
			Field id = null;
			StringBuilder names = new StringBuilder(), marks = new StringBuilder();
			List<Object> args = new ArrayList<Object>();
			for (Field f : columns(entity.getClass())) {
				if (isId(f)) {
					id = f;
					continue;
				}
				names.append(names.length() > 0 ? ",\"" : "\"").append(f.getName()).append('"');
				marks.append(marks.length() > 0 ? ",?" : "?");
				args.add(f.get(entity));
			}
			db.execSQL("INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")", args.toArray());
			if (id != null) {
				long row = DatabaseUtils.longForQuery(db, "SELECT last_insert_rowid()", null);
				id.set(entity, id.getType() == long.class || id.getType() == Long.class ? (Object) row : (Object) (int) row);
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void delete(Object entity) throws DbException {
		try {
			for (Field f : columns(entity.getClass())) {
				if (isId(f)) db.execSQL("DELETE FROM " + table(entity.getClass()) + " WHERE \"" + f.getName() + "\"=?",
						new Object[] { f.get(entity) });
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> type) throws DbException {
		try {
			db.execSQL("DELETE FROM " + table(type));
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** Creates the entity's table when missing and gives its quoted name. */
	private String table(Class<?> type) {
		String name = "\"" + type.getName().replace('.', '_').replace('$', '_') + "\"";
		StringBuilder cols = new StringBuilder();
		for (Field f : columns(type)) {
			cols.append(cols.length() > 0 ? ",\"" : "\"").append(f.getName())
					.append(isId(f) ? "\" INTEGER PRIMARY KEY AUTOINCREMENT" : "\"");
		}
		db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (" + cols + ")");
		return name;
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : type.getDeclaredFields()) {
			Class<?> t = f.getType();
			// In this stub only String, Boolean, Number types and primitives other than char
			// become columns, and fields of any other type, such as char or Date, are left out,
			// while xUtils stores such types through its column converters.
			if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || f.isSynthetic()
					|| !(t == String.class || t == Boolean.class || Number.class.isAssignableFrom(t)
					|| t.isPrimitive() && t != char.class)) continue;
			f.setAccessible(true);
			list.add(f);
		}
		return list;
	}

	private static boolean isId(Field f) {
		Class<?> t = f.getType();
		return (f.getName().equals("id") || f.getName().equals("_id"))
				&& (t == int.class || t == long.class || t == Integer.class || t == Long.class);
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == int.class || t == Integer.class) return c.getInt(i);
		if (t == long.class || t == Long.class) return c.getLong(i);
		if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
		if (t == float.class || t == Float.class) return c.getFloat(i);
		if (t == double.class || t == Double.class) return c.getDouble(i);
		if (t == short.class || t == Short.class) return c.getShort(i);
		if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
		return c.getString(i);
	}
}
