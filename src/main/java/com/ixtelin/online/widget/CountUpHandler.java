/*
 * Drives CountUpTextView's count animation on the thread whose Looper it was created on. Message 1
 * draws the current value, steps it and schedules itself again 50 ms later until the target is
 * reached. Message 2 forwards arg1 and arg2 to animateTo.
 */
package com.ixtelin.online.widget;

import android.os.Handler;
import android.os.Message;

class CountUpHandler extends Handler {
	final CountUpTextView owner;

	CountUpHandler(CountUpTextView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: // 刷新数值
			// Multiplying by direction lets one test serve both ways: when counting down with
			// direction -1 and target 0, the loop runs while currentValue is above 0.
			if (owner.direction * owner.currentValue < owner.target) {
				owner.running = true;
				owner.setText(owner.format.format(owner.currentValue));
				owner.currentValue += owner.step * owner.direction;
				owner.handler.sendEmptyMessageDelayed(1, 50L);
			} else {
				owner.running = false;
				// The last frame prints the target itself, so step rounding never shows in the
				// final text.
				owner.setText(owner.format.format(owner.target));
			}
			break;
		case 2:
			owner.animateTo(msg.arg1, msg.arg2);
			break;
		}
	}
}
