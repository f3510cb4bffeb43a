package com.alibaba.mobileim.channel.threadpool;

/**
 * Marks a runner of background tasks.
 */
public interface AsyncTask2 {
}
