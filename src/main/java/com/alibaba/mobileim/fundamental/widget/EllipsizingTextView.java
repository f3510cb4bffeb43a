package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.widget.TextView;

/**
 * A label of a template message: text of several lines cut with "..." at its last line (the
 * platform's TextView does that with maxLines and ellipsize END).
 */
public class EllipsizingTextView extends TextView {

	/**
	 * This adds nothing to TextView, so the cut needs maxLines and ellipsize END set on it.
	 */
	public EllipsizingTextView(Context context) {
		super(context);
	}
}
