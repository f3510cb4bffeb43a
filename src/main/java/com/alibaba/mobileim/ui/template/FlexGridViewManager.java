/*
 * Renders chat messages with template id 20014 as list rows by turning a tree of boxes and items
 * into Android views. getView reuses or inflates a row (createConvertView caches its child views
 * in a FlexGridViewHolder), then handleView clears the row's content area and passes the message's
 * root box to getContentLayoutFromMsg. That method recurses through getContentLayoutFromItems to
 * build labels, buttons, lines, images and nested boxes. Most sizes and offsets are grid units
 * turned into dp through GRID_DP, which the constructor derives from the screen width. Clickable
 * views carry their merged action strings in a keyed tag; mTemplateOnClickListener reads that tag,
 * and callAction sends the list as JSON through ActionProxy and starts any Intent that comes back.
 */
package com.alibaba.mobileim.ui.template;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.fundamental.widget.EllipsizingTextView;
import com.alibaba.mobileim.fundamental.widget.StyledLine;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.gingko.model.message.template.BaseTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.template.Box;
import com.alibaba.mobileim.gingko.model.message.template.BoxItem;
import com.alibaba.mobileim.gingko.model.message.template.FlexGridTemplateMsg;
import com.alibaba.mobileim.gingko.plugin.action.ActionParam;
import com.alibaba.mobileim.gingko.plugin.action.ActionProxy;
import com.alibaba.mobileim.gingko.plugin.action.IActionCallback;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.WxImageCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mContext, mMsgList and the dip2px, px2dip and showMsgTime helpers used below are inherited, not
 * declared here.
 */
public class FlexGridViewManager extends SubMsgViewManager {
	/**
	 * Attached to the row content and to every generated view when non-null; each of those views
	 * also gets its list position as its plain tag.
	 */
	private View.OnLongClickListener mContentLongClickListener;
	/**
	 * Set on both head views once, when a row is inflated; null (as from the three-argument
	 * constructor) leaves the heads without a click listener.
	 */
	private View.OnClickListener mHeadClickListener;
	/**
	 * Set on the send-state view once, at inflation, and only when non-null.
	 */
	private View.OnClickListener mReSendmsgClickListener;
	/**
	 * One loader per manager, shared by every image item through setImageView.
	 */
	private ImageLoader mImageLoader; // 图片加载器
	/**
	 * Screen width in dp, converted once from W_SCREEN in the constructor.
	 */
	private int W_DP;
	/**
	 * Width in dp of one of twelve grid columns after 24 dp of the screen width are set aside;
	 * each span, location and em padding is multiplied by it.
	 */
	private float GRID_DP;
	/**
	 * Screen width in raw pixels, read once; a later rotation is not picked up by this instance.
	 */
	private int W_SCREEN;
	/**
	 * Negative sentinels returned beside real Gravity values, which are never negative, so they
	 * can't be mistaken for a gravity; they must never reach setGravity or be OR'd into one.
	 * NO_VALUE is passed for children of fix boxes so that no spacing or stretching is applied.
	 */
	public static final int NO_VALUE = -4;
	public static final int SPACE_BETWEEN = -1;
	public static final int SPACE_AROUND = -2;
	public static final int STRETCH = -3;

	public FlexGridViewManager(Context context, List<YWMessage> data,
			View.OnLongClickListener contentLongClickListener,
			View.OnClickListener headClickListener,
			View.OnClickListener reSendmsgClickListener) {
		super(context, data);
		this.mContentLongClickListener = contentLongClickListener;
		this.mHeadClickListener = headClickListener;
		this.mReSendmsgClickListener = reSendmsgClickListener;
		// Each manager builds its own Volley request queue, bound to the application object from
		// YWChannel.
		RequestQueue queue = Volley.newRequestQueue(YWChannel.getApplication());
		WxImageCache wxImageCache = WxImageCache
				.findOrCreateCache(context, Constants.rootPath);
		mImageLoader = new ImageLoader(queue, wxImageCache);
		// A delay of zero makes the loader deliver each image response as soon as it arrives
		// instead of holding it to batch with others.
		mImageLoader.setBatchedResponseDelay(0);
		W_SCREEN = mContext.getResources().getDisplayMetrics().widthPixels;
		W_DP = px2dip(mContext, W_SCREEN);
		// Example: if px2dip gives 360 dp for the screen, GRID_DP is (360 - 24) / 12 = 28 dp per
		// grid unit, so an xSpan of 6 is 168 dp before padding.
		GRID_DP = (W_DP - 24) / 12.0f;
	}

	public FlexGridViewManager(Context context, List<YWMessage> data,
			View.OnLongClickListener listener) {
		// Passes null for the head and resend listeners, so createConvertView wires neither.
		this(context, data, listener, null, null);
	}

