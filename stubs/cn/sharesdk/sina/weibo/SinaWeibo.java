// Plain stand-in for ShareSDK's Sina Weibo platform (cn.sharesdk, a third-party share service that
// can't be had); see Platform.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";
}
