package com.ixvato.device;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Sends files to the media scanner; scanning starts only once the connection callback fires.
 */
public class MediaScan {
	
	class MediaScan_MSCC implements MediaScannerConnection.MediaScannerConnectionClient {
		@Override
		public void onMediaScannerConnected () {
			mPending = (null != mFile ? 1 : 0) + (null != mFiles ? mFiles.length : 0);
			if(null != mFile){
				mMsc.scanFile(mFile.getAbsolutePath () , null);
			}
			if(null != mFiles){
				for (File f : mFiles) {
					mMsc.scanFile(f.getAbsolutePath () , null);
				}
			}
		}
		@Override
		public synchronized void onScanCompleted ( String path , Uri uri ) {
			// The connection is released once the last file is scanned.
			if (--mPending == 0) mMsc.disconnect ();
		}
	}

	MediaScan_MSCC client = new MediaScan_MSCC ();

	public void scan ( Context context , File file ) {
		mFile = file;
		// A new connection is made on each call, and the scan runs asynchronously, so this returns
		// at once; the connection is closed when the scan completes.
		mMsc = new MediaScannerConnection ( context , client );
		mMsc.connect ();
	}

	public void scan ( Context context , File[] files ) {
		mFiles = files;
		mMsc = new MediaScannerConnection ( context , client );
		mMsc.connect ();
	}

	MediaScannerConnection mMsc = null;
	File mFile = null;
	File[] mFiles = null;
	int mPending = 0;
}
