/*
 * Backs the chat's ListView with the same message list the presenter fills; it reads that list on
 * every call and keeps no copy. Template rows are drawn by FlexGridViewManager and WebviewManager,
 * which are handed the same list. Other rows share one recycled layout with a ViewHolder, and each
 * row's side is chosen by comparing its author with the logged-in user. Pictures and goods-link
 * cards come from the BitmapCache returned by getInstance(2), which ImageDetailFragment also reads
 * for previews. They load in background tasks that are handed this adapter.
 * notifyDataSetChangedWithAsyncLoad redraws the rows and starts the card loads still missing.
 */
package com.alibaba.mobileim.ui.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.ui.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.ui.chat.task.AsyncLoadMessageTaobaoItemTask;
import com.alibaba.mobileim.ui.common.AsyncLoadImageViewTask;
import com.alibaba.mobileim.ui.common.IWwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.ui.template.FlexGridViewManager;
import com.alibaba.mobileim.ui.template.WebviewManager;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.ResourceLoader;
import com.alibaba.mobileim.utility.SmilyCache;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.mobileim.utility.WxImageCache;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows of the chat's messages (the presenter's list): the user's own on the right with their
 * send state (a failed one resends on a tap), others' on the left with the sender's head; text with
 * its smileys, a goods link as the item's card once it is drawn, a picture as its preview (or, with
 * none, the picture itself) once it is loaded; template messages as their managers draw them (20014 flex grid, 20001 and 20002 web
 * page).
 */
public class ChattingDetailAdapter extends BaseAdapter implements IWwAsyncBaseAdapter {
	/**
	 * Row types returned by getItemViewType; getViewTypeCount must stay 3 to cover them, because
	 * ListView recycles views per type.
	 */
	private static final int TYPE_MESSAGE = 0;
	private static final int TYPE_FLEX_GRID = 1;
	private static final int TYPE_WEBVIEW = 2;
	private final Activity context;
	private final List<YWMessage> messages;
	private final NormalChattingDetailPresenter presenter;
	private final ContactHeadLoadHelper headHelper;
	private final FlexGridViewManager flexGridManager;
	private final WebviewManager webviewManager;
	private final BitmapCache cache = BitmapCache.getInstance(2);
	/**
	 * Paths whose load task was started here; only this class touches the set and nothing removes
	 * entries, so each path is loaded at most once per adapter, even after a failed load.
	 */
	private final Set<String> loadingPictures = new HashSet<String>();

	private static class ViewHolder {
		TextView time;
		View left;
		View right;
		WXNetworkImageView leftHead;
		WXNetworkImageView rightHead;
		TextView leftText;
		TextView rightText;
		ImageView leftImage;
		ImageView rightImage;
		View sendState;
		View sendStateProgress;
	}

	public ChattingDetailAdapter(Activity context, AspectChattingFragment fragment, List<YWMessage> messages,
			NormalChattingDetailPresenter presenter, View.OnLongClickListener longClickListener) {
		this.context = context;
		this.messages = messages;
		this.presenter = presenter;
		headHelper = new ContactHeadLoadHelper(context);
		flexGridManager = new FlexGridViewManager(context, messages, longClickListener);
		webviewManager = new WebviewManager(fragment, context, messages, longClickListener, null, null);
		// Readies the shared goods-link matcher that isGoodsLink and loadAsyncTask use.
		AsyncLoadMessageTaobaoItemTask.mMatcher.init();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids; the list has no stable ids.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		YWMessage message = messages.get(position);
		// Only template messages with id 20014, 20001 or 20002 leave the plain layout; any other
		// template id falls back to TYPE_MESSAGE.
		if (message instanceof TemplateMessage) {
			int tmpId = ((TemplateMessage) message).getTmpid();
			if (tmpId == 20014) {
				return TYPE_FLEX_GRID;
			} else if (tmpId == 20001 || tmpId == 20002) {
				return TYPE_WEBVIEW;
			}
		}
		return TYPE_MESSAGE;
	}

