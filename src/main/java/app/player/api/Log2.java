/*
 * Static logging entry points whose output is gated by a private enabled flag that starts false.
 */
package app.player.api;

import kotlin.jvm.internal.Intrinsics;

public final class Log2 {

    /**
     * Singleton with a private constructor; every method is static, so callers need no instance.
     */
    public static final Log2 INSTANCE = new Log2();

    private Log2() {
    }

    private static boolean enabled = false;

    /**
     * Only msg is checked for null; tr may be null.
     */
    public static void logError(String msg, Throwable tr) {
        Intrinsics.checkNotNullParameter(msg, "msg");
    }

    /**
     * msg and args must be non-null; only when enabled is msg formatted with String.format, where
     * a bad pattern throws IllegalFormatException.
     */
    public static void logDebug(String msg, Object... args) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        Intrinsics.checkNotNullParameter(args, "args");
        if (enabled) {
            String format = String.format(msg, args);
            Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
        }
    }

    public static void logVerbose(String msg, Object... args) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        Intrinsics.checkNotNullParameter(args, "args");
        if (enabled) {
            String format = String.format(msg, args);
            Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
        }
    }

}
