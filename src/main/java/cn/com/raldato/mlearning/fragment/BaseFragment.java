/*
 * Shares one loading dialog across fragments: showLoading creates it with the given context on
 * first call and reuses it later, and hideLoading dismisses it only if it exists and is showing.
 */
package cn.com.raldato.mlearning.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import cn.com.raldato.mlearning.view.dialog.LoadingDialog;

public class BaseFragment extends Fragment {
    private LoadingDialog loadingDialog;

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showLoading(Context context) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context, false);
        }
        loadingDialog.show();
    }
}
