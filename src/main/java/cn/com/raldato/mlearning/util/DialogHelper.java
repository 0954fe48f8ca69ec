/*
 * Keeps at most one shared CommonDialog. showDialog reuses it, refills its message, title, image
 * and buttons, and shows it. Either button runs its callback, dismisses the dialog and drops it,
 * so the next call builds a new one. dismissDialog does the same from outside and skips the
 * dismiss when the owning activity is already finishing or destroyed.
 */
package cn.com.raldato.mlearning.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import cn.com.raldato.mlearning.R;
import cn.com.raldato.mlearning.jsbridge.WebConstants;
import cn.com.raldato.mlearning.view.dialog.CommonDialog;

import java.util.List;

public class DialogHelper {
    // 确认
    private static CommonDialog dialog;

    public static void dismissDialog(){
        if(dialog != null){
            if(dialog.isShowing()){
                // The cast assumes the dialog's context is a ContextWrapper; its base context is
                // the one the dialog was built with.
                Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
                if(context instanceof Activity){
                    // The dismiss is skipped for a finishing or destroyed activity, but the
                    // reference is still cleared below.
                    if(!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()){
                        dialog.dismiss();
                    }
                }else {
                    dialog.dismiss();
                }
            }
            dialog = null;
        }
    }


    /**
     * 默认是只有一个确认按钮的dialog
     */
    public static void showDialog(Context context, String msg, String title, List<String> btns, String icon, WebConstants.ResultCallback sucFn, WebConstants.ResultCallback errFn) {
        // A dialog that already exists keeps the context of its first caller; the context passed
        // now is then ignored.
        if(dialog == null) {
            dialog = new CommonDialog(context);
        }

        if(dialog.isShowing()){
            dialog.dismiss();
        }
        dialog.setMessage(msg)
                .setIconRes(R.mipmap.ic_launcher)
                .setImageUri(icon)
                .setListener(new CommonDialog.DialogListener() {
                    @Override
                    public void onPositive() {
                        if(sucFn != null){
                            // Both callbacks get null, not a value.
                            sucFn.accept(null);
                        }
                        dialog.dismiss();
                        // Clearing the field makes the next showDialog build a fresh dialog.
                        dialog = null;
                    }
                    @Override
                    public void onNegative() {
                        if(errFn != null){
                            errFn.accept(null);
                        }
                        dialog.dismiss();
                        dialog = null;
                    }
                });
        if(title != null) {
            dialog.setDialogTitle(title);
        }

        // With null buttons the dialog gets a single button. With an empty list neither branch
        // runs, and the button setup stays as the dialog had it.
        if(btns == null) {
            dialog.setSingleButton(true);
        }
        if(btns != null && btns.size() > 0){
            dialog.setPositiveText(btns.get(0));
            // One entry sets only the positive text; two entries also set the negative text and
            // turn on two buttons.
            if(btns.size() > 1){
                dialog.setNegativeText(btns.get(1));
                dialog.setSingleButton(false);
            }
        }
        dialog.show();
    }

    public static void showCancelableDialog(Context context, String msg, String title, List<String> btns, String icon, WebConstants.ResultCallback sucFn, WebConstants.ResultCallback errFn, Boolean cancel) {
        showDialog(context, msg, title, btns, icon, sucFn, errFn);
        // This works because showDialog always leaves the field non-null; it runs after show().
        dialog.setCancelable(cancel);
    }
}
