package nts.gul.util.range;

/**
 * Stand-in for the maker's nts.gul library (not published): a span with a start and an end.
 *
 * @param <S> the span type itself
 * @param <T> the type of its ends
 */
public interface ComparableRange<S extends ComparableRange<S, T>, T extends Comparable<T>> {

	T start();

	T end();

	/** the value next to the start (isIncrement: later, else earlier) */
	T startNext(boolean isIncrement);

	/** the value next to the end (isIncrement: later, else earlier) */
	T endNext(boolean isIncrement);

	S newSpan(T newStart, T newEnd);
}
