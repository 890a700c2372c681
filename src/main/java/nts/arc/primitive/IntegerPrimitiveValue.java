package nts.arc.primitive;

/**
 * The Class IntegerPrimitiveValue.
 *
 * @param <S> the generic type
 */
public class IntegerPrimitiveValue<S extends PrimitiveValue<Integer>>
		extends PrimitiveValueBase<S, Integer>
		implements ComparablePrimitiveValue<S, Integer> {

	private static final long serialVersionUID = 1L;

	/**
	 * Ordering and equality follow the boxed Integer value. The minute-based time values build on
	 * this class.
	 */
	public IntegerPrimitiveValue(Integer rawValue) {
		super(rawValue);
	}
}
