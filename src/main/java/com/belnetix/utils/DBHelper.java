/*
 * A SQLiteOpenHelper for a search_history table of keywords, using a file name and version
 * supplied by the caller. addKeyWord skips a keyword that is already stored. Each write method
 * closes the database afterwards, and the next getWritableDatabase call reopens it.
 */
package com.belnetix.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public static final String TB_NAME = "search_history";
	public static final String ID = "_id";
	public static final String KEYWORD = "keyword";

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void close() {
		// getWritableDatabase opens the database first if it is closed, then it is closed.
		getWritableDatabase().close();
	}

	public void addKeyWord(String keyword) {
		Cursor cursor = getWritableDatabase().rawQuery(
				"SELECT * FROM " + TB_NAME + " WHERE `" + KEYWORD + "`=?", new String[] { keyword });
		if (cursor.getCount() != 0) {
			cursor.close();
			return;
		}
		cursor.close();
		ContentValues values = new ContentValues();
		values.put(KEYWORD, keyword);
		// Passing ID as the null-column hack lets SQLite build a valid INSERT even when no values
		// are given.
		getWritableDatabase().insert(TB_NAME, ID, values);
		getWritableDatabase().close();
	}

	public void delKeyWord(String keyword) {
		getWritableDatabase().delete(TB_NAME, KEYWORD + "=?", new String[] { keyword });
		getWritableDatabase().close();
	}

	public void delAllKeyWord() {
		// A null where clause removes every stored keyword.
		getWritableDatabase().delete(TB_NAME, null, null);
		getWritableDatabase().close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_NAME + " ("
			+ ID + " INTEGER PRIMARY KEY,"
			+ KEYWORD + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards the whole search history.
		db.execSQL("DROP TABLE IF EXISTS " + TB_NAME);
		onCreate(db);
	}
}
