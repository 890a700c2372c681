/*
 * Runs a task for each parameter on a fixed-size pool stored in an inheritable thread local, and
 * returns the failures instead of throwing them. setupThreadPool installs a pool for the length of
 * a Runnable, then shuts it down and clears the slot. forEach uses the installed pool. When none
 * is installed, it installs a default-size pool around a second call to itself, and that second
 * call finds the pool and does the work.
 */
package nts.arc.task.parallel;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import lombok.val;
import nts.arc.task.parallel.ParallelExceptions.FutureExceptionCollector;
import nts.gul.util.value.MutableValue;

public class PrivateThreadPoolParallel {

	public static int DEFAULT_POOL_SIZE = 10;

	/**
	 * Because the thread local is inheritable, threads created while a pool is set start with the
	 * same pool.
	 */
	private static final ThreadLocal<ExecutorService> PRIVATE_THREAD_POOL = new InheritableThreadLocal<>();

	public static <P> ParallelExceptions<P> forEach(Collection<P> parameters, Consumer<P> task) {

		ExecutorService pool = PRIVATE_THREAD_POOL.get();

		if ( pool == null ) {
			return runWithDefaultPoolSize(parameters, task);
		}

		val exceptionsCollector = new FutureExceptionCollector<P>();

		for ( P parameter : parameters ) {
			val futureException = pool.submit(() -> {
				try {
					task.accept(parameter);
				} catch ( Exception ex ) {
					// Returning the exception as the Future's value keeps it out of
					// ExecutionException, so collect can pair it with its parameter. Errors are
					// not caught here.
					return ex;
				}
				return null;
			});
			exceptionsCollector.add(parameter, futureException);
		}

		return exceptionsCollector.collect();
	}

	public static void setupThreadPoolDefaultSize(Runnable runnable) {
		setupThreadPool(DEFAULT_POOL_SIZE, runnable);
	}

	public static void setupThreadPool(int poolSize, Runnable runnable) {

		ExecutorService pool = Executors.newFixedThreadPool(poolSize);

		PRIVATE_THREAD_POOL.set(pool);

		try {
			runnable.run();
		} finally {
			// shutdown accepts no new tasks but lets those already submitted run. remove clears
			// the slot even if the runnable throws.
			pool.shutdown();
			PRIVATE_THREAD_POOL.remove();
		}
	}

	private static <P> ParallelExceptions<P> runWithDefaultPoolSize(Collection<P> parameters, Consumer<P> task) {

		val exceptions = new MutableValue<ParallelExceptions<P>>();

		// The nested forEach runs with the pool installed, and its result is passed out through
		// the mutable holder.
		setupThreadPoolDefaultSize(() -> exceptions.set(forEach(parameters, task)));

		return exceptions.get();
	}
}
