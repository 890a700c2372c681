/*
 * Tracks one asynchronous task's state for storage in AsyncTaskInfoRepository: its status,
 * creation, start and finish times, any error, and task-specific data. Records start PENDING
 * through newTask or newTaskWithoutAsyncTask. The transition methods then move the status and
 * stamp times: started to RUNNING, finished to COMPLETED, abortedDueTo to ABORTED with an
 * AsyncTaskError, and requestedToCancel and cancelled for cancellation. createTaskProperties puts
 * the id into a managed task's execution properties under a fixed key, and restore reads it back
 * to reload the record from the repository.
 */
package nts.arc.task;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.enterprise.concurrent.ManagedTask;

import nts.arc.task.data.AsyncTaskData;
import nts.arc.time.GeneralDateTime;

/**
 * 非同期タスクの情報
 *
 */
public class AsyncTaskInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/** タスクIDを格納するプロパティキー */
	private static final String TASK_PROPERTIES_ID = "ManagedTaskId";
	
	/** 非同期タスク ID */
	private final String id;

	/** 実行状況 */
	private AsyncTaskStatus status;
	
	/** 生成日時 */
	private GeneralDateTime createdAt;
	
	/** 開始日時 */
	private GeneralDateTime startedAt;
	
	/** 完了日時 */
	private GeneralDateTime finishedAt;
	
	/** エラーが発生した場合、エラーを示すメッセージ */
	private AsyncTaskError error;
	
	/** タスクデータ */
	private List<AsyncTaskData> taskDatas;
	
	/** コンストラクタ */
	public AsyncTaskInfo(String id, AsyncTaskStatus status, GeneralDateTime createdAt, GeneralDateTime startedAt, GeneralDateTime finishedAt, AsyncTaskError error) {
		this.id = id;
		this.status = status;
		this.createdAt = createdAt;
		this.startedAt = startedAt;
		this.finishedAt = finishedAt;
		this.error = error;
		// Always starts with an empty list; task data is attached later through setTaskDatas or
		// the repository's task data methods.
		this.taskDatas = new ArrayList<>();
	}
	
	/**
	 * Reuses the AsyncTask's id so the stored record and the running task can be matched.
	 */
	public static AsyncTaskInfo newTask(AsyncTask source) {
		return new AsyncTaskInfo(
				source.getId(), 
				AsyncTaskStatus.PENDING, 
				GeneralDateTime.now(), 
				null, null, null);
	}
	
	public static AsyncTaskInfo newTaskWithoutAsyncTask(String taskId) {
		return new AsyncTaskInfo(
					taskId, 
					AsyncTaskStatus.PENDING, 
					GeneralDateTime.now(), 
					null, null, null);
	}
	
	/**
	 * Sets RUNNING unconditionally, even from a cancellation or ended state, and overwrites any
	 * earlier start time.
	 */
	public void started() {

		this.status = AsyncTaskStatus.RUNNING;
		this.startedAt = GeneralDateTime.now();
	}
	
	public void requestedToCancel() {
		
		// A task that has already ended keeps its status.
		if (!this.status.hasBeenEnded()) {
			this.status = AsyncTaskStatus.REQUESTED_CANCEL;
		}
	}
	
	public void cancelled() {
		
		// Unlike requestedToCancel, this applies from any status and stamps the finish time.
		this.status = AsyncTaskStatus.CANCELLED;
		this.finishedAt = GeneralDateTime.now();
	}
	
	public void abortedDueTo(Throwable error) {
		
		this.status = AsyncTaskStatus.ABORTED;
		this.finishedAt = GeneralDateTime.now();
		// AsyncTaskError classifies the Throwable at once, so only its type, message and id are
		// kept.
		this.error = new AsyncTaskError(error);
	}
	
	public void finished() {

		// Only RUNNING completes, so a task in REQUESTED_CANCEL, CANCELLED or ABORTED keeps its
		// status and a late finished call cannot hide a cancellation or failure.
		if (this.status == AsyncTaskStatus.RUNNING) {
			this.status = AsyncTaskStatus.COMPLETED;
			this.finishedAt = GeneralDateTime.now();
		}
	}
	
	public Map<String, String> createTaskProperties() {
		Map<String, String> taskProperties = new HashMap<>();
		// The key must match the one restore reads; id "abc" yields a map of "ManagedTaskId" to
		// "abc".
		taskProperties.put(TASK_PROPERTIES_ID, this.id);
		return taskProperties;
	}

	public boolean isPending() {
		return this.status == AsyncTaskStatus.PENDING;
	}
	
	public boolean isRunning() {
		// A task asked to cancel still counts as running until it actually stops.
		return this.status == AsyncTaskStatus.RUNNING
			|| this.status == AsyncTaskStatus.REQUESTED_CANCEL;
	}

	public boolean isRequestedToCancel() {
		return this.status == AsyncTaskStatus.REQUESTED_CANCEL;
	}

	public boolean isCancelled() {
		return this.status == AsyncTaskStatus.CANCELLED;
	}

	public boolean isSucceeded() {
		return this.status == AsyncTaskStatus.COMPLETED;
	}

	public boolean isFailed() {
		return this.status == AsyncTaskStatus.ABORTED;
	}

	public static AsyncTaskInfo restore(ManagedTask managedTask, AsyncTaskInfoRepository repository) {
		String id = managedTask.getExecutionProperties().get(TASK_PROPERTIES_ID);
		// Optional.get throws NoSuchElementException when the repository has no record for the id.
		return repository.find(id).get();
	}
	
	/**
	 * 非同期タスクID
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * 実行状況
	 */
	public AsyncTaskStatus getStatus() {
		return this.status;
	}

	/**
	 * 生成日時
	 */
	public GeneralDateTime getCreatedAt() {
		return this.createdAt;
	}

	/**
	 * 開始日時
	 */
	public GeneralDateTime getStartedAt() {
		return this.startedAt;
	}

	/**
	 * 完了日時
	 */
	public GeneralDateTime getFinishedAt() {
		return this.finishedAt;
	}

	/**
	 * エラーが発生した場合、エラーを示すメッセージ
	 */
	public AsyncTaskError getError() {
		return error;
	}
	
	/**
	 * タスク固有のデータ
	 */
	public List<AsyncTaskData> getTaskDatas() {
		// Returns the live list, so changes made by callers alter this record.
		return this.taskDatas;
	}
	
	public void setTaskDatas(List<AsyncTaskData> taskDatas) {
		this.taskDatas = taskDatas;
	}
}
