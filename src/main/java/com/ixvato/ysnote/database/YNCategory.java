/*
 * Holds one category row (title, position, deleted flag) kept in the CategoryAtScrap table. It has
 * the same cursor, ContentValues and Parcel round trips as the other row classes. Besides the
 * inherited single-table delete, it offers a cascading removal with two outcomes. One wipes the
 * category's scraps together with their contents and reviews. The other moves those scraps to the
 * default category and only flags the category as deleted.
 */
package com.ixvato.ysnote.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("serial")
public class YNCategory extends YNBaseObject implements Parcelable {
	
	/*
	 * DB Schema
	 */
	public static final String YN_DB_TABLE_CATEGORY_AT_SCRAP = "CategoryAtScrap";
	public static final String YN_DB_FIELD_CATEGORY_ID = "category_id";
	public static final String YN_DB_FIELD_CATEGORY_TITLE = "title";
	public static final String YN_DB_FIELD_CATEGORY_POSITION = "position";
	public static final String YN_DB_FIELD_CATEGORY_DELETED = "deleted";	
	
	/*
	 * Data Members
	 */
	private int mId;
	private String mTitle;
	private int mPosition;
	/**
	 * 0 for a live category; the non-forced path of deleteInDbOnCascade sets the stored column to
	 * 1 instead of removing the row.
	 */
	private int mDeleted;
	
	public static final Parcelable.Creator<YNCategory> CREATOR = new Parcelable.Creator<YNCategory>() {
		public YNCategory createFromParcel(Parcel in) {
			return new YNCategory(in);
		}

		public YNCategory[] newArray(int size) {
			return new YNCategory[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written as int, string, int, int; the Parcel constructor must read the same sequence.
		dest.writeInt(mId);
		dest.writeString(mTitle);
		dest.writeInt(mPosition);
		dest.writeInt(mDeleted);
	}
	
	/*
	 * Constructors
	 */
	public YNCategory(Parcel in) {
		mId = in.readInt();
		mTitle = in.readString();
		mPosition = in.readInt();
		mDeleted = in.readInt();
	}
	
	public YNCategory() {
		mId = -1;
		mTitle = "";
		mPosition = 0;
		mDeleted = 0;
	}
	
	@Override
	public YNCategory clone() {
		YNCategory category = new YNCategory();
		category.setId(getId());
		category.setTitle(getTitle());
		category.setPosition(getPosition());
		category.setDeleted(getDeleted());
		return category;
	}
	
	/*
	 * Set functions
	 */
	public void setId(int value) {
		mId = value;
	}
	
	public void setTitle(String value) {
		mTitle = value;
	}
	
	public void setPosition(int value) {
		mPosition = value;
	}
	
	public void setDeleted(int value) {
		mDeleted = value;
	}
	
	/*
	 * Get functions
	 */
	public int getId() {
		return mId;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public int getPosition() {
		return mPosition;
	}
	
	public int getDeleted() {
		return mDeleted;
	}
	
	/*
	 * Implementation: getTable
	 */
	@Override
	public String getTable() {
		return YN_DB_TABLE_CATEGORY_AT_SCRAP;
	}

	/*
	 * Implementation: getIdName
	 */
	@Override
	public String getIdName() {
		return YN_DB_FIELD_CATEGORY_ID;
	}

	/*
	 * Implementation: getObjectFromDb
	 */
	@Override
	public YNDatabaseObject getObjectFromDb(Cursor cursor) {
		mId = cursor.getInt(cursor.getColumnIndexOrThrow(YN_DB_FIELD_CATEGORY_ID));
		mTitle = cursor.getString(cursor.getColumnIndexOrThrow(YN_DB_FIELD_CATEGORY_TITLE));
		mPosition = cursor.getInt(cursor.getColumnIndexOrThrow(YN_DB_FIELD_CATEGORY_POSITION));
		mDeleted = cursor.getInt(cursor.getColumnIndexOrThrow(YN_DB_FIELD_CATEGORY_DELETED));
		return this;
	}

	/*
	 * Implementation: getContentValues
	 */
	@Override
	public ContentValues getContentValues() {
		// The id is omitted, so inserts get a database-assigned key. deleted is written as is, so
		// updating a flagged category keeps its flag.
		ContentValues values = new ContentValues();
		values.put(YN_DB_FIELD_CATEGORY_TITLE, mTitle);
		values.put(YN_DB_FIELD_CATEGORY_POSITION, mPosition);
		values.put(YN_DB_FIELD_CATEGORY_DELETED, mDeleted);
		return values;
	}

	/*
	 * Implementation: insertIntoDb
	 */
	@Override
	public long insertIntoDb(SQLiteDatabase db) {
		return super.insertIntoDb(db);
	}

	/*
	 * Implementation: updateInDb
	 */
	@Override
	public int updateInDb(SQLiteDatabase db) {		
		return super.updateInDb(db);
	}

	/*
	 * Implementation: deleteInDb
	 */
	@Override
	public int deleteInDb(SQLiteDatabase db) {
		return super.deleteInDb(db);
	}
	
	
	// Extra function
	public void deleteInDbOnCascade(SQLiteDatabase db, boolean bForceDelete) {
		// With bForceDelete true, rows are removed child first: Contents and Review rows for this
		// category's scraps, then the scraps, then the category itself through the inherited
		// deleteInDb. Contents and Review must go before Scrap, because their where clauses find
		// scrap ids by querying Scrap, and once the scraps are gone those subqueries match
		// nothing. The row counts from these deletes are not returned.
		if ( bForceDelete ) {
			
			// delete contents
			String whereClause = "scrap_id IN ( SELECT scrap_id FROM Scrap WHERE category_id=?);";
			String[] whereArgs = new String[1];
			whereArgs[0] = Integer.toString(getId());					
			db.delete(YNContents.YN_DB_TABLE_CONTENTS, whereClause, whereArgs);
			
			// delete review
			whereClause = "scrap_id IN ( SELECT scrap_id FROM Scrap WHERE category_id=?);";
			// Same subquery as for contents, now applied to the Review table.
			whereArgs = new String[1];
			whereArgs[0] = Integer.toString(getId());					
			db.delete("Review", whereClause, whereArgs);
			
			// delete scraps
			whereClause = "category_id=?";
			whereArgs = new String[1];
			whereArgs[0] = Integer.toString(getId());		
			db.delete("Scrap", whereClause, whereArgs);
			
			// delete category
			deleteInDb(db);
		} else {
			// update scrap's category to YNDatabaseManager.getDefaultCategoryId()
			ContentValues values = new ContentValues();
			// Without bForceDelete nothing is deleted. Every scrap in this category is reassigned
			// to YNDatabaseManager.getDefaultCategoryId(), and then this row gets deleted=1, each
			// through a separate update call.
			values.put("category_id", YNDatabaseManager.getDefaultCategoryId());
			String whereClause = "category_id=?";
			String[] whereArgs = new String[1];
			whereArgs[0] = Integer.toString(getId());
			db.update("Scrap", values, whereClause, whereArgs);
			
			// update deleted flag
			values = new ContentValues();
			// Only the deleted column is written, so this object's in-memory mDeleted is not
			// changed by this call.
			values.put(YNCategory.YN_DB_FIELD_CATEGORY_DELETED, 1);
			whereClause = getIdName() + "=?";
			whereArgs = new String[1];
			whereArgs[0] = Integer.toString(getId());		
			db.update(getTable(), values, whereClause, whereArgs);
		}
		
	}
	
}
