/*
 * Shows a short or long toast, doing nothing when the context is missing or the text is empty.
 */
package com.obratec.share.library.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {
    /**
     * @param context       上下文
     * @param text          提示信息
     * @param isShortToast  如果是true的话使用短时间显示，否则使用长时间显示
     */
    public static void showToast(Context context, String text, boolean isShortToast) { // 提示信息
        // Both guards return quietly, so callers may pass a null context or empty text.
        if (context == null) return;
        if (TextUtils.isEmpty(text)) return;
        if (isShortToast) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }
}
