package com.ixtelin.online.util;

import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide message hub. Its callback may be called on any thread: it sends a copy of the message
 * to every handler registered through HandlerRegistry, so each screen gets it on its own thread.
 */
public class MessageCenter {

	private static MessageCenter instance;

	/**
	 * Copy-on-write lets handlers be added or removed on other threads while the callback
	 * iterates.
	 */
	private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();
	private final Handler.Callback callback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			for (Handler handler : handlers) {
				// A Message can be in only one queue at a time, so each handler needs its own
				// copy.
				Message copy = Message.obtain(msg);
				handler.sendMessage(copy);
			}
			// True tells the owning Handler the message was consumed; with no handlers registered
			// it falls through.
			return !handlers.isEmpty();
		}
	};

	private MessageCenter() {
	}

	/**
	 * Synchronized so two threads cannot each create an instance.
	 */
	public static synchronized MessageCenter getInstance() {
		if (instance == null) {
			instance = new MessageCenter();
		}
		return instance;
	}

	public Handler.Callback getCallback() {
		return callback;
	}

	void addHandler(Handler handler) {
		if (handler != null && !handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	void removeHandler(Handler handler) {
		handlers.remove(handler);
	}
}
