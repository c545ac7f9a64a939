// Stand-in for the dotsloader library's LightsLoader (not served by any registry): a loading view, three dots lit in turn.
package com.agrawalsuneet.dotsloader.loaders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class LightsLoader extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LightsLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dp = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (90 * dp), widthMeasureSpec), resolveSize((int) (30 * dp), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / 3f, h = getHeight();
        long lit = SystemClock.uptimeMillis() / 300 % 3;
        for (int i = 0; i < 3; i++) {
            paint.setColor(i == lit ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(w * i + w / 2, h / 2, Math.min(w, h) * 0.4f, paint);
        }
        postInvalidateDelayed(300);
    }
}
