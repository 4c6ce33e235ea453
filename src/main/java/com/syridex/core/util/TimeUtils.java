/*
 * Formats a millisecond duration as a clock string and parses dates with a pattern supplied by the
 * caller.
 */
package com.syridex.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    /**
     * 将毫秒数格式化为 [hh:]mm:ss
     */
    public static String formatDuration(int ms) {
        // For example, 3,725,000 ms is 3725 s, which is 1 h, 2 min and 5 s, giving "01:02:05".
        // Under an hour the hour part is omitted, so 65,000 ms gives "01:05".
        int secondTotal = ms / 1000;
        int second = secondTotal % 60;
        int minTotal = secondTotal / 60;
        int min = minTotal % 60;
        int hour = minTotal / 60;
        String rt = "";
        if (hour > 9) {
            rt = hour + ":";
        } else if (hour > 0) {
            rt = "0" + hour + ":";
        }

        if (min > 9) {
            rt += min + ":";
        } else if (min > 0) {
            rt += "0" + min + ":";
        } else {
            rt += "00" + ":";
        }

        if (second > 9) {
            rt += second;
        } else if (second > 0) {
            rt += "0" + second;
        } else {
            rt += "00";
        }
        return rt;
    }

    public static Date parseDate(String source, String format) {
        // The formatter is built outside the try, so an invalid pattern still throws. Only parse
        // failures turn into a null return.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = sdf.parse(source);
        } catch (Exception e) {
        }
        return date;

    }
}
