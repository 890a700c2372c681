package nts.gul.util.value;

/**
 * Stand-in for the maker's nts.gul library (not published): a value with a next and a
 * previous value.
 */
public interface DiscreteValue<T> {

	/**
	 * @param isIncrement true for the next value, false for the previous one
	 */
	T nextValue(boolean isIncrement);
}
