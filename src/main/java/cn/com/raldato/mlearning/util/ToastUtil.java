package cn.com.raldato.mlearning.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Toasts, shown on the main thread whatever thread asks. */
public class ToastUtil {

    public static void showShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    /** time in seconds, as the page gives it: up to 2 s a short toast, longer a long one. */
    public static void showWithDuration(Context context, String msg, int time) {
        show(context, msg, time > 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    private static void show(Context context, String msg, int duration) {
        if (context == null) {
            return;
        }
        Runnable task = () -> Toast.makeText(context.getApplicationContext(), msg, duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
