/*
 * Formats millisecond timestamps with the default time zone into fixed US-locale text, either
 * year, abbreviated month and day, or a 24-hour time. Each formatter first logs the instant
 * through SLog.d. getMonth instead uses default-locale month names and takes a 1-based month
 * number.
 */
package com.ixvato.utils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SDateUtils
{
    public static String getSimpleCurrentDate()
    {
        Calendar c = Calendar.getInstance();
        SLog.d("current time is %s", c.getTime());

        // MMM with Locale.US gives the English three-letter month abbreviation whatever the device
        // language is.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MMM-dd", Locale.US);
        return df.format(c.getTime());
    }

    public static String getSimpleDate(long timeInMillis)
    {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeInMillis);
        SLog.d("current time is %s", c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MMM-dd", Locale.US);
        return df.format(c.getTime());
    }

    public static String getSimpleTime(long timeInMillis)
    {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeInMillis);
        SLog.d("current time is %s", c.getTime());

        // HH is the 24-hour clock, so morning and evening times print apart.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.US);
        return df.format(c.getTime());
    }

    public static long getTimeInMillis()
    {
        Calendar c = Calendar.getInstance();
        return c.getTimeInMillis();
    }
    
    /**
     * Takes a 1-based month: 1 gives the first month name in the default locale, and 0 or a
     * negative number throws ArrayIndexOutOfBoundsException.
     */
    public static String getMonth(int month)
    {
        return new DateFormatSymbols().getMonths()[month-1];
    }

}