	private int id(String type, String name) {
		return ResourceLoader.getIdByName(context, type, name);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case TYPE_FLEX_GRID:
			return flexGridManager.getView(position, convertView, parent, headHelper);
		case TYPE_WEBVIEW:
			return webviewManager.getView(position, convertView, parent, headHelper);
		default:
			break;
		}
		ViewHolder holder;
		// A recycled view here is always the plain layout, because the template rows have their
		// own view types.
		if (convertView == null) {
			convertView = View.inflate(context, id("layout", "aliwx_chatting_detail_item"), null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(id("id", "show_time"));
			holder.left = convertView.findViewById(id("id", "left_content_layout"));
			holder.right = convertView.findViewById(id("id", "right_content_layout"));
			holder.leftHead = (WXNetworkImageView) convertView.findViewById(id("id", "left_head"));
			holder.rightHead = (WXNetworkImageView) convertView.findViewById(id("id", "right_head"));
			holder.leftText = (TextView) convertView.findViewById(id("id", "left_text"));
			holder.rightText = (TextView) convertView.findViewById(id("id", "right_text"));
			holder.leftImage = (ImageView) convertView.findViewById(id("id", "left_gif"));
			holder.rightImage = (ImageView) convertView.findViewById(id("id", "right_image"));
			holder.sendState = convertView.findViewById(id("id", "send_state"));
			holder.sendStateProgress = convertView.findViewById(id("id", "send_state_progress"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final YWMessage message = messages.get(position);
		// Only Message objects carry a display time; for other messages, or an empty time, the
		// time line is hidden.
		String time = message instanceof Message ? ((Message) message).getMessageTimeVisable() : null;
		holder.time.setVisibility(TextUtils.isEmpty(time) ? View.GONE : View.VISIBLE);
		holder.time.setText(time);
		// Both sides are set on every bind because the row may be recycled from a message on the
		// other side.
		boolean self = TextUtils.equals(WXAPI.getInstance().getLoginUserId(), message.getAuthorUserId());
		holder.left.setVisibility(self ? View.GONE : View.VISIBLE);
		holder.right.setVisibility(self ? View.VISIBLE : View.GONE);
		headHelper.setHeadView(self ? holder.rightHead : holder.leftHead, message.getAuthorId(), false);
		TextView text = self ? holder.rightText : holder.leftText;
		ImageView image = self ? holder.rightImage : holder.leftImage;
		Bitmap picture = null;
		// Subtypes 1 and 4 are drawn as pictures: the body is cast to YWImageMessageBody, and its
		// content is used before oriContent. Until a bitmap is found, the default photo shows
		// while a load runs.
		if (message.getSubType() == 1 || message.getSubType() == 4) {
			YWImageMessageBody body = (YWImageMessageBody) message.getMessageBody();
			picture = getPicture(body.getContent() != null ? body.getContent() : body.getOriContent(), image);
			if (picture == null) {
				image.setImageResource(id("drawable", "aliwx_default_photo"));
			}
			showPicture(text, image);
		} else if (message.getSubType() == 0 && isGoodsLink(message.getContent())
				&& (picture = cache.get(message.getContent())) != null) {
			// A goods link shows its card only once the card is in the cache; the assignment in
			// the condition keeps that bitmap for setImageBitmap below. Until then the link falls
			// through to plain text.
			showPicture(text, image);
		} else {
			text.setVisibility(View.VISIBLE);
			image.setVisibility(View.GONE);
			// Subtype 0 shows its raw content; every other subtype gets its text from
			// Util.getContent.
			String content = message.getSubType() == 0 ? message.getContent()
					: Util.getContent(message, null, context);
			// The smiley width comes from a dimension resource; when no span is made, the raw
			// content is shown instead.
			CharSequence span = content == null ? null : SmilyCache.getInstance().getSmilySpan(context, content,
					(int) context.getResources().getDimension(id("dimen", "aliwx_smily_column_width")));
			text.setText(span != null ? span : content);
		}
		// A null picture leaves the default photo set above; in the text branch the image is
		// hidden anyway.
		if (picture != null) {
			image.setImageBitmap(picture);
		}
		// The retry mark shows only for own messages still at init, and the progress only for own
		// messages that are sending; both are reset on every bind for recycled rows.
		holder.sendState.setVisibility(self && message.getHasSend() == YWMessageType.SendState.init ? View.VISIBLE
				: View.GONE);
		holder.sendStateProgress.setVisibility(self && message.getHasSend() == YWMessageType.SendState.sending
				? View.VISIBLE : View.GONE);
		// The listener is replaced on every bind so a recycled row resends its current message,
		// not the one it showed before.
		holder.sendState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.resendMsg(message);
			}
		});
		return convertView;
	}

	private static void showPicture(TextView text, ImageView image) {
		text.setVisibility(View.GONE);
		image.setVisibility(View.VISIBLE);
	}

	private static boolean isGoodsLink(String content) {
		return content != null && !TextUtils.isEmpty(AsyncLoadMessageTaobaoItemTask.mMatcher.matchItemUrl(content));
	}

	/** The picture at path from the caches, else null while it is loaded into image. */
	private Bitmap getPicture(String path, ImageView image) {
		// A message without any path keeps the default photo and starts no task.
		if (path == null) {
			return null;
		}
		Bitmap bitmap = cache.get(path);
		// The memory cache is tried first, then the WxImageCache under Constants.rootPath; a hit
		// there is copied into the memory cache so the next bind finds it at once.
		if (bitmap == null) {
			bitmap = WxImageCache.findOrCreateCache(context, Constants.rootPath).getBitmap(path);
		}
		if (bitmap != null) {
			cache.save(path, bitmap);
		} else if (loadingPictures.add(path)) {
			new AsyncLoadImageViewTask(cache, image, this).execute(path);
		}
		return bitmap;
	}

	@Override
	public void notifyDataSetChangedWithAsyncLoad() {
		// Redraws first, then starts the card loads for goods links that arrived with the new
		// data.
		notifyDataSetChanged();
		loadAsyncTask();
	}

	/** Starts drawing the cards of the goods links not drawn yet. */
	@Override
	public void loadAsyncTask() {
		// Walks the whole list on each call; links already cached, or already loading according to
		// the task class's static check, are skipped.
		for (YWMessage message : messages) {
			String content = message.getContent();
			if (message.getSubType() == 0 && isGoodsLink(content) && cache.get(content) == null
					&& !AsyncLoadMessageTaobaoItemTask.isPathInLoading(content)) {
				new AsyncLoadMessageTaobaoItemTask(cache, this, context).execute(content);
			}
		}
	}
}
