/*
 * A timer task that calls resumeAutoCycle on its slider when the timer fires, on the timer's own
 * thread.
 */
package com.ixtelin.online.slideimage;

import java.util.TimerTask;

class SliderCycleTask extends TimerTask {

	final SliderLayout slider;

	SliderCycleTask(SliderLayout slider) {
		this.slider = slider;
	}

	@Override
	public void run() {
		slider.resumeAutoCycle();
	}

}
