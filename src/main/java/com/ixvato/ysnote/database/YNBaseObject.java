/*
 * Supplies shared SQLite insert, update and delete for row objects. Subclasses override getTable,
 * getIdName, getId and getContentValues, and the three write methods combine these into
 * SQLiteDatabase calls. The defaults here return -1 or null, so a subclass must override them
 * before any write method is used.
 */
package com.ixvato.ysnote.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class YNBaseObject implements YNDatabaseObject {
		
	@Override
	public int getId() {
		return -1;
	}
	
	@Override
	public String getTable() {
		return null;
	}
	
	@Override
	public String getIdName() {
		return null;
	}	

	@Override
	public YNDatabaseObject getObjectFromDb(Cursor cursor) {
		return null;
	}

	@Override
	public ContentValues getContentValues() {
		return null;
	}

	@Override
	public long insertIntoDb(SQLiteDatabase db) {
		ContentValues values = getContentValues();
		return db.insert(getTable(), null, values);
	}

	@Override
	public int updateInDb(SQLiteDatabase db) {
		ContentValues values = getContentValues();
		// Update and delete match rows whose id column equals getId(), passed as a bound argument;
		// an id of 7 with bookmark_id gives "bookmark_id=?" and {"7"}.
		String whereClause = getIdName() + "=?";
		String[] whereArgs = new String[1];
		whereArgs[0] = Integer.toString(getId());		
		return db.update(getTable(), values, whereClause, whereArgs);
	}

	@Override
	public int deleteInDb(SQLiteDatabase db) {
		String whereClause = getIdName() + "=?";
		String[] whereArgs = new String[1];
		whereArgs[0] = Integer.toString(getId());		
		return db.delete(getTable(), whereClause, whereArgs);
	}
	
}
