// Plain stand-in for ShareSDK's QQ platform (cn.sharesdk, a third-party share service that
// can't be had); see Platform.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
	public static final String NAME = "QQ";
}
