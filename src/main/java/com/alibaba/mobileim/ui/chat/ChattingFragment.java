/*
 * Builds the chat view and hands most of the work to NormalChattingDetailPresenter. The presenter
 * gets the view and this fragment as IChattingDetailView, loads the messages and is given the
 * adapter. It then calls back here to move the list, show the progress and the cloud banner, mark
 * the end of the history, or ask for a check code. ChattingReplayBar sends through sendMessage and
 * gets picture results through onFragmentResult, which ChattingActivity also calls. If initView
 * fails, the bare view is returned and replyBar stays null; the life-cycle methods test for that
 * before touching the presenter or the bar.
 */
package com.alibaba.mobileim.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.ui.CheckCodeActivity;
import com.alibaba.mobileim.ui.CheckCodeFragment;
import com.alibaba.mobileim.ui.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.ui.chat.view.IChattingDetailView;
import com.alibaba.mobileim.ui.chat.view.IListView;
import com.alibaba.mobileim.ui.chat.widget.ChattingReplayBar;
import com.alibaba.mobileim.ui.chat.widget.IChattingReply;
import com.alibaba.mobileim.utility.ResourceLoader;

import java.util.List;

/**
 * The chat screen of a conversation (its extras, ChattingDetailPresenter's, are the arguments):
 * the title, the messages (earlier pages load when the list is scrolled to its top), and the reply
 * bar. A message held back for a check code opens the check (CheckCodeActivity) and is sent again
 * once it is passed.
 */
public class ChattingFragment extends AspectChattingFragment implements IChattingDetailView, IListView,
		IChattingReply {
	/**
	 * Sent both in the extras and as the request code, so onActivityResult can tell the check's
	 * result from picture results.
	 */
	static final int CHECK_CODE_REQUEST = 25;
	private NormalChattingDetailPresenter presenter;
	private ChattingReplayBar replyBar;
	private ChattingDetailAdapter adapter;
	private ListView listView;
	private View progress;
	private View cloudView;
	/**
	 * noMoreMsg is set by the presenter and never cleared here; loading runs from onLoadMsg to
	 * finishLoadMsg. Together they keep the scroll listener from asking for earlier pages twice or
	 * past the first message.
	 */
	private boolean noMoreMsg;
	private boolean loading;

	private int id(String type, String name) {
		return ResourceLoader.getIdByName(getActivity(), type, name);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(id("layout", "aliwx_chatting_detail"), container, false);
		presenter = new NormalChattingDetailPresenter(getActivity(), getArguments(), view, this);
		if (!presenter.initView()) {
			return view;
		}
		((TextView) view.findViewById(id("id", "chat_title"))).setText(presenter.getConversationName());
		view.findViewById(id("id", "chat_back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		progress = view.findViewById(id("id", "progress"));
		cloudView = view.findViewById(id("id", "update_message_layout"));
		listView = (ListView) view.findViewById(id("id", "chat_list"));
		replyBar = new ChattingReplayBar(getActivity(), this, view, this,
				presenter.getConversation().getConversationId(), presenter);
		replyBar.initReplyBar();
		// The adapter keeps this same list object and reads it on every draw.
		List<YWMessage> messages = presenter.loadInfo(this);
		adapter = new ChattingDetailAdapter(getActivity(), this, messages, presenter, new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Only a view tagged with an Integer position reaches the presenter; the long
				// click is consumed either way.
				if (v.getTag() instanceof Integer) {
					presenter.onItemLongClick((Integer) v.getTag(), v);
				}
				return true;
			}
		});
		presenter.setAdapter(adapter);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
				presenter.onItemClick(position, item);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View item, int position, long id) {
				presenter.onItemLongClick(position, item);
				return true;
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView list, int scrollState) {
				// Fires when a touch scroll or a fling starts while the first row is visible.
				if (scrollState != SCROLL_STATE_IDLE && list.getFirstVisiblePosition() == 0 && !noMoreMsg
						&& !loading) {
					presenter.loadMoreMsg();
				}
			}

			@Override
			public void onScroll(AbsListView list, int first, int visible, int total) {
				// For example, first 10 plus visible 8 against total 18 gives true, while a total
				// of 19 gives false.
				presenter.setLastVisible(first + visible >= total);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// replyBar is null only when initView failed; then neither the presenter nor the bar is
		// resumed, paused or destroyed.
		if (replyBar != null) {
			presenter.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (replyBar != null) {
			presenter.onPause();
			replyBar.onPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (replyBar != null) {
			presenter.onDestroy();
			replyBar.recycle();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK resends the messages held for the check; any other result clears the
		// presenter's check-code flag.
		if (requestCode == CHECK_CODE_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				presenter.resendCheckcodeMsgs();
			} else {
				presenter.resetCheckcodeFlag();
			}
		} else {
			// Other requests, such as the camera or the album, take the same path as the
			// activity's results.
			onFragmentResult(requestCode, resultCode, data);
		}
	}

	/** A result of the camera, the album or the picture viewer for the reply bar. */
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are dropped, so the reply bar sees only RESULT_OK.
		if (resultCode == Activity.RESULT_OK) {
			replyBar.onActivityResult(requestCode, data);
		}
	}

	@Override
	public boolean onBackPressed() {
		// True only when the reply bar had something to hide; the activity then stays open.
		return replyBar != null && replyBar.hideReplyBar();
	}

	@Override
	public void onShow() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onNeedAuthCheck(long msgId, String cvsId, String sessionId) {
		startActivityForResult(new Intent(getActivity(), CheckCodeActivity.class).putExtra(
				CheckCodeFragment.EXTRA_SESSION_ID, sessionId).putExtra(CheckCodeFragment.REQUEST_CODE,
				CHECK_CODE_REQUEST), CHECK_CODE_REQUEST);
	}

	@Override
	public void hidKeyBoard() {
		replyBar.hideKeyBoard();
	}

	@Override
	public void scollListToPosition(int position) {
		listView.setSelection(position);
	}

	@Override
	public void setListToPosition(int position) {
		listView.setSelection(position);
	}

	@Override
	public void setListAutoScroll(boolean autoScroll) {
		// Always-scroll keeps the list at the bottom as rows are added; disabled lets the user
		// read older messages while new ones arrive.
		listView.setTranscriptMode(autoScroll ? AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL
				: AbsListView.TRANSCRIPT_MODE_DISABLED);
	}

	@Override
	public void onLoadMsg() {
		loading = true;
		progress.setVisibility(View.VISIBLE);
	}

	@Override
	public void onloadMoreMsg() {
		onLoadMsg();
	}

	@Override
	public void finishLoadMsg() {
		loading = false;
		progress.setVisibility(View.GONE);
	}

	@Override
	public void showCloudView() {
		cloudView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideCloudView() {
		cloudView.setVisibility(View.GONE);
	}

	@Override
	public void onNoMoreMsg() {
		noMoreMsg = true;
	}

	@Override
	public void sendMessage(YWMessage message) {
		presenter.sendMsg(message);
		// Jumps to the last row after the presenter has taken the message.
		listView.setSelection(adapter.getCount() - 1);
	}

	@Override
	public void onReplyBarClick() {
		listView.setSelection(adapter.getCount() - 1);
	}

	/** The peer is not told what the user is doing: the IM server takes no input states. */
	@Override
	public void onPrepareMsg(int type) {
	}

	@Override
	public void stopPrepareMsg(int type) {
	}
}
