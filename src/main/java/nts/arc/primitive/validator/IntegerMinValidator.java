/*
 * Checks that an Integer is at least the int bound under "value". The constraint map is stored on
 * validate so that getValidateParams can return the bound as text, so validate must run first.
 */
package nts.arc.primitive.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The Class IntegerMinValidator.
 */
public class IntegerMinValidator implements PrimitiveValueValidator<Integer> {
	
	

	/** The value. */
	private Map<String, Integer> values;
	
	/* (non-Javadoc)
	 * @see nts.arc.primitive.validator.PrimitiveValueValidator#validate(java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean validate(Object constraintValue, Integer targetValue) {
		values = (Map<String, Integer>) constraintValue;
		// A missing "value" entry makes this unboxing throw NullPointerException.
		int min = values.get("value");
		// Inclusive: with bound 1, 1 passes and 0 fails.
		return targetValue >= min;
	}

	/* (non-Javadoc)
	 * @see nts.arc.primitive.validator.PrimitiveValueValidator#getErrorMessageId()
	 */
	@Override
	public String getErrorMessageId() {
		return "FND_E_INTEGER_MIN";
	}

	@Override
	public List<String> getValidateParams() {
		return Arrays.asList(values.get("value").toString());
	}
}
