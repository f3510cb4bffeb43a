/*
 * Records and sends voice messages from touches on the record button: ACTION_DOWN starts a
 * MediaRecorder on a new AMR file and shows the tip, and ACTION_UP or ACTION_CANCEL stops it and
 * then sends or deletes the file. recorder, file and startTime are shared by start and stop. A
 * null recorder means no recording is under way, so a stop after a failed start, or a second stop,
 * does nothing. The dialog view is inflated from its stub on the first recording and reused after
 * that.
 */
package com.alibaba.mobileim.ui.chat.widget;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;

import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.fundamental.widget.RecordButton;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.ResourceLoader;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * The reply bar's voice mode: while its button is held a voice message is recorded (AMR, in the IM
 * folder) and a tip shows; on release it is sent, unless it is shorter than a second or the finger
 * slid up off the button (then it is dropped).
 */
public class ChattingRecordBar implements View.OnTouchListener {
	/**
	 * In milliseconds, compared with elapsedRealtime differences.
	 */
	private static final long MIN_TIME = 1000;
	private final Activity context;
	private final RecordButton button;
	private final ViewStub dialogStub;
	private final IChattingReply reply;
	private View dialog;
	private MediaRecorder recorder;
	private File file;
	private long startTime;

	public ChattingRecordBar(Activity context, RecordButton button, ViewStub dialogStub, IChattingReply reply) {
		this.context = context;
		this.button = button;
		this.dialogStub = dialogStub;
		this.reply = reply;
		button.setOnTouchListener(this);
	}

	public void setVisibility(int visibility) {
		button.setVisibility(visibility);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			start();
			break;
		case MotionEvent.ACTION_UP:
			// The y is relative to the button's top, so a negative value means the finger slid
			// above the button and the recording is dropped.
			stop(event.getY() >= 0);
			break;
		case MotionEvent.ACTION_CANCEL:
			stop(false);
			break;
		default:
			break;
		}
		// Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
		// coming to this listener.
		return true;
	}

	private void start() {
		file = new File(Constants.rootPath, UUID.randomUUID().toString() + ".amr");
		file.getParentFile().mkdirs();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getPath());
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			// Leaves recorder null, so the ACTION_UP that follows returns at once and no tip or
			// prepare state was started.
			recycle();
			return;
		}
		startTime = SystemClock.elapsedRealtime();
		if (dialog == null) {
			dialog = dialogStub.inflate();
		}
		dialog.setVisibility(View.VISIBLE);
		reply.onPrepareMsg(2);
	}

	private void stop(boolean send) {
		if (recorder == null) {
			return;
		}
		// Measured before recycle, so the time spent stopping the recorder is not counted.
		long time = SystemClock.elapsedRealtime() - startTime;
		recycle();
		dialog.setVisibility(View.GONE);
		reply.stopPrepareMsg(2);
		// For example, a release after 800 ms shows the too-short toast and then deletes the file.
		if (send && time < MIN_TIME) {
			NotificationUtils.showToast(ResourceLoader.getIdByName(context, "string", "aliwx_record_too_short"), context);
		} else if (send) {
			// The duration is rounded to the nearest second: 1499 ms gives 1 and 1500 ms gives 2.
			// The early return keeps the sent file from being deleted.
			reply.sendMessage(YWMessageChannel.createAudioMessage(file.getPath(), (int) ((time + 500) / 1000),
					(int) file.length(), "amr"));
			return;
		}
		file.delete();
	}

	/** Ends a recording under way (the screen goes). */
	public void recycle() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// nothing was recorded
			}
			recorder.release();
			recorder = null;
		}
	}
}
