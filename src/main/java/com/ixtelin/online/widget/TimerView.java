package com.ixtelin.online.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Counts a time left down to zero once a second, shown as hours, minutes and seconds, e.g.
 * 90061000 ms as "25:01:01". Stops at "00:00:00".
 */
public class TimerView extends TextView {

	/**
	 * A deadline on the elapsedRealtime clock, so changing the wall-clock time does not shift the
	 * countdown.
	 */
	private long endAt;
	private boolean running;

	private final Runnable tick = new Runnable() {

		@Override
		public void run() {
			// A tick that runs after stopCountDown does nothing and posts nothing more.
			if (!running) {
				return;
			}
			long left = endAt - SystemClock.elapsedRealtime();
			if (left <= 0) {
				running = false;
				show(0);
			} else {
				show(left);
				// Next update when the shown second changes.
				postDelayed(this, left % 1000 == 0 ? 1000 : left % 1000);
			}
		}
	};

	public TimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows millis left and counts down from there, replacing any countdown in progress.
	 */
	public void startCountDown(long millis) {
		// Stopping first drops any tick still queued, so two tick loops never run at once.
		stopCountDown();
		endAt = SystemClock.elapsedRealtime() + millis;
		running = true;
		// The first run shows the time at once instead of a second later.
		tick.run();
	}

	public void stopCountDown() {
		running = false;
		removeCallbacks(tick);
	}

	public void startTimer(long millis) {
		startCountDown(millis);
	}

	public void setTimeLeft(long millis) {
		startCountDown(millis);
	}

	public void a(long millis) {
		startCountDown(millis);
	}

	private void show(long millis) {
		// Rounds up to whole seconds, so 1500 ms shows "00:00:02" and only 0 or less shows
		// "00:00:00".
		long seconds = (millis + 999) / 1000;
		setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
	}
}
