/*
 * Gives Gson the type HashMap<String, Integer> through this TypeToken subclass; the activity is
 * only kept.
 */
package com.ixtelin.online;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class StatusMapType extends TypeToken<HashMap<String, Integer>> {
	
	final ResetPasswordActivity activity;
	StatusMapType(ResetPasswordActivity resetPasswordActivity) {
		this.activity = resetPasswordActivity;
	}
}
