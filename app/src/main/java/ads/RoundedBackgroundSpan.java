/*
 * Draws its text over a rounded rectangle of a set background color, then draws the characters in
 * their own color. getSize returns the text width and copies the paint's font metrics into fm, so
 * the line keeps the plain text's height. The rectangle's vertical extent is derived from lineSize
 * rather than from the glyph bounds.
 */
package ads;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundedBackgroundSpan extends ReplacementSpan
{
    
    private int backgroundColor = 0;
    
    private int textColor = 0;
    
    private float lineSize = 0;
    
    private int CORNER_RADIUS = 10;
    
    public RoundedBackgroundSpan(float linesize, int backgroundColor, int textColor, int cornerrad)
    {
        super();
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.CORNER_RADIUS = cornerrad;
        this.lineSize = linesize;
    }
    
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint)
    {
        // Trims the rectangle: with lineSize 25, size is 10, so the top moves down by 15 and the
        // bottom moves up by about 1.43.
        float size = lineSize / 2.5f;
        RectF rect = new RectF(x, top + lineSize - size, x + measureText(paint, text, start, end), bottom - (size / 7.f));
        // Both colors are set on the paint passed in, so it is left holding textColor after
        // drawing.
        paint.setColor(this.backgroundColor);
        canvas.drawRoundRect(rect, CORNER_RADIUS, CORNER_RADIUS, paint);
        paint.setColor(this.textColor);
        canvas.drawText(text, start, end, x, y, paint);
    }
    
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm)
    {
        // The width is rounded to an int, as ReplacementSpan requires, while draw uses the
        // unrounded float width.
        int width = Math.round(paint.measureText(text, start, end));
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        if (fm != null)
        {
            fm.top = fontMetricsInt.top;
            fm.ascent = fontMetricsInt.ascent;
            fm.descent = fontMetricsInt.descent;
            fm.bottom = fontMetricsInt.bottom;
        }
        return width;
    }
    public final float measureText(Paint mPaint, CharSequence mText, int start, int end) {
        return mPaint.measureText(mText, start, end);
    }
}
