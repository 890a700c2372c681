/*
 * Tests the transaction service in a test CDI container, checking the order in which it runs tasks
 * and the DeadLock helpers that detect deadlocks and rerun work. cdi registers a four-thread
 * executor, needed for parallel, and sets empty request and session contexts on the test thread.
 */
package nts.arc.task.tran;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.persistence.exceptions.DatabaseException;
import org.junit.BeforeClass;
import org.junit.Test;

import nts.arc.ServerForTest;
import nts.arc.WeldForTest;
import nts.arc.scoped.ScopedContext;
import nts.arc.scoped.request.thread.ThreadRequestContextHolder;
import nts.arc.scoped.session.thread.ThreadSessionContextHolder;
import nts.arc.task.parallel.internal.RerunnableManagedParallelWithContext;

public class TransactionServiceTest {

	private static TransactionService transaction;

	@BeforeClass
	public static void cdi() throws Exception {
		ServerForTest.registerKiban(4);
		WeldForTest.RESOURCES.put("java:jboss/ee/concurrency/executor/kiban", new ServerForTest.Executor(4));
		WeldForTest.start(DefaultTransactionService.class, InternalTransactionProcess.class, RerunnableManagedParallelWithContext.class);
		transaction = WeldForTest.start().select(TransactionService.class).get();
		ThreadRequestContextHolder.instance().set(new ScopedContext());
		ThreadSessionContextHolder.instance().set(new ScopedContext());
	}

	@Test
	public void runsTasksInOrder() {
		// Synchronized because parallel adds entries from several threads.
		List<String> done = Collections.synchronizedList(new ArrayList<>());
		transaction.execute(() -> done.add("one"));
		transaction.allInOneTransaction(AtomTaskList.of(Arrays.asList("a", "b"), done::add));
		// A bundle runs its tasks in list order, and AtomTask.none adds nothing, so the sequence
		// so far is c, d, e.
		transaction.separateForEachTask(Arrays.asList(AtomTask.of(() -> done.add("c")), AtomTask.bundle(
				Arrays.asList(AtomTask.of(() -> done.add("d")), AtomTask.none(), AtomTask.of(() -> done.add("e"))))));
		TransactionService.newTran(() -> done.add("new"));
		assertThat(done).containsExactly("one", "a", "b", "c", "d", "e", "new");

		transaction.parallel(Arrays.asList(1, 2, 3), i -> AtomTask.of(() -> done.add("p" + i)));
		// Parallel gives no order, so only membership and the total of 7 + 3 = 10 entries are
		// checked.
		assertThat(done).contains("p1", "p2", "p3").hasSize(10);
	}

	/**
	 * The SQLException sits two causes deep, inside an EclipseLink DatabaseException inside a
	 * RuntimeException, so detection has to look through the cause chain.
	 */
	static RuntimeException deadLock(String sqlState) {
		return new RuntimeException(DatabaseException.sqlException(new SQLException("deadlock", sqlState)));
	}

	@Test
	public void deadLockDetectionAndRerun() {
		assertThat(DeadLock.isSQLDeadLock(deadLock("40001"))).isTrue();
		// SQL state 61000 counts even as the direct cause of an IllegalStateException; 23505, and
		// an exception with no SQLException at all, do not count.
		assertThat(DeadLock.isSQLDeadLock(new IllegalStateException(new SQLException("ora", "61000")))).isTrue();
		assertThat(DeadLock.isSQLDeadLock(deadLock("23505"))).isFalse();
		assertThat(DeadLock.isSQLDeadLock(new RuntimeException("no sql"))).isFalse();

		// Allows at most three runs with a 1 ms wait between them.
		DeadLock.ControlOption threeRuns = new DeadLock.ControlOption() {
			public int maxRerunByDeadlock() { return 3; }
			public int millisToWaitByReruns() { return 1; }
		};
		AtomicInteger runs = new AtomicInteger();
		// Fails on runs 1 and 2 and succeeds on run 3, so the count ends at exactly 3.
		DeadLock.rerunOnDeadLock(threeRuns, () -> {
			if (runs.incrementAndGet() < 3) throw deadLock("40001");
		});
		assertThat(runs).hasValue(3);

		runs.set(0);
		// A task that deadlocks every time stops after 3 runs, and the thrown message contains the
		// limit "上限値 3".
		assertThatThrownBy(() -> DeadLock.rerunOnDeadLock(threeRuns, () -> {
			runs.incrementAndGet();
			throw deadLock("40001");
		})).hasMessageContaining("上限値 3");
		assertThat(runs).hasValue(3);

		// An exception other than a deadlock passes through unchanged.
		assertThatThrownBy(() -> DeadLock.rerunOnDeadLock(threeRuns, () -> {
			throw new IllegalStateException("other");
		})).isInstanceOf(IllegalStateException.class).hasMessage("other");
	}
}
