/*
 * Shows the details of one stored scrap content (its image or video thumbnail, type, category,
 * date and description) and launches the screens that act on it. The content is read from
 * YNContents.getHandlingContents() and its scrap from YNDatabaseManager; the arguments supply only
 * the type code and the category name. onCreateView must run before onActivityCreated, because
 * setAttachmentData writes into the views it looks up. Launched screens report back through
 * onActivityResult, which passes most results to a CameraManager. Category changes are written to
 * the database at once; description edits stay in the view until saveContents passes the content
 * to the SaveCompleteListener.
 */
package com.ixvato.ysnote.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixvato.fileutils.FileIO;
import com.ixvato.types.AttachmentType;
import com.ixvato.types.Types;
import com.ixvato.utils.SDateUtils;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.AppEnvironment;
import com.ixvato.ysnote.app.activity.AnnotationActivity;
import com.ixvato.ysnote.app.activity.CropImageActivity;
import com.ixvato.ysnote.app.activity.DocumentViewActivity;
import com.ixvato.ysnote.app.activity.MainActivity;
import com.ixvato.ysnote.app.activity.MapActivity;
import com.ixvato.ysnote.app.activity.ScrapDetailImageActivity;
import com.ixvato.ysnote.app.activity.ScrapDetailVideoActivity;
import com.ixvato.ysnote.app.activity.WebActivity;
import com.ixvato.ysnote.app.activity.proc.CameraManager;
import com.ixvato.ysnote.app.dialog.CategorySelectDialog;
import com.ixvato.ysnote.app.dialog.EditTextDialog;
import com.ixvato.ysnote.app.dialog.OnDialogClickListener;
import com.ixvato.ysnote.database.YNCategory;
import com.ixvato.ysnote.database.YNContents;
import com.ixvato.ysnote.database.YNDatabaseManager;
import com.ixvato.ysnote.database.YNScrap;
import com.ixvato.ysnote.utils.FileNameGenerator;
import com.ixvato.ysnote.utils.YsNoteUtils;

import java.io.File;
import java.util.ArrayList;

public class ScrapDetailFragment extends SherlockFragment {


	/**
	 * Receives the content after saveContents has filled in its title, path and description from
	 * the screen.
	 */
	public interface SaveCompleteListener {
		void OnSaved(YNContents content);
	}

	/**
	 * Shared database manager; each batch of writes below ends with closeDatabase().
	 */
	protected YNDatabaseManager mDbm = YNDatabaseManager.getInstance();
	protected AttachmentType mType;
	protected int mCategoryId;
	protected String mCategoryName;
	/**
	 * Owned by this fragment: setAttachedBitmap recycles it when it is replaced and when the
	 * fragment detaches.
	 */
	protected BitmapDrawable mAttatchedBitmapDrawable;
	protected CameraManager mCamManager;
	protected YNContents mContent;
	protected YNScrap mScrap;

	ImageView mAttachedDataView;
	RelativeLayout mVideoCanNotFind;
	TextView mTvType;
	ImageView mIvType;
	TextView mTvCategory;
	ImageView mIvCategory;
	View mDateIcon;
	EditText mDescriptionText;
	View mRootView;

	/**
	 * Only the type's database code and the category name go into the arguments; the content
	 * parameter is not stored, and onActivityCreated reads the handling contents instead.
	 */
	public static ScrapDetailFragment newInstance(AttachmentType type, YNContents content, String categoryName) {
		final ScrapDetailFragment f = new ScrapDetailFragment();
		final Bundle args = new Bundle();
		args.putInt("attachment_type", type.getDbType());
		args.putString("attachment_category_name", categoryName);
		f.setArguments(args);
		return f;
	}
	/**
	 * Stays null until setOnSelectedListener is called, and saveContents calls it without a check,
	 * so it must be set before saving.
	 */
	private SaveCompleteListener mSelectedListener = null;

