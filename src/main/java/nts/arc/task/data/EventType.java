package nts.arc.task.data;

/**
 * Tells the observer whether a data change is inserted or updated in the repository.
 */
public enum EventType {

	/* INSERT */
	INSERT,

	/* UPDATE */
	UPDATE;
}
