package com.talvifen.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Shared thread pools. */
public final class ThreadManager {
	private static final ExecutorService LONG_POOL = Executors.newFixedThreadPool(3);

	private ThreadManager() {
	}

	/** The pool for long-running work (network). */
	public static ExecutorService getLongPool() {
		return LONG_POOL;
	}
}
