/*
 * Implements ManagedParallelWithContext on a named managed executor, with throttling done by
 * ParallelWithManagedThread. The caller's request and session contexts are cloned once before
 * fan-out. Inside DeadLock.rerunOnDeadLock, each worker sleeps the random delay, adds the caller's
 * name to its thread name, installs the clones, runs the action, then restores its previous
 * contexts and name. Exceptions that get past the rerun are logged and stored, and after every
 * source finishes the one stored last is thrown, wrapped.
 */
package nts.arc.task.parallel.internal;

import java.util.Collection;
import java.util.function.Consumer;

import javax.annotation.Resource;
import javax.enterprise.concurrent.ManagedExecutorService;
import javax.enterprise.context.Dependent;

import lombok.val;
import nts.arc.diagnose.ThreadNaming;
import nts.arc.scoped.request.RequestContextProvider;
import nts.arc.scoped.request.thread.ThreadRequestContextHolder;
import nts.arc.scoped.session.SessionContextProvider;
import nts.arc.scoped.session.thread.ThreadSessionContextHolder;
import nts.arc.task.parallel.ManagedParallelWithContext;
import nts.arc.task.tran.DeadLock;
import nts.gul.util.value.MutableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Dependent
public class RerunnableManagedParallelWithContext implements ManagedParallelWithContext {

	private static final Logger log = LoggerFactory.getLogger(RerunnableManagedParallelWithContext.class);

	@Resource(lookup = "java:jboss/ee/concurrency/executor/kiban")
	ManagedExecutorService executor;

	@Override
	public <S> void forEach(ControlOption controlOption, Collection<S> sources, Consumer<S> action) {

		// Cloned on the caller's thread, because workers have no access to the caller's contexts.
		// All workers share these same clone instances.
		val requestParentClone = RequestContextProvider.get().clone();
		val sessionParentClone = SessionContextProvider.get().clone();

		String callerThreadName = Thread.currentThread().getName();
		MutableValue<Exception> exception = new MutableValue<>(null);

		ParallelWithManagedThread.forEach(executor, sources, source -> {

			try {
				DeadLock.rerunOnDeadLock(controlOption, () -> {
					// Placed inside the rerun block, so the delay applies again on each attempt.
					controlOption.delayRandom();
					
					val threadNaming = ThreadNaming.change(
							Thread.currentThread().getName() + "@" + callerThreadName);

					try {
						val requestSelfOld = ThreadRequestContextHolder.instance().get();
						val sessionSelfOld = ThreadSessionContextHolder.instance().get();

						ThreadRequestContextHolder.instance().set(requestParentClone);
						ThreadSessionContextHolder.instance().set(sessionParentClone);

						try {
							action.accept(source);
						} finally {
							// Pooled threads are reused, so each thread's own contexts are put
							// back after every action, even a failed one.
							ThreadRequestContextHolder.instance().set(requestSelfOld);
							ThreadSessionContextHolder.instance().set(sessionSelfOld);
						}
					} finally {
						threadNaming.restore();
					}
				});
				
			} catch ( Exception ex ) {
				log.error("EXCEPTION ON PARALLEL: " + source, ex);
				exception.set(ex);
			}

		});

		if ( exception.optional().isPresent() ) {
			throw new RuntimeException(exception.get());
		}
	}
}
