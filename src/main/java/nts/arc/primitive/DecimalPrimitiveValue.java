package nts.arc.primitive;

import java.math.BigDecimal;

/**
 * The Class DecimalPrimitiveValue.
 *
 * @param <S> the generic type
 */
public class DecimalPrimitiveValue<S extends PrimitiveValue<BigDecimal>>
extends PrimitiveValueBase<S, BigDecimal>
implements ComparablePrimitiveValue<S, BigDecimal> {

	private static final long serialVersionUID = 1L;

	/**
	 * compareTo treats 1.0 and 1.00 as equal, but equals does not, because BigDecimal.equals also
	 * compares scale.
	 */
	public DecimalPrimitiveValue(BigDecimal rawValue) {
		super(rawValue);
	}
}
