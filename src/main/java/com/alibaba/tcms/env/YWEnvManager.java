/*
 * Sets the cloud channel's global ENV from the environment the app chose.
 */
package com.alibaba.tcms.env;

import android.content.Context;

import com.alibaba.cchannel.CloudChannelConstants;

/**
 * 按应用选择的环境设置云通道的环境
 */
public final class YWEnvManager {

    private YWEnvManager() {
    }

    public static void prepare(Context context, YWEnvType envType) {
        // Maps by constant name; a YWEnvType with no same-named TcmsEnvType would throw
        // IllegalArgumentException.
        CloudChannelConstants.ENV = TcmsEnvType.valueOf(envType.name());
    }
}
