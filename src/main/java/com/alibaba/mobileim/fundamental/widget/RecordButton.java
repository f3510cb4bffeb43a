package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The reply bar's "hold to talk" button; ChattingRecordBar records while it is held.
 */
public class RecordButton extends Button {

	/**
	 * This behaves as a plain Button; the hold is handled by whoever uses it.
	 */
	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
