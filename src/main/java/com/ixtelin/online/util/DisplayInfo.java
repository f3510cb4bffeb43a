/*
 * Holds the screen width and height in pixels, plus density and densityDpi, read once from an
 * activity's default display when the object is constructed. Setters later overwrite these values
 * without re-reading, and setActivity does not refresh them.
 */
package com.ixtelin.online.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplayInfo {
	private Activity activity;

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public float getDensity() {
		return density;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public int getDensityDpi() {
		return densityDpi;
	}

	public void setDensityDpi(int densityDpi) {
		this.densityDpi = densityDpi;
	}

	private int width;
	private int height;
	private float density;
	private int densityDpi;

	public DisplayInfo(Activity activity){
		this.activity = activity;
		loadMetrics();
	}

	/**
	 * Reads the metrics through the activity's window manager, so activity must be non-null when
	 * the constructor calls this.
	 */
	private void loadMetrics() {
		DisplayMetrics dm = new DisplayMetrics();  
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);  
		width = dm.widthPixels;
		height = dm.heightPixels;
		density = dm.density;
		densityDpi = dm.densityDpi;
	}
}
