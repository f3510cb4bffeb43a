/*
 * Drives the chat input bar. It switches between typed text and voice recording. It opens either
 * an attachment grid (camera, album and items from an AspectChattingFragment) or an emoticon panel
 * with static and GIF pages. It turns input into YWMessage objects handed to
 * IChattingReply.sendMessage. Button clicks hide the keyboard and queue an EXPAND_SHOW or
 * FACE_SHOW message on MyHandler 150 ms later; touches on the input and showKeyboard remove those
 * messages. Grid, emoticon layout and scrollers are inflated from ViewStubs on first display, so
 * initReplyBar must run before the other methods, and onPause stores tab choices, pages and unsent
 * text for the next bar to restore.
 */
package com.alibaba.mobileim.ui.chat.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.channel.util.UTWrapper;
import com.alibaba.mobileim.channel.util.WXThreadPoolMgr;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.fundamental.widget.PageControlView;
import com.alibaba.mobileim.fundamental.widget.RecordButton;
import com.alibaba.mobileim.fundamental.widget.ViewScroller;
import com.alibaba.mobileim.ui.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.ui.common.clipboard.AbstractPasteListener;
import com.alibaba.mobileim.ui.common.clipboard.ClipboardEditText;
import com.alibaba.mobileim.ui.imageviewer.ImageViewerListener;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.LRUMap;
import com.alibaba.mobileim.utility.MediaTools;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.ResourceLoader;
import com.alibaba.mobileim.utility.SmilyCache;
import com.alibaba.mobileim.utility.Util;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also acts as the touch listener of the input field; see onTouch.
 */
public class ChattingReplayBar implements View.OnTouchListener {

	private static final String TAG = ChattingReplayBar.class.getSimpleName();

	/**
	 * Receives built messages and the prepare, stop-prepare and click notifications; it is also
	 * handed to ChattingRecordBar.
	 */
	IChattingReply reply;

	private View mContentView;

	/**
	 * Static, so the text-or-voice mode is shared by every bar instance and carries into the next
	 * one. initReplyBar reads it to pick the starting mode, and MyTextWatcher shows the send
	 * button only while it is true.
	 */
	static boolean currentTextInput = true;

	Activity context;

	ChattingRecordBar recordBar;

	/**
	 * Assigned on a pool thread when the camera item is chosen, read in onActivityResult for
	 * CAMERA_WITH_DATA and reset to null there.
	 */
	File imageTempFile;

	ClipboardEditText mInputText;
	// 表情
	SmilyCache smilyManager;

	private LayoutInflater inflator;

	/**
	 * Line limit from the aliwx_max_chat_inputtext_lines integer resource; voice mode drops the
	 * input to one line and text mode restores this value.
	 */
	int edittextMaxLines;

	/**
	 * Holds PAGE_SMILY_NORMAL or PAGE_SMILY_GIF, restored from preferences and saved in onPause;
	 * it decides which tab is checked first and which page field the page control updates.
	 */
	int selectedSmily;

	RadioButton smilyButton;

	RadioButton gifButton;

	/**
	 * 加号按钮
	 */
	CheckBox mExpandView;

	/**
	 * 表情按钮
	 */
	CheckBox mFaceView;
	/**
	 * 录音按钮
	 */
	CheckBox mRecordView;
	/**
	 * 当使用表情时，暂时保存已经输入到编辑框的文字，恢复键盘输入时使用。
	 */
	String mCurrentText;

	private InputMethodManager imm;

	private View radioGroup;

	/**
	 * 添加的两个按钮，拍摄、图片
	 */
	private ArrayList<HashMap<String, Object>> mGridList;

	private ViewGroup mSmileLayout;
	private ViewScroller smilyScroller;
	private ViewScroller gifScroller;
	/**
	 * 发送按钮
	 */
	Button mSendButton;

	private GridView mGridView;

	private GridViewAdapter mGridAdapter;

	/**
	 * Used only for getConversation, whose result is passed to the fragment's reply bar item
	 * methods.
	 */
	NormalChattingDetailPresenter mPresenter;

	/**
	 * Conversation key; joined with the login user id it forms the key into mCacheMsg.
	 */
	private String mCacheKey;

	/**
	 * Keys of each grid item map: a drawable resource id, a label, and an Integer id that
	 * GridViewAdapter.getItemId returns and onItemClick switches on.
	 */
	public static final String ItemImage = "ItemImage";

	public static final String ItemText = "ItemText";
	public static final String ItemId = "id";

	/**
	 * Subtracted from an extra grid item's id before the item is passed on, so an item with id 7
	 * reaches onReplyBarItemClick as item 2.
	 */
	public static final int REPLY_BAR_ID_INDEX = 5;

	/**
	 * EXPAND_SHOW and FACE_SHOW are handler message codes: MyHandler calls showGridView or
	 * showSmilyImage for them. ID_CAMERA and ID_ALBUM are the ids of the two built-in grid items.
	 */
	private static final int EXPAND_SHOW = 2; 
	private static final int ID_CAMERA = 3; 
	private static final int ID_ALBUM = 4; 
	private static final int FACE_SHOW = 5; 

	/**
	 * The two values selectedSmily can take.
	 */
	private static final int PAGE_SMILY_NORMAL = 0; 

	private static final int PAGE_SMILY_GIF = 1; 

	/**
	 * Request codes 1 and 2 start the camera and album activities. Codes 3 and 4 are used to open
	 * the image viewer, and the viewer's results with those codes carry the files that
	 * dealWithImage sends.
	 */
	private static final int CAMERA_WITH_DATA = 1; 

	private static final int PHOTO_PICKED_WITH_DATA = 2; 

	public static final int IMAGE_CAMERA_WITH_DATA = 3;

	private static final int IMAGE_PHOTO_PICKED_WITH_DATA = 4;

	private RadioButton mEmotion;


	/**
	 * Static and shared by all bars: unsent text keyed by conversation key plus login user id,
	 * written in onPause and removed in recoverCacheMsg. The map is constructed with 20.
	 */
	private static Map<String, String> mCacheMsg = new LRUMap<String, String>(
			20);

