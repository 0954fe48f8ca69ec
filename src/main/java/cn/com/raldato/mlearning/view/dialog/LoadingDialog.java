/*
 * Shows a progress dialog whose layout holds a spinner ProgressBar animated by a SpinKit sprite.
 * The constructor only records whether touches outside cancel the dialog. onCreate inflates the
 * layout, then initViews binds the spinner, picks the DoubleBounce style and turns off cancelling.
 * setSpinnerStyle needs the spinner bound, so it works only after onCreate has run.
 */
package cn.com.raldato.mlearning.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.raldato.mlearning.R;

import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.ChasingDots;
import com.github.ybq.android.spinkit.style.Circle;
import com.github.ybq.android.spinkit.style.CubeGrid;
import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.github.ybq.android.spinkit.style.FadingCircle;
import com.github.ybq.android.spinkit.style.FoldingCube;
import com.github.ybq.android.spinkit.style.MultiplePulse;
import com.github.ybq.android.spinkit.style.MultiplePulseRing;
import com.github.ybq.android.spinkit.style.Pulse;
import com.github.ybq.android.spinkit.style.PulseRing;
import com.github.ybq.android.spinkit.style.RotatingCircle;
import com.github.ybq.android.spinkit.style.RotatingPlane;
import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.github.ybq.android.spinkit.style.WanderingCubes;
import com.github.ybq.android.spinkit.style.Wave;

public class LoadingDialog extends ProgressDialog {
    private ProgressBar spinner;

    public LoadingDialog(Context context, boolean isCancelable) {
        super(context, R.style.Theme_Light_LoadingDialog);
        // Covers touches outside only; initViews later calls setCancelable(false), which blocks
        // cancelling with the back key.
        setCanceledOnTouchOutside(isCancelable);
    }

    /**
     * Called from onCreate after setContentView, because the ids are looked up in the inflated
     * common_dialog_loading layout.
     */
    private void initViews() {
        LinearLayout layoutLoadings = (LinearLayout) findViewById(R.id.progress_loadings);
        TextView loadText = (TextView) findViewById(R.id.tv_loading_tips);
        spinner = (ProgressBar) findViewById(R.id.spin_kit);
        // Style 1 is DoubleBounce; a caller can swap it with setSpinnerStyle once the dialog has
        // been created.
        setSpinnerStyle(1);
        setCancelable(false);
    }

    /**
     * Maps 0 to 13 to one SpinKit sprite each, in case order, and any other value, negatives
     * included, to Circle. For example, 2 gives Wave and 99 gives Circle. Each call builds a new
     * Sprite and sets it as the indeterminate drawable, replacing the previous one. Called before
     * onCreate, spinner is still null and this throws a NullPointerException.
     */
    public void setSpinnerStyle(int style) {
        Sprite drawable;
        switch (style) {
            case 0:
                drawable = new RotatingPlane();
                break;
            case 1:
                drawable = new DoubleBounce();
                break;
            case 2:
                drawable = new Wave();
                break;
            case 3:
                drawable = new WanderingCubes();
                break;
            case 4:
                drawable = new Pulse();
                break;
            case 5:
                drawable = new ChasingDots();
                break;
            case 6:
                drawable = new ThreeBounce();
                break;
            case 7:
                drawable = new CubeGrid();
                break;
            case 8:
                drawable = new FadingCircle();
                break;
            case 9:
                drawable = new FoldingCube();
                break;
            case 10:
                drawable = new RotatingCircle();
                break;
            case 11:
                drawable = new MultiplePulse();
                break;
            case 12:
                drawable = new MultiplePulseRing();
                break;
            case 13:
                drawable = new PulseRing();
                break;
            default:
                drawable = new Circle();
        }
        spinner.setIndeterminateDrawable(drawable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog_loading);
        initViews();
    }
}
