package cn.com.raldato.mlearning.utils.scan.view;

import android.content.Context;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.ViewfinderView;

/**
 * The scanner's finder frame: zxing-android-embedded's ViewfinderView (mask, laser, result points) over the
 * BarcodeView of activity_scanning_scanner.
 */
public class ZxingViewFinderView extends ViewfinderView {
    public ZxingViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
