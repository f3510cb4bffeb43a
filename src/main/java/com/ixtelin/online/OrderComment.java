/*
 * Lets the user rate and comment on one order and sends the result to the server. onCreate loads
 * user info and reads the order id from the intent, then binds the rating bar, text field and
 * submit button. Moving the bar updates the score label, and the button runs submitComment, which
 * checks the input before sending addComment tagged 4168. On that reply a success toast shows and
 * the screen closes.
 */
package com.ixtelin.online;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.util.LogUtil;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.service.util.HttpUtilsHelp;

public class OrderComment extends BaseActivity implements 
		android.view.View.OnClickListener,
		RatingBar.OnRatingBarChangeListener {
	
	private RatingBar ratingBar;
	private EditText commentEdit;
	private Button submitButton;
	private TextView scoreText;
	
	private int mOrderId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_comment);
		setTitleWithLeftIcon(getString(R.string.order_comment), R.drawable.icon_nav_back);
		onAddImage();
		initRegistry();
	}
	
	private void onAddImage() {
		loadUserInfo();
		Intent intent = getIntent();
		if (intent != null) {
			// A missing "id" extra gives -1, which submitComment still sends as the order id.
			mOrderId = intent.getIntExtra("id", -1);
		}
		
		LogUtil.info("initData mOrderId = " + mOrderId);
	}
	
	private void initRegistry() {
		scoreText = (TextView) findViewById(R.id.text_score);
		ratingBar = (RatingBar) findViewById(R.id.room_ratingbar);
		commentEdit = (EditText) findViewById(R.id.edit_comment);
		submitButton = (Button) findViewById(R.id.btn_comment);
		submitButton.setOnClickListener(this);
		ratingBar.setOnRatingBarChangeListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.btn_comment:
			submitComment();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		LogUtil.info("onRatingChanged rating = " + rating + ", fromUser = " + fromUser);
		// The label shows twice the star rating, so 3.5 stars read "7.0分"; concatenating the float
		// keeps the ".0".
		scoreText.setText(2 * rating + "分");
	}
	
	private void submitComment() {
		float rating = ratingBar.getRating();
		// Any rating below one star, such as 0 or 0.5, is rejected before the text is checked.
		if (rating < 1) {
			ToastUtils.show(this, getString(R.string.toast_illege_score));
			return;
		}
		String comment = commentEdit.getText().toString();
		// The 140-character limit counts the trimmed text, but the untrimmed text is what gets
		// sent.
		if (isBlank(comment) || comment.trim().length() > 140) {
			ToastUtils.show(this, getString(R.string.toast_illege_comment_text));
			return;
		}
		showNonCancelableDialog(getString(R.string.comment_ing));
		HttpUtilsHelp helper = new HttpUtilsHelp(this);
		helper.addComment(mOrderId, userId, 1, comment, rating, new ResponseCallback(4168));
	}
	
	@Override
	protected void onHttpSuccess(int eventId, Object cookies, String result) {
		super.onHttpSuccess(eventId, cookies, result);
		if (eventId == 4168) {
			dismissDialog();
			ToastUtils.show(this, getString(R.string.toast_comment_success));
			finish();
		}
	}
}
