/*
 * Runs DefaultAsyncTaskService in a Weld container backed by a four-thread test executor and the
 * in-memory task repository. It checks tasks end to end: context propagation and thread naming for
 * untracked tasks, status changes and stored data for tracked ones, error capture, cancellation,
 * and clean-up of old rows. Each test first puts request and session contexts on the calling
 * thread, and the task bodies expect to see them. Tracked tasks are followed by polling the
 * repository status until it reaches the expected state.
 */
package nts.arc.task;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.enterprise.concurrent.ManagedExecutorService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import nts.arc.ServerForTest;
import nts.arc.WeldForTest;
import nts.arc.error.BusinessException;
import nts.arc.scoped.ScopedContext;
import nts.arc.scoped.request.RequestContextProvider;
import nts.arc.scoped.request.thread.ThreadRequestContextHolder;
import nts.arc.scoped.session.SessionContextProvider;
import nts.arc.scoped.session.thread.ThreadSessionContextHolder;
import nts.arc.task.data.AsyncTaskData;
import nts.arc.task.data.TaskDataSetter;
import nts.arc.task.internal.DefaultAsyncTaskInfoService;
import nts.arc.task.internal.DefaultAsyncTaskListener;
import nts.arc.task.internal.DefaultAsyncTaskService;
import nts.arc.task.webapi.AsyncTaskInfoWebService;
import nts.arc.time.GeneralDateTime;

public class AsyncTaskTest {

	/**
	 * Looked up once after the container starts and shared by every test.
	 */
	private static AsyncTaskService service;
	private static AsyncTaskInfoWebService webService;
	private static AsyncTaskInfoRepository repository;

	@BeforeClass
	public static void cdi() {
		// The executor is registered before the container starts, so it is available to the beans
		// started next.
		WeldForTest.RESOURCES.put(ManagedExecutorService.class.getName(), new ServerForTest.Executor(4));
		WeldForTest.start(DefaultAsyncTaskService.class, DefaultAsyncTaskListener.class, DefaultAsyncTaskInfoService.class,
				InMemoryTaskInfoRepository.class, AsyncTaskInfoWebService.class);
		service = WeldForTest.start().select(AsyncTaskService.class).get();
		webService = WeldForTest.start().select(AsyncTaskInfoWebService.class).get();
		repository = WeldForTest.start().select(AsyncTaskInfoRepository.class).get();
	}

	@Before
	public void contexts() {
		// Fresh contexts for each test: the request carries programId PG1 and the session carries
		// user taro, and both are expected inside the task.
		ScopedContext request = new ScopedContext();
		request.put("programId", "PG1");
		ScopedContext session = new ScopedContext();
		session.put("user", "taro");
		ThreadRequestContextHolder.instance().set(request);
		ThreadSessionContextHolder.instance().set(session);
	}

	/**
	 * Polls up to 500 times with 10 ms sleeps, about 5 seconds, then asserts the condition, so a
	 * timeout fails the test instead of passing silently.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertThat(condition.getAsBoolean()).isTrue();
	}

	/**
	 * find must return a value, so the id has to be known to the repository.
	 */
	private static AsyncTaskStatus statusOf(String id) {
		return repository.find(id).get().getStatus();
	}

	@Test
	public void untrackedTaskRunsWithTheCallersContexts() throws Exception {
		String[] seen = new String[3];
		CountDownLatch done = new CountDownLatch(1);
		// No keepsTrack here, so only the latch tells the test that the task has run.
		service.execute(AsyncTask.builder().threadName("calc").build(() -> {
			seen[0] = RequestContextProvider.get().get("programId");
			seen[1] = SessionContextProvider.get().get("user");
			seen[2] = Thread.currentThread().getName();
			done.countDown();
		}));
		assertThat(done.await(5, TimeUnit.SECONDS)).isTrue();
		assertThat(seen[0]).isEqualTo("PG1");
		assertThat(seen[1]).isEqualTo("taro");
		// The worker thread name is ASYNCTASK:, then the task's threadName, then " << ".
		assertThat(seen[2]).startsWith("ASYNCTASK:calc << ");
	}

