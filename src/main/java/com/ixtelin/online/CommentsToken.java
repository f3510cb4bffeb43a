/*
 * Type token that keeps ResultListBean<Comment> at runtime so Gson can parse comment lists, and
 * holds CommentsActivity.
 */
package com.ixtelin.online;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.Comment;
import com.ixtelin.service.util.ResultListBean;

class CommentsToken extends TypeToken<ResultListBean<Comment>> {

	CommentsToken(CommentsActivity activity) {
		this.activity = activity;
	}

	final CommentsActivity activity;
}
