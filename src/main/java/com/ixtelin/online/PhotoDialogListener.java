package com.ixtelin.online;

import android.content.Intent;
import android.provider.MediaStore;

import com.ixtelin.online.util.DialogHelper;

/**
 * The head image choice: the take-photo title opens the camera (result 790), the other one the
 * gallery (result 789); both results are then cropped.
 */
class PhotoDialogListener implements DialogHelper.OnResultListener {

	final PersonalInfoActivity activity;

	PhotoDialogListener(PersonalInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(boolean result, String title) {
		// The result flag is not read, so any title but take-photo opens the gallery.
		if (activity.getString(R.string.take_photo).equals(title)) {
			activity.openCamera();
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// 789 marks a gallery pick; the camera path uses 790.
			activity.startActivityForResult(intent, 789);
		}
	}
}
