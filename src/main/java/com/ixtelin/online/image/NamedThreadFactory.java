/*
 * Builds fixed-size ThreadPoolExecutors whose threads carry a readable name and a chosen priority.
 * newExecutor picks the queue from the g value and installs a NamedThreadFactory. That factory
 * creates each thread as non-daemon, in the security manager's thread group when one exists and
 * otherwise in the creating thread's group.
 */
package com.ixtelin.online.image;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import com.e.a.b.a.a.c_2;
import com.e.a.b.a.g;

public class NamedThreadFactory implements ThreadFactory{

	private final String namePrefix;
	
	private final int priority;
	
	private final AtomicInteger poolNumber = new AtomicInteger(1);
	
	private final ThreadGroup group;
	
	private final AtomicInteger threadNumber = new AtomicInteger(1);
	
	NamedThreadFactory(String threadPoolName,int priority){
		this.priority = priority;
		SecurityManager sm = System.getSecurityManager();
        group = (sm != null)? sm.getThreadGroup() : Thread.currentThread().getThreadGroup();
		// poolNumber belongs to each instance and starts at 1, so every prefix reads
		// name-pool-1-thread-. The pool name uil-cached gives threads uil-cached-pool-1-thread-1,
		// -2 and so on.
		namePrefix = threadPoolName + "-pool-" + poolNumber.getAndIncrement() + "-thread-";
	}
	
	@Override
	public Thread newThread(Runnable r) {
		// A stack size of 0 leaves the size to the platform. Any daemon status inherited from the
		// creating thread is cleared below.
		Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
        if (t.isDaemon())
            t.setDaemon(false);
        t.setPriority(priority);
        return t;
	}

	
	public static ThreadPoolExecutor newExecutor(int coreSize, int priority, g type, String threadPoolName) {
		boolean lifo = type == g.LIFO;
		// Core and maximum size are both coreSize, so the pool never grows past coreSize. Extra
		// tasks wait in the queue: the c_2 queue for LIFO, or an unbounded LinkedBlockingQueue
		// otherwise.
		BlockingQueue<Runnable> blockingQueue = lifo ? new c_2<Runnable>() : new LinkedBlockingQueue<Runnable>();
		return new ThreadPoolExecutor(coreSize, coreSize, 0L, TimeUnit.MILLISECONDS, blockingQueue, new NamedThreadFactory(threadPoolName, priority));
	}
}
