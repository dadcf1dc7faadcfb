/*
 * Country record stored in a local SQLite table: SQL_CREATE defines the table, the Cursor
 * constructor reads one row by column name, and getContentValues turns the object back into a row
 * for insert or update.
 */
package ru.valvonex.framework.model.value;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Сведения об стране
 */
public class Country extends BaseValue {
	/**
	 * Создание таблицы стран.
	 */
	public static final String SQL_CREATE = "CREATE TABLE " + Country.TABLE + " ("
			+ Country.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ Country.COLUMN_NAME + " TEXT"
			+ ");";
	/**
	 * Имя таблицы.
	 */
	public static final String TABLE = "country";

	public static final String COLUMN_ID = "_id";
	@Value
	public int id;

	private static final String COLUMN_NAME = "name";
	@Value
	public String name;

	public Country() {
	}

	public Country(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public Country(Cursor cursor) {
		// The cursor must already be positioned on a row that contains both the _id and name
		// columns.
		this(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)),
				cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
	}

	/**
	 * Создание ключ-значение для передачи в базу данных.
	 */
	public ContentValues getContentValues() {
		ContentValues out = new ContentValues();
		out.put(COLUMN_ID, id);
		out.put(COLUMN_NAME, name);
		return out;
	}
}