	public void setOnSelectedListener(SaveCompleteListener listener) {
		mSelectedListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRootView = inflater.inflate(R.layout.view_scrap_detail, null);
		mAttachedDataView = (ImageView) mRootView.findViewById(R.id.attachment_image);
		mVideoCanNotFind = (RelativeLayout) mRootView.findViewById(R.id.video_can_not_find);

		mTvType = (TextView) mRootView.findViewById(R.id.tvType);
		mIvType = (ImageView) mRootView.findViewById(R.id.ivType);
		mTvCategory = (TextView) mRootView.findViewById(R.id.tvCategory);
		mIvCategory = (ImageView) mRootView.findViewById(R.id.ivCategory);
		mDateIcon = mRootView.findViewById(R.id.date_btn);
		mDescriptionText = (EditText) mRootView.findViewById(R.id.description);
		
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		final Bundle args = getArguments();
		// The scrap is looked up by the handling content's scrap id, and mCategoryId comes from
		// that scrap rather than from the category name argument.
		mType = AttachmentType.getValue(args.getInt("attachment_type"));
		mContent = YNContents.getHandlingContents();
		mScrap = mDbm.getScrap(mContent.getScrapId());
		mCategoryName = args.getString("attachment_category_name");
		mCategoryId = mScrap.getCategoryId();
		setAttachmentData(mType, mContent, mCategoryName);

		// The cancel callbacks send the user back to where the content came from: the document
		// viewer at the given page, or the capture screen at the given location.
		mCamManager = new CameraManager(getActivity());
		final MainActivity.onCancelListener cancleListener = new MainActivity.onCancelListener() {

			@Override
			public void onDocumentCancel(String path, int page) {
				doDocumentDetail(path, page);
			
			}

			@Override
			public void onWebCancel(String location) {
				doCapture(AttachmentType.WEB, location);
				
			}

		};
		mCamManager.setOnCancelListener(cancleListener);

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Non-cancelled results are mostly passed to the camera manager; an edited annotation instead
	 * reloads the shown image. Of the cancelled results, only a crop for DOCUMENT or WEB content
	 * is passed on.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A REQ_DETAIL_ACTIVITY result gets no handling here.
		if (Activity.RESULT_CANCELED != resultCode) {
			switch (requestCode) {

			case Types.PhotoRequestType.REQ_CROP:
				// The crop result carries no type of its own, so this fragment's type code is
				// added before the manager handles it.
				data.putExtra("attachment_type", mType.getDbType());
				mCamManager.activityResultProc(getActivity(), requestCode, resultCode, data);
				break;
			case Types.GeneralRequestType.REQ_CAPTURE:
				mCamManager.activityResultProc(getActivity(), requestCode, resultCode, data);
				break;
			case Types.PhotoRequestType.REQ_ANNOTATION:
				// insertScrap runs first and replaces the handling contents with the newly stored
				// row, so later readers of the handling contents see the new scrap.
				insertScrap();
				mCamManager.activityResultProc(getActivity(), requestCode, resultCode, data);
				break;
			case Types.PhotoRequestType.REQ_EDIT_ANNOTATION:
				// The handling contents are read again instead of using mContent, and the image is
				// decoded again from their path.
				final YNContents contents = YNContents.getHandlingContents();
				setAttachedBitmap((BitmapDrawable) Drawable.createFromPath(contents.getPath()));
				mAttachedDataView.setImageDrawable(mAttatchedBitmapDrawable);
				break;
			default:
				break;
			}

		} else {
			switch (requestCode) {
			case Types.PhotoRequestType.REQ_CROP:
				if(mType == AttachmentType.DOCUMENT || mType == AttachmentType.WEB){
					mCamManager.activityResultProc(getActivity(), requestCode, resultCode, data);
				}
				break;
			default:
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onDetach() {
		setAttachedBitmap(null);
		super.onDetach();
	}

	/**
	 * Recycles the bitmap held so far and detaches its callback before storing the new drawable;
	 * null just releases the old one. Callers set the new drawable on the view right after this
	 * call.
	 */
	protected void setAttachedBitmap(BitmapDrawable drawable) {

		if (mAttatchedBitmapDrawable != null) {
			mAttatchedBitmapDrawable.getBitmap().recycle();
			mAttatchedBitmapDrawable.setCallback(null);
		}
		mAttatchedBitmapDrawable = drawable;
	}


	/**
	 * Non-video content shows the image at its path, and a tap opens the annotation editor. Video
	 * shows its thumbnail only when the original file exists, and a tap plays it; otherwise the
	 * placeholder takes the image's place. The category label uses the mCategoryName field, not
	 * the parameter.
	 */
	protected void setAttachmentData(AttachmentType type, YNContents content, String categoryName) {

		if (type != AttachmentType.VIDEO) {
			setAttachedBitmap((BitmapDrawable) Drawable.createFromPath(content.getPath()));
			mAttachedDataView.setImageDrawable(mAttatchedBitmapDrawable);
			mAttachedDataView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					editAnnotation();
				}
			});
		} else {
			// The existence test uses mContent's original path, while the thumbnail path comes
			// from the content parameter.
			final File videoFile = new File(mContent.getOriginalPath());
			if (videoFile.exists()) {
				setAttachedBitmap((BitmapDrawable) Drawable.createFromPath(content.getThumbnailPath()));
				mAttachedDataView.setImageDrawable(mAttatchedBitmapDrawable);
				mAttachedDataView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doTakeScrapVideoViewAction();
					}
				});
			} else {
				// INVISIBLE keeps the image's space in the layout, so the placeholder appears in
				// the same area.
				mAttachedDataView.setVisibility(View.INVISIBLE);
				mVideoCanNotFind.setVisibility(View.VISIBLE);
			}
		}

		mTvType.setText(type.getStrResId());
		mIvType.setImageDrawable(getResources().getDrawable(type.getIconResId()));
		mTvCategory.setText(mCategoryName);
		mIvCategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final ArrayList<YNCategory> items = mDbm.getCategoryLists();
				// Walking backwards lets items be removed without skipping the element that shifts
				// into the freed index.
				for (int i = items.size() - 1; i >= 0; i--) {
					final int id = items.get(i).getId();
					if (id == YNDatabaseManager.getDefaultCategoryId()
							|| id == YNDatabaseManager.getViewAllScrapId()) {

						items.remove(i);
					}
				}
				// Removes the scrap's current category; ids are unique, so the loop stops at the
				// first match.
				for (int i = items.size() - 1; i >= 0; i--) {
					final int id = items.get(i).getId();
					if (id == mScrap.getCategoryId()) {
						items.remove(i);
						break;
					}
				}
				// If only the default, view-all and current categories exist, nothing is left to
				// move to, so a message is shown instead of the dialog.
				if (items.size() == 0) {
					Toast.makeText(getActivity(), R.string.category_not_exist, Toast.LENGTH_SHORT).show();
				} else {
					// The filtered list only decides whether the dialog opens; the dialog itself
					// receives just the current category id.
					final CategorySelectDialog dialog = new CategorySelectDialog(getActivity(), mScrap.getCategoryId());
					final OnDialogClickListener l = new OnDialogClickListener() {

						@Override
						public boolean onClickRightButton() {

							// NO_SELECT means nothing was chosen; this returns false
							// after the message.
							if (dialog.getCategoryId() != CategorySelectDialog.NO_SELECT) {
								// Moving the scrap sets position -1, saves it, then renumbers
								// every scrap of the target category from 0 and saves the content,
								// before the label and mCategoryId are refreshed from the new id.
								mScrap.setCategoryId(dialog.getCategoryId());
								mScrap.setPosition(-1);
								mScrap.updateInDb(mDbm.getWritableDatabase());
								final ArrayList<YNScrap> scraps = mDbm
										.getScrapLists(mScrap.getCategoryId());
								mDbm.updateScrapPosition(scraps, 0);
								mContent.updateInDb(mDbm.getWritableDatabase());
								mDbm.closeDatabase();
								mTvCategory.setText(mDbm.getCategoryTitle(mScrap.getCategoryId()));
								mCategoryId = mScrap.getCategoryId();
								return true;
							} else {
								Toast.makeText(getActivity(), R.string.no_selected_category, Toast.LENGTH_SHORT).show();
								return false;
							}
						}

						@Override
						public boolean onClickLeftButton() {
							return true;
						}
					};
					dialog.setTitle(R.string.category);
					dialog.setOnDialogClickListener(l);
					dialog.show();
				}
			}
		});

		setDateButton();

		// A null description is shown as an empty field so that the hint appears.
		String descriptionText = mContent.getDescription();
		if (descriptionText == null) {
			descriptionText = "";
		}
		mDescriptionText.setText(descriptionText);
		mDescriptionText.setHint(getResources().getString(R.string.scrap_detail_hint));
		// The field cannot be typed into directly; taps open an EditTextDialog capped at
		// AppEnvironment.MAX_LENGTH_DESCRIPTION, and confirming only changes the field's text, not
		// the database.
		mDescriptionText.setFocusable(false);

		mDescriptionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final EditTextDialog dialog = new EditTextDialog(getActivity(),
						getString(R.string.scrap_detail_hint),
						mDescriptionText.getText().toString(),
						AppEnvironment.MAX_LENGTH_DESCRIPTION);
				final OnDialogClickListener l = new OnDialogClickListener() {

					@Override
					public boolean onClickRightButton() {
						mDescriptionText.setText(dialog.getString());
						return true;
					}

					@Override
					public boolean onClickLeftButton() {
						return true;
					}
				};
				dialog.setOnDialogClickListener(l);
				dialog.setTitle(R.string.file_name);
				dialog.show();
			}
		});
	}

	/**
	 * Splits the formatted modification date on "-" and uses the first three pieces as year, month
	 * and day; a string of the form year-month-day gives exactly these three. A string with fewer
	 * than three pieces would throw ArrayIndexOutOfBoundsException.
	 */
	protected void setDateButton() {
		final String[] strs = SDateUtils.getSimpleDate(mContent.getModificationDate()).split("-");

		final TextView year = (TextView) mDateIcon.findViewById(R.id.year);
		final TextView month = (TextView) mDateIcon.findViewById(R.id.month);
		final TextView day = (TextView) mDateIcon.findViewById(R.id.day);

		year.setText(strs[0]);
		month.setText(strs[1]);
		day.setText(strs[2]);

	}

	/**
	 * Uses REQ_CAPTURE, so the viewer's result is passed to the camera manager in
	 * onActivityResult.
	 */
	protected void doDocumentDetail(String path, int page) {
		final Intent intent = new Intent(getActivity(), DocumentViewActivity.class);
		intent.putExtra("attachment_type", AttachmentType.DOCUMENT.getDbType());
		intent.putExtra("document_path", path);
		intent.putExtra("document_page", page);
		startActivityForResult(intent, Types.GeneralRequestType.REQ_CAPTURE);
	}

	/**
	 * The activity is chosen by mType (WebActivity only for WEB, MapActivity otherwise), while the
	 * type argument is only sent as an extra.
	 */
	protected void doCapture(AttachmentType type, String location) {
		final Intent intent = new Intent(getActivity(), (mType == AttachmentType.WEB) ? WebActivity.class
				: MapActivity.class);
		intent.putExtra("attachment_type", type.getDbType());
		intent.putExtra("location", location);
		startActivityForResult(intent, Types.GeneralRequestType.REQ_CAPTURE);
	}

	/**
	 * Crops the original file into a new file in the temp folder, named by FileNameGenerator for
	 * this type.
	 */
	protected void doCropImage() {

		final Uri imageUri = Uri.fromFile(new File(mContent.getOriginalPath()));
		final File f = new File(AppEnvironment.TEMP_PATH + File.separator
				+ FileNameGenerator.generate(mType));

		// Both URIs are handed to the camera manager before launching, so it can use them when
		// the crop result comes back.
		mCamManager.setOriginalFileUri(imageUri);
		mCamManager.setCapturedFileUri(Uri.fromFile(f));
		final Intent intent = new Intent(getActivity(), CropImageActivity.class);
		intent.putExtra("attachment_type", mType.getDbType());
		intent.putExtra("image-path", FileIO.getFilePathFromUri(getActivity(), imageUri));
		intent.putExtra("scale", false);
		// Fixes the crop box to a 1:1 ratio through the two aspect values.
		intent.putExtra("cropRatio", true);
		intent.putExtra("aspectCropX", 1.0f);
		intent.putExtra("aspectCropY", 1.0f);
		intent.putExtra("output", Uri.fromFile(f));
		startActivityForResult(intent, Types.PhotoRequestType.REQ_CROP);
	}

	/**
	 * REQ_DETAIL_ACTIVITY results are ignored by onActivityResult. The transition override runs
	 * right after the launch so that the new screen fades in over this one.
	 */
	protected void doTakeScrapDetailViewAction() {
		final Intent intent = new Intent(getActivity(), ScrapDetailImageActivity.class);
		intent.putExtra("attachment_name", mContent.getTitle());
		startActivityForResult(intent, Types.GeneralRequestType.REQ_DETAIL_ACTIVITY);
		getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	protected void doTakeScrapVideoViewAction() {
		final Intent intent = new Intent(getActivity(), ScrapDetailVideoActivity.class);
		intent.putExtra("attachment_video", mContent.getOriginalPath());
		startActivityForResult(intent, Types.GeneralRequestType.REQ_DETAIL_ACTIVITY);
		getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	/**
	 * Photo goes to cropping, video to playback, document to the viewer at page 1, and web or map
	 * to the capture screen at the stored location. The missing-file and missing-location messages
	 * are only warnings, and the screen is launched either way; other types do nothing.
	 */
	public void linkScrap() {
		switch (mType) {
		case PHOTO:
			originalFileCheck();
			doCropImage();
			break;
		case VIDEO:
			originalFileCheck();
			doTakeScrapVideoViewAction();
			break;
		case DOCUMENT:
			originalFileCheck();
			doDocumentDetail(mContent.getOriginalPath(), 1);
			break;
		case WEB:
		case MAP:
			doCapture(mType, mContent.getLocation());

			if (mContent.getLocation() == null) {
				Toast.makeText(getActivity(), R.string.no_location, Toast.LENGTH_LONG).show();
			}

			break;
		}
	}

	/**
	 * Only shows a message; it does not stop the caller from going on.
	 */
	protected void originalFileCheck() {
		final File file = new File(mContent.getOriginalPath());
		if (file == null || !file.exists()) {
			Toast.makeText(getActivity(), R.string.original_file_can_not_find, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens the annotation editor in modify mode; its REQ_EDIT_ANNOTATION result reloads the image
	 * shown here.
	 */
	public void editAnnotation() {
		final Intent intent = new Intent(getActivity(), AnnotationActivity.class);
		intent.putExtra("enter_type", AnnotationActivity.ENTER_TYPE.TO_MODIFY);
		intent.putExtra("attachment_type", mType.getDbType());
		startActivityForResult(intent, Types.PhotoRequestType.REQ_EDIT_ANNOTATION);
		getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	/**
	 * Stores a new scrap in mScrap's category with position -1 and its bitmap URI taken from the
	 * new content's path. The stored rows for the id held in contents are then read back, and the
	 * first becomes the handling contents. Afterwards the category's positions are renumbered from
	 * 0 and the content is saved again.
	 */
	protected void insertScrap() {
		final YNContents contents = YsNoteUtils.insertScrap();
		final YNScrap scrap = new YNScrap(mScrap.getCategoryId());
		scrap.setPosition(-1);
		scrap.setBitmapUri(Uri.fromFile(new File(contents.getPath())));
		scrap.insertIntoDbWithContents(mDbm.getWritableDatabase(), contents);
		YNContents.setHandlingContents(getActivity(), mDbm.getContentsLists(contents.getScrapId()).get(0));
		ArrayList<YNScrap> scraps;
		scraps = mDbm.getScrapLists(mScrap.getCategoryId());
		mDbm.updateScrapPosition(scraps, 0);
		contents.updateInDb(mDbm.getWritableDatabase());
		mDbm.closeDatabase();
	}

	public void saveContents() {

		final YNContents content = mContent;
		final String path = content.getPath();
		// The title is the text after the last "/": "/a/b/pic.jpg" gives "pic.jpg". With no "/",
		// lastIndexOf returns -1 and the whole path is kept.
		final String title = path.substring(path.lastIndexOf("/") + 1, path.length());
		final String description = mDescriptionText.getText().toString();
		content.setTitle(title);
		content.setPath(path);
		content.setDescription(description);

		// Nothing is written to the database here; storing is left to the listener.
		mSelectedListener.OnSaved(content);
	}

	/**
	 * Returns the text currently shown, which can differ from the stored description until it is
	 * saved.
	 */
	public String getDesciption() {
		return mDescriptionText.getText().toString();
	}
}
