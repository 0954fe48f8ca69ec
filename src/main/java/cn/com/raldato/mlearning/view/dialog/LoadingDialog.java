package cn.com.raldato.mlearning.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.raldato.mlearning.R;

import com.github.ybq.android.spinkit.g.f_2;
import com.github.ybq.android.spinkit.h.c_2;
import com.github.ybq.android.spinkit.h.d_2;
import com.github.ybq.android.spinkit.h.e_2;
import com.github.ybq.android.spinkit.h.g_2;
import com.github.ybq.android.spinkit.h.h_2;
import com.github.ybq.android.spinkit.h.i_2;
import com.github.ybq.android.spinkit.h.j_2;
import com.github.ybq.android.spinkit.h.k;
import com.github.ybq.android.spinkit.h.l;
import com.github.ybq.android.spinkit.h.m;
import com.github.ybq.android.spinkit.h.n;
import com.github.ybq.android.spinkit.h.o;

/**
 * Progress dialog with its own layout, whose spinner drawable is picked by a numeric style.
 */
public class LoadingDialog extends ProgressDialog {
    private ProgressBar spinner;

    public LoadingDialog(Context context, boolean isCancelable) {
        super(context, R.style.Theme_Light_LoadingDialog);
        // Applied at construction. onCreate later calls setCancelable(false) through initViews,
        // which also stops back-key cancel.
        setCanceledOnTouchOutside(isCancelable);
    }

    private void initViews() {
        LinearLayout layoutLoadings = (LinearLayout) findViewById(R.id.progress_loadings);
        TextView loadText = (TextView) findViewById(R.id.tv_loading_tips);
        spinner = (ProgressBar) findViewById(R.id.spin_kit);
        // Style 1 is the default spinner.
        setSpinnerStyle(1);
        setCancelable(false);
    }

    /**
     * Only valid after onCreate, because spinner stays null until initViews runs and an earlier
     * call throws NullPointerException. Styles 0 to 13 each map to a fixed drawable. Any other
     * value, including negatives, falls to the default branch.
     */
    public void setSpinnerStyle(int style) {
        f_2 drawable;
        switch (style) {
            case 0:
                drawable = new l();
                break;
            case 1:
                drawable = new d_2();
                break;
            case 2:
                drawable = new o();
                break;
            case 3:
                drawable = new n();
                break;
            case 4:
                drawable = new i_2();
                break;
            case 5:
                drawable = new com.github.ybq.android.spinkit.h.a();
                break;
            case 6:
                drawable = new m();
                break;
            case 7:
                drawable = new c_2();
                break;
            case 8:
                drawable = new e_2();
                break;
            case 9:
                drawable = new com.github.ybq.android.spinkit.h.f_2();
                break;
            case 10:
                drawable = new k();
                break;
            case 11:
                drawable = new g_2();
                break;
            case 12:
                drawable = new h_2();
                break;
            case 13:
                drawable = new j_2();
                break;
            default:
                drawable = new com.github.ybq.android.spinkit.h.b();
        }
        spinner.setIndeterminateDrawable(drawable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog_loading);
        // initViews has to follow setContentView, because findViewById searches the inflated
        // layout.
        initViews();
    }
}
