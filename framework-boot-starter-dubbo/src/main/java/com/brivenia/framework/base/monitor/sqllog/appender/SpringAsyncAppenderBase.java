package com.brivenia.framework.base.monitor.sqllog.appender;

import ch.qos.logback.core.Appender;
import ch.qos.logback.core.UnsynchronizedAppenderBase;
import ch.qos.logback.core.spi.AppenderAttachable;
import ch.qos.logback.core.spi.AppenderAttachableImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Asynchronous appender: append() queues the event in a bounded queue and the subclass's Worker
 * threads hand queued events to the appenders attached to it (appender-ref inside the appender
 * element). When the queue is nearly full, events for which isDiscardable() is true are dropped.
 */
public abstract class SpringAsyncAppenderBase<E> extends UnsynchronizedAppenderBase<E> implements AppenderAttachable<E> {

	/**
	 * With 256 places the threshold is 256 / 5 = 51 by integer division, so discarding starts once
	 * 206 events are queued.
	 */
	private static final int QUEUE_SIZE = 256;

	/** Discardable events are dropped once fewer places than this are left. */
	private static final int DISCARDING_THRESHOLD = QUEUE_SIZE / 5;

	/**
	 * Bounds how long a worker can wait in poll before it sees that the appender has stopped.
	 */
	private static final long POLL_MILLIS = 100;

	private final AppenderAttachableImpl<E> aai = new AppenderAttachableImpl<E>();

	private BlockingQueue<E> blockingQueue;

	@Override
	public void start() {
		if (isStarted()) {
			return;
		}
		// A new queue is made on each start, before super.start and the workers, because workers
		// poll it and loop only while isStarted() is true.
		blockingQueue = new ArrayBlockingQueue<E>(QUEUE_SIZE);
		super.start();
		startWorkThread();
	}

	@Override
	public void stop() {
		if (!isStarted()) {
			return;
		}
		// Stopping the base first ends the worker loops. Appenders are detached only after
		// stopWorkThread returns, so the drained events still have somewhere to go.
		super.stop();
		stopWorkThread();
		aai.detachAndStopAllAppenders();
	}

	@Override
	protected void append(E eventObject) {
		// The capacity check and put are separate steps. Events that are kept block in put while
		// the queue is full.
		if (blockingQueue.remainingCapacity() < DISCARDING_THRESHOLD && isDiscardable(eventObject)) {
			return;
		}
		preprocess(eventObject);
		try {
			blockingQueue.put(eventObject);
		} catch (InterruptedException e) {
			// If interrupted while waiting, the event is not queued and the interrupt flag is
			// restored.
			Thread.currentThread().interrupt();
		}
	}

	protected abstract void startWorkThread();

	protected abstract void stopWorkThread();

	protected boolean isDiscardable(E eventObject) {
		return false;
	}

	protected void preprocess(E eventObject) {
	}

	@Override
	public void addAppender(Appender<E> newAppender) {
		aai.addAppender(newAppender);
	}

	@Override
	public Iterator<Appender<E>> iteratorForAppenders() {
		return aai.iteratorForAppenders();
	}

	@Override
	public Appender<E> getAppender(String name) {
		return aai.getAppender(name);
	}

	@Override
	public boolean isAttached(Appender<E> appender) {
		return aai.isAttached(appender);
	}

	@Override
	public void detachAndStopAllAppenders() {
		aai.detachAndStopAllAppenders();
	}

	@Override
	public boolean detachAppender(Appender<E> appender) {
		return aai.detachAppender(appender);
	}

	@Override
	public boolean detachAppender(String name) {
		return aai.detachAppender(name);
	}

	/**
	 * Hands queued events to the attached appenders while this appender runs, then writes what is
	 * still queued.
	 */
	class Worker extends Thread {

		@Override
		public void run() {
			try {
				while (isStarted()) {
					E eventObject = blockingQueue.poll(POLL_MILLIS, TimeUnit.MILLISECONDS);
					if (eventObject != null) {
						aai.appendLoopOnAppenders(eventObject);
					}
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// With several workers, each drains part of what is left, and each element goes to
			// only one of them.
			List<E> remaining = new ArrayList<E>();
			blockingQueue.drainTo(remaining);
			for (E eventObject : remaining) {
				aai.appendLoopOnAppenders(eventObject);
			}
		}
	}
}
