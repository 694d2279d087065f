/*
 * Serializes a map position (latitude, longitude, zoom) to and from one string joined by the "</>"
 * delimiter. It also turns a coordinate into address text by reverse geocoding, and strips the
 * http or https scheme from a URL.
 */
package com.ixvato.ysnote.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

public class YNLocation {
	public static final String LOCATION_DELIMITER = "</>";
	public static final String HTTP = "http://";
	public static final String HTTPS = "https://";

	public double mLatitude;
	public double mLongitude;
	public float mZoom;

	YNLocation(double latitude, double longitude, float zoom) {
		mLatitude = latitude;
		mLongitude = longitude;
		mZoom = zoom;
	}

	public static String toString(YNLocation ynLocation) {
		return String.valueOf(ynLocation.mLatitude) + LOCATION_DELIMITER + String.valueOf(ynLocation.mLongitude) + LOCATION_DELIMITER
				+ String.valueOf(ynLocation.mZoom);
	}

	public static String toString(double latitude, double longitude, float zoom) {
		return String.valueOf(latitude) + LOCATION_DELIMITER + String.valueOf(longitude) + LOCATION_DELIMITER + String.valueOf(zoom);
	}

	/**
	 * Returns null for null or empty input or fewer than three parts; extra parts are ignored, and
	 * a non-numeric part throws NumberFormatException. "37.5</>127.0</>15.0" gives latitude 37.5,
	 * longitude 127.0, zoom 15.0.
	 */
	public static YNLocation toLocation(String str) {
		YNLocation location = null;
		double latitude;
		double longitude;
		float zoom;
		if (str != null && str.length() != 0) {
			// split takes a regular expression; the delimiter has no special characters, so it
			// matches literally.
			String[] result = str.split(LOCATION_DELIMITER);
			if (result.length >= 3) {
				latitude = Double.parseDouble(result[0]);
				longitude = Double.parseDouble(result[1]);
				zoom = Float.parseFloat(result[2]);
				location = new YNLocation(latitude, longitude, zoom);
			}
		}
		return location;
	}

	/**
	 * Returns an empty string when the geocoder finds no address or throws IOException.
	 */
	public static String getAddress(Context context, double latitude, double longitude) {

		String ret = "";
		Geocoder geoCoder = new Geocoder(context);
		try {
			List<Address> list = geoCoder.getFromLocation(latitude, longitude, 1);
			if (null != list && list.size() > 0) {
				Address addr = list.get(0);
				// When the address has more than one line, the first line is used alone. Otherwise
				// locality, sub-locality, thoroughfare and sub-thoroughfare are joined, each
				// followed by a space, and null parts are skipped.
				if (addr.getMaxAddressLineIndex() > 0) {
					ret += addr.getAddressLine(0);
				} else {
					ret = (addr.getLocality() != null) ? ret + addr.getLocality() + " " : ret;
					ret = (addr.getSubLocality() != null) ? ret + addr.getSubLocality() + " " : ret;
					ret = (addr.getThoroughfare() != null) ? ret + addr.getThoroughfare() + " " : ret;
					ret = (addr.getSubThoroughfare() != null) ? ret + addr.getSubThoroughfare() + " " : ret;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static String adjustUrl(String url) {

		if (url == null || url.length() == 0) {
			return null;
		}

		String stripped = url;
		if (url.startsWith(HTTP)) {
			stripped = stripped.substring(HTTP.length());
		} else if (url.startsWith(HTTPS)) {
			stripped = stripped.substring(HTTPS.length());
		}
		return stripped;
	}
}
