// Plain stand-in for the SMS verification SDK's resource lookup (cn.smssdk.framework.utils, a
// third-party SMS service that can't be had): finds the app's string resource of a name.
package cn.smssdk.framework.utils;

import android.content.Context;

public class R {

	private R() {
	}

	/** The id of the app's string resource of this name, or 0 when there is none. */
	public static int getStringRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
