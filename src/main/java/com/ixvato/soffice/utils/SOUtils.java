/*
 * Static helpers that report landscape orientation as an SOInterface flag, convert dp to rounded
 * pixels, and swap the red and blue bytes of a packed color.
 */
package com.ixvato.soffice.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.TypedValue;

import com.ixvato.soffice.sjinterface.SOInterface;

public class SOUtils {

	// -- 화면 방향을 체크하는 함수--
	public static int isLandScape(Resources res) {
		// Stays SOFALSE for portrait or undefined orientation.
		int bLandScape = SOInterface.SOFALSE;

		if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			bLandScape = SOInterface.SOTRUE;

		return bLandScape;
	}

	// DP  to  Pixel
	public static int dipToPixel(Context context, float dipValue) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics()));
	}
	
	/** ARGB 색상을 ABGR 순서로 바꾼다. */
	public static int convertARGBToABGR(int color) {
		int a = (color >>24) & 0xFF;
		int r = (color >>16) & 0xFF;
		int g = (color >> 8) & 0xFF;
		int b = (color >> 0) & 0xFF;
		
		// Example: 0x80112233 splits into a=0x80, r=0x11, g=0x22, b=0x33 and returns 0x80332211;
		// green and alpha keep their places.
		return a << 24 | b << 16 | g << 8 | r << 0;
	}
	
}
