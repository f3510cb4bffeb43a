package com.alibaba.mobileim.ui.imageviewer;

import android.net.Uri;

import com.alibaba.mobileim.conversation.YWMessage;

/**
 * The activity that shows the chat's picture viewers: a picture picked (album uri) or taken
 * (photo path) to confirm before it is sent (ImageViewerFragment; its result comes back with
 * requestCode), and the pictures of a conversation from one of them (MultiImageFragment).
 */
public interface ImageViewerListener {

	void showImageViewerFragment(int requestCode, String action, Uri uri);

	/**
	 * The same as the uri form, for a picture on disk such as a camera photo.
	 */
	void showImageViewerFragment(int requestCode, String action, String path);

	/**
	 * message is the picture among the conversation's that the viewer starts at.
	 */
	void showMultiImageViewerFragment(int requestCode, String conversationId, YWMessage message);
}
