/*
 * Checks that a BigDecimal is at most the decimal bound stored as a string under "value". validate
 * keeps the constraint map in a field and getValidateParams reads it from there, so
 * getValidateParams must follow a validate call.
 */
package nts.arc.primitive.validator;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The Class DecimalMaxValidator.
 */
public class DecimalMaxValidator implements PrimitiveValueValidator<BigDecimal> {
	
	

	/** The value. */
	private Map<String, String> values;
	
	/* (non-Javadoc)
	 * @see nts.arc.primitive.validator.PrimitiveValueValidator#validate(java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean validate(Object constraintValue, BigDecimal targetValue) {
		values = (Map<String, String>) constraintValue;
		// The string bound is parsed on every call, and NumberFormatException is thrown if it is
		// not a decimal string.
		BigDecimal max = new BigDecimal(values.get("value"));
		// compareTo ignores scale, so with bound "10.5" both 10.5 and 10.50 pass, while 10.51
		// fails.
		return targetValue.compareTo(max) <= 0;
	}

	/* (non-Javadoc)
	 * @see nts.arc.primitive.validator.PrimitiveValueValidator#getErrorMessageId()
	 */
	@Override
	public String getErrorMessageId() {
		return "FND_E_REALNUMBER_MAX";
	}

	@Override
	public List<String> getValidateParams() {
		return Arrays.asList(values.get("value"));
	}
}
