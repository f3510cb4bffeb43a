package com.alibaba.mobileim.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

/**
 * Starts the camera (its picture written to a given file) or the picture gallery for a result,
 * through the fragment when there is one; a missing app is told with a toast.
 */
public class MediaTools {

	public static void startCameraActivity(Activity activity, Fragment fragment, File file, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes its picture to file, so read it there, not from the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		start(activity, fragment, intent, requestCode, "aliwx_start_camera_error");
	}

	public static void startAlbumActivity(Activity activity, Fragment fragment, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		start(activity, fragment, intent, requestCode, "aliwx_cannot_launch_album");
	}

	private static void start(Activity activity, Fragment fragment, Intent intent, int requestCode, String error) {
		try {
			// Started through the fragment so its onActivityResult gets the result.
			if (fragment != null) {
				fragment.startActivityForResult(intent, requestCode);
			} else {
				activity.startActivityForResult(intent, requestCode);
			}
		} catch (ActivityNotFoundException e) {
			NotificationUtils.showToast(ResourceLoader.getIdByName(activity, "string", error), activity);
		}
	}
}
