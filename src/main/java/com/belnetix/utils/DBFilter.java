/*
 * Stores name lookups for one of seven edu tables, with one instance per table, all in the same
 * database file. The constructor opens a writable database through the inner DBHelper. DBHelper
 * runs the CREATE statement mapped to this table's name both on creation and on every open, so the
 * table exists even when the file was first created for another table. addEdu and getAllEdu use
 * the type and name columns; addClassify and getAllClassify use the id and name columns. Both add
 * methods skip a name that is already stored. Both read methods return a map, or null when the
 * table is empty.
 */
package com.belnetix.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

public class DBFilter {
	/**
	 * Every instance shares this file at version 1, so onUpgrade runs only if that version number
	 * is raised.
	 */
	private static final String DB_NAME = "Etah.db";
	
	private static final String TABLE_EDU = "edu";
	private static final String TABLE_EDU_GRADE = "edu_grade";
	private static final String TABLE_EDU_TYPE = "edu_type";
	private static final String TABLE_EDU_DEPARTMENT = "edu_department";
	private static final String TABLE_EDU_CLASS = "edu_class";
	private static final String TABLE_EDU_MAJOR = "edu_major";
	private static final String TABLE_EDU_SUJECT = "edu_suject";

	/**
	 * Each statement uses IF NOT EXISTS, so running it again on every open leaves existing rows
	 * untouched.
	 */
	private static final String TABLE_EDU_CREATE = "CREATE  TABLE IF NOT EXISTS edu(_id INTEGER PRIMARY KEY, type TEXT, name TEXT)";
	private static final String TABLE_EDU_GRADE_CREATE = "CREATE TABLE IF NOT EXISTS edu_grade(_id INTEGER PRIMARY KEY, id TEXT, name TEXT)";
	private static final String TABLE_EDU_TYPE_CREATE = "CREATE TABLE IF NOT EXISTS edu_type(_id INTEGER PRIMARY KEY, id TEXT, name TEXT)";
	private static final String TABLE_EDU_DEPARTMENT_CREATE = "CREATE TABLE IF NOT EXISTS edu_department(_id INTEGER PRIMARY KEY, id TEXT, name TEXT)";
	private static final String TABLE_EDU_CLASS_CREATE = "CREATE TABLE IF NOT EXISTS edu_class(_id INTEGER PRIMARY KEY, id TEXT, name TEXT)";
	private static final String TABLE_EDU_MAJOR_CREATE = "CREATE TABLE IF NOT EXISTS edu_major(_id INTEGER PRIMARY KEY, id TEXT, name TEXT)";
	private static final String TABLE_EDU_SUJECT_CREATE = "CREATE TABLE IF NOT EXISTS edu_suject(_id INTEGER PRIMARY KEY, id TEXT, name TEXT)";
	
	private static final String ID = "id";	
	private static final String TYPE = "type";
	private static final String NAME = "name";
	
	private Context context;
	private DBHelper dbHelper;
	private SQLiteDatabase db;
	private String tableName;
	
	/**
	 * tableName must be one of the seven keys in initTableNameMap, or no CREATE statement will be
	 * found for it.
	 */
	public DBFilter(Context context, String tableName){
		this.context = context;
		this.tableName = tableName;
		dbHelper = new DBHelper(context, tableName);
		db = dbHelper.getWritableDatabase();
	}
	
	public void addEdu(String type, String name) {
		String[] args = { name };
		// Duplicates are judged by name only; the table name is joined into the SQL while the name
		// is bound as an argument.
		Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " WHERE `" + NAME + "`=?", args);
		if (cursor.getCount() != 0) {
			cursor.close();
			return;
		}
		cursor.close();
		
