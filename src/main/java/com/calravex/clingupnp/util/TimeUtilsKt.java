/*
 * Converts millisecond counts to clock strings and parses colon-separated clock strings back into
 * milliseconds. Both functions are stateless statics.
 */
package com.calravex.clingupnp.util;

import kotlin.text.StringsKt;

import java.util.List;

public final class TimeUtilsKt {

    /**
     * 将毫秒数格式化为 HH:mm:ss 或 mm:ss
     */
    public static final String formatTime(long time, boolean alwaysShowHours) {
        // Integer division drops the sub-second part. For example, 3,725,400 ms becomes 3725 s,
        // which is 1 h, 2 min and 5 s, giving "01:02:05".
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        // With no whole hours and no forcing, the hour field is left out, so 65,000 ms gives
        // "01:05".
        if (hours <= 0 && !alwaysShowHours) {
            return String.format("%02d:%02d", minutes, seconds);
        } else {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
    }

    public static String formatTime(long time) {
        return formatTime(time, false);
    }

    /**
     * 将时间字符串解析为毫秒数
     * @param timeStr "00:10:30.500" 或 "10:30" 或 "600.5"
     */
    public static final long parseTime(String timeStr) {
        if (timeStr == null || timeStr.length() == 0) {
            return 0L;
        }
        // The number of colon-separated parts chooses the format. Non-numeric parts make parseInt
        // or parseDouble throw NumberFormatException.
        List<String> units = StringsKt.split(timeStr, new String[]{":"}, false, 0);
        long milliseconds = 0L;

        switch (units.size()) {
            case 3: { // HH:mm:ss.SSS
                // For example, "00:10:30.500" gives 0 + 600 + 30.5 = 630.5 s, which becomes
                // 630,500 ms.
                double totalSeconds = Integer.parseInt(units.get(0)) * 3600 + Integer.parseInt(units.get(1)) * 60
                        + Double.parseDouble(units.get(2));
                milliseconds = (long) (totalSeconds * 1000);
                break;
            }
            case 2: { // mm:ss.SSS
                milliseconds = (long) ((Integer.parseInt(units.get(0)) * 60 + Double.parseDouble(units.get(1))) * 1000);
                break;
            }
            case 1: { // ss.SSS
                // "600.5" has a single part and becomes 600,500 ms.
                milliseconds = (long) (Double.parseDouble(units.get(0)) * 1000);
                break;
            }
        }
        // Four or more parts match no case, so the result stays 0.
        return milliseconds;
    }
}
