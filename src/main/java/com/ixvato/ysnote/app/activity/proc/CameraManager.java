/*
 * Runs the flow from picking or capturing a photo or video to opening the scrap detail screen.
 * Each stage is started with startActivityForResult, and its result comes back through
 * activityResultProc, which picks the next stage by request code. Photos and REQ_CAPTURE results
 * go through crop, then annotation, then scrap detail. Videos skip crop and annotation: they get a
 * thumbnail and go straight to scrap detail. The stages share state through the instance fields
 * and the static handling contents in YNContents, so the host activity must send every result to
 * this same instance.
 */
package com.ixvato.ysnote.app.activity.proc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.droid4you.util.cropimage.Util;
import com.ixvato.fileutils.FileIO;
import com.ixvato.types.AttachmentType;
import com.ixvato.types.Types;
import com.ixvato.utils.SLog;
import com.ixvato.ysnote.app.AppEnvironment;
import com.ixvato.ysnote.app.activity.AnnotationActivity;
import com.ixvato.ysnote.app.activity.CropImageActivity;
import com.ixvato.ysnote.app.activity.MainActivity;
import com.ixvato.ysnote.app.activity.ScrapDetailActivity;
import com.ixvato.ysnote.database.YNContents;
import com.ixvato.ysnote.database.YNDatabaseManager;
import com.ixvato.ysnote.database.YNScrap;
import com.ixvato.ysnote.utils.FileNameGenerator;
import com.ixvato.ysnote.utils.YsNoteUtils;
import com.ixvato.ysnote.view.NewScrapMenuView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraManager implements CreateYNScrap {

	/**
	 * Bundle key in a REQ_CAPTURE result that holds the Uri of the source file.
	 */
	static public final String ORIGINAL_FILE = "original_file";
	/**
	 * 1024 * 1024 * 20 = 20,971,520 bytes, passed to the camera as a long size limit.
	 */
	static public final int MAX_VIDEO_SIZE = 1024 * 1024 * 20;

	protected Activity mActivity;
	/**
	 * Null until a result sets it. Cancel handling and doAnnotation branch on it.
	 */
	protected AttachmentType mType;
	protected Uri mOriginalFileUri;
	/**
	 * Points at the newest file in the flow: first the camera's target or the picked item, then
	 * the crop output written by doCropImage.
	 */
	protected Uri mCapturedFileUri;
	protected String mDocumentInfo;
	protected String mLocation;
	protected long mDate;
	protected long mSize;
	/**
	 * Set only for DOCUMENT captures (default 1), and handed back on a document cancel.
	 */
	protected int mPage;

	/**
	 * Dereferenced without a check when a DOCUMENT or WEB flow is cancelled, so it must be set
	 * before such a flow starts.
	 */
	protected MainActivity.onCancelListener mOnCancelListener;
	protected ProgressDialog mProgressDialog;

	public CameraManager(Activity activity) {
		mActivity = activity;
	}

	public Uri getCapturedFileUri() {
		return mCapturedFileUri;
	}

	public void setProgressDialog(Context context) {
		mProgressDialog = new ProgressDialog(context);
	}

	public void setOnCancelListener(MainActivity.onCancelListener listener) {
		mOnCancelListener = listener;
	}

	public void setOriginalFileUri(Uri uri) {
		mOriginalFileUri = uri;
	}

	public void setCapturedFileUri(Uri uri) {
		mCapturedFileUri = uri;
	}

	/**
	 * Accepts only the four photo and video menu items; any other item throws
	 * IllegalArgumentException.
	 */
	public void startActivity(NewScrapMenuView.ScrapItems menu) {
		switch (menu) {
		case PHOTO_FROM_CAMERA:
			doTakePhotoAction();
			break;
		case PHOTO_FROM_GALLERY:
			doTakeAlbumAction();
			break;
		case VIDEO_FROM_CAMERA:
			doTakeVideoAction();
			break;
		case VIDEO_FROM_GALLERY:
			doTakeVideoFromAlbumAction();
			break;
		default:
			throw new IllegalArgumentException("Call only camera - " + menu.toString());
		}
	}

	public void activityResultProc(Context context, int requestCode, int resultCode, Intent data) {

		// A cancel from any stage stops the flow here. Only DOCUMENT and WEB report it, using the
		// state saved by the earlier REQ_CAPTURE result.
		if (resultCode == Activity.RESULT_CANCELED) {
			if (mType != null) {
				switch (mType) {
				case DOCUMENT:
					String path = FileIO.getFilePathFromUri(context, mOriginalFileUri);
					mOnCancelListener.onDocumentCancel(path, mPage);
					break;
				case WEB:
					mOnCancelListener.onWebCancel(mLocation);
					break;

				default:
					break;
				}
			}
			return;
		}

		switch (requestCode) {

		case Types.PhotoRequestType.REQ_TAKE_A_PHOTO:// Process from camera shooting.
			YsNoteUtils.updateFileSystem(mActivity, FileIO.getFilePathFromUri(
					mActivity, mCapturedFileUri));
			// The camera file becomes the original before doCropImage replaces mCapturedFileUri
			// with the crop output, so the original keeps the unedited shot.
			mOriginalFileUri = mCapturedFileUri;
			mType = AttachmentType.PHOTO;
			doCropImage(mCapturedFileUri); // Execution of the image cut process
			break;
		case Types.PhotoRequestType.REQ_TAKE_A_PHOTO_FROM_GALLERY:// Process from gallery to select
					// image
			mOriginalFileUri = data.getData();
			mCapturedFileUri = data.getData();
			mType = AttachmentType.PHOTO;
			doCropImage(mCapturedFileUri); // Execution of the image cut process
			break;

		case Types.PhotoRequestType.REQ_TAKE_A_VIDEO: // Processing video shooting
		case Types.PhotoRequestType.REQ_TAKE_A_VIDEO_FROM_GALLERY:// Process to select a video from gallery
			mOriginalFileUri = data.getData();
			mCapturedFileUri = data.getData();
			mType = AttachmentType.VIDEO;
			// The contents are stored before the thumbnail step because
			// doTakeThumbnailCreateAction reads its thumbnail path from the handling contents.
			YNContents.setHandlingContents(context, createYNContents(mActivity, mType)); // Save
			doTakeThumbnailCreateAction();
			doTakeScrapCreateAction();
			break;
		case Types.PhotoRequestType.REQ_CROP:// Process to crop
			// The crop result carries attachment_type and, for documents, OffsetX and OffsetY,
			// which doAnnotation reads.
			doAnnotation(data); // Execution of Annotation process
			break;

		case Types.PhotoRequestType.REQ_ANNOTATION:// After being processed in
					// annotation but decision process(Scrap save)
			doTakeScrapCreateAction();
			break;

		case Types.GeneralRequestType.REQ_CAPTURE:
			// A REQ_CAPTURE result passes both Uris and the type as Bundle extras; the document
			// fields default to date 0, size 0 and page 1 when missing.
			Bundle bundle = data.getExtras();
			mOriginalFileUri = (Uri) bundle.get(ORIGINAL_FILE);
			mCapturedFileUri = (Uri) bundle.get(MediaStore.EXTRA_OUTPUT);
			mType = AttachmentType.getValue(bundle.getInt("attachment_type"));
			if (mType == AttachmentType.DOCUMENT) {
				mDocumentInfo = data.getStringExtra("document_info");
				mDate = data.getLongExtra("document_date", 0);
				mSize = data.getLongExtra("document_size", 0);
				mPage = data.getIntExtra("document_page", 1);
			}
			// The location is read for every type, and doAnnotation copies it into the contents.
			mLocation = data.getStringExtra("location");
			doCropImage(mCapturedFileUri);
			break;

		default:
			break;
		}
	}

	// Process from camera shooting
	protected void doTakePhotoAction() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A 17-digit timestamp down to milliseconds names the shot; Locale.US keeps the digits
		// ASCII whatever the device locale is.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
		String time = sdf.format(new Date());
		String fileName = time + ".png";
		mCapturedFileUri = Uri.fromFile(new File(AppEnvironment.CAMERA_PATH,
				fileName));
		// The camera writes here. REQ_TAKE_A_PHOTO's result reads mCapturedFileUri, so it must be set before
		// launch.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedFileUri);
		mActivity.startActivityForResult(intent, Types.PhotoRequestType.REQ_TAKE_A_PHOTO);
	}

	// Process to select image from gallery
	protected void doTakeAlbumAction() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
		mActivity.startActivityForResult(intent,
				Types.PhotoRequestType.REQ_TAKE_A_PHOTO_FROM_GALLERY);
	}

	// Processing video shooting
	protected void doTakeVideoAction() {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// Passes the 20 MiB cap as the size limit; a quality of 0 asks the recorder for low
		// quality.
		intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, (long) MAX_VIDEO_SIZE);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		intent.putExtra("return-data", true);
		mActivity.startActivityForResult(intent, Types.PhotoRequestType.REQ_TAKE_A_VIDEO);
	}

	// Process to select a video from gallery
	protected void doTakeVideoFromAlbumAction() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		// Asks the picker to list only items stored on the device.
		intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		intent.setType(MediaStore.Video.Media.CONTENT_TYPE);
		mActivity.startActivityForResult(intent,
				Types.PhotoRequestType.REQ_TAKE_A_VIDEO_FROM_GALLERY);
	}

	// the image cutting process
	protected void doCropImage(Uri targetUri) {
		// The source path is resolved before mCapturedFileUri is moved to the crop output below,
		// so the crop reads the old file and writes a new one.
		String imagePath = FileIO.getFilePathFromUri(mActivity, targetUri);
		Intent intent = new Intent(mActivity, CropImageActivity.class);
		intent.putExtra("attachment_type", mType.getDbType());
		intent.putExtra("image-path", imagePath);
		intent.putExtra("scale", false);
		intent.putExtra("cropRatio", true);
		// An X:Y aspect of 1:1, so the crop area is square.
		intent.putExtra("aspectCropX", (float) 1);
		intent.putExtra("aspectCropY", (float) 1);

		File file = new File(AppEnvironment.TEMP_PATH + File.separator
				+ FileNameGenerator.generate(mType));
		mCapturedFileUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedFileUri);
		mActivity.startActivityForResult(intent, Types.PhotoRequestType.REQ_CROP);
	}

	// Transition process of the annotation
	protected void doAnnotation(Intent data) {
		Bundle extras = data.getExtras();

		// Falls back to the type the crop screen returned when no type is held.
		if (mType == null) {
			mType = AttachmentType.getValue(extras.getInt("attachment_type"));	
		}

		// Built from mOriginalFileUri and the crop output now held in mCapturedFileUri.
		YNContents handlingContents = createYNContents(mActivity, mType);

		if (mType == AttachmentType.DOCUMENT) {
			handlingContents.setDocumentInfo(mDocumentInfo);
			handlingContents.setDocumentDate(mDate);
			handlingContents.setDocumentSize(mSize);
		}
		handlingContents.setLocation(mLocation);

		// Stored statically so AnnotationActivity and the later scrap-detail step read the same
		// contents.
		YNContents.setHandlingContents(mActivity, handlingContents);

		Intent intent = new Intent(mActivity, AnnotationActivity.class);
		intent.putExtra("enter_type",
				AnnotationActivity.ENTER_TYPE.TO_CREATE);
		intent.putExtra("attachment_type", mType.getDbType());
		if (mType == AttachmentType.DOCUMENT) {
			intent.putExtra("OffsetX", extras.getInt("OffsetX"));
			intent.putExtra("OffsetY", extras.getInt("OffsetY"));
		}

		mActivity.startActivityForResult(intent, Types.PhotoRequestType.REQ_ANNOTATION);
	}

	protected void doTakeScrapCreateAction() {
		String title;
		// Videos use the host activity's title as the category name. Other types look up the
		// category of the scrap whose id the handling contents hold after annotation.
		if (mType == AttachmentType.VIDEO) {
			title = mActivity.getTitle().toString();
		} else {
			YNScrap scrap = YNDatabaseManager.getInstance().getScrap(
					YNContents.getHandlingContents().getScrapId());
			title = YNDatabaseManager.getInstance().getCategoryTitle(
					scrap.getCategoryId());
		}

		Intent intent = new Intent(mActivity, ScrapDetailActivity.class);
		intent.putExtra("attachment_category_name", title);
		mActivity.startActivityForResult(intent, Types.GeneralRequestType.REQ_DETAIL_ACTIVITY);
	}

	protected void doTakeThumbnailCreateAction() {
		YNContents content = YNContents.getHandlingContents();

		ContentResolver resolver = mActivity.getContentResolver();
		// Target file taken from the handling contents stored in the video branch.
		Uri outputFileUri = Uri.fromFile(new File(content.getThumbnailPath()));
		Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.PNG;

		if (outputFileUri != null) {
			OutputStream outputStream = null;
			try {
				outputStream = resolver.openOutputStream(outputFileUri);
				if (outputStream != null) {
					Bitmap bitmap = ThumbnailUtils
							.createVideoThumbnail(FileIO.getFilePathFromUri(mActivity, mCapturedFileUri),
									MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
					// PNG is lossless, so the quality value 100 has no effect. A video with no
					// decodable frame gives no bitmap and so no thumbnail.
					if (bitmap != null)
						bitmap.compress(outputFormat, 100, outputStream);
					// The finally block also closes the stream when opening or compressing throws.
					outputStream.close();
				}
			} catch (IOException ex) {
				SLog.e("CameraManager :: saveThumbnail() Cannot open file: "
						+ outputFileUri, ex);
			} finally {
				Util.closeSilently(outputStream);
			}
		}
	}

	@Override
	public YNContents createYNContents(Context context, AttachmentType type) {
		YNContents handlingContents = new YNContents();
		String originalPath = FileIO.getFilePathFromUri(context, mOriginalFileUri);
		String capturedPath = FileIO.getFilePathFromUri(context, mCapturedFileUri);
		String[] paths = FileNameGenerator.generateAttachFilePath(type);
		if (capturedPath == null || paths == null) {
			handlingContents = null;
		} else {
			handlingContents.setImagePath(capturedPath);
			handlingContents.setPath(paths[0]);
			handlingContents.setThumbnailPath(paths[1]);
			handlingContents.setType(type.getDbType());
			handlingContents.setOriginalTitle(originalPath.substring(originalPath.lastIndexOf('/') + 1));
			handlingContents.setOriginalPath(originalPath);
		}
		return handlingContents;
	}
}
