/*
 * The app-facing environments; each name matches a TcmsEnvType constant.
 */
package com.alibaba.tcms.env;

/**
 * 应用选择的环境
 */
public enum YWEnvType {
    ONLINE, PRE, TEST
}
