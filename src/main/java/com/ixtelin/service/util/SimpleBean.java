package com.ixtelin.service.util;

/**
 * The envelope every reply of the shop server carries: code "0" is success, any other code comes
 * with msg, the text shown to the user.
 */
public class SimpleBean {
    /**
     * A string: success is code equal to "0", compared as text.
     */
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
