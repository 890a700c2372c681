package nts.gul.util.value;

import java.util.Optional;
import java.util.function.Function;

/**
 * Stand-in for the maker's nts.gul library (not published): a holder whose value may be set
 * from other threads (lambdas, workers).
 */
public class MutableValue<T> {

	private volatile T value;

	public MutableValue() {
	}

	public MutableValue(T value) {
		this.value = value;
	}

	public T get() {
		return this.value;
	}

	public void set(T value) {
		this.value = value;
	}

	public synchronized void set(Function<T, T> updater) {
		this.value = updater.apply(this.value);
	}

	public Optional<T> optional() {
		return Optional.ofNullable(this.value);
	}
}