		ContentValues values = new ContentValues();
		values.put(TYPE, type);
		values.put(NAME, name);
		// _id is left out, so SQLite assigns it as the INTEGER PRIMARY KEY.
		db.insert(tableName, null, values);
	}
	
	/**
	 * Keyed by type, so rows sharing a type keep only the last name read, e.g. (a,x) then (a,y)
	 * gives {a=y}.
	 */
	public Map<String, String> getAllEdu() {
		Cursor cursor = db.rawQuery("SELECT * FROM " + tableName, null);
		Map<String, String> eduNameMap = new HashMap<String, String>();
		if (cursor.moveToFirst()) {
			// Column indexes are looked up once, before the loop walks the rows.
			int typeIndex = cursor.getColumnIndex(TYPE);
			int nameIndex = cursor.getColumnIndex(NAME);
			do {
				String type = cursor.getString(typeIndex);
				String name = cursor.getString(nameIndex);
				eduNameMap.put(type, name);
			} while (cursor.moveToNext());

			cursor.close();
			return eduNameMap;
		} else
			cursor.close();
		return null;
	}
	
	/**
	 * Same name-based duplicate check as addEdu, but stores the id column instead of type.
	 */
	public void addClassify(String id, String name) {
		String[] args = { name };
		Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " WHERE `" + NAME + "`=?", args);
		if (cursor.getCount() != 0) {
			cursor.close();
			return;
		}
		cursor.close();
		
		ContentValues values = new ContentValues();
		values.put(ID, id);
		values.put(NAME, name);
		db.insert(tableName, null, values);
	}

	public Map<String, String> getAllClassify() {
		Cursor cursor = db.rawQuery("SELECT * FROM " + tableName, null);
		Map<String, String> classifyMap = new HashMap<String, String>();
		// A new cursor starts before the first row, so moveToNext lands on row one, just as
		// moveToFirst would.
		if (cursor.moveToNext()) {
			int idIndex = cursor.getColumnIndex(ID);
			int nameIndex = cursor.getColumnIndex(NAME);
			do {
				String id = cursor.getString(idIndex);
				String name = cursor.getString(nameIndex);
				classifyMap.put(id, name);
			} while (cursor.moveToNext());

			cursor.close();
			return classifyMap;
		} else
			cursor.close();
		return null;
	}
	
	public class DBHelper extends SQLiteOpenHelper {
		private String tableName;
		/**
		 * Maps each supported table name to the CREATE statement that builds it.
		 */
		private Map<String, String> tableNameMap = new HashMap<String, String>();
		
		private DBHelper(Context context, String name,String tableName,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			this.tableName = tableName;
			initTableNameMap();
		}

		public DBHelper(Context context, String tableName, int version) {
			this(context, DB_NAME, tableName, null, version);
		}
		
		/**
		 * Uses the shared file name and version 1.
		 */
		public DBHelper(Context context, String tableName) {
			this(context, DB_NAME, tableName, null, 1);
		}
		
		@Override
		public void onCreate(SQLiteDatabase sqLiteDatabase) {
			String sql = tableNameMap.get(tableName);
			sqLiteDatabase.execSQL(sql);
		}

		@Override
		public void onOpen(SQLiteDatabase sqLiteDatabase) {
			// onCreate runs only when the file is new, so this open hook also creates the table of
			// a second DBFilter that shares an existing file.
			super.onOpen(sqLiteDatabase);
			// Tables of other DBFilter instances may share this file; ensure tableName exists.
			sqLiteDatabase.execSQL(tableNameMap.get(tableName));
		}

		@Override
		public void onUpgrade(SQLiteDatabase sqLiteDatabase,
				int oldVersion, int newVersion) {
			// Drops only this instance's table and loses its rows, then recreates it empty.
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + tableName);
			onCreate(sqLiteDatabase);
		}
		
		private void initTableNameMap(){
			tableNameMap.put(TABLE_EDU, TABLE_EDU_CREATE);
			tableNameMap.put(TABLE_EDU_CLASS, TABLE_EDU_CLASS_CREATE);
			tableNameMap.put(TABLE_EDU_DEPARTMENT, TABLE_EDU_DEPARTMENT_CREATE);
			tableNameMap.put(TABLE_EDU_GRADE, TABLE_EDU_GRADE_CREATE);
			tableNameMap.put(TABLE_EDU_MAJOR, TABLE_EDU_MAJOR_CREATE);
			tableNameMap.put(TABLE_EDU_SUJECT, TABLE_EDU_SUJECT_CREATE);
			tableNameMap.put(TABLE_EDU_TYPE, TABLE_EDU_TYPE_CREATE);
		}
		
	}
}
