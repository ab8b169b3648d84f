/*
 * A pool with a single thread, so submitted tasks run one at a time and the rest wait in
 * workQueue.
 */
package com.zensanex.photo_en_dessin.cloud.config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One worker thread, which ends after 10 idle time units once configured.
 */
final class TimeoutThreadPoolExecutor extends ThreadPoolExecutor {

    TimeoutThreadPoolExecutor(TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(1, 1, 10L, unit, workQueue);
    }

    /**
     * Must be called after construction; until then the one core thread never times out.
     */
    void configure() {
        allowCoreThreadTimeOut(true);
    }
}
