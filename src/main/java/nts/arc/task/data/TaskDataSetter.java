package nts.arc.task.data;

import java.util.Observable;

public class TaskDataSetter extends Observable{

	/**
	 * set data
	 * @param key
	 * @param value
	 */
	public synchronized void setData(String key, Object value) {
		// value must not be null; it is stored as its toString() text.
		AsyncTaskData data = new AsyncTaskData(key, value.toString());
		TaskDataChangedEvent event = new TaskDataChangedEvent(EventType.INSERT, data);
		// Observable notifies nobody unless setChanged is called first;
		// both methods are synchronized, as parallel workers share one setter.
		this.setChanged();
		this.notifyObservers(event);
	}
	
	/**
	 * update data
	 * @param key
	 * @param value
	 */
	public synchronized void updateData(String key, Object value) {
		AsyncTaskData data = new AsyncTaskData(key, value.toString());
		TaskDataChangedEvent event = new TaskDataChangedEvent(EventType.UPDATE, data);
		this.setChanged();
		this.notifyObservers(event);
	}
	
}
