/*
 * Checks that a Double is not below the double bound under "value". The constraint map is kept in
 * a field so that getValidateParams can format that bound, which means validate must run first.
 */
package nts.arc.primitive.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The Class HalfIntegerMinValidator.
 */
public class HalfIntegerMinValidator implements PrimitiveValueValidator<Double> {
	
	

	/** The value. */
	private Map<String, Double> constraints;
	
	/* (non-Javadoc)
	 * @see nts.arc.primitive.validator.PrimitiveValueValidator#validate(java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean validate(Object constraintValue, Double targetValue) {
		// The raw cast is unchecked. A bound of another type throws ClassCastException on the next
		// line.
		constraints = (Map) constraintValue;
		Double min = constraints.get("value");
		// With bound 0.5, the target 0.5 gives compareTo 0 and passes, and 0.0 fails.
		// Double.compareTo puts -0.0 below 0.0, so -0.0 fails a 0.0 bound.
		return min.compareTo(targetValue) <= 0;
	}

	/* (non-Javadoc)
	 * @see nts.arc.primitive.validator.PrimitiveValueValidator#getErrorMessageId()
	 */
	@Override
	public String getErrorMessageId() {
		return "FND_E_HALFINT_MIN";
	}

	@Override
	public List<String> getValidateParams() {
		return Arrays.asList(constraints.get("value").toString());
	}
}
