package com.ixtelin.online;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.Comment;
import com.ixtelin.service.util.ResultListBean;

/**
 * Gson type for a result list of Comment.
 */
class CommentListType extends TypeToken<ResultListBean<Comment>> {

	final OrderCommentList activity;
	/**
	 * Only the activity is kept here; the generic type is captured by subclassing TypeToken.
	 */
	CommentListType(OrderCommentList orderCommentList) {
		this.activity = orderCommentList;
	}
}
