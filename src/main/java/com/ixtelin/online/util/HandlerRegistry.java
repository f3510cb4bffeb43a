package com.ixtelin.online.util;

import android.os.Handler;

/**
 * Adds a screen's handler to the ones MessageCenter delivers to, and takes it off again.
 */
public class HandlerRegistry {

	/**
	 * Both calls act on the one MessageCenter instance; pass unregister the same handler object
	 * that register was given.
	 */
	public void register(Handler handler) {
		MessageCenter.getInstance().addHandler(handler);
	}

	public void unregister(Handler handler) {
		MessageCenter.getInstance().removeHandler(handler);
	}
}
