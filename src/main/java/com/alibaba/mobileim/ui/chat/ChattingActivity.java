/*
 * Holds three fragment containers: the chat, the picture being picked, and the conversation's
 * picture pages. ChattingFragment and the viewers reach the activity through the listener
 * interfaces it implements. Viewer results come back via onFragmentResult and go on to the chat
 * fragment. Taps on the pages come in through OnImageFragmentListener and go to the open
 * MultiImageFragment. multiImageFragment is set when the pages are shown and cleared when they are
 * removed, so the tap relays do nothing while no viewer is open.
 */
package com.alibaba.mobileim.ui.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.common.BaseFragment;
import com.alibaba.mobileim.ui.common.FragmentListener;
import com.alibaba.mobileim.ui.imageviewer.ImageViewerFragment;
import com.alibaba.mobileim.ui.imageviewer.ImageViewerListener;
import com.alibaba.mobileim.ui.imageviewer.MultiImageFragment;
import com.alibaba.mobileim.utility.ResourceLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat activity (the UI API's chat intent opens it; its extras are ChattingDetailPresenter's):
 * the chat fragment, and over it the picture to send (ImageViewerFragment, its result going to the
 * reply bar) and the conversation's pictures (MultiImageFragment, whose pages' taps it relays).
 * The back key goes to the fragment on top first.
 */
public class ChattingActivity extends BaseActivity implements FragmentListener, ImageViewerListener,
		ImageDetailFragment.OnImageFragmentListener {
	private ChattingFragment chattingFragment;
	private MultiImageFragment multiImageFragment;

	private int id(String name) {
		return ResourceLoader.getIdByName(this, "id", name);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceLoader.getIdByName(this, "layout", "aliwx_chatting"));
		FragmentManager fm = getSupportFragmentManager();
		// After a restart the manager has already restored the chat fragment in its container, so
		// a new one is made only when none is found; otherwise a second chat would be added.
		chattingFragment = (ChattingFragment) fm.findFragmentById(id("wx_chat_container"));
		if (chattingFragment == null) {
			chattingFragment = new ChattingFragment();
			// Missing extras become an empty bundle so the fragment always has arguments to read.
			chattingFragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
			fm.beginTransaction().add(id("wx_chat_container"), chattingFragment).commit();
		}
	}

	@Override
	public void showImageViewerFragment(int requestCode, String action, Uri uri) {
		Bundle data = new Bundle();
		data.putParcelable(ImageViewerFragment.EXTRA_DATA, uri);
		showImageViewer(requestCode, action, data);
	}

	@Override
	public void showImageViewerFragment(int requestCode, String action, String path) {
		Bundle data = new Bundle();
		data.putString(ImageViewerFragment.EXTRA_DATA, path);
		showImageViewer(requestCode, action, data);
	}

	private void showImageViewer(int requestCode, String action, Bundle data) {
		ImageViewerFragment fragment = ImageViewerFragment.newInstance();
		// Relies on newInstance giving the fragment an arguments bundle; the uri or path, the
		// action and the request code are added to it.
		fragment.getArguments().putAll(data);
		fragment.getArguments().putString(ImageViewerFragment.ACTION, action);
		fragment.getArguments().putInt(ImageViewerFragment.RequestCode, requestCode);
		// replace, so a second picture takes the place of the first viewer in that container.
		getSupportFragmentManager().beginTransaction().replace(id("wx_image_pick_container"), fragment).commit();
	}

	@Override
	public void showMultiImageViewerFragment(int requestCode, String conversationId, YWMessage message) {
		// Kept in the field so taps and removal can reach it; a second call replaces both the
		// viewer in the container and this reference.
		multiImageFragment = MultiImageFragment.newInstance();
		Bundle args = new Bundle();
		args.putString(MultiImageFragment.CONVERSATION_ID, conversationId);
		args.putSerializable(MultiImageFragment.CURRENT_MESSAGE, message);
		multiImageFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(id("wx_image_view_container"), multiImageFragment)
				.commit();
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the chat fragment, which passes only RESULT_OK ones on to the reply
		// bar.
		chattingFragment.onFragmentResult(requestCode, resultCode, data);
	}

	@Override
	public void removeImageFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(id("wx_image_pick_container"));
		if (fragment != null) {
			getSupportFragmentManager().beginTransaction().remove(fragment).commit();
		}
	}

	/**
	 * Removes the viewer, then its pages (which support-v4 r7 keeps in the activity's manager; the
	 * viewer's pager saves their state as it goes).
	 */
	@Override
	public void removeMultiImageFragment() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		List<Fragment> fragments = new ArrayList<Fragment>();
		// The field may already be null and pages may already be gone; the null and isAdded checks
		// skip those, so the transaction only removes fragments this manager holds.
		fragments.add(multiImageFragment);
		fragments.addAll(ImageDetailFragment.getInstanceList());
		for (Fragment fragment : fragments) {
			if (fragment != null && fragment.isAdded()) {
				transaction.remove(fragment);
			}
		}
		transaction.commit();
		// Cleared so onSingleTouch and onDialogClick stop relaying once the viewer is gone.
		multiImageFragment = null;
	}

	@Override
	public void onSingleTouch() {
		if (multiImageFragment != null) {
			multiImageFragment.onSingleTouch();
		}
	}

	@Override
	public void onDialogClick() {
		if (multiImageFragment != null) {
			multiImageFragment.onDialogClick();
		}
	}

	@Override
	public void onBackPressed() {
		// The picture pages are asked first, then the picked picture; the first fragment that
		// consumes the key ends the handling.
		for (String container : new String[] { "wx_image_view_container", "wx_image_pick_container" }) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(id(container));
			if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
				return;
			}
		}
		// The activity closes only when the chat fragment's reply bar had nothing to hide.
		if (!chattingFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}
}
