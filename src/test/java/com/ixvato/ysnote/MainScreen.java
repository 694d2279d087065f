/*
 * A test helper that acts on a running MainActivity the way a user's hands would. Most steps end
 * in idle(), so that posted work such as fragment changes, dialogs and list refreshes has run
 * before the next step looks at views. Screens that MainActivity starts are not run by Robolectric
 * on their own. Each helper takes the next started intent, in the order the app started the
 * screens, and hands results back explicitly, so the helpers must be called in the order the app
 * would show them.
 */
package com.ixvato.ysnote;

import static com.ixvato.ysnote.TestSupport.clickMenu;
import static com.ixvato.ysnote.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvato.soffice.SOfficeView;
import com.ixvato.ysnote.app.activity.AnnotationActivity;
import com.ixvato.ysnote.app.activity.CropImageActivity;
import com.ixvato.ysnote.app.activity.DocumentViewActivity;
import com.ixvato.ysnote.app.activity.FolderActivity;
import com.ixvato.ysnote.app.activity.MainActivity;
import com.ixvato.ysnote.app.activity.ScrapDetailActivity;
import com.ixvato.ysnote.app.fragment.CategoryListFragment;
import com.ixvato.ysnote.app.fragment.ScrapListFragment;
import com.ixvato.ysnote.database.YNCategory;
import com.ixvato.ysnote.database.YNContents;
import com.ixvato.ysnote.database.YNDatabaseManager;
import com.ixvato.ysnote.database.YNScrap;

import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** A user's hands on the start screen: the menu, the lists, dialogs and drags. */
public class MainScreen {

	/**
	 * The activity every instance helper reads views and fragments from.
	 */
	public final MainActivity main;

	public MainScreen(MainActivity main) {
		this.main = main;
	}

	/** A whiteboard scrap, handed back as the annotation screen hands it; its detail screen opens. */
	public void addScrap() throws Exception {
		clickMenu(main, R.id.new_scrap);
		idle();
		main.findViewById(R.id.whiteboard).performClick();
		idle();
		// Takes the intent the whiteboard tap started. The annotation screen is never run; its
		// result is faked below.
		Intent annotation = next(main);
		// The whiteboard tap is expected to have set the handling contents, whose path gets a
		// 40×40 PNG standing in for the drawing.
		YNContents contents = YNContents.getHandlingContents();
		FileOutputStream out = new FileOutputStream(contents.getPath());
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The result intent's action is the image path, because new Intent(String) sets the
		// action.
		shadowOf(main).receiveResult(annotation, Activity.RESULT_OK, new Intent(contents.getPath()));
		assertEquals(ScrapDetailActivity.class.getName(), next(main).getComponent().getClassName());
		idle();
	}

	/**
	 * Ends a captured scrap as the user does: OK in the crop screen, then OK in the annotation
	 * screen, each result handed back to the caller; returns the scrap's detail screen.
	 */
	public static ScrapDetailActivity cropAndAnnotate(Activity caller) {
		// Each run consumes the next started intent from caller. Crop must be handed back before
		// annotation is started, and annotation before the detail screen, or run would pick up the
		// wrong intent.
		Activity crop = NewScrap.run(caller, CropImageActivity.class);
		clickMenu(crop, R.id.ok);
		NewScrap.handBack(caller, crop);
		Activity annotation = NewScrap.run(caller, AnnotationActivity.class);
		clickMenu(annotation, R.id.annotation_ok);
		idle();
		NewScrap.handBack(caller, annotation);
		return NewScrap.run(caller, ScrapDetailActivity.class);
	}

	/** The document viewer once the host has laid out its office view and told it the surface's size. */
	public static DocumentViewActivity shown(DocumentViewActivity viewer) {
		View view = viewer.findViewById(R.id.content_frame);
		// Descends through first children only, so the office view must lie on the first-child
		// chain below content_frame.
		while (!(view instanceof SOfficeView))
			view = ((ViewGroup) view).getChildAt(0);
		// Emits surfaceChanged at the view's laid-out size. The office view only renders once it
		// knows its surface, and idle then runs what it posted.
		shadowOf((SOfficeView) view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGB_565, view.getWidth(), view.getHeight());
		idle();
		return viewer;
	}

	/** In the folder screen the caller started, opens the named folder and takes it with OK. */
	public static void chooseFolder(Activity caller, String name) {
		FolderActivity folders = openFolder(caller, name);
		clickMenu(folders, R.id.ok);
		NewScrap.handBack(caller, folders);
	}

