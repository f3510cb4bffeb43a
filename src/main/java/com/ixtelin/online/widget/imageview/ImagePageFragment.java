package com.ixtelin.online.widget.imageview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtelin.online.R;
import com.ixtelin.service.util.SystemInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * One page of the image viewer: the image at index of urls, with a progress spinner until it has
 * loaded. Local entries are file paths; other entries are urls or paths on the image server.
 */
public class ImagePageFragment extends Fragment {

	/**
	 * Held as given; index must be within it when the view is created, or get throws.
	 */
	private final List<?> urls;
	private final int index;
	private final boolean isLocal;

	public ImagePageFragment(Activity activity, List<?> urls, int index, boolean isLocal) {
		this.urls = urls;
		this.index = index;
		this.isLocal = isLocal;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.show_image_pager_item, container, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		final View loading = view.findViewById(R.id.loading);
		// valueOf takes entries of any type, and a null entry turns into "null".
		String uri = String.valueOf(urls.get(index));
		if (isLocal && !uri.contains("://")) {
			uri = "file://" + uri;
		} else if (!isLocal && !uri.startsWith("http")) {
			// the server's relative picture paths, as BaseActivity.getImageUrl resolves them
			uri = SystemInfo.IMAGE_BASE_URL + uri.trim();
		}
		ImageLoader.getInstance().displayImage(uri, imageView, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Hidden on failure as well, so a failed image does not leave the spinner running.
				loading.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				loading.setVisibility(View.GONE);
			}
		});
		return view;
	}
}
