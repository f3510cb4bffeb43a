/*
 * TaskExecutor.executeAsync posts onSuccess with the result, or onFailed with the thrown
 * exception, here.
 */
package com.alibaba.cchannel.core.task;

/**
 * 异步任务的结果回调
 */
public interface TaskCallback<T> {

    void onSuccess(T result);

    void onFailed(Throwable cause);
}
