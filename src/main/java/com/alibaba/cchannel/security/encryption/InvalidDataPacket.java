/*
 * Signals data that cannot be decrypted, with a message and cause.
 */
package com.alibaba.cchannel.security.encryption;

/**
 * 无法解开或不可信的数据包
 */
public class InvalidDataPacket extends Exception {

    public InvalidDataPacket(String message, Throwable cause) {
        super(message, cause);
    }
}
