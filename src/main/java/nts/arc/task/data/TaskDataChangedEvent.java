package nts.arc.task.data;

import java.beans.ConstructorProperties;

/**
 * Carries one key/value change from TaskDataSetter to its observers.
 */
public class TaskDataChangedEvent {

	/** event type */
	private EventType type;

	/** data */
	private AsyncTaskData data;

	/**
	 * constructor
	 * @param type
	 * @param data
	 */
	@ConstructorProperties({"type", "data"})
	public TaskDataChangedEvent(EventType type, AsyncTaskData data) {
		this.type = type;
		this.data = data;
	}

	/**
	 * get
	 * @return EventType
	 */
	public EventType getType() {
		return type;
	}

	/**
	 * get
	 * @return AsyncTaskData
	 */
	public AsyncTaskData getData() {
		return data;
	}
}
