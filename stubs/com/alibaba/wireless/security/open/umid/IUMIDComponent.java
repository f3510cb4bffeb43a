// Stand-in for the device-security SDK's (security guard) device token, which can't be had here.
package com.alibaba.wireless.security.open.umid;

import com.alibaba.wireless.security.open.SecException;

public interface IUMIDComponent {
    String getSecurityToken() throws SecException;
}
