package com.alibaba.mobileim.ui.chat.view;

/**
 * The chat's message list as its presenter reaches it: positions, the loading state of a page, the
 * cloud (roaming) messages' loading tip and the end of paging.
 */
public interface IListView {

	void scollListToPosition(int position);

	void setListToPosition(int position);

	void setListAutoScroll(boolean autoScroll);

	/** A first page is loading. */
	void onLoadMsg();

	/** An earlier page is loading. */
	void onloadMoreMsg();

	/**
	 * Ends the loading state that onLoadMsg or onloadMoreMsg began.
	 */
	void finishLoadMsg();

	/**
	 * hideCloudView takes this tip away again.
	 */
	void showCloudView();

	void hideCloudView();

	/** There is no earlier page. */
	void onNoMoreMsg();
}
