package nts.arc.primitive.validator;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The Class DecimalMantissaMaxLengthValidator.
 */
public class DecimalMantissaMaxLengthValidator implements PrimitiveValueValidator<BigDecimal> {
	
	

	/** The value. */
	private Map<String, Integer> values;
	
	/* (non-Javadoc)
	 * @see nts.arc.primitive.validator.PrimitiveValueValidator#validate(java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean validate(Object constraintValue, BigDecimal targetValue) {
		// The constraint map must hold the limit under the key "value".
		values = (Map<String, Integer>) constraintValue;
		Integer max = values.get("value");
		// Counts digits after the decimal point as written: 12.345 and 12.005 give 3, 12 gives 0.
		return Math.max(0, targetValue.scale()) <= max;
	}

	/* (non-Javadoc)
	 * @see nts.arc.primitive.validator.PrimitiveValueValidator#getErrorMessageId()
	 */
	@Override
	public String getErrorMessageId() {
		return "FND_E_REALNUMBER_MANTISSA";
	}

	@Override
	public List<String> getValidateParams() {
		// Reads the map stored by the last validate call, so it must run after validate.
		return Arrays.asList(values.get("value").toString());
	}
}
