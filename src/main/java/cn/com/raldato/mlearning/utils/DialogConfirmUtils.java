package cn.com.raldato.mlearning.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import cn.com.raldato.mlearning.R;
import cn.com.raldato.mlearning.common.ConstantUtils;
import cn.com.raldato.mlearning.view.Dialog.CommonDialog;

import java.util.ArrayList;

public class DialogConfirmUtils {
    // 确认
    private static CommonDialog dialog;

    public static void hideProgress(){
        if(dialog != null){
            if(dialog.isShowing()){
                Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
                if(context instanceof Activity){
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
    public static void show(Context context, String msg, String title, ArrayList<String> btns, String icon, ConstantUtils.ICallBack sucFn, ConstantUtils.ICallBack errFn) {
        if(dialog == null) {
            dialog = new CommonDialog(context);
        }

        if(dialog.isShowing()){
            dialog.dismiss();
        }
        dialog.setMessage(msg)
                .setImageResId(R.mipmap.ic_launcher)
                .setImageIcon(icon)
                .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        if(sucFn != null){
                            sucFn.onResult(null);
                        }
                        dialog.dismiss();
                    }
                    @Override
                    public void onNegtiveClick() {
                        if(errFn != null){
                            errFn.onResult(null);
                        }
                        dialog.dismiss();
                    }
                });
        if(title != null) {
            dialog.setTitle(title);
        }

        if(btns == null) {
            dialog.setSingle(true);
        }
        if(btns != null && btns.size() > 0){
            dialog.setPositive(btns.get(0));
            if(btns.size() > 1){
                dialog.setNegtive(btns.get(1));
                dialog.setSingle(false);
            }
        }
        dialog.show();
    }

    public static void show(Context context, String msg, String title, ArrayList<String> btns, String icon, ConstantUtils.ICallBack sucFn, ConstantUtils.ICallBack errFn, Boolean cancel) {
        show(context, msg, title, btns, icon, sucFn, errFn);
        dialog.setCancelable(cancel);
    }
}
