/*
 * Listener passed along with the welcome ad image. Only the overload that receives a Bitmap acts:
 * it puts the bitmap into adImage and sets jumped to true, which WelcomeTimerTask checks.
 */
package com.ixtelin.online;

import android.graphics.Bitmap;
import android.view.View;

class WelcomeImageLoadListener implements com.e.a.b.f.a_2 {

	WelcomeImageLoadListener(WelcomeHttpCallback parent) {
		this.parent = parent;
	}

	@Override
	public void a(String s, View view) {
	}

	@Override
	public void a(String s, View view, com.e.a.b.a.b_2 faile) {
	}

	@Override
	public void a(String s, View view, Bitmap bitmap) {
		this.parent.activity.adImage.setImageBitmap(bitmap);
		this.parent.activity.jumped = true;
	}

	@Override
	public void b(String s, View view) {
	}

	final WelcomeHttpCallback parent;

}
