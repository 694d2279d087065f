/*
 * Holds one contents row belonging to a scrap: type, titles, timestamps, file paths, optional raw
 * bytes, coordinates and document details. It converts the row to and from a cursor row,
 * ContentValues and a Parcel. Database writes go through YNBaseObject using this class's table, id
 * column and values. A static slot keeps the contents currently being handled and records its id
 * through AppEnvironment. Helper methods derive sibling file paths from the stored path by
 * inserting a short tag before its extension.
 */
package com.ixvato.ysnote.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixvato.ysnote.app.AppEnvironment;

@SuppressWarnings("serial")
public class YNContents extends YNBaseObject implements Parcelable {
		
	/*
	 * DB Schema
	 */
	public static final String YN_DB_TABLE_CONTENTS = "Contents";
	public static final String YN_DB_FIELD_CONTENTS_ID = "contents_id";
	public static final String YN_DB_FIELD_CONTENTS_SID = "scrap_id";
	public static final String YN_DB_FIELD_CONTENTS_TYPE = "type";
	public static final String YN_DB_FIELD_CONTENTS_TITLE = "title";
	public static final String YN_DB_FIELD_CONTENTS_DESCRIPTION = "description";	
	public static final String YN_DB_FIELD_CONTENTS_CREATION_DATE = "creationDate";
	public static final String YN_DB_FIELD_CONTENTS_MODIFICATION_DATE = "modificationDate";
	public static final String YN_DB_FIELD_CONTENTS_PATH = "path";
	public static final String YN_DB_FIELD_CONTENTS_THUMBNAIL_PATH = "thumbnailPath";
	public static final String YN_DB_FIELD_CONTENTS_ORIGINAL_TITLE = "originalTitle";
	public static final String YN_DB_FIELD_CONTENTS_ORIGINAL_PATH = "originalPath";
	public static final String YN_DB_FIELD_CONTENTS_SIZE = "size";
	public static final String YN_DB_FIELD_CONTENTS_RAWDATA = "rawData";
	public static final String YN_DB_FIELD_CONTENTS_LATITUDE = "latitude";
	public static final String YN_DB_FIELD_CONTENTS_LONGITUDE = "longitude";
	public static final String YN_DB_FIELD_CONTENTS_LOCATION = "location";
	public static final String YN_DB_FIELD_CONTENTS_DELETED = "deleted";
	public static final String YN_DB_FIELD_CONTENTS_DOCUMENT_INFO = "document_info";
	public static final String YN_DB_FIELD_CONTENTS_DOCUMENT_DATE = "document_date";
	public static final String YN_DB_FIELD_CONTENTS_DOCUMENT_SIZE = "document_size";
	
	/*
	 * Data Members
	 */
	private int mId;
	/**
	 * Stored in the scrap_id column; YNCategory's forced delete removes contents by matching this
	 * column against scrap ids selected from Scrap.
	 */
	private int mScrapId;
	private int mType;
	private String mTitle;
	private String mDescription;
	private long mCreationDate;
	private long mModificationDate;
	private String mPath;
	private String mThumbnailPath;	
	/**
	 * mImagePath has no database column. It travels through the Parcel and the setter, but
	 * getObjectFromDb leaves it unchanged and getContentValues does not write it.
	 */
	private String mImagePath;
	private String mOriginalTitle;
	private String mOriginalPath;
	/**
	 * Byte count for mRawData. The Parcel code uses it to decide whether bytes follow, so it must
	 * equal mRawData's length whenever it is positive.
	 */
	private int mSize;
	private byte[] mRawData;
	private double mLatitude;
	private double mLongitude;
	private String mLocation;
	private int mDeleted;
	private String mDocumentInfo; 
	private long mDocumentDate;
	/**
	 * Document date and size are longs, as are the creation and modification dates; all are copied
	 * without conversion between cursor, values and parcel.
	 */
	private long mDocumentSize;
	
