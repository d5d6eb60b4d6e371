/*
 * Animates a ring between progress values. setProgress runs a ValueAnimator from the current value
 * to the target; each animation frame stores the value and invalidates the view. onDraw then
 * sweeps the green arc by that value.
 */
package com.valmeza.livingdetection.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring: a grey track with a green arc over it for the progress, from the top, clockwise.
 */
public class CircularProgressView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (Paint paint : new Paint[]{trackPaint, progressPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(12);
        }
        trackPaint.setColor(0xFF555555);
        progressPaint.setColor(0xFF00C853);
    }

    //动画将进度从当前值移到 progress（0-100）
    public void setProgress(int progress, long animTime) {
        // Starts from the value on screen, so a call during an animation continues from where the
        // ring is; getProgress reaches the target only when the animation ends.
        ValueAnimator animator = ValueAnimator.ofFloat(this.progress, progress);
        animator.setDuration(animTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                CircularProgressView.this.progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by 6, half the 12-pixel stroke, so the ring stays inside the view; a 200x160 view
        // gives radius 74.
        float radius = Math.min(getWidth(), getHeight()) / 2f - 6;
        float x = getWidth() / 2f, y = getHeight() / 2f;
        canvas.drawArc(x - radius, y - radius, x + radius, y + radius, 0, 360, false, trackPaint);
        // -90 is twelve o'clock; progress 25 sweeps 90 degrees, to three o'clock.
        canvas.drawArc(x - radius, y - radius, x + radius, y + radius, -90, 360 * progress / 100, false, progressPaint);
    }
}
