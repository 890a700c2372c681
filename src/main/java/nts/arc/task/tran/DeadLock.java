/*
 * Reruns a task after database deadlocks, treating a failure as a deadlock only when its
 * SQLException carries SQLState 40001 or 61000. That SQLException is found directly or inside an
 * EclipseLink DatabaseException. Each deadlock raises a counter and logs a warning, then either
 * fails once the ControlOption limit is reached or sleeps longer before the next attempt. Any
 * other exception escapes at once.
 */
package nts.arc.task.tran;

import java.sql.SQLException;

import nts.gul.error.ThrowableAnalyzer;

import org.eclipse.persistence.exceptions.DatabaseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeadLock {

	private static final Logger log = LoggerFactory.getLogger(DeadLock.class);

	/**
	 * Standard SQLSTATE for deadlock (serialization failure).
	 */
	private static final String SQL_DEADLOCK_STATE = "40001";

	/**
	 * ORA-00060: Deadlock detected while waiting for resource.
	 */
	private static final String ORACLE_DEADLOCK_STATE = "61000";

	public static void rerunOnDeadLock(ControlOption option, Runnable task) {
		internalRetryOnDeadLock(option, 0, task);
	}

	/**
	 * Each rerun is a recursive call, so the stack grows by one frame per deadlock and stays
	 * bounded by the limit.
	 */
	private static void internalRetryOnDeadLock(ControlOption option, int currentCountRerun, Runnable task) {

		try {
			task.run();
		} catch (Exception ex) {

			if (!isSQLDeadLock(ex)) {
				throw ex;
			}

			int newCountRerun = currentCountRerun + 1;
			defaultRerunProcess(option, newCountRerun);

			internalRetryOnDeadLock(option, newCountRerun, task);
		}
	}

	public static void defaultRerunProcess(ControlOption option, int currentCountRerun) {
		log.warn("デッドロックによるトランザクション再試行: " + currentCountRerun + "回目");
		// With the default option the limit is 50: counts 1 to 49 each rerun, and the 50th
		// deadlock throws, so the task runs at most 50 times.
		if (!option.canRerunWithCount(currentCountRerun)) {
			throwExceptionOverMaxRerun(option);
		}
		waitToRerun(option, currentCountRerun);
	}

	public static void throwExceptionOverMaxRerun(ControlOption option) {
		throw new RuntimeException("デッドロックによるトランザクション再試行回数が上限値 "
				+ option.maxRerunByDeadlock() + " を超えたため異常終了しました。");
	}

	/**
	 * The wait grows with the count: at 100 ms each, the third rerun waits 300 ms. An interrupt
	 * ends the wait early and stays set on the thread; the rerun goes ahead.
	 */
	public static void waitToRerun(ControlOption option, int currentCountRerun) {
		try {
			Thread.sleep(currentCountRerun * option.millisToWaitByReruns());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static boolean isSQLDeadLock(Exception ex) {

		ThrowableAnalyzer analyzer = new ThrowableAnalyzer(ex);

		Throwable foundException = analyzer
				.findByClass(DatabaseException.class, SQLException.class).orElse(null);

		if (foundException == null) {
			return false;
		}

		SQLException sqlException;
		if (foundException instanceof DatabaseException) {

			DatabaseException dbException = (DatabaseException) foundException;

			// A DatabaseException without an SQLException inside is never treated as a deadlock.
			if (!(dbException.getInternalException() instanceof SQLException)) {
				return false;
			}

			sqlException = (SQLException) dbException.getInternalException();

		} else {
			sqlException = (SQLException) foundException;
		}

		String sqlState = sqlException.getSQLState();

		// The constants sit on the left, so a null SQLState yields false.
		return ORACLE_DEADLOCK_STATE.equals(sqlState) || SQL_DEADLOCK_STATE.equals(sqlState);
	}

	public static interface ControlOption {

		int MAX_RERUN_BY_DEADLOCK = 100;

		int MILLIS_TO_WAIT_BY_RERUNS = 50;

		int maxRerunByDeadlock();

		int millisToWaitByReruns();

		/**
		 * The count must stay strictly below the maximum, so a maximum of zero or less forbids any
		 * rerun.
		 */
		default boolean canRerunWithCount(int currentCountRerun) {
			return currentCountRerun < maxRerunByDeadlock();
		}

		/**
		 * The default policy waits 100 ms times the rerun count, with a limit of 50. That gives
		 * 100+200+...+4900 = 122500 ms of sleep in total before the last allowed rerun.
		 */
		public static ControlOption createDefault() {
			return new ControlOption() {

				@Override
				public int millisToWaitByReruns() {
					return 100;
				}

				@Override
				public int maxRerunByDeadlock() {
					return 50;
				}
			};
		}

	}
}