	/**
	 * Android rebuilds instances through this creator, which calls the Parcel constructor.
	 */
	public static final Parcelable.Creator<YNContents> CREATOR = new Parcelable.Creator<YNContents>() {
		public YNContents createFromParcel(Parcel in) {
			return new YNContents(in);
		}

		public YNContents[] newArray(int size) {
			return new YNContents[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed order that the Parcel constructor mirrors field by field,
		// so a new field must be added at the same point in both.
		dest.writeInt(mId);
		dest.writeInt(mScrapId);
		dest.writeInt(mType);
		dest.writeString(mTitle);
		dest.writeString(mDescription);
		dest.writeLong(mCreationDate);
		dest.writeLong(mModificationDate);
		dest.writeString(mPath);
		dest.writeString(mThumbnailPath);
		dest.writeString(mImagePath);
		dest.writeString(mOriginalTitle);
		dest.writeString(mOriginalPath);
		dest.writeInt(mSize);
		// Raw bytes are written only when mSize is positive. With mSize 0 nothing follows the size
		// and the reader goes straight to latitude, so mRawData is dropped even if it was set.
		if ( mSize > 0 ) {
			dest.writeByteArray(mRawData);
		}
		dest.writeDouble(mLatitude);
		dest.writeDouble(mLongitude);
		dest.writeString(mLocation);
		dest.writeInt(mDeleted);		
		dest.writeString(mDocumentInfo);
		dest.writeLong(mDocumentDate);
		dest.writeLong(mDocumentSize);
	}	
	
	/*
	 * Constructors
	 */
	public YNContents(Parcel in) {
		mId = in.readInt();
		mScrapId = in.readInt();
		mType = in.readInt();
		mTitle = in.readString();
		mDescription = in.readString();
		mCreationDate = in.readLong();
		mModificationDate = in.readLong();
		mPath = in.readString();
		mThumbnailPath = in.readString();		
		mImagePath = in.readString();
		mOriginalTitle = in.readString();
		mOriginalPath = in.readString();
		mSize = in.readInt();
		// Allocates exactly mSize bytes before readByteArray, which expects the array length to
		// match the written length. For mSize 0, mRawData keeps its default of null.
		if ( mSize > 0 ) {
			mRawData = new byte[mSize];
			in.readByteArray(mRawData);
		}
		mLatitude = in.readDouble();
		mLongitude = in.readDouble();
		mLocation = in.readString();
		mDeleted = in.readInt();
		mDocumentInfo = in.readString();
		mDocumentDate = in.readLong();
		mDocumentSize = in.readLong();
	}
	
	/**
	 * With id -1, updateInDb and deleteInDb match the row whose contents_id is -1, while
	 * insertIntoDb ignores the id.
	 */
	public YNContents() {
		mId = -1;
		mScrapId = -1;
		mType = 0;
		mTitle = "";
		mDescription = "";
		mCreationDate = 0;
		mModificationDate = 0;
		mPath = "";
		mThumbnailPath = "";
		mImagePath = "";
		mOriginalTitle = "";
		mOriginalPath = "";
		mSize = 0;
		mRawData = null;
		mLatitude = 0.0;
		mLongitude = 0.0;
		mLocation = "";
		mDeleted = 0;
		mDocumentInfo = "";
		mDocumentDate = 0;
		mDocumentSize = 0;
	}
	
	/*
	 * Set functions
	 */
	public void setId(int value) {
		mId = value;
	}
	
	public void setScrapId(int value) {
		mScrapId = value;
	}
	
	public void setType(int value) {
		mType = value;
	}
	
	public void setTitle(String value) {
		mTitle = value;
	}
	
	public void setDescription(String value) {
		mDescription = value;
	}	
	
	public void setCreationDate(long value) {
		mCreationDate = value;
	}
	
	public void setModificationDate(long value) {
		mModificationDate = value;
	}
	
	public void setPath(String value) {
		mPath = value;
	}
	
	public void setThumbnailPath(String value) {
		mThumbnailPath = value;
	}
	
	public void setImagePath(String value) {
		mImagePath = value;
	}
	
	public void setOriginalTitle(String value) {
		mOriginalTitle = value;
	}
	
	public void setOriginalPath(String value) {
		mOriginalPath = value;
	}
	
	public void setSize(int value) {
		mSize = value;
	}
	
	public void setRawData(byte[] value) {
		mRawData = value;
	}
	
	public void setLatitude(double value) {
		mLatitude = value;
	}
	
	public void setLongitude(double value) {
		mLongitude = value;
	}
	
	public void setLocation(String value) {
		mLocation = value;
	}
	
	public void setDeleted(int value) {
		mDeleted = value;
	}
	
	public void setDocumentInfo(String value) {
		mDocumentInfo = value;
	}
	
	public void setDocumentDate(long value) {
		mDocumentDate = value;
	}
	
	public void setDocumentSize(long value) {
		mDocumentSize = value;
	}
	
	/*
	 * Get functions
	 */
	public int getId() {
		return mId;
	}
	
	public int getScrapId() {
		return mScrapId;
	}
	
	public int getType() {
		return mType;
	}
	
	public String getTitle() {
		return mTitle;
	}	
	
	public String getDescription() {
		return mDescription;
	}
	
	public long getCreationDate() {
		return mCreationDate;
	}
	
	public long getModificationDate() {
		return mModificationDate;
	}
	
	public String getPath() {
		return mPath;
	}
	
	public String getThumbnailPath() {
		return mThumbnailPath;
	}
	
	public String getImagePath() {
		return mImagePath;
	}
	
	public String getOriginalTitle() {
		return mOriginalTitle;
	}
	
	public String getOriginalPath() {
		return mOriginalPath;
	}
	
	public int getSize() {
		return mSize;
	}
	
	public byte[] getRawData() {
		return mRawData;
	}
	
	public double getLatitude() {
		return mLatitude;
	}
	
	public double getLongitude() {
		return mLongitude;
	}
	
	public String getLocation() {
		return mLocation;
	}
	
	public int getDeleted() {
		return mDeleted;
	}
	
	public String getDocumentInfo() {
		return mDocumentInfo;
	}
	
	public long getDocumentDate() {
		return mDocumentDate;
	}
	
	public long getDocumentSize() {
		return mDocumentSize;
	}	
	
	/**
	 * Process-wide slot for the contents being handled, shared by every caller of the two static
	 * methods below and not tied to any instance.
	 */
	private static YNContents mContents;
	/**
	 * Stores the object first, then passes its id to AppEnvironment.setContentsId. A null contents
	 * is stored, and then getId throws NullPointerException.
	 */
	public static void setHandlingContents(Context context, YNContents contents) {
		mContents = contents;		
		AppEnvironment.setContentsId(context, contents.getId());
	}
	/**
	 * Returns null until setHandlingContents has been called.
	 */
	public static YNContents getHandlingContents() {
		return mContents;
	}
	
	public String getBackgroundPath() {
	    // Inserts "bg" before the last dot of mPath, so "/notes/p12.jpg" becomes
	    // "/notes/p12bg.jpg". mPath must contain a dot: with none, lastIndexOf gives -1 and
	    // substring(0, -1) throws StringIndexOutOfBoundsException.
	    int i = mPath.lastIndexOf('.');
	    return mPath.substring(0, i)+"bg"+mPath.substring(i);	    
	}
	
	public String getScrapBookImagePath() {
	    // Same rule with "sb": "/notes/p12.jpg" gives "/notes/p12sb.jpg".
	    int i = mPath.lastIndexOf('.');
	    return mPath.substring(0, i)+"sb"+mPath.substring(i);	    
	}
	
	public String getSharingImagePath() {
	    // Same rule with "si": "/notes/p12.jpg" gives "/notes/p12si.jpg".
	    int i = mPath.lastIndexOf('.');
	    return mPath.substring(0, i)+"si"+mPath.substring(i);	    
	}
	
	/*
	 * Implementation: getTable
	 */
	public String getTable() {
		return YN_DB_TABLE_CONTENTS;
	}

	/*
	 * Implementation: getIdName
	 */
	public String getIdName() {
		return YN_DB_FIELD_CONTENTS_ID;
	}

	/*
	 * Implementation: getObjectFromDb
	 */
	public YNDatabaseObject getObjectFromDb(Cursor cursor) {
		// Fills this instance from the cursor's current row and returns it. Every listed column
		// must be in the query, or getColumnIndexOrThrow throws IllegalArgumentException.
		// mImagePath keeps whatever value it had.
		mId = cursor.getInt(cursor.getColumnIndexOrThrow(YN_DB_FIELD_CONTENTS_ID));
		mScrapId = cursor.getInt(cursor.getColumnIndexOrThrow(YN_DB_FIELD_CONTENTS_SID));
		mType = cursor.getInt(cursor.getColumnIndexOrThrow(YN_DB_FIELD_CONTENTS_TYPE));
		mTitle = cursor.getString(cursor.getColumnIndexOrThrow(YN_DB_FIELD_CONTENTS_TITLE));
		mDescription = cursor.getString(cursor.getColumnIndexOrThrow(YN_DB_FIELD_CONTENTS_DESCRIPTION));
		mCreationDate = cursor.getLong(cursor.getColumnIndexOrThrow(YN_DB_FIELD_CONTENTS_CREATION_DATE));
		mModificationDate = cursor.getLong(cursor.getColumnIndexOrThrow(YN_DB_FIELD_CONTENTS_MODIFICATION_DATE));
		mPath = cursor.getString(cursor.getColumnIndexOrThrow(YN_DB_FIELD_CONTENTS_PATH));
		mThumbnailPath = cursor.getString(cursor.getColumnIndexOrThrow(YN_DB_FIELD_CONTENTS_THUMBNAIL_PATH));
		mOriginalTitle = cursor.getString(cursor.getColumnIndexOrThrow(YN_DB_FIELD_CONTENTS_ORIGINAL_TITLE));
		mOriginalPath = cursor.getString(cursor.getColumnIndexOrThrow(YN_DB_FIELD_CONTENTS_ORIGINAL_PATH));
		// mSize and mRawData are read from separate columns, so whether they agree depends only on
		// what was stored.
		mSize = cursor.getInt(cursor.getColumnIndexOrThrow(YN_DB_FIELD_CONTENTS_SIZE));	
		mRawData = cursor.getBlob(cursor.getColumnIndexOrThrow(YN_DB_FIELD_CONTENTS_RAWDATA));
		mLatitude = cursor.getDouble(cursor.getColumnIndexOrThrow(YN_DB_FIELD_CONTENTS_LATITUDE));
		mLongitude = cursor.getDouble(cursor.getColumnIndexOrThrow(YN_DB_FIELD_CONTENTS_LONGITUDE));
		mLocation = cursor.getString(cursor.getColumnIndexOrThrow(YN_DB_FIELD_CONTENTS_LOCATION));
		mDeleted = cursor.getInt(cursor.getColumnIndexOrThrow(YN_DB_FIELD_CONTENTS_DELETED));
		mDocumentInfo = cursor.getString(cursor.getColumnIndexOrThrow(YN_DB_FIELD_CONTENTS_DOCUMENT_INFO));
		mDocumentDate = cursor.getLong(cursor.getColumnIndexOrThrow(YN_DB_FIELD_CONTENTS_DOCUMENT_DATE));
		mDocumentSize = cursor.getLong(cursor.getColumnIndexOrThrow(YN_DB_FIELD_CONTENTS_DOCUMENT_SIZE));
		return this;
	}

	/*
	 * Implementation: getContentValues
	 */
	public ContentValues getContentValues() {
		// Writes every column except contents_id, which SQLite assigns on insert and which update
		// uses only in its where clause; mRawData is put as is, even when null.
		ContentValues values = new ContentValues();
		values.put(YN_DB_FIELD_CONTENTS_SID, mScrapId);
		values.put(YN_DB_FIELD_CONTENTS_TYPE, mType);
		values.put(YN_DB_FIELD_CONTENTS_TITLE, mTitle);
		values.put(YN_DB_FIELD_CONTENTS_DESCRIPTION, mDescription);		
		values.put(YN_DB_FIELD_CONTENTS_CREATION_DATE, mCreationDate);
		values.put(YN_DB_FIELD_CONTENTS_MODIFICATION_DATE, mModificationDate);
		values.put(YN_DB_FIELD_CONTENTS_PATH, mPath);
		values.put(YN_DB_FIELD_CONTENTS_THUMBNAIL_PATH, mThumbnailPath);
		values.put(YN_DB_FIELD_CONTENTS_ORIGINAL_TITLE, mOriginalTitle);
		values.put(YN_DB_FIELD_CONTENTS_ORIGINAL_PATH, mOriginalPath);
		values.put(YN_DB_FIELD_CONTENTS_SIZE, mSize);
		values.put(YN_DB_FIELD_CONTENTS_RAWDATA, mRawData);
		values.put(YN_DB_FIELD_CONTENTS_LATITUDE, mLatitude);
		values.put(YN_DB_FIELD_CONTENTS_LONGITUDE, mLongitude);
		values.put(YN_DB_FIELD_CONTENTS_LOCATION, mLocation);
		values.put(YN_DB_FIELD_CONTENTS_DELETED, mDeleted);
		values.put(YN_DB_FIELD_CONTENTS_DOCUMENT_INFO, mDocumentInfo);
		values.put(YN_DB_FIELD_CONTENTS_DOCUMENT_DATE, mDocumentDate);
		values.put(YN_DB_FIELD_CONTENTS_DOCUMENT_SIZE, mDocumentSize);
		return values;
	}

	/*
	 * Implementation: insertIntoDb
	 */
	public long insertIntoDb(SQLiteDatabase db) {
		// SQLiteDatabase.insert returns the new row id, or -1 on failure; the update and delete
		// below return the number of affected rows.
		return super.insertIntoDb(db);
	}

	/*
	 * Implementation: updateInDb
	 */
	public int updateInDb(SQLiteDatabase db) {		
		return super.updateInDb(db);
	}

	/*
	 * Implementation: deleteInDb
	 */
	public int deleteInDb(SQLiteDatabase db) {
		return super.deleteInDb(db);
	}	

}
