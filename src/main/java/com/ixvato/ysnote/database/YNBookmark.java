/*
 * Holds one bookmark row (URL, title, favicon path, position) and moves it between a database
 * cursor, ContentValues for writes and an Android Parcel. Database writes go through YNBaseObject,
 * which uses this class's table name, id column and values. Reading from a cursor fills the
 * current instance from the cursor's current row. Parcel writing and the Parcel constructor must
 * list the fields in the same order.
 */
package com.ixvato.ysnote.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("serial")
public class YNBookmark extends YNBaseObject implements Parcelable {
	
	/*
	 * DB Schema
	 */
	public static final String YN_DB_TABLE_BOOKMARK = "Bookmark";
	public static final String YN_DB_FIELD_BOOKMARK_ID = "bookmark_id";
	public static final String YN_DB_FIELD_BOOKMARK_URL = "url";
	public static final String YN_DB_FIELD_BOOKMARK_TITLE = "title";
	public static final String YN_DB_FIELD_BOOKMARK_FAVICON_PATH = "favicon_path";
	public static final String YN_DB_FIELD_BOOKMARK_POSITION = "position";
	
	/*
	 * Data Members
	 */
	private int mId;
	private String mUrl;
	private String mTitle;
	private String mFaviconPath;
	private int mPosition;
	
	/**
	 * Android rebuilds bookmarks from a Parcel through this creator, which calls the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<YNBookmark> CREATOR = new Parcelable.Creator<YNBookmark>() {
		public YNBookmark createFromParcel(Parcel in) {
			return new YNBookmark(in);
		}

		public YNBookmark[] newArray(int size) {
			return new YNBookmark[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is int, three strings, int, and the Parcel constructor reads in exactly
		// this order, so adding a field means changing both places.
		dest.writeInt(mId);
		dest.writeString(mUrl);
		dest.writeString(mTitle);
		dest.writeString(mFaviconPath);
		dest.writeInt(mPosition);
	}
	
	/*
	 * Constructors
	 */
	public YNBookmark(Parcel in) {
		mId = in.readInt();
		mUrl = in.readString();
		mTitle = in.readString();
		mFaviconPath = in.readString();
		mPosition = in.readInt();
	}
	
	/**
	 * Starts with id -1 and empty strings. Inserting it ignores the id, while updating or deleting
	 * it before an id is set matches bookmark_id -1.
	 */
	public YNBookmark() {
		mId = -1;
		mUrl = "";
		mTitle = "";
		mFaviconPath = "";
		mPosition = 0;
	}
	
	/**
	 * Builds a new bookmark through the setters and copies the id too, so updating or deleting the
	 * copy targets the same row.
	 */
	@Override
	public YNBookmark clone() {
		YNBookmark bookmark = new YNBookmark();
		bookmark.setId(getId());
		bookmark.setUrl(getUrl());
		bookmark.setTitle(getTitle());
		bookmark.setFaviconPath(getFaviconPath());
		bookmark.setPosition(getPosition());
		return bookmark;
	}
	
	/*
	 * Set functions
	 */
	public void setId(int value) {
		mId = value;
	}
	
	public void setUrl(String value) {
		mUrl = value;
	}
	
	public void setTitle(String value) {
		mTitle = value;
	}
	
	public void setFaviconPath(String value) {
		mFaviconPath = value;
	}
	
	public void setPosition(int value) {
		mPosition = value;
	}
	
	/*
	 * Get functions
	 */
	public int getId() {
		return mId;
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public String getFaviconPath() {
		return mFaviconPath;
	}
	
	public int getPosition() {
		return mPosition;
	}
	
	/*
	 * Implementation: getTable
	 */
	@Override
	public String getTable() {
		return YN_DB_TABLE_BOOKMARK;
	}

	/*
	 * Implementation: getIdName
	 */
	@Override
	public String getIdName() {
		return YN_DB_FIELD_BOOKMARK_ID;
	}

	/*
	 * Implementation: getObjectFromDb
	 */
	@Override
	public YNDatabaseObject getObjectFromDb(Cursor cursor) {
		// Reads the cursor's current row into this instance and returns it. getColumnIndexOrThrow
		// throws IllegalArgumentException if a named column is absent from the query.
		mId = cursor.getInt(cursor.getColumnIndexOrThrow(YN_DB_FIELD_BOOKMARK_ID));
		mUrl = cursor.getString(cursor.getColumnIndexOrThrow(YN_DB_FIELD_BOOKMARK_URL));
		mTitle = cursor.getString(cursor.getColumnIndexOrThrow(YN_DB_FIELD_BOOKMARK_TITLE));
		mFaviconPath = cursor.getString(cursor.getColumnIndexOrThrow(YN_DB_FIELD_BOOKMARK_FAVICON_PATH));
		mPosition = cursor.getInt(cursor.getColumnIndexOrThrow(YN_DB_FIELD_BOOKMARK_POSITION));
		return this;
	}

	/*
	 * Implementation: getContentValues
	 */
	@Override
	public ContentValues getContentValues() {
		// The id is left out, so an insert lets SQLite assign it; update uses the id only in its
		// where clause.
		ContentValues values = new ContentValues();
		values.put(YN_DB_FIELD_BOOKMARK_URL, mUrl);
		values.put(YN_DB_FIELD_BOOKMARK_TITLE, mTitle);
		values.put(YN_DB_FIELD_BOOKMARK_FAVICON_PATH, mFaviconPath);
		values.put(YN_DB_FIELD_BOOKMARK_POSITION, mPosition);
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
}
