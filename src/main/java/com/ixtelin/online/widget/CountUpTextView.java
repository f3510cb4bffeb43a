/*
 * Animated number display. setValue prepares a start, target and step, and CountUpHandler redraws
 * the text every 50 ms, adding step times direction until the target is reached, then prints the
 * exact target. animateTo restarts that loop for a page index. running is set by the handler and
 * keeps a repeated call for the same index from starting a second loop.
 */
package com.ixtelin.online.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class CountUpTextView extends TextView {
	private static final int STEPS = 20;
	private static final int MSG_UPDATE = 1;
	private static final int MSG_SET_INDEX = 2;

	double currentValue; // 从0开始递增到指定值
	double target;// 移动过程中target始终是增大，如果不是根据direction判断是减还是加
	double step;// 移动的步长。因小数会有误差，记得纠正
	private double targetValue;// 最终数据的大小。方便还原。
	int direction = 1;
	private int index = 0; // 页面显示时使用，防止反复初始化
	Handler handler = new CountUpHandler(this);
	boolean running;
	DecimalFormat format = new DecimalFormat("0.00");
	private int measuredHeight;
	private int locHeight;

	public CountUpTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CountUpTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public CountUpTextView(Context context) {
		super(context);
	}

	public void setLocHeight(int locHeight) {
		this.locHeight = locHeight;
	}

	public void setValue(double value) {
		currentValue = 0;
		// When the view isn't shown, target is 0, so the next update prints 0.00 and stops.
		target = isShown() ? value : 0;
		this.targetValue = value;
		// 步长保留两位小数；舍入为0时保留原始步长
		step = this.targetValue / STEPS;
		// For example, a value of 123 gives a step of 6.15. A value of 0.05 gives 0.0025, which
		// rounds to 0.00, so the unrounded 0.0025 is kept.
		step = new BigDecimal(step).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		if (step == 0) {
			step = this.targetValue / STEPS;
		}
	}

	final void animateTo(int currentIndex, int locHeight) {
		// direction and target change only when shouldReset or shouldIncrease return true;
		// otherwise the loop resumes toward the target set by setValue.
		if (this.index != currentIndex || !running) {
			this.index = currentIndex;
			if (shouldReset(locHeight)) {
				direction = -1;
				target = 0;
			} else if (shouldIncrease(locHeight)) {
				direction = 1;
				target = targetValue;
			}
			handler.sendEmptyMessage(MSG_UPDATE);
		}
	}

	private boolean shouldIncrease(int pager2) {
		return false;
	}

	private boolean shouldReset(int pager2) {
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuredHeight = this.getMeasuredHeight();
	}
}
