package nts.arc.task.tran;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * The Class AtomTaskList.
 */
public class AtomTaskList implements Iterable<AtomTask> {

	/** The tasks. */
	private final List<AtomTask> tasks;

	/**
	 * Instantiates a new atom task list.
	 *
	 * @param tasks the tasks
	 */
	private AtomTaskList(List<AtomTask> tasks) {
		this.tasks = tasks;
	}

	/**
	 * Build a new atom task list from a collection.
	 *
	 * @param <S> the generic type
	 * @param sources the sources
	 * @param task the task
	 * @return the atom task list
	 */
	public static <S> AtomTaskList of(Collection<S> sources, Consumer<S> task) {
		// Each element becomes its own AtomTask that only captures the call, so the consumer does
		// not run here; an empty collection yields an empty list.
		List<AtomTask> tasks = sources.stream()
				.map(s -> AtomTask.of(() -> task.accept(s)))
				.collect(Collectors.toList());
		return new AtomTaskList(tasks);
	}

	@Override
	public Iterator<AtomTask> iterator() {
		return new Iterator<AtomTask>() {
			private int i = 0;

			@Override
			public AtomTask next() {
				// Reading past the end throws IndexOutOfBoundsException from List.get, not
				// NoSuchElementException.
				return tasks.get(i++);
			}

			@Override
			public boolean hasNext() {
				return i < tasks.size();
			}
		};
	}

	/**
	 * Gets the tasks.
	 *
	 * @return the tasks
	 */
	public List<AtomTask> getTasks() {
		// This returns the internal list itself, so any change to it also changes this instance.
		return tasks;
	}
}