	@Test
	public void trackedTaskCompletesWithItsData() throws Exception {
		TaskDataSetter setter = new TaskDataSetter();
		CountDownLatch release = new CountDownLatch(1);
		// The body sets count to 3 and holds on the release latch, so the test can see RUNNING
		// before letting it finish.
		String id = service.execute(AsyncTask.builder().keepsTrack(true).setDataSetter(setter).build(() -> {
			setter.setData("count", 3);
			await(release);
		}));
		await(() -> statusOf(id) == AsyncTaskStatus.RUNNING);
		release.countDown();
		await(() -> statusOf(id) == AsyncTaskStatus.COMPLETED);
		// a cancel that comes after the end leaves the task ended
		webService.requestToCancel(id);
		assertThat(statusOf(id)).isEqualTo(AsyncTaskStatus.COMPLETED);

		AsyncTaskInfo info = webService.get(id);
		assertThat(info.isSucceeded()).isTrue();
		assertThat(info.getStartedAt()).isNotNull();
		// The repository stores data as text and it is read back as a number, so 3 comes back as
		// 3L.
		assertThat(info.getTaskDatas()).extracting(AsyncTaskData::getKey, AsyncTaskData::getValueAsNumber)
				.containsExactly(org.assertj.core.groups.Tuple.tuple("count", 3L));
		// A second get returns no task data, so the first get is expected to have consumed it.
		assertThat(webService.get(id).getTaskDatas()).isEmpty();
	}

	@Test
	public void failingTaskIsAborted() throws Exception {
		String id = service.execute(AsyncTask.builder().keepsTrack(true).build(() -> {
			// A BusinessException thrown by the body ends the task ABORTED, with a business error
			// that carries its message id.
			throw new BusinessException("APP_E_STOCK", "pen");
		}));
		await(() -> statusOf(id) == AsyncTaskStatus.ABORTED);
		AsyncTaskInfo info = webService.get(id);
		assertThat(info.getError().isBusinessException()).isTrue();
		assertThat(info.getError().getMessageId()).isEqualTo("APP_E_STOCK");
	}

	@Test
	public void cancelRequestedTaskEndsCancelled() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		String id = service.execute(AsyncTask.builder().keepsTrack(true).build(() -> await(release)));
		await(() -> statusOf(id) == AsyncTaskStatus.RUNNING);
		// The cancel is recorded while the task still runs. The body never checks for it, yet
		// after release the final status must be CANCELLED, not COMPLETED.
		webService.requestToCancel(id);
		assertThat(service.hasBeenRequestedToCancel(id)).isTrue();
		release.countDown();
		await(() -> webService.get(id).getStatus().hasBeenEnded());
		assertThat(webService.get(id).getStatus()).isEqualTo(AsyncTaskStatus.CANCELLED);
	}

	@Test
	public void oldTasksAreRemovedWhenANewOneIsAdded() throws Exception {
		// One row was created 25 hours ago and one 23 hours ago. Adding a tracked task must drop
		// the older and keep the newer, so the cut-off lies between those ages. Both checks come
		// right after execute returns, so the removal must already have happened.
		repository.add(new AsyncTaskInfo("old", AsyncTaskStatus.COMPLETED, GeneralDateTime.now().addHours(-25), null, null, null));
		repository.add(new AsyncTaskInfo("recent", AsyncTaskStatus.COMPLETED, GeneralDateTime.now().addHours(-23), null, null, null));
		service.execute(AsyncTask.builder().keepsTrack(true).build(() -> { }));
		assertThat(repository.find("old")).isEmpty();
		assertThat(repository.find("recent")).isPresent();
	}

	/**
	 * Waits at most 5 seconds and ignores the result, so a task that is never released finishes
	 * after the timeout. Interruption is rethrown unchecked because task bodies cannot throw
	 * checked exceptions.
	 */
	private static void await(CountDownLatch latch) {
		try {
			latch.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException ex) {
			throw new RuntimeException(ex);
		}
	}

	static List<AsyncTaskData> dataOf(String id) {
		return repository.getTaskData(id);
	}
}
