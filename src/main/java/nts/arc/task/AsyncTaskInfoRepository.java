/*
 * Persistence contract for AsyncTaskInfo records keyed by task id. Task data is managed apart from
 * the rest of a record: update leaves it alone, and the per-task insert, update, remove and get
 * methods handle it.
 */
package nts.arc.task;

import java.util.List;
import java.util.Optional;

import nts.arc.task.data.AsyncTaskData;
import nts.arc.time.GeneralDateTime;

public interface AsyncTaskInfoRepository {

	/**
	 * 非同期タスクの情報の検索
	 * @return 見つからない場合empty
	 */
	public Optional<AsyncTaskInfo> find(String taskId);
	
	public void add(AsyncTaskInfo info);
	
	/**
	 * タスクデータ以外の更新を行う
	 * タスクデータの追加・更新・削除は、insertTaskData,updateTaskData,removeTaskDataで行う
	 * @param info
	 */
	public void update(AsyncTaskInfo info);
	
	/**
	 * 期間を過ぎたタスクの削除
	 * @param baseTime 基準日時
	 */
	public void removeOldTasks(GeneralDateTime baseTime);
	
	/**
	 * Removes every data item of a task, where removeTaskData removes one item by its data id.
	 */
	public void removeAllTaskData(String taskId);
	
	public void removeTaskData(String taskId, String dataId);
	
	public void insertTaskData(String taskId, AsyncTaskData taskData);
	
	public void updateTaskData(String taskId, AsyncTaskData taskData);
	
	public List<AsyncTaskData> getTaskData(String taskId);
	
	public AsyncTaskStatus getStatus(String taskId);
}
