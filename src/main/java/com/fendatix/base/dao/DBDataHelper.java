/*
 * Singleton that maps rows of a SQLite database, reached through DBHelper, to BaseModel subclasses
 * by reflection over their public fields. Reads run a query, walk the cursor, create one instance
 * of the given class per row and set its fields by column name. Writes turn a model's public
 * String and Integer fields into ContentValues. Every public operation locks on the shared
 * dbHelper, and both select methods close the database afterwards. A failure during select is
 * printed, and the rows converted so far are returned, possibly none.
 */
package com.fendatix.base.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fendatix.base.model.BaseModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class DBDataHelper {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static DBDataHelper dataHelper = null;

	private DBHelper dbHelper = null;

	private static final String SELECT = "select ";

	private static final String FROM = " from ";

	private static final String WHERE = " where ";

	private static final String ORDER_BY = " order by ";

	private DBDataHelper() {
		dbHelper = DBHelper.getInstance();
	}

	public static DBDataHelper getInstance() {
		if (dataHelper == null) {
			dataHelper = new DBDataHelper();
		}
		return dataHelper;
	}

	/**
	 * 执行查询操作，以数组的方式将查询数据返回。
	 */
	public ArrayList<BaseModel> select(String sqlName, String columns, String whereName, String whereValue,
                                       String orderBy, Class<?> className) {
		// Locking on dbHelper orders this read against the other operations of this class.
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			ArrayList<BaseModel> result = new ArrayList<BaseModel>();
			try {
				db = dbHelper.getReadableDatabase();
				String[] selectionArgs = null;
				// With columns null, sqlName "user", whereName "id", whereValue "5" and orderBy
				// "name", this builds "select * from user where id = 5 order by name". whereValue
				// is inserted as given, so text values need their own quotes.
				String selection = SELECT + (columns == null ? "*" : columns) + FROM + sqlName;
				// The where clause is added only when both its name and its value are non-null.
				if ((whereName != null) && (whereValue != null)) {
					selection += WHERE + whereName + " = " + whereValue;
				}
				if (orderBy != null) {
					selection += ORDER_BY + orderBy;
				}
				Cursor cursor = db.rawQuery(selection, selectionArgs);
				changeToList(cursor, result, className);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.closeDatabase(db);
			}
			return result;
		}
	}

	/**
	 * 执行查询操作，以数组的方式将查询数据返回。
	 */
	public ArrayList<BaseModel> select(String sqlName, String selection, String[] selectionArgs, String orderBy, Class<?> className) {
		SQLiteDatabase db = null;
		ArrayList<BaseModel> result = new ArrayList<BaseModel>();
		synchronized (dbHelper) {
			try {
				db = dbHelper.getReadableDatabase();
				// Selects all columns with no grouping; a null orderBy leaves the order to the
				// database.
				Cursor cursor = db.query(sqlName, null, selection, selectionArgs, null, null, orderBy, null);
				changeToList(cursor, result, className);
			} catch (Exception er) {
				er.printStackTrace();
			} finally {
				dbHelper.closeDatabase(db);
			}
		}
		return result;
	}

	/**
	 * 将查询返回结果转换成数组
	 */
	private void changeToList(Cursor cursor, List<BaseModel> data, Class<?> className) {
		// The count is read first, and the loop advances with moveToNext once per converted row.
		int length = cursor.getCount();
		cursor.moveToFirst();
		synchronized (dbHelper) {
			try {
				for (int i = 0; i < length; i++) {
					try {
						BaseModel base = changeToModule(cursor, className);
						data.add(base);
						cursor.moveToNext();
					} catch (SecurityException e) {
						e.printStackTrace();
						return;
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						return;
					} catch (IllegalAccessException e) {
						e.printStackTrace();
						return;
					} catch (InstantiationException e) {
						e.printStackTrace();
						return;
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
						return;
					}
				}
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * 将查询数据转换为model
	 */
	private BaseModel changeToModule(Cursor cursor, Class<?> className)
			throws IllegalAccessException, InstantiationException, SecurityException, NoSuchFieldException {
		synchronized (dbHelper) {
			String[] key = cursor.getColumnNames();
			int length = key.length;
			// The class needs a public no-arg constructor. Every column name must match a public
			// String or Integer field, as insert writes them. Null columns leave the field at its
			// default, and text is trimmed.
			BaseModel module = (BaseModel) className.newInstance();
			for (int i = 0; i < length; i++) {
				// getField throws NoSuchFieldException for a column with no matching public field,
				// which stops changeToList.
				Field field = className.getField(key[i]);
				String value = cursor.getString(i);
				if (value != null) {
					if (field.getType() == Integer.class || field.getType() == int.class) {
						// For example " 42 " becomes 42. Non-numeric text throws
						// NumberFormatException, an IllegalArgumentException, which changeToList
						// catches.
						field.set(module, Integer.valueOf(value.trim()));
					} else {
						field.set(module, value.trim());
					}
				}
			}
			return module;
		}
	}

	/**
	 * 执行插入操作
	 */
	public long insert(String tableName, BaseModel module) {
		synchronized (dbHelper) {
			ContentValues initialValues = moduleToContentValues(module);
			return dbHelper.insert(tableName, null, initialValues);
		}
	}

	/**
	 * 执行数组的批量插入操作
	 */
	public boolean insert(String tableName, ArrayList<BaseModel> data) {
		synchronized (dbHelper) {
			ArrayList<ContentValues> initialValues = moduleToContentValues(data);
			// The whole list is converted first, then handed to dbHelper in one call.
			return dbHelper.insert(tableName, null, initialValues);
		}
	}

	/**
	 * 批量插入操作 --- 提供的方法值
	 */
	private ArrayList<ContentValues> moduleToContentValues(ArrayList<BaseModel> data) {
		ArrayList<ContentValues> result = new ArrayList<ContentValues>();
		for (BaseModel temp : data) {
			result.add(moduleToContentValues(temp));
		}
		return result;
	}

	/**
	 * 执行删除操作
	 */
	public int delete(String tableName, String whereClause, String[] whereArgs) {
		synchronized (dbHelper) {
			return dbHelper.delete(tableName, whereClause, whereArgs);
		}
	}

	/**
	 * 执行修改操作
	 */
	public long update(String tableName, String whereClause, String[] whereArgs, BaseModel imodule) {
		synchronized (dbHelper) {
			ContentValues initialValues = moduleToContentValues(imodule);
			return dbHelper.update(tableName, initialValues, whereClause, whereArgs);
		}
	}

	/**
	 * 将Model转换为需要插入的数据
	 */
	private ContentValues moduleToContentValues(BaseModel module) {
		ContentValues values = new ContentValues();
		// getFields returns public fields only, inherited ones included.
		Field[] filed = module.getClass().getFields();
		try {
			for (Field field : filed) {
				String key = field.getName();
				// A field whose value is null fails both instanceof checks and is left out, as is
				// any field of another type.
				if (field.get(module) instanceof String) {
					String value = (String) field.get(module);
					if (value != null) {
						values.put(key, value.trim());
					} else {
						values.put(key, "");
					}
				} else if (field.get(module) instanceof Integer) {
					int value = (Integer) field.get(module);
					// -1 marks an unset int, so for example an id of -1 is left out and the column
					// is not written.
					if (value != -1) {
						values.put(key, value);
					}
				}
			}
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
		return values;
	}

}
