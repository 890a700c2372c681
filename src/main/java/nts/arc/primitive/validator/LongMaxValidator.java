/*
 * Checks that a Long is at most the long bound under "value". validate stores the constraint map,
 * which getValidateParams reads again, so validate must come first.
 */
package nts.arc.primitive.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The Class LongMaxValidator.
 */
public class LongMaxValidator implements PrimitiveValueValidator<Long> {
	
	

	/** The value. */
	private Map<String, Long> values;
	
	/* (non-Javadoc)
	 * @see nts.arc.primitive.validator.PrimitiveValueValidator#validate(java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean validate(Object constraintValue, Long targetValue) {
		values = (Map<String, Long>) constraintValue;
		long max = values.get("value");
		// Compared after unboxing. With bound 5000000000, that same value passes and 5000000001
		// fails.
		return targetValue <= max;
	}

	/* (non-Javadoc)
	 * @see nts.arc.primitive.validator.PrimitiveValueValidator#getErrorMessageId()
	 */
	@Override
	public String getErrorMessageId() {
		// Uses the same message id as the int maximum check.
		return "FND_E_INTEGER_MAX";
	}

	@Override
	public List<String> getValidateParams() {
		return Arrays.asList(values.get("value").toString());
	}
}
