/*
 * Checks that a Double lies in the inclusive range given by the Double "min" and "max" entries.
 * The map is stored so that getValidateParams can later report both bounds, as min then max.
 */
package nts.arc.primitive.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The Class HalfIntegerRangeValidator.
 */
public class HalfIntegerRangeValidator implements PrimitiveValueValidator<Double> {
	
	

	/** The range. */
	private Map<String, Double> range;
	
	/* (non-Javadoc)
	 * @see nts.arc.primitive.validator.PrimitiveValueValidator#validate(java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean validate(Object constraintValue, Double targetValue) {
		range = (Map<String, Double>) constraintValue;
		Double max = range.get("max");
		Double min = range.get("min");
		// Both ends are inclusive: with min 0.5 and max 2.0, 0.5 and 2.0 pass and 2.5 fails. A NaN
		// target compares above every bound and fails.
		return targetValue.compareTo(min) >= 0 && targetValue.compareTo(max) <= 0;
	}

	/* (non-Javadoc)
	 * @see nts.arc.primitive.validator.PrimitiveValueValidator#getErrorMessageId()
	 */
	@Override
	public String getErrorMessageId() {
		return "FND_E_HALFINT";
	}

	@Override
	public List<String> getValidateParams() {
		return Arrays.asList(range.get("min").toString(), range.get("max").toString());
	}
}
