/*
 * Runs an action for every source on a managed executor while limiting how many tasks are
 * submitted at once. The limit is shared across concurrent calls. A static counter of active
 * forEach calls divides the core thread size, and each call gets at least 4. forEach starts up to
 * that limit. Each finished task lowers the running count, recomputes the limit, submits as many
 * queued sources as now fit, and then counts down the latch. forEach returns once every source has
 * counted down.
 */
package nts.arc.task.parallel.internal;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.enterprise.concurrent.ManagedExecutorService;

import nts.arc.system.ServerSystemProperties;

public class ParallelWithManagedThread {

	/**
	 * Counts the forEach calls in progress across all threads. calcUsableThreadSize divides by it.
	 */
	private static AtomicInteger parallelRunning = new AtomicInteger(0);

	private static final int DEFAULT_USABLE_THREAD_SIZE = 4;

	public static <S> void forEach(ManagedExecutorService executor, Collection<S> sources, Consumer<S> action) {

		parallelRunning.incrementAndGet();
		try {
			CountDownLatch cdl = new CountDownLatch(sources.size());
			ThreadStateObserver<S> observer = new ThreadStateObserver<>(sources, executor, action, cdl);

			// Called after the increment, so the divisor is at least 1.
			final int usableThreadSize = calcUsableThreadSize();
			for ( int i = 0; i < usableThreadSize; i++ ) {
				// When there are fewer sources than the limit, the extra calls find the queue
				// empty and do nothing.
				observer.startNext();
			}

			try {
				cdl.await();
			} catch ( InterruptedException e ) {
				throw new RuntimeException(e);
			}
		} finally {
			parallelRunning.decrementAndGet();
		}
	}

	private static int calcUsableThreadSize() {
		final int coreThreads = ServerSystemProperties.getKibanCoreThreadSize();
		// Integer division. For example, a core size of 16 with 2 calls running gives 8. With 5
		// calls it gives 3, which is below the minimum, so 4 is used.
		final int threadShouldUse = coreThreads / parallelRunning.get();
		if ( threadShouldUse > DEFAULT_USABLE_THREAD_SIZE ) {
			return threadShouldUse;
		}

		return DEFAULT_USABLE_THREAD_SIZE;
	}

	private static class ThreadStateObserver<S> {

		Queue<S> sourceList;
		ManagedExecutorService executor;
		Consumer<S> action;
		CountDownLatch cdl;
		AtomicInteger numberOfRunning = new AtomicInteger(0);

		ThreadStateObserver(Collection<S> sources, ManagedExecutorService executor, Consumer<S> action,
				CountDownLatch cdl) {
			this.sourceList = new LinkedList<>(sources);
			this.executor = executor;
			this.action = action;
			this.cdl = cdl;
		}

		/**
		 * Shares its monitor with getNextRunItem, and the lock is reentrant, so the check and the
		 * poll happen together.
		 */
		synchronized void startNext() {

			if ( this.sourceList.isEmpty() ) {
				return;
			}

			S source = getNextRunItem();
			// Counted when submitted, so a task still queued in the executor takes its thread too.
			this.numberOfRunning.incrementAndGet();
			executor.submit(() -> {

				try {
					this.action.accept(source);
				} finally {
					// Running in finally means the latch still counts down when the action throws.
					endCurrent();
				}
			});
		}

		void endCurrent() {

			this.numberOfRunning.decrementAndGet();

			final int currentUsableThread = calcUsableThreadSize();
			// Can be zero or negative when the limit has shrunk, and then the loop starts nothing.
			int capacityOfThreadPool = currentUsableThread - this.numberOfRunning.get();
			for ( int i = 0; i < capacityOfThreadPool; i++ ) {
				startNext();
			}
			// Counted down last: once the count is zero the caller may leave forEach.
			this.cdl.countDown();
		}

		synchronized S getNextRunItem() {
			return this.sourceList.poll();
		}
	}
}
