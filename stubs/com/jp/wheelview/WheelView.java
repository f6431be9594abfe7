/*
 * Replacement for the wheel-picker library (com.jp.wheelview) the app used, which no package
 * registry serves. Written from its callers (DurationConfigDialog, EmptyRoomActivity): a list of
 * strings drawn around a selected centre line, scrolled by dragging.
 */
package com.jp.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

public class WheelView extends View {

    public interface OnSelectListener {
        /** Called while dragging, each time another item reaches the centre line. */
        void selecting(int id, String text);

        /** Called when a drag ends and the wheel has settled on an item. */
        void endSelect(int id, String text);
    }

    private static final int VISIBLE_ITEMS = 5;

    private ArrayList<String> data = new ArrayList<>();
    private int selected;
    /** How far the items are moved from their rest position, in pixels. */
    private float offset;
    private final float itemHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final int touchSlop;
    private float lastY;
    private float downY;
    private boolean dragging;
    private OnSelectListener onSelectListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        float scaled = context.getResources().getDisplayMetrics().scaledDensity;
        itemHeight = 40 * density;
        textPaint.setTextSize(15 * scaled);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setTextSize(18 * scaled);
        selectedPaint.setColor(Color.BLACK);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setData(ArrayList<String> data) {
        this.data = data == null ? new ArrayList<String>() : data;
        selected = 0;
        offset = 0;
        requestLayout();
        invalidate();
    }

    public void resetData(ArrayList<String> data) {
        setData(data);
    }

    /** Selects the item at index; an index outside the list changes nothing. */
    public void setDefault(int index) {
        if (index < 0 || index >= data.size()) {
            return;
        }
        selected = index;
        offset = 0;
        invalidate();
    }

    public int getSelected() {
        return data.isEmpty() ? -1 : selected;
    }

    public String getSelectedText() {
        return data.isEmpty() ? "" : data.get(selected);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (String s : data) {
            widest = Math.max(widest, selectedPaint.measureText(s));
        }
        int width = resolveSize((int) widest + getPaddingLeft() + getPaddingRight() + (int) itemHeight,
                widthMeasureSpec);
        int height = resolveSize((int) (itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centreX = getWidth() / 2f;
        float centreY = getHeight() / 2f;
        canvas.drawLine(0, centreY - itemHeight / 2, getWidth(), centreY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centreY + itemHeight / 2, getWidth(), centreY + itemHeight / 2, linePaint);
        for (int i = 0; i < data.size(); i++) {
            float y = centreY + (i - selected) * itemHeight + offset;
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            Paint paint = i == selected ? selectedPaint : textPaint;
            float baseline = y - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(data.get(i), centreX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    scrollBy(event.getY() - lastY);
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (dragging) {
                    dragging = false;
                    offset = 0;
                    invalidate();
                    if (onSelectListener != null) {
                        onSelectListener.endSelect(selected, data.get(selected));
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Moves the items by dy pixels, stepping the selection when an item passes the centre line. */
    private void scrollBy(float dy) {
        int before = selected;
        offset += dy;
        while (offset > itemHeight / 2 && selected > 0) {
            selected--;
            offset -= itemHeight;
        }
        while (offset < -itemHeight / 2 && selected < data.size() - 1) {
            selected++;
            offset += itemHeight;
        }
        // at either end the wheel stops half an item past the last one
        offset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, offset));
        invalidate();
        if (selected != before && onSelectListener != null) {
            onSelectListener.selecting(selected, data.get(selected));
        }
    }
}
