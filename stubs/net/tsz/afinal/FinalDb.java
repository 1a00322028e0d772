// Stand-in for afinal's FinalDb (library not served): keeps @Table/@Id entity classes in SQLite.
// One table per class (@Table name, else the class name with '.' as '_'), one column per field of
// a simple type, created if missing; the key is the @Id field, else the field "id". The where and
// order-by texts callers pass are used as given; values always go as parameters.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {

	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	/** Base of the app's database configuration class. */
	public static class DaoConfig {
	}

	private final SQLiteDatabase db;
	private final boolean debug;
	private final Set<Class<?>> created = new HashSet<Class<?>>();

	private FinalDb(SQLiteDatabase db, boolean debug) {
		this.db = db;
		this.debug = debug;
	}

	/** Opens (creating or upgrading through the listener) the database dbName at dbVersion. */
	public static FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion,
			final DbUpdateListener dbUpdateListener) {
		SQLiteOpenHelper helper = new SQLiteOpenHelper(context, dbName, null, dbVersion) {
			public void onCreate(SQLiteDatabase db) {
			}

			// With no listener an upgrade here leaves the tables as they are, whereas afinal's
			// helper drops all tables when no update listener is given.
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				if (dbUpdateListener != null) dbUpdateListener.onUpgrade(db, oldVersion, newVersion);
			}
		};
		// Each call opens a new helper and connection, whereas afinal keeps one FinalDb per
		// database name and hands it back on later calls.
		return new FinalDb(helper.getWritableDatabase(), isDebug);
	}

	public void save(Object entity) {
		ContentValues cv = values(entity);
		Field id = idField(entity.getClass());
		if (id != null && isUnset(get(id, entity))) cv.remove(id.getName());
		db.insert(table(entity.getClass()), null, cv);
	}

	public void update(Object entity) {
		Field id = idField(entity.getClass());
		db.update(table(entity.getClass()), values(entity), idName(id) + "=?", new String[] { String.valueOf(get(id, entity)) });
	}

	public void delete(Object entity) {
		Field id = idField(entity.getClass());
		db.delete(table(entity.getClass()), idName(id) + "=?", new String[] { String.valueOf(get(id, entity)) });
	}

	public void deleteAll(Class<?> clazz) {
		db.delete(table(clazz), null, null);
	}

	public void deleteByWhere(Class<?> clazz, String where, String[] args) {
		db.delete(table(clazz), where, args);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return query(clazz, null, null, null);
	}

	public <T> List<T> findAll(Class<T> clazz, String orderBy) {
		return query(clazz, null, null, orderBy);
	}

	/**
	 * This takes bound where arguments and an order, unlike afinal's findAllByWhere, whose where
	 * text carries its own values.
	 */
	public <T> List<T> findAllByWhere(Class<T> clazz, String where, String[] args, String orderBy) {
		return query(clazz, where, args, orderBy);
	}

	/** The first row matching where, in orderBy order, or null. */
	public <T> T findOneBySql(Class<T> clazz, String where, String[] args, String orderBy) {
		List<T> list = query(clazz, where, args, orderBy);
		return list.isEmpty() ? null : list.get(0);
	}

	private <T> List<T> query(Class<T> clazz, String where, String[] args, String orderBy) {
		String table = table(clazz);
		if (debug) Log.d("FinalDb", "select " + table + " where " + where + " order by " + orderBy);
		List<T> list = new ArrayList<T>();
		Cursor c = db.query(table, null, where, args, null, null, orderBy);
		try {
			while (c.moveToNext()) {
				T t = clazz.getDeclaredConstructor().newInstance();
				for (Field f : fields(clazz)) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0 && !c.isNull(i)) f.set(t, read(c, i, f.getType()));
				}
				list.add(t);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == String.class) return c.getString(i);
		if (t == int.class || t == Integer.class) return c.getInt(i);
		if (t == long.class || t == Long.class) return c.getLong(i);
		if (t == double.class || t == Double.class) return c.getDouble(i);
		if (t == float.class || t == Float.class) return c.getFloat(i);
		if (t == short.class || t == Short.class) return c.getShort(i);
		if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
		return new Date(c.getLong(i));
	}

	private ContentValues values(Object entity) {
		ContentValues cv = new ContentValues();
		for (Field f : fields(entity.getClass())) {
			Object v = get(f, entity);
			String k = f.getName();
			if (v == null) cv.putNull(k);
			else if (v instanceof String) cv.put(k, (String) v);
			else if (v instanceof Boolean) cv.put(k, (Boolean) v ? 1 : 0);
			else if (v instanceof Date) cv.put(k, ((Date) v).getTime());
			else if (v instanceof Double || v instanceof Float) cv.put(k, ((Number) v).doubleValue());
			else cv.put(k, ((Number) v).longValue());
		}
		return cv;
	}

	/** The table name of the class; creates the table on first use. */
	private String table(Class<?> clazz) {
		Table t = clazz.getAnnotation(Table.class);
		String name = t != null ? t.name() : clazz.getName().replace('.', '_');
		if (created.add(clazz)) {
			Field id = idField(clazz);
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (" + idName(id)
					+ (id == null || isInteger(id.getType()) ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT PRIMARY KEY"));
			for (Field f : fields(clazz)) {
				if (f.equals(id)) continue;
				Class<?> k = f.getType();
				sql.append(", ").append(f.getName()).append(k == String.class ? " TEXT"
						: k == double.class || k == Double.class || k == float.class || k == Float.class ? " REAL" : " INTEGER");
			}
			sql.append(")");
			if (debug) Log.d("FinalDb", sql.toString());
			db.execSQL(sql.toString());
		}
		return name;
	}

	/** The non-static fields of simple types of the class and its superclasses. */
	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				Class<?> k = f.getType();
				if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || f.isSynthetic()) continue;
				// Only simple-typed fields are mapped, so afinal's @ManyToOne and @OneToMany
				// relation fields are not stored or loaded in this stub.
				if (k.isPrimitive() && k != char.class && k != byte.class || k == String.class || k == Date.class
						|| k == Integer.class || k == Long.class || k == Double.class || k == Float.class
						|| k == Short.class || k == Boolean.class) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	private static Field idField(Class<?> clazz) {
		Field byName = null;
		for (Field f : fields(clazz)) {
			if (f.isAnnotationPresent(Id.class)) return f;
			if (byName == null && ("id".equals(f.getName()) || "_id".equals(f.getName()))) byName = f;
		}
		return byName;
	}

	private static String idName(Field id) {
		return id == null ? "id" : id.getName();
	}

	private static boolean isInteger(Class<?> k) {
		return k == int.class || k == Integer.class || k == long.class || k == Long.class;
	}

	private static boolean isUnset(Object v) {
		return v == null || v instanceof Number && ((Number) v).longValue() == 0 && !(v instanceof Double || v instanceof Float);
	}

	private static Object get(Field f, Object o) {
		try {
			return f.get(o);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