	/**
	 * Inflates one row and looks up its child views once; the holder is stored as the plain tag,
	 * and getView reuses a row only when that tag is a FlexGridViewHolder.
	 */
	public View createConvertView() {
		View convertView = View.inflate(mContext,
				YWChannel.getIdByName("layout", "aliwx_template_flex_grid_item"),
				null);
		FlexGridViewHolder holder = new FlexGridViewHolder();
		holder.time = (TextView) convertView
				.findViewById(YWChannel.getIdByName("id", "show_time"));
		holder.timeLine = (ImageView) convertView
				.findViewById(YWChannel.getIdByName("id", "line"));
		holder.leftHead = (WXNetworkImageView) convertView
				.findViewById(YWChannel.getIdByName("id", "left_head"));
		holder.rightHead = (WXNetworkImageView) convertView
				.findViewById(YWChannel.getIdByName("id", "right_head"));
		// Click listeners are attached here, per inflated row, and are not rebound on each bind.
		if (mHeadClickListener != null) {
			holder.leftHead.setOnClickListener(mHeadClickListener);
			holder.rightHead.setOnClickListener(mHeadClickListener);
		}
		holder.contentLayout = (RelativeLayout) convertView
				.findViewById(YWChannel.getIdByName("id", "content_layout"));
		holder.sendStatus = convertView
				.findViewById(YWChannel.getIdByName("id", "send_state"));
		holder.sendStateProgress = convertView
				.findViewById(YWChannel.getIdByName("id", "send_state_progress"));
		if (mReSendmsgClickListener != null) {
			holder.sendStatus.setOnClickListener(mReSendmsgClickListener);
		}
		holder.leftFrom = (TextView) convertView
				.findViewById(YWChannel.getIdByName("id", "left_from"));
		holder.leftName = (TextView) convertView
				.findViewById(YWChannel.getIdByName("id", "left_name"));
		// The holder becomes the row's plain tag; handleView reads it back without checking its
		// type.
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Binds the message at position into a row built by createConvertView and always returns true,
	 * even when the position is out of range or the content fails to build.
	 */
	public boolean handleView(View convertView, int position,
			ContactHeadLoadHelper mContactHeadLoadHelper) {
		FlexGridViewHolder holder = (FlexGridViewHolder) convertView.getTag();
		// Both are hidden first because the row may be reused; within this method only the
		// showMsgTime call below can show them again.
		holder.time.setVisibility(View.GONE);
		holder.timeLine.setVisibility(View.GONE);
		// Out-of-range positions leave the row with its time hidden and its content area
		// unchanged.
		if (mMsgList != null && position < mMsgList.size()) {
			YWMessage data = mMsgList.get(position);
			BaseTemplateMsg templateMsg = null;
			int tmpId = 0;
			// A message that is not a TemplateMessage keeps tmpId 0, so the switch below builds
			// nothing for it.
			if (data instanceof TemplateMessage) {
				TemplateMessage msg = (TemplateMessage) data;
				templateMsg = msg.getTemplateMsg();
				tmpId = msg.getTmpid();
			}
			holder.contentLayout.setVisibility(View.VISIBLE);
			// Stores the position under a keyed tag, which doesn't collide with the plain tag that
			// the long-click branches set.
			holder.contentLayout.setTag(
					YWChannel.getIdByName("id", "pubplat_list_position"),
					position);
			switch (tmpId) {
			// Only template id 20014 whose model is a FlexGridTemplateMsg gets content; any other
			// id falls through with the content area left as the reused row had it.
			case 20014:
				if (templateMsg instanceof FlexGridTemplateMsg) {
					FlexGridTemplateMsg rawTemplateMsg = (FlexGridTemplateMsg) templateMsg;
					holder.contentLayout
							.setBackgroundResource(YWChannel.getIdByName(
									"drawable", "aliwx_weitao_msg_bg"));
					// Padding is only on the bottom, 1 dp converted to pixels.
					holder.contentLayout.setPadding(0, 0, 0, dip2px(mContext,
							1));
					holder.contentLayout.setVisibility(View.VISIBLE);
					if (mContentLongClickListener != null) {
						holder.contentLayout
								.setOnLongClickListener(mContentLongClickListener);
						// The long-click listener finds the position through this plain tag.
						holder.contentLayout.setTag(position);
					}
					// The row may hold views from the message it showed before; without this the
					// new boxes would be added on top of the old ones.
					holder.contentLayout.removeAllViews();
					// A bad template (a number that Float.parseFloat rejects, a colour that
					// Color.parseColor rejects, or a missing field) throws here; the break ends
					// the switch, views added before the failure stay in the layout, and the head
					// and time binding below still runs.
					try {
						getContentLayoutFromMsg(holder.contentLayout,
								rawTemplateMsg.getView(), position);
					} catch (Exception e) {
						break;
					}
				}
			}
			// Head, send-state and time binding need both a template message and a non-null
			// helper; without the helper the row shows only the content.
			if ((data instanceof TemplateMessage)
					&& mContactHeadLoadHelper != null) {
				// The login user id decides in changeLayoutLeftOrRight whether this row is the
				// user's own message.
				String myId = WXAPI.getInstance().getLoginUserId();
				changeLayoutLeftOrRight(mContactHeadLoadHelper, holder,
						(TemplateMessage) data, myId);
				showMsgTime(position, holder.time, holder.timeLine);
				String leftFrom = null;
				if (templateMsg != null) {
					leftFrom = templateMsg.getFrom();
				}
				// Set to GONE when the sender text is empty so a reused row doesn't keep the
				// previous message's text.
				if (!TextUtils.isEmpty(leftFrom)) {
					holder.leftFrom.setText(leftFrom);
					holder.leftFrom.setVisibility(View.VISIBLE);
				} else {
					holder.leftFrom.setVisibility(View.GONE);
				}
			}
		}
		return true;
	}

	/**
	 * Builds the root view: type "fix" becomes a RelativeLayout whose children are placed by
	 * margins, and type "flex" becomes a LinearLayout whose children follow the box's direction,
	 * justify and align values; any other type adds nothing. The root is added to parent with
	 * RelativeLayout params, so parent has to be a RelativeLayout, as the holder's contentLayout
	 * is.
	 */
	private void getContentLayoutFromMsg(ViewGroup parent, Box rootBox,
			int position) {
		if (rootBox.getType().equalsIgnoreCase("fix")) {
			RelativeLayout contentLayout = new RelativeLayout(mContext);
			// Paddings come back in dp already scaled to the grid, so they can be subtracted
			// straight from span times GRID_DP.
			float paddingTop = getPaddingFromString(rootBox.getPaddingTop());
			float paddingLeft = getPaddingFromString(rootBox.getPaddingLeft());
			float paddingBottom = getPaddingFromString(rootBox.getPaddingDown());
			float paddingRight = getPaddingFromString(rootBox.getPaddingRight());
			// Size is span minus both paddings; example with GRID_DP 28, xSpan "6" and left and
			// right padding "0.5em" (14 dp each): 28 × 6 − 14 − 14 = 140 dp wide. A fix root has
			// no FIT handling, so a span of "FIT" throws here.
			RelativeLayout.LayoutParams rootViewLayoutParams = new RelativeLayout.LayoutParams(
					dip2px(
							mContext,
							GRID_DP
									* Float.parseFloat(rootBox.getxSpan())
									- paddingRight - paddingLeft),
					dip2px(
							mContext,
							(GRID_DP * Float.parseFloat(rootBox.getySpan())
									- paddingBottom - paddingTop)));
			// The offset from the parent's top-left is location times GRID_DP plus the leading
			// padding; example: xLocation "1" with paddingLeft "0.5em" gives 28 + 14 = 42 dp of
			// left margin.
			rootViewLayoutParams.topMargin = dip2px(mContext, paddingTop
					+ GRID_DP * Float.parseFloat(rootBox.getyLocation()));
			rootViewLayoutParams.leftMargin = dip2px(mContext, paddingLeft
					+ GRID_DP * Float.parseFloat(rootBox.getxLocation()));
			// Only a non-empty colour draws a background, a rectangle with 4 dp corners; a colour
			// string that Color.parseColor rejects throws.
			if (!TextUtils.isEmpty(rootBox.getBgColor())) {
				GradientDrawable drawable = new GradientDrawable();
				drawable.setCornerRadius(dip2px(mContext, 4));
				drawable.setGradientType(GradientDrawable.RECTANGLE);
				drawable.setColor(Color.parseColor(rootBox.getBgColor()));
				contentLayout.setBackgroundDrawable(drawable);
			}
			// The root has no parent, so only its own actions are gathered.
			List<String> actionStrings = getAllActions(rootBox.getAction());
			if (actionStrings != null && actionStrings.size() > 0) {
				// The click listener is attached only when at least one non-empty action exists.
				setTag(contentLayout, actionStrings);
				contentLayout.setOnClickListener(mTemplateOnClickListener);
			}
			if (mContentLongClickListener != null) {
				contentLayout
						.setOnLongClickListener(mContentLongClickListener);
				contentLayout.setTag(position);
			}

			// Children of a fix box get NO_VALUE for justify, align and orientation, so no spacer
			// views and no stretching are applied; the root's actions are handed down to be
			// appended after each child's own.
			if (rootBox.getChildrenItem() != null
					&& rootBox.getChildrenItem().size() > 0) {
				getContentLayoutFromItems(contentLayout,
						rootBox.getChildrenItem(), NO_VALUE, NO_VALUE,
						NO_VALUE, "fix", rootBox.getAction(), position);
			}
			parent.addView(contentLayout, rootViewLayoutParams);
		} else if (rootBox.getType().equalsIgnoreCase("flex")) {
			LinearLayout contentLayout = new LinearLayout(mContext);
			float paddingTop = getPaddingFromString(rootBox.getPaddingTop());
			float paddingLeft = getPaddingFromString(rootBox.getPaddingLeft());
			float paddingBottom = getPaddingFromString(rootBox.getPaddingDown());
			float paddingRight = getPaddingFromString(rootBox.getPaddingRight());
			// 计算contentLayout的布局参数
			int contentLayoutWidth = 0;
			int contentLayoutHeight = 0;
			// "row" gives horizontal and "column" vertical; an empty or other value leaves
			// LinearLayout's default orientation, which is horizontal.
			if (!TextUtils.isEmpty(rootBox.getFlexDirection())
					&& rootBox.getFlexDirection().equalsIgnoreCase("row")) {
				contentLayout.setOrientation(LinearLayout.HORIZONTAL);
			} else if (!TextUtils.isEmpty(rootBox.getFlexDirection())
					&& rootBox.getFlexDirection().equalsIgnoreCase("column"))
				contentLayout.setOrientation(LinearLayout.VERTICAL);
			// xSpan is checked for FIT first: a FIT width wraps its content and the height still
			// comes from ySpan. If both spans are FIT, parsing ySpan throws, which handleView
			// catches.
			if (rootBox.getxSpan().equalsIgnoreCase("FIT")) {
				// row
				contentLayoutWidth = LayoutParams.WRAP_CONTENT;
				contentLayoutHeight = dip2px(mContext,
						GRID_DP * Float.parseFloat(rootBox.getySpan())
								- paddingBottom - paddingTop);
			} else if (rootBox.getySpan().equalsIgnoreCase("FIT")) {
				// column
				contentLayoutWidth = dip2px(mContext, GRID_DP
						* Float.parseFloat(rootBox.getxSpan()) - paddingRight
						- paddingLeft);
				contentLayoutHeight = LayoutParams.WRAP_CONTENT;
			} else {
				contentLayoutWidth = dip2px(mContext,
						GRID_DP * Float.parseFloat(rootBox.getxSpan())
								- paddingRight - paddingLeft);
				contentLayoutHeight = dip2px(mContext,
						GRID_DP * Float.parseFloat(rootBox.getySpan())
								- paddingBottom - paddingTop);
			}
			RelativeLayout.LayoutParams rootViewLayoutParams = new RelativeLayout.LayoutParams(
					contentLayoutWidth, contentLayoutHeight);

			// Margins use the same formula as the fix branch: location times GRID_DP plus the
			// leading padding, in dp.
			rootViewLayoutParams.topMargin = (dip2px(mContext, (GRID_DP
					* Float.parseFloat(rootBox.getyLocation()) + paddingTop)));
			rootViewLayoutParams.leftMargin = (dip2px(mContext, (GRID_DP
					* Float.parseFloat(rootBox.getxLocation()) + paddingLeft)));

			List<String> actionStrings = getAllActions(rootBox.getAction());
			if (actionStrings != null && actionStrings.size() > 0) {
				setTag(contentLayout, actionStrings);
				contentLayout.setOnClickListener(mTemplateOnClickListener);
			}

			contentLayout.setOnClickListener(mTemplateOnClickListener);
			if (mContentLongClickListener != null) {
				contentLayout
						.setOnLongClickListener(mContentLongClickListener);
				contentLayout.setTag(position);
			}
			// 设置contentLayout对齐方式
			int justifyGravity = getGravityFromJustifyContent(
					rootBox.getJustifyContent(), contentLayout.getOrientation());
			int aligItemGravity = getGravityFromAlignItems(
					rootBox.getAlignItems(), contentLayout.getOrientation());
			// For "sa" and "sb" the main axis is handled by weighted spacer views added in
			// getContentLayoutFromItems, so only the cross-axis gravity is set, and the sentinel
			// values never reach setGravity.
			if (justifyGravity == SPACE_AROUND || justifyGravity == SPACE_BETWEEN) {
				if (aligItemGravity != STRETCH) {
					contentLayout.setGravity(aligItemGravity);
				}
			} else {
				// STRETCH is not a gravity; it is left out here and carried out per child by
				// switching FIT sizes to MATCH_PARENT. Example: justify "ct" with align "fe" in a
				// row gives CENTER_HORIZONTAL | BOTTOM.
				if (aligItemGravity != STRETCH) {
					contentLayout.setGravity(justifyGravity | aligItemGravity);
				} else {
					contentLayout.setGravity(justifyGravity);
				}
			}

			// Same rounded background as the fix root: 4 dp corners, drawn only when a colour is
			// given.
			if (!TextUtils.isEmpty(rootBox.getBgColor())) {
				GradientDrawable drawable = new GradientDrawable();
				drawable.setCornerRadius(dip2px(mContext, 4));
				drawable.setGradientType(GradientDrawable.RECTANGLE);
				drawable.setColor(Color.parseColor(rootBox.getBgColor()));
				contentLayout.setBackgroundDrawable(drawable);
			}

			// Children receive this box's gravities and orientation so they can add spacers and
			// choose their own stretch, and this box's actions so they can be appended to each
			// child's.
			if (rootBox.getChildrenItem() != null
					&& rootBox.getChildrenItem().size() > 0) {
				getContentLayoutFromItems(contentLayout,
						rootBox.getChildrenItem(), justifyGravity,
						aligItemGravity, contentLayout.getOrientation(), "flex",
						rootBox.getAction(), position);
			}

			parent.addView(contentLayout, rootViewLayoutParams);
		}

	}

	/**
	 * Builds every child in order and adds it to parent. parentType "flex" uses
	 * LinearLayout.LayoutParams and "fix" uses RelativeLayout.LayoutParams, so parent must be a
	 * LinearLayout or a RelativeLayout to match. action holds the enclosing box's actions,
	 * appended after each leaf's own. Nested "fix" and "flex" boxes recurse with their own
	 * settings, and a child of any other type adds nothing.
	 */
	private void getContentLayoutFromItems(ViewGroup parent,
			ArrayList<Box> childrenItems, int justifyGravity, int aligItemGravity,
			int orientation, String parentType, String[] action, int position) {

		for (int i = 0; i < childrenItems.size(); i++) {
			// With "sa" a weighted spacer goes before each child and another after it, so each gap
			// between children holds two weights and each end holds one; example: three children
			// get six spacers, each end taking 1/6 of the free space and each gap 2/6.
			if (justifyGravity == SPACE_AROUND) {
				if (parentType.equalsIgnoreCase("flex")) {
					View spaceView = new View(mContext);
					if (orientation == LinearLayout.HORIZONTAL) {
						LinearLayout.LayoutParams spaceViewLayoutParams = new LinearLayout.LayoutParams(
								0, LayoutParams.MATCH_PARENT);
						// Zero main-axis size with weight 1 makes each spacer take an equal share
						// of the leftover space in the LinearLayout.
						spaceViewLayoutParams.weight = 1;
						parent.addView(spaceView, spaceViewLayoutParams);
					} else if (orientation == LinearLayout.VERTICAL) {
						LinearLayout.LayoutParams spaceViewLayoutParams = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, 0);
						spaceViewLayoutParams.weight = 1;
						parent.addView(spaceView, spaceViewLayoutParams);
					}
				}
			}
			// Label items become EllipsizingTextViews; the type check is case-insensitive, and a
			// child whose type is null throws.
			if (childrenItems.get(i).getType().equalsIgnoreCase("lbl")) {
				BoxItem item = (BoxItem) childrenItems.get(i);
				float paddingTop = getPaddingFromString(item.getPaddingTop());
				float paddingLeft = getPaddingFromString(item.getPaddingLeft());
				float paddingBottom = getPaddingFromString(item
						.getPaddingDown());
				float paddingRight = getPaddingFromString(item
						.getPaddingRight());
				// 计算item的布局参数
				int contentLayoutWidth = 0;
				int contentLayoutHeight = 0;
				// Same span rules as the boxes: FIT on xSpan wraps the width, otherwise FIT on
				// ySpan wraps the height, otherwise both come from span times GRID_DP minus
				// padding.
				if (item.getxSpan().equalsIgnoreCase("FIT")) {
					// row
					contentLayoutWidth = LayoutParams.WRAP_CONTENT;
					contentLayoutHeight = dip2px(mContext,
							GRID_DP * Float.parseFloat(item.getySpan())
									- paddingBottom - paddingTop);
				} else if (item.getySpan().equalsIgnoreCase("FIT")) {
					// column
					contentLayoutWidth = dip2px(mContext, GRID_DP
							* Float.parseFloat(item.getxSpan()) - paddingRight
							- paddingLeft);
					contentLayoutHeight = LayoutParams.WRAP_CONTENT;
				} else {
					contentLayoutWidth = dip2px(mContext,
							GRID_DP * Float.parseFloat(item.getxSpan())
									- paddingRight - paddingLeft);
					contentLayoutHeight = dip2px(mContext,
							GRID_DP * Float.parseFloat(item.getySpan())
									- paddingBottom - paddingTop);
				}

				EllipsizingTextView labelItemView = new EllipsizingTextView(
						mContext);
				if (!TextUtils.isEmpty(item.getColor())) {
					labelItemView.setTextColor(Color.parseColor(item.getColor()));
				}
				// getTextRealSize returns a size in sp, and the one-argument setTextSize reads its
				// value as sp.
				if (!TextUtils.isEmpty(item.getTextSize())) {
					labelItemView.setTextSize(getTextRealSize(item.getTextSize()));
				}
				// A first line count from width over line height; once the text is set, the
				// height-based count below replaces it whenever both sizes are positive.
				if (contentLayoutWidth > 0 && contentLayoutHeight > 0) {
					double line = (double) contentLayoutWidth
							/ getFontHeight(labelItemView.getTextSize());
					labelItemView.setMaxLines((int) Math.round(line));
				}
				String itemContentText;
				// Decorations are applied only when there is content; a null content shows as
				// empty text.
				if (item.getContent() != null) {
					// Matching uses contains, so one value can carry several tokens; example: "ul
					// bold" sets both the underline flag and fake bold.
					if (!TextUtils.isEmpty(item.getTextDecoration())
							&& item.getTextDecoration().contains("ul")) {
						// 在字下划线
						TextPaint paint = labelItemView.getPaint();
						// OR-ing keeps the paint flags already set and adds only the new one.
						paint.setFlags(paint.getFlags() | Paint.UNDERLINE_TEXT_FLAG);
					}
					if (!TextUtils.isEmpty(item.getTextDecoration())
							&& item.getTextDecoration().contains("lt")) {
						// 删除线
						TextPaint paint = labelItemView.getPaint();
						paint.setFlags(paint.getFlags()
								| Paint.STRIKE_THRU_TEXT_FLAG);
					}

					if (!TextUtils.isEmpty(item.getTextDecoration())
							&& item.getTextDecoration().contains("bold")) {
						// 加粗
						final TextPaint paint = labelItemView.getPaint();
						paint.setFakeBoldText(true);
					}
					itemContentText = item.getContent();
				} else {
					itemContentText = "";
				}
				labelItemView.setText(itemContentText);
				// Limits the lines to what fits the height, ending in an ellipsis; example: an 84
				// px box with a 40 px line height gives floor(2.1) = 2 lines, and Math.max keeps
				// at least one line when the box is shorter than a line. WRAP_CONTENT sizes are
				// negative, so FIT labels skip this.
				if (contentLayoutWidth > 0 && contentLayoutHeight > 0) {
					// 按高度限制最大行数，超出部分以省略号结尾
					labelItemView
							.setMaxLines(Math.max(
									1,
									(int) Math
											.floor((double) contentLayoutHeight
													/ getFontHeight(labelItemView
															.getTextSize()))));
					labelItemView.setEllipsize(TextUtils.TruncateAt.END);
				}
				// The item's actions come first, then the enclosing box's; example: item ["a"] and
				// parent ["", "b"] give ["a", "b"], with empty strings dropped.
				List<String> actionStrings = getAllActions(item.getAction(),
						action);
				if (actionStrings != null && actionStrings.size() > 0) {
					setTag(labelItemView, actionStrings);
					labelItemView.setOnClickListener(mTemplateOnClickListener);
				}
				if (mContentLongClickListener != null) {
					labelItemView
							.setOnLongClickListener(mContentLongClickListener);
					labelItemView.setTag(position);
				}
				// In a flex parent the location becomes extra leading margin before the view in
				// the flow, and padding becomes margin on all four sides.
				if (parentType.equalsIgnoreCase("flex")) {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							contentLayoutWidth, contentLayoutHeight);
					layoutParams.topMargin = dip2px(mContext, paddingTop
							+ GRID_DP * Float.parseFloat(item.getyLocation()));
					layoutParams.leftMargin = dip2px(mContext, paddingLeft
							+ GRID_DP * Float.parseFloat(item.getxLocation()));
					layoutParams.bottomMargin = dip2px(mContext, paddingBottom);
					layoutParams.rightMargin = dip2px(mContext, paddingRight);
					// The item's own align sets its layout gravity on the parent's cross axis:
					// "fs" to TOP in a row or LEFT in a column, "fe" to BOTTOM or RIGHT, "ct" to
					// centre.
					if (!TextUtils.isEmpty(item.getAlign())) {
						if (item.getAlign().equalsIgnoreCase("fs")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								layoutParams.gravity = Gravity.TOP;
							} else if (orientation == LinearLayout.VERTICAL) {
								layoutParams.gravity = Gravity.LEFT;
							}
						} else if (item.getAlign().equalsIgnoreCase("fe")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								layoutParams.gravity = Gravity.BOTTOM;
							} else if (orientation == LinearLayout.VERTICAL) {
								layoutParams.gravity = Gravity.RIGHT;
							}
						} else if (item.getAlign().equalsIgnoreCase("ct")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								layoutParams.gravity = Gravity.CENTER_VERTICAL;
							} else if (orientation == LinearLayout.VERTICAL) {
								layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
							}
						} else if (item.getAlign().equalsIgnoreCase("st")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								if (item.getySpan().equalsIgnoreCase("FIT")) {
									layoutParams.height = LayoutParams.MATCH_PARENT;
								}
							} else if (orientation == LinearLayout.VERTICAL) {
								if (item.getxSpan().equalsIgnoreCase("FIT")) {
									layoutParams.width = LayoutParams.MATCH_PARENT;
								}
							}
						}
					} else {
						if (aligItemGravity == STRETCH) {
							if (orientation == LinearLayout.HORIZONTAL) {
								if (item.getySpan().equalsIgnoreCase("FIT")) {
									layoutParams.height = LayoutParams.MATCH_PARENT;
								}
							} else if (orientation == LinearLayout.VERTICAL) {
								if (item.getxSpan().equalsIgnoreCase("FIT")) {
									layoutParams.width = LayoutParams.MATCH_PARENT;
								}
							}
						}
					}
					parent.addView(labelItemView, layoutParams);
				} else if (parentType.equalsIgnoreCase("fix")) {
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							contentLayoutWidth, contentLayoutHeight);
					layoutParams.topMargin = dip2px(mContext, paddingTop
							+ GRID_DP * Float.parseFloat(item.getyLocation()));
					layoutParams.leftMargin = dip2px(mContext, paddingLeft
							+ GRID_DP * Float.parseFloat(item.getxLocation()));
					layoutParams.bottomMargin = dip2px(mContext, paddingBottom);
					layoutParams.rightMargin = dip2px(mContext, paddingRight);
					parent.addView(labelItemView, layoutParams);
				}
			} else if (childrenItems.get(i).getType().equalsIgnoreCase("btn")) {
				BoxItem item = (BoxItem) childrenItems.get(i);
				float paddingTop = getPaddingFromString(item.getPaddingTop());
				float paddingLeft = getPaddingFromString(item.getPaddingLeft());
				float paddingBottom = getPaddingFromString(item
						.getPaddingDown());
				float paddingRight = getPaddingFromString(item
						.getPaddingRight());

				// Missing locations become "0" and a missing or "0" span becomes 2 × 1 grid units;
				// the values are written back into the BoxItem, so the model keeps them on later
				// binds.
				if (TextUtils.isEmpty(item.getxLocation())) {
					item.setxLocation("0");
				}
				if (TextUtils.isEmpty(item.getyLocation())) {
					item.setyLocation("0");
				}
				if (TextUtils.isEmpty(item.getxSpan())
						|| item.getxSpan().equalsIgnoreCase("0")) {
					item.setxSpan("2");
				}
				if (TextUtils.isEmpty(item.getySpan())
						|| item.getySpan().equalsIgnoreCase("0")) {
					item.setySpan("1");
				}
				// 计算clickbutton的布局参数
				int buttonLayoutWidth = 0;
				int buttonLayoutHeight = 0;
				if (item.getxSpan().equalsIgnoreCase("FIT")) {
					// row
					buttonLayoutWidth = LayoutParams.WRAP_CONTENT;
					buttonLayoutHeight = dip2px(mContext,
							GRID_DP * Float.parseFloat(item.getySpan())
									- paddingBottom - paddingTop);
				} else if (item.getySpan().equalsIgnoreCase("FIT")) {
					// column
					buttonLayoutWidth = dip2px(mContext, GRID_DP
							* Float.parseFloat(item.getxSpan()) - paddingRight
							- paddingLeft);
					buttonLayoutHeight = LayoutParams.WRAP_CONTENT;
				} else {
					buttonLayoutWidth = dip2px(mContext,
							GRID_DP * Float.parseFloat(item.getxSpan())
									- paddingRight - paddingLeft);
					buttonLayoutHeight = dip2px(mContext,
							GRID_DP * Float.parseFloat(item.getySpan())
									- paddingBottom - paddingTop);
				}

				Button clickButton = new Button(mContext);
				// Each of the three known styles sets a background drawable looked up by name and
				// white text; an empty or unknown style keeps the platform Button look.
				if (!TextUtils.isEmpty(item.getButtonStyle())) {
					if (item.getButtonStyle().equalsIgnoreCase("bb")) {
						clickButton
								.setBackgroundResource(YWChannel.getIdByName(
										"drawable", "aliwx_common_blue_btn_bg"));
						clickButton.setTextColor(Color.WHITE);
					} else if (item.getButtonStyle().equalsIgnoreCase("bg")) {
						clickButton
								.setBackgroundResource(YWChannel.getIdByName(
										"drawable", "aliwx_common_grey_btn_bg"));
						clickButton.setTextColor(Color.WHITE);
					} else if (item.getButtonStyle().equalsIgnoreCase("bn")) {
						clickButton
								.setBackgroundResource(YWChannel
										.getIdByName("drawable",
												"aliwx_transparent_button_bg_n"));
						clickButton.setTextColor(Color.WHITE);
					}
				}
				if (item.getContent() != null) {
					clickButton.setText(item.getContent());
				}
				// Without a size the button uses 14 sp, the same value getTextRealSize returns for
				// an unknown size.
				if (!TextUtils.isEmpty(item.getTextSize())) {
					clickButton.setTextSize(getTextRealSize(item.getTextSize()));
				} else {
					clickButton.setTextSize(14);
				}
				// The button's own actions come first, then the enclosing box's, merged as for
				// labels.
				List<String> actionStrings = getAllActions(item.getAction(),
						action);
				if (actionStrings != null && actionStrings.size() > 0) {
					setTag(clickButton, actionStrings);
					clickButton.setOnClickListener(mTemplateOnClickListener);
				}
				if (mContentLongClickListener != null) {
					clickButton
							.setOnLongClickListener(mContentLongClickListener);
					clickButton.setTag(position);
				}
				// Layout rules match those for labels: margins from location and padding, then the
				// item's align or the parent's stretch.
				if (parentType.equalsIgnoreCase("flex")) {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							buttonLayoutWidth, buttonLayoutHeight);
					layoutParams.topMargin = dip2px(mContext, paddingTop
							+ GRID_DP * Float.parseFloat(item.getyLocation()));
					layoutParams.leftMargin = dip2px(mContext, paddingLeft
							+ GRID_DP * Float.parseFloat(item.getxLocation()));
					layoutParams.bottomMargin = dip2px(mContext, paddingBottom);
					layoutParams.rightMargin = dip2px(mContext, paddingRight);
					if (!TextUtils.isEmpty(item.getAlign())) {
						if (item.getAlign().equalsIgnoreCase("fs")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								layoutParams.gravity = Gravity.TOP;
							} else if (orientation == LinearLayout.VERTICAL) {
								layoutParams.gravity = Gravity.LEFT;
							}
						} else if (item.getAlign().equalsIgnoreCase("fe")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								layoutParams.gravity = Gravity.BOTTOM;
							} else if (orientation == LinearLayout.VERTICAL) {
								layoutParams.gravity = Gravity.RIGHT;
							}
						} else if (item.getAlign().equalsIgnoreCase("ct")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								layoutParams.gravity = Gravity.CENTER_VERTICAL;
							} else if (orientation == LinearLayout.VERTICAL) {
								layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
							}
						} else if (item.getAlign().equalsIgnoreCase("st")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								if (item.getySpan().equalsIgnoreCase("FIT")) {
									layoutParams.height = LayoutParams.MATCH_PARENT;
								}
							} else if (orientation == LinearLayout.VERTICAL) {
								if (item.getxSpan().equalsIgnoreCase("FIT")) {
									layoutParams.width = LayoutParams.MATCH_PARENT;
								}
							}
						}
					} else {
						if (aligItemGravity == STRETCH) {
							if (orientation == LinearLayout.HORIZONTAL) {
								if (item.getySpan().equalsIgnoreCase("FIT")) {
									layoutParams.height = LayoutParams.MATCH_PARENT;
								}
							} else if (orientation == LinearLayout.VERTICAL) {
								if (item.getxSpan().equalsIgnoreCase("FIT")) {
									layoutParams.width = LayoutParams.MATCH_PARENT;
								}
							}
						}
					}
					parent.addView(clickButton, layoutParams);
				} else if (parentType.equalsIgnoreCase("fix")) {
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							buttonLayoutWidth, buttonLayoutHeight);
					layoutParams.topMargin = dip2px(mContext, paddingTop
							+ GRID_DP * Float.parseFloat(item.getyLocation()));
					layoutParams.leftMargin = dip2px(mContext, paddingLeft
							+ GRID_DP * Float.parseFloat(item.getxLocation()));
					layoutParams.bottomMargin = dip2px(mContext, paddingBottom);
					layoutParams.rightMargin = dip2px(mContext, paddingRight);
					parent.addView(clickButton, layoutParams);
				}
			} else if (childrenItems.get(i).getType().equalsIgnoreCase("line")) {
				BoxItem item = (BoxItem) childrenItems.get(i);
				int lineLayoutWidth = 0;
				int lineLayoutHeight = 0;
				float paddingTop = getPaddingFromString(item.getPaddingTop());
				float paddingLeft = getPaddingFromString(item.getPaddingLeft());
				float paddingBottom = getPaddingFromString(item
						.getPaddingDown());
				float paddingRight = getPaddingFromString(item
						.getPaddingRight());

				StyledLine lineItemView = new StyledLine(mContext);
				// Equal x start and end make a vertical line; equal y start and end make a
				// horizontal one. A missing end location throws from parseFloat, and a line with
				// neither coordinate equal keeps a 0 × 0 size with no orientation set.
				if (Float.parseFloat(item.getxLocationEnd())
						- Float.parseFloat(item.getxLocation()) == 0) {
					// 竖直线
					lineLayoutWidth = 2;
					// Example: yLocation "1", yLocationEnd "3", GRID_DP 28 and no padding give a
					// length of 56 dp. Math.max stops an end before the start, or padding longer
					// than the line, from producing a negative size that layout would read as
					// MATCH_PARENT or WRAP_CONTENT.
					lineLayoutHeight = Math.max(
							0,
							dip2px(
									mContext,
									(GRID_DP
											* (Float.parseFloat(item
													.getyLocationEnd()) - Float
													.parseFloat(item
															.getyLocation()))
											- paddingTop - paddingBottom)));
					// The vertical case passes 1 to setOrientation and the horizontal case passes
					// 2.
					lineItemView.setOrientation(1);
				} else if (Float.parseFloat(item.getyLocationEnd())
						- Float.parseFloat(item.getyLocation()) == 0) {
					lineLayoutHeight = 2;
					lineLayoutWidth = Math.max(
							0,
							dip2px(
									mContext,
									(GRID_DP
											* (Float.parseFloat(item
													.getxLocationEnd()) - Float
													.parseFloat(item
															.getxLocation()))
											- paddingLeft - paddingRight)));
					lineItemView.setOrientation(2);
				}
				if (!TextUtils.isEmpty(item.getColor())) {
					lineItemView.setColor(Color.parseColor(item.getColor()));
				}
				// "stock" passes 4 to setStyle and "dot" passes 3; "dot" also sets #999999 after
				// the item colour, so it replaces any colour given.
				if (!TextUtils.isEmpty(item.getLineSyle())) {
					// stock dot
					if (item.getLineSyle().equalsIgnoreCase("stock")) {
						lineItemView.setStyle(4);
					} else if (item.getLineSyle().equalsIgnoreCase("dot")) {
						lineItemView.setStyle(3);
						lineItemView.setColor(Color.parseColor("#999999"));
					}
				}

				// Neither parent type applies align or stretch to lines; only margins place them.
				if (parentType.equalsIgnoreCase("flex")) {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							lineLayoutWidth, lineLayoutHeight);
					layoutParams.topMargin = dip2px(mContext, paddingTop
							+ GRID_DP * Float.parseFloat(item.getyLocation()));
					layoutParams.leftMargin = dip2px(mContext, paddingLeft
							+ GRID_DP * Float.parseFloat(item.getxLocation()));
					layoutParams.bottomMargin = dip2px(mContext, paddingBottom);
					layoutParams.rightMargin = dip2px(mContext, paddingRight);
					parent.addView(lineItemView, layoutParams);
				} else if (parentType.equalsIgnoreCase("fix")) {
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							lineLayoutWidth, lineLayoutHeight);
					layoutParams.topMargin = dip2px(mContext, paddingTop
							+ GRID_DP * Float.parseFloat(item.getyLocation()));
					layoutParams.leftMargin = dip2px(mContext, paddingLeft
							+ GRID_DP * Float.parseFloat(item.getxLocation()));
					layoutParams.bottomMargin = dip2px(mContext, paddingBottom);
					layoutParams.rightMargin = dip2px(mContext, paddingRight);
					parent.addView(lineItemView, layoutParams);
				}
			} else if (childrenItems.get(i).getType().equalsIgnoreCase("img")) {
				// Image items use the same span, margin and align rules as labels and buttons.
				BoxItem item = (BoxItem) childrenItems.get(i);
				float paddingTop = getPaddingFromString(item.getPaddingTop(), false);
				float paddingLeft = getPaddingFromString(item.getPaddingLeft(), false);
				float paddingBottom = getPaddingFromString(item
						.getPaddingDown(), false);
				float paddingRight = getPaddingFromString(item
						.getPaddingRight(), false);
				int imageItemViewWidth = 0;
				int imageItemViewHeight = 0;
				if (item.getxSpan().equalsIgnoreCase("FIT")) {
					// row
					imageItemViewWidth = LayoutParams.WRAP_CONTENT;
					imageItemViewHeight = dip2px(mContext,
							GRID_DP * Float.parseFloat(item.getySpan())
									- paddingBottom - paddingTop);
				} else if (item.getySpan().equalsIgnoreCase("FIT")) {
					// column
					imageItemViewWidth = dip2px(mContext, GRID_DP
							* Float.parseFloat(item.getxSpan()) - paddingRight
							- paddingLeft);
					imageItemViewHeight = LayoutParams.WRAP_CONTENT;
				} else {
					imageItemViewWidth = dip2px(mContext,
							GRID_DP * Float.parseFloat(item.getxSpan())
									- paddingRight - paddingLeft);
					imageItemViewHeight = dip2px(mContext,
							GRID_DP * Float.parseFloat(item.getySpan())
									- paddingBottom - paddingTop);
				}
				WXNetworkImageView imageItemView = new WXNetworkImageView(
						mContext);
				// The background colour shows behind the image and stays visible while nothing is
				// loaded.
				if (!TextUtils.isEmpty(item.getBgColor())) {
					imageItemView.setBackgroundColor(Color.parseColor(item.getBgColor()));
				}
				// Render values map to ImageView scale types: "fill" to FIT_XY, "al" to
				// CENTER_CROP, "at" to CENTER_INSIDE, "ct" to CENTER; anything else keeps the
				// view's default.
				if (!TextUtils.isEmpty(item.getImageRender())) {
					if (item.getImageRender().equalsIgnoreCase("fill")) {
						imageItemView.setScaleType(ImageView.ScaleType.FIT_XY);
					} else if (item.getImageRender().equalsIgnoreCase("al")) {
						imageItemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					} else if (item.getImageRender().equalsIgnoreCase("at")) {
						imageItemView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					} else if (item.getImageRender().equalsIgnoreCase("ct")) {
						imageItemView.setScaleType(ImageView.ScaleType.CENTER);
					}
				}
				// The image's own actions come first, then the enclosing box's.
				List<String> actionStrings = getAllActions(item.getAction(),
						action);
				if (actionStrings != null && actionStrings.size() > 0) {
					setTag(imageItemView, actionStrings);
					imageItemView.setOnClickListener(mTemplateOnClickListener);
				}
				if (mContentLongClickListener != null) {
					imageItemView
							.setOnLongClickListener(mContentLongClickListener);
					imageItemView.setTag(position);
				}
				if (parentType.equalsIgnoreCase("flex")) {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							imageItemViewWidth, imageItemViewHeight);
					layoutParams.topMargin = dip2px(mContext, paddingTop
							+ GRID_DP * Float.parseFloat(item.getyLocation()));
					layoutParams.leftMargin = dip2px(mContext, paddingLeft
							+ GRID_DP * Float.parseFloat(item.getxLocation()));
					layoutParams.bottomMargin = dip2px(mContext, paddingBottom);
					layoutParams.rightMargin = dip2px(mContext, paddingRight);
					if (!TextUtils.isEmpty(item.getAlign())) {
						if (item.getAlign().equalsIgnoreCase("fs")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								layoutParams.gravity = Gravity.TOP;
							} else if (orientation == LinearLayout.VERTICAL) {
								layoutParams.gravity = Gravity.LEFT;
							}
						} else if (item.getAlign().equalsIgnoreCase("fe")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								layoutParams.gravity = Gravity.BOTTOM;
							} else if (orientation == LinearLayout.VERTICAL) {
								layoutParams.gravity = Gravity.RIGHT;
							}
						} else if (item.getAlign().equalsIgnoreCase("ct")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								layoutParams.gravity = Gravity.CENTER_VERTICAL;
							} else if (orientation == LinearLayout.VERTICAL) {
								layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
							}
						} else if (item.getAlign().equalsIgnoreCase("st")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								if (item.getySpan().equalsIgnoreCase("FIT")) {
									layoutParams.height = LayoutParams.MATCH_PARENT;
								}
							} else if (orientation == LinearLayout.VERTICAL) {
								if (item.getxSpan().equalsIgnoreCase("FIT")) {
									layoutParams.width = LayoutParams.MATCH_PARENT;
								}
							}
						}
					} else {
						if (aligItemGravity == STRETCH) {
							if (orientation == LinearLayout.HORIZONTAL) {
								if (item.getySpan().equalsIgnoreCase("FIT")) {
									layoutParams.height = LayoutParams.MATCH_PARENT;
								}
							} else if (orientation == LinearLayout.VERTICAL) {
								if (item.getxSpan().equalsIgnoreCase("FIT")) {
									layoutParams.width = LayoutParams.MATCH_PARENT;
								}
							}
						}
					}
					// The image request is made only after the view is in its parent, and only for
					// a non-empty URL in content.
					parent.addView(imageItemView, layoutParams);
					if (!TextUtils.isEmpty(item.getContent())) {
						setImageView(imageItemView, item.getContent());
					}
				} else if (parentType.equalsIgnoreCase("fix")) {
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							imageItemViewWidth, imageItemViewHeight);
					layoutParams.topMargin = dip2px(mContext, paddingTop
							+ GRID_DP * Float.parseFloat(item.getyLocation()));
					layoutParams.leftMargin = dip2px(mContext, paddingLeft
							+ GRID_DP * Float.parseFloat(item.getxLocation()));
					layoutParams.bottomMargin = dip2px(mContext, paddingBottom);
					layoutParams.rightMargin = dip2px(mContext, paddingRight);
					parent.addView(imageItemView, layoutParams);
					if (!TextUtils.isEmpty(item.getContent())) {
						setImageView(imageItemView, item.getContent());
					}
				}
			} else if (childrenItems.get(i).getType().equalsIgnoreCase("fix")) {
				Box item = childrenItems.get(i);
				float paddingTop = getPaddingFromString(item.getPaddingTop(), false);
				float paddingLeft = getPaddingFromString(item.getPaddingLeft(),
						false);
				float paddingBottom = getPaddingFromString(item
						.getPaddingDown(), false);
				float paddingRight = getPaddingFromString(item
						.getPaddingRight(), false);
				int contentLayoutWidth = 0;
				int contentLayoutHeight = 0;
				if (item.getxSpan().equalsIgnoreCase("FIT")) {
					contentLayoutHeight = dip2px(mContext,
							GRID_DP * Float.parseFloat(item.getySpan())
									- paddingBottom - paddingTop);
					contentLayoutWidth = LayoutParams.WRAP_CONTENT;
				} else if (item.getySpan().equalsIgnoreCase("FIT")) {
					contentLayoutWidth = dip2px(mContext, GRID_DP
							* Float.parseFloat(item.getxSpan()) - paddingRight
							- paddingLeft);
					contentLayoutHeight = LayoutParams.WRAP_CONTENT;
				} else {
					contentLayoutWidth = dip2px(mContext,
							GRID_DP * Float.parseFloat(item.getxSpan())
									- paddingRight - paddingLeft);
					contentLayoutHeight = dip2px(mContext,
							GRID_DP * Float.parseFloat(item.getySpan())
									- paddingBottom - paddingTop);
				}
				// fix，相对布局
				RelativeLayout rlContent = null;
				rlContent = new RelativeLayout(mContext);
				// Nested boxes get a plain colour background, without the 4 dp rounded corners
				// used for the root.
				if (!TextUtils.isEmpty(item.getBgColor())) {
					rlContent.setBackgroundColor(Color.parseColor(item.getBgColor()));
				}
				// The box's own click actions merge in the enclosing box's actions.
				List<String> actionStrings = getAllActions(item.getAction(),
						action);
				if (actionStrings != null && actionStrings.size() > 0) {
					setTag(rlContent, actionStrings);
					rlContent.setOnClickListener(mTemplateOnClickListener);
				}
				if (mContentLongClickListener != null) {
					rlContent.setOnLongClickListener(mContentLongClickListener);
					rlContent.setTag(position);
				}
				if (parentType.equalsIgnoreCase("flex")) {
					LinearLayout.LayoutParams rlLayoutParams = new LinearLayout.LayoutParams(
							contentLayoutWidth, contentLayoutHeight);
					rlLayoutParams.topMargin = dip2px(mContext, paddingTop
							+ GRID_DP * Float.parseFloat(item.getyLocation()));
					rlLayoutParams.leftMargin = dip2px(mContext, paddingLeft
							+ GRID_DP * Float.parseFloat(item.getxLocation()));
					rlLayoutParams.bottomMargin = dip2px(mContext, paddingBottom);
					rlLayoutParams.rightMargin = dip2px(mContext, paddingRight);
					if (!TextUtils.isEmpty(item.getAlign())) {
						if (item.getAlign().equalsIgnoreCase("fs")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								rlLayoutParams.gravity = Gravity.TOP;
							} else if (orientation == LinearLayout.VERTICAL) {
								rlLayoutParams.gravity = Gravity.LEFT;
							}
						} else if (item.getAlign().equalsIgnoreCase("fe")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								rlLayoutParams.gravity = Gravity.BOTTOM;
							} else if (orientation == LinearLayout.VERTICAL) {
								rlLayoutParams.gravity = Gravity.RIGHT;
							}
						} else if (item.getAlign().equalsIgnoreCase("ct")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								rlLayoutParams.gravity = Gravity.CENTER_VERTICAL;
							} else if (orientation == LinearLayout.VERTICAL) {
								rlLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
							}
						} else if (item.getAlign().equalsIgnoreCase("st")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								if (item.getySpan().equalsIgnoreCase("FIT")) {
									rlLayoutParams.height = LayoutParams.MATCH_PARENT;
								}
							} else if (orientation == LinearLayout.VERTICAL) {
								if (item.getxSpan().equalsIgnoreCase("FIT")) {
									rlLayoutParams.width = LayoutParams.MATCH_PARENT;
								}
							}
						}
					} else {
						if (aligItemGravity == STRETCH) {
							if (orientation == LinearLayout.HORIZONTAL) {
								if (item.getySpan().equalsIgnoreCase("FIT")) {
									rlLayoutParams.height = LayoutParams.MATCH_PARENT;
								}
							} else if (orientation == LinearLayout.VERTICAL) {
								if (item.getxSpan().equalsIgnoreCase("FIT")) {
									rlLayoutParams.width = LayoutParams.MATCH_PARENT;
								}
							}
						}
					}
					// Recursion passes this box's own actions as the parent actions, so its
					// children get these appended, not those of boxes further out.
					if (item.getChildrenItem() != null
							&& item.getChildrenItem().size() > 0) {
						getContentLayoutFromItems(rlContent,
								item.getChildrenItem(), NO_VALUE, NO_VALUE,
								NO_VALUE, "fix", item.getAction(), position);
					}
					// Children are built before the box joins its parent, so the whole subtree is
					// attached in one addView.
					parent.addView(rlContent, rlLayoutParams);
				} else if (parentType.equalsIgnoreCase("fix")) {
					RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(
							contentLayoutWidth, contentLayoutHeight);
					rlLayoutParams.topMargin = dip2px(mContext, paddingTop
							+ GRID_DP * Float.parseFloat(item.getyLocation()));
					rlLayoutParams.leftMargin = dip2px(mContext, paddingLeft
							+ GRID_DP * Float.parseFloat(item.getxLocation()));
					rlLayoutParams.bottomMargin = dip2px(mContext, paddingBottom);
					rlLayoutParams.rightMargin = dip2px(mContext, paddingRight);
					rlContent.setLayoutParams(rlLayoutParams);
					if (item.getChildrenItem() != null
							&& item.getChildrenItem().size() > 0) {
						getContentLayoutFromItems(rlContent,
								item.getChildrenItem(), NO_VALUE, NO_VALUE,
								NO_VALUE, "fix", item.getAction(), position);
					}
					parent.addView(rlContent, rlLayoutParams);
				}
			} else if (childrenItems.get(i).getType().equalsIgnoreCase("flex")) {
				Box item = childrenItems.get(i);
				float paddingTop = getPaddingFromString(item.getPaddingTop(), false);
				float paddingLeft = getPaddingFromString(item.getPaddingLeft(),
						false);
				float paddingBottom = getPaddingFromString(item
						.getPaddingDown(), false);
				float paddingRight = getPaddingFromString(item
						.getPaddingRight(), false);
				int contentLayoutWidth = 0;
				int contentLayoutHeight = 0;
				if (item.getxSpan().equalsIgnoreCase("FIT")) {
					contentLayoutHeight = dip2px(mContext,
							GRID_DP * Float.parseFloat(item.getySpan())
									- paddingBottom - paddingTop);
					contentLayoutWidth = LayoutParams.WRAP_CONTENT;
				} else if (item.getySpan().equalsIgnoreCase("FIT")) {
					contentLayoutWidth = dip2px(mContext, GRID_DP
							* Float.parseFloat(item.getxSpan()) - paddingRight
							- paddingLeft);
					contentLayoutHeight = LayoutParams.WRAP_CONTENT;
				} else {
					contentLayoutWidth = dip2px(mContext,
							GRID_DP * Float.parseFloat(item.getxSpan())
									- paddingRight - paddingLeft);
					contentLayoutHeight = dip2px(mContext,
							GRID_DP * Float.parseFloat(item.getySpan())
									- paddingBottom - paddingTop);
				}
				// flex，线性布局，父布局可能是相对也可能是线性
				LinearLayout llContent = null;
				llContent = new LinearLayout(mContext);
				// getFlexDirection is read without an emptiness check, so a null direction throws,
				// and handleView catches it; any other value keeps LinearLayout's default
				// horizontal orientation.
				if (item.getFlexDirection().equalsIgnoreCase("row"))
					llContent.setOrientation(LinearLayout.HORIZONTAL);
				else if (item.getFlexDirection().equalsIgnoreCase("column"))
					llContent.setOrientation(LinearLayout.VERTICAL);
				// Gravity is resolved from the orientation just set and combined under the same
				// rules as the flex root, so sentinels never reach setGravity.
				int childJustifyGravity = getGravityFromJustifyContent(
						item.getJustifyContent(), llContent.getOrientation());
				int childAligItemGravity = getGravityFromAlignItems(
						item.getAlignItems(), llContent.getOrientation());
				if (childJustifyGravity == SPACE_AROUND
						|| childJustifyGravity == SPACE_BETWEEN) {
					if (childAligItemGravity != STRETCH) {
						llContent.setGravity(childAligItemGravity);
					}
				} else {
					if (childAligItemGravity != STRETCH) {
						llContent.setGravity(childJustifyGravity | childAligItemGravity);
					} else {
						llContent.setGravity(childJustifyGravity);
					}
				}
				if (!TextUtils.isEmpty(item.getBgColor())) {
					llContent.setBackgroundColor(Color.parseColor(item.getBgColor()));
				}
				// The box's own actions come first, then the enclosing box's.
				List<String> actionStrings = getAllActions(item.getAction(),
						action);
				if (actionStrings != null && actionStrings.size() > 0) {
					setTag(llContent, actionStrings);
					llContent.setOnClickListener(mTemplateOnClickListener);
				}
				if (mContentLongClickListener != null) {
					llContent.setOnLongClickListener(mContentLongClickListener);
					llContent.setTag(position);
				}
				if (parentType.equalsIgnoreCase("flex")) {
					LinearLayout.LayoutParams llLayoutParams = new LinearLayout.LayoutParams(
							contentLayoutWidth, contentLayoutHeight);
					llLayoutParams.topMargin = dip2px(mContext, paddingTop
							+ GRID_DP * Float.parseFloat(item.getyLocation()));
					llLayoutParams.leftMargin = dip2px(mContext, paddingLeft
							+ GRID_DP * Float.parseFloat(item.getxLocation()));
					llLayoutParams.bottomMargin = dip2px(mContext, paddingBottom);
					llLayoutParams.rightMargin = dip2px(mContext, paddingRight);
					if (!TextUtils.isEmpty(item.getAlign())) {
						if (item.getAlign().equalsIgnoreCase("fs")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								llLayoutParams.gravity = Gravity.TOP;
							} else if (orientation == LinearLayout.VERTICAL) {
								llLayoutParams.gravity = Gravity.LEFT;
							}
						} else if (item.getAlign().equalsIgnoreCase("fe")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								llLayoutParams.gravity = Gravity.BOTTOM;
							} else if (orientation == LinearLayout.VERTICAL) {
								llLayoutParams.gravity = Gravity.RIGHT;
							}
						} else if (item.getAlign().equalsIgnoreCase("ct")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								llLayoutParams.gravity = Gravity.CENTER_VERTICAL;
							} else if (orientation == LinearLayout.VERTICAL) {
								llLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
							}
						} else if (item.getAlign().equalsIgnoreCase("st")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								if (item.getySpan().equalsIgnoreCase("FIT")) {
									llLayoutParams.height = LayoutParams.MATCH_PARENT;
								}
							} else if (orientation == LinearLayout.VERTICAL) {
								if (item.getxSpan().equalsIgnoreCase("FIT")) {
									llLayoutParams.width = LayoutParams.MATCH_PARENT;
								}
							}
						}
					} else {
						// The stretch test reads the enclosing box's align value, not this box's
						// own alignItems, which only affects this box's children.
						if (aligItemGravity == STRETCH) {
							if (orientation == LinearLayout.HORIZONTAL) {
								if (item.getySpan().equalsIgnoreCase("FIT")) {
									llLayoutParams.height = LayoutParams.MATCH_PARENT;
								}
							} else if (orientation == LinearLayout.VERTICAL) {
								if (item.getxSpan().equalsIgnoreCase("FIT")) {
									llLayoutParams.width = LayoutParams.MATCH_PARENT;
								}
							}
						}
					}
					// Children get this box's own justify, align and orientation, so they add
					// spacers and stretch inside this box.
					if (item.getChildrenItem() != null
							&& item.getChildrenItem().size() > 0) {
						getContentLayoutFromItems(llContent,
								item.getChildrenItem(), childJustifyGravity,
								childAligItemGravity, llContent.getOrientation(),
								"flex", item.getAction(), position);
					}
					parent.addView(llContent, llLayoutParams);
				} else if (parentType.equalsIgnoreCase("fix")) {
					RelativeLayout.LayoutParams llLayoutParams = new RelativeLayout.LayoutParams(
							contentLayoutWidth, contentLayoutHeight);
					llLayoutParams.topMargin = dip2px(mContext, paddingTop
							+ GRID_DP * Float.parseFloat(item.getyLocation()));
					llLayoutParams.leftMargin = dip2px(mContext, paddingLeft
							+ GRID_DP * Float.parseFloat(item.getxLocation()));
					llLayoutParams.bottomMargin = dip2px(mContext, paddingBottom);
					llLayoutParams.rightMargin = dip2px(mContext, paddingRight);
					if (item.getChildrenItem() != null
							&& item.getChildrenItem().size() > 0) {
						getContentLayoutFromItems(llContent,
								item.getChildrenItem(), childJustifyGravity,
								childAligItemGravity, llContent.getOrientation(),
								"flex", item.getAction(), position);
					}
					parent.addView(llContent, llLayoutParams);
				}
			}
			// 每个children之后都添加一个平均分布空View
			if ((justifyGravity == SPACE_AROUND || justifyGravity == SPACE_BETWEEN)
					&& parentType.equalsIgnoreCase("flex")) {
				if (!(i == childrenItems.size() - 1 && justifyGravity == SPACE_BETWEEN)) {
					View spaceView = new View(mContext);
					if (orientation == LinearLayout.HORIZONTAL) {
						LinearLayout.LayoutParams spaceViewLayoutParams = new LinearLayout.LayoutParams(
								0, LayoutParams.MATCH_PARENT);
						spaceViewLayoutParams.weight = 1;
						parent.addView(spaceView, spaceViewLayoutParams);
					} else if (orientation == LinearLayout.VERTICAL) {
						LinearLayout.LayoutParams spaceViewLayoutParams = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, 0);
						spaceViewLayoutParams.weight = 1;
						parent.addView(spaceView, spaceViewLayoutParams);
					}
				}
			}
		}
	}

	/**
	 * Maps a justify value to a main-axis gravity for the given orientation: "fs" to LEFT or TOP,
	 * "fe" to RIGHT or BOTTOM, "ct" to centre, "sa" and "sb" to the spacer sentinels. An empty or
	 * unknown value, or an orientation that is neither of the two, returns NO_GRAVITY (0), which
	 * changes nothing when OR'd with the align gravity.
	 */
	private int getGravityFromJustifyContent(String justifyContent,
			int orientation) {
		int justifyGravity = Gravity.NO_GRAVITY;
		if (!TextUtils.isEmpty(justifyContent)) {
			if (justifyContent.equalsIgnoreCase("fs")) {
				if (orientation == LinearLayout.HORIZONTAL) {
					justifyGravity = Gravity.LEFT;
				} else if (orientation == LinearLayout.VERTICAL) {
					justifyGravity = Gravity.TOP;
				}
			} else if (justifyContent.equalsIgnoreCase("fe")) {
				if (orientation == LinearLayout.HORIZONTAL) {
					justifyGravity = Gravity.RIGHT;
				} else if (orientation == LinearLayout.VERTICAL) {
					justifyGravity = Gravity.BOTTOM;
				}
			} else if (justifyContent.equalsIgnoreCase("ct")) {
				if (orientation == LinearLayout.HORIZONTAL) {
					justifyGravity = Gravity.CENTER_HORIZONTAL;
				} else if (orientation == LinearLayout.VERTICAL) {
					justifyGravity = Gravity.CENTER_VERTICAL;
				}
			} else if (justifyContent.equalsIgnoreCase("sa")) {
				justifyGravity = SPACE_AROUND;
			} else if (justifyContent.equalsIgnoreCase("sb")) {
				justifyGravity = SPACE_BETWEEN;
			}
		}
		return justifyGravity;
	}

	/**
	 * Maps an alignItems value to a cross-axis gravity, the axis opposite the justify mapping:
	 * "fs" is TOP in a row but LEFT in a column. "st" returns the STRETCH sentinel, and an empty
	 * or unknown value returns NO_GRAVITY.
	 */
	private int getGravityFromAlignItems(String alignItems, int orientation) {
		int aligItemGravity = Gravity.NO_GRAVITY;
		if (!TextUtils.isEmpty(alignItems)) {
			if (alignItems.equalsIgnoreCase("fs")) {
				if (orientation == LinearLayout.HORIZONTAL) {
					aligItemGravity = Gravity.TOP;
				} else if (orientation == LinearLayout.VERTICAL) {
					aligItemGravity = Gravity.LEFT;
				}
			} else if (alignItems.equalsIgnoreCase("fe")) {
				if (orientation == LinearLayout.HORIZONTAL) {
					aligItemGravity = Gravity.BOTTOM;
				} else if (orientation == LinearLayout.VERTICAL) {
					aligItemGravity = Gravity.RIGHT;
				}
			} else if (alignItems.equalsIgnoreCase("ct")) {
				if (orientation == LinearLayout.HORIZONTAL) {
					aligItemGravity = Gravity.CENTER_VERTICAL;
				} else if (orientation == LinearLayout.VERTICAL) {
					aligItemGravity = Gravity.CENTER_HORIZONTAL;
				}
			} else if (alignItems.equalsIgnoreCase("st")) {
				aligItemGravity = STRETCH;
			}
		}
		return aligItemGravity;
	}

	/**
	 * Shorthand used for the root boxes, labels, buttons and lines.
	 */
	private float getPaddingFromString(String paddingValue) {
		return getPaddingFromString(paddingValue, true);
	}

	/**
	 * Cuts everything from the last "em" and parses the rest; example: "0.5em" gives 0.5, times
	 * GRID_DP 28 is 14 dp. A plain "1" is also read as grid units, and an empty or null value
	 * gives 0. Text that isn't a number throws NumberFormatException. Callers pass the result,
	 * still in dp, through dip2px.
	 */
	private float getPaddingFromString(String paddingValue, boolean allowEm) {
		float padding = 0;
		if (!TextUtils.isEmpty(paddingValue)) {
			int emIndex = paddingValue.lastIndexOf("em");
			if (emIndex != -1) {
				padding = Float.parseFloat(paddingValue.substring(0, emIndex));
			} else {
				padding = Float.parseFloat(paddingValue);
			}
		}
		// the value is parsed and scaled to the grid
		return padding * GRID_DP;
	}

	/**
	 * Sets up the head and send-state views for one bind. Both branches use the same background
	 * and below-the-head placement, so only the visibility of the heads and of the send-state
	 * views depends on the author.
	 */
	private void changeLayoutLeftOrRight(ContactHeadLoadHelper headLoadHelper,
			FlexGridViewHolder humanHolder, TemplateMessage msg, String myId) {
		String orientation = msg.getLayout();
		if (!TextUtils.isEmpty(orientation)&&orientation.equalsIgnoreCase("side")) {

		}
		// Both send-state views are reset each bind because the row may be reused; only the
		// own-message branch can show one again.
		humanHolder.sendStatus.setVisibility(View.GONE);
		humanHolder.sendStateProgress.setVisibility(View.GONE);
		// A message whose author is the logged-in user hides only the right head; the left head
		// keeps whatever visibility the reused row had.
		if (TextUtils.equals(myId, msg.getAuthorId())) {
			humanHolder.rightHead.setVisibility(View.GONE);
			humanHolder.contentLayout
					.setBackgroundResource(YWChannel.getIdByName("drawable",
							"aliwx_weitao_msg_bg"));
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) humanHolder.contentLayout
					.getLayoutParams();
			layoutParams.addRule(RelativeLayout.BELOW,
					YWChannel.getIdByName("id", "left_head"));
			layoutParams.addRule(RelativeLayout.BELOW,
					YWChannel.getIdByName("id", "right_head"));
			// A state of init shows the resend view and sending shows the progress view; any other
			// state leaves both hidden.
			if (msg.getHasSend() == YWMessageType.SendState.init) {
				humanHolder.sendStatus.setVisibility(View.VISIBLE);
			} else if (msg.getHasSend() == YWMessageType.SendState.sending) {
				humanHolder.sendStateProgress.setVisibility(View.VISIBLE);
			}
		} else {
			// Messages from others hide both heads.
			humanHolder.leftHead.setVisibility(View.GONE);
			humanHolder.contentLayout
					.setBackgroundResource(YWChannel.getIdByName("drawable",
							"aliwx_weitao_msg_bg"));
			humanHolder.rightHead.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) humanHolder.contentLayout
					.getLayoutParams();
			layoutParams.addRule(RelativeLayout.BELOW,
					YWChannel.getIdByName("id", "left_head"));
			layoutParams.addRule(RelativeLayout.BELOW,
					YWChannel.getIdByName("id", "right_head"));
		}
	}

	/**
	 * Reuses convertView only when its tag is a FlexGridViewHolder; otherwise it inflates a new
	 * row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			ContactHeadLoadHelper mContactHeadLoadHelper) {
		FlexGridViewHolder holder = null;
		if (convertView == null
				|| !(convertView.getTag() instanceof FlexGridViewHolder)) {
			convertView = createConvertView();
		}
		holder = (FlexGridViewHolder) convertView.getTag();
		// Returns null when no holder is found or position is outside mMsgList, so callers must
		// accept a null row.
		if (holder == null) {
			convertView = null;
		} else {
			if (mMsgList != null && position >= 0
					&& position < mMsgList.size()) {
				handleView(convertView, position, mContactHeadLoadHelper);
			} else {
				convertView = null;
			}

		}

		return convertView;
	}

	/**
	 * 根据服务端给的尺寸，换算成自己的sp
	 */
	public float getTextRealSize(String textSize) {
		// Known size names map to 26, 22, 18, 14 and 10; an empty or unknown value falls back to
		// 14, the same as "s".
		float size = 14;
		if (!TextUtils.isEmpty(textSize)) {
			if (textSize.equalsIgnoreCase("xl")) {
				size = 26;
			} else if (textSize.equalsIgnoreCase("l")) {
				size = 22;
			} else if (textSize.equalsIgnoreCase("m")) {
				size = 18;
			} else if (textSize.equalsIgnoreCase("s")) {
				size = 14;
			} else if (textSize.equalsIgnoreCase("xs")) {
				size = 10;
			}
		}
		return size;
	}

	/**
	 * A keyed tag keeps the action list apart from the plain tag that the long-click branches use
	 * for the position.
	 */
	private void setTag(View v, List<String> actions) {
		v.setTag(YWChannel.getIdByName("id", "template_item_action"), actions);
	}

	/**
	 * Flattens any number of action arrays in argument order, skipping null arrays and empty
	 * strings; it never returns null, so the callers' null checks always pass and only the size
	 * check matters.
	 */
	private List<String> getAllActions(String[]... actions) {
		List<String> actionStrings = new ArrayList<String>();
		if (actions == null) {
			return actionStrings;
		}
		for (String[] actionArray : actions) {
			if (actionArray != null && actionArray.length > 0) {
				for (String action : actionArray) {
					if (!TextUtils.isEmpty(action)) {
						actionStrings.add(action);
					}
				}
			}
		}
		return actionStrings;
	}

	/**
	 * Reads the action list stored by setTag and hands it to callAction; a view whose keyed tag is
	 * missing or not a List does nothing.
	 */
	protected View.OnClickListener mTemplateOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final Object obj = v.getTag(YWChannel.getIdByName("id",
					"template_item_action"));
			if (obj != null && obj instanceof List<?>) {
				// The unchecked cast holds because setTag is the only code shown that writes this
				// key, and it stores a List of String.
				List<String> list = (List<String>) obj;
				callAction(list);
			}
		}
	};

	/**
	 * 处理action
	 * 
	 * @param params
	 *            action列表
	 */
	final void callAction(List<String> params) {
		// An empty list starts no action; otherwise the list is sent asynchronously as a JSON
		// string in the uri field, with a fresh callback each time.
		if (params != null && params.size() > 0) {
			ActionParam actionParam = new ActionParam();
			actionParam.setAsync(true);
			actionParam.setContext(mContext);
			actionParam.setUri(getActionParam(params));
			TemplateMsgCallback callback = new TemplateMsgCallback();
			// 执行具体的action
			ActionProxy.getInstance().callAction(actionParam, callback);
		}
	}

	/**
	 * Example: ["a", "b"] becomes {"action":["a","b"]}, with entries in list order.
	 */
	private String getActionParam(List<String> actionArray) {
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < actionArray.size(); i++) {
				jsonArray.put(i, actionArray.get(i));
			}
			jsonObject.put("action", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * Only an Intent result has an effect; plain results and errors are ignored.
	 */
	private class TemplateMsgCallback implements IActionCallback {
		@Override
		public void onSuccess(Map<String, Object> result) {
		}

		@Override
		public void onSuccessResultIntent(int requestCode, Intent data) {
			try {
				// Catching ActivityNotFoundException keeps a returned Intent with no matching
				// activity from crashing the list.
				mContext.startActivity(data);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(int errorCode, String errorMessage) {
		}
	}

	/**
	 * Hands the URL and the shared loader to the view and sets default and error drawables, both
	 * looked up by resource name.
	 */
	private void setImageView(final WXNetworkImageView imageView, String url) {
		imageView.setEnable(true);
		imageView.setImageUrl(url, mImageLoader);
		imageView
				.setDefaultImageResId(YWChannel.getIdByName("drawable",
						"aliwx_wq_common_grey_btn_bg"));
		imageView.setErrorImageResId(YWChannel.getIdByName("drawable",
				"aliwxwq_common_grey_btn_bg"));
	}

	/**
	 * 计算给定字号下一行文字的高度（像素）
	 */
	public int getFontHeight(float textViewSize) {
		// Line height is descent minus top (top is negative) rounded up, plus 2 px; example: top
		// −40.5 and descent 10.3 give ceil(50.8) + 2 = 53 px. The argument is in pixels, as
		// TextView.getTextSize returns.
		Paint paint = new Paint();
		paint.setTextSize(textViewSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.top) + 2;
	}

	/**
	 * Caches a row's child views so rebinding avoids findViewById; filled once in
	 * createConvertView and read back from the row's plain tag.
	 */
	private class FlexGridViewHolder {
		protected TextView time; // 时间
		protected ImageView timeLine;
		protected WXNetworkImageView leftHead; // 左侧头像
		protected WXNetworkImageView rightHead; // 右侧头像
		/**
		 * Receives the generated template views; handleView empties it before each bind.
		 */
		protected RelativeLayout contentLayout;
		private TextView leftFrom;
		protected TextView leftName;
		/**
		 * Shown in changeLayoutLeftOrRight only for the user's own messages in init state, where
		 * it carries the resend click listener.
		 */
		public View sendStatus;
		public View sendStateProgress;
	}

}
