/*
 * Touch listener for ChatFoot's text field that hides the emoji panel on each touch.
 */
package com.ixtelin.online.emotion;

import android.view.MotionEvent;
import android.view.View;

class EmojiHideTouchListener implements View.OnTouchListener {
	final ChatFoot chatFoot;

	EmojiHideTouchListener(ChatFoot chatfooter) {
		chatFoot = chatfooter;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionevent) {
		// 8 is View.GONE; returning false lets the field still handle the touch.
		chatFoot.emojiFoot.setVisibility(8);
		return false;
	}
}
