package com.dalratia.pestsoft.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.LineBackgroundSpan;
import android.text.style.ReplacementSpan;

/**
 * ReplacementSpan which appends the ellipsis char to the end of a line if the line is not
 * completely displayed due to a width restriction
 */
public class EllipsizeLineSpan extends ReplacementSpan implements LineBackgroundSpan
{
    /**
     * Captured in drawBackground and read later by getSize and draw. Both stay 0 until the first
     * background pass.
     */
    int layoutLeft = 0;
    int layoutRight = 0;

    @Override
    public void drawBackground (Canvas c, Paint p, int left, int right, int top, int baseline,
                                int bottom, CharSequence text, int start, int end, int lineNumber)
    {
        // Get TextView bounds
        Rect bound = new Rect();
        // The canvas clip bounds stand in for the horizontal space the line may use.
        c.getClipBounds(bound);

        // Get left and right margins of span area
        layoutLeft = bound.left;
        layoutRight = bound.right;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm)
    {
        // Get size of ReplacementSpan for use by the TextView to size it
        int width = layoutRight - layoutLeft;
        // The span claims the full clip width, so it fills the line. Before the first
        // drawBackground it reports 0.
        return width;
    }


    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint)
    {
        // check if the text can be displayed in available width
        int size = (int)Math.ceil(paint.measureText(text, start, end));
        // The check is strict, so text ending exactly at the right edge still gets the ellipsis.
        if ((x+size) < layoutRight)
        {
            // text just fits, display it as it is
            canvas.drawText(text, start, end, x, y, paint);
        }
        else
        {
            // text is clipped, cut it so the ellipsis char fits and append the ellipsis char
            float ellipsisWidth = paint.measureText("…");
            // breakText counts characters from start, so start is added back. For example, start
            // 10 with 5 fitting characters gives breakIndex 15.
            int breakIndex = paint.breakText(text, start, end, true, layoutRight - x - ellipsisWidth, null);
            breakIndex += start;

            canvas.drawText(text, start, breakIndex, x, y, paint);
            // The ellipsis is placed directly after the measured width of the truncated text.
            canvas.drawText("…", x + paint.measureText(text, start, breakIndex), y, paint);
        }
    }
}
