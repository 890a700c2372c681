/*
 * Runs an action for each source on the managed executor, wrapping each one as an AsyncTask that
 * carries the contexts, the given data setter and the caller's thread name. Each round waits for
 * all its tasks to finish. Sources that failed with an SQL deadlock are gathered and run again in
 * a new round after DeadLock's default rerun processing, with the round number increasing each
 * time. Any other exception is stored in a value shared by all rounds and thrown, wrapped, once
 * the current round ends.
 */
package nts.arc.task.parallel.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import javax.annotation.Resource;
import javax.enterprise.concurrent.ManagedExecutorService;
import javax.enterprise.context.Dependent;

import nts.arc.task.AsyncTask;
import nts.arc.task.data.TaskDataSetter;
import nts.arc.task.parallel.ManagedAsyncWithContext;
import nts.arc.task.tran.DeadLock;
import nts.gul.util.value.MutableValue;

@Dependent
public class DefaultManagedAsyncWithContext implements ManagedAsyncWithContext {

	private static final int RERUN_COUNT_INIT = 1;

	@Resource(name = "concurrent/DefaultManagedExecutorService")
	ManagedExecutorService executor;

	@Override
	public <S> void forEach(Collection<S> sources, Consumer<S> action, TaskDataSetter setter) {
		String callerThreadName = Thread.currentThread().getName();
		MutableValue<Exception> exception = new MutableValue<>(null);

		// Round numbering starts at 1. That number goes to DeadLock.defaultRerunProcess before the
		// second round.
		rerun(sources, action, callerThreadName, exception, setter, RERUN_COUNT_INIT);
	}

	private <S> void rerun(Collection<S> sources, Consumer<S> action, String callerThreadName,
			MutableValue<Exception> exception, TaskDataSetter setter, int rerunCount) {

		List<S> shouldRerun = this.<S> runParallel(sources, action, callerThreadName, exception, setter);

		// Only the sources that deadlocked are run again. The others are not repeated.
		if ( !shouldRerun.isEmpty() ) {
			DeadLock.defaultRerunProcess(DeadLock.ControlOption.createDefault(), rerunCount);
			rerun(shouldRerun, action, callerThreadName, exception, setter, rerunCount + 1);
		}
	}

	private <S> List<S> runParallel(Collection<S> sources, Consumer<S> action, String callerThreadName,
			MutableValue<Exception> exception, TaskDataSetter setter) {
		// Synchronized because worker threads add to this list concurrently.
		List<S> shouldRerunList = Collections.synchronizedList(new ArrayList<>());
		// One count per source, decremented in the finally block, so deadlocked and failed tasks
		// release the wait too. With no sources the count is zero and await returns at once.
		CountDownLatch cdl = new CountDownLatch(sources.size());

		sources.forEach(source -> {
			AsyncTask task = AsyncTask.builder()
					.withContexts()
					.keepsTrack(false)
					// The task is submitted as it is, not through AsyncTaskService, so nothing
					// observes the setter here: it reaches the repository when the caller's tracked
					// task has it observed already.
					.setDataSetter(setter)
					.threadName(callerThreadName)
					.build(() -> {
						try {
							action.accept(source);
						} catch ( Exception ex ) {
							if ( DeadLock.isSQLDeadLock(ex) ) {
								shouldRerunList.add(source);
								return;
							}

							// When several tasks fail, only the exception set last is kept.
							exception.set(ex);
						} finally {
							cdl.countDown();
						}
					});

			executor.submit(task);
		});

		try {
			cdl.await();
		} catch ( InterruptedException e ) {
			throw new RuntimeException(e);
		}

		// Any non-deadlock failure throws here, so no rerun round starts after it.
		if ( exception.optional().isPresent() ) {
			throw new RuntimeException(exception.get());
		}
		
		return shouldRerunList;
	}
}
