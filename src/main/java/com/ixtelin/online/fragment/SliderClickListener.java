/*
 * Opens the target of a tapped home banner, chosen by the ActivityBean stored under extra in the
 * slide's bundle.
 */
package com.ixtelin.online.fragment;

import android.content.Intent;
import android.net.Uri;

import com.ixtelin.online.FreeActivity;
import com.ixtelin.online.R;
import com.ixtelin.online.SubjectGoodsDetail;
import com.ixtelin.online.WebviewActivity;
import com.ixtelin.online.data.ActivityBean;
import com.ixtelin.online.slideimage.BaseSliderView;
import com.ixtelin.online.util.LogUtil;
import com.ixtelin.online.util.ToastUtils;

class SliderClickListener implements BaseSliderView.OnSliderClickListener {

	final HomeFragment2 fragment;
	SliderClickListener(HomeFragment2 fragment) {
		this.fragment = fragment;
	}

		@Override
		public void onSliderClick(BaseSliderView slider) {
			ActivityBean myBean = (ActivityBean) slider.getBundle().get("extra");
			LogUtil.info("mSliderClickListener bean " + myBean);
			// A slide with no bean is ignored.
			if (myBean != null) {
				String type = myBean.getAd_type();
				// ad_type picks the target. 1 opens WebviewActivity with webview_type 1; 2 and 4
				// pass obj_id to SubjectGoodsDetail and FreeActivity; 3 opens the bean's URL with
				// ACTION_VIEW. 5 and 6 go through openContent, which asks for login first, with
				// webview types 3 and 6. Other values do nothing.
				if (type.equals("1")) {
					Intent intent = new Intent();
					intent.setClass(fragment.activity, WebviewActivity.class);
					intent.putExtra("content", myBean);
					intent.putExtra("webview_type", 1);
					fragment.startActivity(intent);
				} else if (type.equals("2")) {
					Intent intent = new Intent(fragment.activity,
							SubjectGoodsDetail.class);
					intent.putExtra("id", myBean.getObj_id());
					fragment.startActivity(intent);
				} else if (type.equals("4")) {
					Intent intent = new Intent(fragment.activity,
							FreeActivity.class);
					intent.putExtra("id", myBean.getObj_id());
					fragment.startActivity(intent);
				} else if (type.equals("3")) {
					// Starting ACTION_VIEW throws when no app can handle the URL; the exception is
					// caught, logged and shown as a toast instead of crashing.
					try {
						LogUtil.info("bean.getUrl() = " + myBean.getUrl());
						Uri uri = Uri.parse(myBean.getUrl());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						fragment.startActivity(intent);
					} catch (Exception e) {
						LogUtil.info("onSliderClick e = " + e);
						ToastUtils.show(fragment.activity, fragment.activity
										.getString(R.string.toast_unstall_browser));
					}
				} else if (type.equals("5")) {
					fragment.openContent(R.string.dialog_food_content, myBean, 3);
				} else if (type.equals("6")) {
					fragment.openContent(R.string.dialog_sweepstakes_content,
							myBean, 6);
				}
			}
		}

	}
