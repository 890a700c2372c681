package nts.arc.task.data;

import java.util.Observable;
import java.util.Observer;

import nts.arc.task.AsyncTaskInfoRepository;

public class TaskDataObserver implements Observer {

	/** task id */
	private String taskId;

	/** repository */
	private AsyncTaskInfoRepository repository;

	/**
	 * constructor
	 * @param repo
	 */
	public TaskDataObserver(AsyncTaskInfoRepository repo) {
		this.repository = repo;
	}

	/* (non-Javadoc)
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	@Override
	public void update(Observable o, Object arg) {
		// Assumes every notification carries a TaskDataChangedEvent; any other argument fails the
		// cast.
		TaskDataChangedEvent event = (TaskDataChangedEvent)arg;
		// A null event type would throw here; only INSERT and UPDATE are handled.
		switch(event.getType()) {
		case INSERT:
			this.insertData(event.getData());
			break;
		case UPDATE:
			this.updateData(event.getData());
			break;
		}
	}

	/**
	 * insert data
	 * @param data
	 */
	private void insertData(AsyncTaskData data) {
		// taskId must be set before the first event, or data is stored under a null task id.
		this.repository.insertTaskData(taskId, data);
	}

	/**
	 * update data
	 * @param data
	 */
	private void updateData(AsyncTaskData data) {
		this.repository.updateTaskData(taskId, data);
	}

	/**
	 * get
	 * @return String
	 */
	public String getTaskId() {
		return taskId;
	}

	/**
	 * set
	 * @param taskId
	 */
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
}
