/*
 * Base for the row renderers of template chat messages. A subclass builds each row in getView, and
 * this class supplies the shared helpers it calls. They style text and buttons from template tags
 * and show the message time, with a larger top margin on the first row. They also put the avatar,
 * bubble background, send-state indicators and source label on the left or right, depending on
 * whether the logged-in user wrote the message. Subclasses share the message list indexed by
 * adapter position, the context used for resources, and a bitmap cache fetched at construction.
 * Resources are looked up by name through YWChannel.getIdByName.
 */
package com.alibaba.mobileim.ui.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.gingko.model.message.template.ButtonTag;
import com.alibaba.mobileim.gingko.model.message.template.SubItem;
import com.alibaba.mobileim.gingko.model.message.template.TextTag;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.contact.YWContactManagerImpl;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.utility.BitmapCache;

import java.util.List;

public abstract  class SubMsgViewManager {
    protected BitmapCache headCache;
    /**
     * Row view references that a subclass finds once after inflating and keeps as the row's tag.
     * changeLayoutLeftOrRight and showMsgTime dereference these fields, so the ones they touch
     * must be filled before those calls.
     */
    static public class BaseViewHolder{
        public WXNetworkImageView leftHead;
        public WXNetworkImageView rightHead;
        public View sendStatus;
        public View sendStateProgress;
        public TextView leftName;
        public ImageView timeLine;
        public TextView time;
        public TextView leftFrom;
        public TextView rightFrom;
        public View contentLayout;
    }
    protected String title;

    /**
     * Indexed by the position passed to getView and showMsgTime, so positions must stay in range
     * of this list.
     */
    protected List<YWMessage> mMsgList;
    protected Bitmap defaultPluginIcon;

    protected Context mContext;

    public SubMsgViewManager(Context context, List<YWMessage> mMsgList) {
        this.mContext = context;
        this.mMsgList = mMsgList;
        headCache = BitmapCache.getInstance(2);

    }

    /**
     * Returns the row for position and may reuse convertView. The helper loads avatar images for
     * changeLayoutLeftOrRight.
     */
    public abstract View getView(int position, View convertView, ViewGroup parent, ContactHeadLoadHelper helper);

