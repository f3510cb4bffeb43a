/*
 * Base screen for sharing and praising an item, both only for a logged-in user. A share picks a
 * platform from a popup, records the share with the server, and the returned Share is sent through
 * MessageCenter's callback as a message. shouldHandle takes that message and starts the platform
 * share through ShareSDK. The platform's outcome comes back through ShareResultListener as another
 * message, which closes the progress dialog and shows a toast. While paused, shouldHandle skips
 * these messages. onPraised and onShared are hooks that do nothing here.
 */
package com.ixtelin.online;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.data.Share;
import com.ixtelin.online.util.DialogHelper;
import com.ixtelin.online.util.LogUtil;
import com.ixtelin.online.util.MessageCenter;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.online.widget.AlertDialogHelper;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.MsgBean;
import com.ixtelin.service.util.SystemInfo;

import java.util.HashMap;

public class ShareActivity extends BaseActivity {

    /**
     * Set in onResume and onPause; while true, shouldHandle skips share messages.
     */
    protected boolean paused = false;
    AlertDialogHelper sharePopup;
    /**
     * The target the current popup was built for, compared by showShareDialog to decide whether to
     * reuse it.
     */
    private int popupTargetId, popupTargetType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareSDK.initSDK(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The popup is dropped, not only hidden, so the next showShareDialog builds a new one.
        if (sharePopup != null) {
            sharePopup.dismiss();
            sharePopup = null;
        }
        dismissDialog();
        paused = true;
    }

    public void showShareDialog(int targetId, int targetType) {
        // Without a logged-in user (userId of 0 or less) the login screen opens instead.
        if (userId <= 0) {
            startLogin();
        } else {
            // Reuses the popup only when it was built for this targetId and targetType; another
            // item gets a new popup, replacing the earlier one.
            if (sharePopup != null && popupTargetId == targetId && popupTargetType == targetType) {
                sharePopup.show();
            } else {
                if (sharePopup != null) {
                    sharePopup.dismiss();
                }
                sharePopup = DialogHelper.showSharePopup(ShareActivity.this, new SharePlatformClickListener(
                        targetId, targetType));
                popupTargetId = targetId;
                popupTargetType = targetType;
            }
        }
    }

    /**
     * Closes the popup, then checks login again before any request is made.
     */
    private void shareTo(String platformType, int targetId, int targetType) {
        if (sharePopup != null) {
            sharePopup.dismiss();
        }
        if (userId <= 0) {
            startLogin();
        } else {
            // The request goes out only when isLoginRequired() returns true; otherwise the
            // toast_http_not_connect2 text is shown.
            if (!YoumeApplication.getInstance().isLoginRequired()) {
                ToastUtils.show(this, getString(R.string.toast_http_not_connect2));
            } else {
                requestShare(platformType, targetId, targetType);
            }
        }
    }

    /**
     * Keeps the target chosen when the popup was built and maps each platform view id to that
     * platform's ShareSDK name.
     */
    private class SharePlatformClickListener implements View.OnClickListener {

        int targetId;

        int targetType;

