/*
 * Wraps the cause of a failed or interrupted TaskExecutor run.
 */
package com.alibaba.cchannel.core.task;

/**
 * 任务执行中抛出的异常, cause 为原异常
 */
public class RunnableException extends Exception {

    public RunnableException(Throwable cause) {
        super(cause);
    }
}
