// Stands in for the image library's entry point (com.alibaba.android.volley.toolbox.Volley, which
// no registry serves under this name): a request queue over a disk cache in the app's cache folder.
package com.alibaba.android.volley.toolbox;

import android.content.Context;

import com.alibaba.android.volley.RequestQueue;

import java.io.File;

public class Volley {

	public static RequestQueue newRequestQueue(Context context) {
		return new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")));
	}
}
