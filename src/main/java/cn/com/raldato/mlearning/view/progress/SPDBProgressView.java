/*
 * Draws a bent progress bar from two straight lines that meet at a control point. That point moves
 * right with progress and dips below the centre line. A pointer-shaped marker over the point shows
 * the progress as a percentage with two decimals. onLayout stores the view size and derives a unit
 * of width/22 that scales the marker and text, and onDraw computes the control point from
 * progress. setProgress stores a fraction, where 1 means 100 percent, and requests a redraw.
 */
package cn.com.raldato.mlearning.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

/**
 * 进度条
 *
 */
public class SPDBProgressView extends View {
    //左边画线画笔
    private Paint leftPaint;
    //右边画线画笔
    private Paint rightPaint;
    //普通的Path画笔
    private Paint pathPaint;
    //文字画笔
    private Paint textPaint;
    //进度条宽度
    private float strokeWidth;
    //高
    private float height;
    //宽
    private float width;
    //controlx后两点y的偏移量
    private float amplitude;
    //进度
    private float progress;
    //左右两边预留长度
    private float padding;
    //单位长度 ，根据控件宽度划分出22个长度单位
    private float unitSize;

    /**
     * Paints and fixed pixel sizes are set up here, before the first layout or draw pass.
     */
    public SPDBProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context, attrs);
    }

    /**
     * Draws a seven-point polygon whose first vertex is the control point, so the marker's tip
     * sits on the bend. Its box is 3 units wide and spans 0.466 to 2.066 units above the tip. The
     * text is centred on controlX, since textPaint aligns CENTER, with its baseline 0.934 units
     * above the tip. Example: unitSize 20 and tip y 100 give a box from y 90.68 up to y 58.68 and
     * a baseline at y 81.32.
     */
    private void drawMarker(final Canvas canvas, float controlX, float contolY) {
        //确定控制点和结束点的坐标
        float x1 = controlX;
        float y1 = contolY;
        float x2 = controlX + unitSize * 0.4f;
        float y2 = contolY - unitSize * 0.466f;
        float x3 = controlX + unitSize * 1.5f;
        float y3 = contolY - unitSize * 0.466f;
        float x4 = controlX + unitSize * 1.5f;
        float y4 = contolY - unitSize * 2.066f;
        float x5 = controlX - unitSize * 1.5f;
        float y5 = contolY - unitSize * 2.066f;
        float x6 = controlX - unitSize * 1.5f;
        float y6 = contolY - unitSize * 0.466f;
        float x7 = controlX - unitSize * 0.4f;
        float y7 = contolY - unitSize * 0.466f;
        //定义路径 :  从控制点开始围出标记的多边形
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.lineTo(x4, y4);
        path.lineTo(x5, y5);
        path.lineTo(x6, y6);
        path.lineTo(x7, y7);
        path.close();
        canvas.drawPath(path, pathPaint);
        //开始绘制文字
        DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
        // progress is a fraction, so it is scaled by 100 before formatting: 0.256 prints as 25.60.
        String progressString = decimalFormat.format(progress * 100);//format 返回的是字符串

        canvas.drawText(progressString + "%", controlX, y1 - unitSize * 0.934f, textPaint);
    }

    private void initPaints(Context context, AttributeSet attributeSet) {
        // These sizes are raw pixels, not scaled by screen density. With amplitude 50 the deepest
        // dip, at progress 0.7, is 0.7 × 1.429 × 50 ≈ 50 pixels.
        progress = 0f;
        padding = 35;
        strokeWidth = 5;
        amplitude = 50;
        //左边画笔
        leftPaint = new Paint();
        leftPaint.setColor(0xFFFF7C00);
        leftPaint.setStrokeWidth(strokeWidth);
        leftPaint.setAntiAlias(true);
        //右边画笔
        rightPaint = new Paint();
        rightPaint.setStrokeWidth(strokeWidth);
        rightPaint.setColor(0xFFFFFFFF);
        rightPaint.setAntiAlias(true);
        //标记画笔
        pathPaint = new Paint();
        pathPaint.setColor(0xFFFFFFFF);
        pathPaint.setStrokeWidth(strokeWidth);
        pathPaint.setAntiAlias(true);
        //文字画笔
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(0xFF2196F3);
        textPaint.setStrokeWidth(strokeWidth * 2);//描边宽度
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * postInvalidate allows calling from any thread. The value is not clamped, so values outside 0
     * to 1 put the control point beyond the padded track.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: width 440, padding 35 and progress 0.5 give cX = 35 + 370 × 0.5 = 220.
        float cX = padding + (width - 2 * padding) * progress;//控制点 x坐标
        // The dip grows linearly to about amplitude at progress 0.7 (0.7 × 1.429 ≈ 1) and returns
        // to 0 at progress 1 (0.3 × 3.334 ≈ 1), so both ends lie on the centre line. With
        // amplitude 50, progress 0.5 puts the point 35.7 pixels below centre and 0.85 puts it 25
        // below.
        float cY = height / 2 + (progress < 0.7 ? amplitude * 1.429f * progress : (1 - progress) * 3.334f * amplitude);//控制点y坐标
        //扭曲进度条
        canvas.drawLine(padding, height / 2, cX, cY, leftPaint);
        // The right line runs from the far end back to the same control point, forming one bent
        // bar with the left line. The marker is drawn last, so it covers the joint.
        canvas.drawLine(width - padding, height / 2, cX, cY, rightPaint);
        drawMarker(canvas, cX, cY);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Size is captured here, so onDraw relies on a layout pass having run; before that, width
        // and height are 0.
        height = (bottom - top);
        width = (right - left);
        //根据控件宽度划分单位长度
        unitSize = width / 22f;
        textPaint.setTextSize(unitSize * 0.667f);
    }
}