	Fragment mFragment;
	/**
	 * Last page shown in the GIF and static emoticon scrollers, updated by the page control
	 * callback and saved in onPause.
	 */
	int selectedGifSmilyPage;
	int selectedSmilyPage;
	private PageControlView smilyControl;

	/**
	 * Items returned by the fragment's getReplyBarItems, kept so onItemClick can match a clicked
	 * id against them.
	 */
	ArrayList<HashMap<String, Object>> extraItemMapList;

	private String pageName;

	/**
	 * Only stores its arguments and fetches the SmilyCache instance; no view is looked up until
	 * initReplyBar.
	 */
	public ChattingReplayBar(Activity context, Fragment fragment,
			View contentView, IChattingReply reply, String key,
			NormalChattingDetailPresenter presenter) {
		mCacheKey = key;
		this.reply = reply;
		this.mFragment = fragment;
		smilyManager = SmilyCache.getInstance();
		this.context = context;
		mContentView = contentView;
		mPresenter = presenter;
		pageName = "Chat";
	}

	/**
	 * Looks up the views, restores per-user emoticon preferences, and wires the expand, voice,
	 * emoticon, input and send controls. It then restores cached text and applies the shared
	 * text-or-voice mode.
	 */
	public void initReplyBar() {
		RecordButton recordbutton = (RecordButton) mContentView
				.findViewById(ResourceLoader.getIdByName(context, "id",
						"chat_record"));
		ViewStub stub = (ViewStub) mContentView
				.findViewById(ResourceLoader.getIdByName(context, "id",
						"record_dialog_stub"));
		recordBar = new ChattingRecordBar(context, recordbutton, stub, reply);
		// Preference keys end with the login user id, so each account keeps its own emoticon tab
		// and pages.
		selectedGifSmilyPage = PrefsTools.getIntPrefs(context,
				"replybar_selected_gif_page"
						+ WXAPI.getInstance().getLoginUserId());
		selectedSmily = PrefsTools.getIntPrefs(context,
				"replybar_selected_smily"
						+ WXAPI.getInstance().getLoginUserId());
		selectedSmilyPage = PrefsTools.getIntPrefs(context,
				"replybar_selected_smily_page"
						+ WXAPI.getInstance().getLoginUserId());
		inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		edittextMaxLines = context.getResources().getInteger(
				ResourceLoader.getIdByName(context, "integer",
						"aliwx_max_chat_inputtext_lines"));
		mExpandView = (CheckBox) mContentView.findViewById(ResourceLoader
				.getIdByName(context, "id", "reply_bar_expand"));
		mExpandView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening or closing the grid forces text mode and first refills the input from
				// mCurrentText.
				currentTextInput = true;
				setContentText();
				if (context.isFinishing()) {
					return;
				}
				// A CheckBox toggles before its click listener runs, so checked here means the
				// grid is being opened.
				if (mExpandView.isChecked()) {
					/**
					 * 底部展开来,先把键盘关闭再显示底部布局
					 */
					hideKeyBoard();
					// Drops a queued emoticon panel so only the grid appears; the grid shows 150
					// ms later through EXPAND_SHOW, after the keyboard hide request.
					handler.removeMessages(FACE_SHOW);
					hideRecordWindow();
					hideSmily();
					hideFaceWindow();
					handler.sendEmptyMessageDelayed(EXPAND_SHOW, 150);
					reply.onReplyBarClick();
				} else {
					// 关闭展开来的底部布局
					hideWindow();
				}
			}
		});

		mRecordView = (CheckBox) mContentView.findViewById(ResourceLoader
				.getIdByName(context, "id", "reply_bar_record"));
		mRecordView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击语音切换按钮
				if (mRecordView.isChecked()) {
					// Voice mode: the record bar replaces the input and send button.
					// currentTextInput becomes false, so the watcher keeps the send button hidden.
					mInputText.setVisibility(View.GONE);
					mSendButton.setVisibility(View.GONE);
					mRecordView.setVisibility(View.VISIBLE);

					mInputText.setMaxLines(1);
					recordBar.setVisibility(View.VISIBLE);
					hideWindow();
					hideKeyBoard();
					currentTextInput = false;
				} else {
					// 恢复键盘输入，恢复模式
					mInputText.setVisibility(View.VISIBLE);
					// Back in text mode, the send button replaces the voice toggle only when text
					// is already present, the same rule MyTextWatcher applies.
					if (mInputText.getText().length() > 0) {
						mSendButton.setVisibility(View.VISIBLE);
						mRecordView.setVisibility(View.GONE);
					} else {
						mRecordView.setVisibility(View.VISIBLE);
						mSendButton.setVisibility(View.GONE);
					}
					mInputText.setMaxLines(edittextMaxLines);
					recordBar.setVisibility(View.GONE);
					showKeyboard();
					currentTextInput = true;
					setContentText();
				}
				reply.onReplyBarClick();
			}
		});

		mFaceView = (CheckBox) mContentView.findViewById(ResourceLoader
				.getIdByName(context, "id", "face_button"));
		mFaceView.setOnClickListener(new View.OnClickListener() {
			//先把键盘关闭再显示底部布局
			@Override
			public void onClick(View v) {
				// As with the expand button, text mode is forced and the input refilled before the
				// panel changes.
				currentTextInput = true;
				setContentText();
				if (context.isFinishing())
					return;
				if (mFaceView.isChecked()) {
					/**
					 * 底部展开来
					 */
					hideKeyBoard();
					hideRecordWindow();
					hideExpandWindow();
					hideGridView();
					// Cancels a queued grid so only the emoticon panel shows, 150 ms later through
					// FACE_SHOW.
					handler.removeMessages(EXPAND_SHOW);
					handler.sendEmptyMessageDelayed(FACE_SHOW, 150);
					reply.onReplyBarClick();
				} else {
					hideWindow();
				}
			}
		});
		mInputText = (ClipboardEditText) mContentView.findViewById(ResourceLoader
				.getIdByName(context, "id", "chat_inputtext"));

		// The cast requires the activity to implement ImageViewerListener; pasted image paths are
		// routed to its viewer.
		ImageViewerPasteListener l = new ImageViewerPasteListener(
				(ImageViewerListener) context);
		mInputText.requestFocus();
		// This bar's onTouch closes open panels whenever the input is touched.
		mInputText.setOnTouchListener(this);
		mInputText.addTextChangedListener(new MyTextWatcher());
		mInputText.setOnPasteListener(l);

		mInputText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideWindow();
				reply.onReplyBarClick();
				// mCurrentText is null or empty when the watcher last saw an empty field; the
				// field is then reset to empty text.
				if (TextUtils.isEmpty(mCurrentText)) {
					getCurrentEditText().setText("");
				}
			}
		});
		mSendButton = (Button) mContentView.findViewById(ResourceLoader
				.getIdByName(context, "id", "chat_send"));
		mSendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSendMsg();
			}
		});
		// Cached text is restored before the mode is chosen, so hideRecordWindow sees it and shows
		// the send button instead of the voice toggle.
		recoverCacheMsg();
		// Because currentTextInput is static, the mode left by the previous bar decides this bar's
		// starting mode.
		if (currentTextInput) {
			hideRecordWindow();
		} else {
			mInputText.setVisibility(View.GONE);
			mInputText.setMaxLines(1);
			recordBar.setVisibility(View.VISIBLE);
			mSendButton.setVisibility(View.GONE);
			mRecordView.setChecked(true);
		}
	}

	/**
	 * 点击‘语音’或‘表情’按钮时，先把当前编辑框中的文字恢复。
	 */
	final void setContentText() {
		EditText editText = getCurrentEditText();
		mInputText.setMaxLines(edittextMaxLines);
		// Rebuilds emoticon spans from the watcher's plain-text copy, falling back to the plain
		// text when getSmilySpan returns null, and puts the cursor at the end.
		if (smilyManager != null && !TextUtils.isEmpty(mCurrentText)) {
			CharSequence span = smilyManager.getSmilySpan(context, mCurrentText,
					(int) context.getResources().getDimension(
							ResourceLoader.getIdByName(context, "dimen",
									"aliwx_smily_column_width")));
			if (span != null)
				editText.setText(span);
			else
				editText.setText(mCurrentText);
			editText.setSelection(mCurrentText.length());
		}
	}

	/**
	 * 恢复缓存的消息，当切换多个YWConversation时
	 */
	private void recoverCacheMsg() {
		// remove rather than get, so cached text is restored only once; with nothing cached for
		// this conversation and user the field is left alone.
		String msg = mCacheMsg.remove(mCacheKey
				+ WXAPI.getInstance().getLoginUserId());
		if (smilyManager != null && msg != null) {
			CharSequence span = smilyManager.getSmilySpan(context, msg,
					(int) context.getResources().getDimension(
							ResourceLoader.getIdByName(context, "dimen",
									"aliwx_smily_column_width")));
			if (span != null)
				getCurrentEditText().setText(span);
			else
				getCurrentEditText().setText(msg);
			getCurrentEditText().setSelection(msg.length());
		}
	}

	/**
	 * 取消待显示的弹出面板，并在文字输入模式下显示软键盘
	 */
	final void showKeyboard() {
		handler.removeMessages(EXPAND_SHOW);
		handler.removeMessages(FACE_SHOW);
		if (currentTextInput) {
			mInputText.requestFocus();
			// 2 equals InputMethodManager.SHOW_FORCED.
			imm.showSoftInput(mInputText, 2);
		}
	}

	/**
	 * 当弹出其他的展开窗口时隐藏软键盘
	 */

	public void hideKeyBoard() {
		// Uses the window token of the focused view; with no focused view the keyboard is left as
		// it is.
		View focus = context.getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * 录音框按钮复选框点击时处理界面相关显示
	 */
	final void hideRecordWindow() {
		// Returns the bar to text-mode visuals; the send button or the voice toggle is shown
		// depending on whether the input holds text.
		mRecordView.setChecked(false);
		mInputText.setVisibility(View.VISIBLE);
		recordBar.setVisibility(View.GONE);
		mInputText.setMaxLines(edittextMaxLines);
		if (mInputText.getText().length() > 0) {
			mSendButton.setVisibility(View.VISIBLE);
			mRecordView.setVisibility(View.GONE);
		} else {
			mRecordView.setVisibility(View.VISIBLE);
			mSendButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 表情框按钮复选框点击时处理界面相关显示
	 */
	final void hideFaceWindow() {
		mFaceView.setChecked(false);
	}

	/*
	 * <pre> 发送消息 </pre>
	 */
	final void onSendMsg() {
		EditText editText = getCurrentEditText();
		String text = editText.getText().toString();
		// Text made only of spaces, newlines, carriage returns and tabs counts as empty: two
		// spaces and a newline strip to nothing and trigger the aliwx_msg_empty toast.
		if (TextUtils.isEmpty(text)
				|| TextUtils.isEmpty(text.replace(" ", "")
						.replace("\n", "").replace("\r", "").replace("\t", ""))) {
			NotificationUtils
					.showToast(ResourceLoader.getIdByName(context, "string",
							"aliwx_msg_empty"), context);
		} else {
			// The field is cleared before sending; the text was already copied into text.
			editText.setText("");
			createTextMessage(text);
		}
	}

	/*
	 * <pre> 
	 * 隐藏所有弹出window
	 * 
	 * </pre>
	 */
	public void hideWindow() {
		hideExpandWindow();
		hideGridView();
		hideSmily();
		hideFaceWindow();
	}

	final void hideExpandWindow() {
		mExpandView.setChecked(false);
	}

	/*
	 * <pre> 
	 * 隐藏表情ViewPage
	 * 
	 * </pre>
	 */
	final void hideSmily() {
		// Each part is hidden only if it has been inflated; the two blocks differ only in the
		// scroller they test.
		if (smilyControl != null && smilyScroller != null && radioGroup != null) {
			smilyControl.setVisibility(View.GONE);
			smilyScroller.setVisibility(View.GONE);
			radioGroup.setVisibility(View.GONE);
		}
		if (gifScroller != null && smilyControl != null && radioGroup != null) {
			gifScroller.setVisibility(View.GONE);
			smilyControl.setVisibility(View.GONE);
			radioGroup.setVisibility(View.GONE);
		}
		if (mSmileLayout != null) {
			mSmileLayout.setVisibility(View.GONE);
		}
	}

	/*
	 * <pre> 
	 * 显示菜单选择
	 * </pre>
	 */
	private void showGridView() {
		// The grid, its list and its adapter are built on the first display only; later calls just
		// make the grid visible.
		if (mGridView == null) {
			mGridView = (GridView) ((ViewStub) mContentView
					.findViewById(ResourceLoader.getIdByName(context, "id",
							"reply_gridview_stub"))).inflate();
			mGridList = new ArrayList<HashMap<String, Object>>();
			initGridList();
			mGridAdapter = new GridViewAdapter();
			mGridView.setAdapter(mGridAdapter);
			mGridView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView,
								View view, int pos, long id) {
							// getItemId returns the item's id entry, so this is 3, 4 or an extra
							// item's id, not the position.
							int idInt = (int) id;
							switch (idInt) {
							case ID_CAMERA:
								Map<String, String> map = new HashMap<String, String>();
								map.put("Button", "SelectPicture");
								UTWrapper.commitCustomUTEvent(
										24227, "OpenIM", 0l,
										map, "Chat");
								// A non-negative free size below 2, as Util.getSDFreeSize reports
								// it, stops here with a toast; a negative value does not block.
								long remainSize = Util.getSDFreeSize();
								if (remainSize >= 0 && remainSize < 2) {
									NotificationUtils
											.showToast(
													ResourceLoader
															.getIdByName(
																	context,
																	"string",
																	"aliwx_no_enough_sdcard_size"),
													context);
									return;
								}

								// The temp file is created on a pool thread. The camera is then
								// started through handler.post on the handler's thread, and a null
								// file shows the aliwx_insert_sdcard toast instead.
								WXThreadPoolMgr.getInstance().doAsyncRun(
										new Runnable() {

											@Override
											public void run() {
												imageTempFile = FileTools
														.createImageFile(Constants.rootPath);
												handler.post(new Runnable() {
													@Override
													public void run() {
														if (imageTempFile != null) {
															MediaTools
																	.startCameraActivity(
																			context,
																			mFragment,
																			imageTempFile,
																			CAMERA_WITH_DATA);
														} else {
															Toast.makeText(
																	context,
																	ResourceLoader
																			.getIdByName(
																					context,
																					"string",
																					"aliwx_insert_sdcard"),
																	0).show();
														}

													}
												});
											}
										});
								// Runs as soon as the background task is queued, before the file
								// exists.
								reply.onPrepareMsg(1);
								break;
							case ID_ALBUM:
								map = new HashMap<String, String>();
								map.put("Button", "Photo");
								UTWrapper.commitCustomUTEvent(
										24227, "OpenIM", 0l,
										map, "Chat");
								long remainSize2 = Util.getSDFreeSize();
								if (remainSize2 >= 0 && remainSize2 < 2) {
									NotificationUtils
											.showToast(
													ResourceLoader
															.getIdByName(
																	context,
																	"string",
																	"aliwx_no_enough_sdcard_size"),
													context);
									return;
								}

								MediaTools.startAlbumActivity(context,
										mFragment, PHOTO_PICKED_WITH_DATA);
								reply.onPrepareMsg(1);
								break;

							default:
								break;

							}
							// Reached after the switch by every click that did not return early. A
							// clicked id equal to an extra item's id builds a ReplyBarItem from
							// that map and hands it to the fragment with the presenter's
							// conversation.
							if (mFragment instanceof AspectChattingFragment) {
								AspectChattingFragment aspectChattingFragment = (AspectChattingFragment) mFragment;
								if (extraItemMapList != null
										&& !extraItemMapList.isEmpty()) {
									for (HashMap<String, Object> map2 : extraItemMapList) {
										// Each extra map must hold an Integer under the id key for
										// this unboxing to work.
										int id2 = (Integer) map2.get("id");
										if (idInt == id2) {
											ReplyBarItem replyBarItem = new ReplyBarItem();
											replyBarItem.setItemId(id2
													- REPLY_BAR_ID_INDEX);
											replyBarItem
													.setItemImageRes((Integer) map2
															.get(ItemImage));
											replyBarItem
													.setItemLabel((String) map2
															.get(ItemText));
											aspectChattingFragment.onReplyBarItemClick(
													replyBarItem,
													mPresenter.getConversation());
										}
									}
								}
							}

						}
					});
		}
		mGridView.setVisibility(View.VISIBLE);
	}

	final void hideGridView() {
		if (mGridView != null) {
			// When the grid exists, a queued EXPAND_SHOW is also dropped so the grid does not
			// reappear after being hidden.
			handler.removeMessages(EXPAND_SHOW);
			mGridView.setVisibility(View.GONE);
		}
	}

	/*
	 * <pre> 
	 * 显示表情ViewPage
	 * </pre>
	 */
	private void showSmilyImage() {
		// Closes the grid and unchecks the expand button. On first display it inflates the
		// emoticon layout, the page control and the tab radio group.
		hideGridView();
		hideExpandWindow();
		if (mSmileLayout == null) {
			mSmileLayout = (ViewGroup) ((ViewStub) mContentView
					.findViewById(ResourceLoader.getIdByName(context, "id",
							"smile_layout_stub"))).inflate();
			smilyControl = (PageControlView) mSmileLayout
					.findViewById(ResourceLoader.getIdByName(context, "id",
							"scrollerControl"));
			// Page changes go to the page field of whichever tab selectedSmily names.
			smilyControl
					.setScrollToScreenCallback(new PageControlView.scrollSreenCallback() {

						@Override
						public void callback(int page) {
							if (selectedSmily == PAGE_SMILY_GIF) {
								selectedGifSmilyPage = page;
							} else {
								selectedSmilyPage = page;
							}
						}
					});
			radioGroup = ((ViewStub) mContentView
					.findViewById(ResourceLoader.getIdByName(context, "id",
							"radioGroupStub"))).inflate();
			smilyButton = (RadioButton) radioGroup
					.findViewById(ResourceLoader.getIdByName(context, "id",
							"smily_radio"));
			// The two radio buttons uncheck each other from these listeners. Checking one shows
			// its scroller, hides the other and records the tab in selectedSmily.
			smilyButton
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton button,
								boolean isCheck) {
							if (isCheck) {
								setSmilyVisible(View.VISIBLE);
								setGifSmilyVisible(View.GONE);
								gifButton.setChecked(false);
								selectedSmily = PAGE_SMILY_NORMAL;
							}
						}
					});
			gifButton = (RadioButton) radioGroup
					.findViewById(ResourceLoader.getIdByName(context, "id",
							"gif_radio"));
			gifButton
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton button,
								boolean isCheck) {
							if (isCheck) {
								setGifSmilyVisible(View.VISIBLE);
								setSmilyVisible(View.GONE);
								smilyButton.setChecked(false);
								selectedSmily = PAGE_SMILY_GIF;
							}

						}
					});
		}

		// Accounts for which isWXAccount is false get only static emoticons, with no tabs and no
		// page control.
		if (!WXAPI.getInstance().isWXAccount()) {
			radioGroup.setVisibility(View.GONE);
			smilyControl.setVisibility(View.GONE);
			smilyButton.setVisibility(View.GONE);
			gifButton.setVisibility(View.GONE);
			setSmilyVisible(View.VISIBLE);
			setGifSmilyVisible(View.GONE);
		} else {
			radioGroup.setVisibility(View.VISIBLE);
			smilyControl.setVisibility(View.VISIBLE);
			// With neither tab checked, checking one fires its listener, which shows the matching
			// scroller; otherwise the checked tab's scroller is shown directly.
			if (!smilyButton.isChecked() && !gifButton.isChecked()) {
				if (selectedSmily == PAGE_SMILY_NORMAL) {
					smilyButton.setChecked(true);
				} else {
					gifButton.setChecked(true);
				}
			} else if (gifButton.isChecked()) {
				setSmilyVisible(View.GONE);
				setGifSmilyVisible(View.VISIBLE);
			} else if (smilyButton.isChecked()) {
				setSmilyVisible(View.VISIBLE);
				setGifSmilyVisible(View.GONE);
			}
		}

		if (mEmotion != null) {
			mEmotion.setChecked(true);
		}
		mSmileLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the GIF pages on the first request to show them, and only when gifResArray exists; a
	 * request to hide before that only skips the setVisibility call.
	 */
	final void setGifSmilyVisible(int visibility) {
		if (gifScroller == null && smilyManager != null
				&& visibility == View.VISIBLE) {
			gifScroller = (ViewScroller) mSmileLayout
					.findViewById(ResourceLoader.getIdByName(context, "id",
							"gif_smily_scroller"));
			int[] gifResArray = smilyManager.gifResArray;
			if (gifResArray != null) {
				LinearLayout itemLayout = null, tempLayout = null, pageLayout = null;
				int i = 0;
				final int length = gifResArray.length;
				LinearLayout.LayoutParams itemWeightParams = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
				LinearLayout.LayoutParams rowLayoutWeightParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
				LinearLayout.LayoutParams weightParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				// Eight GIFs per page, in two rows of four. With 10 GIFs, page one holds 0 to 7
				// and is added at i = 7; page two holds 8 and 9 and is added at i = 9 because i +
				// 1 equals length. Rows close at i = 3, 7 and 9, and each parent gets its child at
				// that child's last item.
				for (; i < length; i++) {
					// 每页 8 个，分两行，每行 4 个
					final int gifIndex = i % 8;
					if (gifIndex == 0) {
						pageLayout = new LinearLayout(context);
						pageLayout.setOrientation(LinearLayout.VERTICAL);
						pageLayout.setWeightSum(2);
					}
					if (i + 1 == length || (i + 1) % 8 == 0) {
						gifScroller.addView(pageLayout, weightParams);
					}
					final int weightIndex = i % 4;
					if (weightIndex == 0) {
						tempLayout = new LinearLayout(context);
						tempLayout.setOrientation(LinearLayout.HORIZONTAL);
						tempLayout.setWeightSum(4);
					}
					if ((i + 1) % 4 == 0 || i + 1 == length) {
						pageLayout.addView(tempLayout, rowLayoutWeightParams);
					}
					itemLayout = (LinearLayout) inflator.inflate(
							ResourceLoader.getIdByName(context, "layout",
									"aliwx_gif_smily_item"), null);
					// The view id is the GIF index; the touch handler reads it back to look up the
					// URL.
					itemLayout.setId(i);
					ImageView image = (ImageView) itemLayout
							.findViewById(ResourceLoader.getIdByName(context,
									"id", "gif"));
					image.setImageResource(gifResArray[i]);
					itemLayout.setOnTouchListener(new View.OnTouchListener() {

						private boolean isDownPressed;

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								isDownPressed = true;
								break;
							// A release after a press sends the GIF chosen by index; the release
							// is consumed either way.
							case MotionEvent.ACTION_UP:
								if (isDownPressed) {
									int id = v.getId();
									String gifUrl = smilyManager.getGifSmilyUrl(id);
									sendGif(gifUrl);
								}
								return true;
							default:
								break;
							}
							return false;
						}
					});
					tempLayout.addView(itemLayout, itemWeightParams);
				}
				// Reopens the page saved in preferences.
				int selectedPage = selectedGifSmilyPage;
				gifScroller.scrollToScreen(selectedPage);
			}
		}
		if (visibility == View.VISIBLE) {
			// The single page control follows whichever scroller is being shown.
			smilyControl.bindScrollViewGroup(gifScroller);
		}
		if (gifScroller != null) {
			gifScroller.setVisibility(visibility);
		}
	}

	/**
	 * Builds the static emoticon pages on the first call, whatever the visibility. shortCuts gives
	 * the count and the inserted text, and smileResArray gives the image at the same index; the
	 * page control is bound when showing.
	 */
	final void setSmilyVisible(int visibility) {
		if (smilyScroller == null) {
			smilyScroller = (ViewScroller) mSmileLayout
					.findViewById(ResourceLoader.getIdByName(context, "id",
							"smily_scroller"));
			String[] meanings = smilyManager.getMeanings();
			final String[] shortCuts = smilyManager.getShortCuts();
			if (meanings != null && shortCuts != null) {
				LinearLayout itemLayout = null, tempLayout = null, pageLayout = null;
				int i = 0;
				// 已添加的页数，每页末尾的删除按钮占用一个位置
				int count = 0;
				final int length = shortCuts.length;
				LinearLayout.LayoutParams itemWeightParams = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
				LinearLayout.LayoutParams deleteWeightParams = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
				LinearLayout.LayoutParams rowLayoutWeightParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
				LinearLayout.LayoutParams weightParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				// Twenty emoticons plus a delete button fill three rows of seven. count, the
				// number of pages added so far, shifts the column index so the delete button takes
				// a slot. Page one: rows close at i = 6 and 13, then at i = 19 count becomes 1 and
				// (19 + 1 + 1) % 7 is 0, so the last row is 14 to 19 plus delete. Page two opens a
				// row at i = 20, since (20 + 1) % 7 = 0.
				for (; i < length; i++) {
					final int gifIndex = i % 20;
					if (gifIndex == 0) {
						pageLayout = new LinearLayout(context);
						pageLayout.setOrientation(LinearLayout.VERTICAL);
						pageLayout.setWeightSum(3);
					}
					if (i + 1 == length || (i + 1) % 20 == 0) {
						smilyScroller.addView(pageLayout, weightParams);
						count++;
					}
					final int weightIndex = (i + count) % 7;
					if (weightIndex == 0) {
						tempLayout = new LinearLayout(context);
						tempLayout.setOrientation(LinearLayout.HORIZONTAL);
						tempLayout.setWeightSum(7);
					}
					if ((i + 1 + count) % 7 == 0 || i + 1 == length) {
						pageLayout.addView(tempLayout, rowLayoutWeightParams);
					}
					itemLayout = (LinearLayout) inflator.inflate(
							ResourceLoader.getIdByName(context, "layout",
									"aliwx_smily_item"), null);
					// The index becomes the view id; the release handler uses it to pick the
					// shortcut text inserted at the cursor.
					itemLayout.setId(i);
					ImageView image = (ImageView) itemLayout
							.findViewById(ResourceLoader.getIdByName(context,
									"id", "image"));
					image.setImageResource(smilyManager.smileResArray[i]);
					itemLayout.setOnTouchListener(new View.OnTouchListener() {
						private boolean isDownPressed;

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								isDownPressed = true;
								break;
							case MotionEvent.ACTION_UP:
								if (isDownPressed) {
									int id = v.getId();
									appendTextToInputText(shortCuts[id], getCurrentEditText());
									return true;
								}
								break;
							default:
								break;
							}
							return false;
						}
					});
					tempLayout.addView(itemLayout, itemWeightParams);

					// The delete button follows the last emoticon of every page, including a short
					// final page.
					if (i + 1 == length || (i + 1) % 20 == 0) {
						// 删除按键
						View contentView = inflator.inflate(
								ResourceLoader.getIdByName(context,
										"layout",
										"aliwx_smily_delete_button"),
								null);
						Button deleteButton = (Button) contentView
								.findViewById(ResourceLoader.getIdByName(
										context, "id", "deleteButton"));
						// ACTION_DOWN deletes one character at once. ACTION_UP or ACTION_CANCEL
						// cancels the repeat that the long click started.
						deleteButton.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event != null) {
									if (event.getAction() == MotionEvent.ACTION_DOWN) {
										deleteSmily();
									} else {
										if (event.getAction() == MotionEvent.ACTION_UP
												|| event.getAction() == MotionEvent.ACTION_CANCEL) {
											handler.removeCallbacks(deleteSmilyRunnable);
										}
									}

								}
								return false;
							}
						});
						deleteButton
								.setOnLongClickListener(new View.OnLongClickListener() {

									@Override
									public boolean onLongClick(View v) {
										// This starts deleteSmilyRunnable, which deletes again
										// every 50 ms and posts itself again until ACTION_UP or
										// ACTION_CANCEL removes it.
										handler.post(deleteSmilyRunnable);
										return false;
									}
								});

						tempLayout.addView(contentView, deleteWeightParams);
					}

				}
				// Reopens the page saved in preferences.
				int selectedPage = selectedSmilyPage;
				smilyScroller.scrollToScreen(selectedPage);
			}
		}

		if (visibility == View.VISIBLE) {
			smilyControl.bindScrollViewGroup(smilyScroller);
		}

		smilyScroller.setVisibility(visibility);
	}

	final void deleteSmily() {
		// A key-down for the delete key makes the input delete as a backspace press would: the
		// character before the cursor, or the selection.
		KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_DEL);
		getCurrentEditText().dispatchKeyEvent(keyEvent);
	}

	/**
	 * Created with the bar; it runs the panel messages, the camera start and the repeating delete.
	 */
	Handler handler = new MyHandler(this);

	/**
	 * Every read and write of the input text goes through this accessor.
	 */
	final EditText getCurrentEditText() {
		return mInputText;
	}

	/**
	 * 在光标处插入表情文本
	 */
	final void appendTextToInputText(String text, EditText editText) {
		if (editText != null && smilyManager != null) {
			if (TextUtils.isEmpty(text))
				return;
			String msg = editText.getText().toString();
			// An insertion that would push the text past 1024 characters is dropped without
			// notice.
			if (msg.length() + text.length() <= 1024) {
				int start = editText.getSelectionStart();
				int end = editText.getSelectionEnd();
				int n = text.length();
				// Replaces the selection and puts the cursor after the insert: abcd with start 1
				// and end 3 plus xy gives axyd, with the cursor at 1 + 2 = 3.
				text = msg.substring(0, start) + text + msg.substring(end);
				CharSequence span = smilyManager.getSmilySpan(
						context,
						text,
						(int) context
								.getResources()
								.getDimension(
										ResourceLoader.getIdByName(context,
												"dimen",
												"aliwx_smily_column_width")));
				if (span != null)
					editText.setText(span);
				else
					editText.setText(text);
				editText.setSelection(start + n);
			}
		}
	}

	/** 接收来自Camera和Album返回的数据 */
	public void onActivityResult(int requestCode, Intent data) {
		// Works in two stages: camera and album results open the image viewer with code 3 or 4,
		// and the viewer's results then reach dealWithImage. An album result without data is
		// ignored.
		if (requestCode == PHOTO_PICKED_WITH_DATA && data != null) {
			Uri uri = data.getData();
			if (context instanceof ImageViewerListener) {
				((ImageViewerListener) context).showImageViewerFragment(
						IMAGE_PHOTO_PICKED_WITH_DATA, "action_show_album",
						uri);
			}
		}else if(requestCode == CAMERA_WITH_DATA){
			if(imageTempFile != null) {
				if (context instanceof ImageViewerListener) {
					((ImageViewerListener) context).showImageViewerFragment(
							IMAGE_CAMERA_WITH_DATA, "action_show_photo",
							imageTempFile.getAbsolutePath());
				}
			}
			// Cleared after every camera result, including one with no image.
			imageTempFile = null;
		}else if(requestCode == IMAGE_PHOTO_PICKED_WITH_DATA){
			hideWindow();
			dealWithImage(data);
		}else if(requestCode == IMAGE_CAMERA_WITH_DATA){
			dealWithImage(data);
			hideWindow();
		}
	}

	private void dealWithImage(Intent data){
		if (data != null) {
			// Both the original and the compressed path must name existing files. An empty path
			// returns quietly; a missing file shows aliwx_file_read_err through the application
			// context.
			String origPath = data.getStringExtra("image_ori");
			if (TextUtils.isEmpty(origPath)) {
				return;
			}
			File origFile = new File(origPath);
			if(!origFile.exists()){
				NotificationUtils
				.showToast(
						ResourceLoader.getIdByName(
								context, "string",
								"aliwx_file_read_err"),
						YWChannel.getApplication());
				return;
			}
			String comPath = data.getStringExtra("image_comp");
			if (TextUtils.isEmpty(comPath)) {
				return;
			}
			File compFile = new File(comPath);
			if(!compFile.exists()){
				NotificationUtils
				.showToast(
						ResourceLoader.getIdByName(
								context, "string",
								"aliwx_file_read_err"),
						YWChannel.getApplication());
				return;
			}
			// Each path is also checked for emptiness before its File is built.
			if (TextUtils.isEmpty(origPath) || TextUtils.isEmpty(comPath)) {
				return;
			}
			// createImageMsg takes the message's width and height from the original rect.
			Rect oriRect = (Rect) data
					.getParcelableExtra("image_ori_rect");
			Rect compRect = (Rect) data
					.getParcelableExtra("image_comp_rec");
			createImageMsg(origPath, comPath,
					data.getStringExtra("image_type"),
					data.getIntExtra("image_size", 0), oriRect,
					compRect);
		}
	}
	
	/*
	 * <pre> 
	 * 按下返回键时，如果表情或更多面板正在显示，先将其关闭并返回true；否则返回false，走正常的返回流程
	 * </pre>
	 */
	public boolean hideReplyBar() {
		// && binds tighter than ||, so this tests for either scroller being visible. The third
		// branch covers the page control alone being visible: it only hides the keyboard but still
		// reports the back press as handled.
		if (smilyScroller != null && smilyScroller.getVisibility() == View.VISIBLE || gifScroller != null && gifScroller.getVisibility() == View.VISIBLE) {
			hideFaceWindow();
			hideSmily();
			return true;
		} else if (mGridView != null && mGridView.getVisibility() == View.VISIBLE) {
			hideExpandWindow();
			hideGridView();
			hideKeyBoard();
			return true;
		} else if(smilyControl != null && smilyControl.getVisibility() == View.VISIBLE) {
			hideKeyBoard();
			return true;
		}
		return false;
	}

	/*
	 * <pre> 
	 * 判断表情面板或更多面板是否正在显示
	 * </pre>
	 */
	public boolean isPopupWindowShow() {
		// Tests the whole emoticon layout, not the individual scrollers.
		if (mGridView != null && mGridView.getVisibility() == View.VISIBLE
				|| mSmileLayout != null
				&& mSmileLayout.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}

	/*
	 * <pre> 
	 * 保存用户选中的表情标签类型及两种表情的页码，下次进来时恢复；并缓存输入框中未发送的文字
	 * </pre>
	 */
	public void onPause() {
		if (smilyManager != null) {
			smilyManager.recycle();
		}
		PrefsTools
				.setIntPrefs(context, "replybar_selected_gif_page"
						+ WXAPI.getInstance().getLoginUserId(),
						selectedGifSmilyPage);
		PrefsTools.setIntPrefs(context,
				"replybar_selected_smily" + WXAPI.getInstance().getLoginUserId(),
				selectedSmily);
		PrefsTools
				.setIntPrefs(context, "replybar_selected_smily_page"
						+ WXAPI.getInstance().getLoginUserId(),
						selectedSmilyPage);
		// Text is cached even when empty, so the next bar restores an empty string into the field.
		mCacheMsg.put(mCacheKey + WXAPI.getInstance().getLoginUserId(),
				getCurrentEditText().getText().toString());

		// 关闭软键盘
		hideKeyBoard();
	}

	final void sendGif(String url) {
		if (!TextUtils.isEmpty(url)) {
			// A null or empty URL sends nothing.
			YWMessage message = YWMessageChannel.createTBGifMessage(url);
			reply.sendMessage(message);
		}
	}

	private void createAudioMessage(String filePath, int time) {
		// The file length is cast to int, and the format is given as amr.
		YWMessage message = YWMessageChannel.createAudioMessage(filePath, time,
				(int) new File(filePath).length(), "amr");
		reply.sendMessage(message);
	}

	private void createTextMessage(String message) {
		// stopPrepareMsg(0) comes before sending; clearing the field in onSendMsg has already
		// raised onPrepareMsg(0) through MyTextWatcher.
		YWMessage msg = YWMessageChannel.createTextMessage(message);
		reply.stopPrepareMsg(0);
		reply.sendMessage(msg);
	}

	public void createImageMsg(String oriPath, String compackPath,
			String extPath, int oriSize, Rect oriRec, Rect compackRect) {
		int oriWidth = oriRec.width();
		int oriHeight = oriRec.height();
		YWMessage message = YWMessageChannel.createImageMessag(oriPath,
				compackPath, oriWidth, oriHeight, oriSize, extPath);
		reply.sendMessage(message);
	}

	/**
	 * Camera and album always come first. Extra items follow only when the fragment is an
	 * AspectChattingFragment that returns a non-empty list.
	 */
	private void initGridList() {
		// init item 1 相机选择
		HashMap<String, Object> itemMap = new HashMap<String, Object>();
		itemMap.put(ItemImage, ResourceLoader.getIdByName(context, "drawable",
				"aliwx_reply_bar_camera"));
		itemMap.put(ItemText, context.getString(ResourceLoader.getIdByName(
				context, "string", "aliwx_reply_bar_camera")));
		itemMap.put(ItemId, ID_CAMERA);
		mGridList.add(itemMap);
		// init item 2 图库选择
		itemMap = new HashMap<String, Object>();
		itemMap.put(ItemImage, ResourceLoader.getIdByName(context, "drawable",
				"aliwx_reply_bar_album"));
		itemMap.put(ItemText, context.getString(ResourceLoader.getIdByName(
				context, "string", "aliwx_reply_bar_album")));
		itemMap.put(ItemId, ID_ALBUM);
		mGridList.add(itemMap);
		if (mFragment instanceof AspectChattingFragment) {
			AspectChattingFragment aspectChattingFragment = (AspectChattingFragment) mFragment;
			extraItemMapList = aspectChattingFragment.getReplyBarItems(mPresenter.getConversation());
			if (extraItemMapList != null && !extraItemMapList.isEmpty()) {
				mGridList.addAll(extraItemMapList);
			}
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Cancels queued panels and closes open ones on every touch event. Returning false lets
		// the EditText still handle the touch for focus and cursor placement.
		handler.removeMessages(EXPAND_SHOW);
		handler.removeMessages(FACE_SHOW);
		hideWindow();
		hideSmily();
		reply.onReplyBarClick();
		return false;
	}

	/**
	 * Delegates to the record bar; nothing else is released here.
	 */
	public void recycle() {
		recordBar.recycle();
	}

	class GridViewAdapter extends BaseAdapter {

		public GridViewAdapter() {

		}

		@Override
		public int getCount() {
			return mGridList.size();
		}

		@Override
		public Object getItem(int position) {
			return mGridList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// This value becomes the id argument of onItemClick.
			return (Integer) mGridList.get(position).get(ItemId);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Row views are reused: a new view gets a ViewHolder as its tag, and a recycled view
			// hands its holder back.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(
						context,
						ResourceLoader.getIdByName(context, "layout",
								"aliwx_reply_bar_select"), null);
				holder.icon = (ImageView) convertView
						.findViewById(ResourceLoader.getIdByName(context, "id",
								"bar_select_icon"));
				holder.text = (TextView) convertView
						.findViewById(ResourceLoader.getIdByName(context, "id",
								"bar_select_text"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> item = mGridList.get(position);
			holder.icon.setImageResource((Integer) item.get(ItemImage));
			holder.text.setText((String) item.get(ItemText));
			return convertView;
		}
	}

	class ViewHolder {
		ImageView icon;
		TextView text;
	}

	private class MyTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			WxLog.d(TAG, "TextWatcher afterTextChanged devuser");
			WxLog.d(TAG, "TextWatcher " + s.toString() + " devuser");
			// Keeps a plain-string copy that setContentText and the input's click handler rely on.
			mCurrentText = s.toString();
			// Every change reports prepare state 0, including clears made by this bar.
			reply.onPrepareMsg(0);
			// The send button shows only for non-empty text in text mode; otherwise the voice
			// toggle shows.
			if (s.length() > 0 && currentTextInput) {
				mRecordView.setVisibility(View.GONE);
				mSendButton.setVisibility(View.VISIBLE);
			} else {
				mRecordView.setVisibility(View.VISIBLE);
				mSendButton.setVisibility(View.GONE);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			WxLog.d(TAG, "TextWatcher beforeTextChanged devuser");
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	}

	private static class MyHandler extends Handler {
		/**
		 * A weak reference, so queued delayed messages do not keep the bar reachable; once the bar
		 * is collected, a message does nothing.
		 */
		private final WeakReference<ChattingReplayBar> mReference;

        public MyHandler(ChattingReplayBar context) {
            mReference = new WeakReference<ChattingReplayBar>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
			case EXPAND_SHOW:
				final ChattingReplayBar instance1 = mReference.get();
				if (instance1 != null) {
					instance1.showGridView();
				}
				break;
				
			case FACE_SHOW:
				final ChattingReplayBar instance2 = mReference.get();
				if (instance2 != null) {
					instance2.showSmilyImage();
				}
				break;
			}
        }
    }

	/**
	 * This runnable reposts itself every 50 ms and stops only when handler.removeCallbacks is
	 * called on touch up or cancel.
	 */
	Runnable deleteSmilyRunnable = new Runnable() {

		@Override
		public void run() {
			deleteSmily();
			handler.postDelayed(deleteSmilyRunnable, 50);
		}
	};
	
	private static class ImageViewerPasteListener extends AbstractPasteListener {
		/**
		 * Case-insensitive. It matches an absolute path without whitespace ending in .gif, .jpg,
		 * .png or .bmp. It also matches a path that starts with Constants.rootPath and a separator
		 * followed by a non-blank character.
		 */
		private static final String IMAGE_COPY_PATH_PATTEN = "(^/(\\S)+[.]{1}(gif|jpg|png|bmp)$)|(^"
				+ Constants.rootPath + File.separator + "(\\S)+)";
		private ImageViewerListener mListener;

		private ImageViewerPasteListener(ImageViewerListener listener) {
			mListener = listener;
		}

		@Override
		protected boolean checkImages(String path) {
			Pattern pattern = Pattern.compile(IMAGE_COPY_PATH_PATTEN,
					Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(path);
			if (matcher.find())
				return true;
			else
				return false;
		}

		@Override
		protected void processImages(Context context, File dir) {
			// Pasted images follow the album route: the viewer opens with
			// IMAGE_PHOTO_PICKED_WITH_DATA, so its result reaches dealWithImage like an album
			// pick.
			Uri uri = Uri.fromFile(dir);
			if (mListener != null) {
				mListener.showImageViewerFragment(IMAGE_PHOTO_PICKED_WITH_DATA,
						"action_show_album", uri);
			}
		}
	}
}
