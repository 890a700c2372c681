/*
 * Checks that a Long lies in the inclusive range given by the Long "min" and "max" entries. The
 * map is kept in a field so that getValidateParams can later report both bounds, as min then max.
 */
package nts.arc.primitive.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The Class LongRangeValidator.
 */
public class LongRangeValidator implements PrimitiveValueValidator<Long> {
	
	

	/** The range. */
	private Map<String, Long> range;
	
	/* (non-Javadoc)
	 * @see nts.arc.primitive.validator.PrimitiveValueValidator#validate(java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean validate(Object constraintValue, Long targetValue) {
		range = (Map<String, Long>) constraintValue;
		Long max = range.get("max");
		Long min = range.get("min");
		// Both ends are inclusive: with min 0 and max 9, 0 and 9 pass and 10 fails. If either
		// bound entry is missing, compareTo throws NullPointerException.
		return targetValue.compareTo(min) >= 0 && targetValue.compareTo(max) <= 0;
	}

	/* (non-Javadoc)
	 * @see nts.arc.primitive.validator.PrimitiveValueValidator#getErrorMessageId()
	 */
	@Override
	public String getErrorMessageId() {
		return "FND_E_INTEGER";
	}

	@Override
	public List<String> getValidateParams() {
		return Arrays.asList(range.get("min").toString(), range.get("max").toString());
	}
}
