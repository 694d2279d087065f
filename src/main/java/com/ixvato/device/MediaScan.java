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
		public void onScanCompleted ( String path , Uri uri ) {
		}
	}

	MediaScan_MSCC client = new MediaScan_MSCC ();

	public void scan ( Context context , File file ) {
		mFile = file;
		// A new connection is made on each call, and the scan runs asynchronously, so this returns
		// at once.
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
}
