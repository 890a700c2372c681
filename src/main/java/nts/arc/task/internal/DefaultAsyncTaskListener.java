/*
 * Records the life cycle of managed tasks in the repository. When a task starts, it pulls the
 * wrapped AsyncTask out by reflection, puts that task's contexts on the worker thread and marks
 * the record started. When the task is done, it picks the end state, saves it, and clears the
 * thread's request and session contexts. The submission and abort callbacks do nothing.
 */
package nts.arc.task.internal;

import java.util.concurrent.Future;

import javax.enterprise.concurrent.ManagedExecutorService;
import javax.enterprise.concurrent.ManagedTask;
import javax.enterprise.concurrent.ManagedTaskListener;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import lombok.SneakyThrows;
import nts.arc.scoped.request.thread.ThreadRequestContextHolder;
import nts.arc.scoped.session.thread.ThreadSessionContextHolder;
import nts.arc.task.AsyncTask;
import nts.arc.task.AsyncTaskInfo;
import nts.arc.task.AsyncTaskInfoRepository;
import nts.gul.reflection.FieldReflection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class DefaultAsyncTaskListener implements ManagedTaskListener {

	/** logger */
	private static final Logger log = LoggerFactory.getLogger(DefaultAsyncTaskListener.class);

	/** repository */
	@Inject
	private AsyncTaskInfoRepository repository;

	/* (non-Javadoc)
	 * @see javax.enterprise.concurrent.ManagedTaskListener#taskSubmitted(java.util.concurrent.Future, javax.enterprise.concurrent.ManagedExecutorService, java.lang.Object)
	 */
	@Override
	public void taskSubmitted(Future<?> future, ManagedExecutorService executor, Object task) {
	}

	/* (non-Javadoc)
	 * @see javax.enterprise.concurrent.ManagedTaskListener#taskStarting(java.util.concurrent.Future, javax.enterprise.concurrent.ManagedExecutorService, java.lang.Object)
	 */
	@Override
	@SneakyThrows
	public void taskStarting(Future<?> future, ManagedExecutorService executor, Object task) {

		// ManagedTask の内部フィールド "task" から元の AsyncTask を取り出す
		AsyncTask asyncTask = (AsyncTask) FieldReflection.getField(
									task.getClass().getDeclaredField("task"),
									task);
		// context を thread に設定しておく。
		asyncTask.setConextsToThread();

		// 開始を記録する
		AsyncTaskInfo taskInfo = this.getInfo(task);
		// The record is restored anew in each callback rather than held between them, then saved
		// back after the change.
		taskInfo.started();
		repository.update(taskInfo);
	}

	/* (non-Javadoc)
	 * @see javax.enterprise.concurrent.ManagedTaskListener#taskDone(java.util.concurrent.Future, javax.enterprise.concurrent.ManagedExecutorService, java.lang.Object, java.lang.Throwable)
	 */
	@Override
	public void taskDone(Future<?> future, ManagedExecutorService executor, Object task, Throwable error) {
		// The finally clears the contexts set in taskStarting even if restoring or updating
		// throws, so the pooled thread keeps no stale context.
		try {
			AsyncTaskInfo taskInfo = this.getInfo(task);

			// No error with the cancel flag set gives cancelled; no error without the flag gives
			// finished; any error gives aborted, even when a cancel was requested.
			if (error == null && taskInfo.isRequestedToCancel()) {
				// A task asked to cancel that returns normally has stopped on that request.
				taskInfo.cancelled();
			}
			else if (error == null) {
				taskInfo.finished();
			}
			else {
				taskInfo.abortedDueTo(error);
			}
			repository.update(taskInfo);
		}
		finally {
			// request/session context を thread から消去する。
			ThreadRequestContextHolder.instance().clear();
			ThreadSessionContextHolder.instance().clear();
		}
	}

	/* (non-Javadoc)
	 * @see javax.enterprise.concurrent.ManagedTaskListener#taskAborted(java.util.concurrent.Future, javax.enterprise.concurrent.ManagedExecutorService, java.lang.Object, java.lang.Throwable)
	 */
	@Override
	public void taskAborted(Future<?> future, ManagedExecutorService executor, Object task, Throwable error) {
		// 未実装
	}

	/**
	 * The listener's task argument is cast to ManagedTask; an object that is not one throws
	 * ClassCastException.
	 */
	private AsyncTaskInfo getInfo(Object task) {
		ManagedTask managedTask = (ManagedTask) task;
		return AsyncTaskInfo.restore(managedTask, repository);
	}
}
