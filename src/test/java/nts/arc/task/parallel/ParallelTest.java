/*
 * Checks three parallel helpers: ManagedParallelWithContext, ManagedAsyncWithContext and
 * PrivateThreadPoolParallel. Two four-thread test executors are registered under their lookup
 * names before Weld starts, and each test puts a request context with programId PG1 on the
 * caller's thread. Deadlock errors must be rerun, while other errors must surface or be collected.
 * Workers must see the caller's context and write data for the tracked task that launched them.
 */
package nts.arc.task.parallel;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.enterprise.concurrent.ManagedExecutorService;

import org.eclipse.persistence.exceptions.DatabaseException;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import nts.arc.ServerForTest;
import nts.arc.WeldForTest;
import nts.arc.scoped.ScopedContext;
import nts.arc.scoped.request.RequestContextProvider;
import nts.arc.scoped.request.thread.ThreadRequestContextHolder;
import nts.arc.scoped.session.thread.ThreadSessionContextHolder;
import nts.arc.task.AsyncTask;
import nts.arc.task.AsyncTaskService;
import nts.arc.task.InMemoryTaskInfoRepository;
import nts.arc.task.data.TaskDataSetter;
import nts.arc.task.internal.DefaultAsyncTaskInfoService;
import nts.arc.task.internal.DefaultAsyncTaskListener;
import nts.arc.task.internal.DefaultAsyncTaskService;
import nts.arc.task.parallel.internal.DefaultManagedAsyncWithContext;
import nts.arc.task.parallel.internal.RerunnableManagedParallelWithContext;

public class ParallelTest {

	/**
	 * Separate executors, so failures recorded on kiban can be checked on their own.
	 */
	static final ServerForTest.Executor kiban = new ServerForTest.Executor(4);
	static final ServerForTest.Executor defaultExecutor = new ServerForTest.Executor(4);

	@BeforeClass
	public static void cdi() throws Exception {
		ServerForTest.registerKiban(4);
		WeldForTest.RESOURCES.put("java:jboss/ee/concurrency/executor/kiban", kiban);
		WeldForTest.RESOURCES.put(ManagedExecutorService.class.getName(), defaultExecutor);
		WeldForTest.start(RerunnableManagedParallelWithContext.class, DefaultManagedAsyncWithContext.class,
				DefaultAsyncTaskService.class, DefaultAsyncTaskListener.class, DefaultAsyncTaskInfoService.class,
				InMemoryTaskInfoRepository.class);
	}

	@Before
	public void contexts() {
		ScopedContext request = new ScopedContext();
		request.put("programId", "PG1");
		ThreadRequestContextHolder.instance().set(request);
		ThreadSessionContextHolder.instance().set(new ScopedContext());
	}

	/**
	 * An EclipseLink DatabaseException wrapping an SQLException whose message is deadlock, the
	 * kind of error the helpers are expected to rerun.
	 */
	static RuntimeException deadLock() {
		return DatabaseException.sqlException(new SQLException("deadlock", "40001"));
	}

	@Test
	public void managedParallelRerunsDeadlocksWithTheCallersContext() {
		ManagedParallelWithContext parallel = WeldForTest.start().select(ManagedParallelWithContext.class).get();
		Map<Integer, Integer> runs = new ConcurrentHashMap<>();
		Map<Integer, String> programIds = new ConcurrentHashMap<>();
		// Item 3 fails on its first run only: runs.merge returns the new count, so the rerun sees
		// 2 and passes. The map ends with 3 mapped to 2 and each other item to 1. The 1 ms wait
		// keeps the rerun quick.
		parallel.forEach(ManagedParallelWithContext.ControlOption.custom().millisToWaitByReruns(1),
				Arrays.asList(1, 2, 3, 4, 5, 6), i -> {
					programIds.put(i, RequestContextProvider.get().get("programId"));
					if (runs.merge(i, 1, Integer::sum) == 1 && i == 3) {
						throw deadLock();
					}
				});
		assertThat(runs).containsEntry(3, 2).containsEntry(6, 1).hasSize(6);
		// Every worker, the rerun included, must see the caller's programId.
		assertThat(programIds.values()).containsOnly("PG1");

		// An error that is not a deadlock is not rerun; it surfaces from forEach as the root
		// cause.
		assertThatThrownBy(() -> parallel.forEach(Arrays.asList(1, 2), i -> {
			if (i == 2) throw new IllegalStateException("bad " + i);
		})).hasRootCauseMessage("bad 2");
	}

