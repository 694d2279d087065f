/*
 * A lazily created shared instance owns one FileIO and wraps device checks. These cover the
 * external storage mount state and path existence, plus network state delegated to
 * ConnectionStatus.
 */
package com.ixvato.device;

import android.content.Context;
import android.os.Environment;

import com.ixvato.fileutils.FileIO;

import java.io.File;

public class DeviceResMgr {
	static DeviceResMgr mDC;

	public static DeviceResMgr getInstance(){

		 if( mDC == null ){
			 mDC = new DeviceResMgr();
		 }
		 return mDC;
	}

	private FileIO fileIO = new FileIO();

    public FileIO getFileIO(){
    	return fileIO;
    }

	//外部ストレージが有効かチェック
	public static  boolean isEnableExternalStorage(){
		String state = Environment.getExternalStorageState();
		// Only the fully mounted state counts, so a read-only mount gives false.
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	public boolean isEnableNetwork(Context context){
		return ConnectionStatus.isConnectivity(context);
	}



	public boolean isEnableStorage(String path){
		File f = new File(path);
		// Only existence is tested, not whether the path is readable or writable.
		return f.exists();
	}

	public boolean isEnableWifi(Context context){
		return ConnectionStatus.isWifi(context);
	}

}
