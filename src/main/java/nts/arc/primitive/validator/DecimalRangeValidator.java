/*
 * Checks that a BigDecimal lies in the inclusive range given by the "min" and "max" strings in the
 * constraint map. The map is kept in a field so that getValidateParams can report both bounds
 * after validate has run.
 */
package nts.arc.primitive.validator;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The Class DecimalRangeValidator.
 */
public class DecimalRangeValidator implements PrimitiveValueValidator<BigDecimal> {
	
	

	/** The range. */
	private Map<String, String> range;
	
	/* (non-Javadoc)
	 * @see nts.arc.primitive.validator.PrimitiveValueValidator#validate(java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean validate(Object constraintValue, BigDecimal targetValue) {
		range = (Map<String, String>) constraintValue;
		BigDecimal max = new BigDecimal(range.get("max"));
		BigDecimal min = new BigDecimal(range.get("min"));
		// Both ends are inclusive and scale is ignored: with min "1" and max "2.5", the values 1
		// and 2.50 pass and 2.51 fails. If min is greater than max, no value passes.
		return targetValue.compareTo(min) >= 0 && targetValue.compareTo(max) <= 0;
	}

	/* (non-Javadoc)
	 * @see nts.arc.primitive.validator.PrimitiveValueValidator#getErrorMessageId()
	 */
	@Override
	public String getErrorMessageId() {
		return "FND_E_REALNUMBER_RANGE";
	}

	@Override
	public List<String> getValidateParams() {
		// Parameters are ordered min first, then max.
		return Arrays.asList(range.get("min"), range.get("max"));
	}
}
