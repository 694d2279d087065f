package com.ixvato.ysnote.utils;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.ixvato.device.ConnectionStatus;
import com.ixvato.ysnote.app.AppEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Talks to the app's server. Every request is a form POST to a page under the server address
 * (system property "ysnote.server", read at each call), answered in plain text. Requests run on
 * their own thread; sendFeedback waits for its answer.
 */
public class NetworkManager {

	private static final String SERVER_URL = "http://203.0.113.10/ysnote";
	private static final int TIMEOUT = 10000;

	public static String getServerUrl() {
		return System.getProperty("ysnote.server", SERVER_URL);
	}

	public static boolean checkNetwork(Context context) {
		return ConnectionStatus.isConnectivity(context);
	}

	/**
	 * Blocks until the server answers. "result" holds its answer ("success" or "fail"); when it
	 * can't be reached "error" holds the reason and "result" is "fail".
	 */
	public static HashMap<String, Object> sendFeedback(Context context, final String title, final String contents, final String name, final String contact) {
		final HashMap<String, Object> resultMap = new HashMap<String, Object>();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					resultMap.put("result", request("/feedback.php", "title", title, "contents", contents, "name", name, "contact", contact));
				} catch (IOException e) {
					resultMap.put("result", "fail");
					resultMap.put("error", e.toString());
				}
			}
		});
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			resultMap.put("result", "fail");
			resultMap.put("error", e.toString());
		}
		return resultMap;
	}

	/**
	 * Adds (register true) or removes the push registration id on the server. Blocks: the caller
	 * is the GCM service's worker thread.
	 */
	public static void registerGCM(Context context, String registrationId, boolean register) {
		try {
			if ("success".equals(request("/gcm.php", "regId", registrationId, "register", register ? "1" : "0")))
				GCMRegistrar.setRegisteredOnServer(context, register);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts one free use of the device on the server, on its own thread.
	 */
	public static void addSaveCount(Context context, final String deviceId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					request("/savecount.php", "deviceId", deviceId, "add", "1");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Free uses the server has counted for the device. Blocks; throws when it can't be reached.
	 */
	static int getSaveCount(String deviceId) throws IOException {
		return Integer.parseInt(request("/savecount.php", "deviceId", deviceId, "add", "0"));
	}

	/**
	 * Asks the server for the latest notice index and stores it, on its own thread.
	 */
	public static void checkLatestNotice(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					AppEnvironment.setLatestNoticeIndex(context, Long.parseLong(request("/noticeindex.php")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Posts the name/value pairs as a form and returns the answer, trimmed.
	 */
	private static String request(String page, String... params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (form.length() > 0)
				form.append('&');
			form.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(getServerUrl() + page).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0)
				body.write(buf, 0, n);
			in.close();
			return body.toString("UTF-8").trim();
		} finally {
			conn.disconnect();
		}
	}
}
