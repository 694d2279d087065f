/*
 * Represents one row of the Scrap table and ties it to its Contents and Review rows. Ten fields
 * map to columns through getObjectFromDb and getContentValues, while the bitmap URI and icon
 * resource id live only in memory. insertIntoDbWithContents fills the scrap from a contents
 * object, inserts the scrap row and then the contents row keyed by the new scrap id. Removal is
 * split: deleteInFile removes the first contents entry's files, and deleteInDbOnCascade either
 * deletes the scrap with its contents and reviews or, when not forced, moves it to the default
 * category or flags it deleted.
 */
package com.ixvato.ysnote.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

public class YNScrap extends YNBaseObject {
    
    public static final String YN_DB_TABLE_SCRAP                  = "Scrap";
    public static final String YN_DB_FIELD_SCRAP_ID               = "scrap_id";
    public static final String YN_DB_FIELD_SCRAP_CID              = "category_id";
    public static final String YN_DB_FIELD_SCRAP_TITLE            = "title";
    public static final String YN_DB_FIELD_SCRAP_POSITION         = "position";
    public static final String YN_DB_FIELD_SCRAP_DESCRIPTION      = "description";
    public static final String YN_DB_FIELD_SCRAP_CREATION_DATE    = "creationDate";
    public static final String YN_DB_FIELD_SCRAP_MODIFICATION_DATE= "modificationDate";
    public static final String YN_DB_FIELD_SCRAP_TYPE             = "type";
    public static final String YN_DB_FIELD_SCRAP_REF_COUNT        = "refCount";
    public static final String YN_DB_FIELD_SCRAP_DELETED          = "deleted";
    
    private int     mId;
    private int     mCategoryId;
    private String  mTitle;
    private int     mPosition;
    private String  mDescription;
    private long    mCreationDate;
    private long    mModificationDate;
    private int     mType;
    private int     mRefCount;
    private int     mDeleted;
    /**
     * Display-only values: neither is read from a cursor, written to ContentValues or copied by
     * clone.
     */
    private Uri     mBitmapUri;
    private int     mIconResId;
    
    public YNScrap() {
        init();
    }
    
    /**
     * Starts from the same defaults as the no-argument constructor and sets only the category, so
     * with a categoryId of zero or more the scrap passes the check in insertIntoDbWithContents.
     */
    public YNScrap(int categoryId) {
        init();
        mCategoryId = categoryId;
    }
    
    /**
     * Shared defaults: ids and icon -1, empty texts, zero dates and counters, and no bitmap.
     */
    private void init() {
        mId = -1;
        mCategoryId = -1;
        mTitle = "";
        mPosition = 0;
        mDescription = "";
        mCreationDate = 0;
        mModificationDate = 0;
        mType = 0;
        mRefCount = 0;
        mDeleted = 0;
        mBitmapUri = null;
        mIconResId = -1;
    }
    
    @Override
    public YNScrap clone() {
        // Builds a new scrap by copying the ten persisted fields through their setters, without
        // calling super.clone. The bitmap URI and icon resource id are not copied, so the copy
        // keeps the defaults null and -1.
        YNScrap scrap = new YNScrap();
        scrap.setId(getId());
        scrap.setCategoryId(getCategoryId());
        scrap.setTitle(getTitle());
        scrap.setPosition(getPosition());
        scrap.setDescription(getDescription());
        scrap.setCreationDate(getCreationDate());
        scrap.setModificationDate(getModificationDate());
        scrap.setType(getType());
        scrap.setRefCount(getRefCount());
        scrap.setDeleted(getDeleted());
        return scrap;
    }
    
    public void setId(int id) {
        mId = id;
    }
    
    public void setCategoryId(int cid) {
        mCategoryId = cid;
    }
    
    public void setTitle(String title) {
        mTitle = title;
    }
    
    public void setPosition(int position) {
        mPosition = position;
    }
    
    public void setDescription(String description) {
        mDescription = description;
    }
    
