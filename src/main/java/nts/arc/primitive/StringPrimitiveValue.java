package nts.arc.primitive;

import java.util.function.Function;

/**
 * The Class StringPrimitiveValue.
 *
 * @param <S> the generic type
 */
public class StringPrimitiveValue<S extends PrimitiveValue<String>>
		extends PrimitiveValueBase<S, String>
		implements ComparablePrimitiveValue<S, String> {

	private static final long serialVersionUID = 1L;

	/**
	 * Makes new instance with null guard. If given null parameter, it will be
	 * processed as empty-ness.
	 *
	 * @param rawValue the raw value
	 */
	public StringPrimitiveValue(String rawValue) {
		// Null becomes "", so v(), toString() and hashCode() never see null through this
		// constructor.
		super(rawValue == null ? "" : rawValue);
	}

	/**
	 * This path has no null guard; the reviser alone decides what is stored.
	 */
	public StringPrimitiveValue(String rawValue, Function<Object[], String> reviser) {
		super(rawValue, reviser);
	}
}
