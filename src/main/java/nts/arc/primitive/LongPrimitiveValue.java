package nts.arc.primitive;

/**
 * The Class LongPrimitiveValue.
 *
 * @param <S> the generic type
 */
public class LongPrimitiveValue<S extends PrimitiveValue<Long>> extends PrimitiveValueBase<S, Long>
implements ComparablePrimitiveValue<S, Long> {

	private static final long serialVersionUID = 1L;

	/**
	 * Ordering and equality follow the boxed Long value.
	 */
	public LongPrimitiveValue(Long rawValue) {
		super(rawValue);
	}
}
