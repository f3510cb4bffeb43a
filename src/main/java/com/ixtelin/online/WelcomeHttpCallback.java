/*
 * Handles the reply to the welcome ad request. The string in the response's a field is parsed as
 * JSON into MsgBean<ActivityBean>. When the code is "0", the result is stored as the activity's
 * adBean. Its pic_path, turned into a URL by getImageUrl, is then passed with loadingImageOptions
 * and a WelcomeImageLoadListener to com.e.a.b.d_2. The overload taking an exception and a message
 * does nothing.
 */
package com.ixtelin.online;

import com.c.a.e.e;
import com.ixtelin.online.data.ActivityBean;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.MsgBean;
import com.ixtelin.online.util.LogUtil;

class WelcomeHttpCallback extends com.c.a.e.a.RequestCallBack<String> {

	WelcomeHttpCallback(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(e<String> responseInfo) {
		if (responseInfo != null) {
			String resultString = responseInfo.a;
			LogUtil.info("http onSuccess body: " + resultString);
			if (resultString != null) {
				MsgBean<ActivityBean> adBeanWrap = (MsgBean<ActivityBean>) JSONUtils
						.fromJson(resultString, new WelcomeBeanToken(
								WelcomeHttpCallback.this));
				if (adBeanWrap != null) {

					String code = adBeanWrap.getCode();
					// The code is compared as a string. A null code, or any value other than "0",
					// leaves adBean as it was.
					if ((code != null) && (code.equals("0"))) {
						this.activity.adBean = adBeanWrap.getResult();
						if (this.activity.adBean != null) {
							com.e.a.b.d_2
									.a()
									.a(this.activity.getImageUrl(this.activity.adBean.getPic_path()),
											this.activity.loadingImageOptions,
											new WelcomeImageLoadListener(
													WelcomeHttpCallback.this));
						}
					}
				}
			}
		}
	}

	@Override
	public void a(com.c.a.d.c_2 httpException, String message) {
	}

	final WelcomeActivity activity;
}
