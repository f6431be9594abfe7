/*
 * Draws an animated bar chart. The setters store the bar count, bar width, values, scale maximum,
 * grid line count and highlighted index. onMeasure and onLayout turn these into pixel sizes.
 * onDraw grows each bar and the horizontal grid lines a few pixels per frame, posting another
 * redraw 10 ms later until they reach full size. setTotalBarNum, setHorizontalLineNum, setMax and
 * setRespectTargetNum need to be called before layout, because onLayout divides by the bar and
 * line counts and onDraw indexes the progress array and value list for every bar.
 */
package zq.whu.zswd.view.bargraph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import zq.whu.zswd.ui.R;

/**
 * 柱状图控件
 * 
 */
public class BarGraph extends View {
	private Paint mLinePaint, mBarPaint,mTodayBarPaint;
	private int measuredWidth, measuredHeight;
	/**
	 * deltaX is the pixel gap between bars and deltaY the spacing between grid lines, both
	 * computed in onLayout; startY is the bar baseline at the bottom edge of the view.
	 */
	private int barWidth, totalBarNum, horizontalLineNum, deltaX, deltaY, startX, startY, stopY;
	private int today;//今天对应的条形下标
	private ArrayList<Float> respTarget;
	private float max, numPerUnit;//最大值，每条水平线代表的数值大小
	/**
	 * Currently drawn height in pixels of each bar; setTotalBarNum seeds every entry at 10 so the
	 * growth restarts from there.
	 */
	private Float[] currentBarProgress;
	private Float currentHorizontalLineProgress;

	public BarGraph(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public BarGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BarGraph(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		startX = 0;
		stopY = 0;
		mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBarPaint.setColor(getResources().getColor(R.color.study_finish_green));
		mBarPaint.setStyle(Paint.Style.FILL);
		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setStyle(Paint.Style.FILL);
		mLinePaint.setColor(getResources().getColor(R.color.study_finish_line));
		mLinePaint.setStrokeWidth(3);
		mTodayBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTodayBarPaint.setStyle(Paint.Style.FILL);
		mTodayBarPaint.setColor(getResources().getColor(R.color.study_finish_dark_green));
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        //wrap_content时宽度按条形数量计算，高度取最大值
        if (widthMode == MeasureSpec.AT_MOST &&heightMode == MeasureSpec.AT_MOST) {
            // Example: 7 bars of width 30 give 0+10+7*(30+20) = 360 px wide, and the max value is
            // used directly as the pixel height.
            setMeasuredDimension(startX+10+totalBarNum*(barWidth+20), (int) max);
        }else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(startX+10+totalBarNum*(barWidth+20), heightSize);
        }else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, (int) max);
        }
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		measuredWidth = this.getMeasuredWidth();
		measuredHeight = this.getMeasuredHeight();
		startY = measuredHeight;
		deltaY = startY / horizontalLineNum;
		// Spreads the bars over the width: with 360 px and 7 bars of 30 px, (360-210)/7-1 = 20 px
		// between bars.
		deltaX = (measuredWidth - barWidth * totalBarNum) / totalBarNum - 1;
		numPerUnit = max / horizontalLineNum;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		for (int i = 0; i < totalBarNum; i++) {
			// Scales the value to the view height: value 50, max 100 and height 400 give a 200 px
			// target. Starting at 10 and adding 10 per frame, the bar stops after 19 frames. The
			// step is fixed, so a target that is not a multiple of 10 is passed by up to 10 px.
			if (currentBarProgress[i] < respTarget.get(i) / max * startY) {
				currentBarProgress[i] += 10;
				postInvalidateDelayed(10);
			}
			if (i == today) {
				// The left edge is startX + i*(barWidth+deltaX), and the bar at index today uses
				// the darker paint.
				canvas.drawRect(startX + barWidth * i + deltaX * i,
						startY - currentBarProgress[i], startX + deltaX * i
								+ barWidth * (i + 1), startY, mTodayBarPaint);
			} else {
				canvas.drawRect(startX + barWidth * i + deltaX * i,
						startY - currentBarProgress[i], startX + deltaX * i
								+ barWidth * (i + 1), startY, mBarPaint);
			}
		}
		for (int i = 0; i < horizontalLineNum + 1; i++) {
			// One progress value is shared by all lines and grows 3 px per line drawn, so within a
			// frame each lower line ends 3 px further right than the one above until the width is
			// reached.
			if (currentHorizontalLineProgress < measuredWidth) {
				currentHorizontalLineProgress += 3;
				postInvalidateDelayed(10);
			}
			canvas.drawLine(startX, deltaY * i, currentHorizontalLineProgress,
					deltaY * i, mLinePaint);
		}
	}

	public void setBarWidth(int width) {
		this.barWidth = width;
	}

	/**
	 * 设置最大值
	 * @param max
	 */
	public void setMax(float max) {
		this.max = max;
	}

	/**
	 * 设置条形数量
	 * @param totalNum
	 */
	public void setTotalBarNum(int totalNum) {
		this.totalBarNum = totalNum;
		currentBarProgress = new Float[totalNum];
		for (int i = 0; i < totalNum; i++) {
			currentBarProgress[i] = 10f;
		}
	}

	/**
	 * 设置各条形数值
	 * @param respTarget
	 */
	public void setRespectTargetNum(ArrayList<Float> respTarget) {
		this.respTarget = respTarget;
	}

	/**
	 * 设置水平横线数量
	 * @param num
	 */
	public void setHorizontalLineNum(int num) {
		this.horizontalLineNum = num;
		// Resets the line growth so the grid draws in again on the next frames.
		currentHorizontalLineProgress = 0f;
	}
	
	/**
	 * 设置今天
	 * @param today
	 */
	public void setToday(int today) {
		this.today = today;
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		// Only redraws. Once bars and lines are at full size no further frames are scheduled, so
		// setTotalBarNum or setHorizontalLineNum must be called first to replay the growth.
		this.invalidate();
	}
}
