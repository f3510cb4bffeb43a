// Plain stand-in for ShareSDK's WeChat moments platform (cn.sharesdk, a third-party share service that
// can't be had); see Platform.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
	public static final String NAME = "WechatMoments";
}
