/*
 * Checks the three ways TaskRunner runs work: submit2, which returns the runner so calls can be
 * chained, runLocal and execute2. The same recording task is handed to each of them, and a failing
 * task runs just before it under submit2 and runLocal. The latch and the thread-name list then
 * prove that every recording run took place and that exactly two ran on the thread named
 * "http-thread".
 */
package com.alibaba.mobileim.channel.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExecutorTest {

	@Test
	public void tasksRunOnTheHttpPoolOrTheirOwnThreadAndAFailureStopsNoOther() throws Exception {
		final List<String> threads = new CopyOnWriteArrayList<String>();
		// Three counts, one for each time record is handed to the runner; a failing task does not
		// count down.
		final CountDownLatch done = new CountDownLatch(3);
		Runnable record = new Runnable() {
			@Override
			public void run() {
				threads.add(Thread.currentThread().getName());
				done.countDown();
			}
		};
		Runnable failing = new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("task failed");
			}
		};
		TaskRunner runner = TaskRunnerImpl.create();
		// The failure on the pool must not keep the chained record from running after it.
		runner.submit2(failing).submit2(record);
		// The exception thrown by the local run is not passed on to the test, since the next line
		// still runs.
		runner.runLocal(failing);
		runner.runLocal(record);
		runner.execute2(record);
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(3, threads.size());
		// Two of the three names are "http-thread" (submit2 and execute2), so the runLocal run
		// took place on another thread.
		assertEquals(2, Collections.frequency(threads, "http-thread"));
	}
}
