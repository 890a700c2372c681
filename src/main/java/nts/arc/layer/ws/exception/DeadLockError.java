/*
 * Marks a response body as a database deadlock; checkIfDeadLock builds one only when
 * DeadLock.isSQLDeadLock accepts the throwable, and the status stays the inherited 500.
 */
package nts.arc.layer.ws.exception;

import java.util.Optional;

import lombok.Getter;
import nts.arc.task.tran.DeadLock;

public class DeadLockError extends ServerError {

	@Getter
	private final boolean isDeadLock = true;

	public DeadLockError(Throwable ex) {
		super(ex);
	}

	public static Optional<DeadLockError> checkIfDeadLock(Throwable throwable) {

		// Throwables that are not Exceptions, such as Errors, never count as deadlocks.
		if (!(throwable instanceof Exception))
			return Optional.empty();

		Exception ex = (Exception) throwable;
		if (DeadLock.isSQLDeadLock(ex))
			return Optional.of(new DeadLockError(ex));

		return Optional.empty();
	}
}