        public SharePlatformClickListener(int targetId, int targetType) {
            this.targetId = targetId;
            this.targetType = targetType;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.tv_share_sina:// 新浪微博
                shareTo(SinaWeibo.NAME, targetId, targetType);
                break;
            case R.id.tv_share_qq:// QQ
                shareTo(QQ.NAME, targetId, targetType);
                break;
            case R.id.tv_share_wechat_friend:// 微信好友
                shareTo(Wechat.NAME, targetId, targetType);
                break;
            case R.id.tv_share_wechat_friend_circle:// 微信朋友圈
                shareTo(WechatMoments.NAME, targetId, targetType);
                break;
            case R.id.tv_share_Qzon:// 空间
                shareTo(QZone.NAME, targetId, targetType);
                break;
            }

        }
    }

    // 请求分享
    private void requestShare(String type, int id, int objectType) {
        // This dialog stays open through the server call and the platform share; it is closed by a
        // parse failure or by a complete, fail or cancel message.
        showNonCancelableDialog(getString(R.string.msg_share_ing));
        HttpUtilsHelp httpUtilsHelp = new HttpUtilsHelp(this);
        httpUtilsHelp.addShare(type, userId, id, objectType, new ResponseCallback(
                4149));
    }

    /**
     * Asks the server to record a praise; its reply, tagged 4164, closes the dialog and calls
     * onPraised(true).
     */
    public void praise(int id, int objectType) {
        if (userId <= 0) {
            startLogin();
        } else {
            showNonCancelableDialog(getString(R.string.msg_up_ing));
            HttpUtilsHelp httpUtilsHelp = new HttpUtilsHelp(this);
            httpUtilsHelp.goPraises(id, objectType, userId, new ResponseCallback(
                    4164));
        }
    }

    @Override
    protected void onHttpSuccess(int tag, Object result, String msg) {
        super.onHttpSuccess(tag, result, msg);
        switch (tag) {
        case 4164:// 请求赞结果
            dismissDialog();
            onPraised(true);
            break;
        case 4149:// 请求分享结果
            // A reply that does not parse ends with no toast; the progress dialog is closed.
            MsgBean<Share> data = JSONUtils.fromJson(msg, new ShareMsgType(this));
            // On success the Share is sent as message 286331159, which makes shouldHandle start
            // the platform share.
            if (data != null) {
                sendResultMessage(286331159, data.getResult());
                onShared(true);
            } else {
                dismissDialog();
            }
            break;
        }
    }

    public void onPraised(boolean success) {

    }

    public void onShared(boolean success) {

    }

    /**
     * Message.obtain takes a message from the pool. The callback's handleMessage is called
     * directly rather than sent through a Handler queue, and the message is dropped when no
     * callback is registered.
     */
    private void sendResultMessage(int what, Share data) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = data;
        Handler.Callback callback = MessageCenter.getInstance().getCallback();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }

    @Override
    public boolean shouldHandle(Message msg) {
        // Returning false while paused means the share result shows no toast and the platform
        // share does not start.
        if (paused) {
            return false;
        }
        switch (msg.what) {
        // A null Share starts no share, and the progress dialog is left open.
        case 286331159:// 分享记录成功，开始分享
            Share data = (Share) msg.obj;
            if (data != null) {
                showShare(data);
            }
            break;
        case 286331161:// 分享取消
            dismissDialog();
            ToastUtils.show(this, getString(R.string.toast_share_cancel));
            break;
        case 286331160:// 分享失败
            dismissDialog();
            ToastUtils.show(this, getString(R.string.toast_share_fail));
            break;
        case 286331168:// 分享完成
            dismissDialog();
            ToastUtils.show(this, getString(R.string.toast_share_success));
            break;
        }
        return super.shouldHandle(msg);
    }

    /**
     * Builds title and text by share type, e.g. for type 1 and name "Tea" the title is "#Tea#" and
     * the text is "Tea#点击立即查看#", with the link added only for SinaWeibo. The link is SHARE_URL
     * followed by the Share's url. A blank text falls back to the title.
     */
    private void showShare(Share data) {
        String title = getString(R.string.share_text);
        String url = null;
        String subTitle = getString(R.string.share_text);
        String goodsUrl = null;
        int type = data.getType();
        String platform = data.getTarget();
        if (data != null) {
            url = SystemInfo.SHARE_URL + data.getUrl();
            switch (type) {
            case 1:
                title = "#" + data.getName() + "#";
                subTitle = data.getName() + "#点击立即查看#";
                if (platform.equals(SinaWeibo.NAME)) {
                    subTitle = subTitle + url;
                }
                break;
            case 2:
                title = "#" + data.getName() + "#";
                subTitle = data.getBrief() + "#点击立即查看#";
                break;
            case 3:
                title = data.getName();
                subTitle = data.getBrief() + "，点击立即查看";
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
                title = data.getName();
                subTitle = data.getBrief();
                break;
            case 9:
                title = getString(R.string.share_foods_title);
                subTitle = data.getBrief();
                break;
            default:
                title = data.getName();
                subTitle = data.getBrief();
                break;
            }
            goodsUrl = getImageUrl(data.getGoodsUrl());
        }
        LogUtil.log("showShare url = " + url);
        LogUtil.log("showShare goodsUrl = " + goodsUrl);
        LogUtil.log("showShare subTitle = " + subTitle);
        if (isBlank(subTitle)) {
            subTitle = title;
        }
        // The same title and link fill every field, so each platform finds them under the key it
        // reads.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitleUrl(url); // 标题的超链接
        sp.setImageUrl(goodsUrl);
        sp.setTitle(title);
        sp.setUrl(url);
        sp.setText(subTitle);
        sp.setSite(title);
        sp.setSiteUrl(url);
        LogUtil.log("showShare platform = " + platform);
        // Share type 4 is set only for Wechat and WechatMoments; other platforms keep the default.
        if (platform.equals(Wechat.NAME) || platform.equals(WechatMoments.NAME)) {
            sp.setShareType(4);
        }
        // When ShareSDK has no platform for the name, nothing is shared and no result message
        // follows.
        Platform p = ShareSDK.getPlatform(platform);
        if (p != null) {
            p.setPlatformActionListener(new ShareResultListener(data));
            // 执行图文分享
            p.share(sp);
        }
    }

    /**
     * Passes each platform outcome on as a message carrying the same Share: complete as 286331168,
     * error as 286331160 and cancel as 286331161.
     */
    public class ShareResultListener implements PlatformActionListener {

        private Share share;

        public ShareResultListener(Share share) {
            this.share = share;
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            LogUtil.log("share  onComplete ????????" + paused);
            Log.d(getClass().getSimpleName(), res.toString());
            sendResultMessage(286331168, share);
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            LogUtil.log("share  onError ???????? action = " + action);
            LogUtil.log("share  onError ???????? t = " + t);
            sendResultMessage(286331160, share);
            t.printStackTrace();
        }

        @Override
        public void onCancel(Platform platform, int action) {
            LogUtil.log("share  onCancel ????????" + paused);
            sendResultMessage(286331161, share);
        }
    }
}
