package com.ixtelin.online.slideimage;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One slide of a SliderLayout: an image from a URL, a description, a bundle of extras for the
 * click listener, and the view that shows them (getView).
 */
public abstract class BaseSliderView {

	public interface OnSliderClickListener {
		void onSliderClick(BaseSliderView slider);
	}

	private final Context context;
	/**
	 * The bundle lives as long as the slide; whatever is put here reaches the click listener
	 * through getBundle.
	 */
	private final Bundle bundle = new Bundle();
	private String description;
	private String imageUrl;
	private OnSliderClickListener clickListener;

	protected BaseSliderView(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public BaseSliderView description(String description) {
		this.description = description;
		return this;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The URL is used as given; SliderLayout adds the image host to relative paths before calling
	 * this.
	 */
	public BaseSliderView image(String url) {
		imageUrl = url;
		return this;
	}

	public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
		clickListener = listener;
		return this;
	}

	public abstract View getView();

	/**
	 * Makes a tap on v report this slide to the click listener and loads the image into target.
	 */
	protected void bindEventAndShow(View v, ImageView target) {
		// The listener gets the slide, not the view, so it can read the slide's bundle.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// With no listener set, a tap is ignored.
				if (clickListener != null) {
					clickListener.onSliderClick(BaseSliderView.this);
				}
			}
		});
		// The image is requested again on every call.
		ImageLoader.getInstance().displayImage(imageUrl, target);
	}
}
