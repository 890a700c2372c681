/*
 * Keeps task rows and their key-value data in two concurrent maps keyed by task id, backing the
 * task service and the tests that read its results. Each info is stored and handed out as a
 * rebuilt copy. Data values are held as strings, so a number set by a task comes back as an
 * AsyncTaskData built from its text. Deleting rows by age, and reading a status, work only on the
 * info map.
 */
package nts.arc.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.enterprise.context.ApplicationScoped;

import nts.arc.task.data.AsyncTaskData;
import nts.arc.time.GeneralDateTime;

/**
 * The application's task store in its plainest form: rows kept in maps, rebuilt on find.
 */
@ApplicationScoped
public class InMemoryTaskInfoRepository implements AsyncTaskInfoRepository {

	private final Map<String, AsyncTaskInfo> infos = new ConcurrentHashMap<>();
	/**
	 * Maps each task id to its data, from key to value text; a repeated key overwrites the earlier
	 * value.
	 */
	private final Map<String, Map<String, String>> datas = new ConcurrentHashMap<>();

	/**
	 * Rebuilds the info and its error field by field, so the map and its callers never share the
	 * same objects.
	 */
	private static AsyncTaskInfo copy(AsyncTaskInfo info) {
		AsyncTaskError error = info.getError() == null ? null
				: new AsyncTaskError(info.getError().getErrorType(), info.getError().getMessage(), info.getError().getMessageId());
		return new AsyncTaskInfo(info.getId(), info.getStatus(), info.getCreatedAt(), info.getStartedAt(), info.getFinishedAt(), error);
	}

	public Optional<AsyncTaskInfo> find(String taskId) {
		return Optional.ofNullable(infos.get(taskId)).map(InMemoryTaskInfoRepository::copy);
	}

	public void add(AsyncTaskInfo info) {
		infos.put(info.getId(), copy(info));
	}

	public void update(AsyncTaskInfo info) {
		infos.put(info.getId(), copy(info));
	}

	public void removeOldTasks(GeneralDateTime baseTime) {
		// Rows created strictly before baseTime are removed.
		infos.values().removeIf(info -> info.getCreatedAt().before(baseTime));
	}

	public void removeAllTaskData(String taskId) {
		datas.remove(taskId);
	}

	public void removeTaskData(String taskId, String dataId) {
		// For an unknown task id the removal hits a throwaway empty map and does nothing.
		datas.getOrDefault(taskId, new ConcurrentHashMap<>()).remove(dataId);
	}

	public void insertTaskData(String taskId, AsyncTaskData taskData) {
		// The task's map is created on first insert; insert and update both overwrite by key.
		datas.computeIfAbsent(taskId, k -> new ConcurrentHashMap<>()).put(taskData.getKey(), taskData.getValueAsString());
	}

	public void updateTaskData(String taskId, AsyncTaskData taskData) {
		insertTaskData(taskId, taskData);
	}

	public List<AsyncTaskData> getTaskData(String taskId) {
		List<AsyncTaskData> result = new ArrayList<>();
		// Entries come back in the map's iteration order, not insertion order; an unknown id gives
		// an empty list.
		datas.getOrDefault(taskId, new ConcurrentHashMap<>()).forEach((k, v) -> result.add(new AsyncTaskData(k, v)));
		return result;
	}

	public AsyncTaskStatus getStatus(String taskId) {
		// The id must be present: for an unknown id infos.get returns null and the call throws.
		return infos.get(taskId).getStatus();
	}
}
