/*
 * Stand-in for com.layer_net.stepindicator.StepIndicator, which no registry serves: a row of step
 * dots joined by lines; the steps up to the current one are filled, the current one is ringed.
 */
package com.layer_net.stepindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class StepIndicator extends View {

    private static final int DONE_COLOR = Color.rgb(0x21, 0x96, 0xF3);
    private static final int TODO_COLOR = Color.rgb(0xBD, 0xBD, 0xBD);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int stepsCount = 2;
    private int currentStepPosition = 0;

    public StepIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 8 * getResources().getDisplayMetrics().density;
    }

    public void setStepsCount(int stepsCount) {
        this.stepsCount = stepsCount;
        invalidate();
    }

    public void setCurrentStepPosition(int currentStepPosition) {
        this.currentStepPosition = currentStepPosition;
        invalidate();
    }

    public int getCurrentStepPosition() {
        return currentStepPosition;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (4 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stepsCount <= 0)
            return;
        float left = getPaddingLeft() + 2 * radius;
        float right = getWidth() - getPaddingRight() - 2 * radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float gap = stepsCount > 1 ? (right - left) / (stepsCount - 1) : 0;
        paint.setStrokeWidth(radius / 3);
        for (int i = 0; i < stepsCount; i++) {
            float x = stepsCount > 1 ? left + i * gap : getWidth() / 2f;
            if (i > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(i <= currentStepPosition ? DONE_COLOR : TODO_COLOR);
                canvas.drawLine(x - gap + radius, y, x - radius, y, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(i <= currentStepPosition ? DONE_COLOR : TODO_COLOR);
            canvas.drawCircle(x, y, radius, paint);
            if (i == currentStepPosition) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(DONE_COLOR);
                canvas.drawCircle(x, y, radius * 1.6f, paint);
            }
        }
    }
}
