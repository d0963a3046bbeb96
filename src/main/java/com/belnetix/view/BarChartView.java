/*
 * Animates three bars. start posts a runnable that bumps frame, redraws, and reposts itself every
 * 100 ms while running is true; onDraw turns frame into a sine height for each bar. Both stop and
 * detaching from the window drop the pending runnable. stop also resets frame, so the bars redraw
 * at a fixed 40%.
 */
package com.belnetix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * "Now playing" indicator: a few vertical bars that rise and fall while started.
 */
public class BarChartView extends View {
    private static final int BAR_COUNT = 3;
    private static final long FRAME_DELAY = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private int frame;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running)
                return;
            frame++;
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public BarChartView(Context context) {
        super(context);
        init();
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setColor(Color.parseColor("#22AA55"));
    }

    public void start() {
        // The guard stops a second start from posting a second runnable, which would double the
        // speed.
        if (running)
            return;
        running = true;
        post(tick);
    }

    public void stop() {
        running = false;
        removeCallbacks(tick);
        frame = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        running = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0)
            return;
        float slot = width / (float) BAR_COUNT;
        float barWidth = slot * 0.6f;
        for (int i = 0; i < BAR_COUNT; i++) {
            // Each bar swings between 20% and 100% of the height, out of phase with the others.
            double phase = frame * 0.6 + i * 2.1;
            float level = running ? (float) (0.6 + 0.4 * Math.sin(phase)) : 0.4f;
            float barHeight = height * level;
            // Each bar takes 60% of its third of the width and is centred in it. For example,
            // width 90 gives a slot of 30, a bar of 18 and a margin of 6 on each side.
            float left = getPaddingLeft() + i * slot + (slot - barWidth) / 2f;
            float bottom = getPaddingTop() + height;
            canvas.drawRect(left, bottom - barHeight, left + barWidth, bottom, paint);
        }
    }
}
