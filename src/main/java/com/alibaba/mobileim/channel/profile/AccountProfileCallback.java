/*
 * Wraps an IWxCallback for the account-profile request. A successful JSON string is parsed by
 * AccountProfileParser with this session, and the wrapped callback gets the resulting
 * AccountProfile. Every failure on the success path becomes error 11 and goes through onError.
 */
package com.alibaba.mobileim.channel.profile;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;

/**
 * 该类是个包装类，包装了IWxCallback，对成功返回的JSON字符串进行解析
 */
public class AccountProfileCallback implements IWxCallback {

	private static final String TAG = AccountProfileCallback.class.getSimpleName();

	private IWxCallback callback;

	private ChannelSession account;

	public AccountProfileCallback(IWxCallback callback, ChannelSession account) {
		this.callback = callback;
		this.account = account;
	}

	/**
	 * 调用成功，数据结果为该账号所对应的信息. 解析失败时返回错误码11
	 * 
	 * @param result
	 *            调用成功的数据结果
	 */
	@Override
	public void onSuccess(Object... result) {
		// Exactly one result is required; zero or several results are treated as a failed parse.
		if (result == null || result.length != 1) {
			this.onError(11, "");
			return;
		}
		String json = (String) result[0];
		if (null != json) {
			WxLog.d(TAG, "AccountProfileJsonInterpret:" + json);
			// When the data node has settings, parsing also writes push and receive flags into
			// account.
			AccountProfileParser contactInfoResult = new AccountProfileParser(account);
			int resultCode = contactInfoResult.parse(json);
			// 解析成功
			if (resultCode == 0) {
				if (null != callback) {
					AccountProfile profile = contactInfoResult.getProfile();
					callback.onSuccess(profile);
				}
			}
			// 解析失败
			else {
				this.onError(11, "");
			}

		} else {
			this.onError(11, "");
		}
	}

	/**
	 * 调用失败
	 * 
	 * @param errCode
	 *            错误码
	 * @param description
	 *            错误信息
	 */
	@Override
	public void onError(int errCode, String description) {
		if (null != callback) {
			callback.onError(errCode, description);
		}
	}

	@Override
	public void onProgress(int process) {
	}

}
