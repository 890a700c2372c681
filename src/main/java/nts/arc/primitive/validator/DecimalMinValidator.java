/*
 * Checks that a BigDecimal is at least the decimal bound stored as a string under "value".
 * validate keeps the constraint map in a field and getValidateParams reads it from there, so
 * getValidateParams must follow a validate call.
 */
package nts.arc.primitive.validator;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The Class DecimalMinValidator.
 */
public class DecimalMinValidator implements PrimitiveValueValidator<BigDecimal> {
	
	

	/** The value. */
	private Map<String, String> values;
	
	/* (non-Javadoc)
	 * @see nts.arc.primitive.validator.PrimitiveValueValidator#validate(java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean validate(Object constraintValue, BigDecimal targetValue) {
		values = (Map<String, String>) constraintValue;
		// NumberFormatException is thrown here if the bound string is not a decimal.
		BigDecimal min = new BigDecimal(values.get("value"));
		// Scale is not compared, so bound "0.0" accepts 0 and 0.00 but rejects -0.01.
		return targetValue.compareTo(min) >= 0;
	}

	/* (non-Javadoc)
	 * @see nts.arc.primitive.validator.PrimitiveValueValidator#getErrorMessageId()
	 */
	@Override
	public String getErrorMessageId() {
		return "FND_E_REALNUMBER_MIN";
	}

	@Override
	public List<String> getValidateParams() {
		return	Arrays.asList(values.get("value"));
	}
}
