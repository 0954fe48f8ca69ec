/*
 * Formats a message with String.format and its arguments, but only while the static enabled flag
 * is set.
 */
package com.calravex.clingupnp.util;

public final class Logger {
    private static boolean enabled;
    public static final Logger INSTANCE = new Logger();

    private Logger() {}

    public static final void log(String msg, Object... args) {
        if (enabled) {
            String formattedMsg = String.format(msg, args);
        }
    }
}
