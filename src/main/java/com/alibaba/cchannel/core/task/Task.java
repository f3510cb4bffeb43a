package com.alibaba.cchannel.core.task;

import java.util.concurrent.Callable;

/**
 * TaskExecutor 执行的任务
 */
public interface Task<T> extends Callable<T> {
}
