/*
 * Static checks read ConnectivityManager's per-type network info to report whether Wi-Fi, mobile
 * data or either is connected or connecting. A separate instance method reads the SSID of the
 * current Wi-Fi connection from WifiManager.
 */
package com.ixvato.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class ConnectionStatus {
	/**
	 * WiFi 接続状況の確認
	 * @param context
	 * @return
	 */
	public static boolean isWifi( Context context ){

		ConnectivityManager manager = ( ConnectivityManager ) context.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo info = manager.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
		// A connecting state counts as true, so this can report Wi-Fi before traffic flows; a
		// device with no Wi-Fi network info gives null and false.
		return info != null && info.isConnectedOrConnecting();
	}


	/**
	 *
	 * スマートフォン回線（３Ｇ/４Ｇ）の接続状況の確認
	 * @param context
	 * @return
	 */
	public static boolean isMobile( Context context ){

		ConnectivityManager manager = ( ConnectivityManager ) context.getSystemService( Context.CONNECTIVITY_SERVICE );
		return manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? false : manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
	}



	/**
	 *
	 * 通信状況の確認
	 * @param context
	 * @return
	 */
	public static boolean isConnectivity( Context context ){
		// Wi-Fi is checked first; mobile is only queried when Wi-Fi reports false.
		return isWifi(context) || isMobile(context);
	}




	/**
	 *
	 * SSIDの取得
	 * @param context
	 * @return
	 */
	public String getWiFiSSID( Context context ){

		WifiManager manager = ( WifiManager) context.getSystemService( Context.WIFI_SERVICE );
		WifiInfo info = manager.getConnectionInfo();
		return info.getSSID();
	}
}
