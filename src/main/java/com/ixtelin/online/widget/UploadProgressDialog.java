package com.ixtelin.online.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtelin.online.R;

/**
 * Shows an upload's progress as a bar and a percentage.
 */
public class UploadProgressDialog extends Dialog {

	private ProgressBar progressBar;
	private TextView messageView;
	private int progress;

	public UploadProgressDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_upload_progress_dialog);
		progressBar = (ProgressBar) findViewById(R.id.pb_upload_progress);
		messageView = (TextView) findViewById(R.id.tv_pb_message);
		progressBar.setMax(100);
		// Applies a value given to setProgress before onCreate, when the views did not exist yet.
		setProgress(progress);
	}

	/**
	 * Percent from 0 to 100; kept until the views exist if the dialog is not shown yet.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		// Before onCreate the bar is null, so the value is only stored until then.
		if (progressBar != null) {
			progressBar.setProgress(progress);
			messageView.setText(progress + "%");
		}
	}
}
