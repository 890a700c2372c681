/*
 * Wraps a Double and, when validated, also requires it to be a whole or half number.
 */
package nts.arc.primitive;

import java.util.ArrayList;

/**
 * The Class HalfIntegerPrimitiveValue.
 *
 * @param <S> the generic type
 */
public class HalfIntegerPrimitiveValue<S extends PrimitiveValue<Double>>
		extends PrimitiveValueBase<S, Double>
		implements ComparablePrimitiveValue<S, Double> {

	private static final long serialVersionUID = 1L;

	public HalfIntegerPrimitiveValue(Double rawValue) {
		super(rawValue);
	}

	@Override
	public void validate() {

		super.validate();

		// Doubling must give a whole number: 1.5 gives 3.0 and passes, while 1.25 gives 2.5 and
		// throws.
		if (v() * 2 % 1 != 0) {
			throw new PrimitiveValueConstraintException(this.getClass(), "FND_E_HALFINT_FORMAT", new ArrayList<>());
		}
	}
}
