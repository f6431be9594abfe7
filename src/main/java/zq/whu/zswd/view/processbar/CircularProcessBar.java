/*
 * Draws a circular progress ring: a full background circle, with a foreground arc on top whose
 * sweep shrinks as progress grows. Colors come from XML attributes at construction and can be
 * replaced with setColor. setProcess stores the value and requests a redraw. Stroke widths and arc
 * bounds are fixed in dp and converted to pixels once, in the constructor.
 */
package zq.whu.zswd.view.processbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularProcessBar extends View {
    static final String CIRCULAR_PROCESS_XML = "http://schemas.android.com/apk/res-auto";
    static final float BACKGROUND_WIDTH_DP = 15F;
    static final float FOREGROUND_WIDTH_DP = 10F;
    static final float RADIUS = 100F;
    /**
     * The default of 1.0 gives the foreground a sweep of 0, so only the background ring shows
     * until setProcess is called.
     */
    double process = 1.0;

    Paint backGroundPaint = new Paint();
    Paint foreGroundPaint = new Paint();

    RectF backgroundRect;
    RectF foregroundRect;

    public CircularProcessBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        backGroundPaint.setStyle(Paint.Style.STROKE);
        foreGroundPaint.setStyle(Paint.Style.STROKE);

        backGroundPaint.setAntiAlias(true);
        foreGroundPaint.setAntiAlias(true);

        backGroundPaint.setStrokeWidth(dp2px(BACKGROUND_WIDTH_DP));
        foreGroundPaint.setStrokeWidth(dp2px(FOREGROUND_WIDTH_DP));

        // Inset each arc by half its stroke width so the stroke stays inside the 2 * RADIUS square
        backgroundRect = new RectF(dp2px(BACKGROUND_WIDTH_DP/2), dp2px(BACKGROUND_WIDTH_DP/2), dp2px(RADIUS * 2 - BACKGROUND_WIDTH_DP/2), dp2px(RADIUS * 2 - BACKGROUND_WIDTH_DP/2));
        // Both rectangles are centred at (RADIUS, RADIUS) dp, so the rings are concentric and both
        // outer edges touch the square.
        foregroundRect = new RectF(dp2px(FOREGROUND_WIDTH_DP/2), dp2px(FOREGROUND_WIDTH_DP/2), dp2px(RADIUS * 2 - FOREGROUND_WIDTH_DP/2), dp2px(RADIUS * 2 - FOREGROUND_WIDTH_DP/2));

        setAttributes(attrs);

    }

    @Override
    public void onDraw(final Canvas canvas) {
        canvas.drawArc(backgroundRect, -90, 360, false, backGroundPaint);
        // -90 starts at twelve o'clock and the sweep runs clockwise; for example, process 0.25
        // gives 360 * 0.75 = 270 degrees.
        canvas.drawArc(foregroundRect, -90, (float) (360.0 * (1.0 - process)), false, foreGroundPaint);
   }

    protected void setAttributes(final AttributeSet attrs) {
        // Each attribute value must be a color string that Color.parseColor accepts, such as
        // "#RRGGBB".
        backGroundPaint.setColor(Color.parseColor(attrs.getAttributeValue(CIRCULAR_PROCESS_XML,
                "backgroundColor")));
        foreGroundPaint.setColor(Color.parseColor(attrs.getAttributeValue(CIRCULAR_PROCESS_XML,
                "processColor")));
    }

    public void setColor(int foregroundColor,int backgroundColor){
        backGroundPaint.setColor(backgroundColor);
        foreGroundPaint.setColor(foregroundColor);
        this.invalidate();
    }

    public void setProcess(final Double process) {
        this.process = process;
        this.invalidate();
    }

    private float dp2px(final float dpValue) {
        // Density is the pixels per dp, so at density 2 a 15 dp width becomes 30 px.
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return dpValue * scale;
    }
}
