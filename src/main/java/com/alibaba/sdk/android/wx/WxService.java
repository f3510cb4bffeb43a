package com.alibaba.sdk.android.wx;

import android.content.Intent;

/**
 * The IM service's types as the SDK registers them.
 */
public interface WxService {

    /** The IM UI API; the IM plug-in registers its implementation under this type. */
    interface IOpenWxUiApi {

        /** The intent that opens the chat with userId (of the app's own site). */
        Intent getChattingActivityIntent(String userId);
    }
}
