/*
 * Signs the user in with a phone and password or with a third-party account, and closes once the
 * server returns a user. A password login is checked locally and sent as request 4097. A WeChat,
 * QQ or Weibo login asks ShareSDK for the account, and a Meizu login reads its account through
 * request 4181; both then end in request 4103 through thirdLogin. loginByOther and thirdType are
 * set when a third-party flow starts. They are cleared on a ShareSDK error or cancel, on a login
 * reply or on a failed request, so only one such flow starts at a time.
 */
package com.ixtelin.online;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import sdk.meizu.auth.MzAuthenticator;

import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.data.User;
import com.ixtelin.online.util.PhoneFormatUtils;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.MsgBean;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 登录: phone and password, or a third-party account (WeChat, QQ, Weibo through ShareSDK, Meizu
 * through its OAuth). Either way the server answers with the user, which is stored with saveUser
 * so later requests carry its token.
 */
public class Login extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, PlatformActionListener {

	/** thirdtype values sent to /user/thirdlogin */
	public static final int THIRD_WEIXIN = 1;
	public static final int THIRD_QQ = 2;
	public static final int THIRD_WEIBO = 3;
	public static final int THIRD_MEIZU = 4;

	/**
	 * Client id and redirect uri handed to MzAuthenticator when the Meizu button is tapped, with
	 * the uc_basic_info scope.
	 */
	private static final String MEIZU_CLIENT_ID = "YOUR_MEIZU_CLIENT_ID";
	private static final String MEIZU_REDIRECT_URI = "YOUR_MEIZU_REDIRECT_URI";

	private EditText userEdit;
	private EditText passwordEdit;

