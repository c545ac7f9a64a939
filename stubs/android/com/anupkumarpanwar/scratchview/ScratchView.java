// Stand-in for the ScratchView library (not served by any registry): an opaque cover the finger scratches away; revealed at half cleared.
package com.anupkumarpanwar.scratchview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ScratchView extends View {

    public interface IRevealListener {
        void onRevealed(ScratchView scratchView);

        void onRevealPercentChangedListener(ScratchView scratchView, float percent);
    }

    private static final int GRID = 10;
    private final boolean[][] cleared = new boolean[GRID][GRID];
    private final Paint paint = new Paint();
    private int count;
    private float lastX, lastY;
    private boolean revealed;
    private IRevealListener listener;

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    public void setRevealListener(IRevealListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (float) GRID, h = getHeight() / (float) GRID;
        for (int i = 0; i < GRID; i++)
            for (int j = 0; j < GRID; j++)
                if (!cleared[i][j]) canvas.drawRect(i * w, j * h, (i + 1) * w, (j + 1) * h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() * GRID / getWidth(), y = event.getY() * GRID / getHeight();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = x;
            lastY = y;
        }
        int before = count, steps = (int) Math.max(Math.abs(x - lastX), Math.abs(y - lastY)) + 1;
        for (int s = 0; s <= steps; s++) erase(lastX + (x - lastX) * s / steps, lastY + (y - lastY) * s / steps);
        lastX = x;
        lastY = y;
        if (count != before) {
            invalidate();
            report();
        }
        return true;
    }

    private void erase(float x, float y) {
        for (int i = (int) x - 1; i <= (int) x + 1; i++)
            for (int j = (int) y - 1; j <= (int) y + 1; j++)
                if (i >= 0 && j >= 0 && i < GRID && j < GRID && !cleared[i][j]) {
                    cleared[i][j] = true;
                    count++;
                }
    }

    private void report() {
        if (revealed) return;
        float percent = count / (float) (GRID * GRID);
        revealed = percent >= 0.5f;
        if (listener == null) return;
        listener.onRevealPercentChangedListener(this, percent);
        if (revealed) listener.onRevealed(this);
    }
}
