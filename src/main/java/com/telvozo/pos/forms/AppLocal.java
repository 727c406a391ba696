package com.telvozo.pos.forms;

import com.license4j.LicenseText;

/**
 * The till's local settings.
 */
public class AppLocal {

    /** The licence of this till; null until a licence is loaded. */
    public static LicenseText licenseText = null;
    /** The phone number printed on the tickets. */
    public static String phoneRestaurant = "";
    /** The hours at which the business day starts and ends (0 and 0: midnight to midnight). */
    public static int dateStart = 0;
    public static int dateEnd = 0;
}
