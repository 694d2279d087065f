/*
 * Keeps one SQLite file of categories, scraps, contents, reviews and bookmarks behind a
 * process-wide singleton built on the application context. The inner helper creates the five
 * tables on first open, seeds two category rows whose ids go into static fields, and migrates
 * version 1 files by adding a column and the Bookmark table. Each read or write gets a handle
 * through getReadableDatabase or getWritableDatabase, which first close whatever mDB held, runs
 * one statement or query, and closes the handle again. Each cursor row is handed to a new model
 * object's getObjectFromDb. The reordering methods rewrite position values inside one transaction,
 * while the query, insert, update and delete helpers catch and print exceptions and return an
 * empty list, 0, -1 or an empty string instead.
 */
package com.ixvato.ysnote.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvato.utils.SLog;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.YsApplication;

import java.util.ArrayList;
import java.util.Iterator;

public class YNDatabaseManager
{
	public static final String YN_DB_NAME = "ysnotescrap.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file; a file still at version
	 * 1 reaches onUpgrade's oldVersion < 2 branch.
	 */
	public static final int DATABASE_VERSION = 2;
	
	public static final int CONTENTS_TYPE_NONE = 0;
	public static final int CONTENTS_TYPE_PHOTO = 1;
	public static final int CONTENTS_TYPE_VIDEO = 2;
	public static final int CONTENTS_TYPE_VOICE = 3;
	public static final int CONTENTS_TYPE_DOCUMENT = 4;
	public static final int CONTENTS_TYPE_WEB = 5;
	public static final int CONTENTS_TYPE_MOVIE = 6;
	public static final int CONTENTS_TYPE_MUSIC = 7;
	public static final int CONTENTS_TYPE_BOOK = 8;
	public static final int CONTENTS_TYPE_MAP = 9;
	public static final int CONTENTS_TYPE_WHITEBOARD = 10;
	
	/**
	 * Volatile so the double-checked locking in getInstance never publishes a half-built instance
	 * to another thread.
	 */
	private static volatile YNDatabaseManager mDatabaseManager = null;
	/**
	 * Static but assigned in the private constructor, so it is only set after getInstance has run
	 * once.
	 */
	private static YNDatabaseHelper mDatabaseHelper = null;	
	/**
	 * Defaults match the ids a fresh AUTOINCREMENT table gives its first two rows (1 and 2). They
	 * are overwritten only when onCreate runs in this process; after a failed insert they hold -1.
	 */
	private static long mDefaultCategoryId = 1;
	private static long mViewAllScrapId = 2;
	
	private final String LOG_TAG = this.getClass().getSimpleName();
	private Context mContext = null;
	
	/**
	 * Holds the most recent handle from getReadableDatabase or getWritableDatabase so that the
	 * next call, or closeDatabase, can close it.
	 */
	SQLiteDatabase mDB = null;
		
	/**
	 * Inner (non-static) class so that onCreate can reach the outer getDefaultCategoryTitle and
	 * write the seeded ids into the outer static fields.
	 */
	public class YNDatabaseHelper extends SQLiteOpenHelper
	{	
		public YNDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
		{
			super(context, name, factory, version);
		}		
    
