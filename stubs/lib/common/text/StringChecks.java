/*
 * Stand-in for the maker's text helper lib.common.text.StringChecks (library not served).
 * Only the member the app calls: isEmpty, handing on to android.text.TextUtils.
 */
package lib.common.text;

import android.text.TextUtils;

public final class StringChecks {
    private StringChecks() {
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }
}
