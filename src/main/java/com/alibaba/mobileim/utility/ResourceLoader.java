package com.alibaba.mobileim.utility;

import android.content.Context;

/**
 * Finds a resource of the IM screens by its type and name, in the resources of the app the
 * context belongs to; 0 when there is none.
 */
public class ResourceLoader {

	public static int getIdByName(Context context, String type, String name) {
		// getIdentifier takes name before type, the reverse order of this method's parameters.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
