package com.alibaba.mobileim.ui.common;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.FileTools;

/**
 * Loads a picture (a url, or a file's path) in the background into an image view, keeping it in
 * the cache under its path; the adapter, if any, redraws when it is in.
 */
public class AsyncLoadImageViewTask extends AsyncTask<String, Void, Bitmap> {
	private final BitmapCache cache;
	private final ImageView view;
	private final IWwAsyncBaseAdapter adapter;
	private String path;

	public AsyncLoadImageViewTask(BitmapCache cache, ImageView view, IWwAsyncBaseAdapter adapter) {
		this.cache = cache;
		this.view = view;
		this.adapter = adapter;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Kept for onPostExecute, which caches the bitmap under this path.
		path = params[0];
		if (path == null) {
			return null;
		}
		// Anything starting with "http", https too, is fetched; everything else is a file path.
		if (path.startsWith("http")) {
			return FileTools.decodeBitmap(HttpChannel.getInstance().syncGetRequest(path, null));
		}
		return FileTools.readBitmap(path);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A failed load leaves the view and the cache as they were.
		if (bitmap != null) {
			cache.save(path, bitmap);
			view.setImageBitmap(bitmap);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
