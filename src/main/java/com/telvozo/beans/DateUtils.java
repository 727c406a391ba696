/*
 * Gives the start of the current day in the default time zone.
 */
package com.telvozo.beans;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /** @return today at midnight */
    public static Date getToday() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        // Clearing every field below the hour leaves the result exactly at midnight.
        today.set(Calendar.MILLISECOND, 0);
        return today.getTime();
    }
}
