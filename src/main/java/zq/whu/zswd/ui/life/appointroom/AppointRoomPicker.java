/*
 * Draws the data rows around the selected index, shifted by offset while a drag is under way.
 * During a drag, selected steps by one row each time offset passes half a row, and offset gives
 * back a full row. offset therefore stays within ±rowHeight/2, and selected always names the row
 * nearest the centre. On release, offset returns to 0 and the listener gets that row's text.
 */
package zq.whu.zswd.ui.life.appointroom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直拖动选择一行文字，松手后停在最近的一行并回调onSelect
 */
public class AppointRoomPicker extends View {

    /**
     * Called after every finished touch, including a plain tap, with the selected row's text, even
     * when the selection did not change.
     */
    public interface onSelectListener {
        void onSelect(String text);
    }

    //可见的行数
    private static final int SHOWN_ROWS = 5;

    private List<String> data = new ArrayList<>();
    /**
     * setData clamps this index and setSelected ignores out-of-range values. It stays 0 when the
     * list is empty.
     */
    private int selected = 0;
    //拖动中各行的偏移量(px)
    private float offset = 0;
    private float lastY;
    private float rowHeight;
    private Paint textPaint, linePaint;
    private onSelectListener listener;

    public AppointRoomPicker(Context context) {
        this(context, null);
    }

    public AppointRoomPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        rowHeight = 40 * density;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        linePaint = new Paint();
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(density);
    }

    public void setData(List<String> data) {
        this.data = data;
        if (selected >= data.size()) {
            selected = Math.max(data.size() - 1, 0);
        }
        offset = 0;
        // requestLayout is needed because the measured width depends on the widest text.
        requestLayout();
        invalidate();
    }

    public List<String> getData() {
        return data;
    }

    //下标越界时忽略
    public void setSelected(int index) {
        if (index < 0 || index >= data.size()) {
            return;
        }
        selected = index;
        offset = 0;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (String s : data) {
            textWidth = Math.max(textWidth, textPaint.measureText(s));
        }
        // Requests the widest text plus one row height of width, and five rows of height;
        // resolveSize lets the parent's limits win.
        setMeasuredDimension(resolveSize((int) (textWidth + rowHeight), widthMeasureSpec),
                resolveSize((int) (rowHeight * SHOWN_ROWS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - rowHeight / 2, getWidth(), centerY - rowHeight / 2, linePaint);
        canvas.drawLine(0, centerY + rowHeight / 2, getWidth(), centerY + rowHeight / 2, linePaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int i = 0; i < data.size(); i++) {
            // The row's distance from the centre. With rowHeight 40 px, the row two below the
            // selection at offset −10 sits 70 px down.
            float dy = (i - selected) * rowHeight + offset;
            // Skips rows lying more than one row beyond the visible half-height.
            if (Math.abs(dy) > centerY + rowHeight) {
                continue;
            }
            //离中心越远越淡
            float fade = Math.max(0.3f, 1 - Math.abs(dy) / (centerY + rowHeight));
            textPaint.setColor(i == selected ? Color.BLACK : Color.DKGRAY);
            // Alpha falls linearly with distance, floored at 30%. Halfway to the cut-off distance
            // it is 127.
            textPaint.setAlpha((int) (255 * fade));
            // Subtracting the mean of ascent and descent centres the glyphs vertically on the
            // row's y.
            canvas.drawText(data.get(i), centerX, centerY + dy - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag once it has started.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // With rowHeight 40, an upward move of 50 px makes offset −50. One step then
                // raises selected by 1 and leaves offset at −10.
                offset += event.getY() - lastY;
                lastY = event.getY();
                //手指上移显示后面的行
                while (offset < -rowHeight / 2 && selected < data.size() - 1) {
                    selected++;
                    offset += rowHeight;
                }
                while (offset > rowHeight / 2 && selected > 0) {
                    selected--;
                    offset -= rowHeight;
                }
                // The clamp only matters at either end of the list, where no step is left.
                // Dragging past the first or last row stops half a row out.
                offset = Math.max(-rowHeight / 2, Math.min(rowHeight / 2, offset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //停在最近的一行
                offset = 0;
                invalidate();
                // The empty check keeps data.get from failing when no rows are set.
                if (listener != null && !data.isEmpty()) {
                    listener.onSelect(data.get(selected));
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
