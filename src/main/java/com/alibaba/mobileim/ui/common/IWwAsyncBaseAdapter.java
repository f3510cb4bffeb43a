package com.alibaba.mobileim.ui.common;

/**
 * A list adapter of the IM screens whose rows load parts (pictures, contacts) in the background.
 */
public interface IWwAsyncBaseAdapter {

	/**
	 * Redraws only; AsyncLoadImageViewTask calls it when a picture arrives.
	 */
	void notifyDataSetChanged();

	/** Redraws the rows and starts loading what they lack. */
	void notifyDataSetChangedWithAsyncLoad();

	/** Starts loading what the rows shown lack. */
	void loadAsyncTask();
}
