/*
 * A timer task that sends an empty message with what 0 to the slider's handler, so the work runs
 * on that handler's thread.
 */
package com.ixtelin.online.slideimage;

import java.util.TimerTask;

class SliderHandlerTask extends TimerTask {

	final SliderLayout slider;

	SliderHandlerTask(SliderLayout slider) {
		this.slider = slider;
	}

	@Override
	public void run() {
		slider.handler.sendEmptyMessage(0);
	}

}
