/*
 * Shows all image messages of one conversation as full-screen pages in a ViewPager, opening at a
 * given message. onCreate closes the viewer when external storage is not mounted or no
 * conversation manager exists. onCreateView builds the pager and asks the conversation's message
 * loader for every image message. Its success callback fills mImageMsgList, finds the page of the
 * current message by msgId and time, and refreshes the adapter and counter through init. Each page
 * is an ImageDetailFragment; page changes and the save button reach live pages through
 * ImageDetailFragment's static instance list and current image id, while this class's two static
 * fields are shared by all its instances.
 */
package com.alibaba.mobileim.ui.imageviewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.ui.chat.ImageDetailFragment;
import com.alibaba.mobileim.ui.common.BaseFragment;
import com.alibaba.mobileim.ui.common.FragmentListener;
import com.alibaba.mobileim.utility.ResourceLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiImageFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
		ImageDetailFragment.OnImageFragmentListener {
	private static final String TAG = "MultiImageFragment";
	public static final String CONVERSATION_ID = "conversation_id";
	public static final String CURRENT_MESSAGE = "current_message";
	private static final String TITLE_VISIBLE = "title_visible";
	public static final int ACTIVITY_REQUEST_CODE = 24;
	/**
	 * Static, so it is created once in onCreate if still null and then kept across instances of
	 * this fragment.
	 */
	public static List<ImageDetailFragment> mImageFragmentInstanceList;
	/**
	 * 加载原图失败的message，这个列表在重新加载图片的时候会清空
	 */
	public static Map<Long, Boolean> mFailImageMap;
	private Context mContext;
	private View mImagePageLayout;
	private View mImageTitleShadowLayout;
	private TextView mTxtImagePage;
	ImagePagerAdapter mAdapter;
	ImageView mDefaultImageView;
	private ViewPager mPager;
	/**
	 * Index into mImageMsgList of the page on screen; it drives the counter text and the save
	 * button, and must stay below the list size.
	 */
	int mCurrentPage = 0;
	protected List<YWMessage> mImageMsgList = new ArrayList<YWMessage>();
	/**
	 * Obtained in onCreateView, handed to every page fragment by the adapter and recycled in
	 * onDestroy.
	 */
	private HighDefinitionImageLoader mHighDefinitionImageLoader;
	/**
	 * Position found by the load callback's search; it only changes on a match, so a load that
	 * finds no match keeps the earlier value (0 at first).
	 */
	int currentPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		String sdState = Environment.getExternalStorageState();
		// Toast duration 0 is Toast.LENGTH_SHORT; finish here only asks the host to remove this
		// fragment, so onCreate still returns normally.
		if (!android.os.Environment.MEDIA_MOUNTED.equals(sdState)) {
			Toast.makeText(mContext,
					ResourceLoader.getIdByName(getActivity(), "string", "aliwx_insert_sdcard"), 0).show();
			finish();
		} else {
			if (mImageFragmentInstanceList == null) {
				mImageFragmentInstanceList = new ArrayList<ImageDetailFragment>();
			}
			if (mFailImageMap == null) {
				mFailImageMap = new HashMap<Long, Boolean>();
			}
			if (WXAPI.getInstance().getConversationManager() == null) {
				finish();
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(ResourceLoader.getIdByName(getActivity(), "layout", "aliwx_multi_image_player"),
				container, false);
		mDefaultImageView = (ImageView) v.findViewById(ResourceLoader.getIdByName(mContext, "id",
				"image_detail_default_view"));
		mTxtImagePage = (TextView) v.findViewById(ResourceLoader.getIdByName(mContext, "id", "multi_image_textview"));
		mAdapter = new ImagePagerAdapter(getChildFragmentManager());
		mPager = (ViewPager) v.findViewById(ResourceLoader.getIdByName(mContext, "id", "multi_image_viewpager"));
		ViewGroup.LayoutParams layoutParams = null;
		// Both branches size the pager to the full display size in pixels; they differ only in how
		// the size is read.
		if (Build.VERSION.SDK_INT >= 14) {
			@SuppressWarnings("deprecation")
			android.graphics.Point point = new android.graphics.Point();
			getActivity().getWindowManager().getDefaultDisplay().getSize(point);
			int width = point.x;
			int height = point.y;
			layoutParams = mPager.getLayoutParams();
			if (layoutParams == null) {
				layoutParams = new ViewGroup.LayoutParams(width, height);
			} else {
				layoutParams.width = width;
				layoutParams.height = height;
			}
			mPager.setLayoutParams(layoutParams);
		} else {
			@SuppressWarnings("deprecation")
			int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
			@SuppressWarnings("deprecation")
			int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
			layoutParams = mPager.getLayoutParams();
			if (layoutParams == null) {
				layoutParams = new ViewGroup.LayoutParams(width, height);
			} else {
				layoutParams.width = width;
				layoutParams.height = height;
			}
			mPager.setLayoutParams(layoutParams);
		}
		mPager.setAdapter(mAdapter);
		// 50 pixel gap between pages; offscreen limit 1 keeps one neighbour page on each side
		// alive.
		mPager.setPageMargin(50);
		mPager.setOffscreenPageLimit(1);
		mPager.setOnPageChangeListener(this);
		mImagePageLayout = (View) v.findViewById(ResourceLoader.getIdByName(mContext, "id",
				"multi_image_textview_layout"));
		mHighDefinitionImageLoader = HighDefinitionImageLoader.getInstance();
		mImageTitleShadowLayout = v.findViewById(ResourceLoader.getIdByName(mContext, "id",
				"multi_image_shadow_view_layout"));
		View mBack = v.findViewById(ResourceLoader.getIdByName(mContext, "id", "title_back"));
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		View btn = v.findViewById(ResourceLoader.getIdByName(mContext, "id", "aliwx_title_button"));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list stays empty until the asynchronous load succeeds, and the index check
				// stops an out-of-range get.
				if (mImageMsgList.isEmpty() || mCurrentPage >= mImageMsgList.size()) {
					return;
				}
				YWMessage nowMessage = mImageMsgList.get(mCurrentPage);
				List<ImageDetailFragment> imageDetailFragmentInstanceList = ImageDetailFragment.getInstanceList();
				if (imageDetailFragmentInstanceList != null) {
					// Saves through the first live page whose image id equals the current
					// message's msgId; if none is alive, nothing happens.
					for (ImageDetailFragment imageDetailFragment : imageDetailFragmentInstanceList) {
						if (imageDetailFragment.getImageId() == nowMessage.getMsgId()) {
							imageDetailFragment.saveImage();
							break;
						}
					}
				}
			}
		});
		// Runs on the still-empty list, so the counter is formatted with 0 and 0 until the load
		// callback calls init again.
		init();
		// After recreation a saved message, if any, overrides the one in the arguments; title
		// visibility defaults to shown.
		if (savedInstanceState != null) {
			Message currentMessage = (Message) savedInstanceState.getSerializable(CURRENT_MESSAGE);
			if (currentMessage == null) {
				// 如果之前没有页面，则都清空
				if (mFailImageMap != null) {
					mFailImageMap.clear();
				}
				loadImageMessage(null);
			} else {
				loadImageMessage(currentMessage);
			}
			Boolean showTitle = Boolean.valueOf(savedInstanceState.getBoolean(TITLE_VISIBLE, true));
			if (showTitle.booleanValue()) {
				mImagePageLayout.setVisibility(View.VISIBLE);
				mImageTitleShadowLayout.setVisibility(View.VISIBLE);
			} else {
				mImagePageLayout.setVisibility(View.GONE);
				mImageTitleShadowLayout.setVisibility(View.GONE);
			}
		} else {
			if (mFailImageMap != null) {
				mFailImageMap.clear();
			}
			loadImageMessage(null);
		}
		return v;
	}

	/**
	 * Needs arguments holding CONVERSATION_ID; a non-null message wins over CURRENT_MESSAGE in the
	 * arguments. Without a manager or conversation it logs and returns without loading.
	 */
	private void loadImageMessage(final YWMessage message) {
		WxLog.i(TAG, "enter loadImageMessage");
		final Bundle arguments = getArguments();
		final String conversationID = arguments.getString(CONVERSATION_ID);
		if (WXAPI.getInstance().getConversationManager() == null) {
			WxLog.e(TAG, "loadImageMessage conversation manager is null");
			return;
		}
		final YWConversation conversationByID = WXAPI.getInstance().getConversationManager()
				.getConversationById(conversationID);
		if (conversationByID == null) {
			WxLog.e(TAG, "loadImageMessage conversation is null conversationID=" + conversationByID);
			return;
		}
		conversationByID.getMessageLoader().loadAllImageMessage(new IWxCallback() {

			@Override
			public void onSuccess(Object... result) {
				FragmentActivity activity = getActivity();
				// The callback can arrive after the activity is gone or finishing; it then changes
				// nothing.
				if (activity == null || activity.isFinishing()) {
					return;
				}
				// A null result closes the viewer.
				if (result == null) {
					finish();
					return;
				}
				YWMessage currentMessage = (YWMessage) arguments.getSerializable(CURRENT_MESSAGE);
				if (message != null) {
					// 如果向Fragment中传递了message,则以传入的为准。否则以arguments中传入的为准
					currentMessage = message;
				}
				List<YWMessage> msgList = (List<YWMessage>) result[0];
				if (currentMessage != null) {
					// 寻找当前Message的位置,对比这两个Message确定是否是同一个Message，主要通过msgId和time确定
					int size = msgList.size();
					final long msgId = currentMessage.getMsgId();
					final long time = currentMessage.getTime();
					// The loop does not break, so if several entries share msgId and time the last
					// one wins. Example: with 5 messages and a match at index 3, currentPage
					// becomes 3 and init shows 4 of 5.
					for (int i = 0; i < size; i++) {
						YWMessage ywMessage = msgList.get(i);
						if (ywMessage.getMsgId() == msgId && ywMessage.getTime() == time) {
							currentPage = i;
						}
					}
				}
				if (mDefaultImageView == null) {
					WxLog.e(TAG, "loadImageMessage mDefaultImageView is null ");
					return;
				}
				mDefaultImageView.setVisibility(View.GONE);
				mCurrentPage = currentPage;
				// Contents are replaced in place because the adapter reads this same list object.
				mImageMsgList.clear();
				mImageMsgList.addAll(msgList);

				// The adapter learns the new count before init calls setCurrentItem.
				mAdapter.notifyDataSetChanged();
				init();
			}

			@Override
			public void onProgress(int progress) {
				// The placeholder image shows while loading reports progress; a successful load
				// hides it again.
				mDefaultImageView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError(int code, String info) {

			}
		});
	}

	/**
	 * One page per entry of mImageMsgList; each getItem builds a new ImageDetailFragment sharing
	 * the single high-definition loader.
	 */
	class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mImageMsgList.size();
		}

		@Override
		public Fragment getItem(int position) {
			YWMessage YWMessage = mImageMsgList.get(position);
			return ImageDetailFragment.newInstance(YWMessage,mHighDefinitionImageLoader);
		}

	}

	/**
	 * Formats the counter as mCurrentPage + 1 of the list size (0 of 0 when empty), publishes the
	 * current image id, then jumps to the page without animation.
	 */
	final void init() {
		if (mImageMsgList.isEmpty()) {
			mTxtImagePage.setText(String.format(getResources().getString(
					ResourceLoader.getIdByName(mContext, "string", "aliwx_multi_image_brower")), 0, 0));
		} else {
			mTxtImagePage.setText(String.format(getResources().getString(
					ResourceLoader.getIdByName(mContext, "string", "aliwx_multi_image_brower")),
					(mCurrentPage + 1), mImageMsgList.size()));
		}
		if (!mImageMsgList.isEmpty()) {
			ImageDetailFragment.setCurrentImageId(mImageMsgList.get(mCurrentPage).getMsgId());
		}
		mPager.setCurrentItem(mCurrentPage, false);
		mAdapter.notifyDataSetChanged();
	}

	public static MultiImageFragment newInstance() {
		return new MultiImageFragment();
	}

	/**
	 * Does not finish the activity: it asks a host implementing FragmentListener to remove this
	 * fragment, and does nothing with other hosts.
	 */
	final void finish() {
		FragmentActivity activity = getActivity();
		if (activity instanceof FragmentListener) {
			((FragmentListener) activity).removeMultiImageFragment();
		}
	}

	@Override
	public void onDestroy() {
		// Clears ImageDetailFragment's static instance list and recycles the shared loader before
		// dropping the messages.
		ImageDetailFragment.clearInstanceList();
		if (mHighDefinitionImageLoader != null) {
			mHighDefinitionImageLoader.recycle();
		}
		if (mImageMsgList != null)
			mImageMsgList.clear();
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Every live page fragment learns the new image id. Example: swiping from index 2 to 3 of 10
	 * hides the title bar, since the page changed, and the counter shows 4 of 10.
	 */
	@Override
	public void onPageSelected(int position) {
		List<ImageDetailFragment> imageDetailFragmentInstanceList = ImageDetailFragment.getInstanceList();
		long currentImageId = mImageMsgList.get(position).getMsgId();
		ImageDetailFragment.setCurrentImageId(currentImageId);
		if (imageDetailFragmentInstanceList != null) {
			for (ImageDetailFragment fragment : imageDetailFragmentInstanceList) {
				fragment.pageChanged(currentImageId);
			}
		}
		if (mCurrentPage != position) {
			mImagePageLayout.setVisibility(View.GONE);
			mImageTitleShadowLayout.setVisibility(View.GONE);
		}
		mCurrentPage = position;
		mTxtImagePage.setText(String.format(getResources().getString(
				ResourceLoader.getIdByName(mContext, "string", "aliwx_multi_image_brower")), (mCurrentPage + 1),
				mImageMsgList.size()));
	}

	@Override
	public void onSingleTouch() {
		// A single tap shows or hides the counter bar and its shadow together.
		if (mImagePageLayout.getVisibility() != View.VISIBLE) {
			mImagePageLayout.setVisibility(View.VISIBLE);
			mImageTitleShadowLayout.setVisibility(View.VISIBLE);
		} else {
			mImagePageLayout.setVisibility(View.GONE);
			mImageTitleShadowLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDialogClick() {

	}

	@Override
	public boolean onBackPressed() {
		// Consumes the back press after asking the host to remove this fragment.
		finish();
		return true;
	}

	@Override
	public void onShow() {

	}
}
