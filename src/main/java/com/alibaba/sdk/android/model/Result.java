package com.alibaba.sdk.android.model;

/**
 * A service's answer: code 0 for success, else a ResultCode's code with a message.
 */
public class Result<T> {

    public int code;
    public String message;
    public T data;

    /**
     * For answers without data: data stays null.
     */
    public static <T> Result<T> result(int code, String message) {
        Result<T> result = new Result<T>();
        result.code = code;
        result.message = message;
        return result;
    }
}
