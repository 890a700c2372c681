/*
 * Wraps an inheritable thread-local slot, so a thread and any threads it starts see the value,
 * where null means no value is set.
 */
package nts.arc.scoped;

public abstract class ThreadLocalHolder<T> {

	private final ThreadLocal<T> contextHolder = new InheritableThreadLocal<>();

	public ThreadLocalHolder() {
		contextHolder.set(null);
	}

	public T get() {
		return contextHolder.get();
	}

	public void set(T context) {
		contextHolder.set(context);
	}

	public void clear() {
		contextHolder.remove();
		this.set(null);
	}

}
