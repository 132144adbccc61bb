/*
 * Supplies the hooks of SpringAsyncAppenderBase. startWorkThread runs threadSize Worker tasks on a
 * fixed pool of daemon threads, and stopWorkThread shuts the pool down with a wait bounded by
 * shutdownTimeOut. isDiscardable marks events at INFO level or below, and preprocess fixes an
 * event's data before it is handed over.
 */
package com.brivenia.framework.base.monitor.sqllog.appender;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadPoolAsyncAppender extends SpringAsyncAppenderBase<ILoggingEvent> {
    Logger logger = LoggerFactory.getLogger(ThreadPoolAsyncAppender.class);

    boolean includeCallerData = false;
    /**
     * Must be set before startWorkThread and must be positive, since newFixedThreadPool throws
     * IllegalArgumentException for zero or less.
     */
    int threadSize = 2;
    /**
     * Milliseconds stopWorkThread waits for the pool before calling shutdownNow, which interrupts
     * the remaining workers.
     */
    int shutdownTimeOut = 20000;
    /**
     * Null until startWorkThread runs; stopping earlier throws a NullPointerException, which the
     * outer catch logs.
     */
    ExecutorService executorService = null;

    @Override
    protected void startWorkThread() {
        // The pool size equals threadSize and one Worker is submitted per thread, so each worker
        // keeps one pool thread. The pool runs the Worker as a Runnable, so its threads get the
        // daemon flag and the worker's name from the factory.
        final AtomicInteger next = new AtomicInteger();
        executorService = Executors.newFixedThreadPool(threadSize, runnable -> {
            Thread thread = new Thread(runnable, "SqlMonitorAsyncAppender-worker-" + next.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        });
        for (int i = 0; i < threadSize; i++) {
            executorService.execute(new Worker());
        }
    }

    @Override
    protected void stopWorkThread() {
        try {
            synchronized (this) {
                executorService.shutdown();
                try {
                    if (!executorService.awaitTermination(shutdownTimeOut, TimeUnit.MILLISECONDS)) {
                        logger.debug("force close work thread pool");
                        executorService.shutdownNow();
                    }
                } catch (InterruptedException e) {
                    logger.warn("close thread pool failed" + e);
                }
            }
        } catch (Throwable e) {
            logger.warn("destroy error " + e);
        }
    }

    @Override
    protected boolean isDiscardable(ILoggingEvent event) {
        Level level = event.getLevel();
        // Logback level values are TRACE 5000, DEBUG 10000, INFO 20000, WARN 30000 and ERROR
        // 40000, so TRACE, DEBUG and INFO return true while WARN and ERROR return false.
        return level.toInt() <= Level.INFO_INT;
    }

    @Override
    protected void preprocess(ILoggingEvent eventObject) {
        // Captures the thread name, MDC and formatted message now, so they stay valid when a pool
        // thread handles the event later.
        eventObject.prepareForDeferredProcessing();
        if (includeCallerData)
            eventObject.getCallerData(); // force the collection of caller data
    }
    public boolean isIncludeCallerData() {
        return includeCallerData;
    }

    public void setIncludeCallerData(boolean includeCallerData) {
        this.includeCallerData = includeCallerData;
    }

    public int getThreadSize() {
        return threadSize;
    }

    public void setThreadSize(int threadSize) {
        this.threadSize = threadSize;
    }

    public int getShutdownTimeOut() {
        return shutdownTimeOut;
    }

    public void setShutdownTimeOut(int shutdownTimeOut) {
        this.shutdownTimeOut = shutdownTimeOut;
    }
}
