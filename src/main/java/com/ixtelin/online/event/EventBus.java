package com.ixtelin.online.event;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs posted events one at a time on a background thread, handing each to the listener that was
 * set when it was posted. Listeners send their results back through MessageCenter.
 */
public class EventBus {

	public interface EventBusListener {
		void onEvent(Event event);
	}

	private static EventBus instance;

	/**
	 * A single thread runs events one at a time in posting order. It is a daemon, so it never
	 * keeps the process alive.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "EventBus");
			thread.setDaemon(true);
			return thread;
		}
	});
	/**
	 * Volatile, so a listener set on one thread is seen by posts from another.
	 */
	private volatile EventBusListener listener;

	private EventBus() {
	}

	/**
	 * Synchronized so two first callers cannot create two buses.
	 */
	public static synchronized EventBus getInstance() {
		if (instance == null) {
			instance = new EventBus();
		}
		return instance;
	}

	public void setListener(EventBusListener listener) {
		this.listener = listener;
	}

	/**
	 * An event posted with no listener set is dropped.
	 */
	public void post(final Event event) {
		// Read once, so the event goes to the listener set at post time even if another is set
		// before it runs.
		final EventBusListener target = listener;
		if (target == null || event == null) {
			return;
		}
		executor.execute(new Runnable() {

			@Override
			public void run() {
				target.onEvent(event);
			}
		});
	}
}
