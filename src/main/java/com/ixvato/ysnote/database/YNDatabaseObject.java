/*
 * Contract for objects stored as one table row: the table and id column names, the id, reading
 * from a cursor, building ContentValues, and insert, update and delete on an SQLiteDatabase.
 */
package com.ixvato.ysnote.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public interface YNDatabaseObject {
	int getId();
	
	String getTable();
	
	String getIdName();
	
	YNDatabaseObject getObjectFromDb(Cursor cursor);
	
	ContentValues getContentValues();
	
	long insertIntoDb(SQLiteDatabase db);

	int updateInDb(SQLiteDatabase db);
	
	int deleteInDb(SQLiteDatabase db);
}
