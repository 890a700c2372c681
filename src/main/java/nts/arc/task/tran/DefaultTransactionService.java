/*
 * Implements TransactionService by handing each task to the injected InternalTransactionProcess,
 * so the container applies that bean's REQUIRED or REQUIRES_NEW attribute. Under SUPPORTS a
 * caller's transaction carries in, and REQUIRED tasks then join it rather than getting their own.
 */
package nts.arc.task.tran;

import java.util.Collection;
import java.util.function.Function;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import nts.arc.task.parallel.ManagedParallelWithContext;

@Stateless
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class DefaultTransactionService implements TransactionService {

	@Inject
	private ManagedParallelWithContext parallel;

	@Inject
	private InternalTransactionProcess transaction;

	/**
	 * runnable を内部で {@link TransactionAttributeType#REQUIRES_NEW} で実行します。 メソッドが
	 * {@link TransactionAttributeType#NEVER}
	 * と競合しないように注意してください。
	 */
	public void runWithNewTransaction(Runnable runnable) {
		transaction.requiresNew(runnable);
	}

	public void execute(Runnable task) {
		transaction.required(task);
	}

	public void allInOneTransaction(Iterable<? extends Runnable> tasks) {
		transaction.required(() -> tasks.forEach(task -> task.run()));
	}

	public void separateForEachTask(Iterable<? extends Runnable> tasks) {
		// An exception from one task stops the loop, so later tasks do not run. Tasks already
		// finished stay committed when no outer transaction exists.
		tasks.forEach(task -> {
			transaction.required(task);
		});
	}

	public <T> void parallel(Collection<T> source, Function<T, AtomTask> task) {
		parallel.forEach(source, param -> {
			transaction.required(task.apply(param));
		});
	}

}