	/**
	 * True while a third-party login runs; further third-party taps are ignored until it ends.
	 */
	boolean loginByOther = false;
	/**
	 * The thirdtype code of the running third-party login; thirdLogin reads it later, so it is
	 * assigned before the platform or Meizu call starts.
	 */
	private int thirdType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setTitleWithLeftIcon(getString(R.string.login), R.drawable.icon_nav_back);
		ShareSDK.initSDK(this);
		bindViews();
	}

	private void bindViews() {
		userEdit = (EditText) findViewById(R.id.edit_user);
		passwordEdit = (EditText) findViewById(R.id.edit_psd);
		((CheckBox) findViewById(R.id.text_psd_show)).setOnCheckedChangeListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.text_regist).setOnClickListener(this);
		findViewById(R.id.text_forget_psd).setOnClickListener(this);
		findViewById(R.id.login_weixin).setOnClickListener(this);
		findViewById(R.id.login_qq).setOnClickListener(this);
		findViewById(R.id.login_weibo).setOnClickListener(this);
		findViewById(R.id.login_meizu).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.text_regist:
			startActivity(new Intent(this, Regist.class));
			break;
		case R.id.text_forget_psd:
			startActivity(new Intent(this, FindBackPsd.class));
			break;
		case R.id.login_weixin:
			loginByPlatform(Wechat.NAME, THIRD_WEIXIN);
			break;
		case R.id.login_qq:
			loginByPlatform(QQ.NAME, THIRD_QQ);
			break;
		case R.id.login_weibo:
			loginByPlatform(SinaWeibo.NAME, THIRD_WEIBO);
			break;
		case R.id.login_meizu:
			// The Meizu button keeps the same guard as loginByPlatform but shows no dialog here;
			// the dialog appears only in onAddAuthorizationLogin.
			if (!loginByOther) {
				loginByOther = true;
				thirdType = THIRD_MEIZU;
				new MzAuthenticator(MEIZU_CLIENT_ID, MEIZU_REDIRECT_URI).requestImplictAuth(this,
						"uc_basic_info", new MeizuAuthCallback(this));
			}
			break;
		}
	}

	private void login() {
		String phone = userEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		// Checks run in this order: blank phone, phone format, blank password. Only the first
		// failure is toasted, so an empty phone with an empty password only asks for the user
		// name.
		if (isBlank(phone)) {
			ToastUtils.show(this, getString(R.string.toast_input_user_name));
		} else if (!PhoneFormatUtils.isMobile(phone)) {
			ToastUtils.show(this, getString(R.string.toast_phone_is_illegal));
		} else if (isBlank(password)) {
			ToastUtils.show(this, getString(R.string.toast_input_psd));
		} else {
			showNonCancelableDialog(getString(R.string.msg_login_ing));
			// The reply arrives as request 4097 in onHttpSuccess, which dismisses this dialog.
			new HttpUtilsHelp(this).postLogin(phone, password, new ResponseCallback(4097));
		}
	}

	private void loginByPlatform(String name, int type) {
		// A tap during a running third-party login is dropped; if ShareSDK has no such platform,
		// nothing happens and the flag stays false.
		if (loginByOther) {
			return;
		}
		Platform platform = ShareSDK.getPlatform(name);
		if (platform != null) {
			loginByOther = true;
			thirdType = type;
			showNonCancelableDialog(getString(R.string.msg_login_ing));
			platform.setPlatformActionListener(this);
			// The answer arrives in onComplete, onError or onCancel, because this activity was set
			// as the listener just above.
			platform.showUser(null);
		}
	}

	/**
	 * Called with the Meizu access token; the Meizu account is read with it (request 4181 gets
	 * the raw reply) and then logged in as a third-party account.
	 */
	void onAddAuthorizationLogin(String accessToken) {
		showNonCancelableDialog(getString(R.string.msg_login_ing));
		new HttpUtilsHelp(this).getMeizuInfo(accessToken, new ResponseCallback(4181));
	}

	private void thirdLogin(String thirdId, String nickname, String headShow, int sex) {
		// Sends the thirdType of the flow that started, an empty string and the channel name; the
		// reply is request 4103.
		new HttpUtilsHelp(this).thirdLogin(thirdId, thirdType, nickname, headShow, sex, "",
				getChannelName(this), new ResponseCallback(4103));
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Any gender other than "f", including none, is sent as 0.
		PlatformDb db = platform.getDb();
		// ShareSDK gives the gender as "m" or "f"; 0 is boy and 1 girl, as on the personal page.
		thirdLogin(db.getUserId(), db.getUserName(), db.getUserIcon(),
				"f".equals(db.getUserGender()) ? 1 : 0);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// Clearing the flag lets a login button be tapped again; the dialog from loginByPlatform
		// is closed here.
		loginByOther = false;
		dismissDialog();
		ToastUtils.show(this, getString(R.string.toast_login_wrong));
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Reset like an error, but without a toast.
		loginByOther = false;
		dismissDialog();
	}

	@Override
	protected void onHttpSuccess(int requestType, Object requestParam, String response) {
		super.onHttpSuccess(requestType, requestParam, response);
		switch (requestType) {
		case 4097:
		case 4103:
			// Password and third-party replies share this path, and clearing the flag ends any
			// running third-party login.
			dismissDialog();
			loginByOther = false;
			MsgBean<User> bean = JSONUtils.fromJson(response, new LoginTypeToken(this));
			// A missing bean, or a bean without a result, counts as a failed login and the screen
			// stays open.
			User loginUser = bean != null ? bean.getResult() : null;
			if (loginUser != null) {
				saveUser(loginUser);
				finish();
			} else {
				ToastUtils.show(this, getString(R.string.toast_login_wrong));
			}
			break;
		case 4181:
			// The Meizu reply is {"code":..., "value":{"openId", "nickname", "icon"}}.
			JSONObject value = null;
			// A reply that is not JSON leaves value null and falls to the failure branch below.
			try {
				value = new JSONObject(response).optJSONObject("value");
			} catch (Exception e) {
			}
			if (value != null) {
				// The Meizu reply carries no gender, so 0 is sent.
				thirdLogin(value.optString("openId"), value.optString("nickname"),
						value.optString("icon"), 0);
			} else {
				// onHttpError is called directly so that loginByOther is cleared and the base
				// error handling runs.
				onHttpError(requestType);
				ToastUtils.show(this, getString(R.string.toast_login_wrong));
			}
			break;
		}
	}

	@Override
	protected void onHttpError(int requestType) {
		super.onHttpError(requestType);
		// Any failed request clears the guard, so a third-party login that fails on the server can
		// be tried again.
		loginByOther = false;
	}

	/**
	 * Regist tells every screen of a new account (554766617); it is signed in, so this screen
	 * closes too.
	 */
	@Override
	public boolean filterMessage(Message msg) {
		if (msg.what == 554766617) {
			finish();
		}
		return super.filterMessage(msg);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// Changing the input type moves the cursor, so it is put back at the end of the text.
		passwordEdit.setSelection(passwordEdit.getText().length());
	}
}