    public void setCreationDate(long date) {
        mCreationDate = date;
    }
    
    public void setModificationDate(long date) {
        mModificationDate = date;
    }
    
    public void setType(int type) {
        mType = type;
    }
    
    public void setRefCount(int ref) {
        mRefCount = ref;
    }
    
    public void setDeleted(int deleted) {
        mDeleted = deleted;
    }
    
    public void setBitmapUri(Uri uri) {
        mBitmapUri = uri;
    }
    
    public void setIconResId(int resId) {
        mIconResId = resId;
    }
    
    @Override
    public int getId() {
        return mId;
    }
    
    public int getCategoryId() {
        return mCategoryId;
    }
    
    public String getTitle() {
        return mTitle;
    }
    
    public int getPosition() {
        return mPosition;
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
    
    public int getType() {
        return mType;
    }
    
    public int getRefCount() {
        return mRefCount;
    }
    
    public int getDeleted() {
        return mDeleted;
    }
    
    public Uri getBitmapUri() {
        return mBitmapUri;
    }
    
    public int getIconResId() {
        return mIconResId;
    }

    @Override
    public String getTable() {
        return YN_DB_TABLE_SCRAP;
    }

    @Override
    public String getIdName() {
        return YN_DB_FIELD_SCRAP_ID;
    }

    @Override
    public YNDatabaseObject getObjectFromDb(Cursor cursor) {
        // Reloads this object from the cursor's current row and returns it. The bitmap URI and
        // icon id are left untouched, and a missing column throws IllegalArgumentException.
        mId = cursor.getInt(cursor.getColumnIndexOrThrow(YN_DB_FIELD_SCRAP_ID));
        mCategoryId = cursor.getInt(cursor.getColumnIndexOrThrow(YN_DB_FIELD_SCRAP_CID));
        mTitle = cursor.getString(cursor.getColumnIndexOrThrow(YN_DB_FIELD_SCRAP_TITLE));
        mPosition = cursor.getInt(cursor.getColumnIndexOrThrow(YN_DB_FIELD_SCRAP_POSITION));
        mDescription = cursor.getString(cursor.getColumnIndexOrThrow(YN_DB_FIELD_SCRAP_DESCRIPTION));
        mCreationDate = cursor.getLong(cursor.getColumnIndexOrThrow(YN_DB_FIELD_SCRAP_CREATION_DATE));
        mModificationDate = cursor.getLong(cursor.getColumnIndexOrThrow(YN_DB_FIELD_SCRAP_MODIFICATION_DATE));
        mType = cursor.getInt(cursor.getColumnIndexOrThrow(YN_DB_FIELD_SCRAP_TYPE));
        mRefCount = cursor.getInt(cursor.getColumnIndexOrThrow(YN_DB_FIELD_SCRAP_REF_COUNT));
        mDeleted = cursor.getInt(cursor.getColumnIndexOrThrow(YN_DB_FIELD_SCRAP_DELETED));
        return this;
    }

    @Override
    public ContentValues getContentValues() {
        // scrap_id is left out, so neither an insert nor an update built from these values writes
        // the id column.
        ContentValues cv = new ContentValues();
        cv.put(YN_DB_FIELD_SCRAP_CID, mCategoryId);
        cv.put(YN_DB_FIELD_SCRAP_TITLE, mTitle);
        cv.put(YN_DB_FIELD_SCRAP_POSITION, mPosition);
        cv.put(YN_DB_FIELD_SCRAP_DESCRIPTION, mDescription);
        cv.put(YN_DB_FIELD_SCRAP_CREATION_DATE, mCreationDate);
        cv.put(YN_DB_FIELD_SCRAP_MODIFICATION_DATE, mModificationDate);
        cv.put(YN_DB_FIELD_SCRAP_TYPE, mType);
        cv.put(YN_DB_FIELD_SCRAP_REF_COUNT, mRefCount);
        cv.put(YN_DB_FIELD_SCRAP_DELETED, mDeleted);
        return cv;
    }
    
    @Override
    public long insertIntoDb(SQLiteDatabase db) {
        return super.insertIntoDb(db);
    }

    @Override
    public int updateInDb(SQLiteDatabase db) {
        return super.updateInDb(db);
    }
    
    public boolean deleteInFile(YNDatabaseManager mgr) {
        // Only the files of the first contents entry are removed. A scrap without contents has
        // no files to remove.
        ArrayList<YNContents> clist = mgr.getContentsLists(getId());
        if (clist.isEmpty()) return true;
        deleteFile(clist.get(0).getPath());
        deleteFile(clist.get(0).getBackgroundPath());
        deleteFile(clist.get(0).getScrapBookImagePath());
        deleteFile(clist.get(0).getSharingImagePath());
        deleteFile(clist.get(0).getThumbnailPath());
        // Returns true in every case, even when a file was missing or could not be removed,
        // because deleteFile drops the result.
        return true;
    }
    
    private void deleteFile(String path) {
        // A null path makes the File constructor throw NullPointerException; a file that does not
        // exist is simply skipped.
        File file = new File(path);
        if (file.exists()) file.delete();
    }
    
    @Override
    public int deleteInDb(SQLiteDatabase db) {
        return super.deleteInDb(db);
    }
    
    public void insertIntoDbWithContents(SQLiteDatabase db, YNContents contents) {
        // A scrap still on the default category id of -1, as left by the no-argument constructor,
        // is not filled or inserted, and its contents row is not inserted either.
        if (mCategoryId >= 0) {
            // These five values are copied from the contents so the scrap row mirrors them;
            // position, ref count and deleted keep their current values.
            setTitle(contents.getTitle());
            setDescription(contents.getDescription());
            setCreationDate(contents.getCreationDate());
            setModificationDate(contents.getModificationDate());
            setType(contents.getType());
            // The scrap row goes in first because the contents row needs its id. insert returns -1
            // on failure, and that -1 is then stored as this scrap's id and the contents' scrap id.
            long rowId = db.insert(getTable(), null, getContentValues());
            mId = (int)rowId;
            contents.setScrapId((int)rowId);
            // The contents row is inserted only after its scrap id is set, and the id returned by
            // that insert is stored back on the contents, narrowed to int.
            contents.setId((int)contents.insertIntoDb(db));
        }
    }
    
    public void deleteInDbOnCascade(SQLiteDatabase db, boolean bForceDelete) {
        // Forced removal deletes the child rows first: contents through the literal Contents table
        // and scrap_id column, then reviews through the matching Review column. Last comes this
        // scrap's own row, through deleteInDb.
        if (bForceDelete) {
            db.delete("Contents", "scrap_id=?", new String[]{Integer.toString(mId)});
            db.delete(YNReview.YN_DB_TABLE_REVIEW, YNReview.YN_DB_FIELD_REVIEW_SID+"=?", new String[]{Integer.toString(mId)});
            deleteInDb(db);
        } else {
            // Unforced removal happens in two stages and changes only the database row, not this
            // object's fields. For example, with a default category id of 0, a scrap in category 5
            // has its category_id set to 0. Only a later call on an object whose category id reads
            // 0 sets deleted to 1.
            if (mCategoryId == YNDatabaseManager.getDefaultCategoryId()) {
                ContentValues cv = new ContentValues();
                cv.put(YN_DB_FIELD_SCRAP_DELETED, 1);
                // The row is matched on scrap_id, with the current id passed as a bound argument.
                String whereClause = getIdName() + "=?";
                String[] whereArgs = {Integer.toString(getId())};
                db.update(getTable(), cv, whereClause, whereArgs);
            } else {
                ContentValues cv = new ContentValues();
                cv.put(YN_DB_FIELD_SCRAP_CID, YNDatabaseManager.getDefaultCategoryId());
                String whereClause = getIdName() + "=?";
                String[] whereArgs = {Integer.toString(getId())};
                db.update(getTable(), cv, whereClause, whereArgs);
            }
        }
    }
    
}
