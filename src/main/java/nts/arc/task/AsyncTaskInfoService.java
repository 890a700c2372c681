/*
 * Operations on task records: creating them for an AsyncTask or a bare id, updating and finding
 * them, handling cancellation requests, and wiring a TaskDataSetter to a task id.
 */
package nts.arc.task;

import nts.arc.task.data.TaskDataSetter;

/**
 * 非同期タスク関連業務
 *
 */
public interface AsyncTaskInfoService {
	
	void setupTaskDataObserverInto(String taskId, TaskDataSetter setter);

	AsyncTaskInfo createNewInfoOf(AsyncTask task);
	
	AsyncTaskInfo createNewInfoOf(String taskId);

	void update(AsyncTaskInfo asyncTaskInfo);

	AsyncTaskInfo find(String taskId);

	void requestToCancel(String taskId);

	boolean hasBeenRequestedToCancel(String taskId);

	AsyncTaskInfo createNewInfoOfForJobDisWorker(String jobId);

	void updateForJobDisWorker(AsyncTaskInfo taskInfo);
}
