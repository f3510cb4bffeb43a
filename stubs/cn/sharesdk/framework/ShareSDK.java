// Plain stand-in for ShareSDK (cn.sharesdk, a third-party share service that can't be had): it
// hands out one stand-in Platform per platform name.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	private ShareSDK() {
	}

	public static synchronized void initSDK(Context context) {
		if (platforms.isEmpty()) {
			platforms.put(SinaWeibo.NAME, new SinaWeibo());
			platforms.put(QQ.NAME, new QQ());
			platforms.put(QZone.NAME, new QZone());
			platforms.put(Wechat.NAME, new Wechat());
			platforms.put(WechatMoments.NAME, new WechatMoments());
		}
	}

	/** The platform of this name, or null for an unknown name or before initSDK. */
	public static synchronized Platform getPlatform(String name) {
		return platforms.get(name);
	}
}
