/*
 * An immutable call outcome: success() carries its data, which may itself be null, while failure()
 * always carries null data, so callers check isSuccess before getData.
 */
package com.alibaba.tcms;

/**
 * 调用结果: 成功时带数据
 */
public class TCMResult<T> {

    private final boolean success;

    private final T data;

    private TCMResult(boolean success, T data) {
        this.success = success;
        this.data = data;
    }

    public static <T> TCMResult<T> success(T data) {
        return new TCMResult<T>(true, data);
    }

    public static <T> TCMResult<T> failure() {
        return new TCMResult<T>(false, null);
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }
}
