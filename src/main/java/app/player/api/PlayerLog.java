package app.player.api;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

/**
 * Logging is off by default: enabled starts false.
 */
public final class Log2 {

    public static final Log2 INSTANCE = new Log2();

    private Log2() {
    }

    private static boolean enabled = false;

    public static void logError(String msg, Throwable tr) {
        // Only msg is checked; a null msg throws, while tr is not checked.
        Intrinsics.checkNotNullParameter(msg, "msg");
    }

    public static void logDebug(String msg, Object... args) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        Intrinsics.checkNotNullParameter(args, "args");
        // The message is formatted only when enabled, so a pattern that does not match args goes
        // unnoticed while logging is off.
        if (enabled) {
            StringCompanionObject companionObject = StringCompanionObject.INSTANCE;
            // The args array is copied before formatting, so the caller's array is never handed to
            // String.format.
            Object[] copyOf = Arrays.copyOf(args, args.length);
            String format = String.format(msg, Arrays.copyOf(copyOf, copyOf.length));
            Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
        }
    }

    public static void logVerbose(String msg, Object... args) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        Intrinsics.checkNotNullParameter(args, "args");
        if (enabled) {
            StringCompanionObject companionObject = StringCompanionObject.INSTANCE;
            Object[] copy = Arrays.copyOf(args, args.length);
            String format = String.format(msg, Arrays.copyOf(copy, copy.length));
            Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
        }
    }

}