    /**
     * Colours the label only when the colour starts with '#' and has 6 or 8 hex digits after it.
     * "#FF8000" gives rgb(255,128,0) and "#80FF0000" gives argb(128,255,0,0). Any other length
     * leaves color at 0, so no span is added. "#00000000" also yields 0 and is skipped. A non-hex
     * digit makes Integer.valueOf throw NumberFormatException, which is not caught here.
     */
    protected void SetTextTag(TextTag head, TextView tv){
        SpannableStringBuilder style=new SpannableStringBuilder(head.getLabel());

        if (!TextUtils.isEmpty(head.getColor()) && head.getColor().startsWith("#")) {
            String colorStr = head.getColor().substring(1);
            int color = 0;
            if (colorStr.length() == 6) {
                int red = Integer.valueOf(colorStr.substring(0, 2), 16);
                int green = Integer.valueOf(colorStr.substring(2, 4), 16);
                int blue = Integer.valueOf(colorStr.substring(4, 6), 16);
                color = Color.rgb(red, green, blue);
            } else if (colorStr.length() == 8) {
                int alpha = Integer.valueOf(colorStr.substring(0, 2), 16);
                int red = Integer.valueOf(colorStr.substring(2, 4), 16);
                int green = Integer.valueOf(colorStr.substring(4, 6), 16);
                int blue = Integer.valueOf(colorStr.substring(6, 8), 16);
                color = Color.argb(alpha, red, green, blue);
            }
            if (color != 0)
                style.setSpan(new ForegroundColorSpan(color), 0, head.getLabel().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // An attr containing "S" anywhere strikes through the whole label.
        if (!TextUtils.isEmpty(head.getAttr()) && head.getAttr().contains("S")){
            style.setSpan(new StrikethroughSpan(), 0, head.getLabel().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(style);
        // Made visible on every call, so a view hidden by an earlier bind shows again.
        tv.setVisibility(View.VISIBLE);
    }

    /**
     * Only the gray and deep styles change the background and set white text. Any other type keeps
     * whatever background and text colour the view already had, including values left from an
     * earlier bind of a reused view.
     */
    protected void SetTemplateBtn(ButtonTag obj, TextView CtTv) {
        CtTv.setVisibility(View.VISIBLE);
        CtTv.setText(obj.getLabel());
        if (ButtonTag.GrayStyle.equals(obj.getType())) {
            CtTv.setBackgroundResource(YWChannel.getIdByName("drawable", "aliwx_common_grey_btn_bg"));
            CtTv.setTextColor(Color.WHITE);
        }
        else if (ButtonTag.DeepStyle.equals(obj.getType())) {
            CtTv.setBackgroundResource(YWChannel.getIdByName("drawable", "aliwx_common_blue_btn_bg"));
            CtTv.setTextColor(Color.WHITE);
        }

    }
    /**
     * Scales by display density and adds 0.5 so the int cast rounds non-negative values. For
     * example, 5dp at density 1.5 gives 7.5 + 0.5 = 8 px.
     */
    public static  int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * Inverse of dip2px with the same rounding. For example, 8px at density 1.5 gives 5.33 + 0.5,
     * truncated to 5 dp.
     */
    public static  int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Casts the list entry to Message, so every entry passed here must be one. An empty
     * visible-time string hides both the time and the timeline. Otherwise only the time shows,
     * because the timeline is hidden in both branches.
     */
    protected void showMsgTime(int position, TextView time, View timeline){
        String msgTime = ((Message)mMsgList.get(position)).getMessageTimeVisable();
        if (TextUtils.isEmpty(msgTime)){
            time.setVisibility(View.GONE);
            timeline.setVisibility(View.GONE);
        }else{
            timeline.setVisibility(View.GONE);
            time.setVisibility(View.VISIBLE);
            time.setText(msgTime);
            if (position == 0){
                //第一条，头部需要有一些margin
                RelativeLayout.LayoutParams networkImageLayoutParams = new RelativeLayout.LayoutParams(time.getLayoutParams());
                networkImageLayoutParams.topMargin = mContext.getResources().getDimensionPixelSize(YWChannel.getIdByName("dimen", "aliwx_detail_profile_padding_top"));
                networkImageLayoutParams.bottomMargin = mContext.getResources().getDimensionPixelSize(YWChannel.getIdByName("dimen", "aliwx_detail_profile_padding_bottom"));
                networkImageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                time.setLayoutParams(networkImageLayoutParams);
            }
            else{
                //不是最上面一条，margin减掉
                RelativeLayout.LayoutParams networkImageLayoutParams = new RelativeLayout.LayoutParams(time.getLayoutParams());
                networkImageLayoutParams.topMargin = 0;
                networkImageLayoutParams.bottomMargin = mContext.getResources().getDimensionPixelSize(YWChannel.getIdByName("dimen", "aliwx_detail_profile_padding_bottom"));
                networkImageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                time.setLayoutParams(networkImageLayoutParams);
            }
        }
    }
    public void setTitle(String title){
    	this.title = title;
    }

    /**
     * Uses scaledDensity, which includes the user's font scale. For example, 14sp at 2.0 gives 28
     * + 0.5, truncated to 28 px.
     */
    public static int sp2px(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue * fontScale + 0.5f);
    }

    /**
     * Side is chosen by comparing the login id with the author id. A "side" layout
     * (case-insensitive) shows an avatar and a nested bubble. Any other layout hides both avatars
     * and uses the plain background. The isLeft result then decides which source label shows the
     * from text. A null from hides both labels.
     */
    public void changeLayoutLeftOrRight(ContactHeadLoadHelper helper,
                                               BaseViewHolder viewholder,
                                               TemplateMessage message,
                                               String loginUserId,
                                        String from) {
        boolean isLeft = true;
        RelativeLayout.LayoutParams contentLayoutParams = null;
        String layout = ((TemplateMessage)message).getLayout();
        boolean bSide = false;
        if(!TextUtils.isEmpty(layout) && layout.equalsIgnoreCase("side")){
            bSide = true;
        }
        // Both indicators are reset first, and only the logged-in user's own messages turn one
        // back on. This stops a reused row from showing stale send state.
        viewholder.sendStatus.setVisibility(View.GONE);
        viewholder.sendStateProgress.setVisibility(View.GONE);

        if (TextUtils.equals(loginUserId, message.getAuthorId())) {
            isLeft = false;

            if(bSide){
                helper.setHeadView(viewholder.rightHead,
                        message.getAuthorId(), false);
                viewholder.rightHead.setVisibility(View.VISIBLE);
                viewholder.rightHead.setTag(YWChannel.getIdByName("id", "head"),
                        message.getAuthorId());

                // INVISIBLE keeps the head's space, so the bubble stays between the two heads
                // under the LEFT_OF/RIGHT_OF rules below.
                viewholder.leftHead.setVisibility(View.INVISIBLE);
                viewholder.contentLayout.setBackgroundResource(YWChannel.getIdByName("drawable", "aliwx_comment_r_nested"));

                // These rules change the existing params object in place, with no setLayoutParams
                // call afterwards.
                contentLayoutParams = (RelativeLayout.LayoutParams) viewholder.contentLayout.getLayoutParams();
                contentLayoutParams.addRule(RelativeLayout.LEFT_OF, YWChannel.getIdByName("id", "right_head"));
                contentLayoutParams.addRule(RelativeLayout.RIGHT_OF, YWChannel.getIdByName("id", "left_head"));
            }
            else{
                viewholder.rightHead.setVisibility(View.GONE);
                viewholder.leftHead.setVisibility(View.GONE);
                viewholder.contentLayout.setBackgroundResource(YWChannel.getIdByName("drawable", "aliwx_weitao_msg_bg"));
            }
            // Only the init state shows the resend icon and only sending shows the progress view.
            // Any other state leaves both hidden from the reset above.
            if (message.getHasSend() == YWMessageType.SendState.init) // init
                viewholder.sendStatus.setVisibility(View.VISIBLE);
            else if (message.getHasSend() == YWMessageType.SendState.sending) { // sending
                viewholder.sendStateProgress.setVisibility(View.VISIBLE);
            }
        } else {
            if(bSide){
                viewholder.leftHead.setTag(YWChannel.getIdByName("id", "head"),
                        message.getAuthorId());
                helper.setHeadView(viewholder.leftHead,
                        message.getAuthorId(), false);
                viewholder.leftHead.setVisibility(View.VISIBLE);
                viewholder.rightHead.setVisibility(View.INVISIBLE);
                viewholder.contentLayout.setBackgroundResource(YWChannel.getIdByName("drawable", "aliwx_comment_l_nested"));
                contentLayoutParams = (RelativeLayout.LayoutParams) viewholder.contentLayout.getLayoutParams();
                contentLayoutParams.addRule(RelativeLayout.RIGHT_OF, YWChannel.getIdByName("id", "left_head"));
                contentLayoutParams.addRule(RelativeLayout.LEFT_OF, YWChannel.getIdByName("id", "right_head"));
                // The sender name is shown only for incoming side-layout messages. Every other
                // branch except the own-message branches hides it.
                setLeftName(viewholder.leftName, message);
            }
            else{
                viewholder.contentLayout.setBackgroundResource(YWChannel.getIdByName("drawable", "aliwx_weitao_msg_bg"));
                viewholder.leftHead.setVisibility(View.GONE);
                viewholder.rightHead.setVisibility(View.GONE);
                viewholder.leftName.setVisibility(View.GONE);
                // Incoming messages without the side layout still set isLeft to false, so their
                // source text goes to rightFrom.
                isLeft = false;
            }
        }
        // 显示来源
        if (from != null) {
            if (isLeft ){
                viewholder.leftFrom.setText(from);
                viewholder.leftFrom.setVisibility(View.VISIBLE);
                viewholder.rightFrom.setVisibility(View.GONE);
            }else{
                viewholder.rightFrom.setText(from);
                viewholder.rightFrom.setVisibility(View.VISIBLE);
                viewholder.leftFrom.setVisibility(View.GONE);
            }
        }else{
            viewholder.rightFrom.setVisibility(View.GONE);
            viewholder.leftFrom.setVisibility(View.GONE);
        }
    }

    /**
     * The name is shown when the author is a sub-account, meaning its main account id differs from
     * its own id, or when the contact lookup reports a seller. The text comes from the author user
     * name, or from the short user id when that name is empty, and is passed through
     * getChildAccountId in both cases. Each call creates a new YWContactManagerImpl for the
     * lookup.
     */
    protected void setLeftName(TextView tvLeftName, YWMessage mMessage) {
        boolean val = false;
        String authorUserId = mMessage.getAuthorUserId();
        if (!TextUtils.equals(AccountUtils.getMainAccouintId(authorUserId), authorUserId)) {// 子账号
            val = true;
        }
        if (!val) {// 判断是不是商家，如果是，显示他的帐号
            YWContactManagerImpl contactManager = new YWContactManagerImpl();
            if (contactManager != null) {
                IWxContact contact = (IWxContact) contactManager.getWXIMContact(authorUserId);
                if(contact!=null && contact.isSeller()){
                    val = true;
                }
            }
        }
        if (val) {
            tvLeftName.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mMessage.getAuthorUserName())) {
                tvLeftName.setText(AccountUtils.getChildAccountId(mMessage.getAuthorUserName()));
            }else{
                tvLeftName.setText(AccountUtils.getChildAccountId(AccountUtils.getShortUserID(authorUserId)));
            }
        } else {
            tvLeftName.setVisibility(View.GONE);
        }
    }


    /**
     * Color.parseColor throws IllegalArgumentException on an unparseable string. That is caught
     * and logged, and the previous text colour stays. The strike flag is set or cleared on every
     * call, so a reused TextView never keeps an old strike. A null subItem leaves the view
     * untouched.
     */
    protected  void setTemplateTextColorAndAttr(SubItem subItem, TextView tvCt) {
        if (subItem != null) {
            String ctTextColor = subItem.getColor();
            if (!TextUtils.isEmpty(ctTextColor)) {
                try {
                    int color = Color.parseColor(ctTextColor);
                    tvCt.setTextColor(color);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            String attr = subItem.getAttr();
            if (!TextUtils.isEmpty(attr) && attr.contains("S")) {
                tvCt.setPaintFlags(tvCt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                tvCt.setPaintFlags(tvCt.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }
}
