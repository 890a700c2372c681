package nts.arc.task.parallel;

import java.util.Collection;
import java.util.function.Consumer;

import nts.arc.task.data.TaskDataSetter;

/**
 * Context is cloned and set to new thread.
 * 
 */
public interface ManagedAsyncWithContext {
	
	<T> void forEach(Collection<T> sources, Consumer<T> action, TaskDataSetter setter);
}
