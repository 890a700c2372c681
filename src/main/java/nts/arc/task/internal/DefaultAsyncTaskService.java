/*
 * Starts an AsyncTask on the managed executor and returns its ID. A tracked task first gets a
 * stored record and is wrapped as a managed task carrying the record's properties and the injected
 * listener; an untracked task runs as given. Cancel requests and queries pass straight to the info
 * service.
 */
package nts.arc.task.internal;

import java.util.Map;

import javax.annotation.Resource;
import javax.enterprise.concurrent.ManagedExecutorService;
import javax.enterprise.concurrent.ManagedExecutors;
import javax.enterprise.concurrent.ManagedTaskListener;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import nts.arc.task.AsyncTask;
import nts.arc.task.AsyncTaskInfo;
import nts.arc.task.AsyncTaskInfoService;
import nts.arc.task.AsyncTaskService;

@ApplicationScoped
public class DefaultAsyncTaskService implements AsyncTaskService {

	/** executor service */
	@Resource
	private ManagedExecutorService executorService;

	/** task listener */
	@Inject
	private ManagedTaskListener taskListener;

	/** info service */
	@Inject
	private AsyncTaskInfoService infoService;

	/* (non-Javadoc)
	 * @see nts.arc.task.AsyncTaskService#execute(nts.arc.task.AsyncTask)
	 */
	@Override
	public String execute(AsyncTask task) {
		Runnable runnableTask;

		if (task.isKeepsTrack()) {
			runnableTask = keepTrack(task);
		}
		else {
			runnableTask = task;
		}
		// The observer is attached only for tracked tasks that have a setter, and before execute,
		// so values set from the task's first moment are stored.
		if (task.isKeepsTrack() && task.getDataSetter() != null) {
			infoService.setupTaskDataObserverInto(task.getId(), task.getDataSetter());
		}
		
		executorService.execute(runnableTask);

		return task.getId();
	}

	/**
	 * タスク情報を登録し、リスナー付きの ManagedTask として包む。
	 */
	private Runnable keepTrack(AsyncTask task) {

		AsyncTaskInfo taskInfo = this.infoService.createNewInfoOf(task);

		// These properties travel with the managed task and so reach the listener through it.
		Map<String, String> taskProps = taskInfo.createTaskProperties();

		return ManagedExecutors.managedTask(task, taskProps, this.taskListener);
	}

	@Override
	public void requestToCancel(String taskId) {
		this.infoService.requestToCancel(taskId);
	}

	@Override
	public boolean hasBeenRequestedToCancel(String taskId) {
		return this.infoService.hasBeenRequestedToCancel(taskId);
	}

	
}
