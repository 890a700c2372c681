package nts.gul.util;

import java.util.Comparator;

/**
 * Stand-in for the maker's nts.gul library (not published): a closed range, both ends
 * inclusive. Hands the work on to commons-lang3's Range.
 */
public final class Range<T extends Comparable<? super T>> {

	private final org.apache.commons.lang3.Range<T> range;

	private Range(T min, T max) {
		this.range = org.apache.commons.lang3.Range.between(min, max, Comparator.<T>naturalOrder());
	}

	public static <T extends Comparable<? super T>> Range<T> between(T min, T max) {
		return new Range<>(min, max);
	}

	public T min() {
		return this.range.getMinimum();
	}

	public T max() {
		return this.range.getMaximum();
	}

	public boolean contains(T value) {
		return this.range.contains(value);
	}
}
