// Plain stand-in for ShareSDK's WeChat friends platform (cn.sharesdk, a third-party share service that
// can't be had); see Platform.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
	public static final String NAME = "Wechat";
}
