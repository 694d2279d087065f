/*
 * Holds one row of the Review table in memory and converts it both ways: getObjectFromDb fills the
 * fields from a cursor row, and getContentValues turns them back into column values for writing.
 * getTable, getIdName and getId give the base class the table, id column and id it needs for its
 * insert, update and delete. The three overrides of those here only pass the call on to the base
 * class.
 */
package com.ixvato.ysnote.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class YNReview extends YNBaseObject {
    
    /**
     * Table and column names, used by this class and by YNScrap, which deletes a scrap's reviews
     * by matching the scrap_id column.
     */
    public static final String YN_DB_TABLE_REVIEW               = "Review";
    public static final String YN_DB_FIELD_REVIEW_ID            = "review_id";
    public static final String YN_DB_FIELD_REVIEW_SID           = "scrap_id";
    public static final String YN_DB_FIELD_REVIEW_OWNER         = "owner";
    public static final String YN_DB_FIELD_REVIEW_DESCRIPTION   = "description";
    public static final String YN_DB_FIELD_REVIEW_CREATION_DATE = "creationDate";
    public static final String YN_DB_FIELD_REVIEW_DELETED       = "deleted";
    
    /**
     * Defaults until set or loaded: both ids -1, empty strings, a zero date and a deleted flag of
     * 0.
     */
    private int     mId             = -1;
    private int     mScrapId        = -1;
    private String  mOwner          = "";
    private String  mDescription    = "";
    private long    mCreationDate   = 0;
    private int     mDeleted        = 0;
    
    public void setId(int id) {
        mId = id;
    }
    
    public void setScrapId(int scrap_id) {
        mScrapId = scrap_id;
    }
    
    public void setOwner(String owner) {
        mOwner = owner;
    }
    
    public void setDescription(String description) {
        mDescription = description;
    }
    
    public void setCreationDate(long date) {
        mCreationDate = date;
    }
    
    public void setDeleted(int deleted) {
        mDeleted = deleted;
    }
    
    @Override
    public int getId() {
        return mId;
    }
    
    public int getScrapId() {
        return mScrapId;
    }
    
    public String getOwner() {
        return mOwner;
    }
    
    public String getDescription() {
        return mDescription;
    }
    
    public long getCreationDate() {
        return mCreationDate;
    }
    
    public int getDeleted() {
        return mDeleted;
    }

    @Override
    public String getTable() {
        return YN_DB_TABLE_REVIEW;
    }

    @Override
    public String getIdName() {
        return YN_DB_FIELD_REVIEW_ID;
    }

    @Override
    public YNDatabaseObject getObjectFromDb(Cursor cursor) {
        // Overwrites every field from the cursor's current row and returns this same object, not a
        // new one. The cursor must already be on a row, and getColumnIndexOrThrow throws
        // IllegalArgumentException if any of the six columns is missing from the query's
        // projection.
        mId = cursor.getInt(cursor.getColumnIndexOrThrow(YN_DB_FIELD_REVIEW_ID));
        mScrapId = cursor.getInt(cursor.getColumnIndexOrThrow(YN_DB_FIELD_REVIEW_SID));
        mOwner = cursor.getString(cursor.getColumnIndexOrThrow(YN_DB_FIELD_REVIEW_OWNER));
        mDescription = cursor.getString(cursor.getColumnIndexOrThrow(YN_DB_FIELD_REVIEW_DESCRIPTION));
        mCreationDate = cursor.getLong(cursor.getColumnIndexOrThrow(YN_DB_FIELD_REVIEW_CREATION_DATE));
        mDeleted = cursor.getInt(cursor.getColumnIndexOrThrow(YN_DB_FIELD_REVIEW_DELETED));
        return this;
    }

    @Override
    public ContentValues getContentValues() {
        // The review id is left out, so writing these values never sets review_id; the id is
        // exposed separately through getIdName and getId.
        ContentValues cv = new ContentValues();
        cv.put(YN_DB_FIELD_REVIEW_SID, mScrapId);
        cv.put(YN_DB_FIELD_REVIEW_OWNER, mOwner);
        cv.put(YN_DB_FIELD_REVIEW_DESCRIPTION, mDescription);
        cv.put(YN_DB_FIELD_REVIEW_CREATION_DATE, mCreationDate);
        cv.put(YN_DB_FIELD_REVIEW_DELETED, mDeleted);
        return cv;
    }
    
    @Override
    public long insertIntoDb(SQLiteDatabase db) {
        // A plain pass-through to the base class; updateInDb and deleteInDb below do the same and
        // add no behaviour of their own.
        return super.insertIntoDb(db);
    }

    @Override
    public int updateInDb(SQLiteDatabase db) {
        return super.updateInDb(db);
    }
    
    @Override
    public int deleteInDb(SQLiteDatabase db) {
        return super.deleteInDb(db);
    }

}
