/*
 * String helpers for '/'-separated paths (folder, name, base name, extension), a date string in
 * the device's short format, and byte counts shown with a unit and precision chosen by size.
 */
package com.ixvato.fileutils;

import android.content.Context;

import com.ixvato.utils.SUtils;

import java.text.DateFormat;
import java.util.Date;

public class FileUtils
{
	/**
	 * "/sdcard/a.txt" gives "/sdcard" and "/a" gives "". Input with no slash, empty input or null
	 * input also gives "".
	 */
	public static String getFolderPath(String strFullPath)
	{
		if (SUtils.isEmptyString(strFullPath)) return "";

		int nIndex = strFullPath.lastIndexOf('/');
		if (nIndex >= 0)
		{
			return strFullPath.substring(0, nIndex);
		}

		return "";
	}

	/**
	 * Null or blank input is returned unchanged; otherwise the text after the last '/'.
	 */
	public static String getFileName(String strFullPath)
	{
		if (strFullPath == null || strFullPath.trim().length() == 0)
		{
			return strFullPath;
		}
		int nIndex = strFullPath.lastIndexOf('/');
		if (nIndex >= 0)
		{
			return strFullPath.substring(nIndex + 1);
		}
		return strFullPath;
	}

	/**
	 * Cuts at the last dot: "dir/a.b.txt" gives "a.b". A name ending in a dot, such as "a.", gives
	 * "", and so does a name with no dot.
	 */
	public static String getFileNameWithOutExtension(String strFullPath)
	{
		if (SUtils.isEmptyString(strFullPath)) return "";

		String strFileName = getFileName(strFullPath);

		int nIndex = strFileName.lastIndexOf('.');
		if (nIndex >= 0 && nIndex + 1 < strFileName.length())
			return strFileName.substring(0, nIndex);

		return "";
	}

	/**
	 * Keeps the dot and lowercases: "/x/Photo.JPG" gives ".jpg". A dot that appears only in a
	 * folder, as in "/a.b/c", gives null, and null input throws.
	 */
	public static String getFileExtension(String strFullPath)
	{
		int nIndex = strFullPath.lastIndexOf('.');
		if (nIndex < 0 || nIndex < strFullPath.lastIndexOf('/')) // 파일 이름에 dot가 없으면
		{ // 에러
			return null;
		}
		return strFullPath.substring(nIndex).toLowerCase();
	}

	public static String getDateString(Context context, long lTime)
	{
		DateFormat oDateFormat = android.text.format.DateFormat.getDateFormat(context);
		Date oDate = new Date(lTime);
		return oDateFormat.format(oDate);
	}

	/**
	 * Float constants make the divisions below produce fractions.
	 */
	private static final float ONEGIGA = (1024 * 1024 * 1024);
	private static final float ONEMEGA = (1024 * 1024);
	private static final float ONEKILO = (1024);

	private static final String BYTES = "Bytes";
	private static final String KILO = "KB";
	private static final String MEGA = "MB";
	private static final String GIGA = "GB";

	/**
	 * Negative sizes return null. Sizes under 1024 always print as whole bytes, such as
	 * "512Bytes". Larger sizes take the biggest unit they reach.
	 */
	public static String getSizeString(long lSize)
	{
		if (lSize < 0)
		{
			return null;
		}
		String szUnit = BYTES;
		float fSize = lSize;
		if (lSize >= ONEGIGA)
		{
			szUnit = GIGA;
			fSize = lSize / ONEGIGA;
		}
		else if (lSize >= ONEMEGA)
		{
			szUnit = MEGA;
			fSize = lSize / ONEMEGA;
		}
		else if (lSize >= ONEKILO)
		{
			szUnit = KILO;
			fSize = lSize / ONEKILO;
		}

		int iDigitCnt = -1;
		if (lSize >= ONEKILO)
		{
			// The integer digit count picks the precision: 1536 is 1.5 KB and prints "1.50KB",
			// 15360 prints "15.0KB", and 153600 prints "150KB". String.format uses the default
			// locale, so the decimal separator may be a comma.
			iDigitCnt = Integer.toString((int)fSize).length();
		}
		String szSize = null;
		switch (iDigitCnt)
		{
			case 1:
				szSize = String.format("%.2f%s", fSize, szUnit);
				break;
			case 2:
				szSize = String.format("%.1f%s", fSize, szUnit);
				break;
			default:
				szSize = String.format("%d%s", (int)fSize, szUnit);
				break;
		}
		return szSize;
	}
}
