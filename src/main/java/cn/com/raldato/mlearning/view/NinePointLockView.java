package cn.com.raldato.mlearning.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture pattern view. Points are numbered 0..8 row by row; a drag joins them (a point jumped over on a
 * straight line is joined too). When the finger lifts, the listener gets the points in drawing order; if it answers
 * false the path is shown in the error colour for a moment, then the view clears.
 */
public class NinePointLockView extends View {
    public interface OnLockPathListener {
        boolean onPathDrawn(List<Integer> path);
    }

    private static final int COLOR_NORMAL = Color.parseColor("#B0BEC5");
    private static final int COLOR_SELECTED = Color.parseColor("#419BF9");
    private static final int COLOR_ERROR = Color.parseColor("#E53935");
    private static final long CLEAR_DELAY_MS = 800;

    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> path = new ArrayList<>();
    private final float[] centerX = new float[9];
    private final float[] centerY = new float[9];
    private float pointRadius;
    private float touchX;
    private float touchY;
    private boolean drawing;
    private boolean error;
    private OnLockPathListener listener;
    private final Runnable clear = () -> {
        path.clear();
        error = false;
        invalidate();
    };

    public NinePointLockView(Context context) {
        this(context, null);
    }

    public NinePointLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnDrawLickPathListener(OnLockPathListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int side = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (side == 0) {
            side = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float cellW = (w - getPaddingLeft() - getPaddingRight()) / 3f;
        float cellH = (h - getPaddingTop() - getPaddingBottom()) / 3f;
        for (int i = 0; i < 9; i++) {
            centerX[i] = getPaddingLeft() + cellW * (i % 3 + 0.5f);
            centerY[i] = getPaddingTop() + cellH * (i / 3 + 0.5f);
        }
        pointRadius = Math.min(cellW, cellH) / 6f;
        linePaint.setStrokeWidth(pointRadius / 2f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(clear);
                path.clear();
                error = false;
                drawing = true;
                addPointAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    for (int h = 0; h < event.getHistorySize(); h++) {
                        addPointAt(event.getHistoricalX(h), event.getHistoricalY(h));
                    }
                    addPointAt(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    addPointAt(touchX, touchY);
                    drawing = false;
                    finishPath();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                path.clear();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void finishPath() {
        if (path.isEmpty()) {
            return;
        }
        boolean accepted = listener == null || listener.onPathDrawn(new ArrayList<>(path));
        if (accepted) {
            clear.run();
        } else {
            error = true;
            postDelayed(clear, CLEAR_DELAY_MS);
        }
    }

    private void addPointAt(float x, float y) {
        float hit = pointRadius * 2.5f;
        for (int i = 0; i < 9; i++) {
            if (path.contains(i)) {
                continue;
            }
            float dx = x - centerX[i];
            float dy = y - centerY[i];
            if (dx * dx + dy * dy <= hit * hit) {
                if (!path.isEmpty()) {
                    int last = path.get(path.size() - 1);
                    int rowSum = last / 3 + i / 3;
                    int colSum = last % 3 + i % 3;
                    if (rowSum % 2 == 0 && colSum % 2 == 0) {
                        int middle = rowSum / 2 * 3 + colSum / 2;
                        if (middle != last && middle != i && !path.contains(middle)) {
                            path.add(middle);
                        }
                    }
                }
                path.add(i);
                return;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int active = error ? COLOR_ERROR : COLOR_SELECTED;
        linePaint.setColor(active);
        for (int i = 1; i < path.size(); i++) {
            int a = path.get(i - 1);
            int b = path.get(i);
            canvas.drawLine(centerX[a], centerY[a], centerX[b], centerY[b], linePaint);
        }
        if (drawing && !path.isEmpty()) {
            int last = path.get(path.size() - 1);
            canvas.drawLine(centerX[last], centerY[last], touchX, touchY, linePaint);
        }
        for (int i = 0; i < 9; i++) {
            pointPaint.setColor(path.contains(i) ? active : COLOR_NORMAL);
            canvas.drawCircle(centerX[i], centerY[i], pointRadius, pointPaint);
        }
    }
}