		@Override
		public void onCreate(SQLiteDatabase db) 
		{ 
			initDatabase(db);
		}
	
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			// Moves a version 1 file to version 2 by adding Contents.location and creating
			// Bookmark. An exception from either step is printed and swallowed, so the version
			// still advances.
			if ( oldVersion < 2 )
			{
				try
				{
					db.execSQL("ALTER TABLE Contents ADD COLUMN location TEXT");
					createBookmarkTable(db);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	
		private void initDatabase(SQLiteDatabase db)
		{
			// Only the CategoryAtScrap step inserts rows. The other steps create empty tables, and
			// IF NOT EXISTS lets each step run again without error.
			createCategoryAtScrapTable(db);			
			createScrapTable(db);			
			createContentsTable(db);			
			createReviewTable(db);
			createBookmarkTable(db);
		}
		
		public void createCategoryAtScrapTable(SQLiteDatabase db)
		{
			try
			{
				String strCategoryAtScrapCreate = "CREATE TABLE IF NOT EXISTS CategoryAtScrap(" +
						"category_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
						"title TEXT NOT NULL," +
						"position INTEGER," +
						"deleted INTEGER);";			
				db.execSQL(strCategoryAtScrapCreate);
				
				// Needs at least two titles: index 0 names the first seeded row and index 1 the
				// second. A shorter array throws into the catch after the table is already
				// created, and no rows are seeded.
				String categoryNames[] = getDefaultCategoryTitle();

				ContentValues cvalues = new ContentValues();
				// A null category_id lets AUTOINCREMENT choose the id; insert then returns it, or
				// -1 on failure.
				cvalues.putNull("category_id");
				cvalues.put("title", categoryNames[0]);
				cvalues.put("position", 0);
				cvalues.put("deleted", 0);
				
				// Stores the generated id in the static field that getDefaultCategoryId returns.
				mDefaultCategoryId = db.insert("CategoryAtScrap", null, cvalues);
				if ( mDefaultCategoryId == -1L )
				{
					SLog.d(LOG_TAG + "\tInsert into CategoryAtScrap fail");
				}
				
				cvalues = new ContentValues();
				cvalues.putNull("category_id");
				cvalues.put("title", categoryNames[1]);
				cvalues.put("position", 1);
				cvalues.put("deleted", 0);
				
				// This id is compared against in getScrapCount and getScrapLists(int), where it
				// selects every scrap instead of filtering by category.
				mViewAllScrapId = db.insert("CategoryAtScrap", null, cvalues);
				if ( mViewAllScrapId == -1L )
				{
					SLog.d(LOG_TAG + "\tInsert into CategoryAtScrap fail");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		public void createScrapTable(SQLiteDatabase db)
		{
			try
			{
				String strScrapCreate = "CREATE TABLE IF NOT EXISTS Scrap(" +
						"scrap_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
						"category_id INTEGER," +
						"title TEXT," +
						"position INTEGER," +
						"description TEXT," +
						"creationDate LONG," +
						"modificationDate LONG," +
						"type INTEGER," +
						"refCount INTEGER," +
						"deleted INTEGER);";
				db.execSQL(strScrapCreate);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		public void createContentsTable(SQLiteDatabase db)
		{
			try
			{
				// Already includes location, so a freshly created file does not need the ALTER
				// TABLE in onUpgrade.
				String strContentsCreate = "CREATE TABLE IF NOT EXISTS Contents(" +
						"contents_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
						"scrap_id INTEGER," +
						"type INTEGER," +
						"title TEXT," +
						"description TEXT," +
						"creationDate LONG," +
						"modificationDate LONG," +
						"path TEXT," +
						"thumbnailPath TEXT," +
						"originalTitle TEXT," +
						"originalPath TEXT," +
						"size INTEGER," +
						"rawData BLOB," +
						"latitude REAL," +
						"longitude REAL," +
						"location TEXT," +
						"deleted INTEGER," +
						"document_info TEXT," +
						"document_date LONG," +
						"document_size LONG);";
			
				db.execSQL(strContentsCreate);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		public void createReviewTable(SQLiteDatabase db)
		{
			try
			{
				String strReviewCreate = "CREATE TABLE IF NOT EXISTS Review(" +
						"review_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
						"scrap_id INTEGER," +
						"owner TEXT," +
						"description TEXT," +
						"creationDate LONG," +
						"deleted INTEGER);";				
				db.execSQL(strReviewCreate);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		public void createBookmarkTable(SQLiteDatabase db)
		{
			try
			{
				String strBookmarkCreate = "CREATE TABLE IF NOT EXISTS Bookmark(" +
						"bookmark_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
						"url TEXT NOT NULL," +
						"title TEXT NOT NULL," +
						"favicon_path TEXT," +
						"position INTEGER);";				
				db.execSQL(strBookmarkCreate);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Private, so instances come only from getInstance; opening the file is deferred until a
	 * handle is requested.
	 */
	private YNDatabaseManager(Context context)
	{
		mContext = context;
		mDatabaseHelper = new YNDatabaseHelper(mContext, YN_DB_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Double-checked locking: the unsynchronized test skips the lock once the instance exists, and
	 * the second test inside the lock stops two racing threads from each building one.
	 */
	public static YNDatabaseManager getInstance()
	{
		if ( mDatabaseManager == null )
		{
			synchronized(YNDatabaseManager.class)
			{
				if ( mDatabaseManager == null )
				{
					mDatabaseManager = new YNDatabaseManager(YsApplication.getInstance().getApplicationContext());
				}
			}
		}
		
		return mDatabaseManager;
	}
	
	public static long getDefaultCategoryId()
	{
		return mDefaultCategoryId;
	}
	
	public static long getViewAllScrapId()
	{
		return mViewAllScrapId;
	}
	
	public void initDatabase()
	{
		// 테이블 생성/업그레이드를 위해 한 번 열었다가 닫음
		mDB = mDatabaseHelper.getWritableDatabase();
		mDB.close();
	}
	
	/**
	 * Read from the category_list_names resource array using the stored context.
	 */
	public String[] getDefaultCategoryTitle()
	{
		return mContext.getResources().getStringArray(R.array.category_list_names);
	}
	
	public SQLiteDatabase getReadableDatabase()
	{
		// Closes the previously tracked handle before fetching a new one, so only one handle is
		// tracked at a time. A caller still holding a handle from an earlier call will find it
		// closed.
		closeDatabase();
		mDB = mDatabaseHelper.getReadableDatabase();		
		return mDB;
	}
	
	public SQLiteDatabase getWritableDatabase()
	{
		closeDatabase();
		mDB = mDatabaseHelper.getWritableDatabase();		
		return mDB;
	}	

	public void closeDatabase()
	{
		// Checks isOpen because many methods close their local handle directly while mDB still
		// points at it.
		if ( mDB != null && mDB.isOpen() )
		{
			mDB.close();
		}
		
		mDB = null;
	}
	
	public void dropTable(String strTableName)
	{
		SQLiteDatabase db = getWritableDatabase();
		
		// The table name is concatenated into the SQL because identifiers cannot be bound as
		// arguments.
		db.execSQL("DROP TABLE IF EXISTS " + strTableName);
		db.close();
	}

	/**
	 * Returns the new row id, or -1 when the insert fails or throws; the handle is closed in
	 * either case.
	 */
	public long insertTable(String strTable, ContentValues initValues)
	{
		long insertResult = -1;
		SQLiteDatabase db = null;
		try
		{
			db = getWritableDatabase();
			insertResult = db.insert(strTable, null, initValues);
			if ( insertResult == -1 )
			{
				SLog.d(LOG_TAG + "\tinsertTable fail");
			}
			
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if ( db != null && db.isOpen() )
			{
				db.close();
			}
		}
		
		return insertResult;
	}

	/**
	 * Returns the number of rows changed, and 0 on no match or an exception. The handle is not
	 * closed here; it stays in mDB until the next getReadableDatabase, getWritableDatabase or
	 * closeDatabase call.
	 */
	public int updateTable(String strTable, ContentValues values, String where, String[] whereArgs)
	{
		int updateResult = 0;
		
		mDB = getWritableDatabase();
		
		try
		{
			mDB = getWritableDatabase();
			updateResult = mDB.update(strTable, values, where, whereArgs);
			if ( updateResult == 0 )
			{
				SLog.d(LOG_TAG + "\tupdateTable fail");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return updateResult;
	}

	/**
	 * Returns the number of rows deleted. A null strWhere makes SQLiteDatabase.delete remove every
	 * row.
	 */
	public int deleteTable(String strTable, String strWhere, String[] strWhereArg)
	{		
		int nDeleteResult = 0;
		
		SQLiteDatabase db = null;
		
		try
		{
			db = getWritableDatabase();
			
			nDeleteResult = db.delete(strTable, strWhere, strWhereArg);
			if ( nDeleteResult == 0 )
			{
				SLog.d(LOG_TAG + "\tdeleteTable fail");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if ( db != null && db.isOpen() )
			{
				db.close();
			}
		}
		
		return nDeleteResult;
	}

	public void truncateTable(String strTableName)
	{
		SQLiteDatabase db = null;
		
		try
		{
			db = getWritableDatabase();
			// Removes every row but keeps the table and its schema, unlike dropTable.
			db.execSQL("DELETE FROM " + strTableName + ";");
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if ( db != null && db.isOpen() )
			{
				db.close();
			}
		}
	}

	/**
	 * Logging only: for each result row it logs every non-null column's name and value, and
	 * returns nothing.
	 */
	public void query(String strQuery, String[] strWhereArg)
	{
		Cursor cursor = null;
		SQLiteDatabase db = null;

		SLog.d(LOG_TAG + "\tquery : '" + strQuery + "'");

		try
		{
			db = getWritableDatabase();
			cursor = db.rawQuery(strQuery, strWhereArg);
			
			// A new cursor sits before the first row, so the first moveToNext lands on row 0.
			while ( cursor.getCount() > 0 && cursor.moveToNext() )
			{
				SLog.d("==================================");
				
				int nColCount = cursor.getColumnCount();
				
				for (int nCol = 0; nCol < nColCount; nCol++)
				{
					if ( cursor.isNull(nCol) )
					{
						SLog.d("COLUMN : NULL");
					}
					else
					{
						String columnName = cursor.getColumnName(nCol);
						
						SLog.d("COLUMN : " + columnName);
						
						int nFormat = cursor.getType(nCol);
						switch (nFormat)
						{
						case Cursor.FIELD_TYPE_BLOB:
							byte[] baColData = cursor.getBlob(nCol);
							// Only the blob's byte length is logged, not its contents.
							SLog.d(String.valueOf(baColData.length));							
							break;
						case Cursor.FIELD_TYPE_FLOAT:
							double fValue = cursor.getDouble(nCol);							
							SLog.d(String.valueOf(fValue));							
							break;
						case Cursor.FIELD_TYPE_INTEGER:
							// Read with getInt, so an integer outside int range is logged as its
							// int-truncated form.
							int nValue = cursor.getInt(nCol);							
							SLog.d(String.valueOf(nValue));							
							break;
						case Cursor.FIELD_TYPE_NULL:						
							break;
						case Cursor.FIELD_TYPE_STRING:
								String strValue = cursor.getString(nCol);							
								SLog.d(strValue);								
								break;
						default:
							SLog.d("Unkown format (" + String.valueOf(nFormat) + ")");
							break;
						}
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if ( cursor != null && !cursor.isClosed() )
			{
				cursor.close();
			}

			if ( db != null && db.isOpen() )
			{
				db.close();
			}
		}
	}

	/**
	 * Returns column 0 of the first row. It returns 0 when there are no rows or on an exception,
	 * so a real 0 cannot be told apart from a failure.
	 */
	public int queryInteger(String strQuery)
	{
		int nValue = 0;
		Cursor cursor = null;

		SQLiteDatabase db = null;

		try
		{
			db = getReadableDatabase();

			cursor = db.rawQuery(strQuery, null);

			if ( cursor.getCount() > 0 && cursor.moveToFirst() )
			{
				nValue = cursor.getInt(0);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if ( cursor != null && !cursor.isClosed() )
			{
				cursor.close();
			}
			
			if ( db != null && db.isOpen() )
			{
				db.close();
			}
		}

		return nValue;
	}

	public int getTableCount(String strTableName)
	{
		int nCount = 0;
		Cursor cursor = null;

		SQLiteDatabase db = null;

		try
		{
			db = getReadableDatabase();

			// String.format puts the table name straight into the SQL, for the same reason as
			// dropTable.
			String strCount = String.format("SELECT COUNT(*) FROM %s;", strTableName);
			
			cursor = db.rawQuery(strCount, null);

			if ( cursor.getCount() > 0 && cursor.moveToFirst() )
			{
				nCount = cursor.getInt(0);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if ( cursor != null && !cursor.isClosed() )
			{
				cursor.close();
			}

			if ( db != null && db.isOpen() )
			{
				db.close();
			}
		}

		return nCount;
	}

	/////////////////////////////////////////////////////////////////
	/* CategoryAtScrap Table */
	/////////////////////////////////////////////////////////////////
	public ArrayList<YNCategory> getCategoryLists()
	{
		// Bound as the string "1", and SQLite compares it against the INTEGER column as the number
		// 1. Rows whose deleted is NULL fail the != test and are left out as well.
		String selection = "deleted!=?";
		String[] selectionArgs = { Integer.toString(1) };
		String orderBy = "position";
		
		return getCategoryLists(null, selection, selectionArgs, orderBy);
	}
	
	public ArrayList<YNCategory> getCategoryLists(String[] columns,
			String selection, String[] selectionArgs, String orderBy)
	{
		Cursor cursor = null;
		SQLiteDatabase db = null;
		ArrayList<YNCategory> categoryLists = new ArrayList<YNCategory>();
		
		try
		{
			db = getReadableDatabase();

			// DB 로부터 데이터를 가지고 옴
			cursor = db.query("CategoryAtScrap", columns, selection, selectionArgs, null, null, orderBy);
			
			// The order follows orderBy; with position it matches the indexes that
			// updateCategoryPosition works on.
			while ( cursor.getCount() > 0 && cursor.moveToNext() )
			{
				YNCategory category = new YNCategory();
				category.getObjectFromDb(cursor);
				categoryLists.add(category);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if ( cursor != null && !cursor.isClosed() )
			{
				cursor.close();
			}
			
			if ( db != null && db.isOpen() )
			{
				db.close();
			}
		}
		
		return categoryLists;
	}
	
	public String getCategoryTitle(int categoryId)
	{
		Cursor cursor = null;
		
		SQLiteDatabase db = null;
		
		// Stays empty when no row has this id or the query throws.
		String title = "";
		
		try
		{
			db = getReadableDatabase();
				
			// DB 로부터 데이터를 가지고 옴
			String[] columns = new String[] { "title" };
			
			String selection = "category_id=?";		
			String[] selectionArgs = new String[] { Integer.toString(categoryId) };
			
			cursor = db.query("CategoryAtScrap", columns, selection, selectionArgs, null, null, null);
			
			if ( cursor.getCount() > 0 && cursor.moveToFirst() )
			{
				title = cursor.getString(0);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if ( cursor != null && !cursor.isClosed() )
			{
				cursor.close();
			}
			
			if ( db != null && db.isOpen() )
			{
				db.close();
			}
		}
		
		return title;
	}
	
	public int getScrapCount(int categoryId)
	{
		int nCount = 0;
		Cursor cursor = null;

		SQLiteDatabase db = null;

		try
		{
			db = getReadableDatabase();

			String strCount = null;
			
			// The view-all id counts every Scrap row with no deleted filter. Any other id counts
			// only rows with that category_id.
			if ( categoryId == mViewAllScrapId )
			{
				strCount = String.format("SELECT COUNT(*) FROM %s", "Scrap");
			}
			else
			{
				// %d formats the int id directly into the SQL instead of binding it as a selection
				// argument.
				strCount = String.format("SELECT COUNT(*) FROM %s WHERE %s = %d", "Scrap", "category_id", categoryId);
			}
			
			cursor = db.rawQuery(strCount, null);

			if ( cursor.getCount() > 0 && cursor.moveToFirst() )
			{
				nCount = cursor.getInt(0);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if ( cursor != null && !cursor.isClosed() )
			{
				cursor.close();
			}

			if ( db != null && db.isOpen() )
			{
				db.close();
			}
		}

		return nCount;
	}
	
	/////////////////////////////////////////////////////////////////
	/* Scrap Table */
	/////////////////////////////////////////////////////////////////
	public ArrayList<YNScrap> getAllScrapLists()
	{
		String selection = "deleted!=?";
		String[] selectionArgs = { Integer.toString(1) };
		String orderBy = "position";
		
		return getScrapLists(null, selection, selectionArgs, orderBy);
	}
	
	public YNScrap getScrap(int scrapId)
	{		
		String selection = "scrap_id=?";
		String[] selectionArgs = { Integer.toString(scrapId) };
		String orderBy = "position";
		
		ArrayList<YNScrap> dataLists = getScrapLists(null, selection, selectionArgs, orderBy);
		
		// Throws IndexOutOfBoundsException when no scrap has this id, because the list is then
		// empty.
		return dataLists.get(0);
	}
	
	public ArrayList<YNScrap> getScrapLists(int categoryId)
	{
		ArrayList<YNScrap> dataLists = null;
		
		// The view-all id returns all scraps not marked deleted. Any other id filters only on
		// category_id, ordered by position, with no deleted test.
		if ( categoryId == mViewAllScrapId )
		{
			dataLists = getAllScrapLists();
		}
		else
		{
			String selection = "category_id=?";
			String[] selectionArgs = { Integer.toString(categoryId) };
			String orderBy = "position";
			
			dataLists = getScrapLists(null, selection, selectionArgs, orderBy);
		}		
		
		return dataLists;
	}
	
	public ArrayList<YNScrap> getScrapLists(String[] columns, String selection,
			String[] selectionArgs, String orderBy)
	{
		Cursor cursor = null;
		SQLiteDatabase db = null;
		ArrayList<YNScrap> dataLists = new ArrayList<YNScrap>();
		
		try
		{
			db = getReadableDatabase();

			// DB 로부터 데이터를 가지고 옴
			cursor = db.query("Scrap", columns, selection, selectionArgs, null, null, orderBy);
			
			while ( cursor.getCount() > 0 && cursor.moveToNext() )
			{
				YNScrap item = new YNScrap();
				item.getObjectFromDb(cursor);
				dataLists.add(item);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if ( cursor != null && !cursor.isClosed() )
			{
				cursor.close();
			}
			
			if ( db != null && db.isOpen() )
			{
				db.close();
			}
		}
		
		return dataLists;
	}
	
	/////////////////////////////////////////////////////////////////
	/* Contents Table */
	/////////////////////////////////////////////////////////////////
	public ArrayList<YNContents> getContentsLists(int scrapId)
	{
		String selection = "scrap_id=?";
		String[] selectionArgs = { Integer.toString(scrapId) };
		// With no ORDER BY, SQLite fixes no row order.
		String orderBy = null;
		
		return getContentsLists(null, selection, selectionArgs, orderBy);
	}
	
	public ArrayList<YNContents> getContentsLists(String[] columns, String selection,
			String[] selectionArgs, String orderBy)
	{
		Cursor cursor = null;
		SQLiteDatabase db = null;
		ArrayList<YNContents> dataLists = new ArrayList<YNContents>();
		
		try
		{
			db = getReadableDatabase();

			// DB 로부터 데이터를 가지고 옴
			cursor = db.query("Contents", columns, selection, selectionArgs, null, null, orderBy);
			
			while ( cursor.getCount() > 0 && cursor.moveToNext() )
			{
				YNContents item = new YNContents();
				item.getObjectFromDb(cursor);
				dataLists.add(item);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if ( cursor != null && !cursor.isClosed() )
			{
				cursor.close();
			}
			
			if ( db != null && db.isOpen() )
			{
				db.close();
			}
		}
		
		return dataLists;
	}
	
	/////////////////////////////////////////////////////////////////
	/* Review Table */
	/////////////////////////////////////////////////////////////////
	public ArrayList<YNReview> getReviewLits(int scrapId)
	{
		String selection = "scrap_id=?";
		String[] selectionArgs = { Integer.toString(scrapId) };
		String orderBy = null;
		
		return getReviewLits(null, selection, selectionArgs, orderBy);
	}
	
	public ArrayList<YNReview> getReviewLits(String[] columns, String selection,
			String[] selectionArgs, String orderBy)
	{
		Cursor cursor = null;
		SQLiteDatabase db = null;
		ArrayList<YNReview> dataLists = new ArrayList<YNReview>();
		
		try
		{
			db = getReadableDatabase();

			// DB 로부터 데이터를 가지고 옴
			cursor = db.query("Review", columns, selection, selectionArgs, null, null, orderBy);
			
			while ( cursor.getCount() > 0 && cursor.moveToNext() )
			{
				YNReview item = new YNReview();
				item.getObjectFromDb(cursor);
				dataLists.add(item);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if ( cursor != null && !cursor.isClosed() )
			{
				cursor.close();
			}
			
			if ( db != null && db.isOpen() )
			{
				db.close();
			}
		}
		
		return dataLists;
	}
	
	/////////////////////////////////////////////
	/* 순서 업데이트를 위한 함수 */
	/////////////////////////////////////////////
	public void updateCategoryPosition(ArrayList<YNCategory> datas, int from, int to)
	{
		// Leaves the list untouched when nothing moves or when either index is 0 or 1. This pins
		// the first two entries, which are the two seeded rows when the list is in position order.
		if ( from == to || from <= 1 || to <= 1 )
		{
			return;
		}

		// 원래 위치에서 제거하고 이동할 위치에 추가
		YNCategory moved = datas.get(from).clone();
		datas.remove(from);
		
		// When to is past the end of the shortened list, the entry is appended instead.
		if ( to < datas.size() )
		{
			datas.add(to, moved);
		}
		else
		{
			datas.add(moved);
		}
		
		int position = Math.min(from, to);
		// Only entries from the lower index onward change position, so earlier ones are dropped
		// and not rewritten. This also shortens the caller's list.
		datas.subList(0, position).clear();
		
		SQLiteDatabase db = getWritableDatabase();		
		db.beginTransaction();
		try
		{
			for (YNCategory data : datas)
			{
				data.setPosition(position);
				
				data.updateInDb(db);
				
				position++;
			}
			
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();			
			closeDatabase();
		}
	}
	
	public void updateScrapPosition(int srcCategoryId, int srcPosition, int dstCategoryId, int dstPosition)
	{
		// Same category and same slot means nothing moves.
		if ( srcCategoryId == dstCategoryId && srcPosition == dstPosition)
		{
			return;
		}
		
		if ( srcCategoryId == dstCategoryId )
		{
			// 해당 ArrayList 를 가져온 후 순서를 변경함			
			ArrayList<YNScrap> datas = getScrapLists(srcCategoryId);
			
			// Example: positions [A,B,C,D], src=1, dst=3. Removing B gives [A,C,D], and because 3
			// is not less than the size of 3 it is appended, giving [A,C,D,B]. Positions are then
			// renumbered 0 to 3.
			YNScrap moved = datas.get(srcPosition).clone();
			datas.remove(srcPosition);
			
			if ( dstPosition < datas.size() )
			{
				datas.add(dstPosition, moved);
			}
			else
			{
				datas.add(moved);
			}
			
			updateScrapPosition(datas, 0);
		}
		else
		{		
			// 기존 카테고리에서 이동된 노트를 제외한 뒤에 있는 노트들의 포지션을 1씩 감소해 줌
			String selection = "category_id=? AND position>=?";
			String[] selectionArgs = new String[] { Integer.toString(srcCategoryId), Integer.toString(srcPosition) };
			String orderBy = "position";
			
			// Assumes the scrap being moved has position srcPosition, so it is the first row
			// returned. With no row at or past that position, get(0) below throws.
			ArrayList<YNScrap> srcDatas = getScrapLists(null, selection, selectionArgs, orderBy);
			
			// 이동될 카테고리에서 드랍된 위치를 포함하여 뒤에 있는 노트들에 대해 포지션을 1씩 증가해 줌
			selection = "category_id=? AND position>=?";
			selectionArgs = new String[] { Integer.toString(dstCategoryId), Integer.toString(dstPosition) };
			orderBy = "position";
			
			ArrayList<YNScrap> dstDatas = getScrapLists(null, selection, selectionArgs, orderBy);
			
			YNScrap src = srcDatas.get(0);
			
			// Set before cloning, so the copy placed in the destination list carries the new
			// category id.
			src.setCategoryId(dstCategoryId);
			
			// When the destination has rows at or past dstPosition, the moved scrap goes in front
			// of them. When it is empty, the scrap is the only entry and gets position max(0,
			// dstPosition).
			if ( !dstDatas.isEmpty() && dstPosition >= 0 )
			{
				dstDatas.add(0, src.clone());
			}
			else
			{
				dstDatas.add(src.clone());
			}
			
			srcDatas.remove(0);
			
			// Renumbering from srcPosition closes the gap: the rows that were at srcPosition+1 and
			// above each move down by one.
			updateScrapPosition(srcDatas, srcPosition);
			// The moved scrap takes dstPosition and each later destination row moves up by one.
			// Math.max keeps a negative drop index from producing negative positions.
			updateScrapPosition(dstDatas, Math.max(0, dstPosition));
		}
	}
	
	public void updateScrapPosition(ArrayList<YNScrap> datas, int position)
	{
		// Opened after the caller's own queries have closed their handles. Positions are assigned
		// in list order starting at position.
		SQLiteDatabase db = getWritableDatabase();		
		db.beginTransaction();
		try
		{
			for (YNScrap data : datas)
			{
				data.setPosition(position++);
				
				// A zero-row update is only logged; it does not stop the loop or undo the
				// transaction.
				if ( data.updateInDb(db) == 0 )
				{

					SLog.d(LOG_TAG + "\tupdateScrapPosition fail");
				}
			}
			
			db.setTransactionSuccessful();
		}
		finally
		{
			// As in updateCategoryPosition, an exception before setTransactionSuccessful rolls
			// back every row, and closeDatabase releases the handle in both cases.
			db.endTransaction();			
			closeDatabase();
		}
	}
		
	/////////////////////////////////////////////////////////////////
	/* Bookmark Table */
	/////////////////////////////////////////////////////////////////
	public ArrayList<YNBookmark> getAllBookmarkLists()
	{
		// Null selection and arguments select every bookmark, ordered by position.
		String selection = null;
		String[] selectionArgs = null;
		String orderBy = "position";
		
		return getBookmarkLists(null, selection, selectionArgs, orderBy);
	}
	
	public ArrayList<YNBookmark> getBookmarkLists(String url)
	{
		// An exact string match on url, so the list can hold several bookmarks saved with the same
		// address.
		String selection = "url=?";
		String[] selectionArgs = { url };
		String orderBy = "position";
		
		return getBookmarkLists(null, selection, selectionArgs, orderBy);
	}
	
	public ArrayList<YNBookmark> getBookmarkLists(String[] columns, String selection,
			String[] selectionArgs, String orderBy)
	{
		Cursor cursor = null;
		SQLiteDatabase db = null;
		ArrayList<YNBookmark> dataLists = new ArrayList<YNBookmark>();
		
		try
		{
			db = getReadableDatabase();

			// DB 로부터 데이터를 가지고 옴
			cursor = db.query("Bookmark", columns, selection, selectionArgs, null, null, orderBy);
			
			while ( cursor.getCount() > 0 && cursor.moveToNext() )
			{
				YNBookmark item = new YNBookmark();
				item.getObjectFromDb(cursor);
				dataLists.add(item);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if ( cursor != null && !cursor.isClosed() )
			{
				cursor.close();
			}
			
			if ( db != null && db.isOpen() )
			{
				db.close();
			}
		}
		
		return dataLists;
	}
	
	public void updateBookmarkPosition(int srcPosition, int dstPosition)
	{
		if ( srcPosition == dstPosition)
		{
			return;
		}
		
		// 해당 ArrayList 를 가져온 후 순서를 변경함			
		ArrayList<YNBookmark> datas = getAllBookmarkLists();
		
		// Works on list indexes, not stored position values. Example: [A,B,C,D] with src=0, dst=2
		// becomes [B,C,A,D], and dst=3 appends to give [B,C,D,A].
		YNBookmark moved = datas.get(srcPosition).clone();
		datas.remove(srcPosition);
		
		if ( dstPosition < datas.size() )
		{
			datas.add(dstPosition, moved);
		}
		else
		{
			datas.add(moved);
		}
		
		// Renumbers the whole list from 0, so positions become 0 to n-1 whatever values they held
		// before.
		updateBookmarkPosition(datas, 0);
	}
	
	public void updateBookmarkPosition(ArrayList<YNBookmark> datas, int position)
	{
		SQLiteDatabase db = getWritableDatabase();		
		db.beginTransaction();
		try
		{
			for (YNBookmark data : datas)
			{
				data.setPosition(position++);
				
				// A zero result is only logged, and the remaining bookmarks are still written in
				// the same transaction.
				if ( data.updateInDb(db) == 0 )
				{
					SLog.d(LOG_TAG + " updateBookmarkPosition fail");
				}
			}
			
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();			
			closeDatabase();
		}
	}
}
