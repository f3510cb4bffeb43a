/*
 * Runs a click captcha: it fetches an image and one or two target words for the session id in the
 * fragment's arguments, then sends each tap on the image to the server for checking. getCheckCode
 * stores the captcha in the shared fields imgurl, imgid, tag1 and tag2, then posts its callback to
 * the main thread, where displayCheckCode or changeCheckImage read those fields. An empty success
 * result means the check passed: RESULT_OK is set and the fragment removes itself. Error code 5
 * may replace the session id and reloads the captcha, and other failures show a message through
 * getCheckCodeError.
 */
package com.alibaba.mobileim.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.ui.common.AsyncLoadImageViewTask;
import com.alibaba.mobileim.ui.common.BaseFragment;
import com.alibaba.mobileim.ui.common.FragmentListener;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.ResourceLoader;

public class CheckCodeFragment extends BaseFragment {
	public static final String REQUEST_CODE = "requestCode";
	public static final String EXTRA_SESSION_ID = "sessionId";
	/**
	 * Set in onCreate only when a conversation manager exists; while it is null, onCreateView
	 * returns no view.
	 */
	Activity mActivity;
	String sessionid;
	int mRequestCode;
	ImageView failImage;
	TextView checkCode1;
	TextView checkCode2;
	TextView checkCodeClick;
	TextView checkCodeAnd;
	TextView checkCodeComplete;
	TextView checkCodeFail;
	private Button cancel, change;
	private static final String CHECK_CODE_STYLE = "wangxin_click";

	private static final String CHECK_CODE_IDENTITY = "wangxin_click";
	ImageView image;
	/**
	 * Id of the captcha image now shown, sent with every tap so the server checks it against the
	 * right image.
	 */
	String imgid;
	/**
	 * Bound to the main looper, so WXAPI callbacks post their view changes here rather than
	 * touching views directly.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Filled by getCheckCode from the server result; tag2 stays null when the captcha has only one
	 * word.
	 */
	String tag1 = null;
	String tag2 = null;
	String imgurl = null;

