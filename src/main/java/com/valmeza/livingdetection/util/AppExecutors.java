/*
 * Process-wide holder, created on the first getInstance, of two executors: a fixed pool of three
 * threads, and one that posts each task to the main looper.
 */
package com.valmeza.livingdetection.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The SDK's executors: a small pool for slow work, and the main thread for view updates.
 */
public class AppExecutors {
    private static AppExecutors instance;

    private final Executor networkIO = Executors.newFixedThreadPool(3);

    private final Executor mainThread = new Executor() {
        @Override
        public void execute(Runnable command) {
            // Posts go to the main looper's queue, so tasks run there in the order submitted.
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized AppExecutors getInstance() {
        if (instance == null) instance = new AppExecutors();
        return instance;
    }

    public Executor networkIO() {
        return networkIO;
    }

    public Executor mainThread() {
        return mainThread;
    }
}
