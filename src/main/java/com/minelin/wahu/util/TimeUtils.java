/*
 * Current wall-clock time in seconds with a millisecond fraction, so 1234 ms gives 1.234.
 */
package com.minelin.wahu.util;

public class TimeUtils {

    /**
     * Now, in seconds.
     */
    public static double currentTime() {
        return System.currentTimeMillis() / 1000.0;
    }
}
