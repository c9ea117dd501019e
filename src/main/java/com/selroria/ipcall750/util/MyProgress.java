/*
 * A ProgressBar in the horizontal style whose onDraw adds a centered text with the whole-number
 * percentage of progress to max, drawn in 12sp white unless setFontColor changes it.
 */
package com.selroria.ipcall750.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar that draws its percentage ("N%") in the middle.
 */
public class MyProgress extends ProgressBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();

    public MyProgress(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        paint.setColor(Color.WHITE);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    public void setFontColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int max = getMax();
        // Integer arithmetic: progress 37 of max 200 gives 3700 / 200 = 18, shown as "18%"; a max
        // of 0 shows "0%".
        String text = (max > 0 ? getProgress() * 100 / max : 0) + "%";
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Subtracting bounds.left and bounds.bottom corrects for the glyph box's offset from the
        // drawing origin, so the text box is centered, not the baseline.
        float x = (getWidth() - bounds.width()) / 2f - bounds.left;
        float y = (getHeight() + bounds.height()) / 2f - bounds.bottom;
        canvas.drawText(text, x, y, paint);
    }
}
