// Plain stand-in for ShareSDK's QZone platform (cn.sharesdk, a third-party share service that
// can't be had); see Platform.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
	public static final String NAME = "QZone";
}