	@Test
	public void workersDoNotFailAfterTheCallerHasReturned() throws Exception {
		// failures belongs to the shared executor, so it is cleared before this check.
		kiban.failures.clear();
		ManagedParallelWithContext parallel = WeldForTest.start().select(ManagedParallelWithContext.class).get();
		parallel.forEach(Collections.singletonList(1), i -> { });
		// The pause gives workers time to fail after forEach has returned, before failures is
		// checked.
		Thread.sleep(100);
		assertThat(kiban.failures).isEmpty();
	}

	@Test
	public void managedAsyncRerunsDeadlocksAfterAWait() {
		ManagedAsyncWithContext async = WeldForTest.start().select(ManagedAsyncWithContext.class).get();
		Map<Integer, Integer> runs = new ConcurrentHashMap<>();
		long start = System.currentTimeMillis();
		// The third argument is a null TaskDataSetter, as no tracked task is involved.
		async.forEach(Arrays.asList(1, 2, 3), i -> {
			if (runs.merge(i, 1, Integer::sum) == 1 && i == 2) {
				throw deadLock();
			}
		}, null);
		assertThat(runs).containsEntry(1, 1).containsEntry(2, 2).containsEntry(3, 1);
		// Only item 2 fails, and only once; an elapsed time of at least 100 ms shows that the
		// rerun waits before running again.
		assertThat(System.currentTimeMillis() - start).isGreaterThanOrEqualTo(100);
	}

	@Test
	public void managedAsyncWorkersReportDataOfTheTrackedTask() throws Exception {
		ManagedAsyncWithContext async = WeldForTest.start().select(ManagedAsyncWithContext.class).get();
		InMemoryTaskInfoRepository repository = WeldForTest.start().select(InMemoryTaskInfoRepository.class).get();
		TaskDataSetter setter = new TaskDataSetter();
		String id = WeldForTest.start().select(AsyncTaskService.class).get().execute(AsyncTask.builder()
				.keepsTrack(true).setDataSetter(setter)
				.build(() -> async.forEach(Arrays.asList("a", "b"), s -> setter.setData(s, s.toUpperCase()), setter)));
		// Polls up to 200 times at 10 ms, about 2 seconds, until both entries are stored.
		for (int i = 0; i < 200 && repository.getTaskData(id).size() < 2; i++) {
			Thread.sleep(10);
		}
		assertThat(repository.getTaskData(id)).extracting("key", "valueAsString")
				.containsExactlyInAnyOrder(org.assertj.core.groups.Tuple.tuple("a", "A"), org.assertj.core.groups.Tuple.tuple("b", "B"));
	}

	@Test
	public void privateThreadPoolCollectsExceptions() {
		List<Integer> done = Collections.synchronizedList(new java.util.ArrayList<>());
		// Item 2 throws while the others still run; its exception is collected with its parameter
		// instead of being thrown.
		ParallelExceptions<Integer> result = PrivateThreadPoolParallel.forEach(Arrays.asList(1, 2, 3), i -> {
			if (i == 2) throw new IllegalArgumentException("two");
			done.add(i);
		});
		assertThat(done).containsExactlyInAnyOrder(1, 3);
		assertThat(result.exceptionExists()).isTrue();
		assertThat(result.getItems()).extracting(ParallelExceptions.Item::getParameter).containsExactly(2);

		// setupThreadPool runs the body with a two-thread pool, and forEach there must report no
		// exception.
		PrivateThreadPoolParallel.setupThreadPool(2, () ->
				assertThat(PrivateThreadPoolParallel.forEach(Arrays.asList(1, 2), i -> { }).noException()).isTrue());
	}
}
