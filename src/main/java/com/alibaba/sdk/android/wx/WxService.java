package com.alibaba.sdk.android.wx;

/**
 * The IM service's types as the SDK registers them.
 */
public interface WxService {

    /** The IM UI API; the IM plug-in registers its implementation under this type. */
    interface IOpenWxUiApi {
    }
}
