/*
 * Runs tasks on one shared fixed-size thread pool, created when the class loads and sized by
 * getDefaultThreadPoolSize.
 */
package com.brarara.wcs.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *线程池方法工具类
 *
 */
public class ThreadPoolUtil {

	public static final int DEFAULT_THREAD_POOL_SIZE = getDefaultThreadPoolSize(8);

	private static ExecutorService threadPool = Executors
			.newFixedThreadPool(DEFAULT_THREAD_POOL_SIZE);

	public static void execute(Runnable task){
		threadPool.execute(task);
	}

	public static int getDefaultThreadPoolSize(int defaultSize) {
		// Twice the processor count plus one, capped at defaultSize: 2 cores give 5, while 4 or
		// more cores give 8.
		int size = Runtime.getRuntime().availableProcessors() * 2 + 1;
		return size <= defaultSize ? size : defaultSize;
	}
}
