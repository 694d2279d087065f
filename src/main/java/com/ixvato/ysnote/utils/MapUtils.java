package com.ixvato.ysnote.utils;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.YsApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches places by name with the platform Geocoder, off the UI thread. The handler gets one
 * message whose data holds "result" ("Success" when places were found, otherwise a message to
 * show) and "searchList" (title, latitude, longitude of each place, in turn).
 */
public class MapUtils {

	private static final int MAX_RESULTS = 10;

	public void requestMapSearch(final Handler handler, final String query, Object option) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<String> searchList = new ArrayList<String>();
				try {
					List<Address> addresses = new Geocoder(YsApplication.getInstance()).getFromLocationName(query, MAX_RESULTS);
					if (addresses != null) {
						for (Address address : addresses) {
							if (!address.hasLatitude() || !address.hasLongitude())
								continue;
							String title = address.getFeatureName();
							if (address.getMaxAddressLineIndex() >= 0)
								title = address.getAddressLine(0);
							searchList.add(title);
							searchList.add(String.valueOf(address.getLatitude()));
							searchList.add(String.valueOf(address.getLongitude()));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				String result = searchList.isEmpty() ? YsApplication.getInstance().getString(R.string.no_place_found, query) : "Success";
				Message msg = handler.obtainMessage();
				Bundle data = new Bundle();
				data.putString("result", result);
				data.putStringArrayList("searchList", searchList);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}).start();
	}
}
