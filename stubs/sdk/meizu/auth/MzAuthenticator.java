// Plain stand-in for Meizu's OAuth sign-in (sdk.meizu.auth, a third-party sign-in service that
// can't be had): no Meizu account signs in, so the callback is told "access_denied", unless a
// test's own call has set the token a signed-in user would grant.
package sdk.meizu.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import sdk.meizu.auth.callback.g;

public class MzAuthenticator {
	/** The token granted to the next sign-in; null: no account signs in. */
	public static volatile String grantedToken;

	public MzAuthenticator(String clientId, String redirectUri) {
	}

	/** Signs in for the scope and tells the callback on the main thread. */
	public void requestImplictAuth(Activity activity, String scope, final g callback) {
		final String token = grantedToken;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (token == null) {
					callback.a(new OAuthError("access_denied"));
				} else {
					callback.a(new OAuthToken(token));
				}
			}
		});
	}
}