	/** Runs the folder screen the caller started and opens the named folder in it. */
	public static FolderActivity openFolder(Activity caller, String name) {
		FolderActivity folders = NewScrap.run(caller, FolderActivity.class);
		ArrayList<View> found = new ArrayList<View>();
		// Collects every view under the folder list whose text matches name. The first match's
		// parent row is tapped through its first child.
		folders.findViewById(R.id.folder_list).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
		((ViewGroup) found.get(0).getParent()).getChildAt(0).performClick();
		return folders;
	}

	public void addCategory(String title) {
		ListView categories = categoryList();
		// The add button sits on the row three from the end of the category list, so the index is
		// count minus 3. The title then goes through the dialog this tap opens.
		row(categories, categories.getCount() - 3).findViewById(R.id.add).performClick();
		enterInDialog(title);
	}

	public void selectCategory(int position) {
		openMenu();
		ListView categories = categoryList();
		// The menu is opened first so that the list is attached. The position is also passed as
		// the item id.
		categories.performItemClick(row(categories, position), position, position);
		idle();
	}

	public void openMenu() {
		// toggle() would close a menu that is already showing, so it is only called while the menu
		// is hidden.
		if (!main.getSlidingMenu().isMenuShowing())
			main.toggle();
		idle();
	}

	public static void enterInDialog(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's text field must be the first child of dialogBodyContainer. The right button
		// is the confirming one.
		EditText edit = (EditText) ((ViewGroup) dialog.findViewById(R.id.dialogBodyContainer)).getChildAt(0);
		edit.setText(text);
		dialog.findViewById(R.id.tvDialogRightButton).performClick();
		idle();
	}

	/** Presses the handle of row from, moves over row to and lets go, as a finger does. */
	public static void drag(ListView list, int from, int to, int handleId) {
		// Rows are found by child index, which is position minus the first visible position, so
		// both rows must be on screen.
		View row = list.getChildAt(from - list.getFirstVisiblePosition());
		View target = list.getChildAt(to - list.getFirstVisiblePosition());
		View handle = row.findViewById(handleId);
		int[] listAt = new int[2];
		int[] handleAt = new int[2];
		list.getLocationInWindow(listAt);
		handle.getLocationInWindow(handleAt);
		// The handle's centre in list coordinates. For example, a handle at window (300, 500), a
		// list at (0, 200) and a 40×40 handle give x = 320 and y = 320.
		float x = handleAt[0] - listAt[0] + handle.getWidth() / 2f;
		float y = handleAt[1] - listAt[1] + handle.getHeight() / 2f;
		// getTop is already relative to the list, so the target centre needs no window offset.
		float toY = target.getTop() + target.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// A move halfway, then a move onto the target, spaced 100 ms apart, so the list sees a
		// drag rather than a single jump before the finger lifts.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, (y + toY) / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_MOVE, x, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, x, toY, 0));
		idle();
	}

	public ListView categoryList() {
		return ((CategoryListFragment) main.getSupportFragmentManager().findFragmentByTag(CategoryListFragment.TAG))
				.getListView();
	}

	public ListView scrapList() {
		return ((ScrapListFragment) main.getSupportFragmentManager().findFragmentById(R.id.containerScrapList))
				.getListView();
	}

	public int scrapIdAt(int position) {
		// Assumes the scrap list's adapter holds YNScrap items. The position is an adapter
		// position, not a child index.
		return ((YNScrap) scrapList().getItemAtPosition(position)).getId();
	}

	/** The titles of the user's categories, in their stored order. */
	public static void assertTitles(String... expected) {
		ArrayList<String> titles = new ArrayList<String>();
		// Only ids above the view-all entry's id are counted, which leaves out the built-in
		// entries. The order is the one getCategoryLists returns.
		for (YNCategory category : YNDatabaseManager.getInstance().getCategoryLists())
			if (category.getId() > YNDatabaseManager.getViewAllScrapId())
				titles.add(category.getTitle());
		assertEquals(Arrays.asList(expected), titles);
	}

	public static String text(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** The row at a list position as the list binds it now. */
	public static View row(ListView list, int position) {
		// A null convertView makes the adapter inflate a fresh row from its current data, so the
		// result can differ from the child currently on screen.
		return list.getAdapter().getView(position, null, list);
	}

	public static void idle() {
		// Runs every task queued on the main looper that is due now.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
