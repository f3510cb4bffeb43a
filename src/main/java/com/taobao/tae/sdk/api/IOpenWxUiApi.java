package com.taobao.tae.sdk.api;

import com.alibaba.sdk.android.wx.WxService;

/**
 * The IM UI API under its older name; an implementation serves both names.
 */
public interface IOpenWxUiApi extends WxService.IOpenWxUiApi {
}
