/*
 * Runs a Runnable inside container-managed transactions. requiresNew suspends any current
 * transaction and runs in a fresh one that is committed on return, while required joins the
 * current transaction or starts one.
 */
package nts.arc.task.tran;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
public class InternalTransactionProcess {

	/**
	 * runnable を内部で {@link TransactionAttributeType#REQUIRES_NEW} で実行します。 メソッドが
	 * {@link TransactionAttributeType#NEVER}
	 * と競合しないように注意してください。
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void requiresNew(Runnable runnable) {
		runnable.run();
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void required(Runnable task) {
		task.run();
	}
}
