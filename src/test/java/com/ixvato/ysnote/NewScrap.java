/*
 * Test helpers for the new-scrap flow. pick taps menu entries, run builds whichever activity the
 * caller started last, and handBack returns a finished screen's result to its caller. stroke and
 * picture stand in for a finger and for camera or gallery files. Media replaces the device
 * MediaStore with an in-memory table, so code that scans a file gets a content Uri back and can
 * later resolve it to the file.
 */
package com.ixvato.ysnote;

import static com.ixvato.ysnote.MainScreen.idle;
import static com.ixvato.ysnote.TestSupport.clickMenu;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/** The new-scrap menu's items, and the screens they start run as Android runs them. */
public final class NewScrap {

	/** Taps the new-scrap menu's item and, for photo and video, its camera or gallery choice. */
	public static void pick(Activity main, int... ids) {
		// Each id is a view inside the new-scrap menu. The looper is idled after every tap so that
		// the next view exists.
		clickMenu(main, R.id.new_scrap);
		idle();
		for (int id : ids) {
			main.findViewById(id).performClick();
			idle();
		}
	}

	/** Runs the activity from last started, as Android does. */
	public static <T extends Activity> T run(Activity from, Class<T> cls) {
		// TestSupport.next consumes the start, so every call takes the next intent in order. setup
		// runs create, start and resume. A cls that differs from the started component is still
		// built from that intent.
		return Robolectric.buildActivity(cls, TestSupport.next(from)).setup().get();
	}

	/** Taps the action bar's Up: the frame around the home icon. */
	public static void up(Activity activity) {
		// The home icon's grandparent is the clickable Up frame, so it is the view tapped, not the
		// icon itself.
		View home = activity.getWindow().getDecorView().findViewById(android.R.id.home);
		((View) home.getParent().getParent()).performClick();
		idle();
	}

	/** Hands a finished activity's result back to the one that started it. */
	public static void handBack(Activity from, Activity finished) {
		// The finished activity's own intent identifies which of the caller's requests is being
		// answered. Its result code and data are the ones it set before finishing.
		shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		idle();
	}

	/** A finger drawn from (x0, y0) to (x1, y1) on the view. */
	public static void stroke(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Four moves at quarter steps. For example, from (0, 0) to (100, 40) the moves land at
		// (25, 10), (50, 20), (75, 30) and (100, 40), followed by the up event at 100 ms.
		for (int i = 1; i <= 4; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
		idle();
	}

	/** A picture as the camera or the gallery stores it. */
	public static File picture(File file, int width, int height, int color) throws IOException {
		// The parent folders are created first, because the resolver cannot open a file in a
		// folder that does not exist.
		file.getParentFile().mkdirs();
		picture(Uri.fromFile(file), width, height, color);
		return file;
	}

	/** A picture written through uri, as the camera writes to the EXTRA_OUTPUT it was given. */
	public static void picture(Uri uri, int width, int height, int color) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		// The content resolver handles both file: and content: Uris, so the same code can write a
		// plain file or a Media entry. try-with-resources closes the stream after compress.
		try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * The device's MediaStore, as the app meets it: a scanned file gets a content Uri, which
	 * answers the file's path in the DATA column and opens the file; the Files table lists them.
	 */
	public static class Media extends ContentProvider {
		/**
		 * The Files collection Uri for the external volume. Its path segments are the volume and
		 * "file".
		 */
		private static final Uri FILES = MediaStore.Files.getContentUri("external");
		/**
		 * An in-memory SQLite database with no file, so every provider instance starts with an
		 * empty table.
		 */
		private final SQLiteDatabase files = SQLiteDatabase.create(null);

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, path);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(FILES, files.insert("files", null, values)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// FILES has two path segments and a single file's Uri has three, the last being the
			// rowid. For example, FILES/5 selects rowid 5.
			if (uri.getPathSegments().size() == 3) // a file's own Uri: FILES/id
				return files.query("files", columns, "rowid = ?", new String[] { uri.getLastPathSegment() }, null, null, null);
			// Any Uri other than FILES or one of its items answers null.
			return uri.equals(FILES) ? files.query("files", columns, selection, args, null, null, order) : null;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			try (Cursor file = query(uri, null, null, null, null)) {
				file.moveToFirst();
				// With no column list, the row holds only _data, so column 0 is the stored path.
				// The file is opened with the mode the caller asked for.
				return ParcelFileDescriptor.open(new File(file.getString(0)), ParcelFileDescriptor.parseMode(mode));
			}
		}

		@Override
		public boolean onCreate() {
			// The table holds only _data. SQLite's implicit rowid serves as each entry's id.
			files.execSQL("create table files (_data text)");
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
