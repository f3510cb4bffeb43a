/*
 * Gives Gson the full generic type ResultListBean<Tag> through this TypeToken subclass; the stored
 * activity is only kept.
 */
package com.ixtelin.online;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.Tag;
import com.ixtelin.service.util.ResultListBean;

class TagListType extends TypeToken<ResultListBean<Tag>> {
	
	final SearchActivity activity;
	TagListType(SearchActivity searchActivity) {
		this.activity = searchActivity;
	}
}
