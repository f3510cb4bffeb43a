/*
 * Launch screen with no layout. It turns on memory and disk caching in the shared image loader,
 * then opens WelcomeActivity or GuideActivity and finishes. The choice depends on whether the
 * version string stored in preference_first_start_app equals the installed version.
 */
package com.ixtelin.online;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

import com.image.loader.core.ImageLoaderHelper;
import com.ixtelin.online.util.LogUtil;
import com.ixtelin.online.util.PreferenceWrapper;

public class IndexActivity extends Activity  {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageLoaderHelper.getInstance().setCacheInMemory(true);
		ImageLoaderHelper.getInstance().setCacheOnDisk(true);
		ImageLoaderHelper.getInstance().init(getApplicationContext(), true);

		launchNextScreen();
	}
	
	private void launchNextScreen(){
		PreferenceWrapper preferenceWrapper = new PreferenceWrapper(this, "preference_first_start_app");
		String versionName = preferenceWrapper.getString("preference_app_version");
		LogUtil.info("initView versionName = " + versionName);
		Intent intent = new Intent();
		// The guide is shown only when the stored version differs from the installed one
		if(versionName.equals(getVersionName())){
			intent.setClass(this, WelcomeActivity.class);
		
		}else{
			intent.setClass(this, GuideActivity.class);
		}
		startActivity(intent);
		// finish takes this screen off the back stack, so Back from the next screen does not
		// return here.
		finish();

	}
	
	public String getVersionName() {
		PackageManager packageManager = getPackageManager();
		String value = null;
		  try {
		   PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		   // Same name.code format as GuideActivity.getVersionName, so the stored and installed
		   // strings match when the version has not changed.
		   value =  packInfo.versionName+"."+packInfo.versionCode;
		   LogUtil.info("initView version = " + value);
		  } catch (NameNotFoundException e) {
		   e.printStackTrace();
		   value = null;
		  }
		  return value;
	}

}
