/*
 * Subclassing TypeToken keeps the full type MsgBean<VersionInfo>, type argument included,
 * available at runtime through getType.
 */
package com.ixtelin.online.update;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.VersionInfo;
import com.ixtelin.service.util.MsgBean;

class VersionTypeToken extends TypeToken<MsgBean<VersionInfo>> {
	final VersionCallback callback;

	VersionTypeToken(VersionCallback versionCallback) {
		callback = versionCallback;
	}
}