	public static CheckCodeFragment newInstance() {
		return new CheckCodeFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a conversation manager the fragment removes itself and mActivity stays null.
		if(WXAPI.getInstance().getConversationManager() == null){
			finish();
		}else{
			this.mActivity = getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(mActivity == null){
			return null;
		}
		View view =inflater.inflate(ResourceLoader.getIdByName(getActivity(),"layout","aliwx_check_code"),container,false);
		failImage = (ImageView)view.findViewById(ResourceLoader.getIdByName(mActivity,"id","check_code_tip"));
		checkCode1 = (TextView)view.findViewById(ResourceLoader.getIdByName(mActivity,"id","check_code_tag1"));
		checkCode2 = (TextView)view.findViewById(ResourceLoader.getIdByName(mActivity,"id","check_code_tag2"));
		checkCodeClick = (TextView)view.findViewById(ResourceLoader.getIdByName(mActivity,"id","check_code_click"));
		checkCodeAnd = (TextView)view.findViewById(ResourceLoader.getIdByName(mActivity,"id","check_code_and"));
		checkCodeComplete = (TextView)view.findViewById(ResourceLoader.getIdByName(mActivity,"id","check_code_complete"));
		checkCodeFail = (TextView)view.findViewById(ResourceLoader.getIdByName(mActivity,"id","check_code_fail"));
		cancel = (Button)view.findViewById(ResourceLoader.getIdByName(mActivity,"id","cancel_button"));
		change = (Button)view.findViewById(ResourceLoader.getIdByName(mActivity,"id","change_button"));
		image = (ImageView)view.findViewById(ResourceLoader.getIdByName(mActivity,"id","check_image"));
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				Activity activity = getActivity();
				// If the host does not implement FragmentListener, the tap does nothing and the
				// fragment stays open.
				if(activity instanceof FragmentListener){
					((FragmentListener)activity).onFragmentResult(mRequestCode, Activity.RESULT_CANCELED, null);
					finish();
				}
				}
		});
		
		change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCheckImage("change");
			}
		});
		
		
		image.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				// Only the press is sent; returning true for every event keeps the rest of the
				// gesture on this view. The tap position is relative to the view and goes with its
				// width and height.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					WXAPI.getInstance().authCheckCode(sessionid, imgid, v.getWidth(),v.getHeight(), event.getX(), event.getY(), new IWxCallback(){

						@Override
						public void onSuccess(final Object... result) {
							// No values means every word was matched: both words turn grey before
							// the toast, the result and the removal.
							if(result.length == 0){
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										checkCode1.setTextColor(getResources().getColor(ResourceLoader.getIdByName(mActivity, "color", "aliwx_second_grade_color")));
										if(checkCode2!=null){
											checkCode2.setTextColor(getResources().getColor(ResourceLoader.getIdByName(mActivity, "color", "aliwx_second_grade_color")));
										}
										NotificationUtils.showToast(mActivity.getResources().getString(ResourceLoader.getIdByName(mActivity,"string", "aliwx_checkcode_success")), mActivity);
										getActivity().setResult(Activity.RESULT_OK);
										finish();
									}
								});
							}else{
									// One value is the index of the word just matched; 0 greys the
									// first word, 1 greys the second, and any other value changes
									// nothing.
									final int intValue = (Integer)result[0];
									mHandler.post(new Runnable() {
										@Override
										public void run() {
										if(intValue == 0){
											checkCode1.setTextColor(getResources().getColor(ResourceLoader.getIdByName(mActivity, "color", "aliwx_second_grade_color")));
										}else if(intValue == 1){
											checkCode2.setTextColor(getResources().getColor(ResourceLoader.getIdByName(mActivity, "color", "aliwx_second_grade_color")));
										}
										}
									});
							}
						}
						
						@Override
						public void onProgress(int progress) {
							
						}
						@Override
						public void onError(final int errorCode, final String message) {
							// With no network only a toast is shown and the captcha stays as it
							// is.
							if(YWChannel.getInstance().getNetWorkState().isNetWorkNull()){
								NotificationUtils.showToast(mActivity.getResources().getString(ResourceLoader.getIdByName(mActivity,"string", "aliwx_net_null")), mActivity);
							}else{
								// error 5 may carry a new session id in the message; reload the captcha
								if(errorCode==5){
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											if(!TextUtils.isEmpty(message)){
												setSessionId(message);
											}
											// Reloads with the "error" style, so the failure hint
											// shows over the new image.
											changeCheckImage("error");
										}
									});
								}else{
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											getCheckCodeError();
										}
									});

								}
								
							}
						}
					});
				}
				return true;			}
		});
		
		// Starting state: failure hints are hidden and the instructions shown; checkCodeAnd
		// appears later only when a second word exists.
		failImage.setVisibility(View.GONE);
		checkCodeFail.setVisibility(View.GONE);
		checkCodeAnd.setVisibility(View.GONE);
		checkCodeClick.setVisibility(View.VISIBLE);
		checkCodeComplete.setVisibility(View.VISIBLE);

		// The session id must be read before getCheckCode runs, because the request uses the
		// field.
		sessionid = getArguments().getString(EXTRA_SESSION_ID);
		mRequestCode = getArguments().getInt(REQUEST_CODE);
		getCheckCode(new IWxCallback(){
			@Override
			public void onSuccess(Object... result) {
				// A result without an image url or a first word counts as a failure and is sent to
				// onError with code 0.
				if(imgurl != null && tag1 != null){
					displayCheckCode(tag1, tag2, imgurl);
				}else{
					onError(0, "");
				}
			}
			@Override
			public void onProgress(int progress) {
			}
			@Override
			public void onError(int errorCode, String message) {
				getCheckCodeError();
			}});
		return view;
	}

	/**
	 * Expects the success result to hold url, image id, first word and second word at positions 0
	 * to 3. The fields are written before the post, so the wrapped callback can read them on the
	 * main thread.
	 */
	private void getCheckCode(final IWxCallback callback) {
		WXAPI.getInstance().getAuthCaptcha(sessionid, new IWxCallback(){
			@Override
			public void onSuccess(Object... result) {
				imgurl = (String) result[0];
				imgid = (String) result[1];
				tag1 = (String) result[2];
				tag2 = (String) result[3];
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						callback.onSuccess();
					}
				});
			}
			@Override
			public void onProgress(int progress) {
			}
			@Override
			public void onError(final int errorCode, final String message) {
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						callback.onError(errorCode, message);
					}
				});
			}});
	}

	final void displayCheckCode(String tag1, String tag2, String imagePath) {
			checkCode1.setText("\u201c" + tag1 + "\u201d");
			checkCode1.setVisibility(View.VISIBLE);
			// With no second word, checkCode2 and checkCodeAnd keep whatever visibility they
			// already had.
			if (tag2 != null) {
				checkCode2.setText("\u201c" + tag2 + "\u201d");
				checkCode2.setVisibility(View.VISIBLE);
				checkCodeAnd.setVisibility(View.VISIBLE);
			}
			setImageView(image, imagePath);
	}
	
	/**
	 * Replaces the image with a failure picture, hides every hint view and uses checkCode1 alone
	 * for a no-network or failure message.
	 */
	final void getCheckCodeError() {
		Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), ResourceLoader.getIdByName(mActivity, "drawable", "aliwx_emptystate_fail_image"));
		image.setImageBitmap(bitmap);
		checkCodeClick.setVisibility(View.GONE);
		checkCodeAnd.setVisibility(View.GONE);
		checkCodeComplete.setVisibility(View.GONE);
		checkCode2.setVisibility(View.GONE);
		checkCodeFail.setVisibility(View.GONE);
		failImage.setVisibility(View.GONE);
		if(YWChannel.getInstance().getNetWorkState().isNetWorkNull()){
			checkCode1.setText(mActivity.getResources().getString(ResourceLoader.getIdByName(mActivity,"string", "aliwx_net_null")));
		}else{
			checkCode1.setText(mActivity.getResources().getString(ResourceLoader.getIdByName(mActivity,"string", "aliwx_checkcode_fail")));
		}
		checkCode1.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A type equal to "error", ignoring case, shows the failure hint and hides the completion
	 * text; any other type, such as "change", restores the instructions. Both paths reset the
	 * words to black, because earlier taps may have greyed them.
	 */
	final void changeCheckImage(final String type){
		getCheckCode(new IWxCallback(){
			@Override
			public void onSuccess(Object... result) {
				if(type.equalsIgnoreCase("error")){
					failImage.setVisibility(View.VISIBLE);
					checkCodeFail.setVisibility(View.VISIBLE);
					checkCodeComplete.setVisibility(View.GONE);
				}else{
					failImage.setVisibility(View.GONE);
					checkCodeFail.setVisibility(View.GONE);
					checkCodeClick.setVisibility(View.VISIBLE);
					checkCodeComplete.setVisibility(View.VISIBLE);

				}
				checkCode1.setText("\u201c" + tag1 + "\u201d");
				checkCode1.setTextColor(getResources().getColor(android.R.color.black));
				if(tag2 != null){
					checkCode2.setText("\u201c" + tag2 + "\u201d");
					checkCode2.setTextColor(getResources().getColor(android.R.color.black));
					checkCode2.setVisibility(View.VISIBLE);
					checkCodeAnd.setVisibility(View.VISIBLE);
				}else{
					// Hides the second word and the joiner so a previous two-word captcha does not
					// linger.
					checkCode2.setVisibility(View.GONE);
					checkCodeAnd.setVisibility(View.GONE);
				}
				setImageView(image, imgurl);
			}
			@Override
			public void onProgress(int progress) {
			}
			@Override
			public void onError(int errorCode, final String message) {
				getCheckCodeError();
			}});
	}
	
	/**
	 * A cached bitmap is shown at once; otherwise an async task loads the path into the view
	 * through the same cache.
	 */
	final void setImageView(ImageView view, String path) {
		BitmapCache cache = BitmapCache.getInstance(2);
		Bitmap bitmap = cache.get(path);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			AsyncLoadImageViewTask task = new AsyncLoadImageViewTask(cache, view, null);
			task.execute(path);
		}
	}
	
	/**
	 * Used by the error 5 handler so the next captcha request and later taps use the new session.
	 */
	final void setSessionId(String id) {
		sessionid = id;
	}
	
	@Override
    public boolean onBackPressed(){
    	return false;
    }

	@Override
	public void onShow() {
		
		
	}
	
	/**
	 * Removes this fragment through the host activity's support fragment manager; it needs
	 * getActivity to be non-null when called.
	 */
	@SuppressWarnings("deprecation")
	final void finish() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove(this);
		ft.commit();
	}
}
