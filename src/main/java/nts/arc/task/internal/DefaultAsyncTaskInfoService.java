/*
 * Stores and reads the tracking records of asynchronous tasks through the repository, and attaches
 * a repository-backed observer to a task's data setter so each value the task publishes is written
 * under its task ID. Creating a record first purges ended tasks older than the lifespan, when that
 * is enabled, and then adds the new one. Several writes go through onOtherTransaction, which hands
 * the work to the managed executor with clones of the caller's request and session contexts and
 * blocks until it ends; the JobDisWorker variants do the same work on the calling thread.
 */
package nts.arc.task.internal;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.annotation.Resource;
import javax.ejb.Stateless;
import javax.enterprise.concurrent.ManagedExecutorService;
import javax.inject.Inject;

import lombok.val;
import nts.arc.scoped.ScopedContext;
import nts.arc.scoped.request.RequestContextProvider;
import nts.arc.scoped.request.thread.ThreadRequestContextHolder;
import nts.arc.scoped.session.SessionContextProvider;
import nts.arc.scoped.session.thread.ThreadSessionContextHolder;
import nts.arc.task.AsyncTask;
import nts.arc.task.AsyncTaskInfo;
import nts.arc.task.AsyncTaskInfoRepository;
import nts.arc.task.AsyncTaskInfoService;
import nts.arc.task.data.TaskDataObserver;
import nts.arc.task.data.TaskDataSetter;
import nts.arc.time.GeneralDateTime;

/**
 * Implementation of AsyncTaskInfoService
 */
@Stateless
public class DefaultAsyncTaskInfoService implements AsyncTaskInfoService {

	/** 終了したタスクを削除するか */
	public static boolean DELETES_DEAD_TASKS = true;

	/** 終了したタスクの生存時間（時間）。それを超えたら削除。 */
	public static int HOURS_LIFESPAN_OF_ENDED_TASK = 24;

	/** executor service */
	@Resource
	private ManagedExecutorService executorService;

	@Inject
	private AsyncTaskInfoRepository repository;

	/* (non-Javadoc)
	 * @see nts.arc.task.AsyncTaskInfoService#setupTaskDataObserverInto(java.lang.String, nts.arc.task.data.TaskDataSetter)
	 */
	@Override
	public void setupTaskDataObserverInto(String taskId, TaskDataSetter dataSetter) {
		// The observer must get its task ID before it is added, because its insert and update
		// calls pass that ID to the repository.
		TaskDataObserver taskDataObserver = new TaskDataObserver(this.repository);
		taskDataObserver.setTaskId(taskId);
		dataSetter.addObserver(taskDataObserver);
	}

	@Override
	public AsyncTaskInfo createNewInfoOf(AsyncTask task) {
		val taskInfo = AsyncTaskInfo.newTask(task);
		persistNewTask(taskInfo);
		return taskInfo;
	}

	@Override
	public AsyncTaskInfo createNewInfoOfForJobDisWorker(String taskId) {
		AsyncTaskInfo taskInfo = AsyncTaskInfo.newTaskWithoutAsyncTask(taskId);
		persistNewTaskForJobDisWorker(taskInfo);
		return taskInfo;
	}
	
	@Override
	public AsyncTaskInfo createNewInfoOf(String taskId) {
		val taskInfo = AsyncTaskInfo.newTaskWithoutAsyncTask(taskId);
		persistNewTask(taskInfo);
		return taskInfo;
	}

	@Override
	public void update(AsyncTaskInfo taskInfo) {

		// The record and each data entry are written on the executor via onOtherTransaction; the
		// caller waits for both and gets a RuntimeException if either fails.
		onOtherTransaction(() -> {
			this.repository.update(taskInfo);
			taskInfo.getTaskDatas().forEach(data ->
				this.repository.updateTaskData(taskInfo.getId(), data)
			);
		});
	}

	@Override
	public void updateForJobDisWorker(AsyncTaskInfo taskInfo) {

		// Same writes as update, but on the caller's own thread and transaction, with no executor
		// hop.
		this.repository.update(taskInfo);
		taskInfo.getTaskDatas().forEach(data ->
			this.repository.updateTaskData(taskInfo.getId(), data)
		);
	}
	
	@Override
	public AsyncTaskInfo find(String taskId) {

		return repository.find(taskId)
				.map(taskInfo -> {

					// data の読み込み
					val taskDatas = this.repository.getTaskData(taskId);
					// Data is attached before the status check, so the caller of an ended task
					// still receives its data even though the stored copy is then removed.
					taskInfo.setTaskDatas(taskDatas);

					// 終了済みならタスクデータを削除する
					if (taskInfo.getStatus().hasBeenEnded()) {
						onOtherTransaction(() -> {
							repository.removeAllTaskData(taskId);
						});
					}

					return taskInfo;
				})
				.orElseThrow(() -> new RuntimeException("not found: " + taskId));
	}

	@Override
	public void requestToCancel(String taskId) {
		// Cancelling only sets a flag on the stored record and saves it; nothing here interrupts
		// the running task.
		val taskInfo = repository.find(taskId)
				.orElseThrow(() -> new RuntimeException("unknown task ID: " + taskId));
		taskInfo.requestedToCancel();
		this.repository.update(taskInfo);
	}

	@Override
	public boolean hasBeenRequestedToCancel(String taskId) {
		val taskInfo = repository.find(taskId)
				.orElseThrow(() -> new RuntimeException("unknown task ID: " + taskId));
		return taskInfo.isRequestedToCancel();
	}

	private void persistNewTask(AsyncTaskInfo taskInfo) {

		onOtherTransaction(() -> {
			if (DELETES_DEAD_TASKS) {
				// With the default of 24, a task created at 10:00 passes a cutoff of 10:00 on the
				// previous day; which records count as old is decided by removeOldTasks.
				repository.removeOldTasks(GeneralDateTime.now().addHours(-HOURS_LIFESPAN_OF_ENDED_TASK));
			}
			repository.add(taskInfo);
		});
	}

	private void persistNewTaskForJobDisWorker(AsyncTaskInfo taskInfo) {
		if (DELETES_DEAD_TASKS) {
			repository.removeOldTasks(GeneralDateTime.now().addHours(-HOURS_LIFESPAN_OF_ENDED_TASK));
		}
		repository.add(taskInfo);
	}


	/**
	 * 依頼された処理を別トランザクションで実行させる。
	 */
	private void onOtherTransaction(Runnable process) {
		// 今の request / session と同じ状態を引き継ぐ
		ScopedContext request = RequestContextProvider.get().clone();
		ScopedContext session = SessionContextProvider.get().clone();

		// The clones are taken on the caller's thread; the worker installs them and clears them in
		// finally, so a pooled thread does not carry them into its next job.
		Future<?> future = executorService.submit(() -> {
			// context を引き継ぐ
			ThreadRequestContextHolder.instance().set(request);
			ThreadSessionContextHolder.instance().set(session);
			try {
				process.run();
			} finally {
				ThreadRequestContextHolder.instance().clear();
				ThreadSessionContextHolder.instance().clear();
			}
		});

		try {
			// Blocking here means the work is complete when the method returns; an interruption or
			// the wrapped failure is rethrown unchecked.
			future.get();
		}
		catch (InterruptedException | ExecutionException e) {
			throw new RuntimeException(e);
		}
	}



}
